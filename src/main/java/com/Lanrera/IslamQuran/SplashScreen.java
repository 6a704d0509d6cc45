/*
 * Start-up screen that schedules a daily reminder, makes sure the bundled database is installed,
 * and then moves on to FirstActivity. On each launch it sets a repeating alarm for
 * Notfication_receiver at an hour picked by weekday. If the "dbInstalled" flag for
 * DatabaseHelper.dbVersion is missing, InstallDatabase copies the database. Otherwise a thread
 * waits up to splashTime, or until a touch. Preferences are wiped once per app versionCode.
 */
package com.Lanrera.IslamQuran;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Lanrera.IslamQuran.util.DatabaseHelper;

import java.io.IOException;
import java.util.Calendar;

public class SplashScreen extends Activity {

	private static ProgressBar progressBar;
	private LinearLayout progressLayout;
	private TextView progressTitle;
	private static TextView progressPercent;
	protected NotificationManager mNotificationManager;
	protected TextView appName;
	protected PreferencesWrapper pref;
	/**
	 * Filled from the package manager in onCreate, so the clear key is "prefClear" plus the
	 * installed versionCode.
	 */
	protected PackageInfo packageInfo = new PackageInfo();
	/**
	 * Cleared by a touch; the splash thread stops waiting once it is false.
	 */
	protected boolean active = true;
	protected int appVersion = this.packageInfo.versionCode;
	protected int dbVersion = DatabaseHelper.dbVersion;
	protected int splashTime = 3000;
	protected int NOTIFICATION_ID = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.pref = new PreferencesWrapper(this);

		this.pref.loadDisplaySettings(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		try {
			this.packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// This versionCode forms the one-time "prefClear" key.
			this.appVersion = this.packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing: the app's own package is always installed
		}

		Calendar calendar = Calendar.getInstance();

		// Monday to Thursday and Saturday use 20:00, Friday 10:00 and Sunday 16:00, all on today's
		// date.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			calendar.set(Calendar.HOUR_OF_DAY, 20);
			calendar.set(Calendar.MINUTE, 00);
			calendar.set(Calendar.SECOND, 00);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			calendar.set(Calendar.HOUR_OF_DAY, 20);
			calendar.set(Calendar.MINUTE, 00);
			calendar.set(Calendar.SECOND, 00);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			calendar.set(Calendar.HOUR_OF_DAY, 20);
			calendar.set(Calendar.MINUTE, 00);
			calendar.set(Calendar.SECOND, 00);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			calendar.set(Calendar.HOUR_OF_DAY, 20);
			calendar.set(Calendar.MINUTE, 00);
			calendar.set(Calendar.SECOND, 00);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			calendar.set(Calendar.HOUR_OF_DAY, 10);
			calendar.set(Calendar.MINUTE, 00);
			calendar.set(Calendar.SECOND, 00);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			calendar.set(Calendar.HOUR_OF_DAY, 20);
			calendar.set(Calendar.MINUTE, 00);
			calendar.set(Calendar.SECOND, 00);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			calendar.set(Calendar.HOUR_OF_DAY, 16);
			calendar.set(Calendar.MINUTE, 00);
			calendar.set(Calendar.SECOND, 00);

		}

		Intent reminderIntent = new Intent(getApplicationContext(),
				Notfication_receiver.class);
		// The fixed request code 100 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
		// each launch, so setRepeating replaces the earlier alarm rather than adding another.
		PendingIntent reminderPendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 100, reminderIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// If today's chosen time has already passed, the first reminder is tomorrow at that hour.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Fires every 24 hours from the first trigger, so the hour chosen on launch day holds
		// until the splash runs again; launched Friday at 11:00, 10:00 has passed, so it fires
		// Saturday at 10:00 and daily at 10:00.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				reminderPendingIntent);

		// The database check reads its dbInstalled flag before checkPrefClear can wipe the
		// preferences.
		this.checkDatabaseStatus();
		this.checkPrefClear();
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * The first time a given versionCode runs, removes every key in the preference store,
	 * dbInstalled flags included. It then sets "prefClear" plus that code so the wipe happens
	 * once; versionCode 7, for example, checks and sets "prefClear7".
	 */
	private void checkPrefClear() {
		boolean prefCleared = this.pref.getPrefObj().getBoolean(
				"prefClear" + this.appVersion, false);

		if (prefCleared == false) {
			SharedPreferences.Editor editor = this.pref.getPrefObj().edit();
			editor.clear();
			editor.commit();

			this.pref.setBooleanPref("prefClear" + this.appVersion, true);
		}
	}

