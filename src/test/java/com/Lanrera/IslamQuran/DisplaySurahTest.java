/*
 * Robolectric tests that reach DisplaySurah the way a user does, through AppHost from the launcher
 * to the home screen and then to surah 112 from its row. Each test follows one path: the columns
 * per display mode, the Arabic vowel and shaping settings, the translation menu, the font size
 * bar, the reciter menu, the repeat count and the audio bar. DisplaySurah reads its settings in
 * onCreate, so tests that change a setting commit it and then build a fresh activity from the same
 * intent. Each new activity replaces DisplaySurah's static fields, so the checks run against the
 * activity built last.
 */
package com.Lanrera.IslamQuran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplaySurahTest {

	private final AppHost host = new AppHost();
	/**
	 * The same default SharedPreferences that PreferencesWrapper reads and writes.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

	/** Surah 112, opened from its row on the home screen. */
	private DisplaySurah open() {
		HomeActivity home = host.home();
		HomeTest.row((ListView) home.findViewById(R.id.surahList), 1)
				.findViewById(R.id.surahNumberNameArrowLayout).performClick();
		return host.follow(DisplaySurah.class);
	}

	private static ListView ayahs(DisplaySurah surah) {
		return (ListView) surah.findViewById(R.id.ayah_list);
	}

	private static ListAdapter adapter(DisplaySurah surah) {
		// DisplaySurah adds a header, so the list's adapter is a HeaderViewListAdapter; the tests
		// compare the wrapped adapter to see whether it was replaced.
		return ((HeaderViewListAdapter) ayahs(surah).getAdapter()).getWrappedAdapter();
	}

	/** The row of the first ayah, after the header. */
	private static View firstAyah(DisplaySurah surah) {
		// Position 0 is the header, so position 1 is the first ayah.
		return HomeTest.row(ayahs(surah), 1);
	}

	private static String shown(View row, int id) {
		TextView text = (TextView) row.findViewById(id);
		// Returns null for a hidden view, which lets the expectations write null for a column that
		// the mode leaves out.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	@Test
	public void eachDisplayModeShowsItsColumns() {
		// The intent is kept so every mode opens the same surah.
		Intent intent = open().getIntent();
		prefs.edit().putString("transColumn", "surahContentFrench").commit();
		// Each row gives the mode, whether the Arabic view shows (any non-null value means shown),
		// the phonetic text and the French translation text expected.
		String[][] modes = { { "arabic", "yes", null, null },
				{ "phonetic", null, "Qul huwa Allahu ahadun", null },
				{ "trans", "yes", "Qul huwa Allahu ahadun", "Dis: \u00abIl est Allah, Unique." },
				{ "phonetic_trans", null, "Qul huwa Allahu ahadun", "Dis: \u00abIl est Allah, Unique." } };
		for (String[] mode : modes) {
			prefs.edit().putString("displayMode", mode[0]).commit();
			// A fresh activity per mode, because refreshCursor picks its columns in onCreate.
			View row = firstAyah(Robolectric.buildActivity(DisplaySurah.class, intent).setup().get());
			assertEquals("1", shown(row, R.id.surahDisplayID));
			// The mode name is the assertion message, so a failure names the mode.
			assertEquals(mode[0], mode[1] != null, shown(row, R.id.surahDisplayTextArabic) != null);
			assertEquals(mode[0], mode[2], shown(row, R.id.surahDisplayTextPhonetic));
			assertEquals(mode[0], mode[3], shown(row, R.id.surahDisplayTextTrans));
		}
	}

	@Test
	public void arabicTextFollowsTheVowelAndShapingSettings() {
		Intent intent = open().getIntent();
		String ayah = "\u0642\u064f\u0644\u0652 \u0647\u064f\u0648\u064e \u0627\u0644\u0644\u064e\u0651\u0647\u064f \u0623\u064e\u062d\u064e\u062f\u064c";
		// Each row gives vowelsDisplay, vowelsColor, the expected Arabic text and the expected
		// count of ForegroundColorSpans: 10 with vowels shown and coloured, 0 when they are
		// uncoloured, and 0 with a different text when vowels are off.
		Object[][] settings = { { true, true, ayah, 10 }, { true, false, ayah, 0 },
				{ false, true, "\u0642\u0644 \u0647\u0648 \u0627\u0644\u0644\u0647 \u0623\u062d\u062f", 0 } };
		for (Object[] setting : settings) {
			prefs.edit().putBoolean("vowelsDisplay", (Boolean) setting[0]).putBoolean("vowelsColor", (Boolean) setting[1]).commit();
			TextView arabic = (TextView) firstAyah(Robolectric.buildActivity(DisplaySurah.class, intent).setup().get())
					.findViewById(R.id.surahDisplayTextArabic);
			assertEquals(setting[2], arabic.getText().toString());
			CharSequence text = arabic.getText();
			// Plain text that is not Spanned counts as zero spans.
			int spans = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class).length : 0;
			assertEquals(setting[3], spans);
		}

		// Turning on arabicSupport makes the Arabic text shaped.
		prefs.edit().putBoolean("arabicSupport", true).commit();
		String shaped = ((TextView) firstAyah(Robolectric.buildActivity(DisplaySurah.class, intent).setup().get())
				.findViewById(R.id.surahDisplayTextArabic)).getText().toString();
		// Shaped text uses the Arabic Presentation Forms-B block, from U+FE70 to U+FEFF, and no
		// code point from U+0621 to U+064A is left.
		assertTrue(shaped.chars().anyMatch(c -> c >= 0xFE70 && c <= 0xFEFF));
		assertFalse(shaped.chars().anyMatch(c -> c >= 0x0621 && c <= 0x064A));
	}

	@Test
	public void theTranslationMenuRefreshesOrSwapsTheCursorAndEachEnglishLabelReadsItsOwn() {
		DisplaySurah surah = open();
		View container = surah.getWindow().getDecorView();
		((ToggleButton) surah.findViewById(R.id.tools_lang_list)).setChecked(true);
		ListView menu = (ListView) container.findViewWithTag("transList");
		assertTrue(menu.isShown());

		ListAdapter arabicOnly = adapter(surah);
		// Moving from Arabic only to a translation changes the display mode, so a new adapter is
		// built in the background and the test waits for it.
		shadowOf(menu).performItemClick(7);
		host.await(() -> adapter(surah) != arabicOnly);
		assertEquals("Dis: \u00abIl est Allah, Unique.", shown(firstAyah(surah), R.id.surahDisplayTextTrans));
		assertFalse(menu.isShown());
		assertEquals("trans", prefs.getString("displayMode", ""));

		ListAdapter trans = adapter(surah);
		// With the mode already "trans", picking another translation keeps the same adapter and
		// only rebinds the rows with the new column.
		shadowOf(menu).performItemClick(2);
		assertSame(trans, adapter(surah));
		assertEquals("Say: He is Allah, the One and Only;", shown(firstAyah(surah), R.id.surahDisplayTextTrans));
		shadowOf(menu).performItemClick(3);
		assertEquals("Say: He is Allah, the One!", shown(firstAyah(surah), R.id.surahDisplayTextTrans));

		// Item 0 leaves the translation modes, so the adapter is replaced again and the
		// translation view is hidden.
		shadowOf(menu).performItemClick(0);
		host.await(() -> adapter(surah) != trans);
		assertEquals(null, shown(firstAyah(surah), R.id.surahDisplayTextTrans));
	}

	@Test
	public void draggingTheFontSizeBarSavesTheSizeAndRefreshesOnRelease() {
		DisplaySurah surah = open();
		((ToggleButton) surah.findViewById(R.id.tools_font_size)).setChecked(true);
		SeekBar bar = (SeekBar) surah.findViewById(R.id.seekBarPrefBar);
		assertTrue(bar.isShown());
		// Progress 10 is expected to save 24 and to show "24 px" beside the bar.
		bar.setProgress(10);
		assertEquals(24, prefs.getInt("surahFontSize", 0));
		assertEquals("24 px", ((TextView) surah.findViewById(R.id.seekBarPrefValue)).getText().toString());

		ListAdapter before = adapter(surah);
		// Releasing the bar starts the refresh; the new adapter reads the new size in its
		// constructor.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		host.await(() -> adapter(surah) != before);
		// setTextSize takes sp, so the expected size is 24 sp converted to pixels, compared with a
		// 0.01 tolerance.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, host.app.getResources().getDisplayMetrics());
		assertEquals(px, ((TextView) firstAyah(surah).findViewById(R.id.surahDisplayTextArabic)).getTextSize(), 0.01);
	}

	@Test
	public void pickingAReciterSavesItAndOffersItsDownload() {
		// External storage is reported as mounted before the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DisplaySurah surah = open();
		((ToggleButton) surah.findViewById(R.id.tools_recitation_list)).setChecked(true);
		ListView reciters = (ListView) surah.getWindow().getDecorView().findViewWithTag("recitationList");
		assertTrue(reciters.isShown());
		// Picking reciter 1 is expected to save it in both keys, give the download spinner four
		// options and close the menu.
		shadowOf(reciters).performItemClick(1);

		assertEquals(1, prefs.getInt("recitationListSelectedItem", 0));
		assertEquals(1, prefs.getInt("recitationReciterFolder", 0));
		assertEquals(4, ((Spinner) surah.findViewById(R.id.downloadOptions)).getAdapter().getCount());
		assertFalse(reciters.isShown());
	}

	@Test
	public void theRepeatCountCyclesFromOneToFourAndIsSaved() {
		TextView repeat = (TextView) open().findViewById(R.id.tools_repeat_ayah);
		assertEquals("1", repeat.getText().toString());
		// Each click moves to the next count and saves it; after 4 it wraps back to 1.
		for (String next : new String[] { "2", "3", "4", "1" }) {
			repeat.performClick();
			assertEquals(next, repeat.getText().toString());
			assertEquals(Integer.parseInt(next), prefs.getInt("recitationAyahRepeatMax", 0));
		}
	}

	@Test
	public void tappingAnAyahOpensTheAudioBarWhoseButtonsSetItsStates() {
		DisplaySurah surah = open();
		View tools = surah.findViewById(R.id.tools_bar);
		View audio = surah.findViewById(R.id.audio_bar);
		ToggleButton play = (ToggleButton) surah.findViewById(R.id.tools_play_recitation);
		ToggleButton pause = (ToggleButton) surah.findViewById(R.id.tools_pause_recitation);
		View stop = surah.findViewById(R.id.tools_stop_recitation);
		View exit = surah.findViewById(R.id.tools_exit_recitation);

		// Position 3 is the third ayah, after the header, so ayah 3 of surah 112 becomes the
		// recitation start.
		shadowOf(ayahs(surah)).performItemClick(3);
		assertEquals(112, prefs.getInt("recitationSurahNumber", 0));
		assertEquals(3, prefs.getInt("recitationAyahNumber", 0));
		assertEquals(View.GONE, tools.getVisibility());
		assertEquals(View.VISIBLE, audio.getVisibility());
		assertEquals(View.VISIBLE, exit.getVisibility());
		assertEquals(View.GONE, stop.getVisibility());
		// The exit button gives the tools bar back and hides the audio bar.
		exit.performClick();
		assertEquals(View.VISIBLE, tools.getVisibility());
		assertEquals(View.GONE, audio.getVisibility());

		shadowOf(ayahs(surah)).performItemClick(1);
		// Playing checks and disables the play button, enables pause, shows stop and starts the
		// recitation service with the PLAY action.
		play.performClick();
		assertTrue(play.isChecked() && !play.isEnabled() && pause.isEnabled());
		assertEquals(View.VISIBLE, stop.getVisibility());
		assertEquals("com.iandroidxa.quranzoka.recitation.action.PLAY", shadowOf(host.app).getNextStartedService().getAction());
		// Pausing reverses the two buttons and starts the service again with the PAUSE action.
		pause.performClick();
		assertTrue(pause.isChecked() && !pause.isEnabled() && play.isEnabled() && !play.isChecked());
		assertEquals("com.iandroidxa.quranzoka.recitation.action.PAUSE", shadowOf(host.app).getNextStartedService().getAction());
		// Stop sends the STOP action to the service.
		stop.performClick();
		assertEquals("com.iandroidxa.quranzoka.recitation.action.STOP", shadowOf(host.app).getNextStartedService().getAction());
	}
}
