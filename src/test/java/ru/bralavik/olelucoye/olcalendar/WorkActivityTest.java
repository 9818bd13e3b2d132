/*
 * Drives the work screen opened from day 9 of the current month. It adds three tasks and checks
 * their numbered list and that adding stops at three. It then checks that the day's second status
 * mark on the month view is blue while tasks exist and gray once all are deleted.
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

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {

	@Test
	public void tasksOfADateAreAddedDeletedAndMarked() {
		ActivityController<MainActivity> month = Robolectric.buildActivity(MainActivity.class).setup();
		// Item 1 of the day dialog starts the work screen.
		Intent intent = Ui.openDate(month.get(), 9, 1);
		WorkActivity work = Robolectric.buildActivity(WorkActivity.class, intent).setup().get();
		LocalDate date = LocalDate.now().withDayOfMonth(9);
		assertEquals(Ui.title(work, 9), work.getTitle().toString());
		TextView works = work.findViewById(R.id.tvWorks);

		Ui.add(R.id.btWorkAdd, work, "Shop");
		Ui.add(R.id.btWorkAdd, work, "Call");
		Ui.add(R.id.btWorkAdd, work, "Read");
		assertEquals("1. Shop\n2. Call\n3. Read", works.getText().toString());
		assertFalse(work.findViewById(R.id.btWorkAdd).isEnabled());
		// Resuming makes the month screen reread the stored tasks before its cell is checked.
		month.pause().resume();
		DateOrgControl cell = Ui.cell(month.get(), Ui.index(date.withDayOfMonth(1), 9));
		assertEquals(Color.BLUE, Ui.marks(cell)[1]);

		Ui.delete(R.id.btWorkDel, work, 0);
		// After the first task is deleted, the remaining tasks are renumbered from 1.
		assertEquals("1. Call\n2. Read", works.getText().toString());
		assertTrue(work.findViewById(R.id.btWorkAdd).isEnabled());
		// The list is now Call and Read: item 1 removes Read, then item 0 removes Call, and with
		// nothing left to delete the delete button is disabled.
		Ui.delete(R.id.btWorkDel, work, 1);
		Ui.delete(R.id.btWorkDel, work, 0);
		assertFalse(work.findViewById(R.id.btWorkDel).isEnabled());
		month.pause().resume();
		assertEquals(Color.GRAY, Ui.marks(cell)[1]);
	}
}
