/*
 * Decides, when a surah's audio icon is tapped, whether that surah's recitation is already on
 * external storage or should be offered for download. The constructor does all the work: it checks
 * the storage state, creates the reciter/surah folder and compares its entry count with
 * RecitationAyahCount. It then either sets the flag read through isFolderExist or opens a spinner
 * whose selection starts a download service. isFolderExist is therefore settled once the
 * constructor returns.
 */
package com.Lanrera.IslamQuran.recitation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.Lanrera.IslamQuran.PreferencesWrapper;
import com.Lanrera.IslamQuran.R;
import com.Lanrera.IslamQuran.util.ToastNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecitationDownloadDialog implements AdapterView.OnItemSelectedListener {

	private int mSurahId, mFolder;
	protected Context mContext;
	private PreferencesWrapper mPref;
	private Spinner mSpinnerView;
	private ToastNotification toastMessage;

	private boolean folderExist = false;
	private File surahFolder;

	/**
	 * containerView must hold the R.id.downloadOptions spinner, which is filled only when the
	 * folder is incomplete.
	 */
	public RecitationDownloadDialog(Context context, View containerView, int folder,
			PreferencesWrapper pref, int surahId) {

		mSpinnerView = (Spinner) containerView.findViewById(R.id.downloadOptions);
		mSurahId = surahId;
		mFolder = folder;
		mPref = pref;
		mContext = context;
		toastMessage = new ToastNotification(mContext);

		//Setting the recitation sub directory in SD Card
		surahFolder = new File(Environment.getExternalStorageDirectory()+"/iandroidquran/recitation/separate/"+mFolder+"/"+mSurahId);

		checkExternalStorageState();
	}

	protected boolean isDownloadServiceRunning() {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by class name among the running services the system lists, so any running
		// RecitationDownloadService blocks a new download offer.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (RecitationDownloadService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * mkdirs also creates missing parents; when creation fails, the folder lists as null and is
	 * treated as empty.
	 */
	private void createFolders () {
		if(!surahFolder.isDirectory()) {
			surahFolder.mkdirs();
		}
	}

	/**
	 * Only a mounted volume reaches the folder and spinner steps; every other state shows a toast
	 * and leaves folderExist false, so the adapter neither saves recitation state nor starts
	 * playback.
	 */
	private void checkExternalStorageState () {
		String externalState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalState)) {
			// We can read and write the media
			createFolders();
			createSpinner();

		} else if (Environment.MEDIA_REMOVED.equals(externalState)) {

			// The media is removed, we can neither read nor write
			toastMessage.show(R.drawable.toast_error, R.string.recitationStorageRemoved);

		} else if (Environment.MEDIA_UNMOUNTED.equals(externalState)){

			toastMessage.show(R.drawable.toast_warning, R.string.recitationStorageInaccessible);

		} else {

			toastMessage.show(R.drawable.toast_error, R.string.recitationStorageNotAvialble);
		}
	}

	/**
	 * Runs only for a mounted volume. Whatever the outcome, the reciter folder is saved to
	 * preferences, so later reads of that preference use the reciter chosen here.
	 */
	private void createSpinner () {

		// A folder just created is empty, giving 0 entries, which never matches a surah's ayah
		// count, so the options open. A folder that can't be created or listed counts as empty.
		File[] ayahFiles = surahFolder.listFiles();
		int folderAyahNumber = ayahFiles == null ? 0 : ayahFiles.length;
		int actualAyahNumber = RecitationAyahCount.getAyahCount(mSurahId);

		if (folderAyahNumber != actualAyahNumber) {

			// Only one download runs at a time: while the service is running, a toast replaces the
			// options.
			if (!isDownloadServiceRunning()) {
				mSpinnerView.setAdapter(new MySpinnerAdapter());
				mSpinnerView.setOnItemSelectedListener(this);
				// Opens the dropdown at once, so the tap on the icon leads straight to the
				// options.
				mSpinnerView.performClick();
			} else {
				toastMessage.show(R.drawable.toast_error, R.string.recitationAnotherDownloadService);
			}

		} else {
			folderExist = true;
		}
		//Save the folder in the preferences
		mPref.setIntPref("recitationReciterFolder", mFolder);
	}

	public boolean isFolderExist()
	{
		return folderExist;
	}

	/**
	 * Positions follow MySpinnerAdapter's item order. Position 0 is the header and starts nothing,
	 * which also absorbs the selection callback Spinner delivers for its initial item after
	 * setAdapter.
	 */
	@Override
	public void onItemSelected(AdapterView<?> av, View view, int position, long id) {

		switch (position) {
		case 0:
			//Do Nothing
			break;

		case 1:
			Intent fullQuran = 
				new Intent("com.iandroidxa.quranzoka.recitation.action.DOWNLOAD_FULL");
			fullQuran.putExtra("recitationSurahFolder", 1);
			mContext.startService(fullQuran);

			break;

		case 2:
			//send intent to start download service as single
			mPref.setIntPref("recitationReciterFolder", mFolder);
			// The surah id goes both into preferences and into the intent extra.
			mPref.setIntPref("recitationSurahFolder", mSurahId);
			Intent intent = 
				new Intent("com.Lanrera.IslamQuran.recitation.action.DOWNLOAD_SINGLE");
			intent.putExtra("recitationSurahFolder", mSurahId);
			mContext.startService(intent);
			break;

		case 3:
			//Cancel: nothing to do
			break;

		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * Four fixed entries in the order onItemSelected expects; item ids equal positions.
	 */
	public class MySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

		private LayoutInflater inflater;
		private List<String> items;
		private View v;


		public MySpinnerAdapter() {

			inflater = LayoutInflater.from(mContext);
			items = new ArrayList<String>();
			items.add(mContext.getString(R.string.recitationDownloadOptionsHeader));
			items.add(mContext.getString(R.string.recitationDownloadOptionsEntireQuran));
			items.add(mContext.getString(R.string.recitationDownloadOptionsSingleSurah));
			items.add(mContext.getString(R.string.recitationDownloadOptionsCancel));
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int aPosition) {

			return items.get(aPosition);
		}

		@Override
		public long getItemId(int aPosition) {

			return aPosition;
		}

		/**
		 * A fresh row is inflated on every call. BaseAdapter's getDropDownView delegates here, so
		 * the open dropdown shows the same styling, with the header on its own background.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {


			v = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);

			TextView text = (TextView) v.findViewById(android.R.id.text1);
			if (position == 0) {
				text.setText(items.get(position).toString());
				text.setBackgroundResource(R.drawable.pref_header_grade);
			} else {
				text.setText(items.get(position).toString());	
			}

			return text;
		}
	}
}
