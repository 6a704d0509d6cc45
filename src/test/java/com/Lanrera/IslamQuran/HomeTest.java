/*
 * Checks the home screen's surah list through an AppHost that launches the app and follows the
 * activities it starts. Each test gets the home activity from the host and reads rows built by
 * row. It either inspects their views, or clicks them and asks the host for the activity expected
 * next.
 */
package com.Lanrera.IslamQuran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private final AppHost host = new AppHost();

	/**
	 * Inflates the adapter's view for a position anew, since no recycled view is passed in. A row
	 * can then be read or clicked whether or not the list has laid it out, which is why the
	 * search, download and playback tests reuse it.
	 */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listShowsSurahsWithTheAudioIconOnOnlyWhenEveryAyahFileIsThere() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File complete = new File(Environment.getExternalStorageDirectory(), "iandroidquran/recitation/separate/0/112");
		File partial = new File(Environment.getExternalStorageDirectory(), "iandroidquran/recitation/separate/0/113");
		complete.mkdirs();
		partial.mkdirs();
		// A name joins the surah, two zeros and the ayah, so ayah 3 of surah 112 gives 112003.mp3.
		// Surah 112 has four ayahs and gets them all; surah 113 has five, so its four files leave
		// it incomplete.
		for (int ayah = 1; ayah <= 4; ayah++) {
			new File(complete, "11200" + ayah + ".mp3").createNewFile();
			new File(partial, "11300" + ayah + ".mp3").createNewFile();
		}

		ListView list = (ListView) host.home().findViewById(R.id.surahList);
		// The installed data holds four surahs, and the other assertions show that rows 0 to 3 are
		// surahs 1, 112, 113 and 114.
		assertEquals(4, list.getCount());
		View fatiha = row(list, 0);
		assertEquals("1", ((TextView) fatiha.findViewById(R.id.surahID)).getText().toString());
		assertEquals("Al-Fatihah", ((TextView) fatiha.findViewById(R.id.surahTitle)).getText().toString());
		assertEquals("\u0627\u0644\u0641\u0627\u062a\u062d\u0629\\",
				((TextView) fatiha.findViewById(R.id.surahTitleArabic)).getText().toString());

		// Only row 1, surah 112, has every ayah file. Surah 113 lacks one, and surahs 1 and 114
		// have no folder, so their icons stay off.
		int[] icons = { R.drawable.surah_list_audio_off, R.drawable.surah_list_audio_on,
				R.drawable.surah_list_audio_off, R.drawable.surah_list_audio_off };
		for (int i = 0; i < icons.length; i++) {
			ImageButton icon = (ImageButton) row(list, i).findViewById(R.id.surahAudioIcon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void tappingASurahOpensIt() {
		HomeActivity home = host.home();
		ListView list = (ListView) home.findViewById(R.id.surahList);
		// The number-and-name area opens the surah as text. The audio icon on the same row leads
		// to downloads or recitation in the other tests.
		row(list, 3).findViewById(R.id.surahNumberNameArrowLayout).performClick();
		DisplaySurah surah = host.follow(DisplaySurah.class);
		assertEquals(114, surah.getIntent().getIntExtra("surahID", 0));
		assertEquals("\u0627\u0644\u0646\u0627\u0633",
				((TextView) surah.findViewById(R.id.surahNameDisplay)).getText().toString());
	}

	@Test
	public void theMenuSearchOpensSearchQuran() {
		// Clicks the menu item through the activity's shadow without opening the options menu.
		shadowOf(host.home()).clickMenuItem(R.id.search);
		host.follow(SearchQuran.class);
	}
}
