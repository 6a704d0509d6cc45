/*
 * Start screen that loads a banner ad and posts a notification each time it is created. The Quran
 * button tries to show an interstitial ad and opens HomeActivity. A new interstitial is requested
 * on each click until one has been shown in this process, as tracked by the static adsIsShow.
 */
package com.Lanrera.IslamQuran;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class FirstActivity extends Activity {
	private ImageButton btnQuranClick;
	protected NotificationManager mNotificationManager;
	private AdView adView1;
	private InterstitialAd interstitialAd;
	// static flag so the interstitial ad is shown only once per process
	private static boolean adsIsShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.first_actvity);

		// Ads
		adView1 = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView1.loadAd(adRequest);
		
		showNotification();
		
		btnQuranClick = (ImageButton) findViewById(R.id.btnQuran);
		btnQuranClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ad loads asynchronously, so HomeActivity starts without waiting for it.
				ads();
				/* Open the home screen. */
				Intent intent = new Intent(FirstActivity.this, HomeActivity.class);
				FirstActivity.this.startActivity(intent);
			}
		});
	}
	
	  /**
	   * Posts a fixed notification with id 100 whose tap opens a web address through ACTION_VIEW.
	   * Notifying again with id 100 replaces whatever this app last posted under that id.
	   */
	  public void showNotification(){
			 mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

			        	Notification notification = new Notification(R.drawable.app_icon, "", System.currentTimeMillis());

		            Context context = getApplicationContext();
		            CharSequence contentTitle = getText(R.string.splashNotiTitle);
		            CharSequence contentText = getText(R.string.splashNotiSummary);
		            Intent notificationIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
		            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		            mNotificationManager.notify(100, notification);

	 }

	private void ads() {
		// load and show the interstitial ad unless one was already shown
		if (adsIsShow == false) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd
					.setAdUnitId(getResources().getString(R.string.adMob_interstitial));
			AdRequest adRequest = new AdRequest.Builder().build();

			interstitialAd.loadAd(adRequest);
			// The flag is set only once an ad is actually shown, so a failed load leaves it false
			// and the next click tries again.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
						adsIsShow = true;
					}

				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
			});
		}
	}

}
