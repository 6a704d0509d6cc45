/*
 * Shows one surah's ayahs from the SQLite database in a list under a title header, and sets up the
 * tools bar that changes the translation, the font size and the recitation. onCreate reads the
 * surah and the starting ayah from the intent, opens the database and builds the adapter from
 * refreshCursor, whose query depends on the saved display mode. The database, preferences, list,
 * adapter and tools bar are static, so refreshCursor, RefreshSurahTranslation and
 * RecitationReceiver act on the screen created last, and they need onCreate to have filled these
 * fields first. Tapping an ayah saves it as the recitation start, and recitation broadcasts move
 * the list and update the audio bar.
 */
package com.Lanrera.IslamQuran;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Lanrera.IslamQuran.util.DatabaseHelper;

/**
 * Shows one surah's ayahs with the tools bar. The running screen's state is static, so the tools
 * bar, the font size bar and the recitation broadcasts reach it through new DisplaySurah().
 */
public class DisplaySurah extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Opened in onCreate and closed in onDestroy; refreshCursor also reads it from the AsyncTask's
	 * background thread.
	 */
	protected static SQLiteDatabase db;
	protected static PreferencesWrapper pref;
	/**
	 * Falls back to 1 when the intent has no surahID extra; it is bound into both the title query
	 * and every refreshCursor query.
	 */
	protected static int surahID;
	/**
	 * The activity itself, which RefreshSurahTranslation passes to the new adapter it builds.
	 */
	protected static Context context;
	protected static ListView ayahList;
	protected static DisplaySurahAdapter adapter;
	protected static DisplaySurahToolsBar toolsBar;
	protected Typeface fontTypeArabic;
	/**
	 * The list position to scroll to. It is read from the "ayahID" extra, then from "bookmark",
	 * then defaults to 0, so an intent with only bookmark=5 gives 5.
	 */
	protected int ayahID;
	protected String surahName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = new PreferencesWrapper(this);
		pref.loadDisplaySettings(this);

		View containerView = getLayoutInflater().inflate(R.layout.display_surah_wrapper, null);
		this.setContentView(containerView);

		context = this;
		this.fontTypeArabic = pref.getArabicFontType();

		surahID = this.getIntent().getIntExtra("surahID", 1);
		this.ayahID = this.getIntent().getIntExtra("ayahID", this.getIntent().getIntExtra("bookmark", 0));
		db = (new DatabaseHelper(this)).getWritableDatabase();

		// When no qSurah row matches, surahName stays null and the header gets a null title.
		Cursor name = db.rawQuery("SELECT surahNameArabic FROM qSurah WHERE surahID = ?",
				new String[] { "" + surahID });
		if (name.moveToFirst()) {
			this.surahName = name.getString(0);
		}
		name.close();

		// refreshCursor needs pref and surahID, so it can only run after both are set above.
		adapter = new DisplaySurahAdapter(this, refreshCursor(), pref);
		ayahList = (ListView) findViewById(R.id.ayah_list);
		// The header is added before setAdapter, so the list wraps the adapter with the header row
		// at position 0.
		this.displaySurahTitle();
		ayahList.setAdapter(adapter);
		ayahList.setOnItemClickListener(this);
		// Position 0 is the header, so an ayahID of 0 selects the header, and positions from 1
		// count the ayah rows after it.
		ayahList.setSelection(this.ayahID);

		// The tools bar keeps this adapter so it can refresh it later; RefreshSurahTranslation
		// gives it the replacement.
		toolsBar = new DisplaySurahToolsBar(this, containerView, pref, adapter);
		toolsBar.setSurahId(surahID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the static database that refreshCursor reads.
		db.close();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Runs right after finish so the slide animations replace the default exit transition.
		overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
	}

	private void displaySurahTitle() {
		View header = getLayoutInflater().inflate(R.layout.display_surah_header, null);

		TextView surahtitle = (TextView) header.findViewById(R.id.surahNameDisplay);
		surahtitle.setTypeface(this.fontTypeArabic);
		surahtitle.setText(this.surahName);

		// Surah 9 opens without a bismillah.
		if (surahID == 9) {
			ImageView bismillah = (ImageView) header.findViewById(R.id.SurahBismallah);
			bismillah.setVisibility(View.GONE);
		}
		// The header takes no data and is not selectable, so onItemClick only receives ayah rows,
		// whose item is a Cursor.
		ayahList.addHeaderView(header, null, false);
	}

	/**
	 * The running surah's ayahs in the columns of the current display mode.
	 */
	public static Cursor refreshCursor() {
		// The translation column name is joined into the SQL text, not bound as an argument. With
		// "trans" the query selects Arabic, phonetic and translation; with "phonetic_trans" it
		// selects phonetic and translation; with "arabic" it selects Arabic only. Any other value,
		// including "phonetic", falls through to phonetic only. The adapter hides the views whose
		// column is absent.
		String column = pref.getTransColumn();
		String displayMode = pref.getDisplayMode();
		String[] args = new String[] { "" + surahID };

		if (displayMode.equals("trans")) {
			return db.rawQuery("SELECT _id, ayahID, surahContentArabic, surahContentPhonetic," + column
					+ "  FROM qSurahContent WHERE surahID = ?", args);
		} else if (displayMode.equals("phonetic_trans")) {
			return db.rawQuery("SELECT _id, ayahID, surahContentPhonetic," + column
					+ "  FROM qSurahContent WHERE surahID = ?", args);
		} else if (displayMode.equals("arabic")) {
			return db.rawQuery("SELECT _id, ayahID, surahContentArabic FROM qSurahContent WHERE surahID = ?", args);
		}
		return db.rawQuery("SELECT _id, ayahID, surahContentPhonetic FROM qSurahContent WHERE surahID = ?", args);
	}

	/**
	 * A tap on an ayah makes it the place the play button recites from.
	 */
	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		// The item at the position is the adapter's cursor, moved to that row.
		Cursor c = (Cursor) av.getItemAtPosition(position);
		pref.setIntPref("recitationSurahNumber", surahID);
		// The saved number comes from the ayahID column rather than the list position, so tapping
		// the third ayah saves 3.
		pref.setIntPref("recitationAyahNumber", c.getInt(c.getColumnIndex("ayahID")));
		// Hides the tools bar and opens the audio bar in its not-playing state, with the exit
		// button shown and the stop button hidden.
		toolsBar.showAudioBar(false);
	}

	/**
	 * Queries again for the current display mode and puts a new adapter on the list.
	 */
	public class RefreshSurahTranslation extends AsyncTask<Void, Void, Cursor> {

		/**
		 * Must be set through setContentView before execute, because onPostExecute looks up the
		 * list in it.
		 */
		private View containerView;

		public void setContentView(View view) {
			this.containerView = view;
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			// Runs the query off the main thread; the resulting cursor is handed to onPostExecute.
			return refreshCursor();
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// Replaces the static adapter and gives the tools bar the same instance, so later
			// refreshes through the tools bar act on the list being shown.
			adapter = new DisplaySurahAdapter(context, cursor, pref);
			ListView list = (ListView) this.containerView.findViewById(R.id.ayah_list);
			list.setAdapter(adapter);
			toolsBar.setAdapter(adapter);
		}
	}

	/**
	 * Follows the recitation: shows the ayah being recited, or the stopped audio bar.
	 */
	public static class RecitationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			// A missing or unknown control value falls through both branches and does nothing.
			String control = intent.getStringExtra("recitationControl");
			if ("displayCurrentAyah".equals(control)) {
				// Scrolls to the saved ayah number, or 1 if none was saved; position 0 is the
				// header.
				ayahList.setSelection(pref.getPrefObj().getInt("recitationAyahNumber", 1));
				toolsBar.updateAudioBar(true);
			} else if ("stopRecitation".equals(control)) {
				toolsBar.onAudioButtonClick(false, false, true);
			}
		}
	}
}
