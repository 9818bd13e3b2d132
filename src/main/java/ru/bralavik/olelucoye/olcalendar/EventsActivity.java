/*
 * Shows and edits up to three text events for one date, stored in two tables: "every_table" keyed
 * by the indb_every extra and "day_table" keyed by the indb extra. onCreate opens DBCal and calls
 * updateEventsText, which re-queries both rows, rebuilds the two text views, enables or disables
 * the add and delete buttons and writes a gray or red marker through upDBCommon. Button clicks
 * fill shared fields (current_table, indb_name, put_count, cursor_current, del_list) and then show
 * a dialog; the dialog listeners read those fields, write through upDBEvents and refresh again. A
 * slot counts as filled only when its text is longer than two characters.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class EventsActivity extends Activity {
	/**
	 * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog and
	 * onPrepareDialog.
	 */
	final int DIALOG_ADD = 1;
	final int DIALOG_DEL = 2;

	/**
	 * Replaced on each updateEventsText call, which closes the previous pair before querying
	 * again.
	 */
	Cursor cursor_every = null;
	Cursor cursor_day = null;
	/**
	 * Points at cursor_every or cursor_day while the delete dialog is open, so
	 * deleteOnClickListener can read the slots it shifts.
	 */
	Cursor cursor_current = null;
	/**
	 * Labels for the delete dialog, one for each filled slot counted from events1.
	 */
	String[] del_list;

	Button btAddEvery;
	Button btAddDay;
	Button btDelEvery;
	Button btDelDay;
	TextView tvEveryEvents;
	TextView tvDayEvents;
	TextView tvTitle1;
	TextView tvTitle2;
	EditText etTextEvent;
	LinearLayout events_lay;

	DBCal dbcal;
	Intent intent;
	String Event1;
	String Event2;
	String Event3;

	String NewEvent;
	/**
	 * Date key from the intent, split on spaces into day, zero-based month index and year.
	 */
	String indb;
	String indb_every;
	/**
	 * Key of the row the open dialog writes to, copied from indb or indb_every by onClick.
	 */
	String indb_name;
	String current_table; // "every_table" or "day_table"
	int every_count = 0;
	int day_count = 0;
	/**
	 * Slot index the add dialog writes to; it equals the count, so with only events1 filled it is
	 * 1, the next slot.
	 */
	int put_count; // Number of events in current table
	int screenW;
	SharedPreferences cal_opt;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_layout);
		cal_opt = PreferenceManager.getDefaultSharedPreferences(this);
		tvEveryEvents = (TextView) findViewById(R.id.tvEveryEvents);
		tvDayEvents = (TextView) findViewById(R.id.tvDayEvents);
		tvTitle1 = (TextView) findViewById(R.id.tvTitle1);
		tvTitle2 = (TextView) findViewById(R.id.tvTitle2);
		btAddEvery = (Button) findViewById(R.id.btAddEvery);
		btAddDay = (Button) findViewById(R.id.btAddDay);
		btDelEvery = (Button) findViewById(R.id.btDelEvery);
		btDelDay = (Button) findViewById(R.id.btDelDay);
		events_lay = (LinearLayout) findViewById(R.id.events_lay);
		tvEveryEvents.setMovementMethod(new ScrollingMovementMethod());
		tvDayEvents.setMovementMethod(new ScrollingMovementMethod());
		intent = getIntent();
		indb = intent.getStringExtra("indb");
		indb_every = intent.getStringExtra("indb_every");
		// For parts [day, 0, year] the title reads day, then the R.string.Jan text, then year.
		String[] dateA = indb.split(" ");
		setTitle(dateA[0]+" "+MonthAsString(Integer.parseInt(dateA[1]))+" "+dateA[2]);
		dbcal = new DBCal(this);
		dbcal.open();
		// Must run after dbcal.open, since it queries and may insert rows.
		updateEventsText();
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metricsB = new DisplayMetrics();
		display.getMetrics(metricsB);
		screenW = metricsB.widthPixels;			
		// Text size is a twentieth of the screen width in pixels, so a 720 px wide screen gives 36
		// px text.
		tvEveryEvents.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW/20);
		tvDayEvents.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW/20);
		tvTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW/20);
		tvTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW/20); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Options has order 0 and About order 1, so Options is listed first; each item starts its
		// activity through setIntent.
		MenuItem miA = menu.add(0, 2, 1, getString(R.string.About));
		miA.setIntent(new Intent(this, AboutActivity.class));
		MenuItem mi = menu.add(0, 1, 0, getString(R.string.OptionMenu));
		mi.setIntent(new Intent(this, CalendarOptions.class));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		// Read in onResume so changes made in CalendarOptions show on return; values outside 1 to
		// 3 leave the current backgrounds as they are.
		int btn_view = Integer.parseInt(cal_opt.getString("btn_view", "1"));
		int back_view = Integer.parseInt(cal_opt.getString("back_view", "1"));
		switch(btn_view) {
		case 1:
			btAddDay.setBackgroundResource(R.drawable.red_btn);
			btDelDay.setBackgroundResource(R.drawable.red_btn);
			btAddEvery.setBackgroundResource(R.drawable.red_btn);
			btDelEvery.setBackgroundResource(R.drawable.red_btn);
			break;
		case 2:
			btAddDay.setBackgroundResource(R.drawable.green_btn);
			btDelDay.setBackgroundResource(R.drawable.green_btn);
			btAddEvery.setBackgroundResource(R.drawable.green_btn);
			btDelEvery.setBackgroundResource(R.drawable.green_btn);
			break;
		case 3:
			btAddDay.setBackgroundResource(R.drawable.blue_btn);
			btDelDay.setBackgroundResource(R.drawable.blue_btn);
			btAddEvery.setBackgroundResource(R.drawable.blue_btn);
			btDelEvery.setBackgroundResource(R.drawable.blue_btn);
			break;
		}
		switch(back_view) {
		case 1:
			events_lay.setBackgroundResource(R.drawable.yellowback);
			break;
		case 2:
			events_lay.setBackgroundResource(R.drawable.pinkback);
			break;
		case 3:
			events_lay.setBackgroundResource(R.drawable.greenback);
			break;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		cursor_every.close();
		cursor_day.close();
		dbcal.close();
		super.onDestroy();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btAddEvery:
			current_table = "every_table";
			indb_name = indb_every;
			put_count = every_count;
			// removeDialog drops the cached dialog so onCreateDialog builds a new one, giving an
			// empty text field on each add.
			removeDialog(DIALOG_ADD);
			showDialog(DIALOG_ADD);
			break;
		case R.id.btDelEvery:
			// The cursor sits on its first row, placed there by updateEventsText; the delete
			// button is only enabled when that row has a filled slot.
			String temp1 = cursor_every.getString(cursor_every.getColumnIndex("events1"));
			String temp2 = cursor_every.getString(cursor_every.getColumnIndex("events2"));
			String temp3 = cursor_every.getString(cursor_every.getColumnIndex("events3"));
			del_list = new String[3];
			// The array shrinks from the end: with only events1 filled, events3 gives length 2 and
			// events2 then length 1, leaving just events1's text.
			if(temp3.length()>2) {del_list[2] = temp3;} else {del_list = new String[2];}
			if(temp2.length()>2) {del_list[1] = temp2;} else {del_list = new String[1];}
			if(temp1.length()>2) {del_list[0] = temp1;} else {
				Toast.makeText(this, getString(R.string.No_event2), Toast.LENGTH_SHORT).show();
				// Leaves the switch without opening a dialog.
				break;
				}
			current_table = "every_table";
			cursor_current = cursor_every;
			indb_name = indb_every;
			// Rebuilding is needed because the list items are fixed when the dialog is created
			// from del_list.
			removeDialog(DIALOG_DEL);
			showDialog(DIALOG_DEL);
			break;
		case R.id.btAddDay:
			current_table = "day_table";
			indb_name = indb;
			put_count = day_count;		
			removeDialog(DIALOG_ADD);
			showDialog(DIALOG_ADD);
			break;
		case R.id.btDelDay:
			temp1 = cursor_day.getString(cursor_day.getColumnIndex("events1"));
			temp2 = cursor_day.getString(cursor_day.getColumnIndex("events2"));
			temp3 = cursor_day.getString(cursor_day.getColumnIndex("events3"));
			del_list = new String[3];
			if(temp3.length()>2) {del_list[2] = temp3;} else {del_list = new String[2];}
			if(temp2.length()>2) {del_list[1] = temp2;} else {del_list = new String[1];}
			if(temp1.length()>2) {del_list[0] = temp1;} else {
				Toast.makeText(this, getString(R.string.No_event2), Toast.LENGTH_SHORT).show();
				break;
				}
			current_table = "day_table";
			cursor_current = cursor_day;
			indb_name = indb;
			removeDialog(DIALOG_DEL);
			showDialog(DIALOG_DEL);
			break;
		default:
			break;
		}
	}

	/**
	 * OK writes the typed text into slot put_count of row indb_name in current_table and redraws;
	 * Cancel falls to default and writes nothing.
	 */
	OnClickListener dialogOnClickListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				NewEvent = etTextEvent.getText().toString();
				dbcal.upDBEvents(current_table, indb_name, put_count, NewEvent);
				updateEventsText();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Item taps and Cancel fall to default; only OK acts. Deleting a slot shifts later slots up:
	 * removing slot 0 copies events2 into events1 and events3 into events2 and clears events3.
	 */
	OnClickListener deleteOnClickListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			ListView lv = ((AlertDialog)dialog).getListView();
			// ListView returns -1 when nothing is checked, so OK with no choice matches no branch
			// and changes nothing.
			int pos = lv.getCheckedItemPosition(); 
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				if(pos==2) {
					dbcal.upDBEvents(current_table, indb_name, pos, " "); 
					updateEventsText();
				}
				if(pos==1) {
					dbcal.upDBEvents(current_table, indb_name, pos, 
					cursor_current.getString(cursor_current.getColumnIndex("events3")));
					dbcal.upDBEvents(current_table, indb_name, pos+1, "");
					updateEventsText();
				}
				if(pos==0) {
					dbcal.upDBEvents(current_table, indb_name, pos, 
					cursor_current.getString(cursor_current.getColumnIndex("events2")));
					dbcal.upDBEvents(current_table, indb_name, pos+1, 
					cursor_current.getString(cursor_current.getColumnIndex("events3")));
					dbcal.upDBEvents(current_table, indb_name, pos+2, "");
					updateEventsText();
				}
				break;
			default:
				break;
			}

	}};

	/**
	 * Runs each time a dialog is shown, so etTextEvent always points at the field of the dialog
	 * now on screen.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_ADD:
			etTextEvent = (EditText)dialog.getWindow().findViewById(R.id.etTextEvent);
			break;
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id== DIALOG_ADD) {
			AlertDialog.Builder adbAdd = new AlertDialog.Builder(this);
			adbAdd.setTitle(getString(R.string.EnterEvent));
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_addevent, null);
			adbAdd.setView(view);
			adbAdd.setPositiveButton(getString(R.string.OK), dialogOnClickListener);
			adbAdd.setNeutralButton(getString(R.string.Cancel), dialogOnClickListener);
		dialog = adbAdd.create();
		} else if	(id== DIALOG_DEL) {
			AlertDialog.Builder adbDel = new AlertDialog.Builder(this);
			adbDel.setTitle(getString(R.string.DelEvent));
			// -1 leaves no item checked at first.
			adbDel.setSingleChoiceItems(del_list, -1, deleteOnClickListener);
			adbDel.setPositiveButton(getString(R.string.OK), deleteOnClickListener);
			adbDel.setNeutralButton(getString(R.string.Cancel), deleteOnClickListener);
			dialog = adbDel.create();	
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Each count ends as the number of the highest filled slot, and it drives both the button
	 * states and put_count.
	 */
	private void updateEventsText() {
		if (cursor_every != null) cursor_every.close();
		if (cursor_day != null) cursor_day.close();
		cursor_every = dbcal.getAllData("every_table", "name = ?", new String[]{indb_every});
		cursor_day = dbcal.getAllData("day_table", "name = ?", new String[]{indb});
		every_count = 0;
		day_count = 0;
		String str_every_temp;
		if(cursor_every.getCount()==0) {
			// A missing row gets an empty record; the cursor is not re-queried, so the count stays
			// 0 and the No_event text is shown.
			dbcal.addRecEvery(indb_every);
		} else {
			cursor_every.moveToFirst();
			str_every_temp = cursor_every.getString(cursor_every.getColumnIndex("events1"));

			if(str_every_temp.length()>2) {
				every_count = 1;
				tvEveryEvents.setText("1. " + str_every_temp);
			}

			str_every_temp = cursor_every.getString(cursor_every.getColumnIndex("events2"));
			if(str_every_temp.length()>2) {
				every_count = 2;
				tvEveryEvents.append("\n" + "2. " + str_every_temp);
			}

			str_every_temp = cursor_every.getString(cursor_every.getColumnIndex("events3"));
			if(str_every_temp.length()>2) {
				every_count = 3;
				tvEveryEvents.append("\n" + "3. " + str_every_temp);
			}
		}
		if(every_count==0) { tvEveryEvents.setText(getString(R.string.No_event)); }

		// Add is allowed while a slot is free; delete only when at least one is filled.
		btAddEvery.setEnabled(every_count < 3);
		btDelEvery.setEnabled(every_count > 0);
		// Get events from DAY_TABLE:
		if(cursor_day.getCount()==0) {
			dbcal.addRecDay(indb);
		} else {
			cursor_day.moveToFirst();
			str_every_temp = cursor_day.getString(cursor_day.getColumnIndex("events1"));

			if(str_every_temp.length()>2) {
				day_count = 1;
				tvDayEvents.setText("1. " + str_every_temp);
			}
			str_every_temp = cursor_day.getString(cursor_day.getColumnIndex("events2"));
			if(str_every_temp.length()>2) {
				day_count = 2;
				tvDayEvents.append("\n" + "2. " + str_every_temp);
			}
			str_every_temp = cursor_day.getString(cursor_day.getColumnIndex("events3"));
			if(str_every_temp.length()>2) {
				day_count = 3;
				tvDayEvents.append("\n" + "3. " + str_every_temp);
			}
		}
		if(day_count==0) { tvDayEvents.setText(getString(R.string.No_event)); }
			
		btAddDay.setEnabled(day_count < 3);
		btDelDay.setEnabled(day_count > 0);
		// Writes the day's marker with id 1: gray when neither table has an event for this date,
		// red otherwise.
		if (day_count==0 & every_count==0) {
			dbcal.upDBCommon(indb, 1, Color.GRAY);
		} else {
			dbcal.upDBCommon(indb, 1, Color.RED);
		};
	}



	/**
	 * Month index is zero-based, 0 for January through 11 for December; any other value yields
	 * "Err".
	 */
	private String MonthAsString(int month) {
		String monthName;
		switch(month) {
			case 0: monthName = getString(R.string.Jan); break;
			case 1: monthName = getString(R.string.Feb); break;
			case 2: monthName = getString(R.string.Mar); break;
			case 3: monthName = getString(R.string.Apr); break;
			case 4: monthName = getString(R.string.May); break;
			case 5: monthName = getString(R.string.Jun); break;
			case 6: monthName = getString(R.string.Jul); break;
			case 7: monthName = getString(R.string.Aug); break;
			case 8: monthName = getString(R.string.Sep); break;
			case 9: monthName = getString(R.string.Okt); break;
		    case 10: monthName = getString(R.string.Nov); break;
		    case 11: monthName = getString(R.string.Dec); break;
		    default: monthName = "Err";
		}
		return monthName;
	}

}
