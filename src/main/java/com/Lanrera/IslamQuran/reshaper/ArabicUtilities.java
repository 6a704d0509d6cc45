package com.Lanrera.IslamQuran.reshaper;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Joins Arabic letters into their presentation forms, for displays that do not shape Arabic.
 */
public class ArabicUtilities {

	public static String reshapeSentence(String sentence) {
		try {
			return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(sentence);
		} catch (ArabicShapingException e) {
			return sentence;
		}
	}
}
