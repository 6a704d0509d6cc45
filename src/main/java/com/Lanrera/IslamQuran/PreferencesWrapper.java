package com.Lanrera.IslamQuran;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences. Each getter reads the key that the
 * screens write for it, with the app's default when the key was never written.
 */
public class PreferencesWrapper {

	private static Typeface arabicFontType;
	private SharedPreferences prefs;
	private Context context;

	public PreferencesWrapper(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Loads the Arabic typeface from the font assets once, for every screen that shows the text.
	 */
	public void loadDisplaySettings(Context context) {
		if (arabicFontType == null) {
			arabicFontType = Typeface.createFromAsset(context.getAssets(), "fonts/bsml.ttf");
		}
	}

	public SharedPreferences getPrefObj() {
		return this.prefs;
	}

	public void setIntPref(String key, int value) {
		this.prefs.edit().putInt(key, value).commit();
	}

	public void setStringPref(String key, String value) {
		this.prefs.edit().putString(key, value).commit();
	}

	public void setBooleanPref(String key, boolean value) {
		this.prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * One of arabic, phonetic, trans and phonetic_trans. The translation menu starts at "None".
	 */
	public String getDisplayMode() {
		return this.prefs.getString("displayMode", "arabic");
	}

	public String getOldDisplayMode() {
		return this.prefs.getString("oldDisplayMode", "arabic");
	}

	public String getTransColumn() {
		return this.prefs.getString("transColumn", "surahContentEnglish");
	}

	/**
	 * Text size, 14 to 30, as the font size bar writes it.
	 */
	public int getFontSize() {
		return this.prefs.getInt("surahFontSize", 20);
	}

	public String getTitleLang() {
		return this.prefs.getString("titleLang", "Arabic");
	}

	public Typeface getFontType(String lang) {
		return "Arabic".equals(lang) ? getArabicFontType() : Typeface.DEFAULT;
	}

	public Typeface getArabicFontType() {
		loadDisplaySettings(this.context);
		return arabicFontType;
	}

	public Boolean getVowelsDisplay() {
		return this.prefs.getBoolean("vowelsDisplay", true);
	}

	public Boolean getVowelsColor() {
		return this.prefs.getBoolean("vowelsColor", true);
	}

	/**
	 * The colour that the vowel marks' font tags take.
	 */
	public String getVowelsColorType() {
		return this.prefs.getString("vowelsColorType", "#CC0000");
	}

	public Boolean getArabicSupport() {
		return this.prefs.getBoolean("arabicSupport", false);
	}

	/**
	 * Whether recitations download over a wireless connection only.
	 */
	public Boolean getVWirelessDownload() {
		return this.prefs.getBoolean("wirelessDownload", false);
	}
}
