/*
 * Shows one month of a calendar as a six-by-seven grid of DateOrgControl cells, Monday first, with
 * a month picture, colored status marks per day read from a database, and an ad banner. onCreate
 * applies the saved language, finds all views, computes the current month with DateSet, opens
 * DBCal and starts AlarmService. onResume applies the saved color theme and fills the grid through
 * CalendarSolid, which clears the cells, writes each date, loads its statuses in setStatuses and
 * marks today. Horizontal swipes or the arrow buttons move the shared Calendar today by one month
 * and refill the grid. A tap on a filled cell stores its database keys in name_indb and
 * name_indb_every and opens a three-item dialog that starts the matching activity for that date.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnTouchListener {

	TextView tvMonth, tvYear;
	TextView tvPon, tvVto, tvSre, tvChet, tvPyat, tvSub, tvVos;

	/**
	 * Forty-two day cells laid out as six rows of seven; cell n sits in row (n-1)/7 and column
	 * (n-1)%7+1, where column 1 is Monday, and CalendarSolid maps grid position i to docI.
	 */
	DateOrgControl doc1, doc2, doc3, doc4, doc5, doc6, doc7;
	DateOrgControl doc8, doc9, doc10, doc11, doc12, doc13, doc14;
	DateOrgControl doc15, doc16, doc17, doc18, doc19, doc20, doc21;
	DateOrgControl doc22, doc23, doc24, doc25, doc26, doc27, doc28;
	DateOrgControl doc29, doc30, doc31, doc32, doc33, doc34, doc35;
	DateOrgControl doc36, doc37, doc38, doc39, doc40, doc41, doc42;

	Button btBefore, btAfter;

	/**
	 * Kept so the anonymous dialog listener, where this is the listener, can still build intents
	 * from the activity.
	 */
	Context mainctx = this;
	/**
	 * Built by myClickListener for the chosen item and started right after the date's row is
	 * checked.
	 */
	Intent intent;
	/**
	 * Animation chosen by the last swipe; it stays null until the first swipe and is never reset
	 * afterwards.
	 */
	Animation anim = null;

	/**
	 * Working Calendar: DateSet leaves it on the last day of the current month, and onBtnClick
	 * moves it from there month by month.
	 */
	Calendar today; // текущее время, дата

	/**
	 * day, month and year keep the real date fixed by DateSet, with month zero-based as in
	 * Calendar (January is 0); CellSolid compares against them to highlight today.
	 */
	int day; // текущий день
	int month, year; // месяц и год
	int dayWeek; // день недели
	/**
	 * firstDay is the column (1 = Monday to 7 = Sunday) of the 1st of the month; lastDay is the
	 * number of days in it, not a column.
	 */
	int firstDay, lastDay; // дни начала и конца месяца

	/**
	 * The same values for the month being shown; onCreate copies them from the real-date fields
	 * and onBtnClick recomputes them.
	 */
	int cur_day; // номер дня текущей даты
	int cur_month, cur_year; // месяц и год текущей даты
	int cur_dayWeek; // день недели текущей даты
	int cur_firstDay, cur_lastDay; // дни начала и конца текущего месяца
	int screenW, screenH;

	/**
	 * Coordinates of the last ACTION_DOWN and ACTION_UP, relative to the touched view; only the x
	 * difference decides between swipe and tap.
	 */
	float xDown = 0, yDown = 0;
	float xUp = 0, yUp = 0;

	LinearLayout MonPic;
	LinearLayout llTouch;
	LinearLayout llAnim;
	LinearLayout main_lay;

	DBCal dbcal; // работа с базой
	/**
	 * Shared cursor field; setStatuses and myClickListener each assign and close it within one
	 * call.
	 */
	Cursor cursor; // курсор для таблицы базы.

	/**
	 * Key of the tapped date: date, zero-based month and year joined by spaces, e.g. 5 March 2024
	 * gives "5 2 2024"; name_indb_every drops the year ("5 2") to match rows by day and month
	 * alone.
	 */
	String name_indb; // имя даты в базе (день/месяц/год)
	String name_indb_every; // аналогично для еженедельных напоминалок

	/**
	 * Pixel size of the month picture, stored once it has been laid out; CalendarResize derives
	 * the font from the width.
	 */
	int MonPic_W, MonPic_H;

    private AdView adView;

    /**
     * Default shared preferences: lang_view is read in onCreate, btn_view and back_view in
     * onResume.
     */
    SharedPreferences cal_opt;
    private String lang;
    private Locale locale;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // ### установка языка #####////
        cal_opt = PreferenceManager.getDefaultSharedPreferences(this);

        // The language is applied before setContentView so the layout and later getString calls
        // use the chosen locale; it is kept in lang for onConfigurationChanged.
        lang = cal_opt.getString("lang_view","default");
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);
        // ###########

        // Явно определяется разрешение экрана
        Display display = getWindowManager().getDefaultDisplay();
        // Screen size in pixels, used below for the title bar choice and the banner height.
        DisplayMetrics metricsB = new DisplayMetrics();
        display.getMetrics(metricsB);
        screenW = metricsB.widthPixels;
        screenH = metricsB.heightPixels;

        // requestWindowFeature must be called before setContentView, so this check has to stay
        // above it; screens under 600 px high get no title bar.
        if (screenH<600) {requestWindowFeature(Window.FEATURE_NO_TITLE);} // без заголовка
        
		setContentView(R.layout.activity_main);

        // Вызов рекламы
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);
        
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.llReclama);
        LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Banner container height in pixels: 60 when the screen is narrower than 350 px, otherwise
        // 100.
        if (screenW<350) {
            lparam.height = 60;
            layout.setLayoutParams(lparam);
            layout.addView(adView);
        } else {
            lparam.height = 100;
            layout.setLayoutParams(lparam);
            layout.addView(adView);
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
		// /////////////////////////////////////////
		// определение текущей даты
		// /////////////////////////////////////////

		DateSet();

		// /////////////////////////////////////////
		// создание таблицы в базе
		// /////////////////////////////////////////

		dbcal = new DBCal(this);
		// Opened before any cell is filled, since setStatuses and the dialog listener query it;
		// closed in onDestroy.
		dbcal.open();

		// /////////////////////////////////////////
		// считываем разметку (ячейки с датами)
		// /////////////////////////////////////////

		doc1 = (DateOrgControl) findViewById(R.id.docPn1);
		doc2 = (DateOrgControl) findViewById(R.id.docVt1);
		doc3 = (DateOrgControl) findViewById(R.id.docSr1);
		doc4 = (DateOrgControl) findViewById(R.id.docCht1);
		doc5 = (DateOrgControl) findViewById(R.id.docPt1);
		doc6 = (DateOrgControl) findViewById(R.id.docSb1);
		doc7 = (DateOrgControl) findViewById(R.id.docVs1);

		doc8 = (DateOrgControl) findViewById(R.id.docPn2);
		doc9 = (DateOrgControl) findViewById(R.id.docVt2);
		doc10 = (DateOrgControl) findViewById(R.id.docSr2);
		doc11 = (DateOrgControl) findViewById(R.id.docCht2);
		doc12 = (DateOrgControl) findViewById(R.id.docPt2);
		doc13 = (DateOrgControl) findViewById(R.id.docSb2);
		doc14 = (DateOrgControl) findViewById(R.id.docVs2);

		doc15 = (DateOrgControl) findViewById(R.id.docPn3);
		doc16 = (DateOrgControl) findViewById(R.id.docVt3);
		doc17 = (DateOrgControl) findViewById(R.id.docSr3);
		doc18 = (DateOrgControl) findViewById(R.id.docCht3);
		doc19 = (DateOrgControl) findViewById(R.id.docPt3);
		doc20 = (DateOrgControl) findViewById(R.id.docSb3);
		doc21 = (DateOrgControl) findViewById(R.id.docVs3);

		doc22 = (DateOrgControl) findViewById(R.id.docPn4);
		doc23 = (DateOrgControl) findViewById(R.id.docVt4);
		doc24 = (DateOrgControl) findViewById(R.id.docSr4);
		doc25 = (DateOrgControl) findViewById(R.id.docCht4);
		doc26 = (DateOrgControl) findViewById(R.id.docPt4);
		doc27 = (DateOrgControl) findViewById(R.id.docSb4);
		doc28 = (DateOrgControl) findViewById(R.id.docVs4);

		doc29 = (DateOrgControl) findViewById(R.id.docPn5);
		doc30 = (DateOrgControl) findViewById(R.id.docVt5);
		doc31 = (DateOrgControl) findViewById(R.id.docSr5);
		doc32 = (DateOrgControl) findViewById(R.id.docCht5);
		doc33 = (DateOrgControl) findViewById(R.id.docPt5);
		doc34 = (DateOrgControl) findViewById(R.id.docSb5);
		doc35 = (DateOrgControl) findViewById(R.id.docVs5);

		doc36 = (DateOrgControl) findViewById(R.id.docPn6);
		doc37 = (DateOrgControl) findViewById(R.id.docVt6);
		doc38 = (DateOrgControl) findViewById(R.id.docSr6);
		doc39 = (DateOrgControl) findViewById(R.id.docCht6);
		doc40 = (DateOrgControl) findViewById(R.id.docPt6);
		doc41 = (DateOrgControl) findViewById(R.id.docSb6);
		doc42 = (DateOrgControl) findViewById(R.id.docVs6);

		tvMonth = (TextView) findViewById(R.id.tvMonth);
		tvYear = (TextView) findViewById(R.id.tvYear);

		tvPon = (TextView) findViewById(R.id.tvPon);
		tvVto = (TextView) findViewById(R.id.tvVto);
		tvSre = (TextView) findViewById(R.id.tvSre);
		tvChet = (TextView) findViewById(R.id.tvChet);
		tvPyat = (TextView) findViewById(R.id.tvPyat);
		tvSub = (TextView) findViewById(R.id.tvSub);
		tvVos = (TextView) findViewById(R.id.tvVos);

		// читаем кнопки с надписями << и >>
		btBefore = (Button) findViewById(R.id.btBefore);
		btAfter = (Button) findViewById(R.id.btAfter);

		main_lay = (LinearLayout) findViewById(R.id.main_lay);// задний фон
		// формы

		llTouch = (LinearLayout) findViewById(R.id.llTouch);
		MonPic = (LinearLayout) findViewById(R.id.MonPic);
		llTouch.setOnTouchListener(this);

		// /////////////////////////////////////////
		// начинаем работать с таблицей
		// /////////////////////////////////////////

		cur_month = month;
		cur_year = year;
		cur_firstDay = firstDay;
		cur_lastDay = lastDay;

		// The picture's width is zero until layout has run, so it is read in a runnable queued on
		// the UI thread, by which time the view has normally been laid out, and the fonts are then
		// scaled to it.
		MonPic.post(new Runnable(){ public void run() 
		{	MonPic_W = MonPic.getWidth(); MonPic_H = MonPic.getHeight();
		CalendarResize(MonPic_W);}});

		startService(new Intent(this, AlarmService.class));

	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Reapplies the language read in onCreate, so the resources keep the saved language after
    	// the configuration changes.
    	super.onConfigurationChanged(newConfig);
    	locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);
    }

	 /**
	  * Each item opens its activity through setIntent. The order values place the options item (0)
	  * before About (1), even though About is added first.
	  */
	 public boolean onCreateOptionsMenu(Menu menu) {
	        MenuItem miA = menu.add(0, 2, 1, getString(R.string.About));
	        miA.setIntent(new Intent(this, AboutActivity.class));
	        MenuItem mi = menu.add(0, 1, 0, getString(R.string.OptionMenu)); // add(группа, id, порядок, заголовок)
	        mi.setIntent(new Intent(this, CalendarOptions.class));
	        return super.onCreateOptionsMenu(menu);
	 }
	 
    /**
     * Pauses the banner together with the activity; onResume resumes it.
     */
    @Override
    public void onPause()
    {adView.pause(); super.onPause();}

    /**
     * Releases the banner and closes the database opened in onCreate.
     */
    @Override
    public void onDestroy()
    {adView.destroy(); dbcal.close(); super.onDestroy();}

    @Override
    protected void onResume() {

    	// Theme settings are stored as strings, so a non-numeric value makes parseInt throw
    	// NumberFormatException. The defaults "1" give red buttons and the yellow background;
    	// values other than 1 to 3 leave the current drawables unchanged.
    	int btn_view = Integer.parseInt(cal_opt.getString("btn_view","1"));
    	int back_view = Integer.parseInt(cal_opt.getString("back_view","1"));
    	
    	switch  (btn_view) {    	case 1: 
    		btAfter.setBackgroundResource(R.drawable.red_btn);
    		btBefore.setBackgroundResource(R.drawable.red_btn);
    	break;
    	case 2: 
    		btAfter.setBackgroundResource(R.drawable.green_btn);
    		btBefore.setBackgroundResource(R.drawable.green_btn);
    	break;
    	case 3: 
    		btAfter.setBackgroundResource(R.drawable.blue_btn);
    		btBefore.setBackgroundResource(R.drawable.blue_btn);
    	break;    	}

    	switch  (back_view) {    	case 1: main_lay.setBackgroundResource(R.drawable.yellowback);
    	break;
    	case 2: main_lay.setBackgroundResource(R.drawable.pinkback);
    	break;
    	case 3: main_lay.setBackgroundResource(R.drawable.greenback);
    	    	break;    	}

    	// Runs on every return to the activity, so theme changes and database edits made elsewhere
    	// show up, and it refills the month on screen (cur_ fields), not the real one. MonPic_W
    	// stays 0 until the runnable posted in onCreate has stored the real width.
    	CalendarResize(MonPic_W);
		CalendarSolid(cur_firstDay, cur_lastDay);
		super.onResume();
		adView.resume();
    }
	
	// ###### Процедура определения текущей даты
	private void DateSet() {
		// /////////////////////////////////////////
		// определение текущей даты
		// /////////////////////////////////////////
		today = Calendar.getInstance();
		// Calendar's DAY_OF_WEEK counts Sunday as 1 and Saturday as 7.
		day = today.get(Calendar.DAY_OF_MONTH); // текущий день
		month = today.get(Calendar.MONTH); // текущий месяц
		year = today.get(Calendar.YEAR); // текущий год
		dayWeek = today.get(Calendar.DAY_OF_WEEK); // день недели

		today.set(Calendar.DAY_OF_MONTH, today
				.getActualMinimum(Calendar.DAY_OF_MONTH));
		// Converts Sunday-first DAY_OF_WEEK to a Monday-first column: Monday (2) gives 7-(6%7)=1,
		// Saturday (7) gives 7-1=6, Sunday (1) gives 7-(7%7)=7.
		firstDay = 7 - ((8 - today.get(Calendar.DAY_OF_WEEK)) % 7); // столбец первого числа (1 = понедельник)

		// Leaves today on the last day of the month; onBtnClick starts from this position when it
		// adds or subtracts a month.
		today.set(Calendar.DAY_OF_MONTH, today
				.getActualMaximum(Calendar.DAY_OF_MONTH));

		lastDay = today.get(Calendar.DAY_OF_MONTH);
	}

	// ###### Изменение размеров шрифта в зависимости от размеров картинки
	private void CalendarResize(int size) {
		// The font size in pixels is the picture width divided by 10.5 and truncated, e.g. a width
		// of 630 gives 60; every cell, the month and year labels and the weekday headers get the
		// same size.
		int font = (int) (size / 10.5);

		doc1.setSizeFont(font);
		doc2.setSizeFont(font);
		doc3.setSizeFont(font);
		doc4.setSizeFont(font);
		doc5.setSizeFont(font);
		doc6.setSizeFont(font);
		doc7.setSizeFont(font);

		doc8.setSizeFont(font);
		doc9.setSizeFont(font);
		doc10.setSizeFont(font);
		doc11.setSizeFont(font);
		doc12.setSizeFont(font);
		doc13.setSizeFont(font);
		doc14.setSizeFont(font);

		doc15.setSizeFont(font);
		doc16.setSizeFont(font);
		doc17.setSizeFont(font);
		doc18.setSizeFont(font);
		doc19.setSizeFont(font);
		doc20.setSizeFont(font);
		doc21.setSizeFont(font);

		doc22.setSizeFont(font);
		doc23.setSizeFont(font);
		doc24.setSizeFont(font);
		doc25.setSizeFont(font);
		doc26.setSizeFont(font);
		doc27.setSizeFont(font);
		doc28.setSizeFont(font);

		doc29.setSizeFont(font);
		doc30.setSizeFont(font);
		doc31.setSizeFont(font);
		doc32.setSizeFont(font);
		doc33.setSizeFont(font);
		doc34.setSizeFont(font);
		doc35.setSizeFont(font);

		doc36.setSizeFont(font);
		doc37.setSizeFont(font);
		doc38.setSizeFont(font);
		doc39.setSizeFont(font);
		doc40.setSizeFont(font);
		doc41.setSizeFont(font);
		doc42.setSizeFont(font);

		tvMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, font); // отображаем
		tvYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, font); // текущий месяц
		// и год

		tvPon.setTextSize(TypedValue.COMPLEX_UNIT_PX, font); // конкретно
		tvVto.setTextSize(TypedValue.COMPLEX_UNIT_PX, font); // мелочи с
		tvSre.setTextSize(TypedValue.COMPLEX_UNIT_PX, font); // надписями дней
		tvChet.setTextSize(TypedValue.COMPLEX_UNIT_PX, font); // недели :)
		tvPyat.setTextSize(TypedValue.COMPLEX_UNIT_PX, font);
		tvSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, font);
		tvVos.setTextSize(TypedValue.COMPLEX_UNIT_PX, font);
	}

	// ###### Заполнение даты и определение возможности нажатия
	private void CalendarSolid(int firstDay, int lastDay) {
		// Grid position i runs from firstDay to firstDay+lastDay-1 and shows date i-firstDay+1.
		// For example, a 31-day month whose 1st falls on Sunday (firstDay 7) fills cells 7 to 37,
		// which is why a sixth row exists. Cells outside this range get no date and no touch
		// listener here.
		int i; // индекс прохода по дням месяца

		// MonthAsString also switches the month picture as a side effect.
		tvMonth.setText(MonthAsString(cur_month)); // отображаем текущий месяц
		tvYear.setText(Integer.toString(cur_year));

		// Every cell is cleared first, so only cells in the loop range below get new content.
		ClearCalendar();

		// проход по дням месяца
		for (i = firstDay; i < lastDay + firstDay; i++) {
			switch (i) {
			case 1:
				CellSolid(doc1, i - firstDay + 1);
				break;
			case 2:
				CellSolid(doc2, i - firstDay + 1);
				break;
			case 3:
				CellSolid(doc3, i - firstDay + 1);
				break;
			case 4:
				CellSolid(doc4, i - firstDay + 1);
				break;
			case 5:
				CellSolid(doc5, i - firstDay + 1);
				break;
			case 6:
				CellSolid(doc6, i - firstDay + 1);
				break;
			case 7:
				CellSolid(doc7, i - firstDay + 1);
				break;
			case 8:
				CellSolid(doc8, i - firstDay + 1);
				break;
			case 9:
				CellSolid(doc9, i - firstDay + 1);
				break;
			case 10:
				CellSolid(doc10, i - firstDay + 1);
				break;
			case 11:
				CellSolid(doc11, i - firstDay + 1);
				break;
			case 12:
				CellSolid(doc12, i - firstDay + 1);
				break;
			case 13:
				CellSolid(doc13, i - firstDay + 1);
				break;
			case 14:
				CellSolid(doc14, i - firstDay + 1);
				break;
			case 15:
				CellSolid(doc15, i - firstDay + 1);
				break;
			case 16:
				CellSolid(doc16, i - firstDay + 1);
				break;
			case 17:
				CellSolid(doc17, i - firstDay + 1);
				break;
			case 18:
				CellSolid(doc18, i - firstDay + 1);
				break;
			case 19:
				CellSolid(doc19, i - firstDay + 1);
				break;
			case 20:
				CellSolid(doc20, i - firstDay + 1);
				break;
			case 21:
				CellSolid(doc21, i - firstDay + 1);
				break;
			case 22:
				CellSolid(doc22, i - firstDay + 1);
				break;
			case 23:
				CellSolid(doc23, i - firstDay + 1);
				break;
			case 24:
				CellSolid(doc24, i - firstDay + 1);
				break;
			case 25:
				CellSolid(doc25, i - firstDay + 1);
				break;
			case 26:
				CellSolid(doc26, i - firstDay + 1);
				break;
			case 27:
				CellSolid(doc27, i - firstDay + 1);
				break;
			case 28:
				CellSolid(doc28, i - firstDay + 1);
				break;
			case 29:
				CellSolid(doc29, i - firstDay + 1);
				break;
			case 30:
				CellSolid(doc30, i - firstDay + 1);
				break;
			case 31:
				CellSolid(doc31, i - firstDay + 1);
				break;
			case 32:
				CellSolid(doc32, i - firstDay + 1);
				break;
			case 33:
				CellSolid(doc33, i - firstDay + 1);
				break;
			case 34:
				CellSolid(doc34, i - firstDay + 1);
				break;
			case 35:
				CellSolid(doc35, i - firstDay + 1);
				break;
			case 36:
				CellSolid(doc36, i - firstDay + 1);
				break;
			case 37:
				CellSolid(doc37, i - firstDay + 1);
				break;
			case 38:
				CellSolid(doc38, i - firstDay + 1);
				break;
			case 39:
				CellSolid(doc39, i - firstDay + 1);
				break;
			case 40:
				CellSolid(doc40, i - firstDay + 1);
				break;
			case 41:
				CellSolid(doc41, i - firstDay + 1);
				break;
			case 42:
				CellSolid(doc42, i - firstDay + 1);
				break;
			}

		}

		// Columns 6 and 7 of each row (Saturday and Sunday) get red text whether or not they hold
		// a date.
		doc6.setTextColor(Color.RED);
		doc7.setTextColor(Color.RED);

		doc13.setTextColor(Color.RED);
		doc14.setTextColor(Color.RED);

		doc20.setTextColor(Color.RED);
		doc21.setTextColor(Color.RED);

		doc27.setTextColor(Color.RED);
		doc28.setTextColor(Color.RED);

		doc34.setTextColor(Color.RED);
		doc35.setTextColor(Color.RED);

		doc41.setTextColor(Color.RED);
		doc42.setTextColor(Color.RED);

	}

	/**
	 * Makes the cell touchable, writes its date and loads its statuses. It then gives the cell a
	 * cyan background only if it shows the real current date: the date must equal day, and the
	 * shown month and year must equal month and year.
	 */
	private void CellSolid(DateOrgControl docSol, int date) {
		docSol.setOnTouchListener(this);
		docSol.setDateText(date);

		setStatuses(date, docSol);

		boolean curdate = false;

		// With booleans, & gives the same result as && but always evaluates all three comparisons.
		curdate = (date == day) & (cur_month == month) & (cur_year == year);

		if (curdate) {
			docSol.setViewBack(Color.CYAN);
		}
	}

	/**
	 * Calls Clear on all 42 cells; CalendarSolid and both branches of onBtnClick call it before
	 * refilling.
	 */
	private void ClearCalendar() {
		doc1.Clear();
		doc2.Clear();
		doc3.Clear();
		doc4.Clear();
		doc5.Clear();
		doc6.Clear();
		doc7.Clear();
		doc8.Clear();
		doc9.Clear();
		doc10.Clear();
		doc11.Clear();
		doc12.Clear();
		doc13.Clear();
		doc14.Clear();
		doc15.Clear();
		doc16.Clear();
		doc17.Clear();
		doc18.Clear();
		doc19.Clear();
		doc20.Clear();
		doc21.Clear();
		doc22.Clear();
		doc23.Clear();
		doc24.Clear();
		doc25.Clear();
		doc26.Clear();
		doc27.Clear();
		doc28.Clear();
		doc29.Clear();
		doc30.Clear();
		doc31.Clear();
		doc32.Clear();
		doc33.Clear();
		doc34.Clear();
		doc35.Clear();
		doc36.Clear();
		doc37.Clear();
		doc38.Clear();
		doc39.Clear();
		doc40.Clear();
		doc41.Clear();
		doc42.Clear();
	}

	/**
	 * Maps a zero-based month to its localized name and sets the matching picture on MonPic. A
	 * value outside 0 to 11 returns "Err" and leaves the picture as it was.
	 */
	private String MonthAsString(int month) {
		String monthName = "Err";
		switch (month) {
		case 0:
			monthName = getString(R.string.Jan);
			MonPic.setBackgroundResource(R.drawable.january);
			break;
		case 1:
			monthName = getString(R.string.Feb);
			MonPic.setBackgroundResource(R.drawable.february);
			break;
		case 2:
			monthName = getString(R.string.Mar);
			MonPic.setBackgroundResource(R.drawable.mart);
			break;
		case 3:
			monthName = getString(R.string.Apr);
			MonPic.setBackgroundResource(R.drawable.april);
			break;
		case 4:
			monthName = getString(R.string.May);
			MonPic.setBackgroundResource(R.drawable.may);
			break;
		case 5:
			monthName = getString(R.string.Jun);
			MonPic.setBackgroundResource(R.drawable.june);
			break;
		case 6:
			monthName = getString(R.string.Jul);
			MonPic.setBackgroundResource(R.drawable.july);
			break;
		case 7:
			monthName = getString(R.string.Aug);
			MonPic.setBackgroundResource(R.drawable.august);
			break;
		case 8:
			monthName = getString(R.string.Sep);
			MonPic.setBackgroundResource(R.drawable.september);
			break;
		case 9:
			monthName = getString(R.string.Okt);
			MonPic.setBackgroundResource(R.drawable.october);
			break;
		case 10:
			monthName = getString(R.string.Nov);
			MonPic.setBackgroundResource(R.drawable.november);
			break;
		case 11:
			monthName = getString(R.string.Dec);
			MonPic.setBackgroundResource(R.drawable.december);
			break;
		}
		return monthName;
	}

	/**
	 * Reached for taps from onTouch. A View's toString starts with its class name, so touches on
	 * llTouch itself are filtered out, and a cell whose date is not positive opens nothing. The
	 * keys use the shown month and year, and then dialog 1 is shown.
	 */
	public void onDateClick(View v) {
		Log.d("myLog", v.toString());
		if (v.toString().contains("DateOrgControl")) {
			DateOrgControl doc = (DateOrgControl) v;
			int DateValue = doc.getDateText();
			if (DateValue > 0) {
				name_indb = DateValue + " " + cur_month + " " + cur_year;
				name_indb_every = DateValue + " " + cur_month;
				showDialog(1);
			}
		}
	}

	/**
	 * The platform creates a dialog once per id and reuses it, so the dialog carries no date. The
	 * listener reads name_indb when an item is picked, which keeps the cached dialog valid for any
	 * date.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// список: события, дела, будильник
		String[] data = getResources().getStringArray(R.array.List_ETA);

		adb.setTitle(getString(R.string.app_name));
		adb.setItems(data, myClickListener);

		return adb.create();
	}

	/**
	 * Item 0 opens events, 1 works and 2 alarms for the tapped date, passing both keys as extras.
	 * Before starting, it adds a common_table row with three gray statuses when the query finds
	 * none for the date.
	 */
	DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int which) {
			switch (which) {
			case 0:
				intent = new Intent(mainctx, EventsActivity.class);
				break;
			case 1:
				intent = new Intent(mainctx, WorkActivity.class);
				break;
			case 2:
				intent = new Intent(mainctx, AlarmActivity.class);
				break;
			}
			intent.putExtra("indb", name_indb); // передаем имя даты в базе в
												// активити
			intent.putExtra("indb_every", name_indb_every);
			cursor = dbcal.getAllData("common_table", "name = ?", new String[] { name_indb });
			if (cursor.getCount() == 0) {
				dbcal.addRec(name_indb, Color.GRAY, Color.GRAY, Color.GRAY);
			}
			cursor.close();
			startActivity(intent);

		}

	};

	// ############## Получение данных из базы
	// ##############################
	private void setStatuses(int day, DateOrgControl docSt) {
		// Looks the date up twice. common_table, queried with the full key, gives the three status
		// colors stored as ints in events, works and alarm, or gray when no row exists.
		// every_table, queried with the day-and-month key, can then override status 1 with red.
		// Only the first matching row of each query is read, and both cursors are closed before
		// returning.
		Cursor cursor_every;
		String event_every;

		String name = day + " " + cur_month + " " + cur_year;
		String name_every = day + " " + cur_month;
		cursor_every = dbcal.getAllData("every_table", "name = ?", new String[] { name_every });
		cursor = dbcal.getAllData("common_table", "name = ?", new String[] { name });
		// проверяем наличие даты в базе, если есть, то заносим статусы из
		// базы
		if (cursor.getCount() == 0) {
			docSt.setStatus1(Color.GRAY);
			docSt.setStatus2(Color.GRAY);
			docSt.setStatus3(Color.GRAY);
		} else {
			cursor.moveToFirst();
			docSt.setStatus1(cursor.getInt(cursor.getColumnIndex("events")));
			docSt.setStatus2(cursor.getInt(cursor.getColumnIndex("works")));
			docSt.setStatus3(cursor.getInt(cursor.getColumnIndex("alarm")));
		}

		if (cursor_every.getCount() != 0) {
			cursor_every.moveToFirst();
			event_every = cursor_every.getString(cursor_every.getColumnIndex("events1"));
			// Text longer than two characters in events1 counts as a recurring entry for this day
			// and month.
			if (event_every.length() > 2) {
				docSt.setStatus1(Color.RED);
			}

		}
		cursor_every.close();
		cursor.close();
	}

	/**
	 * Returns true for every event so the view keeps receiving the gesture up to ACTION_UP. On
	 * release, a move more than 10 px left shows the next month with trans1, more than 10 px right
	 * the previous month with trans2, and less than 10 px either way counts as a tap on v. A move
	 * of exactly 10 px does nothing, and vertical movement is ignored.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent motion) {

		float x = motion.getX();
		float y = motion.getY();

		switch (motion.getAction()) { // данная строка показывает, что нам
										// надо...
		case MotionEvent.ACTION_DOWN: // нажатие на экран
		{
			xDown = x;
			yDown = y;
		}
			break;

		case MotionEvent.ACTION_UP: // отпускание экрана
		{
			// координаты экрана при отпускании пальца
			xUp = x;
			yUp = y;
			if (xUp - xDown < -10) {
				anim = AnimationUtils.loadAnimation(this, R.anim.trans1);
				onBtnClick(btAfter);
			}
			if (xUp - xDown > 10) {
				anim = AnimationUtils.loadAnimation(this, R.anim.trans2);
				onBtnClick(btBefore);
			}
			if (Math.abs(xUp - xDown) < 10) {
				onDateClick(v);
			}

		}
			break;

		}
		return true;
	}

	/**
	 * Moves today one month back or forward, recomputes the cur_ fields and grid bounds the same
	 * way DateSet does, then refills the grid. Calendar.add clamps the day, so one month back from
	 * 31 March gives the last day of February. The object is left on the month's last day again
	 * for the next call.
	 */
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btBefore:
			ClearCalendar();
			today.add(Calendar.MONTH, -1);
			cur_day = today.get(Calendar.DAY_OF_MONTH); // день
			cur_month = today.get(Calendar.MONTH); // номер месяца
			cur_year = today.get(Calendar.YEAR); // номер года для этого месяца
			cur_dayWeek = today.get(Calendar.DAY_OF_WEEK); // день недели
			today.set(Calendar.DAY_OF_MONTH, today
					.getActualMinimum(Calendar.DAY_OF_MONTH));
			cur_firstDay = 7 - ((8 - today.get(Calendar.DAY_OF_WEEK)) % 7); // столбец первого числа
			today.set(Calendar.DAY_OF_MONTH, today
					.getActualMaximum(Calendar.DAY_OF_MONTH));

			cur_lastDay = today.get(Calendar.DAY_OF_MONTH);
			CalendarSolid(cur_firstDay, cur_lastDay);
			break;
		case R.id.btAfter:
			ClearCalendar();
			today.add(Calendar.MONTH, +1);
			cur_day = today.get(Calendar.DAY_OF_MONTH); // день
			cur_month = today.get(Calendar.MONTH); // номер месяца
			cur_year = today.get(Calendar.YEAR); // номер года для этого месяца
			cur_dayWeek = today.get(Calendar.DAY_OF_WEEK); // день недели
			today.set(Calendar.DAY_OF_MONTH, today
					.getActualMinimum(Calendar.DAY_OF_MONTH));
			cur_firstDay = 7 - ((8 - today.get(Calendar.DAY_OF_WEEK)) % 7); // столбец первого числа
			today.set(Calendar.DAY_OF_MONTH, today
					.getActualMaximum(Calendar.DAY_OF_MONTH));

			cur_lastDay = today.get(Calendar.DAY_OF_MONTH);
			CalendarSolid(cur_firstDay, cur_lastDay);
			break;
		}
		// anim is never reset, so after the first swipe every later call, including one from a
		// button, replays the last swipe's animation on both the grid and the picture.
		if (anim!=null) {
			llTouch.startAnimation(anim);
			MonPic.startAnimation(anim);
		}
	}
}
