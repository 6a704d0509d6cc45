/*
 * Binds each row of DisplaySurah.refreshCursor's cursor to a single-row layout. A view is shown
 * only when the cursor has its column, so the display mode decides which views appear through the
 * query alone. Arabic text goes through ArabicUtil, built from the same preferences. The font size
 * is read once in the constructor, so a new size shows only after a new adapter is built, as
 * RefreshSurahTranslation does.
 */
package com.Lanrera.IslamQuran;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.Lanrera.IslamQuran.reshaper.ArabicUtil;

/**
 * One row an ayah: its number, the Arabic, the phonetic and the translation column that the
 * settings name, each shown only when the cursor holds its column.
 */
public class DisplaySurahAdapter extends CursorAdapter {

	private PreferencesWrapper pref;
	private ArabicUtil arabicUtil;
	/**
	 * Fixed when the adapter is built; later preference changes do not reach this adapter.
	 */
	private float fontSizeValue;

	public DisplaySurahAdapter(Context context, Cursor c, PreferencesWrapper mPref) {
		super(context, c);
		this.pref = mPref;
		this.arabicUtil = new ArabicUtil(mPref);
		this.fontSizeValue = mPref.getFontSize();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.display_surah_single_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView ayahNumber = (TextView) view.findViewById(R.id.surahDisplayID);
		// The ayah number is shown as the text of its column, for example "1" for the first ayah.
		ayahNumber.setText(cursor.getString(cursor.getColumnIndex("ayahID")));

		TextView arabic = (TextView) view.findViewById(R.id.surahDisplayTextArabic);
		int arabicColumn = cursor.getColumnIndex("surahContentArabic");
		// getColumnIndex returns -1 for a column the query did not select.
		arabic.setVisibility(arabicColumn == -1 ? View.GONE : View.VISIBLE);
		if (arabicColumn != -1) {
			this.arabicUtil.proccessArabicText(arabic, cursor.getString(arabicColumn));
		}

		showColumn((TextView) view.findViewById(R.id.surahDisplayTextPhonetic), cursor,
				cursor.getColumnIndex("surahContentPhonetic"));
		// The column is looked up by the current setting, so after the setting changes, rows
		// rebind with the new translation without a new query when that column is already in the
		// cursor, and the view is hidden when it is not.
		showColumn((TextView) view.findViewById(R.id.surahDisplayTextTrans), cursor,
				cursor.getColumnIndex(this.pref.getTransColumn()));
	}

	private void showColumn(TextView text, Cursor cursor, int column) {
		text.setVisibility(column == -1 ? View.GONE : View.VISIBLE);
		if (column != -1) {
			text.setText(cursor.getString(column));
			// Only the phonetic and translation views get their size here; the Arabic view gets
			// its text from arabicUtil.
			text.setTextSize(this.fontSizeValue);
		}
	}
}
