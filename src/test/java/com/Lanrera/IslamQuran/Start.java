/*
 * Launches the app through AppHost and prints the class of the activity it reaches, followed by
 * one line for each visible view that carries text.
 */
package com.Lanrera.IslamQuran;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (README: mvn -q test -Dtest=Start) and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Activity screen = new AppHost().launch();
		StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
		describe(screen.getWindow().getDecorView(), out);
		System.out.print(out);
	}

	/**
	 * Walks the view tree depth first, and a view that isn't VISIBLE is skipped along with all its
	 * children. A TextView gives its text and any other view its content description; null or
	 * empty values print nothing, and every line has the same two-space indent.
	 */
	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		if (text != null && text.length() > 0) {
			out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(text).append("\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
