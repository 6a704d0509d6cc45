/*
 * Wires the surah screen's top options bar and bottom audio bar: three pop-up menus (translation,
 * reciter, font size) and the play, pause, stop, exit and repeat controls. The constructor must
 * build all three menus before prepareViewsToHide, which hands each menu the other two. The
 * constructor also registers this object on the list views those builders return. List clicks are
 * routed by the list's tag to onTransListItemClick or onRecitationListItemClick. Button clicks go
 * through onClick, which sends recitation actions to a service and calls onAudioButtonClick to set
 * the buttons. Choices are saved through PreferencesWrapper and read back when a new bar is built.
 */
package com.Lanrera.IslamQuran;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Lanrera.IslamQuran.recitation.RecitationDownloadDialog;
import com.Lanrera.IslamQuran.util.QuickActionMenu;
import com.Lanrera.IslamQuran.util.qAnimateBar;

public class DisplaySurahToolsBar implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Labels for the translation menu, where the index is the saved position that
	 * onTransListItemClick maps to a display mode and column. Labels from index 4 on are appended
	 * to "surahContent" to form a column name, so renaming one of them changes the column it
	 * selects.
	 */
	protected String[] transListItems = new String[]{"None", "Phonetic", "English (Yousif Ali)", "English (Pickthall)", "Malay", "Indonesian", "Turkish", "French", "Dutch", "Norwegian", "Swedish", "Farsi", "Urdu"};
	private qAnimateBar optionsBar;
	private qAnimateBar audioBar;
	private TextView repeatAyah;
	private ToggleButton pauseRecitation;
	private ToggleButton playRecitation;
	private Button stopRecitation;
	private Button exitRecitation;
	/**
	 * Set true by showAudioBar and updateAudioBar, cleared by the stop branch of
	 * onAudioButtonClick, and also settable through setLockAudioBar.
	 */
	private Boolean lockAudioBar = false;
	private Context context;
	private PreferencesWrapper pref;
	private View containerView;
	private DisplaySurahAdapter adapter;
	private QuickActionMenu fontSizeMenu;
	private QuickActionMenu transMenu;
	private QuickActionMenu recitationMenu;
	private ToggleButton transButton;
	private ToggleButton recitationButton;
	private ListView transList;
	private ListView recitationList;
	private ToggleButton fontSizeButton;
	/**
	 * Surah passed on to RecitationDownloadDialog; it stays 0 until setSurahId is called.
	 */
	private int surahId;
	
	DisplaySurahToolsBar(Context mContext, View mContainerView, PreferencesWrapper mPref, DisplaySurahAdapter mAdapter) {
		context = mContext;
		pref = mPref;
		containerView = mContainerView;
		adapter = mAdapter;
		
		// Initialisation
		popupMenuTrans();
		popupMenuRecitations();
		popupMenuFontSize();
		// Must run after all three menus exist, because it puts each menu into the others' hide
		// lists; called earlier, those arrays would hold null references.
		prepareViewsToHide();
		
		// Audio bar & options bar
		ViewGroup toolsViewGroup = (ViewGroup) containerView.findViewById(R.id.tools_bar);
		optionsBar = new qAnimateBar(toolsViewGroup, qAnimateBar.WHERE_TOP);
		// The options bar starts shown and the audio bar hidden; showAudioBar and the stop branch
		// of onAudioButtonClick swap them.
		optionsBar.mState = qAnimateBar.STATE_SHOWN;
		
		ViewGroup audioViewGroup = (ViewGroup) containerView.findViewById(R.id.audio_bar);
		audioBar = new qAnimateBar(audioViewGroup, qAnimateBar.WHERE_BOTTOM);
		audioBar.mState = qAnimateBar.STATE_HIDDEN;
		
		repeatAyah = (TextView) containerView.findViewById(R.id.tools_repeat_ayah);
		pauseRecitation = (ToggleButton) containerView.findViewById(R.id.tools_pause_recitation);
		playRecitation = (ToggleButton) containerView.findViewById(R.id.tools_play_recitation);
		stopRecitation = (Button) containerView.findViewById(R.id.tools_stop_recitation);
		exitRecitation = (Button) containerView.findViewById(R.id.tools_exit_recitation);
		
		// Events
		transList.setOnItemClickListener(this);
		// Both lists share this listener; onItemClick tells them apart by comparing the list's tag
		// with the names passed to setList.
		recitationList.setOnItemClickListener(this);
		repeatAyah.setOnClickListener(this);
		pauseRecitation.setOnClickListener(this);
		playRecitation.setOnClickListener(this);
		stopRecitation.setOnClickListener(this);
		exitRecitation.setOnClickListener(this);
		
		// Restores the repeat count shown on the repeat control, default 1; onClick cycles it
		// through 1 to 4.
		int recitationAyahRepeatMax = pref.getPrefObj().getInt("recitationAyahRepeatMax", 1);
		repeatAyah.setText(recitationAyahRepeatMax+"");
	}
	
	public void setAdapter(DisplaySurahAdapter mAdapter) {
		adapter = mAdapter;
	}
	
	public void setLockAudioBar(boolean status) {
		lockAudioBar = status;
	}
	
	public void setSurahId(int mSurahId) {
		surahId = mSurahId;
	}
	
	/**
	 * Builds the font-size pop-up around the seek bar's inflated view, anchored to the font-size
	 * toggle inside the display wrapper and sized 270 by 80.
	 */
	private void popupMenuFontSize() {
		SeekBarFontSize seekBar = new SeekBarFontSize(context, pref, containerView);
		
		ViewGroup displayWrapper = (ViewGroup) containerView.findViewById(R.id.display_surah_wrapper_layout);
		fontSizeButton = (ToggleButton) containerView.findViewById(R.id.tools_font_size);
		fontSizeMenu = new QuickActionMenu(displayWrapper, fontSizeButton, R.id.bar);
		fontSizeMenu.setMenuWidth(270);
		fontSizeMenu.setMenuHeight(80);
		fontSizeMenu.setView(seekBar.getInflatedView());
	}
	
	/**
	 * Restores the saved translation position (default 0) as the selected item before filling the
	 * menu. It keeps the returned list so the constructor can attach the click listener.
	 */
	private void popupMenuTrans() {
		int position = pref.getPrefObj().getInt("transListSelectedItem", 0);
		
		ViewGroup displayWrapper = (ViewGroup) containerView.findViewById(R.id.display_surah_wrapper_layout);
		transButton = (ToggleButton) containerView.findViewById(R.id.tools_lang_list);
		transMenu = new QuickActionMenu(displayWrapper, transButton, R.id.bar);
		transMenu.setSelectedItem(position);
		transList = transMenu.setList(transListItems, "transList");
	}
	
	/**
	 * Works like popupMenuTrans but lists reciter names from resources, so a position indexes
	 * recitersNames and is the value later handed to RecitationDownloadDialog.
	 */
	private void popupMenuRecitations() {
		int position = pref.getPrefObj().getInt("recitationListSelectedItem", 0);

		String[] items = context.getResources().getStringArray(R.array.recitersNames);
		
		ViewGroup displayWrapper = (ViewGroup) containerView.findViewById(R.id.display_surah_wrapper_layout);
		recitationButton = (ToggleButton) containerView.findViewById(R.id.tools_recitation_list);
		recitationMenu = new QuickActionMenu(displayWrapper, recitationButton, R.id.bar);
		recitationMenu.setMenuWidth(220);
		recitationMenu.setMenuHeight(300);
		recitationMenu.setSelectedItem(position);
		recitationList = recitationMenu.setList(items, "recitationList");
	}
	
	/**
	 * Makes the three menus exclusive of each other: each one is given the other two as the views
	 * it hides.
	 */
	private void prepareViewsToHide() {
		QuickActionMenu[] tags = {transMenu, fontSizeMenu};
		recitationMenu.setViewsToHide(tags);
		
		QuickActionMenu[] hideTags = {recitationMenu, fontSizeMenu};
		transMenu.setViewsToHide(hideTags);
		
		QuickActionMenu[] hideTagsFont = {recitationMenu, transMenu};
		fontSizeMenu.setViewsToHide(hideTagsFont);
	}
	
	/**
	 * Closes the chosen menus and unchecks their toggle buttons so each toggle matches its menu;
	 * the font-size menu is left as it is.
	 */
	protected void hideMenus(boolean trans, boolean recitation) {
		
		if (trans)
		{
			transMenu.hide();
			transButton.setChecked(false);
		}
		
		if (recitation)
		{
			recitationMenu.hide();
			recitationButton.setChecked(false);
		}
		
		// TODO: hide font size menu...
	}
	
	/**
	 * Maps a list position to a display mode and a translation column. Position 0 means arabic and
	 * 1 means phonetic; both keep column "English". Position 2 (Yousif Ali) maps to
	 * surahContentEnglish and 3 (Pickthall) to surahContentPickthall. Any other position is
	 * "surahContent" plus its label, for example 4 gives "surahContentMalay".
	 */
	private void onTransListItemClick(int position) {
		
		// Saves the current mode as the old mode before changing it, because the refresh choice
		// below compares the two.
		pref.setStringPref("oldDisplayMode", pref.getDisplayMode());
		// Defaults to "trans"; only positions 0 and 1 overwrite it.
		pref.setStringPref("displayMode", "trans");

		String column = "English";
		CharSequence itemText = transListItems[position];
		if (position == 0) {
			pref.setStringPref("displayMode", "arabic");
		} else if (position == 1) {
			pref.setStringPref("displayMode", "phonetic");
		} else if (position == 2) {
			column = "surahContentEnglish";
		} else if (position == 3) {
			column = "surahContentPickthall";
		} else {
			column = "surahContent" + itemText;
		}
		
		hideMenus(true, true);
		pref.setIntPref("transListSelectedItem", position);
		pref.setStringPref("transColumn", column);
		transMenu.setSelectedItem(position);
		// Redraws the menu list so the new selection is marked.
		transMenu.getAdapter().notifyDataSetChanged();
		
		String displayMode = pref.getDisplayMode();
		String oldDisplayMode = pref.getOldDisplayMode();
		// The DisplaySurah instance exists only to create its inner RefreshSurahTranslation task,
		// which is started with the container view.
		DisplaySurah displaySurah = new DisplaySurah();
		// A full RefreshSurahTranslation runs when entering or leaving a non-"trans" mode. Only a
		// switch between two translations just swaps the adapter cursor, e.g. picking Malay (4)
		// while already on position 2 with old mode "trans".
		if (displayMode.equals("trans")) {
			if (oldDisplayMode.equals("arabic") || oldDisplayMode.equals("phonetic") || oldDisplayMode.equals("phonetic_trans")) {
				DisplaySurah.RefreshSurahTranslation surahTranslation = displaySurah.new RefreshSurahTranslation();
				surahTranslation.setContentView(containerView);
				surahTranslation.execute();
			} else {
				adapter.changeCursor(DisplaySurah.refreshCursor());
			}
		} else {
			DisplaySurah.RefreshSurahTranslation surahTranslation = displaySurah.new RefreshSurahTranslation();
			surahTranslation.setContentView(containerView);
			surahTranslation.execute();
		}

	}
	
	/**
	 * Sets button states for up to three transitions, each flag running its own block in the order
	 * play, pause, stop. Playing or paused disables the active toggle and shows stop in place of
	 * exit. Stop resets both toggles, brings back the options bar, hides the audio bar and clears
	 * lockAudioBar.
	 */
	protected void onAudioButtonClick(boolean play, boolean pause, boolean stop) {

		if (play)
		{
			playRecitation.setChecked(true);
			pauseRecitation.setChecked(false);
			playRecitation.setEnabled(false);
			pauseRecitation.setEnabled(true);
			exitRecitation.setVisibility(View.GONE);
			stopRecitation.setVisibility(View.VISIBLE);
		}
		if (pause)
		{
			pauseRecitation.setChecked(true);
			pauseRecitation.setEnabled(false);
			playRecitation.setChecked(false);
			playRecitation.setEnabled(true);
			exitRecitation.setVisibility(View.GONE);
			stopRecitation.setVisibility(View.VISIBLE);
		}
		if (stop)
		{
			pauseRecitation.setChecked(false);
			playRecitation.setChecked(false);
			playRecitation.setEnabled(true);
			pauseRecitation.setEnabled(false);
			optionsBar.show();
			audioBar.hide();
			lockAudioBar = false;
		}
	}
	
	/**
	 * Saves and marks the chosen reciter, then opens the download dialog for that position and the
	 * current surahId before closing the menus.
	 */
	private void onRecitationListItemClick(View view, int position) {
		pref.setIntPref("recitationListSelectedItem", position);
		recitationMenu.setSelectedItem(position);
		recitationMenu.getAdapter().notifyDataSetChanged();
		new RecitationDownloadDialog(context, containerView, position, pref, surahId);
		
		hideMenus(true, true);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long arg) {
		
		// A list whose tag matches neither name is ignored.
		String tag = (String) av.getTag();
		
		if (tag == "transList")
		{
			onTransListItemClick(position);
		}
		else if (tag == "recitationList")
		{
			onRecitationListItemClick(view, position);
		}
	}

	@Override
	public void onClick(View view) {
		// Play and pause act only when the click leaves the toggle checked, so a click that
		// unchecks it sends nothing.
		if (view == playRecitation)
		{
			if (((ToggleButton) view).isChecked())
			{
				context.startService(new Intent("com.iandroidxa.quranzoka.recitation.action.PLAY"));
				onAudioButtonClick(true, false, false);
			}
		}
		else if(view == pauseRecitation)
		{
			if (((ToggleButton) view).isChecked())
			{
				context.startService(new Intent("com.iandroidxa.quranzoka.recitation.action.PAUSE"));
				onAudioButtonClick(false, true, false);
			}
		}
		else if (view == stopRecitation)
		{
			// Stop only sends the STOP action and leaves the buttons unchanged here.
			context.startService(new Intent("com.iandroidxa.quranzoka.recitation.action.STOP"));
		}
		else if (view == exitRecitation)
		{
			// Exit sends no action to the service; it only resets the buttons and brings back the
			// options bar.
			onAudioButtonClick(false, false, true);
		}
		else if (view == repeatAyah)
		{
			// Cycles the repeat count 1, 2, 3, 4, 1: at 4 it is reset to 0 before the increment,
			// so 4 becomes 1 and 2 becomes 3. The new value is saved for the constructor to
			// restore.
			CharSequence text = ((TextView) view).getText();
			int number = Integer.parseInt(text.toString());
			if (number == 4)
				number = 0;
			number++;
			((TextView) view).setText(number+"");
			pref.setIntPref("recitationAyahRepeatMax", number);
		}
	}

	/**
	 * With false the bar opens for a new recitation, showing exit and hiding stop. With true it
	 * reflects the saved recitationStatus (default "playing"), and any other status leaves the
	 * buttons as they are. Both paths lock the audio bar.
	 */
	public void showAudioBar(boolean displayed) {
		if (displayed == false) {
			exitRecitation.setVisibility(View.VISIBLE);
			stopRecitation.setVisibility(View.GONE);
			optionsBar.hide();
			audioBar.show();
		}
		else if (displayed == true) {
			String recitationStatus = pref.getPrefObj().getString("recitationStatus", "playing");
			optionsBar.hide();
			audioBar.show();
			if (recitationStatus.equals("playing"))
			{
				onAudioButtonClick(true, false, false);
			}
			else if(recitationStatus.equals("paused"))
			{
				onAudioButtonClick(false, true, false);
			}
		}
		lockAudioBar = true;
	}
	
	/**
	 * Does the same as the true branch of showAudioBar; with false it changes nothing, not even
	 * lockAudioBar.
	 */
	public void updateAudioBar(boolean displayed) {
		if (displayed == true) {
			String recitationStatus = pref.getPrefObj().getString("recitationStatus", "playing");
			optionsBar.hide();
			audioBar.show();
			if (recitationStatus.equals("playing"))
			{
				onAudioButtonClick(true, false, false);
			}
			else if(recitationStatus.equals("paused"))
			{
				onAudioButtonClick(false, true, false);
			}
			lockAudioBar = true;
		}
	}

}
