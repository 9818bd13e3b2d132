/*
 * Full-screen alarm screen that appears over the lock screen and plays a sound at the music
 * stream's maximum volume until the button is pressed or playback ends. The "sound" extra is
 * parsed to an int that is either a raw sound resource id, which picks a matching button, image
 * and background color, or 7, which plays the file path stored in the "my_music" preference and
 * uses the button and background preferences. The music volume is saved in vol_cur before raising
 * it and set back on completion or destroy. A banner ad view is added to the layout and paused,
 * resumed and destroyed with the activity.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class ExitAlarm extends Activity implements OnCompletionListener{

	Button btExit;
	FrameLayout flBack;
	MediaPlayer mediaPlayer;
	AudioManager audioManager;
	int vol_cur;
	ImageView ivImg;
	SharedPreferences cal_opt;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// These flags show the window above the lock screen, switch the display on and keep it on
		// while ringing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);                                 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.exit_alarm);
		cal_opt = PreferenceManager.getDefaultSharedPreferences(this);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);
        
        RelativeLayout layout2 = (RelativeLayout)findViewById(R.id.llReclama2);
        layout2.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);  
		btExit = (Button) findViewById(R.id.btExit);
		flBack = (FrameLayout) findViewById(R.id.flBack);
		ivImg = (ImageView) findViewById(R.id.ivImg);
		Intent intent = getIntent();
		// The value is compared with raw resource ids, and 7 selects the user's own file.
		int theme = Integer.parseInt(intent.getStringExtra("sound"));
		switch(theme) {
		case R.raw.sam:
			btExit.setBackgroundResource(R.drawable.serious_btn);
			ivImg.setImageResource(R.drawable.sam);
				flBack.setBackgroundColor(Color.GREEN);
			break;
		case R.raw.underground:
			btExit.setBackgroundResource(R.drawable.nitro_btn);
			ivImg.setImageResource(R.drawable.auto);
				flBack.setBackgroundColor(Color.YELLOW);
			break;
		case R.raw.klayman:
			btExit.setBackgroundResource(R.drawable.klay_btn);
			ivImg.setImageResource(R.drawable.never);
				flBack.setBackgroundColor(Color.CYAN);
			break;
		// Uses the same btn_view and back_view preferences as EventsActivity, plus a fixed image
		// and the R.string.Vkl button text.
		case 7:
			int btn_view = Integer.parseInt(cal_opt.getString("btn_view", "1"));
			int back_view = Integer.parseInt(cal_opt.getString("back_view", "1"));
			switch(btn_view) {
			case 1:
				btExit.setBackgroundResource(R.drawable.red_btn);
				break;
			case 2:
				btExit.setBackgroundResource(R.drawable.green_btn);
				break;
			case 3:
				btExit.setBackgroundResource(R.drawable.blue_btn);
				break;
			}
			switch(back_view) {
			case 1:
				flBack.setBackgroundResource(R.drawable.yellowback);
				break;
			case 2:
				flBack.setBackgroundResource(R.drawable.pinkback);
				break;
			case 3:
				flBack.setBackgroundResource(R.drawable.greenback);
				break;
			}
			ivImg.setImageResource(R.drawable.ringer);
			btExit.setText(R.string.Vkl);
			break;
		}
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Saved before raising so onCompletion and onDestroy can put the user's volume back.
		vol_cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_VIBRATE);
		if(theme!=7) {
			mediaPlayer = MediaPlayer.create(this, theme);
		} else {
			// The path comes from the "my_music" preference. A failure while setting the source or
			// preparing is logged, and the first built-in sound rings instead.
			String filePath = cal_opt.getString("my_music", "0");
			mediaPlayer = new MediaPlayer();
			boolean prepared = false;
			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
				prepared = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			if (!prepared) {
				mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(this, R.raw.klayman);
			}
		}
		// Playback end triggers onCompletion, which restores the volume and closes the screen.
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.start();
	}

	public void onClick(View v) {
		// Stops the sound at once; volume restore and player release then happen in onDestroy.
		mediaPlayer.stop();
		finish();
    }
	
    @Override
    public void onPause() {
      adView.pause();
      super.onPause();
    }
 
    @Override
    protected void onResume() {
      super.onResume();
      adView.resume();
    }
    
    @Override
    protected void onDestroy() {
     // Volume is restored first, and the player is released last.
     audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol_cur, AudioManager.FLAG_VIBRATE);
      adView.destroy();
      super.onDestroy();
     mediaPlayer.release();
    }

	public void onCompletion(MediaPlayer mp) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol_cur, AudioManager.FLAG_VIBRATE);
		finish();
		}

}
