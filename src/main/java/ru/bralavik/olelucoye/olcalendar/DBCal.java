/*
 * Wraps the app's SQLite database of five tables, each keyed by a unique text name column. One
 * table holds integer flags, three hold three text slots each for yearly events, day events and
 * tasks, and one holds alarms with a time text and a sound integer. Callers must call open first,
 * because every query, insert, delete and update uses the handle it sets, and call close
 * afterwards. Rows are inserted with only the name set, so their slots start at the defaults, and
 * the update methods then fill one slot at a time.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBCal {
	public static final String COL_NAME = "name";
	public static final String COL_ID = "_id";
	public static final String COL_EVENTS = "events";
	public static final String COL_WORKS = "works";
	public static final String COL_ALARM = "alarm";
	public static final String COL_EVENTS1 = "events1";
	public static final String COL_EVENTS2 = "events2";
	public static final String COL_EVENTS3 = "events3";
	public static final String COL_WORK1 = "work1";
	public static final String COL_WORK2 = "work2";
	public static final String COL_WORK3 = "work3";
	public static final String COL_MUSIC = "music";
	private static final String DB_NAME = "db_cal";
	private static final int DB_VER = 1;
	private static final String DB_COMMON_TABLE = "common_table";
	private static final String DB_EVERYEVENTS_TABLE = "every_table";
	private static final String DB_DAYEVENTS_TABLE = "day_table";
	private static final String DB_WORKS_TABLE = "works_table";
	private static final String DB_ALARM_TABLE = "alarm_table";
	
	// команды создания таблиц
	public static final String DB_CREATE =
			"create table " + DB_COMMON_TABLE + " (" + COL_ID
			+ " integer primary key autoincrement, " + COL_NAME
			+ " text unique, " + COL_EVENTS + " integer, " + COL_WORKS + " integer, " + COL_ALARM + " integer" +	");";
	
	/**
	 * Slots default to '0'; readers such as the widget treat it as empty because it is no longer
	 * than two characters.
	 */
	public static final String DB_CREATE_EVERY =
			"create table " + DB_EVERYEVENTS_TABLE + " (" + COL_ID
			+ " integer primary key autoincrement, " + COL_NAME
			+ " text unique, " + COL_EVENTS1 + " text default '0'," +
								 COL_EVENTS2 + " text default '0'," +
								 COL_EVENTS3 + " text default '0'" +
					");";
	
	public static final String DB_CREATE_DAY =
			"create table " + DB_DAYEVENTS_TABLE + " (" + COL_ID
			+ " integer primary key autoincrement, " + COL_NAME
			+ " text unique, " + COL_EVENTS1 + " text default '0'," +
								 COL_EVENTS2 + " text default '0'," +
								 COL_EVENTS3 + " text default '0'" +
					");";
	public static final String DB_CREATE_WORKS =
			"create table " + DB_WORKS_TABLE + " (" + COL_ID
			+ " integer primary key autoincrement, " + COL_NAME
			+ " text unique, " + COL_WORK1 + " text default '0'," +
								 COL_WORK2 + " text default '0'," +
								 COL_WORK3 + " text default '0'" +
					");";
	public static final String DB_CREATE_ALARM =
			"create table " + DB_ALARM_TABLE + " (" + COL_ID
			+ " integer primary key autoincrement, " + COL_NAME
			+ " text unique, " + COL_ALARM + " text default '0', " +
								 COL_MUSIC + " integer" +
					");";
	private final Context mCtx;
	private DBHelper mDBHelper;
	private SQLiteDatabase mDB;

	public DBCal(Context ctx) {
		mCtx = ctx;
	}

	// открыть подключение
	public void open() {
		// Each call builds a new helper. getWritableDatabase creates the database and runs
		// onCreate on first use.
		mDBHelper = new DBHelper(mCtx, DB_NAME, null, DB_VER);
		mDB = mDBHelper.getWritableDatabase();
	}

	// закрыть подключение
	public void close() {
		// The null check lets close be called before open without failing.
		if (mDBHelper != null)
			mDBHelper.close();
	}

	// получить все данные из таблицы
	public Cursor getAllData(String name_table, String selection, String[] argument) {
		// A null column list returns every column; selection uses ? placeholders filled from
		// argument, and the caller must close the returned cursor.
		return mDB.query(name_table, null, selection, argument, null, null, null);
	}
	//удалить запись из таблицы
	public void delRec(String name_table,String name) {
	mDB.delete(name_table, COL_NAME + " = ?", new String[] { name });
	}
	//добавить запись в общую таблицу
	public void addRec(String Name,int Events,int Works,int Alarm){
		ContentValues cv = new ContentValues();
	    cv.put(COL_NAME,Name);
	    cv.put(COL_EVENTS,Events);
	    cv.put(COL_WORKS,Works);
	    cv.put(COL_ALARM,Alarm);
	    // Because name is unique, inserting an existing name makes insert return -1 and log the
	    // error instead of throwing, and the old row stays unchanged; the other add methods behave
	    // the same way.
	    mDB.insert(DB_COMMON_TABLE,null,cv);
	}
	//добавить запись в таблицу ежегодных событий
	public void addRecEvery(String Name){
		ContentValues cv = new ContentValues();
	    cv.put(COL_NAME,Name);
	    mDB.insert(DB_EVERYEVENTS_TABLE,null,cv);
	}
	//добавить запись в таблицу ежедневных событий
	public void addRecDay(String Name){
		ContentValues cv = new ContentValues();
	    cv.put(COL_NAME,Name);
	    mDB.insert(DB_DAYEVENTS_TABLE,null,cv);
	}
	//добавить запись в таблицу задачь
	public void addRecWork(String Name){
		ContentValues cv = new ContentValues();
	    cv.put(COL_NAME,Name);
	    mDB.insert(DB_WORKS_TABLE,null,cv);
	}
	//добавить запись в таблицу будильников
		public void addRecAlarm(String Name){
			ContentValues cv = new ContentValues();
		    cv.put(COL_NAME,Name);
		    mDB.insert(DB_ALARM_TABLE,null,cv);
		}
	// обновить таблицу событий
	public void upDBEvents(String table,String name, int count, String textEvent) {
		// count picks the slot from 0: 0 writes events1, 1 writes events2, 2 writes events3. The
		// table argument lets the same method write the yearly or the day table.
		ContentValues cv = new ContentValues();
		if (count == 0)
			cv.put(COL_EVENTS1, textEvent);
		if (count == 1)
			cv.put(COL_EVENTS2, textEvent);
		if (count == 2)
			cv.put(COL_EVENTS3, textEvent);
		mDB.update(table, cv, COL_NAME + " = ?", new String[] { name });
	}
	//обновить общую таблицу
	public void upDBCommon(String name,int count, int status){
		// Here count starts at 1, unlike the slot updates: 1 sets events, 2 works and 3 alarm.
		ContentValues cv = new ContentValues();
		if (count == 1)
			cv.put(COL_EVENTS, status);
		if (count == 2)
			cv.put(COL_WORKS, status);
		if (count == 3)
			cv.put(COL_ALARM, status);
		mDB.update(DB_COMMON_TABLE, cv, COL_NAME + " = ?", new String[] { name });
	}
	//обновить таблицу дел
	public void upDBWorks(String name, int count, String textWork) {
		ContentValues cv = new ContentValues();
		if (count == 0)
			cv.put(COL_WORK1, textWork);
		if (count == 1)
			cv.put(COL_WORK2, textWork);
		if (count == 2)
			cv.put(COL_WORK3, textWork);
		mDB.update(DB_WORKS_TABLE, cv, COL_NAME + " = ?", new String[] { name });
	}
	public void upDBAlarm(String name, String textAlarm,int sound) {
		// Writes the time text and the sound value together. An update changes no rows when the
		// name is absent, so addRecAlarm must run first.
		ContentValues cv = new ContentValues();
			cv.put(COL_ALARM, textAlarm);
			cv.put(COL_MUSIC, sound);
		mDB.update(DB_ALARM_TABLE, cv, COL_NAME + " = ?", new String[] { name });
	}
	// класс по созданию и управлению БД
	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// создаем таблицу
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE);//общая таблица
			db.execSQL(DB_CREATE_EVERY);//таблица ежегодных событий
			db.execSQL(DB_CREATE_DAY);//таблица ежедневных событий
			db.execSQL(DB_CREATE_WORKS);//таблица дел
			db.execSQL(DB_CREATE_ALARM);//таблица будильников
			Log.d("myLog", "BD Ok");
		}

		/**
		 * Raising DB_VER calls this method, which leaves the existing tables unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
