/*
 * Shows up to three events stored for one calendar day and lets the user add or delete them
 * through dialogs. The day key arrives in the "indb" extra and selects a row of works_table.
 * updateWorksText() re-queries that row into the shared cursor, redraws the list, sets the button
 * states and marks the day's cell. The add and delete handlers write through DBCal and then call
 * updateWorksText() again, so the cursor always holds the row as it was before the latest edit.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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

public class WorkActivity extends Activity {

	Intent intent;
	TextView tvWork, tvTitle;
	Button btWorkAdd, btWorkDel;
	LinearLayout work_lay;
	// значения флагов
	final int DIALOG_ADD = 1;
	final int DIALOG_DEL = 2;
	// дата дня, ключ записи в БД
	String indb;
	// инфо с диалогов
	EditText etTextWork;
	// разбираемся с опциями
	SharedPreferences cal_opt;
	// экземпляр БД на этом активити
	DBCal dbcal;
	// курсор для проверок
	Cursor cursor;
	String NewWork;
	/**
	 * Items for the delete dialog, rebuilt on each delete press before the dialog is created.
	 */
	String[] del_list;
	// количество событий
	int works_count = 0;

	// ширина экрана в пикселях
	int screenW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cal_opt = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.works_layout);

		tvWork  = (TextView) findViewById(R.id.tvWorks);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btWorkAdd = (Button) findViewById(R.id.btWorkAdd);
		btWorkDel = (Button) findViewById(R.id.btWorkDel);

		work_lay = (LinearLayout) findViewById(R.id.work_lay);

		tvWork.setMovementMethod(new ScrollingMovementMethod());

		intent = getIntent();
		indb = intent.getStringExtra("indb");
		// For a key "5 0 2024", the title becomes "5", then the name from R.string.Jan, then
		// "2024".
		String[] dateA = indb.split(" ");
		setTitle(dateA[0]+" "+MonthAsString(Integer.parseInt(dateA[1]))+" "+dateA[2]);

		// создаем БД, если ее не существует
		dbcal = new DBCal(this);		
		// открываем соединение, теперь база создана по-любому
		dbcal.open();

		updateWorksText();

		//размеры экрана
		 Display display = getWindowManager().getDefaultDisplay(); 
		 DisplayMetrics metricsB = new DisplayMetrics(); 
		 display.getMetrics(metricsB); 
		 screenW = metricsB.widthPixels;
		 // Text size follows screen width: a 720 px wide display gives 36 px text.
		 tvWork.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW/20);
		 tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW/20);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Создание меню опций
		MenuItem miA = menu.add(0, 2, 1,
				getString(R.string.About));
		miA.setIntent(new Intent(this, AboutActivity.class));

		// Order 0 puts the options item before About, which has order 1.
		MenuItem mi = menu.add(0, 1, 0,
				getString(R.string.OptionMenu));
		mi.setIntent(new Intent(this, CalendarOptions.class));

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		// установить кнопкам свои фоны исходя из настроек
		int btn_view  = Integer.parseInt(cal_opt.getString("btn_view", "1"));
		int back_view = Integer.parseInt(cal_opt.getString("back_view", "1"));

		switch (btn_view) {
		case 1:
			btWorkAdd.setBackgroundResource(R.drawable.red_btn); 
			btWorkDel.setBackgroundResource(R.drawable.red_btn); 
			break;
		case 2:
			btWorkAdd.setBackgroundResource(R.drawable.green_btn);
			btWorkDel.setBackgroundResource(R.drawable.green_btn);
			break;
		case 3:
			btWorkAdd.setBackgroundResource(R.drawable.blue_btn);
			btWorkDel.setBackgroundResource(R.drawable.blue_btn);
			break;
		}
		
		switch (back_view) {
			case 1: work_lay.setBackgroundResource(R.drawable.yellowback); break;
			case 2: work_lay.setBackgroundResource(R.drawable.pinkback); break;
			case 3: work_lay.setBackgroundResource(R.drawable.greenback); break;
		}
				
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		cursor.close();
		dbcal.close();
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// кнопка добавления события на день
		case R.id.btWorkAdd:
			// Managed dialogs are cached, so removing first makes onCreateDialog() build a fresh
			// instance.
			removeDialog(DIALOG_ADD);
			showDialog(DIALOG_ADD);
			break;
		// кнопка удаления события на день
		case R.id.btWorkDel:
			// если список не пустой, вызываем удаление
			// поместим содержимое ячеек в переменные
			String temp1 = cursor.getString(cursor.getColumnIndex("work1"));
			String temp2 = cursor.getString(cursor.getColumnIndex("work2"));
			String temp3 = cursor.getString(cursor.getColumnIndex("work3"));
			// сам список для задания в диалоге удаления
			del_list = new String[3];
			if (temp3.length()>2) del_list[2] = temp3; else del_list = new String[2];
			if (temp2.length()>2) del_list[1] = temp2; else del_list = new String[1];
			if (temp1.length()>2) {del_list[0] = temp1; 
				// Removed first so the rebuilt dialog shows the current del_list rather than the
				// cached one.
				removeDialog(DIALOG_DEL);
				showDialog(DIALOG_DEL);
			} else Toast.makeText(this, "Список событий пуст", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	protected void updateWorksText() {
		// заполняем textview информацией
		// читаем нужную запись
		if (cursor != null) cursor.close();
		cursor = dbcal.getAllData("works_table", "name = ?", new String[] { indb });
		
		works_count = 0;

		// With no row yet, one is created for this day; works_count stays 0, so only the add
		// button is enabled.
		if (cursor.getCount() == 0) {
			// если нет записи по текущему дню, создаем
			dbcal.addRecWork(indb);
		} else {
			// если запись есть, вытаскиваем задачи
			cursor.moveToFirst();
			String str_work_temp;
			// 1-ое событие
			str_work_temp = cursor.getString(cursor.getColumnIndex("work1"));
			// Each later filled slot overwrites works_count, so work1 "Meet", work2 "", work3
			// "Call" gives a count of 3.
			if (str_work_temp.length() > 2) {
				works_count = 1;
				tvWork.setText("1. " + str_work_temp);
			}
			// 2-ое событие
			str_work_temp = cursor.getString(cursor.getColumnIndex("work2"));
			if (str_work_temp.length() > 2) {
				works_count = 2;
				tvWork.append("\n2. " + str_work_temp);
			}
			// 3-е событие
			str_work_temp = cursor.getString(cursor.getColumnIndex("work3"));
			if (str_work_temp.length() > 2) {
				works_count = 3;
				tvWork.append("\n3. " + str_work_temp);
			}
			if (works_count == 0) {
				tvWork.setText("Нет событий");
			}
		}		
		// блокируем/разблокируем кнопки добавления/удаления
		btWorkAdd.setEnabled(!(works_count == 3));
		btWorkDel.setEnabled(!(works_count == 0));
		
		// рисуем синий квадрат в ячейке если события есть
		// или серый, если событий нет
		if (works_count == 0) dbcal.upDBCommon(indb, 2, Color.GRAY); else 
			dbcal.upDBCommon(indb, 2, Color.BLUE);
		
	}

	// диалоги, нажатия и прочее
	DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
		// Only the OK button saves; Cancel reaches this listener and falls through the switch.
		public void onClick(DialogInterface dialog, int which) {
			// which принимает константы AlertDialog.BUTTON
			switch (which) {
			// Добавление или отмена события
			case Dialog.BUTTON_POSITIVE:// OK
				// вписываем новый текст расписания
				// количество событий работает через переменную works_count
				NewWork = etTextWork.getText().toString();
				// The delete handler passes indexes 0 to 2 for the first to third slot, so with
				// one event stored the new text goes to index 1.
				dbcal.upDBWorks(indb, works_count, NewWork);
				updateWorksText();

				break;
			}
		}
	};

	DialogInterface.OnClickListener deleteOnClickListener = new DialogInterface.OnClickListener() {
		// Tapping a list item also calls this listener with the item position as which, which is
		// not BUTTON_POSITIVE, so only OK applies the choice.
		public void onClick(DialogInterface dialog, int which) {
			// определяем, какой пункт выбран
			ListView lv = ((AlertDialog) dialog).getListView();
			// Stays -1 when nothing is checked, and then none of the branches below run.
			int pos = lv.getCheckedItemPosition();

			// which принимает константы AlertDialog.BUTTON
			boolean checked;
			switch (which) {
			case Dialog.BUTTON_POSITIVE:// OK
				checked = true;
				break;
			default:
				checked = false;
			}

			if (checked) {
				// OK handler
				if (pos == 2) {
					dbcal.upDBWorks(indb, pos, " ");
					updateWorksText();
				}
				if (pos == 1) {
					// Later entries move up one slot, read from the cursor before
					// updateWorksText() replaces it. For example, deleting position 1 copies work3
					// into slot 1 and blanks slot 2.
					dbcal.upDBWorks(indb, pos, cursor.getString(cursor
							.getColumnIndex("work3")));
					dbcal.upDBWorks(indb, pos + 1, "");
					updateWorksText();
				}
				// Removing the first entry moves work2 and work3 up and blanks the last slot, all
				// from the old cursor values.
				if (pos == 0) {
					dbcal.upDBWorks(indb, pos, cursor.getString(cursor
							.getColumnIndex("work2")));
					dbcal.upDBWorks(indb, pos + 1, cursor.getString(cursor
							.getColumnIndex("work3")));
					dbcal.upDBWorks(indb, pos + 2, "");
					updateWorksText();
				}
			}
		}
	};

	/**
	 * Called once per dialog id until removeDialog(), so the delete list is taken from del_list at
	 * the moment it is built.
	 */
	protected Dialog onCreateDialog(int id) {
		// собираем диалог
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ADD:
			AlertDialog.Builder adbAdd = new AlertDialog.Builder(this);
			adbAdd.setTitle(getString(R.string.EnterTask));
			// назначаем макет из xml к диалогу
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.dialog_addevent, null);
			adbAdd.setView(view);
			// содержимое диалога
			adbAdd.setPositiveButton(getString(R.string.OK),
					dialogOnClickListener);
			adbAdd.setNeutralButton(getString(R.string.Cancel),
					dialogOnClickListener);
			dialog = adbAdd.create();
			break;
		case DIALOG_DEL:
			AlertDialog.Builder adbDel = new AlertDialog.Builder(this);
			adbDel.setTitle(getString(R.string.DelTask));
			// назначаем список из текущего дня и список кнопок
			adbDel.setSingleChoiceItems(del_list, -1, deleteOnClickListener);
			// содержимое диалога
			adbDel.setPositiveButton(getString(R.string.OK),
					deleteOnClickListener);
			adbDel.setNeutralButton(getString(R.string.Cancel),
					deleteOnClickListener);
			dialog = adbDel.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// добавление текста нового события
		if (id == DIALOG_ADD) {
			// Looked up again on each show, because the view is inflated afresh whenever the
			// dialog is rebuilt.
			etTextWork = (EditText) dialog.getWindow().findViewById(R.id.etTextEvent);
		}
	}

	/**
	 * Maps a 0-based month index to its name resource, for example 0 to R.string.Jan and 11 to
	 * R.string.Dec; any other value gives "Err".
	 */
	private String MonthAsString(int month) {
		String monthName;
		switch (month) {
		case 0:  monthName = getString(R.string.Jan); break;
		case 1:  monthName = getString(R.string.Feb); break;
		case 2:  monthName = getString(R.string.Mar); break;
		case 3:  monthName = getString(R.string.Apr); break;
		case 4:  monthName = getString(R.string.May); break;
		case 5:  monthName = getString(R.string.Jun); break;
		case 6:  monthName = getString(R.string.Jul); break; 
		case 7:  monthName = getString(R.string.Aug); break;
		case 8:  monthName = getString(R.string.Sep); break;
		case 9:  monthName = getString(R.string.Okt); break;
		case 10: monthName = getString(R.string.Nov); break;
		case 11: monthName = getString(R.string.Dec); break;
		default: monthName = "Err";
		}
		return monthName;
	}

}
