/*
 * Opens the database, lists every surah ordered by _id through SurahListAdapter, and starts
 * SearchQuran from the options menu. The cursor stays with the adapter while the screen lives, and
 * the database is closed in onDestroy.
 */
package com.Lanrera.IslamQuran;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.Lanrera.IslamQuran.util.DatabaseHelper;

/**
 * Home screen: the list of surahs, and the menu that opens the search.
 */
public class HomeActivity extends Activity {

	protected SQLiteDatabase db;
	protected PreferencesWrapper pref;
	protected ListView surahList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View containerView = getLayoutInflater().inflate(R.layout.home_acitivity, null);
		setContentView(containerView);

		this.pref = new PreferencesWrapper(this);
		this.db = (new DatabaseHelper(this)).getWritableDatabase();
		// CursorAdapter needs the _id column; the other three columns are the names the surah rows
		// show.
		Cursor cursor = this.db.rawQuery(
				"SELECT _id, surahNameArabic, surahNamePhonetic, surahNameChar FROM qSurah ORDER BY _id", null);

		this.surahList = (ListView) containerView.findViewById(R.id.surahList);
		// The adapter also gets the container view, besides the cursor and preferences.
		this.surahList.setAdapter(new SurahListAdapter(this, cursor, this.pref, containerView));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.search) {
			startActivity(new Intent(this, SearchQuran.class));
			return true;
		}
		// Any other item goes to the default handling, which returns false for items it does not
		// know.
		return super.onOptionsItemSelected(item);
	}
}
