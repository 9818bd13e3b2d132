package ru.bralavik.olelucoye.olcalendar;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: button colour (btn_view), background (back_view) and language (lang_view),
 * kept as strings in the default shared preferences.
 */
public class CalendarOptions extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
