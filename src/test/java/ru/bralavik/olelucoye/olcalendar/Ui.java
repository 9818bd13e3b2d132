package ru.bralavik.olelucoye.olcalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.robolectric.Shadows.shadowOf;

/** What the tests read off the screens and the database, and the touches they make. */
final class Ui {
	private static final String[] COLUMNS = { "Pn", "Vt", "Sr", "Cht", "Pt", "Sb", "Vs" };

	/** Grid cell 1..42, filled row by row from Monday. */
	static DateOrgControl cell(Activity activity, int index) {
		String name = "doc" + COLUMNS[(index - 1) % 7] + ((index - 1) / 7 + 1);
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	/** Grid index of a date of the month whose first day is given, Monday-first. */
	static int index(LocalDate first, int date) {
		return first.getDayOfWeek().getValue() + date - 1;
	}

	/** Taps a date of the current month on the month view and chooses an item of its dialog. */
	static Intent openDate(MainActivity main, int date, int item) {
		touch(cell(main, index(LocalDate.now().withDayOfMonth(1), date)), 20, 22);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The title a date screen shows for a date of the current month: "day Month year". */
	static String title(Activity screen, int date) {
		LocalDate day = LocalDate.now().withDayOfMonth(date);
		return date + " " + screen.getString(MainActivityTest.MONTHS[day.getMonthValue() - 1]) + " " + day.getYear();
	}

	static String date(DateOrgControl cell) {
		return ((TextView) cell.findViewById(R.id.tvDate)).getText().toString();
	}

	/** The three status marks of a cell, as colours. */
	static int[] marks(DateOrgControl cell) {
		return new int[] { color(cell.findViewById(R.id.status1)), color(cell.findViewById(R.id.status2)),
				color(cell.findViewById(R.id.status3)) };
	}

	static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** The drawable resource a background or image was made from. */
	static int resource(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** A finger put down at xDown and lifted at xUp. */
	static void touch(View view, float xDown, float xUp) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xDown, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, xUp, 5, 0));
	}

	/** Types text into the add dialog that the button opens and presses OK. */
	static void add(int button, Activity activity, String text) {
		activity.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etTextEvent)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void delete(int button, Activity activity, int item) {
		activity.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One column of the row stored under name, or null when there is no row. */
	static String stored(String table, String name, String column) {
		DBCal db = db();
		Cursor cursor = db.getAllData(table, "name = ?", new String[] { name });
		String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
		cursor.close();
		db.close();
		return value;
	}

	static DBCal db() {
		DBCal db = new DBCal(app());
		db.open();
		return db;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
