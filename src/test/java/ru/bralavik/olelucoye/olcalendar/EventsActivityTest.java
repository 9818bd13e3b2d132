/*
 * Tests the events screen of a date, which keeps yearly events under a day-month key and one-off
 * events under a day-month-year key. The first test adds one event of each kind and sees the month
 * grid's first mark turn red. It then finds only the yearly event on the same date next year and
 * deletes both. The second test fills the three day slots and checks that the add button locks
 * when they are full. It also checks that deleting moves later events up and that delete on an
 * empty list only shows a toast.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

	/**
	 * Opens the screen directly with both keys, without going through the month grid.
	 */
	private static EventsActivity open(String indb, String indbEvery) {
		Intent intent = new Intent(Ui.app(), EventsActivity.class).putExtra("indb", indb).putExtra("indb_every", indbEvery);
		return Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
	}

	private static String text(EventsActivity events, int id) {
		return ((TextView) events.findViewById(id)).getText().toString();
	}

	@Test
	public void eventsOfADateAreAddedDeletedAndMarked() {
		ActivityController<MainActivity> month = Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = Ui.openDate(month.get(), 5, 0);
		EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
		LocalDate date = LocalDate.now().withDayOfMonth(5);
		assertEquals(Ui.title(events, 5), events.getTitle().toString());
		assertEquals(events.getString(R.string.No_event), text(events, R.id.tvEveryEvents));

		Ui.add(R.id.btAddEvery, events, "Birthday");
		Ui.add(R.id.btAddDay, events, "Dentist");
		assertEquals("1. Birthday", text(events, R.id.tvEveryEvents));
		assertEquals("1. Dentist", text(events, R.id.tvDayEvents));
		month.pause().resume();
		DateOrgControl cell = Ui.cell(month.get(), Ui.index(date.withDayOfMonth(1), 5));
		assertEquals(Color.RED, Ui.marks(cell)[0]);

		// Keys carry zero-based months: for a May date this opens day 5, month 4 of next year,
		// while the yearly key stays "5 4".
		EventsActivity nextYear = open("5 " + (date.getMonthValue() - 1) + " " + (date.getYear() + 1),
				intent.getStringExtra("indb_every"));
		assertEquals("1. Birthday", text(nextYear, R.id.tvEveryEvents));
		assertEquals(nextYear.getString(R.string.No_event), text(nextYear, R.id.tvDayEvents));

		Ui.delete(R.id.btDelEvery, events, 0);
		Ui.delete(R.id.btDelDay, events, 0);
		assertEquals(events.getString(R.string.No_event), text(events, R.id.tvEveryEvents));
		assertEquals(events.getString(R.string.No_event), text(events, R.id.tvDayEvents));
		month.pause().resume();
		assertEquals(Color.GRAY, Ui.marks(cell)[0]);
	}

	@Test
	public void threeSlotsFillDeleteMovesLaterEventsUpAndEmptyDeleteOnlyWarns() {
		EventsActivity events = open("7 0 2031", "7 0");
		Ui.add(R.id.btAddDay, events, "one");
		Ui.add(R.id.btAddDay, events, "two");
		assertTrue(events.findViewById(R.id.btAddDay).isEnabled());
		Ui.add(R.id.btAddDay, events, "three");
		assertEquals("1. one\n2. two\n3. three", text(events, R.id.tvDayEvents));
		// A fourth add is blocked once the three slots are full.
		assertFalse(events.findViewById(R.id.btAddDay).isEnabled());

		Ui.delete(R.id.btDelDay, events, 0);
		// Deleting slot 0 of one, two, three moves the rest up, leaving two, three.
		assertEquals("1. two\n2. three", text(events, R.id.tvDayEvents));
		assertTrue(events.findViewById(R.id.btAddDay).isEnabled());
		Ui.add(R.id.btAddDay, events, "four");
		// Removing slot 1 from two, three, four leaves two, four.
		Ui.delete(R.id.btDelDay, events, 1);
		assertEquals("1. two\n2. four", text(events, R.id.tvDayEvents));
		Ui.delete(R.id.btDelDay, events, 1);
		Ui.delete(R.id.btDelDay, events, 0);
		assertFalse(events.findViewById(R.id.btDelDay).isEnabled());

		// Counting dialogs before the click shows that delete on an empty list opens none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		events.findViewById(R.id.btDelDay).performClick();
		assertEquals(events.getString(R.string.No_event2), ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
