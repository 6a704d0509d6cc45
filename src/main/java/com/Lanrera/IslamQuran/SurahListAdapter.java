/*
 * Fills the surah list from a cursor with one row per surah: its number, Arabic and phonetic
 * names, and an audio icon. The icon's image depends on whether the reciter folder on external
 * storage holds as many entries as RecitationAyahCount gives for that surah. bindView stores the
 * surah id on the row and the phonetic name on the icon, and onClick reads both back. Tapping the
 * name area opens DisplaySurah. Tapping the icon builds a RecitationDownloadDialog; only when that
 * reports a complete folder does this class save the recitation position and restart playback.
 */
package com.Lanrera.IslamQuran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Lanrera.IslamQuran.recitation.RecitationAyahCount;
import com.Lanrera.IslamQuran.recitation.RecitationDownloadDialog;

import java.io.File;

public class SurahListAdapter extends CursorAdapter implements View.OnClickListener{

	private Context context;

	private LayoutInflater inflater;

	private ImageButton surahAudioIcon, audioIcon;

	private TextView id, surahtitle, surahTitleArabic;
	private PreferencesWrapper pref;
	private RelativeLayout numberNameArrowLayout;

	View inflatedView, containerView;
	
	//Initializing font types
	private Typeface fontType;
	private Typeface arabicFontType;
	private String titleLang;
	
	private static final int TYPE_AUDIO_OFF = 0;
	private static final int TYPE_AUDIO_ON = 1;
	private static final int TYPE_MAX_COUNT = TYPE_AUDIO_ON + 1;


