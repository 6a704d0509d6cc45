/*
 * Tests recitation downloads end to end against a RecitationFileServer that serves a temporary
 * folder over HTTP. setUp points each RecitationDownloadService at that server through the host's
 * onServiceCreated hook. A test then taps a home row's audio icon, picks an entry in the download
 * options spinner and lets the host run the started services. It waits until all of them have
 * stopped, then checks the toast and the files under the reciter's folder in external storage.
 */
package com.Lanrera.IslamQuran.recitation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Lanrera.IslamQuran.AppHost;
import com.Lanrera.IslamQuran.HomeActivity;
import com.Lanrera.IslamQuran.HomeTest;
import com.Lanrera.IslamQuran.R;
import com.Lanrera.IslamQuran.util.DownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import recitationserver.RecitationFileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * A fresh server root for each test, which serve fills with one numbered folder per reciter.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	private final AppHost host = new AppHost();
	private RecitationFileServer server;
	private String url;
	/**
	 * Set by the first tap in a test and reused by later taps, so repeated taps act on the same
	 * home screen.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new RecitationFileServer(serverFolder.getRoot());
		url = server.url();
		// The lambda reads the url field each time a service is created, not once here, which lets
		// a test switch servers between downloads.
		host.onServiceCreated = service -> {
			if (service instanceof RecitationDownloadService) {
				((RecitationDownloadService) service).url = url;
			}
		};
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Puts a reciter's files on the server: the given surahs' ayahs, bismillah and audhubillah. */
	private void serve(int folder, int... surahs) throws Exception {
		// Every file's bytes are its own name, so a downloaded copy can be compared with that
		// name. newFolder fails on a folder that already exists, so serve runs only once per
		// reciter in a test.
		File dir = serverFolder.newFolder("" + folder);
		for (String name : new String[] { "bismillah.mp3", "audhubillah.mp3" }) {
			Files.write(new File(dir, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
		}
		for (int surah : surahs) {
			for (int ayah = 1; ayah <= RecitationAyahCount.getAyahCount(surah); ayah++) {
				// Three digits of surah, then three of ayah: surah 112, ayah 3 gives 112003.mp3.
				String name = String.format("%03d%03d.mp3", surah, ayah);
				Files.write(new File(dir, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static File local(int folder, int surah) {
		return new File(Environment.getExternalStorageDirectory(), "iandroidquran/recitation/separate/" + folder + "/" + surah);
	}

	/** Taps the audio icon of the home screen's row and returns the download options spinner. */
	private Spinner tapAudioIcon(int row) {
		if (home == null) {
			home = host.home();
		}
		HomeTest.row((ListView) home.findViewById(R.id.surahList), row).findViewById(R.id.surahAudioIcon).performClick();
		// Idling the main looper runs the work the click posted before the spinner is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (Spinner) home.findViewById(R.id.downloadOptions);
	}

	/** The user's pick in the open download options, handed to the spinner's listener once. */
	private void choose(Spinner options, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// The position doubles as the id. The host then runs any service the choice started.
		options.getOnItemSelectedListener().onItemSelected(options, null, position, position);
		host.runServices();
	}

	private void awaitDownloadEnd() {
		host.await(() -> {
			// Each poll first ends the services that have stopped themselves, so the map is empty
			// only once every download is over.
			host.endStoppedServices();
			return host.services.isEmpty();
		});
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message)).getText().toString();
	}

	private static int toastImage() {
		ImageView image = (ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_image);
		// Compares the toast image by the drawable resource it was created from.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void unavailableStorageShowsItsToastAndOffersNothing() {
		// The three arrays line up by index, pairing each storage state with its message and
		// image. A spinner with no adapter means no download options were offered.
		String[] states = { Environment.MEDIA_REMOVED, Environment.MEDIA_UNMOUNTED, Environment.MEDIA_SHARED };
		int[] messages = { R.string.recitationStorageRemoved, R.string.recitationStorageInaccessible,
				R.string.recitationStorageNotAvialble };
		int[] images = { R.drawable.toast_error, R.drawable.toast_warning, R.drawable.toast_error };
		for (int i = 0; i < states.length; i++) {
			ShadowEnvironment.setExternalStorageState(states[i]);
			Spinner options = tapAudioIcon(1);
			assertEquals(host.app.getString(messages[i]), toast());
			assertEquals(images[i], toastImage());
			assertNull(options.getAdapter());
		}
	}

	@Test
	public void singleSurahDownloadsEveryAyahWithProgressThenTheIconShowsOn() throws Exception {
		serve(0, 112);
		Spinner options = tapAudioIcon(1);
		// Surah 112 is offered four options. Position 2 is the single-surah download and position
		// 1 is the whole Quran.
		assertEquals(4, options.getAdapter().getCount());
		local(0, 112).delete();
		choose(options, 2);
		// The only running service; its foreground notification's ticker names the surah in
		// English.
		RecitationDownloadService service = (RecitationDownloadService) host.services.values().iterator().next().get();
		Notification progress = shadowOf(service).getLastForegroundNotification();
		assertEquals("Downloading The Sincerity", progress.tickerText.toString());
		awaitDownloadEnd();

		assertEquals(host.app.getString(R.string.recitationDownloadCompleted), toast());
		assertEquals(R.drawable.toast_success, toastImage());
		assertArrayEquals("112003.mp3".getBytes(StandardCharsets.UTF_8),
				Files.readAllBytes(new File(local(0, 112), "112003.mp3").toPath()));
		// All four ayahs of surah 112 arrive, and the two shared files land in the reciter folder
		// above the surah's folder.
		assertEquals(4, local(0, 112).listFiles().length);
		assertTrue(new File(local(0, 112).getParentFile(), "bismillah.mp3").exists());
		assertTrue(new File(local(0, 112).getParentFile(), "audhubillah.mp3").exists());
		ImageButton icon = (ImageButton) HomeTest.row((ListView) home.findViewById(R.id.surahList), 1)
				.findViewById(R.id.surahAudioIcon);
		// The row's icon turns on once the folder is complete, without the home screen being
		// reopened.
		assertEquals(R.drawable.surah_list_audio_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** Starts the single-surah download of surah 112 and holds its task before it fetches anything. */
	private RecitationDownloadService startHeldDownload() throws Exception {
		home = host.home();
		// Tasks sent to AsyncTask executors are only added to a deque that nothing drains. The
		// download never fetches a file, and its service stays alive for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(new ArrayDeque<Runnable>()::add);
		serve(0, 112);
		choose(tapAudioIcon(1), 2);
		return (RecitationDownloadService) host.services.values().iterator().next().get();
	}

	@Test
	public void whileADownloadRunsAnotherIsNotOffered() throws Exception {
		startHeldDownload();
		// A tap on row 2 while the held service runs brings a toast, and no second service starts.
		tapAudioIcon(2);
		assertEquals(host.app.getString(R.string.recitationAnotherDownloadService), toast());
		assertEquals(1, host.services.size());
	}

	@Test
	public void entireQuranDownloadsEverySurahWhoseFolderIsIncomplete() throws Exception {
		// Surahs 1 to 112 get complete folders and only 113 and 114 are served. Any fetch of a
		// complete surah would end in a not-found error instead of the completed toast.
		for (int surah = 1; surah <= 112; surah++) {
			local(0, surah).mkdirs();
			for (int ayah = 1; ayah <= RecitationAyahCount.getAyahCount(surah); ayah++) {
				new File(local(0, surah), String.format("%03d%03d.mp3", surah, ayah)).createNewFile();
			}
		}
		serve(0, 113, 114);
		choose(tapAudioIcon(3), 1);
		awaitDownloadEnd();

		assertEquals(host.app.getString(R.string.recitationDownloadCompleted), toast());
		assertEquals(5, local(0, 113).listFiles().length);
		// Five and six files: every ayah of surahs 113 and 114.
		assertEquals(6, local(0, 114).listFiles().length);
	}

	@Test
	public void aMissingFileOrAnUnreachableServerEndsTheDownloadWithItsToast() throws Exception {
		serve(0, 112);
		// Without ayah 3 the download stops there. Ayahs 1 and 2 are already written and stay,
		// which leaves two files.
		new File(serverFolder.getRoot(), "0/112003.mp3").delete();
		choose(tapAudioIcon(1), 2);
		awaitDownloadEnd();
		assertEquals(host.app.getString(R.string.recitationDownloadFileNotFound), toast());
		assertEquals(R.drawable.toast_error, toastImage());
		assertEquals(2, local(0, 112).listFiles().length);

		// A host under .invalid never resolves, so the connection fails.
		url = "http://recitations.invalid";
		choose(tapAudioIcon(1), 2);
		awaitDownloadEnd();
		assertEquals(host.app.getString(R.string.recitationDownloadServerUnreachable), toast());

		// A file stands where the surah's folder goes, so no ayah can be written.
		url = server.url();
		// The files go before the folder because File.delete removes only empty directories.
		for (File file : local(0, 112).listFiles()) {
			file.delete();
		}
		local(0, 112).delete();
		local(0, 112).createNewFile();
		choose(tapAudioIcon(1), 2);
		awaitDownloadEnd();
		assertEquals(host.app.getString(R.string.recitationDownloadFileNotFound), toast());
	}

	private static NetworkInfo disconnected(int type) {
		// Network info that is available but not connected, with subtype 0.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false);
	}

	@Test
	public void aDownloadStartsOnlyOnTheNetworkThatTheSettingAllowsAtThatTime() throws Exception {
		home = host.home();
		serve(0, 112);
		// The host has mobile data only.
		ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With wireless-only downloads set and no Wi-Fi, the choice is refused before any service
		// is created.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("wirelessDownload", true).commit();
		choose(tapAudioIcon(1), 2);
		assertEquals(host.app.getString(R.string.recitationDownloadWirelessNotConnected), toast());
		assertTrue(host.services.isEmpty());

		// Mobile data goes after the service was created.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("wirelessDownload", false).commit();
		// andThen keeps the URL hook and adds one that drops mobile data as each service is
		// created. The service's own network check then fails and the folder stays empty.
		host.onServiceCreated = host.onServiceCreated.andThen(service -> shadowOf(network)
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, disconnected(ConnectivityManager.TYPE_MOBILE)));
		choose(tapAudioIcon(1), 2);
		assertEquals(host.app.getString(R.string.recitationDownloadNetworkUnreachable), toast());
		assertTrue(host.services.isEmpty());
		assertEquals(0, local(0, 112).listFiles().length);
	}

	@Test
	public void theNotificationOpensTheConfirmDialogWhoseCancelStopsTheDownload() throws Exception {
		// The held download keeps its service running, and its progress notification's content
		// intent starts the confirm dialog.
		Notification progress = shadowOf(startHeldDownload()).getLastForegroundNotification();

		Robolectric.buildActivity(RecitationConfirmDialog.class, shadowOf(progress.contentIntent).getSavedIntent()).setup();
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.recitationConfirmDownloadMessage), shadowOf(ok).getMessage().toString());
		// Confirming lets the download carry on, so one service remains.
		ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		host.runServices();
		assertEquals(1, host.services.size());

		Robolectric.buildActivity(RecitationConfirmDialog.class, shadowOf(progress.contentIntent).getSavedIntent()).setup();
		// Cancelling ends the held download with the cancelled toast and leaves no ayah file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		host.runServices();
		awaitDownloadEnd();
		assertEquals(host.app.getString(R.string.recitationDownloadCancelled), toast());
		assertEquals(0, local(0, 112).listFiles().length);

		// Cancel in a dialog left open after the download ended.
		Robolectric.buildActivity(RecitationConfirmDialog.class, shadowOf(progress.contentIntent).getSavedIntent()).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		host.runServices();
		// Cancelling in this later dialog starts no service.
		assertTrue(host.services.isEmpty());
	}

	@Test
	public void downloadManagerWritesTheBodyOfAUrlToAFile() throws Exception {
		serve(0, 112);
		File file = new File(serverFolder.getRoot(), "copy.mp3");
		// Used on its own, DownloadManager writes one URL's body into the given file, and a null
		// second argument works here.
		new DownloadManager(host.app, null).downloadFromUrl(url + "/0/112004.mp3", file);
		assertArrayEquals("112004.mp3".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
	}
}
