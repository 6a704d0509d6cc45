/*
 * Drives the splash screen's first and later launches through AppHost and checks what they leave
 * behind: the database file, the install flags in the default shared preferences, the daily
 * reminder alarm and the notifications. The query helper opens the installed database read-only so
 * a test can read one value from the first row. Tests that build SplashScreen themselves then ask
 * the host for FirstActivity, the screen the splash hands over to.
 */
package com.Lanrera.IslamQuran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private final AppHost host = new AppHost();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

	/**
	 * Moves the cursor to the first row so callers can read column 0 at once. The database must
	 * already exist at the app's database path.
	 */
	private Cursor query(String sql) {
		File file = host.app.getDatabasePath("iandroidquran_database");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		return c;
	}

	@Test
	public void firstLaunchInstallsDatabaseSchedulesReminderAndOpensFirstActivity() {
		// Launched at 22 o'clock local time, after every weekday's reminder hour.
		TimeZone zone = TimeZone.getDefault();
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks a whole-hour zone whose local hour is 22 using the offset (22 - utcHour + 36) % 24
		// - 12, which stays within -12..11. At 05 UTC it is 53 % 24 - 12 = -7, and 05 - 7 wraps
		// round to 22. The old default is restored in finally so later tests keep their zone.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (22 - hour + 36) % 24 - 12)));
		try {
			host.launch();
		} finally {
			TimeZone.setDefault(zone);
		}

		// Four surahs, with one Urdu row per ayah: 7 + 4 + 5 + 6 = 22 for surahs 1, 112, 113 and
		// 114.
		assertEquals(4, query("SELECT count(*) FROM qSurah").getInt(0));
		assertEquals(22, query("SELECT count(*) FROM qSurahContent WHERE surahContentUrdu <> ''").getInt(0));
		assertTrue(prefs.getBoolean("dbInstalled6", false));
		assertTrue(prefs.getBoolean("prefClear1", false));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The next trigger must lie after now but less than a day away, so a reminder hour already
		// passed today is set for tomorrow.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		assertTrue(alarm.triggerAtTime < System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		assertEquals(Notfication_receiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void laterLaunchSkipsInstallAndATouchEndsTheWait() {
		// With both flags preset the splash skips the install. The database file never appearing
		// shows that no install ran.
		prefs.edit().putBoolean("dbInstalled6", true).putBoolean("prefClear1", true).commit();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		long start = System.currentTimeMillis();
		// A bare ACTION_DOWN at (0, 0); the elapsed-time check below shows that the touch, not a
		// timer, ended the wait.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

		host.follow(FirstActivity.class);
		assertTrue(System.currentTimeMillis() - start < 2500);
		assertTrue(splash.isFinishing());
		assertTrue(!host.app.getDatabasePath("iandroidquran_database").exists());
	}

	@Test
	public void upgradedInstallRunsTheUpgradeScriptAndAFailedUpgradeIsRetried() throws Exception {
		// The version 5 database has gone: the upgrade fails and nothing is recorded as installed.
		prefs.edit().putString("lastDbVersion", "5").putBoolean("prefClear1", true).commit();
		// This first attempt at the upgrade from version 5 fails. The version stays 5 and
		// dbInstalled6 stays unset, which is what makes the next launch try again.
		Robolectric.buildActivity(SplashScreen.class).setup();
		host.follow(FirstActivity.class);
		assertEquals("5", prefs.getString("lastDbVersion", ""));
		assertTrue(!prefs.getBoolean("dbInstalled6", false));

		File file = host.app.getDatabasePath("iandroidquran_database");
		file.getParentFile().mkdirs();
		SQLiteDatabase v5 = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Rebuilds the version 5 database from the SQL script, one statement per line. Comment
		// lines and android_metadata lines are skipped because Android creates that table itself
		// when it opens the database.
		for (String line : Files.readAllLines(Paths.get("src/main/sql/db.sql"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("--") && !line.startsWith("CREATE TABLE android_metadata")
					&& !line.startsWith("INSERT INTO android_metadata")) {
				v5.execSQL(line);
			}
		}
		v5.close();

		// The retry now succeeds: surah 114's Urdu text is rewritten and the stored version
		// becomes 6.
		Robolectric.buildActivity(SplashScreen.class).setup();
		host.follow(FirstActivity.class);

		Cursor c = query("SELECT surahContentUrdu FROM qSurahContent WHERE surahID = 114 AND ayahID = 1");
		assertTrue(c.getString(0).startsWith("کہو"));
		assertEquals("6", prefs.getString("lastDbVersion", ""));
	}

	@Test
	public void reminderBroadcastPostsTheWeekdayReminderThatOpensFirstActivity() throws Exception {
		Robolectric.buildActivity(SplashScreen.class).setup();
		PendingIntent alarm = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation;
		// Fires the alarm's broadcast by hand. The notification may be posted after send returns,
		// so the host is polled until id 100 appears.
		alarm.send();
		host.await(() -> shadowOf(notifications()).getNotification(100) != null);

		Notification reminder = shadowOf(notifications()).getNotification(100);
		assertEquals("\u062a\u0630\u0643\u064a\u0631 \u0628\u0627\u0644\u0642\u0631\u0622\u0646 \u0627\u0644\u0643\u0631\u064a\u0645",
				reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue((reminder.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(FirstActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private NotificationManager notifications() {
		return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void firstActivityPostsItsNotificationAndItsButtonOpensHome() {
		// launch returns the activity the app ends on, here FirstActivity. It posts its own
		// notification under id 100, the same id the reminder uses.
		FirstActivity first = host.launch();
		assertEquals(host.app.getText(R.string.splashNotiTitle).toString(), shadowOf(notifications())
				.getNotification(100).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		first.findViewById(R.id.btnQuran).performClick();
		host.follow(HomeActivity.class);
	}
}
