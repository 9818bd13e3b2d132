/*
 * Starts the app's launcher activity in Robolectric and prints its title and the texts its screen
 * shows. texts walks the view tree recursively. A hidden view gives nothing and a TextView gives
 * its text. A horizontal LinearLayout sets its children side by side in four-character columns.
 * Other groups stack their non-empty children one per line.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, in Robolectric, and prints the texts its screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The package's launch intent names the launcher activity, and that class is loaded by
		// name.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(activity.getTitle());
		System.out.println(texts(activity.getWindow().getDecorView()));
	}

	private static String texts(View view) {
		// Views that are not visible are dropped together with their subtrees.
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		if (!(view instanceof ViewGroup)) return "";
		ViewGroup group = (ViewGroup) view;
		boolean row = group instanceof LinearLayout
				&& ((LinearLayout) group).getOrientation() == LinearLayout.HORIZONTAL;
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			// Trailing whitespace is cut so that a child's own final newline does not break a row.
			String text = texts(group.getChildAt(i)).replaceAll("\\s+$", "");
			// %4s pads on the left to width four: "9" becomes "   9" and longer text is kept
			// whole. Empty children still take four spaces, which keeps the columns aligned.
			if (row) out.append(String.format("%4s", text));
			else if (!text.isEmpty()) out.append(text).append('\n');
		}
		// A group holding only whitespace returns empty, so its parent skips it.
		return out.toString().trim().isEmpty() ? "" : out.toString();
	}
}
