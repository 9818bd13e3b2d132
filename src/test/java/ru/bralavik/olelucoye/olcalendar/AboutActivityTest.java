/*
 * Starts the about screen under Robolectric and checks its text and text size. It then checks that
 * the rate and mail controls launch a view intent to the app's market page and a mailto send
 * intent, and that OK finishes the activity.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutShowsItsTextRatesMailsAndCloses() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView text = about.findViewById(R.id.tvAboutText);
		assertEquals(about.getString(R.string.textAbout), text.getText().toString());
		float scaled = about.getResources().getDisplayMetrics().scaledDensity;
		// The expected size is widthPixels / 20, integer-divided first, times scaledDensity: a
		// 480-pixel width at 1.5 gives 24 × 1.5 = 36 px, with 0.5 px allowed for rounding.
		assertEquals(about.getResources().getDisplayMetrics().widthPixels / 20 * scaled, text.getTextSize(), 0.5f);

		about.findViewById(R.id.btRate).performClick();
		Intent rate = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=ru.bralavik.olelucoye.olcalendar", rate.getDataString());

		about.findViewById(R.id.tvSoap).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		about.findViewById(R.id.btOK).performClick();
		assertTrue(about.isFinishing());
	}
}
