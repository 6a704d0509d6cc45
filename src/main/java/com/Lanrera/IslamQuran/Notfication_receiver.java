/*
 * Broadcast receiver that posts a reminder notification whose text depends on the current weekday.
 * Each weekday branch replaces the builder with one carrying the app icon, the same title, that
 * day's text, auto-cancel and a tap intent that reopens FirstActivity. The result is posted under
 * id 100.
 */
package com.Lanrera.IslamQuran;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class Notfication_receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent repeating_intent = new Intent(context, FirstActivity.class);
		// CLEAR_TOP brings an existing FirstActivity to the top, closing activities above it,
		// rather than stacking another copy.
		repeating_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 100 with FLAG_UPDATE_CURRENT makes each broadcast reuse one pending intent,
		// updating it rather than creating a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 100,
				repeating_intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// This empty builder is always replaced, because DAY_OF_WEEK is one of SUNDAY to SATURDAY
		// and one branch below covers each.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		

		// The weekday is taken from the default time zone and locale at the moment the broadcast
		// arrives.
		final Calendar cal=Calendar.getInstance();
		// The checks are separate ifs rather than else-ifs, but at most one can match since the
		// day has a single value.
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			builder = new NotificationCompat.Builder(context)
			.setContentIntent(pendingIntent)
			.setSmallIcon(R.drawable.app_icon)
			.setContentTitle("\u062a\u0630\u0643\u064a\u0631 \u0628\u0627\u0644\u0642\u0631\u0622\u0646 \u0627\u0644\u0643\u0631\u064a\u0645")
			.setContentText("\u0631\u064e\u0628\u064e\u0651\u0646\u064e\u0627 \u0622\u062a\u0650\u0646\u064e\u0627 \u0641\u0650\u064a \u0627\u0644\u062f\u064f\u0651\u0646\u0652\u064a\u064e\u0627 \u062d\u064e\u0633\u064e\u0646\u064e\u0629\u064b \u0648\u064e\u0641\u0650\u064a \u0627\u0644\u0622\u062e\u0650\u0631\u064e\u0629\u0650 \u062d\u064e\u0633\u064e\u0646\u064e\u0629\u064b \u0648\u064e\u0642\u0650\u0646\u064e\u0627 \u0639\u064e\u0630\u064e\u0627\u0628\u064e \u0627\u0644\u0646\u064e\u0651\u0627\u0631\u0650")

			.setAutoCancel(true);
		} 
			
		// Every branch shares the title, icon and tap intent; only the content text differs by
		// day.
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			builder = new NotificationCompat.Builder(context)
			.setContentIntent(pendingIntent)
			.setSmallIcon(R.drawable.app_icon)
			.setContentTitle("\u062a\u0630\u0643\u064a\u0631 \u0628\u0627\u0644\u0642\u0631\u0622\u0646 \u0627\u0644\u0643\u0631\u064a\u0645")
			.setContentText("\u0627\u0644\u0644\u064e\u0651\u0647\u064f\u0645\u064e\u0651 \u0627\u0647\u0652\u062f\u0650\u0646\u0650\u064a\u060c \u0648\u064e\u0633\u064e\u062f\u0650\u0651\u062f\u0652\u0646\u0650\u064a\u060c \u0627\u0644\u0644\u064e\u0651\u0647\u064f\u0645\u064e\u0651 \u0625\u0650\u0646\u0650\u0651\u064a \u0623\u064e\u0633\u0652\u0623\u064e\u0644\u064f\u0643\u064e \u0627\u0644\u0652\u0647\u064f\u062f\u064e\u0649 \u0648\u064e\u0627\u0644\u0633\u064e\u0651\u062f\u064e\u0627\u062f\u064e")

			.setAutoCancel(true);
		} 

			
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			builder = new NotificationCompat.Builder(context)
			.setContentIntent(pendingIntent)
			.setSmallIcon(R.drawable.app_icon)
			.setContentTitle("\u062a\u0630\u0643\u064a\u0631 \u0628\u0627\u0644\u0642\u0631\u0622\u0646 \u0627\u0644\u0643\u0631\u064a\u0645")
			.setContentText("\u0627\u0644\u0644\u064e\u0651\u0647\u064f\u0645\u064e\u0651 \u0625\u0650\u0646\u0650\u0651\u064a \u0623\u064e\u0633\u0652\u0623\u064e\u0644\u064f\u0643\u064e \u0639\u0650\u0644\u0652\u0645\u064b\u0627 \u0646\u064e\u0627\u0641\u0650\u0639\u064b\u0627\u060c \u0648\u064e\u0631\u0650\u0632\u0652\u0642\u064b\u0627 \u0637\u064e\u064a\u0650\u0651\u0628\u064b\u0627\u060c \u0648\u064e\u0639\u064e\u0645\u064e\u0644\u064b\u0627 \u0645\u064f\u062a\u064e\u0642\u064e\u0628\u064e\u0651\u0644\u064b")

			.setAutoCancel(true);
		} 
			
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			builder = new NotificationCompat.Builder(context)
			.setContentIntent(pendingIntent)
			.setSmallIcon(R.drawable.app_icon)
			.setContentTitle("\u062a\u0630\u0643\u064a\u0631 \u0628\u0627\u0644\u0642\u0631\u0622\u0646 \u0627\u0644\u0643\u0631\u064a\u0645")
			.setContentText("\u0627\u0644\u0644\u064e\u0651\u0647\u064f\u0645\u064e\u0651 \u0625\u0646\u0650\u0651\u064a \u0623\u064e\u0633\u0652\u0623\u064e\u0644\u064f\u0643\u064e \u0627\u0644\u0652\u062c\u064e\u0646\u064e\u0651\u0629\u064e \u0648\u064e\u0623\u064e\u0633\u0652\u062a\u064e\u062c\u0650\u064a\u0652\u0631\u064f \u0628\u0650\u0643\u064e \u0645\u0650\u0646\u064e \u0627\u0644\u0646\u064e\u0651\u0627\u0631\u0650")

			.setAutoCancel(true);
		} 


		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			builder = new NotificationCompat.Builder(context)
			.setContentIntent(pendingIntent)
			.setSmallIcon(R.drawable.app_icon)
			.setContentTitle("\u062a\u0630\u0643\u064a\u0631 \u0628\u0627\u0644\u0642\u0631\u0622\u0646 \u0627\u0644\u0643\u0631\u064a\u0645")
			.setContentText("\u0645\u0646 \u0642\u0631\u0623 \u0627\u0644\u0639\u0634\u0631 \u0627\u0644\u0623\u0648\u0627\u062e\u0631 \u0645\u0646 \u0633\u0648\u0631\u0629 \u0627\u0644\u0643\u0647\u0641 \u0639\u0635\u0645 \u0645\u0646 \u0641\u062a\u0646\u0629 \u0627\u0644\u062f\u062c\u0627\u0644")

			.setAutoCancel(true);
		} 
			
			
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			builder = new NotificationCompat.Builder(context)
			.setContentIntent(pendingIntent)
			.setSmallIcon(R.drawable.app_icon)
			.setContentTitle("\u062a\u0630\u0643\u064a\u0631 \u0628\u0627\u0644\u0642\u0631\u0622\u0646 \u0627\u0644\u0643\u0631\u064a\u0645")
			.setContentText("\u0627\u0644\u0644\u064e\u0651\u0647\u064f\u0645\u064e\u0651 \u0623\u0639\u0650\u0646\u064e\u0651\u0627 \u0639\u064e\u0644\u064e\u0649 \u0630\u0650\u0643\u0652\u0631\u0650\u0643\u064e\u060c \u0648\u064e\u0634\u064f\u0643\u0652\u0631\u0650\u0643\u064e\u060c \u0648\u064e\u062d\u064f\u0633\u0652\u0646\u0650 \u0639\u0650\u0628\u064e\u0627\u062f\u064e\u062a\u0650\u0643\u064e")

			.setAutoCancel(true);
		} 
		
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			builder = new NotificationCompat.Builder(context)
			.setContentIntent(pendingIntent)
			.setSmallIcon(R.drawable.app_icon)
			.setContentTitle("\u062a\u0630\u0643\u064a\u0631 \u0628\u0627\u0644\u0642\u0631\u0622\u0646 \u0627\u0644\u0643\u0631\u064a\u0645")
			.setContentText("\u0627\u0644\u0644\u064e\u0651\u0647\u064f\u0645\u064e\u0651 \u0625\u0650\u0646\u064e\u0651\u0643\u064e \u0639\u064f\u0641\u064f\u0648\u064c\u0651 \u0643\u064e\u0631\u0650\u064a\u0645\u064c \u062a\u064f\u062d\u0650\u0628\u064f\u0651 \u0627\u0644\u0652\u0639\u064e\u0641\u0652\u0648\u064e \u0641\u064e\u0627\u0639\u0652\u0641\u064f \u0639\u064e\u0646\u0650\u0651\u064a")

			.setAutoCancel(true);
		}

		// FirstActivity.showNotification also uses id 100, so this reminder and that notification
		// replace each other.
		notificationManager.notify(100, builder.build());
	}
}
