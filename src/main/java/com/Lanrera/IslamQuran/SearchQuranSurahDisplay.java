/*
 * Shows every ayah of one surah, scrolled to a chosen ayah, when a search hit is opened. It reads
 * the surahID and ayahID extras and fetches the surah's Arabic name. It then builds a cursor whose
 * columns follow the display-mode preference and gives it to DisplaySurahAdapter, in a list headed
 * by the surah title. The toolbar is hidden, and the cursor and database are closed in onDestroy.
 */
package com.Lanrera.IslamQuran;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Lanrera.IslamQuran.util.DatabaseHelper;

public class SearchQuranSurahDisplay extends Activity {

	protected Cursor cursor;
	protected DisplaySurahAdapter adapter;
	protected Typeface fontTypeArabic;
	protected Context context;
	protected ListView ayahList;
	protected int surahID;
	protected int ayahID;
	protected String surahName;
	protected PreferencesWrapper pref;
	protected SQLiteDatabase db;
	protected BaseAdapter surahListView;
	protected String trans_lang;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.pref = new PreferencesWrapper(this);
		this.pref.loadDisplaySettings(this);

		this.setContentView(R.layout.display_surah_wrapper);

		this.context = this;
		this.fontTypeArabic = this.pref.getArabicFontType();

		// If an extra is missing it reads as 0, and ayahID 0 selects the header.
		this.ayahID = this.getIntent().getIntExtra("ayahID", 0);
		this.surahID = this.getIntent().getIntExtra("surahID", 0);
		this.db = (new DatabaseHelper(this.context)).getWritableDatabase();
		Cursor name = this.db.rawQuery("SELECT surahNameArabic FROM qSurah WHERE surahID = ?",
				new String[] { "" + this.surahID });
		// With no matching surah row, surahName stays null and the header title shows no text.
		if (name.moveToFirst()) {
			this.surahName = name.getString(0);
		}
		name.close();
		this.cursor = this.getCursor();
		this.adapter = new DisplaySurahAdapter(this.context, this.cursor,
				this.pref);

		this.ayahList = (ListView) findViewById(R.id.ayah_list);

		// The header is added before setAdapter, since older ListView versions refuse
		// addHeaderView once an adapter is set.
		this.displaySurahTitle();

		this.ayahList.setAdapter(this.adapter);
		// The header takes position 0, so ayah n is at position n.
		this.ayahList.setSelection(ayahID);

		LinearLayout toolsBar = (LinearLayout) findViewById(R.id.tools_bar);
		toolsBar.setVisibility(View.GONE);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.cursor.close();
		this.db.close();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_left_show,
				R.anim.slide_left_hide);
	}

	private void displaySurahTitle() {

		View header = getLayoutInflater().inflate(
				R.layout.display_surah_header, null);

		TextView surahtitle = (TextView) header
				.findViewById(R.id.surahNameDisplay);
		surahtitle.setTypeface(this.fontTypeArabic);
		surahtitle.setText(this.surahName);

		// Surah 9 is shown without the bismillah image.
		if (this.surahID == 9) {
			ImageView bismillah = (ImageView) header
					.findViewById(R.id.SurahBismallah);
			bismillah.setVisibility(View.GONE);
		}
		// Added as not selectable and with no data object, so it is never treated as an ayah row.
		this.ayahList.addHeaderView(header, null, false);

	}

	/**
	 * Picks columns by display mode. "trans" reads the Arabic, phonetic and translation columns;
	 * "phonetic_trans" reads phonetic and translation; "arabic" reads only Arabic; any other value
	 * reads only phonetic. The translation column name from preferences is joined into the SQL
	 * text, and only surahID is bound as a parameter.
	 */
	public Cursor getCursor() {

		String column = this.pref.getTransColumn();
		String displayMode = this.pref.getDisplayMode();
		Cursor c;

		if (displayMode.equals("trans")) {
			c = this.db.rawQuery("SELECT _id, ayahID, surahContentArabic, surahContentPhonetic,"
					+ column
					+ "  FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + this.surahID });

		} else if (displayMode.equals("phonetic_trans")) {
			c = this.db.rawQuery(
					"SELECT _id, ayahID, surahContentPhonetic," + column
							+ "  FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + this.surahID });

		} else if (displayMode.equals("arabic")) {
			c = this.db
					.rawQuery(
							"SELECT _id, ayahID, surahContentArabic FROM qSurahContent WHERE surahID = ?",
							new String[] { "" + this.surahID });

		} else {
			c = this.db
					.rawQuery(
							"SELECT _id, ayahID, surahContentPhonetic FROM qSurahContent WHERE surahID = ?",
							new String[] { "" + this.surahID });
		}

		return c;
	}
}
