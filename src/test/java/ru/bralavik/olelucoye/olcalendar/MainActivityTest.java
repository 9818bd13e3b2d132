/*
 * Tests the month screen with Robolectric. The first test seeds mark colours and a yearly event
 * for the current month. It then checks the header, the month picture, the 42-cell grid of dates
 * with red weekend columns and a cyan today, the three marks of chosen days, the ad banner and the
 * AlarmService start. The second test moves across December into January of next year by buttons
 * and swipes, and checks that cursors and the database are closed after destroy. The third taps a
 * date and follows each dialog item to its screen.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Ordered by zero-based Calendar month; CalWidgetTest uses it too.
	 */
	static final int[] MONTHS = { R.string.Jan, R.string.Feb, R.string.Mar, R.string.Apr, R.string.May,
			R.string.Jun, R.string.Jul, R.string.Aug, R.string.Sep, R.string.Okt, R.string.Nov, R.string.Dec };
	/**
	 * Expected month pictures, in the same order as MONTHS.
	 */
	private static final int[] PICTURES = { R.drawable.january, R.drawable.february, R.drawable.mart,
			R.drawable.april, R.drawable.may, R.drawable.june, R.drawable.july, R.drawable.august,
			R.drawable.september, R.drawable.october, R.drawable.november, R.drawable.december };

	private final LocalDate today = LocalDate.now();

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void monthViewShowsTheCurrentMonthWithItsMarks() {
		String month = (today.getMonthValue() - 1) + " " + today.getYear();
		DBCal db = Ui.db();
		// Day 2 gets explicit colours for its three marks; day 3 gets only a yearly event, which
		// alone should turn its first mark red.
		db.addRec("2 " + month, Color.RED, Color.BLUE, Color.GREEN);
		db.addRecEvery("3 " + (today.getMonthValue() - 1));
		db.upDBEvents("every_table", "3 " + (today.getMonthValue() - 1), 0, "Birthday");
		db.close();

		MainActivity main = start();

		assertEquals(main.getString(MONTHS[today.getMonthValue() - 1]), text(main, R.id.tvMonth));
		assertEquals(String.valueOf(today.getYear()), text(main, R.id.tvYear));
		assertEquals(PICTURES[today.getMonthValue() - 1], Ui.resource(main.findViewById(R.id.MonPic).getBackground()));
		LocalDate first = today.withDayOfMonth(1);
		for (int index = 1; index <= 42; index++) {
			// Cells are numbered from 1. If the 1st sits in cell 4, cell 4 shows 1 and cells 1 to
			// 3, with date 0 and below, stay blank, as do cells after the month's last day.
			int date = index - Ui.index(first, 1) + 1;
			String expected = date >= 1 && date <= today.lengthOfMonth() ? String.valueOf(date) : "";
			assertEquals("cell " + index, expected, Ui.date(Ui.cell(main, index)));
			// Remainders 6 and 0 are the sixth and seventh cells of each seven-cell row, the
			// weekend columns.
			if (index % 7 == 6 || index % 7 == 0) {
				assertEquals(Color.RED, ((TextView) Ui.cell(main, index).findViewById(R.id.tvDate)).getCurrentTextColor());
			}
		}
		assertEquals(Color.CYAN, Ui.color(Ui.cell(main, Ui.index(first, today.getDayOfMonth())).findViewById(R.id.tvDate)));
		// A day with no rows shows all three marks gray.
		assertMarks(main, Ui.index(first, 1), Color.GRAY, Color.GRAY, Color.GRAY);
		assertMarks(main, Ui.index(first, 2), Color.RED, Color.BLUE, Color.GREEN);
		assertMarks(main, Ui.index(first, 3), Color.RED, Color.GRAY, Color.GRAY);

		ViewGroup banner = main.findViewById(R.id.llReclama);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// The banner is expected to be 60 pixels high and to hold an AdView.
		assertEquals(60, banner.getLayoutParams().height);
		assertEquals(AlarmService.class.getName(),
				shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	private static void assertMarks(MainActivity main, int index, int... colors) {
		int[] marks = Ui.marks(Ui.cell(main, index));
		for (int i = 0; i < 3; i++) assertEquals("cell " + index + " mark " + (i + 1), colors[i], marks[i]);
	}

	@Test
	public void buttonsAndSwipesChangeTheMonthAndDecemberRollsToJanuary() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The loop runs 13 minus the current month times; from October that is three clicks:
		// November, December, January.
		for (int m = today.getMonthValue(); m <= 12; m++) {
			main.findViewById(R.id.btAfter).performClick();
		}
		LocalDate january = LocalDate.of(today.getYear() + 1, 1, 1);
		assertEquals(main.getString(R.string.Jan), text(main, R.id.tvMonth));
		assertEquals(String.valueOf(january.getYear()), text(main, R.id.tvYear));
		assertEquals("1", Ui.date(Ui.cell(main, Ui.index(january, 1))));
		assertEquals("31", Ui.date(Ui.cell(main, Ui.index(january, 31))));
		// Button changes set no animation on the touch area; the swipes below do.
		assertNull(main.findViewById(R.id.llTouch).getAnimation());

		// This touch goes back one month, from January to December of this year, and leaves an
		// animation on the area; the reversed touch goes forward.
		Ui.touch(main.findViewById(R.id.llTouch), 100, 200);
		assertEquals(main.getString(R.string.Dec), text(main, R.id.tvMonth));
		assertEquals(String.valueOf(today.getYear()), text(main, R.id.tvYear));
		LocalDate december = LocalDate.of(today.getYear(), 12, 1);
		assertEquals("1", Ui.date(Ui.cell(main, Ui.index(december, 1))));
		assertEquals("31", Ui.date(Ui.cell(main, Ui.index(december, 31))));
		assertNotNull(main.findViewById(R.id.llTouch).getAnimation());

		Ui.touch(main.findViewById(R.id.llTouch), 200, 100);
		assertEquals(main.getString(R.string.Jan), text(main, R.id.tvMonth));
		main.findViewById(R.id.btBefore).performClick();
		assertEquals(main.getString(R.string.Dec), text(main, R.id.tvMonth));
		controller.pause().stop().destroy();
		// CloseGuard reports nothing only when the screen has closed its cursors and the database
		// by destroy.
		assertTrue("cursors and database closed", ShadowCloseGuard.getErrors().isEmpty());
	}

	@Test
	public void tappingADateOpensItsDialogAndEachItemItsScreen() {
		MainActivity main = start();
		LocalDate first = today.withDayOfMonth(1);
		String indb = "5 " + (today.getMonthValue() - 1) + " " + today.getYear();
		Class<?>[] screens = { EventsActivity.class, WorkActivity.class, AlarmActivity.class };
		for (int item = 0; item < 3; item++) {
			// Each pass taps the 5th to open a fresh dialog, then picks the next item.
			Ui.touch(Ui.cell(main, Ui.index(first, 5)), 20, 22);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(main.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
			assertEquals(main.getResources().getStringArray(R.array.List_ETA)[item],
					dialog.getListView().getAdapter().getItem(item));
			shadowOf(dialog).clickOnItem(item);

			// Both keys are passed on: day, zero-based month and year for one-off entries, and day
			// with month for yearly events.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[item].getName(), started.getComponent().getClassName());
			assertEquals(indb, started.getStringExtra("indb"));
			assertEquals("5 " + (today.getMonthValue() - 1), started.getStringExtra("indb_every"));
		}
		// Tapping the date leaves a common_table row with gray events and alarm marks.
		assertEquals(String.valueOf(Color.GRAY), Ui.stored("common_table", indb, "events"));
		assertEquals(String.valueOf(Color.GRAY), Ui.stored("common_table", indb, "alarm"));

		AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
		last.dismiss();
		// Touching the grid's last cell opens no dialog: the latest one is still the dismissed
		// one.
		Ui.touch(Ui.cell(main, 42), 20, 22);
		assertSame(last, ShadowDialog.getLatestDialog());
		assertTrue(!last.isShowing());
	}
}
