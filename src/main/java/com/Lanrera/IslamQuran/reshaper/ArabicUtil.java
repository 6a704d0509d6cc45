/*
 * Renders Arabic text into a TextView using display preferences read once in the constructor.
 * proccessArabicText either reshapes the letters and applies the Arabic typeface, or hands off to
 * normalProcess, which keeps, colors or strips the vowel marks and then sets both typeface and
 * size.
 */
package com.Lanrera.IslamQuran.reshaper;

import android.graphics.Typeface;
import android.text.Html;
import android.widget.TextView;

import com.Lanrera.IslamQuran.PreferencesWrapper;

/**
 * This class used to display the arabic text arabic correctly
 * according to the options
 *
 */
public class ArabicUtil {
    private float fontSizeValue;
    /**
     * Static, so all instances share these settings, and each new instance overwrites the values
     * that earlier ones see.
     */
    private static Typeface fontTypeArabic;
    private static Boolean vowelsDisplay;
    private static Boolean vowelsColor;
    private int fontSize;
    private static String vowelsColorType;
    private static Boolean arabicSupport;
    public ArabicUtil(PreferencesWrapper pref) {
        fontTypeArabic = pref.getArabicFontType();
        vowelsDisplay = pref.getVowelsDisplay();
        vowelsColor = pref.getVowelsColor();
        vowelsColorType = pref.getVowelsColorType();
        fontSize = pref.getFontSize();
        arabicSupport = pref.getArabicSupport();
        fontSizeValue = fontSize;
    }
    
    public void proccessArabicText(TextView tv, String stx) {
        // The Boolean is unboxed here. On this path only the typeface changes, and the view keeps
        // its current text size.
        if (arabicSupport)
            enableArabic(tv, stx);
        else 
            normalProcess(tv, stx);
    }

    private void enableArabic(TextView tv, String stx){
        String arabicText = ArabicUtilities.reshapeSentence(stx);
        tv.setTypeface(fontTypeArabic);
        tv.setText(arabicText);
    }

    public void normalProcess(TextView tv, String stx) {
        if (vowelsDisplay) {
            if (vowelsColor) {
                //wrap each vowel mark in a colored font tag
                stx = stx.replaceAll("(َ|ً|ُ|ٌ|ِ|ٍ|~|ْ|ّ)", "<font color='" + vowelsColorType + "'>$1</font>");
                tv.setText(Html.fromHtml(stx), TextView.BufferType.SPANNABLE);
            } else {
                tv.setText(stx);
            }
        } else {
            // Deletes every mark the pattern matches, so "بِ" shows as "ب".
            stx = stx.replaceAll("(َ|ً|ُ|ٌ|ِ|ٍ|~|ْ|ّ)", "");
            tv.setText(stx);
        }
        tv.setTypeface(fontTypeArabic); //set a typeface
        tv.setTextSize(fontSizeValue);
    }
}
