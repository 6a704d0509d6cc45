/*
 * Exercises the Quran search. openSearch reaches SearchQuran from the home menu and keeps its
 * controller, and query delivers each search as a new ACTION_SEARCH intent to that same activity,
 * so results and messages build up on one screen. Rows are read with HomeTest.row and tapped
 * through the list's shadow, and then the application's next started activity is inspected. The
 * last two tests cover saved-query suggestions and the surah display opened for a search hit.
 */
package com.Lanrera.IslamQuran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private final AppHost host = new AppHost();

	private ActivityController<SearchQuran> openSearch() {
		shadowOf(host.home()).clickMenuItem(R.id.search);
		// The menu click requests the activity, and host.start returns a controller for it that
		// query needs in order to send later intents.
		return host.start(SearchQuran.class);
	}

	private static void query(ActivityController<SearchQuran> search, String query) {
		// newIntent hands the intent to the running activity's onNewIntent instead of starting a
		// new activity.
		search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aQueryListsTheMatchingAyahsAndATapOpensTheAyah() {
		ActivityController<SearchQuran> search = openSearch();
		query(search, "\u0627\u0644\u0646\u0627\u0633");

		SearchQuran activity = search.get();
		ListView list = activity.getListView();
		// Five ayahs match. The details line counts them, and row 0 shows the first ayah, with its
		// bracketed surah name and ayah number after a leading space.
		assertEquals(5, list.getCount());
		assertEquals("Results found: 5", text(activity.getWindow().getDecorView(), R.id.searchQuranDetails));
		View first = HomeTest.row(list, 0);
		assertEquals("1", text(first, R.id.surahSearchID));
		assertEquals("\u0642\u064f\u0644\u0652 \u0623\u064e\u0639\u064f\u0648\u0630\u064f \u0628\u0650\u0631\u064e\u0628\u0650\u0651 \u0627\u0644\u0646\u064e\u0651\u0627\u0633\u0650",
				text(first, R.id.arabicText));
		assertEquals(" [\u0627\u0644\u0646\u0627\u0633 : 1]", text(first, R.id.surahSearchInfo));

		// The fourth match opens surah 114 at ayah 5, so one of the first five ayahs did not
		// match.
		shadowOf(list).performItemClick(3);
		Intent open = shadowOf(host.app).getNextStartedActivity();
		assertEquals(DisplaySurah.class.getName(), open.getComponent().getClassName());
		assertEquals(114, open.getIntExtra("surahID", 0));
		assertEquals(5, open.getIntExtra("ayahID", 0));
	}

	@Test
	public void aShortQueryAsksForMoreAndAQueryWithNoMatchSaysSoWhileTheShownRowsStillOpen() {
		ActivityController<SearchQuran> search = openSearch();
		String before = text(search.get().getWindow().getDecorView(), R.id.searchQuranDetails);
		// A two-letter query is too short: a toast asks for more and the details line stays as it
		// was.
		query(search, "\u0642\u0644");
		assertEquals(host.app.getText(R.string.searchQuranEnterMore).toString(), ShadowToast.getTextOfLatestToast());
		assertEquals(before, text(search.get().getWindow().getDecorView(), R.id.searchQuranDetails));

		// The first query fills the list with matches from surah 113. The next query matches
		// nothing and changes only the details text, so tapping row 0 still opens surah 113.
		query(search, "\u0627\u0644\u0641\u0644\u0642");
		query(search, "\u0632\u0632\u0632\u0632");
		assertEquals(host.app.getText(R.string.searchQuranNoResults).toString(), text(search.get().getWindow().getDecorView(), R.id.searchQuranDetails));
		shadowOf(search.get().getListView()).performItemClick(0);
		assertEquals(113, shadowOf(host.app).getNextStartedActivity().getIntExtra("surahID", 0));
	}

	@Test
	public void aSearchedQueryComesBackAsASuggestion() {
		// No other test searches this word: a save still running from an earlier test may land here
		// too, before or after this one.
		String searched = "\u0627\u0644\u0635\u0645\u062f";
		query(openSearch(), searched);
		// The provider's suggestion-query URI. Each poll scans every row's text-1 column, and
		// await repeats the scan until the searched word shows up.
		Uri suggestions = Uri.parse("content://" + SearchQuranSuggestionProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY);
		host.await(() -> {
			Cursor c = host.app.getContentResolver().query(suggestions, null, null, new String[] { "" }, null);
			boolean found = false;
			while (!found && c.moveToNext()) {
				found = searched.equals(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			}
			c.close();
			return found;
		});
	}

	@Test
	@Config(qualifiers = "w320dp-h160dp")
	public void surahDisplayShowsTheSurahAtTheAyahWithoutTheToolsBar() {
		// Launching first installs the database, as LaunchTest shows, so the surah's data is
		// present.
		host.launch();
		SearchQuranSurahDisplay display = Robolectric.buildActivity(SearchQuranSurahDisplay.class,
				new Intent(host.app, SearchQuranSurahDisplay.class).putExtra("surahID", 113).putExtra("ayahID", 4))
				.setup().get();
		ListView ayahs = (ListView) display.findViewById(R.id.ayah_list);
		// Surah 113 fills six rows and opens with position 4, the requested ayah, at the top. This
		// display hides the tools bar but keeps the bismillah image.
		assertEquals(6, ayahs.getCount());
		assertEquals(4, ayahs.getFirstVisiblePosition());
		assertEquals("\u0627\u0644\u0641\u0644\u0642", text(display.getWindow().getDecorView(), R.id.surahNameDisplay));
		assertEquals(View.GONE, display.findViewById(R.id.tools_bar).getVisibility());
		assertEquals(View.VISIBLE, display.findViewById(R.id.SurahBismallah).getVisibility());

		// Opening surah 9 without an ayahID hides the bismillah image.
		SearchQuranSurahDisplay tawbah = Robolectric.buildActivity(SearchQuranSurahDisplay.class,
				new Intent(host.app, SearchQuranSurahDisplay.class).putExtra("surahID", 9)).setup().get();
		assertEquals(View.GONE, ((ImageView) tawbah.findViewById(R.id.SurahBismallah)).getVisibility());
	}
}