	/**
	 * Touching the screen ends the splash delay early
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			active = false;
		}
		return true;
	}

	private void checkDatabaseStatus() {

		boolean dbStatus = this.pref.getPrefObj().getBoolean(
				"dbInstalled" + this.dbVersion, false);

		// When the database is missing, the install task opens FirstActivity itself once it
		// finishes.
		if (dbStatus == false) {
			new InstallDatabase().execute();
		} else {

			Thread splashThread = new Thread() {
				@Override
				public void run() {
					try {
						int waited = 0;
						// Sleeps in 100 ms steps, up to 30 steps for the default 3000 ms; a touch
						// ends the loop after the step in progress.
						while (active && (waited < splashTime)) {
							sleep(100);
							if (active) {
								waited += 100;
							}
						}
					} catch (InterruptedException e) {
						// do nothing
					} finally {
						// Runs on completion or interruption, so the splash always finishes and
						// FirstActivity is started.
						SplashScreen.this.finish();

						Intent intent = new Intent(SplashScreen.this
								.getApplicationContext(), FirstActivity.class);

						startActivity(intent);
					}
				}
			};
			splashThread.start();
		}
	}

	@SuppressWarnings("deprecation")
	public void showNotification() {

		this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.app_icon; // icon from resources
		CharSequence tickerText = ""; // ticker-text
		long when = System.currentTimeMillis(); // notification time
		Context context = getApplicationContext(); // application Context
		CharSequence contentTitle = this.getText(R.string.splashNotiTitle); // message title
		CharSequence contentText = this.getText(R.string.splashNotiSummary); // message text

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		Notification notification = new Notification(icon, tickerText, when);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		this.mNotificationManager.notify(
				NOTIFICATION_ID, notification);
	}

	/**
	 * Copies and opens the database off the main thread. In onPostExecute it records success in
	 * the "dbInstalled" flag for this dbVersion, then moves to FirstActivity.
	 */
	public class InstallDatabase extends AsyncTask<String, Integer, Void> {

		private DatabaseHelper myDbHelper;
		private boolean failed = false;

		public InstallDatabase() {
			super();
		}

		@Override
		protected void onPreExecute() {
			// Fixes the orientation while the copy runs, so rotating does not recreate the
			// activity mid-task; onPostExecute returns it to sensor.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			this.myDbHelper = new DatabaseHelper(
					SplashScreen.this,
					this, pref);
		}

		@Override
		protected Void doInBackground(String... string) {

			// A failure is logged and leaves the database unmarked, so the next launch installs again.
			try {
				this.myDbHelper.createDataBase();
			} catch (SQLException sql) {
				Log.e("SQL", "" + sql);
				failed = true;
			} catch (IOException ioe) {
				Log.e("COPY ERROR", "" + ioe);
				failed = true;
			}

			try {
				// The open is tried even after a failed copy; either failure only sets failed.
				this.myDbHelper.openDataBase();
			} catch (SQLException sqle) {
				Log.e("sqle", "" + sqle);
				failed = true;
			}

			return null;
		}

		public void doProgress(int value) {
			int recordNum = 13904;
			// Integer scaling: value 6952 gives 6952000 / 13904 = 500; value * 1000 stays within
			// int range only up to 2147483.
			int finalValue = ((value * 1000) / recordNum);
			publishProgress(finalValue);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@SuppressWarnings("deprecation")
		private void setIndicatorType() {

			// A stored "lastDbVersion" of "0", or none at all, gives a determinate bar; any other
			// value makes it indeterminate.
			String lastDbVersion = pref.getPrefObj().getString("lastDbVersion",
					"0");

			if (lastDbVersion.equals("0")) {
				SplashScreen.progressBar.setIndeterminate(false);
			} else {
				SplashScreen.progressBar.setIndeterminate(true);
			}
		}

		@Override
		protected void onPostExecute(Void unused) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			if (!failed) {
				pref.setBooleanPref("dbInstalled" + dbVersion, true);
			}

			// FirstActivity opens whether or not the install failed.
			Intent intent = new Intent(SplashScreen.this.getApplicationContext(), FirstActivity.class);

			this.myDbHelper.close();

			SplashScreen.this.startActivity(intent);
			SplashScreen.this.finish();
		}
	}
}
