/*
 * Tests the recitation of surah 112 with Robolectric's media player shadow, which gives every
 * source a 1000 ms length and no preparation delay. setUp lays out reciter folder 0 with a
 * bismillah file and the four ayah files. Each test opens the surah, lets the host run
 * RecitationService, and moves the main looper on one file length at a time with nextFile. playing
 * maps the player's current data source back to a file name, so a test can record the order in
 * which files play.
 */
package com.Lanrera.IslamQuran.recitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Lanrera.IslamQuran.AppHost;
import com.Lanrera.IslamQuran.DisplaySurah;
import com.Lanrera.IslamQuran.HomeActivity;
import com.Lanrera.IslamQuran.HomeTest;
import com.Lanrera.IslamQuran.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private final AppHost host = new AppHost();
	private File reciter;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		reciter = new File(Environment.getExternalStorageDirectory(), "iandroidquran/recitation/separate/0");
		new File(reciter, "112").mkdirs();
		new File(reciter, "bismillah.mp3").createNewFile();
		for (int ayah = 1; ayah <= 4; ayah++) {
			new File(reciter, "112/11200" + ayah + ".mp3").createNewFile();
		}
	}

	/** Taps the audio icon of surah 112 on the home screen; the surah opens and its recitation starts. */
	private DisplaySurah recite() {
		// Tapping the audio icon of a complete surah opens DisplaySurah, and runServices then
		// starts the recitation service that the tap requested.
		HomeActivity home = host.home();
		HomeTest.row((ListView) home.findViewById(R.id.surahList), 1).findViewById(R.id.surahAudioIcon).performClick();
		DisplaySurah surah = host.follow(DisplaySurah.class);
		host.runServices();
		return surah;
	}

	private RecitationService service() {
		// The host keys services by class name, and get returns the running instance.
		return (RecitationService) host.services.get(RecitationService.class.getName()).get();
	}

	/** The file playing, relative to the reciter's folder. */
	private String playing() {
		DataSource source = shadowOf(service().mPlayer).getDataSource();
		for (String name : new String[] { "bismillah.mp3", "112/112001.mp3", "112/112002.mp3", "112/112003.mp3", "112/112004.mp3" }) {
			if (DataSource.toDataSource(reciter.getPath() + "/" + name).equals(source)) {
				return name;
			}
		}
		// Null when the source is none of the five known files, which fails any order or name
		// check.
		return null;
	}

	private void nextFile() {
		// 1000 ms is one file's length, so the current file completes and the next one begins.
		// Ending stopped services afterwards removes the service once the last file is done.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		host.endStoppedServices();
	}

	private void tap(DisplaySurah surah, int id) {
		surah.findViewById(id).performClick();
		host.runServices();
	}

	@Test
	public void theAudioIconRecitesTheSurahInOrderRepeatingEachAyahThenStops() {
		// A list in touch mode keeps no selected item, so the selected-position check below needs
		// touch mode off.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		DisplaySurah surah = recite();
		// Repeat-ayah plays each ayah twice while the bismillah plays once, which makes nine files
		// in all.
		surah.findViewById(R.id.tools_repeat_ayah).performClick();
		assertEquals(View.VISIBLE, surah.findViewById(R.id.audio_bar).getVisibility());
		assertTrue(((ToggleButton) surah.findViewById(R.id.tools_play_recitation)).isChecked());

		List<String> played = new ArrayList<>();
		// Loops until the service has ended itself, recording one file per step.
		while (host.services.containsKey(RecitationService.class.getName())) {
			played.add(playing());
			// The fifth file is the second play of ayah 2. At that moment the notification opens
			// surah 112 and the list selects position 2.
			if (played.size() == 5) {
				Notification ongoing = shadowOf(service()).getLastForegroundNotification();
				assertEquals("Reciting Al-Ikhlas", ongoing.tickerText.toString());
				Intent open = shadowOf(ongoing.contentIntent).getSavedIntent();
				assertEquals(DisplaySurah.class.getName(), open.getComponent().getClassName());
				assertEquals(112, open.getIntExtra("surahID", 0));
				assertEquals(2, ((ListView) surah.findViewById(R.id.ayah_list)).getSelectedItemPosition());
			}
			nextFile();
		}
		assertEquals(List.of("bismillah.mp3", "112/112001.mp3", "112/112001.mp3", "112/112002.mp3",
				"112/112002.mp3", "112/112003.mp3", "112/112003.mp3", "112/112004.mp3", "112/112004.mp3"), played);
		// When the recitation is over, the audio bar hides and the tools bar returns.
		assertEquals(View.GONE, surah.findViewById(R.id.audio_bar).getVisibility());
		assertEquals(View.VISIBLE, surah.findViewById(R.id.tools_bar).getVisibility());
	}

	@Test
	public void theAudioBarPausesResumesAndStops() {
		DisplaySurah surah = recite();
		// Two files end, bismillah and ayah 1, so ayah 2 is playing when paused, and the paused
		// notification carries bookmark 2.
		nextFile();
		nextFile();
		tap(surah, R.id.tools_pause_recitation);
		assertTrue(shadowOf(service().mPlayer).getState() == ShadowMediaPlayer.State.PAUSED);
		Notification paused = shadowOf(service()).getLastForegroundNotification();
		assertEquals(android.R.drawable.ic_media_pause, paused.icon);
		assertEquals(2, shadowOf(paused.contentIntent).getSavedIntent().getIntExtra("bookmark", 0));

		// Play resumes the same file instead of restarting the surah, and the notification icon
		// goes back to play.
		tap(surah, R.id.tools_play_recitation);
		assertEquals("112/112002.mp3", playing());
		assertTrue(shadowOf(service().mPlayer).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(android.R.drawable.ic_media_play, shadowOf(service()).getLastForegroundNotification().icon);

		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getNotification(100) != null);
		// Stop ends the service at once and removes notification 100, which was showing until
		// then.
		tap(surah, R.id.tools_stop_recitation);
		assertTrue(host.services.isEmpty());
		assertEquals(null, shadowOf(notifications).getNotification(100));
		assertEquals(View.GONE, surah.findViewById(R.id.audio_bar).getVisibility());
	}

	@Test
	public void playRecitesFromTheAyahTappedInTheSurah() {
		HomeActivity home = host.home();
		// Opening by the name area starts no recitation. The recitation list is then shown, and
		// its row 0, found by tag, is picked.
		HomeTest.row((ListView) home.findViewById(R.id.surahList), 1).findViewById(R.id.surahNumberNameArrowLayout).performClick();
		DisplaySurah surah = host.follow(DisplaySurah.class);
		((ToggleButton) surah.findViewById(R.id.tools_recitation_list)).setChecked(true);
		shadowOf((ListView) surah.getWindow().getDecorView().findViewWithTag("recitationList")).performItemClick(0);

		// After row 3 is tapped, play begins at ayah 3 with no bismillah and then moves on to ayah
		// 4.
		shadowOf((ListView) surah.findViewById(R.id.ayah_list)).performItemClick(3);
		tap(surah, R.id.tools_play_recitation);
		assertEquals("112/112003.mp3", playing());
		nextFile();
		assertEquals("112/112004.mp3", playing());
	}

	/** The second ayah's file breaks while the surah is recited: its toast shows and the recitation stops. */
	private void theSecondAyahEndsTheRecitation(Runnable breakSecondAyah, int message) {
		DisplaySurah surah = recite();
		breakSecondAyah.run();
		// Two steps end bismillah and ayah 1, so the broken ayah 2 is the next file to start.
		nextFile();
		nextFile();
		assertEquals(host.app.getString(message),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message)).getText().toString());
		assertTrue(host.services.isEmpty());
		assertEquals(View.VISIBLE, surah.findViewById(R.id.tools_bar).getVisibility());
	}

	@Test
	public void aMissingAyahFileShowsItsToastAndStops() {
		// A deleted file gives the does-not-exist message.
		theSecondAyahEndsTheRecitation(() -> new File(reciter, "112/112002.mp3").delete(), R.string.recitationFileDoesNotExist);
	}

	@Test
	public void anAyahFileThatCannotBePlayedShowsItsToastAndStops() {
		// The shadow throws an IOException when this source is set, which gives the media player
		// error message.
		theSecondAyahEndsTheRecitation(() -> ShadowMediaPlayer.addException(
				DataSource.toDataSource(reciter.getPath() + "/112/112002.mp3"), new IOException("unreadable")),
				R.string.recitationMediaPlayerError);
	}
}
