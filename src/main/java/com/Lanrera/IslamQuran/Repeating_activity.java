/*
 * Android activity whose creation only runs the base Activity setup, setting no layout.
 */
package com.Lanrera.IslamQuran;

import android.app.Activity;
import android.os.Bundle;

public class Repeating_activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
