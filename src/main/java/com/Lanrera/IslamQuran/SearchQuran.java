/*
 * Lets the user search ayah text and open a hit in DisplaySurah. onCreate opens the database and
 * preferences, applies the fullscreen and portrait settings, and brings up the search dialog. The
 * submitted query arrives as a new ACTION_SEARCH intent through onNewIntent. search then runs a
 * LIKE match over the plain ayah text, joined with the surah's Arabic name. Results go to the
 * inner adapter, and onListItemClick reads the same cursor field again to find the surah and ayah
 * of a tapped row; the cursor and database are closed in onDestroy.
 */
package com.Lanrera.IslamQuran;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Lanrera.IslamQuran.reshaper.ArabicUtil;
import com.Lanrera.IslamQuran.util.DatabaseHelper;

public class SearchQuran extends ListActivity {

	/**
	 * Opened in onCreate and closed in onDestroy; every search query runs on this connection.
	 */
	protected SQLiteDatabase db;
	protected SharedPreferences preferences;
	/**
	 * Current result set, shared by the adapter and onListItemClick; it is replaced only when a
	 * search returns rows.
	 */
	protected Cursor cursor;
	protected TextView searchQuranDetails;
	protected ListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content to the
		// window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		this.db = (new DatabaseHelper(this)).getWritableDatabase();
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.search_quran_wrapper);

		this.notificationSetting();
		this.lockOrientation();

		// Opens the search dialog at once; the submitted query comes back through onNewIntent, not
		// through the intent that started this activity.
		this.onSearchRequested();

		// Find TextViews we'll need to access later
		this.searchQuranDetails = (TextView) this
				.findViewById(R.id.searchQuranDetails);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Other actions are ignored, so only a submitted search runs a query.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			this.search(query);
		}
	}

	protected void onDestroy() {
		// Null until a search has found rows.
		if (cursor != null) {
			cursor.close();
		}
		this.db.close();

		super.onDestroy();
	}

	public void search(String query) {

		// Queries shorter than four characters only show a toast; for example "abc" is refused and
		// "abcd" is searched.
		if (query.length() < 4) {
			Toast toast = Toast.makeText(this,
					getText(R.string.searchQuranEnterMore),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {

			// History is kept unless "keepSearchHistory" is turned off; a missing key counts as
			// on.
			boolean keepSearchHistory = this.preferences.getBoolean(
					"keepSearchHistory", true);

			if (keepSearchHistory) {
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
						this, SearchQuranSuggestionProvider.AUTHORITY,
						SearchQuranSuggestionProvider.MODE);
				// Saved before the query runs, so a search with no hits is still offered later as
				// a suggestion.
				suggestions.saveRecentQuery(query, null);
			}

			// The query is bound as a parameter between % wildcards, so it matches anywhere inside
			// surahContentPlain; any % or _ the user types also acts as a wildcard.
			Cursor result = this.db
					.rawQuery(
							"SELECT qSurah._id, qSurah.surahNameArabic, qSurahContent._id, qSurahContent.surahID, qSurahContent.ayahID, qSurahContent.surahContentArabic FROM qSurahContent JOIN qSurah ON (qSurah.surahID = qSurahContent.surahID) WHERE qSurahContent.surahContentPlain LIKE ?",
							new String[] { "%" + query + "%" });

			// With no matches only the status text changes, and the previous adapter and its cursor
			// stay on the list. A new result closes the cursor it replaces.
			if (result.getCount() > 0) {
				if (cursor != null) {
					cursor.close();
				}
				cursor = result;

				adapter = new qSearchQuranAdapter(this, cursor);

				// For example, 12 matching ayat give the results-found text followed by 12.
				searchQuranDetails.setText(""
						+ this.getText(R.string.searchQuranResultsFound)
						+ cursor.getCount());

				setListAdapter(adapter);

			} else {
				result.close();
				searchQuranDetails.setText(this
						.getText(R.string.searchQuranNoResults));
			}
		}
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, DisplaySurah.class);

		// The shared cursor is left on the last bound row, so point it at the clicked one
		cursor.moveToPosition(position);

		// Reads surahID and ayahID of the tapped row; both come from qSurahContent in the join.
		intent.putExtra("surahID",
				cursor.getInt(cursor.getColumnIndex("surahID")));
		intent.putExtra("ayahID",
				cursor.getInt(cursor.getColumnIndex("ayahID")));

		intent.putExtra("activity", "search");

		this.startActivity(intent);
		// Slides to the right on the way in; onBackPressed uses the left-sliding pair on the way
		// out.
		this.overridePendingTransition(R.anim.slide_right_show,
				R.anim.slide_right_hide);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.search:
			this.onSearchRequested();
			break;

		}

		// Returns true for every item, so no selection reaches the default handling.
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_left_show,
				R.anim.slide_left_hide);
	}

	private void notificationSetting() {
		// "hideNotification" defaults to true, so unless it is turned off the window goes
		// fullscreen and the status bar is hidden.
		boolean notifState = this.preferences.getBoolean("hideNotification",
				true);
		if (notifState) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private void lockOrientation() {
		// The key is read as spelled, "lockOreintation"; it defaults to true, which fixes this
		// screen to portrait.
		boolean lockOrientation = this.preferences.getBoolean("lockOreintation",
				true);

		if (lockOrientation) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Builds one row per search hit from the shared cursor. Styling is read from
	 * PreferencesWrapper once, in the constructor, so the new adapter made by each successful
	 * search picks up changed settings.
	 */
	class qSearchQuranAdapter extends CursorAdapter {
		private int[] colors = new int[] { 0x99DEE9FF, 0x99D1E0FF };
		private TextView arabicText;
		private TextView surahSearchID;
		private TextView surahSearchInfo;
		private String id;
		private Typeface fontTypeArabic;
		private int fontSize;
		private float fontSizeValue;
		private Boolean vowelsDisplay;
		private Boolean vowelsColor;
		private String vowelsColorType;
		private ArabicUtil arabicUtil;

		public qSearchQuranAdapter(Context context, Cursor c) {
			super(context, c);

			PreferencesWrapper pref = new PreferencesWrapper(context);

			this.fontTypeArabic = pref.getArabicFontType();
			this.fontSize = pref.getFontSize();
			// Kept as a float because setTextSize takes a float size in scaled pixels.
			this.fontSizeValue = fontSize;

			this.vowelsDisplay = pref.getVowelsDisplay();
			this.vowelsColor = pref.getVowelsColor();
			this.vowelsColorType = pref.getVowelsColorType();

			this.arabicUtil = new ArabicUtil(pref);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Row numbers start at 1, so the first hit shows 1.
			int position = cursor.getPosition() + 1;

			this.surahSearchID = (TextView) view
					.findViewById(R.id.surahSearchID);
			this.arabicText = (TextView) view.findViewById(R.id.arabicText);
			this.surahSearchInfo = (TextView) view
					.findViewById(R.id.surahSearchInfo);

			// Kept for the bracketed surah and ayah label below.
			this.id = cursor.getString(cursor.getColumnIndex("ayahID"));

			this.surahSearchID.setText(Integer.valueOf(position).toString());

			this.arabicUtil.proccessArabicText(this.arabicText,
					cursor.getString(cursor
							.getColumnIndex("surahContentArabic")));

			// For example, ayah 5 gives " [name : 5]", with the surah's Arabic name in place of
			// name.
			this.surahSearchInfo.setText(" ["
					+ cursor.getString(cursor
							.getColumnIndex("surahNameArabic")) + " : " + id
					+ "]");

			this.arabicText.setTextSize(fontSizeValue);
			this.arabicText.setTypeface(fontTypeArabic);

			// Position 0 takes the first colour, 1 the second and 2 the first again.
			int colorPos = cursor.getPosition() % colors.length;
			view.setBackgroundColor(colors[colorPos]);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.search_quran_single_row, parent,
					false);
			return v;
		}

		/**
		 * Has three modes. With vowels shown in colour, each listed character is wrapped in a font
		 * tag and rendered as HTML. With vowels shown plain, the text is set unchanged. With
		 * vowels hidden, every listed character is removed.
		 */
		public void proccessArabicText(TextView tv, String arabicText) {

			String source = arabicText;
			String output = "";

			if (this.vowelsDisplay) {

				if (this.vowelsColor) {
					// Each matched character gets its own tag, so two marks in one word become two
					// font tags, both coloured with vowelsColorType.
					output = source.replaceAll(
							"(\u064e|\u064b|\u064f|\u064c|\u0650|\u064d|~|\u0652|\u0651)",
							"<font color='" + this.vowelsColorType + "'>$1</font>");

					tv.setText(Html.fromHtml(output),
							TextView.BufferType.SPANNABLE);
				} else {
					output = source;
					tv.setText(output);
				}

			} else {

				output = source.replaceAll("(\u064e|\u064b|\u064f|\u064c|\u0650|\u064d|~|\u0652|\u0651)", "");
				tv.setText(output);
			}
		}
	}
}
