/*
 * Recent-query suggestion provider; SearchQuran saves its queries here under the same AUTHORITY
 * and MODE.
 */
package com.Lanrera.IslamQuran;

import android.content.SearchRecentSuggestionsProvider;

public class SearchQuranSuggestionProvider
	extends SearchRecentSuggestionsProvider {
	
	public final static String AUTHORITY = "com.Lanrera.IslamQuran";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public SearchQuranSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
