/*
 * Shows an about screen whose text size scales with the screen width and whose buttons and
 * background follow the theme saved in shared preferences, reapplied on every resume. It offers
 * three actions: opening this package's store page, closing the screen, and writing a feedback
 * email by tapping a text view. onRateApp and onOK take a View argument, the signature used for
 * click handlers declared in a layout. onClick is registered only on tvSoap.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends Activity implements View.OnClickListener {

	LinearLayout llAbout;
	TextView tvAboutText, tvSoap;
	String txtAbout;
	int screenW, screenH;
	Button btOK, btRate;
	SharedPreferences cal_opt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboul_layout);
		cal_opt = PreferenceManager.getDefaultSharedPreferences(this);
		btOK = (Button) findViewById(R.id.btOK);
		btRate = (Button) findViewById(R.id.btRate);
		llAbout = (LinearLayout) findViewById(R.id.llAbout);

		tvAboutText = (TextView) findViewById(R.id.tvAboutText);
		tvSoap = (TextView) findViewById(R.id.tvSoap);
		tvSoap.setOnClickListener(this);
		txtAbout = getString(R.string.textAbout);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metricsB = new DisplayMetrics();
		display.getMetrics(metricsB);

		screenW = metricsB.widthPixels;
		screenH = metricsB.heightPixels;
		// A plain-number setTextSize is in scaled pixels, so a 720-pixel-wide screen gives 36sp
		// text, growing linearly with width.
		tvAboutText.setTextSize(screenW / 20);
		tvAboutText.setText(txtAbout);
	}

	@Override
	protected void onResume() {
		// The theme choices are stored as strings, so they are parsed to int. A missing key falls
		// back to "1" (red buttons, yellow background). A value outside 1–3 matches no case and
		// leaves the layout's own drawables. Non-numeric text would throw NumberFormatException.
		int btn_view = Integer.parseInt(cal_opt.getString(
				"btn_view", "1"));
		int back_view = Integer.parseInt(cal_opt.getString(
				"back_view", "1"));
		switch (btn_view) {
		case 1:
			btOK.setBackgroundResource(R.drawable.red_btn);
			btRate.setBackgroundResource(R.drawable.red_btn);
			break;
		case 2:
			btOK.setBackgroundResource(R.drawable.green_btn);
			btRate.setBackgroundResource(R.drawable.green_btn);
			break;
		case 3:
			btOK.setBackgroundResource(R.drawable.blue_btn);
			btRate.setBackgroundResource(R.drawable.blue_btn);
			break;
		}
		switch (back_view) {
		case 1:
			llAbout.setBackgroundResource(R.drawable.yellowback);
			break;
		case 2:
			llAbout.setBackgroundResource(R.drawable.pinkback);
			break;
		case 3:
			llAbout.setBackgroundResource(R.drawable.greenback);
			break;
		}
		super.onResume();
	}

	public void onRateApp(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market scheme asks a store app to open the details page of this package id.
		intent.setData(Uri.parse("market://details?id=ru.bralavik.olelucoye.olcalendar"));
		startActivity(intent);
	}

	public void onOK(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvSoap) {
			Log.d("myLog", "onSoap");
			// ACTION_SENDTO with a mailto URI offers only email apps and pre-fills the recipient.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:feedback@calendar.example"));
			startActivity(intent);
		}
	}
}
