/*
 * Checks, through Robolectric, that every screen's options menu leads to the settings screen and
 * then to the about screen, and that values chosen in settings reach the screens. menu opens the
 * options menu and reads it back from the activity's shadow. choose then fires one item and takes
 * the intent that item started. The second test sets preferences on a CalendarOptions built from
 * that intent. It then resumes or rebuilds screens and reads their backgrounds and locale.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.ListPreference;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Opens the screen behind the options menu item with the given id. */
	private static Intent choose(Activity activity, int id) {
		// The menu has to be opened first, since performIdentifierAction runs against the menu the
		// shadow recorded when it was opened.
		Menu menu = menu(activity);
		menu.performIdentifierAction(id, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Menu menu(Activity activity) {
		// getOptionsMenu returns the menu recorded by this call, so the two calls must stay in
		// this order.
		activity.openOptionsMenu();
		return shadowOf(activity).getOptionsMenu();
	}

	@Test
	public void optionsMenuListsOptionsThenAboutOnEveryScreen() {
		Intent date = new Intent().putExtra("indb", "5 2 2030").putExtra("indb_every", "5 2");
		Class<?>[] screens = { MainActivity.class, EventsActivity.class, WorkActivity.class, AlarmActivity.class };
		for (Class<?> screen : screens) {
			// new Intent(date) copies the template, so setClass changes only this screen's intent
			// and the next screen starts again from the bare extras.
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class),
					new Intent(date).setClass(Ui.app(), screen)).setup().get();
			Menu menu = menu(activity);
			assertEquals(activity.getString(R.string.OptionMenu), menu.getItem(0).getTitle().toString());
			assertEquals(activity.getString(R.string.About), menu.getItem(1).getTitle().toString());
			// Ids 1 and 2 are the menu identifiers; choose reopens the menu for each one.
			assertEquals(CalendarOptions.class.getName(), choose(activity, 1).getComponent().getClassName());
			assertEquals(AboutActivity.class.getName(), choose(activity, 2).getComponent().getClassName());
		}
	}

	@Test
	public void chosenColoursAndLanguageReachTheScreens() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// A fresh test starts with no stored choices, so these are the defaults.
		assertEquals(R.drawable.red_btn, Ui.resource(main.findViewById(R.id.btAfter).getBackground()));
		assertEquals(R.drawable.yellowback, Ui.resource(main.findViewById(R.id.main_lay).getBackground()));

		Intent intent = choose(main, 1);
		CalendarOptions options = Robolectric.buildActivity(CalendarOptions.class, intent).setup().get();
		((ListPreference) options.findPreference("btn_view")).setValue("2");
		((ListPreference) options.findPreference("back_view")).setValue("2");
		((ListPreference) options.findPreference("lang_view")).setValue("en");

		// The same main screen is only paused and resumed, not rebuilt, so it must reread the
		// settings on resume: value "2" turns buttons into green_btn and backgrounds into
		// pinkback.
		controller.pause().resume();
		assertEquals(R.drawable.green_btn, Ui.resource(main.findViewById(R.id.btAfter).getBackground()));
		assertEquals(R.drawable.pinkback, Ui.resource(main.findViewById(R.id.main_lay).getBackground()));
		Intent date = new Intent().putExtra("indb", "5 2 2030").putExtra("indb_every", "5 2");
		// Each row holds a screen class, a button on it and its root layout.
		Object[][] screens = { { EventsActivity.class, R.id.btAddDay, R.id.events_lay },
				{ WorkActivity.class, R.id.btWorkAdd, R.id.work_lay }, { AlarmActivity.class, R.id.btApply, R.id.alarm_lay },
				{ AboutActivity.class, R.id.btOK, R.id.llAbout } };
		for (Object[] screen : screens) {
			Class<? extends Activity> type = ((Class<?>) screen[0]).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, new Intent(date).setClass(main, type)).setup().get();
			assertEquals(R.drawable.green_btn, Ui.resource(activity.findViewById((Integer) screen[1]).getBackground()));
			assertEquals(R.drawable.pinkback, Ui.resource(activity.findViewById((Integer) screen[2]).getBackground()));
		}

		// A new MainActivity is built so that the stored language is applied when it is created.
		ActivityController<MainActivity> restart = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity again = restart.get();
		assertEquals("en", again.getResources().getConfiguration().locale.getLanguage());
		String month = ((TextView) again.findViewById(R.id.tvMonth)).getText().toString();
		// getMonthValue runs 1..12 and MONTHS is indexed from zero: March gives 3 - 1 = 2.
		assertEquals(again.getString(MainActivityTest.MONTHS[LocalDate.now().getMonthValue() - 1]), month);

		Configuration russian = new Configuration(again.getResources().getConfiguration());
		russian.setLocale(new Locale("ru"));
		// A system switch to Russian must neither recreate the screen, as assertSame shows, nor
		// override the chosen English.
		restart.configurationChange(russian);
		assertSame(again, restart.get());
		assertEquals("en", again.getResources().getConfiguration().locale.getLanguage());
	}
}