	/**
	 * Reads the title language and its typeface once, so a later change to that preference shows
	 * only in a new adapter; the Arabic typeface is loaded from assets here rather than per row.
	 */
	public SurahListAdapter(Context mContext, Cursor c, PreferencesWrapper mPref, View mContainerView) {

		super (mContext, c);
		context = mContext;
		pref = mPref;
		containerView = mContainerView;

		this.inflater = LayoutInflater.from(context);

		arabicFontType = Typeface.createFromAsset(context.getAssets(), "fonts/bsml.ttf");

		titleLang=pref.getTitleLang();
		fontType = pref.getFontType(titleLang);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	/**
	 * Maps 1 to TYPE_AUDIO_ON and every other value to TYPE_AUDIO_OFF; getViewType uses it with 0
	 * or 1 as a complete/incomplete flag.
	 */
	@Override
	public int getItemViewType(int state) {
		return state == 1 ? TYPE_AUDIO_ON : TYPE_AUDIO_OFF;
	}
	
	/**
	 * Ids come from the cursor's _id column, which CursorAdapter requires and returns from
	 * getItemId.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}


	/**
	 * Reads the reciter folder from preferences on each call (0 when unset), so it follows the
	 * value RecitationDownloadDialog saves. Example: if getAyahCount gives 7 and the folder holds
	 * 7 entries, the type is TYPE_AUDIO_ON; 6 entries or no folder gives TYPE_AUDIO_OFF.
	 */
	private int getViewType (int surahId) {
		
		int currentViewType;

		int folder = pref.getPrefObj().getInt("recitationReciterFolder", 0);

		//Setting the recitation sub directory in SD Card
		File surahFolder = new File(Environment.getExternalStorageDirectory()+
				"/iandroidquran/recitation/separate/"+folder+"/"+surahId);

		if(surahFolder.isDirectory())
		{
			// Every entry in the folder counts, whatever its name. A folder that can't be listed
			// counts as empty.
			File[] ayahFiles = surahFolder.listFiles();
			int folderAyahNumber = ayahFiles == null ? 0 : ayahFiles.length;
			int actualAyahNumber = RecitationAyahCount.getAyahCount(surahId);

			if (folderAyahNumber != actualAyahNumber) {
				currentViewType = getItemViewType(0);

			} else {
				currentViewType = getItemViewType(1);
			}

		} else {
			currentViewType = getItemViewType(0);
		}

		return currentViewType;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int surahId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		// onClick recovers the surah id from this tag through the clicked view's parent.
		view.setTag(surahId);
		surahAudioIcon = (ImageButton) view.findViewById(R.id.surahAudioIcon);
		// The phonetic name rides on the icon's tag and becomes the stored recitation surah name
		// in onClick.
		surahAudioIcon.setTag(cursor.getString(cursor
				.getColumnIndexOrThrow("surahNamePhonetic")));
		id = (TextView) view.findViewById(R.id.surahID);
		surahtitle = (TextView) view.findViewById(R.id.surahTitle);
		surahTitleArabic = (TextView)view.findViewById(R.id.surahTitleArabic);
		id.setText(""+surahId);

		if (titleLang.equals("Arabic")) {
			surahtitle.setVisibility(View.VISIBLE);
			surahTitleArabic.setVisibility(View.VISIBLE);
			surahTitleArabic.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("surahNameChar"))+"\\");
			surahTitleArabic.setTypeface(arabicFontType);
			surahtitle.setVisibility(View.VISIBLE);
			surahtitle.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("surahNamePhonetic")));
			surahtitle.setTypeface(fontType);
		} else {
			surahtitle.setVisibility(View.VISIBLE);
			surahTitleArabic.setVisibility(View.VISIBLE);
			surahTitleArabic.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("surahNameChar"))+"\\");
			surahTitleArabic.setTypeface(arabicFontType);
			surahtitle.setVisibility(View.VISIBLE);
			surahtitle.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("surahNamePhonetic")));
			surahtitle.setTypeface(fontType);
		}
		
		// Touches external storage on every bind, so the icon reflects the folder contents each
		// time a row is redrawn.
		int type = getViewType(surahId);

		switch (type) {
		case TYPE_AUDIO_OFF:
			surahAudioIcon.setImageResource(R.drawable.surah_list_audio_off);
			break;
		case TYPE_AUDIO_ON:
			surahAudioIcon.setImageResource(R.drawable.surah_list_audio_on);
			break;
		default:
			break;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Click listeners are attached once per inflated row; recycled rows keep them, and
		// bindView only refreshes content and tags.
		inflatedView = inflater.inflate(R.layout.surah_list_single_row, parent, false);

		audioIcon = (ImageButton) inflatedView.findViewById(R.id.surahAudioIcon);
		numberNameArrowLayout = (RelativeLayout) inflatedView.findViewById(R.id.surahNumberNameArrowLayout);

		audioIcon.setOnClickListener(this);
		numberNameArrowLayout.setOnClickListener(this);


		return inflatedView;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Requires the clicked view's direct parent to be the row root tagged in bindView; an
		// untagged parent makes the unboxing throw.
		int viewNumber = (Integer) ((View) v.getParent()).getTag();

		switch (viewId) {
		case R.id.surahNumberNameArrowLayout:
			v.setPressed(true);
			// Both click paths open DisplaySurah with request code 3 and the "home" extra.
			Intent i = new Intent(context, DisplaySurah.class);
			i.putExtra("surahID", viewNumber);
			i.putExtra("activity", "home");
			((Activity) context).startActivityForResult(i, 3);
			((Activity) context).overridePendingTransition(R.anim.slide_left_show,
					R.anim.slide_left_hide);
			break;
		case R.id.surahAudioIcon:
			String surahName = v.getTag().toString();
			int folder = pref.getPrefObj().getInt("recitationReciterFolder", 0);

			// Constructing the dialog checks storage, creates the surah folder and either opens
			// the download options or marks the folder complete; only the complete case continues
			// below.
			RecitationDownloadDialog download = new RecitationDownloadDialog(context, containerView, folder, pref, viewNumber);

			//Check if the recitation files exists and also download if it isn't
			if (download.isFolderExist()) {

				//Set the current surah name, ayah number, surah number, and download surah number
				pref.setIntPref("recitationSurahNumber", viewNumber);
				// Playback starts from the first ayah of the tapped surah.
				pref.setIntPref("recitationAyahNumber", 1);
				pref.setStringPref("recitationSurahName", surahName);
				pref.setStringPref("recitationDownloadingSurahName", surahName);



				// Go to the selected Surah
				Intent surahIntent = new Intent(context, DisplaySurah.class);
				surahIntent.putExtra("surahID", viewNumber);
				surahIntent.putExtra("activity", "home");
				((Activity) context).startActivityForResult(surahIntent, 3);
				((Activity) context).overridePendingTransition(R.anim.slide_left_show,
						R.anim.slide_left_hide);

				//Stop if there's any audio playing first
				Intent intentStop = new Intent("com.iandroidxa.quranzoka.recitation.action.STOP");
				context.stopService(intentStop);

				// The play request follows the stop, so the service starts again with the surah
				// number and name just stored in preferences.
				Intent intentPlay = new Intent("com.iandroidxa.quranzoka.recitation.action.PLAY");
				context.startService(intentPlay);
			}

			break;
		default:
			break;
		}
	}
}
