/*
 * Home-screen widget provider that shows today's date, yearly events, day events, tasks and the
 * alarm time from the calendar database. Each update opens DBCal and lets GetData fill the shared
 * text fields from tables keyed by today's date string. It then closes the database and pushes one
 * RemoteViews built from those fields to every widget id. onEnabled schedules a repeating
 * broadcast with a custom action, onReceive turns that broadcast into a full onUpdate, and
 * onDisabled cancels it with a matching PendingIntent.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

public class CalWidget extends AppWidgetProvider {

	/**
	 * These fields are set by GetData and read by onUpdate within the same call.
	 */
	Context contextW;
	DBCal dbcal;
	Cursor cursor_common, cursor_every, cursor_day, cursor_work, cursor_alarm;
	Calendar today;
	int day, month, year,dayWeek, firstDay, lastDay;
	String name_indb, name_indb_every;
	String Event_ev, Event_day, Work, Alarm;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		contextW = context;
		// The database must stay open until GetData has finished its queries and closed its
		// cursors.
		dbcal = new DBCal(contextW);
		dbcal.open();
        GetData();
        dbcal.close();
        
        RemoteViews widgetView = new RemoteViews(context.getPackageName(),R.layout.widget);
        // name_indb is "day month year" with a 0-based month, so the middle token goes straight to
        // MonthAsString; "5 2 <year>" shows as 5, the March string, then the year.
        String[] dateA= name_indb.split(" "); 
        widgetView.setTextViewText(R.id.tvDate,dateA[0]+" "+MonthAsString(Integer.parseInt(dateA[1]))+" "+dateA[2]);
        widgetView.setTextViewText(R.id.tvEv, Event_ev);
        widgetView.setTextViewText(R.id.tvDa, Event_day);
        widgetView.setTextViewText(R.id.tvWo, Work);
        widgetView.setTextViewText(R.id.tvAl, Alarm);

        for (int id : appWidgetIds) {
          appWidgetManager.updateAppWidget(id, widgetView);
        }
	}
	 /**
	  * Moves the calendar to the 1st to compute firstDay as a Monday-first column from 1 to 7:
	  * Sunday (DAY_OF_WEEK 1) gives 7-((8-1)%7)=7, Monday (2) gives 7-6=1, Saturday (7) gives
	  * 7-1=6. It then jumps to the last day, so lastDay holds the month length.
	  */
	 private void DateSet(){
	     	today = Calendar.getInstance();
	    	day = today.get(Calendar.DAY_OF_MONTH);
	    	month = today.get(Calendar.MONTH);
	    	year=today.get(Calendar.YEAR);
	    	dayWeek = today.get(Calendar.DAY_OF_WEEK);
	    	today.set(Calendar.DATE, today.getActualMinimum(Calendar.DAY_OF_MONTH));
	    	firstDay=(7-((8-today.get(Calendar.DAY_OF_WEEK))%7));
	    	today.set(Calendar.DATE, today.getActualMaximum(Calendar.DAY_OF_MONTH));
	    	lastDay=today.get(Calendar.DAY_OF_MONTH);
	    	}
	 /**
	  * Takes the 0-based index that Calendar.MONTH uses; any index outside 0..11 keeps "Err".
	  */
	 private String MonthAsString(int month) {
			String mon="Err";
				     switch(month) {
				     case 0:
				    	 mon=contextW.getString(R.string.Jan);
				         break;
				     case 1:
				    	 mon=contextW.getString(R.string.Feb);
				         break;
				     case 2:
				    	 mon=contextW.getString(R.string.Mar);
				        break;
				     case 3:
				    	 mon=contextW.getString(R.string.Apr);
				         break;
				     case 4:
				    	 mon=contextW.getString(R.string.May);
				        break;
				     case 5:
				    	 mon=contextW.getString(R.string.Jun);
				         break;
				     case 6:
				    	 mon=contextW.getString(R.string.Jul);
				         break;
				     case 7:
				    	 mon=contextW.getString(R.string.Aug);
				         break;
				     case 8:
				    	 mon=contextW.getString(R.string.Sep);
				         break;
				     case 9:
				    	 mon=contextW.getString(R.string.Okt);
				         break;
				     case 10:
				    	 mon=contextW.getString(R.string.Nov);
				         break;
				     case 11:
				    	 mon=contextW.getString(R.string.Dec);
				         break;
				     }
				     return mon;
				}
	/**
	 * The yearly key drops the year, so its row matches every year. Each section reads only the
	 * first row and joins the three slots into numbered lines. Any value of two characters or
	 * fewer is skipped, which includes the '0' column default. If there is no row, or every slot
	 * was skipped, the section falls back to its no-data string.
	 */
	private void GetData(){
		DateSet();
		name_indb=day+" "+month+" "+year;
    	name_indb_every=day+" "+month;
		cursor_common=dbcal.getAllData("common_table","name = ?", new String[]{name_indb});
	    cursor_every=dbcal.getAllData("every_table","name = ?", new String[]{name_indb_every});	    
	    cursor_day=dbcal.getAllData("day_table","name = ?", new String[]{name_indb});
	    cursor_work=dbcal.getAllData("works_table","name = ?", new String[]{name_indb});
	    cursor_alarm=dbcal.getAllData("alarm_table","name = ?", new String[]{name_indb});
	    Event_ev="";Event_day="";Work="";Alarm="";
	    String temp;
	    if (cursor_every.getCount()!=0) {
	    	cursor_every.moveToFirst();
	    	temp =cursor_every.getString(cursor_every.getColumnIndex(DBCal.COL_EVENTS1));
	    	if (temp.length()>2) Event_ev = Event_ev + "1. " + temp;
	    	temp =cursor_every.getString(cursor_every.getColumnIndex(DBCal.COL_EVENTS2));
	    	if (temp.length()>2) Event_ev = Event_ev + "\n2. " + temp;
	    	temp =cursor_every.getString(cursor_every.getColumnIndex(DBCal.COL_EVENTS3));
	    	if (temp.length()>2) Event_ev = Event_ev + "\n3. " + temp;
	    	// Any appended line is at least six characters long, so a length below 2 means nothing
	    	// was added.
	    	if (Event_ev.length()<2) Event_ev=contextW.getString(R.string.No_year_event);
	    }
	    else Event_ev=contextW.getString(R.string.No_year_event);
	    
	    if (cursor_day.getCount()!=0) {
	    	cursor_day.moveToFirst();
	    	temp =cursor_day.getString(cursor_day.getColumnIndex(DBCal.COL_EVENTS1));
	    	if (temp.length()>2) Event_day = Event_day + "1. " + temp;
	    	temp =cursor_day.getString(cursor_day.getColumnIndex(DBCal.COL_EVENTS2));
	    	if (temp.length()>2) Event_day = Event_day + "\n2. " + temp;
	    	temp =cursor_day.getString(cursor_day.getColumnIndex(DBCal.COL_EVENTS3));
	    	if (temp.length()>2) Event_day = Event_day + "\n3. " + temp;
	    	if (Event_day.length()<2) Event_day =contextW.getString(R.string.No_day_event);
	    }
	    else Event_day =contextW.getString(R.string.No_day_event);
	    if (cursor_work.getCount()!=0) {
	    	cursor_work.moveToFirst();
	    	temp =cursor_work.getString(cursor_work.getColumnIndex(DBCal.COL_WORK1));
	    	if (temp.length()>2) Work = Work + "1. " + temp;
	    	temp =cursor_work.getString(cursor_work.getColumnIndex(DBCal.COL_WORK2));
	    	if (temp.length()>2) Work = Work + "\n2. " + temp;
	    	temp =cursor_work.getString(cursor_work.getColumnIndex(DBCal.COL_WORK3));
	    	if (temp.length()>2) Work = Work + "\n3. " + temp;
	    	if (Work.length()<2) Work =contextW.getString(R.string.No_task);
	    }
	    else Work =contextW.getString(R.string.No_task);
	    if (cursor_alarm.getCount()!=0) {
	    	cursor_alarm.moveToFirst();
	    	temp=cursor_alarm.getString(cursor_alarm.getColumnIndex(DBCal.COL_ALARM));
	    	// The time is hours and minutes split on a colon, and each part is padded to two
	    	// digits, so "7:5" becomes "07:05".
	    	if (temp.length()>2){
	    		String[]timeA=temp.split(":");
	    		if(timeA[0].length()<2)timeA[0]="0"+timeA[0];
				if(timeA[1].length()<2)timeA[1]="0"+timeA[1];
	    		Alarm = timeA[0]+":"+timeA[1];
	    	    }
	    	else Alarm=contextW.getString(R.string.No_alarm);
	    }
	    else Alarm=contextW.getString(R.string.No_alarm);
	    // The cursors are closed here, before onUpdate closes the database.
	    cursor_common.close(); cursor_every.close(); cursor_day.close(); cursor_work.close(); cursor_alarm.close();
		}
	/**
	 * Runs when the first widget instance is added. It starts broadcasting the custom action to
	 * this provider now and then every 60000 ms, one minute. RTC does not wake a sleeping device.
	 */
	@Override
	public void onEnabled(Context context) {
		Log.d("myLog", "Enabled");
	    super.onEnabled(context);
	    Intent intent = new Intent(context, CalWidget.class);
	    intent.setAction( "update_all_widgets");
	    PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    
	    alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
	        60000, pIntent);
	}
	@Override
	public void onDisabled(Context context) {
	    super.onDisabled(context);
	        // Удаляем периодическое обновление (AlarmManager)
	    Intent intent = new Intent(context, CalWidget.class);
	    intent.setAction( "update_all_widgets");
	    // Built with the same component, action, request code and flags as in onEnabled, so it
	    // matches the scheduled intent and cancel stops it.
	    PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel( pIntent);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
	    // super dispatches the standard widget broadcasts. The custom alarm action gathers every
	    // id of this provider and runs the same onUpdate path.
	    super.onReceive(context, intent);

	    // проверяем, что пришло именно то, что нужно нам
	     if (intent.getAction().equalsIgnoreCase("update_all_widgets")) {
	    
	    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), this.getClass().getName());
	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
	    onUpdate(context, appWidgetManager, ids);
	     }
	  }
}
