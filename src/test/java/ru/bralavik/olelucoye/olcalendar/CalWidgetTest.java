/*
 * Checks the home-screen widget with Robolectric. Two widget instances are created, and both show
 * today's date and the four empty texts. onEnabled schedules a refresh every minute. After rows
 * are added to the database, firing the refresh's saved broadcast fills every instance with
 * numbered entries and the zero-padded alarm time. onDisabled must then leave no alarm scheduled.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalWidgetTest {

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetShowsTodayAndIsRefreshedEveryMinuteWhileEnabled() {
		Context app = Ui.app();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int[] ids = widgets.createWidgets(CalWidget.class, R.layout.widget, 2);
		// The provider comes from the first instance and the view from the second, so filling is
		// shown across instances.
		CalWidget provider = (CalWidget) widgets.getAppWidgetProviderFor(ids[0]);
		View widget = widgets.getViewFor(ids[1]);
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH);
		// Month names come from MainActivityTest.MONTHS, indexed by the zero-based Calendar month.
		assertEquals(now.get(Calendar.DATE) + " " + app.getString(MainActivityTest.MONTHS[month]) + " "
				+ now.get(Calendar.YEAR), text(widget, R.id.tvDate));
		assertEquals(app.getString(R.string.No_year_event), text(widget, R.id.tvEv));
		assertEquals(app.getString(R.string.No_day_event), text(widget, R.id.tvDa));
		assertEquals(app.getString(R.string.No_task), text(widget, R.id.tvWo));
		assertEquals(app.getString(R.string.No_alarm), text(widget, R.id.tvAl));

		provider.onEnabled(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ScheduledAlarm minute = alarms.getScheduledAlarms().get(0);
		assertEquals(60000, minute.interval);

		String today = now.get(Calendar.DATE) + " " + month + " " + now.get(Calendar.YEAR);
		// Yearly events are keyed by day and month only, e.g. "9 0", so they recur every year.
		String every = now.get(Calendar.DATE) + " " + month;
		DBCal db = Ui.db();
		db.addRecEvery(every);
		db.upDBEvents("every_table", every, 0, "Birthday");
		db.addRecDay(today);
		db.upDBEvents("day_table", today, 0, "Dentist");
		db.upDBEvents("day_table", today, 1, "Cinema");
		db.addRecWork(today);
		db.upDBWorks(today, 0, "Shop");
		db.addRecAlarm(today);
		db.upDBAlarm(today, "7:5", R.raw.sam);
		db.close();

		Intent tick = shadowOf(minute.operation).getSavedIntent();
		assertEquals("update_all_widgets", tick.getAction());
		app.sendBroadcast(tick);
		// Idling the main looper delivers the broadcast to the provider before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : ids) {
			widget = widgets.getViewFor(id);
			assertEquals("1. Birthday", text(widget, R.id.tvEv));
			assertEquals("1. Dentist\n2. Cinema", text(widget, R.id.tvDa));
			assertEquals("1. Shop", text(widget, R.id.tvWo));
			// The stored "7:5" is shown zero-padded as 07:05.
			assertEquals("07:05", text(widget, R.id.tvAl));
		}
		// CloseGuard records resources left open; no errors means the refresh closed its cursors
		// and database.
		assertTrue("cursors and database closed", ShadowCloseGuard.getErrors().isEmpty());

		provider.onDisabled(app);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
