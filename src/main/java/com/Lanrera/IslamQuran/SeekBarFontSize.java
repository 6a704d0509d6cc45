/*
 * Font-size slider for surah text. It inflates its own bar layout and maps sizes 14 to 30 onto
 * seek positions 0 to 16. Each new size is written to the "surahFontSize" preference and shown
 * with " px". When the user lets go, it runs DisplaySurah's RefreshSurahTranslation task on the
 * given container view.
 */
package com.Lanrera.IslamQuran;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarFontSize implements SeekBar.OnSeekBarChangeListener {

	private ViewGroup inflatedView;
	private LayoutInflater inflater;
	private TextView mStatusText;
	private TextView mSampleText;
	private PreferencesWrapper mPref;
	private int mCurrentValue;
	private int mMaxValue = 30;
	private int mMinValue = 14;
	private int mInterval = 1;
	private String mUnits = "px";
	private View mContainerView;

	SeekBarFontSize(Context context, PreferencesWrapper pref, View containerView) {

		this.mPref = pref;
		this.mContainerView = containerView;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.inflatedView = (ViewGroup) this.inflater.inflate(
				R.layout.pref_font_size_bar, null, false);

		this.mCurrentValue = pref.getFontSize();

		SeekBar seekBar = (SeekBar) this.inflatedView
				.findViewById(R.id.seekBarPrefBar);

		// For example, a stored size of 20 puts the thumb at position 6 of 16.
		seekBar.setMax(this.mMaxValue - this.mMinValue);
		seekBar.setProgress(this.mCurrentValue - this.mMinValue);
		seekBar.setOnSeekBarChangeListener(this);
		mStatusText = (TextView) this.inflatedView
				.findViewById(R.id.seekBarPrefValue);
		mStatusText.setText(String.valueOf(this.mCurrentValue) + " px");
	}

	public ViewGroup getInflatedView() {
		return this.inflatedView;
	}

	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
		// Turns the bar position back into a size. With mInterval at 1 the rounding branch is
		// skipped; with an interval of 2, a size of 21 would round to 22.
		newValue += this.mMinValue;
		if (newValue > this.mMaxValue)
			newValue = this.mMaxValue;
		else if (newValue < this.mMinValue)
			newValue = this.mMinValue;
		else if (this.mInterval != 1 && newValue % this.mInterval != 0)
			newValue = Math.round(((float) newValue) / this.mInterval)
					* this.mInterval;

		this.mCurrentValue = newValue;
		mStatusText.setText(String.valueOf(newValue) + " px");

		// Saved on every step while dragging, not only on release.
		this.mPref.setIntPref("surahFontSize", newValue);
	}

	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
		DisplaySurah displaySurah = new DisplaySurah();
		DisplaySurah.RefreshSurahTranslation surahTranslation = displaySurah.new RefreshSurahTranslation();
		surahTranslation.setContentView(mContainerView);
		surahTranslation.execute();
	}
}
