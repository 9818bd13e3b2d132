/*
 * Exercises the alarm screen of one date end to end with Robolectric. A new alarm defaults to the
 * current time, and Apply stores the picked time and sound and starts AlarmService. The month
 * grid's third mark turns green, then gray again once the alarm is deleted. Other tests pick an
 * own sound through OpenFileDialog over a faked external storage and check that a taller screen
 * qualifier switches the layout. The last test checks AlarmActivity.getPath against file, content
 * and other URIs, using the Files provider below.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

	/**
	 * setup() runs create, start and resume, so the returned activity's views are ready to query
	 * and click.
	 */
	private static AlarmActivity open(Intent intent) {
		return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
	}

	/**
	 * Reads the labels the dialog's list adapter shows, in order, so a listing can be compared as
	 * an array.
	 */
	private static String[] items(AlertDialog dialog) {
		String[] items = new String[dialog.getListView().getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) items[i] = dialog.getListView().getAdapter().getItem(i).toString();
		return items;
	}

	@Test
	public void alarmOfADateIsAppliedShownAgainAndDeleted() {
		ActivityController<MainActivity> month = Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = Ui.openDate(month.get(), 12, 2);
		String indb = intent.getStringExtra("indb");
		Calendar now = Calendar.getInstance();
		AlarmActivity alarm = open(intent);
		TimePicker picker = alarm.findViewById(R.id.tpAlarm);
		assertTrue(picker.is24HourView());
		assertEquals(now.get(Calendar.HOUR_OF_DAY), (int) picker.getCurrentHour());
		assertEquals(now.get(Calendar.MINUTE), (int) picker.getCurrentMinute());
		assertFalse(alarm.findViewById(R.id.btDelAlarm).isEnabled());

		picker.setCurrentHour(7);
		picker.setCurrentMinute(5);
		alarm.findViewById(R.id.radio2).performClick();
		// MainActivity also starts AlarmService on launch; clearing the record makes the next
		// started service the one Apply sends.
		shadowOf(alarm.getApplication()).clearStartedServices();
		alarm.findViewById(R.id.btApply).performClick();
		// The time is stored as hour:minute without zero padding, so 07:05 becomes "7:5".
		assertEquals("7:5", Ui.stored("alarm_table", indb, "alarm"));
		assertEquals(String.valueOf(R.raw.sam), Ui.stored("alarm_table", indb, "music"));
		assertEquals(AlarmService.class.getName(),
				shadowOf(alarm.getApplication()).getNextStartedService().getComponent().getClassName());
		// Pausing and resuming the month screen lets it pick up the changed mark for the cell
		// checked below.
		month.pause().resume();
		DateOrgControl cell = Ui.cell(month.get(), Ui.index(LocalDate.now().withDayOfMonth(1), 12));
		assertEquals(Color.GREEN, Ui.marks(cell)[2]);

		AlarmActivity again = open(intent);
		TimePicker stored = again.findViewById(R.id.tpAlarm);
		assertEquals(7, (int) stored.getCurrentHour());
		assertEquals(5, (int) stored.getCurrentMinute());
		again.findViewById(R.id.btDelAlarm).performClick();
		// Deleting stores "0" in the alarm column rather than dropping the row, and disables the
		// delete button again.
		assertEquals("0", Ui.stored("alarm_table", indb, "alarm"));
		assertFalse(again.findViewById(R.id.btDelAlarm).isEnabled());
		month.pause().resume();
		assertEquals(Color.GRAY, Ui.marks(cell)[2]);
	}

	@Test
	public void ownSoundIsPickedFromStorageAndNeededBeforeApply() throws Exception {
		// Marking storage mounted gives a usable external storage folder, which is the root
		// OpenFileDialog lists.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		File music = new File(storage, "music");
		assertTrue(music.mkdirs());
		assertTrue(new File(storage, "a.mp3").createNewFile());
		assertTrue(new File(storage, "b.txt").createNewFile());
		assertTrue(new File(music, "c.mp3").createNewFile());
		// Keys are day, zero-based month and year, so "3 4 2031" is the 3rd of May 2031; no month
		// screen is needed here.
		Intent intent = new Intent(Ui.app(), AlarmActivity.class).putExtra("indb", "3 4 2031");
		AlarmActivity alarm = open(intent);

		alarm.findViewById(R.id.radio4).performClick();
		assertTrue(alarm.findViewById(R.id.btPickMusic).isEnabled());
		alarm.findViewById(R.id.btApply).performClick();
		// With the own-sound option chosen and no file picked, Apply only shows a toast and writes
		// no alarm row.
		assertEquals(alarm.getString(R.string.NoSelected), ShadowToast.getTextOfLatestToast());
		assertNull(Ui.stored("alarm_table", "3 4 2031", "alarm"));

		alarm.findViewById(R.id.btPickMusic).performClick();
		AlertDialog top = (AlertDialog) ShadowDialog.getLatestDialog();
		// At the root there is no '..' entry; b.txt is left out by the dialog's filter, while the
		// music folder is listed with a trailing slash.
		assertArrayEquals(new String[] { "a.mp3", "music/" }, items(top));
		shadowOf(top).clickOnItem(1);
		AlertDialog folder = (AlertDialog) ShadowDialog.getLatestDialog();
		// Inside the folder '..' comes first, so c.mp3 is item 1.
		assertArrayEquals(new String[] { "..", "c.mp3" }, items(folder));
		shadowOf(folder).clickOnItem(1);
		assertEquals("c.mp3", ((TextView) alarm.findViewById(R.id.tvMusicName)).getText().toString());

		alarm.findViewById(R.id.btApply).performClick();
		// The own sound is saved as "7" in the row, while its absolute path goes to the my_music
		// preference that the ringing screen reads.
		assertEquals("7", Ui.stored("alarm_table", "3 4 2031", "music"));
		assertEquals(new File(music, "c.mp3").getAbsolutePath(),
				PreferenceManager.getDefaultSharedPreferences(alarm).getString("my_music", null));
	}

	@Test
	public void compactLayoutOnlyOnLowScreens() {
		Intent intent = new Intent(Ui.app(), AlarmActivity.class).putExtra("indb", "3 4 2031");
		AlarmActivity low = open(intent);
		// The default test qualifiers give the low layout, where the picker is not a direct child
		// of alarm_lay; h700dp selects the taller layout, where it is.
		assertTrue(low.findViewById(R.id.tpAlarm).getParent() != low.findViewById(R.id.alarm_lay));
		RuntimeEnvironment.setQualifiers("h700dp");
		AlarmActivity high = open(intent);
		assertEquals(high.findViewById(R.id.alarm_lay), high.findViewById(R.id.tpAlarm).getParent());
	}

	@Test
	public void pathOfFileAndContentUrisOnly() throws Exception {
		Robolectric.setupContentProvider(Files.class, "files");
		// A file URI yields its path directly and a content URI the _data value the provider
		// returns; a row-less result or any other scheme gives null.
		assertEquals("/sdcard/a.mp3", AlarmActivity.getPath(Ui.app(), Uri.parse("file:///sdcard/a.mp3")));
		assertEquals("/music/b.mp3", AlarmActivity.getPath(Ui.app(), Uri.parse("content://files/b.mp3")));
		assertNull(AlarmActivity.getPath(Ui.app(), Uri.parse("content://files/none")));
		assertNull(AlarmActivity.getPath(Ui.app(), Uri.parse("http://example.com/a.mp3")));
	}

	/** A provider whose rows carry the file path in _data; "none" has no row. */
	public static class Files extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (!uri.getPath().equals("/none")) cursor.addRow(new Object[] { "/music" + uri.getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
