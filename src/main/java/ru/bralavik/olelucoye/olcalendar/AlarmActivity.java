/*
 * Lets the user set or clear one alarm for a single calendar day, identified by the "indb" extra
 * holding "day month year" with a zero-based month. onCreate reads that day's alarm_table row
 * through DBCal to preload the time picker. onApplyClick writes the chosen time and melody back,
 * creating the row on first use, and calls upDBCommon with green on apply or gray on delete. Both
 * buttons then start AlarmService so it reschedules today's alarm from the database. The DBCal
 * connection opened in onCreate stays open across clicks until onDestroy.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.Calendar;

	public class AlarmActivity extends Activity {

		Intent intent;
		DBCal dbcal;
		Cursor cursor;
		String indb, alarm;
		TimePicker tpAlarm;
		Button btApply, btDelAlarm, btPickMusic;
		LinearLayout alarm_lay;
		RadioButton radio1, radio2, radio3, radio4;
		TextView tvMusicName;
		SharedPreferences cal_opt;
		RadioGroup rgMusic;
		/**
		 * Set only by the file dialog callback and empty until a file is picked, which
		 * onApplyClick checks when the own-file option is selected.
		 */
		String filePath = "";
		
		int screenW, screenH;

		/**
		 * alarm_layout_min is chosen on screens under 600 pixels tall. Both layouts must contain
		 * every view id looked up below.
		 */
		int layout_cur;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics metricsB = new DisplayMetrics();
			display.getMetrics(metricsB);

			screenW = metricsB.widthPixels;
			screenH = metricsB.heightPixels;

			layout_cur = R.layout.alarm_layout;
			if (screenH < 600) 
				layout_cur = R.layout.alarm_layout_min;
			setContentView(layout_cur);
			
			cal_opt = PreferenceManager.getDefaultSharedPreferences(this);
			tpAlarm = (TimePicker) findViewById(R.id.tpAlarm);
			tpAlarm.setIs24HourView(true);

			// Defaults the picker to the current time. It is overwritten below if the day already
			// has an alarm.
			tpAlarm.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			tpAlarm.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));

			btApply = (Button) findViewById(R.id.btApply);
			btDelAlarm = (Button) findViewById(R.id.btDelAlarm);
			btPickMusic = (Button) findViewById(R.id.btPickMusic);

			rgMusic = (RadioGroup) findViewById(R.id.rgMusic);
			radio1 = (RadioButton) findViewById(R.id.radio1);
			radio2 = (RadioButton) findViewById(R.id.radio2);
			radio3 = (RadioButton) findViewById(R.id.radio3);
			radio4 = (RadioButton) findViewById(R.id.radio4);
			tvMusicName = (TextView) findViewById(R.id.tvMusicName);

			// Delete starts disabled and is enabled only once an alarm is found or applied.
			btDelAlarm.setEnabled(false);

			alarm_lay = (LinearLayout) findViewById(R.id.alarm_lay);

			intent = getIntent();
			indb = intent.getStringExtra("indb");
			// For example, indb "5 0 2015" gives a title of "5 ", then the R.string.Jan text, then
			// " 2015". Fewer than three parts would throw ArrayIndexOutOfBoundsException.
			String[] dateA = indb.split(" ");
			setTitle(dateA[0] + " " + MonthAsString(Integer.parseInt(dateA[1]))
					+ " " + dateA[2]);
			dbcal = new DBCal(this);
			dbcal.open();
			cursor = dbcal.getAllData("alarm_table", "name = ?", new String[] { indb });

			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				// Only the first matching row is read. A cleared alarm is stored as "0".
				alarm = cursor.getString(cursor
						.getColumnIndex("alarm"));
				// A stored time such as "7:5" (hour and minute without zero padding) has at least
				// three characters, while the cleared value "0" has one, so length > 2 separates a
				// set alarm from a cleared one.
				if (alarm.length() > 2) { // есть будильник
					btDelAlarm.setEnabled(true);
					String[] timeA = alarm.split(":");
					tpAlarm.setCurrentHour(Integer.parseInt(timeA[0]));
					tpAlarm.setCurrentMinute(Integer.parseInt(timeA[1]));
				}

			}
			cursor.close();
		}

		@Override
		protected void onDestroy() {
			dbcal.close();
			super.onDestroy();
		}

		/**
		 * Each case unchecks the other three buttons, so only the tapped one stays checked. Only
		 * radio4, the own-file option, enables the file picker button.
		 */
		public void onRadioClick(View v) {
			switch (v.getId()) {
			case R.id.radio1:
				btPickMusic.setEnabled(false);
				radio2.setChecked(false);
				radio3.setChecked(false);
				radio4.setChecked(false);
				break;
			case R.id.radio2:
				btPickMusic.setEnabled(false);
				radio1.setChecked(false);
				radio3.setChecked(false);
				radio4.setChecked(false);
				break;
			case R.id.radio3:
				btPickMusic.setEnabled(false);
				radio1.setChecked(false);
				radio2.setChecked(false);
				radio4.setChecked(false);
				break;
			case R.id.radio4:
				btPickMusic.setEnabled(true);
				radio1.setChecked(false);
				radio2.setChecked(false);
				radio3.setChecked(false);
				break;
			default:
				break;
			}
		}

		public void onPickMusic(View v) {

			// The dialog lists only names matching the case-sensitive regex ".*\.mp3", so files
			// ending in ".MP3" are not shown.
			OpenFileDialog fileDialog = new OpenFileDialog(this)
					.setFilter(".*\\.mp3")
					.setOpenDialogListener(
							new OpenFileDialog.OpenDialogListener() {
								@Override
								public void OnSelectedFile(String fileName) {
									filePath = fileName;
									// Only the last path segment is displayed, so
									// "/sdcard/Music/song.mp3" shows "song.mp3", while filePath
									// keeps the full path for GetMusic.
									String[] parsePath = filePath.split("/");
									int len = parsePath.length;
									tvMusicName.setText(parsePath[len - 1]);
								}
							});
			Log.d("myLog", "OFD run");
			fileDialog.show();
		}

		/**
		 * For a content Uri it queries the "_data" column and returns the first row's value. For a
		 * file Uri it returns the Uri's path. Every other case returns null, including an empty
		 * result or any exception during the query. The cursor is closed in finally on every path.
		 */
		public static String getPath(Context context, Uri uri)
				throws URISyntaxException {
			if ("content".equalsIgnoreCase(uri.getScheme())) {
				String[] projection = { "_data" };
				Cursor cursor = null;

				try {
					cursor = context.getContentResolver().query(uri, projection,
							null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow("_data");
					if (cursor.moveToFirst()) {
						return cursor.getString(column_index);
					}
				} catch (Exception e) {
					// Eat it
				} finally {
					if (cursor != null) cursor.close();
				}
			} else if ("file".equalsIgnoreCase(uri.getScheme())) {
				return uri.getPath();
			}

			return null;
		}

		public void onApplyClick(View v) {
			switch (v.getId()) {
			case R.id.btApply:

				// With the own-file option selected and nothing picked, a toast is shown and the
				// branch ends without touching the database.
				if (filePath == "" & radio4.isChecked()) {
					Toast.makeText(this, getString(R.string.NoSelected),
							Toast.LENGTH_SHORT).show();
					break; // No Apply
				}
				// When the day has no row yet, one is created so the upDBAlarm call below has a
				// record to write into.
				cursor = dbcal.getAllData("alarm_table", "name = ?", new String[] { indb });
				if (cursor.getCount() == 0)
					dbcal.addRecAlarm(indb); // запись в базу alarm, если записи
											// нет
				cursor.close();

				// Produces unpadded text such as "7:5" for 07:05, the form AlarmService splits on
				// ":".
				String str_alarm = tpAlarm.getCurrentHour() + ":"
						+ tpAlarm.getCurrentMinute();
				// When the own-file option is checked, GetMusic also commits the picked path to
				// preferences.
				dbcal.upDBAlarm(indb, str_alarm, GetMusic());
				dbcal.upDBCommon(indb, 3, Color.GREEN);

				btDelAlarm.setEnabled(true);
				// The service re-reads the database to schedule or cancel today's alarm, so it
				// must start after the writes above.
				startService(new Intent(this, AlarmService.class));
				break;
			case R.id.btDelAlarm:
				// Clearing resets the picker to now and stores "0", which the length checks here
				// and in AlarmService treat as no alarm. The current melody choice is still
				// written.
				Calendar now = Calendar.getInstance();
				tpAlarm.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
				tpAlarm.setCurrentMinute(now.get(Calendar.MINUTE));
				dbcal.upDBAlarm(indb, "0", GetMusic());
				dbcal.upDBCommon(indb, 3, Color.GRAY);
				btDelAlarm.setEnabled(false);
				startService(new Intent(this, AlarmService.class));
				break;

			default:
				break;
			}
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Each item launches its activity through the attached intent. Options has order 0, so
			// it is listed before About, which has order 1.
			MenuItem miA = menu.add(0, 2, 1, getString(R.string.About));

			miA.setIntent(new Intent(this, AboutActivity.class));
			MenuItem mi = menu.add(0, 1, 0, getString(R.string.OptionMenu));
			mi.setIntent(new Intent(this, CalendarOptions.class));
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		protected void onResume() {
			// Theme parsing follows the same rules as the about screen: missing keys default to
			// "1", and unmatched values keep the layout's drawables.
			int btn_view = Integer.parseInt(cal_opt.getString(
					"btn_view", "1"));
			int back_view = Integer.parseInt(cal_opt.getString(
					"back_view", "1"));
			switch (btn_view) {
			case 1:
				btApply.setBackgroundResource(R.drawable.red_btn);
				btDelAlarm.setBackgroundResource(R.drawable.red_btn);
				btPickMusic.setBackgroundResource(R.drawable.red_btn);
				break;
			case 2:
				btApply.setBackgroundResource(R.drawable.green_btn);
				btDelAlarm.setBackgroundResource(R.drawable.green_btn);
				btPickMusic.setBackgroundResource(R.drawable.green_btn);
				break;
			case 3:
				btApply.setBackgroundResource(R.drawable.blue_btn);
				btDelAlarm.setBackgroundResource(R.drawable.blue_btn);
				btPickMusic.setBackgroundResource(R.drawable.blue_btn);
				break;
			}

			switch (back_view) {
			case 1:
				alarm_lay.setBackgroundResource(R.drawable.yellowback);
				break;
			case 2:
				alarm_lay.setBackgroundResource(R.drawable.pinkback);
				break;
			case 3:
				alarm_lay.setBackgroundResource(R.drawable.greenback);
				break;
			}
			super.onResume();
		}

		/**
		 * Returns the raw resource id of the checked bundled melody, 7 for the own-file option
		 * after committing filePath under "my_music", or 0 when nothing is checked. The buttons
		 * are tested in order, so the first checked one wins.
		 */
		private int GetMusic() {
			int music = 0;
			if (radio1.isChecked())
				music = R.raw.klayman;
			else if (radio2.isChecked())
				music = R.raw.sam;
			else if (radio3.isChecked())
				music = R.raw.underground;
			else if (radio4.isChecked()) {
				music = 7;
				SharedPreferences.Editor ed = cal_opt.edit();
				ed.putString("my_music", filePath);
				ed.commit();

			}
			return music;
		}

		/**
		 * Maps a zero-based month, as given by Calendar.MONTH, to its localized name. Any value
		 * outside 0–11 gives "Err".
		 */
		private String MonthAsString(int month) {
			String out = "";
			switch (month) {
			case 0:
				out = getString(R.string.Jan);
				break;
			case 1:
				out = getString(R.string.Feb);
				break;
			case 2:
				out = getString(R.string.Mar);
				break;
			case 3:
				out = getString(R.string.Apr);
				break;
			case 4:
				out = getString(R.string.May);
				break;
			case 5:
				out = getString(R.string.Jun);
				break;
			case 6:
				out = getString(R.string.Jul);
				break;
			case 7:
				out = getString(R.string.Aug);
				break;
			case 8:
				out = getString(R.string.Sep);
				break;
			case 9:
				out = getString(R.string.Okt);
				break;
			case 10:
				out = getString(R.string.Nov);
				break;
			case 11:
				out = getString(R.string.Dec);
				break;
			default:
				out = "Err";
				break;
			}
			return out;
		}
	}
