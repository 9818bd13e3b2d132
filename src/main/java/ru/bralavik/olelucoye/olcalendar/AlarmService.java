/*
 * Keeps today's alarm scheduled in AlarmManager from the alarm_table row named "day month year"
 * (zero-based month), launching ExitAlarm with the row's music value when the time comes. Every
 * start reruns DateSet, which cancels the pending alarm and schedules it again only if today's
 * time is still ahead. Starts come from AlarmActivity after a change or from the service's own
 * daily repeat. onCreate also registers that repeat to restart the service at 00:01 each day. A
 * newly created service therefore runs DateSet twice: once from onCreate and once from
 * onStartCommand.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.util.Calendar;

	public class AlarmService extends Service {
		AlarmManager am, exam, ream;
		Cursor cursor;
		Calendar today, al, realarm;
		String alarm_temp = "";
		DBCal dbcal;
		String name_indb;
		long alarm_ms;
		int day, month, year;
		
		MediaPlayer mediaPlayer;
		
		PendingIntent pIntent;
	
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	
		@Override
		public void onCreate() {
			super.onCreate();
			DateSet();
			ReAlarm();
		}
		
		private void DateSet() {
			
			today = Calendar.getInstance();
			al = Calendar.getInstance();
			day = today.get(Calendar.DATE);
			month = today.get(Calendar.MONTH);
			year = today.get(Calendar.YEAR);
			name_indb = day + " " + month + " " + year;
			
			dbcal = new DBCal(this);
			dbcal.open();
			cursor = dbcal.getAllData("alarm_table", "name = ?", new String[] { name_indb });
			// A deleted or moved alarm must not ring, so the pending one is cancelled before today's
			// row is read again.
			am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// This PendingIntent must match the one scheduled below (same request code 0, same
			// target activity) for cancel to remove it. Intent extras are not part of that match.
			am.cancel(PendingIntent.getActivity(this, 0, new Intent(this, ExitAlarm.class), 0));
	
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				alarm_temp = cursor.getString(cursor.getColumnIndex("alarm"));
				if (alarm_temp.length() > 2) { // есть будильник
					String[] timeA = alarm_temp.split(":");
					// clear() zeroes seconds and milliseconds, so "7:5" becomes exactly
					// 07:05:00.000 today.
					al.clear();
					al.set(year, month, day,
							Integer.parseInt(timeA[0]), Integer.parseInt(timeA[1]));
					alarm_ms = al.getTimeInMillis();
					// A time already past today is skipped, not moved to tomorrow. The 00:01 run
					// the next day reads that day's own row.
					if (alarm_ms > System.currentTimeMillis()) { // только, если еще не прошло
						
					// назначить событие в AlarmManager
					Intent intent = new Intent(this, ExitAlarm.class);
						intent.putExtra("sound",
								cursor.getString(cursor.getColumnIndex("music")));
						intent.putExtra("act", "1");
						
						// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so the
						// new sound extra is the one delivered.
						pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
						am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						am.cancel(pIntent);
						am.set(AlarmManager.RTC_WAKEUP, alarm_ms, pIntent);
						
					}
				}
			}
			cursor.close();
			dbcal.close();
		}
	
		private void ReAlarm() {
			
			realarm = Calendar.getInstance();
			realarm.clear();
			// Calendar is lenient by default, so day + 1 past a month's end rolls over; for
			// example, 31 January becomes 1 February at 00:01.
			realarm.set(year, month, day + 1, 00, 01);

			Intent intentService = new Intent(this, AlarmService.class);

			PendingIntent pIntent = PendingIntent.getService(this, 0, intentService, 0);
			ream = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			ream.cancel(pIntent);
			// period 24 hours
			ream.setRepeating(AlarmManager.RTC, realarm.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
		}
		
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			DateSet();
			// START_REDELIVER_INTENT asks the system to restart the service with the last intent
			// if the process is killed.
			return Service.START_REDELIVER_INTENT;
		}

	}
