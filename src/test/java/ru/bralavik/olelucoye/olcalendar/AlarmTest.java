/*
 * Checks the alarm chain from stored row to ringing screen with Robolectric. schedule() writes
 * today's alarm, runs AlarmService once and returns what AlarmManager holds. The tests then look
 * for a wakeup alarm aimed at ExitAlarm and a daily restart of the service. Others run ExitAlarm
 * from the saved intent to check its look, sound, volume and shutdown. Sounds are faked through
 * ShadowMediaPlayer, which needs media info registered for each data source before a player uses
 * it.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Calendar now = Calendar.getInstance();
	/**
	 * Built like the app's keys, from day, zero-based Calendar month and year, e.g. "9 0 2031" for
	 * 9 January 2031.
	 */
	private final String today = now.get(Calendar.DATE) + " " + now.get(Calendar.MONTH) + " " + now.get(Calendar.YEAR);

	/** Stores today's alarm, starts the service as the system does and returns what it scheduled. */
	private List<ScheduledAlarm> schedule(String time, int sound) {
		DBCal db = Ui.db();
		db.addRecAlarm(today);
		db.upDBAlarm(today, time, sound);
		db.close();
		// startCommand(0, 1) passes no flags and start id 1, as when the system starts the
		// service.
		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		return scheduled();
	}

	private static List<ScheduledAlarm> scheduled() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) Ui.app().getSystemService(Context.ALARM_SERVICE));
		return alarms.getScheduledAlarms();
	}

	private static DataSource sound(int raw) {
		return DataSource.toDataSource("android.resource://" + Ui.app().getPackageName() + "/" + raw);
	}

	private static long at(Calendar day, int hour, int minute) {
		Calendar time = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the result matches a trigger set to the
		// whole minute.
		time.clear();
		time.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), hour, minute);
		return time.getTimeInMillis();
	}

	@Test
	public void serviceSchedulesTodaysAlarmAndItsOwnDailyRestart() {
		List<ScheduledAlarm> alarms = schedule("23:59", R.raw.sam);
		assertEquals(2, alarms.size());
		// The two alarms come in no fixed order, so they are told apart by type: the ring is
		// RTC_WAKEUP and the restart RTC.
		ScheduledAlarm ring = alarms.get(0).type == AlarmManager.RTC_WAKEUP ? alarms.get(0) : alarms.get(1);
		ScheduledAlarm restart = alarms.get(0) == ring ? alarms.get(1) : alarms.get(0);
		assertEquals(at(now, 23, 59), ring.triggerAtTime);
		Intent intent = shadowOf(ring.operation).getSavedIntent();
		assertEquals(ExitAlarm.class.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(R.raw.sam), intent.getStringExtra("sound"));
		assertEquals("1", intent.getStringExtra("act"));

		Calendar tomorrow = (Calendar) now.clone();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(AlarmManager.RTC, restart.type);
		// The restart fires at 00:01 tomorrow and repeats every 24 × 60 × 60 × 1000 = 86 400 000
		// ms, so the service reruns daily.
		assertEquals(at(tomorrow, 0, 1), restart.triggerAtTime);
		assertEquals(24 * 60 * 60 * 1000, restart.interval);
		assertEquals(AlarmService.class.getName(),
				shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmAlreadyPastTodayIsNotScheduled() {
		// 00:00 today is already past, so only the restart is scheduled.
		List<ScheduledAlarm> alarms = schedule("0:0", R.raw.sam);
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC, alarms.get(0).type);
	}

	@Test
	public void deletingTodaysAlarmCancelsItsRinging() {
		schedule("23:59", R.raw.sam);
		Intent open = new Intent(Ui.app(), AlarmActivity.class).putExtra("indb", today);
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, open).setup().get();
		alarm.findViewById(R.id.btDelAlarm).performClick();
		// Delete starts AlarmService; running that intent with start id 2 makes the service drop
		// the ring and keep only the restart.
		Robolectric.buildService(AlarmService.class, shadowOf(alarm.getApplication()).getNextStartedService())
				.create().startCommand(0, 2);
		List<ScheduledAlarm> alarms = scheduled();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC, alarms.get(0).type);
	}

	@Test
	public void ringingScreenPlaysTheAlarmsSoundLoudAndStopsOnExit() {
		ScheduledAlarm ring = schedule("23:59", R.raw.sam).stream()
				.filter(alarm -> alarm.type == AlarmManager.RTC_WAKEUP).findFirst().get();
		// MediaInfo(3000, 0) declares a 3-second sound with no preparation delay, which the shadow
		// player needs for this source.
		ShadowMediaPlayer.addMediaInfo(sound(R.raw.sam), new ShadowMediaPlayer.MediaInfo(3000, 0));
		AudioManager audio = (AudioManager) Ui.app().getSystemService(Context.AUDIO_SERVICE);
		// Volume 3 is below the maximum, so both raising it while ringing and restoring it
		// afterwards can be seen.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

		ActivityController<ExitAlarm> controller =
				Robolectric.buildActivity(ExitAlarm.class, shadowOf(ring.operation).getSavedIntent()).setup();
		ExitAlarm exit = controller.get();
		assertTrue((exit.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		// With no preferences set, a built-in sound gets a green background, the serious button
		// and that sound's own image.
		assertEquals(Color.GREEN, Ui.color(exit.findViewById(R.id.flBack)));
		assertEquals(R.drawable.serious_btn, Ui.resource(exit.findViewById(R.id.btExit).getBackground()));
		assertEquals(R.drawable.sam, Ui.resource(((android.widget.ImageView) exit.findViewById(R.id.ivImg)).getDrawable()));
		assertTrue(exit.mediaPlayer.isPlaying());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		exit.findViewById(R.id.btExit).performClick();
		assertFalse(exit.mediaPlayer.isPlaying());
		assertTrue(exit.isFinishing());
		// After teardown the volume is back at the level set before ringing.
		controller.pause().stop().destroy();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void ownSoundRingsInTheSettingsLookAndEndsByItself() {
		String path = "/sdcard/own.mp3";
		PreferenceManager.getDefaultSharedPreferences(Ui.app()).edit().putString("my_music", path)
				.putString("btn_view", "3").putString("back_view", "2").commit();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		AudioManager audio = (AudioManager) Ui.app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);

		// With sound "7" the player is fed the my_music path instead of a raw resource.
		Intent intent = new Intent(Ui.app(), ExitAlarm.class).putExtra("sound", "7").putExtra("act", "1");
		ExitAlarm exit = Robolectric.buildActivity(ExitAlarm.class, intent).setup().get();
		Button button = exit.findViewById(R.id.btExit);
		assertEquals(R.drawable.blue_btn, Ui.resource(button.getBackground()));
		assertEquals(exit.getString(R.string.Vkl), button.getText().toString());
		assertEquals(R.drawable.pinkback, Ui.resource(exit.findViewById(R.id.flBack).getBackground()));
		assertEquals(R.drawable.ringer, Ui.resource(((android.widget.ImageView) exit.findViewById(R.id.ivImg)).getDrawable()));
		MediaPlayer player = exit.mediaPlayer;
		assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());

		// The sound ending restores the saved volume and closes the screen without a button press.
		shadowOf(player).invokeCompletionListener();
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(exit.isFinishing());

		String missing = "/sdcard/gone.mp3";
		PreferenceManager.getDefaultSharedPreferences(Ui.app()).edit().putString("my_music", missing).commit();
		// A path whose data source throws IOException makes ExitAlarm fall back to R.raw.klayman,
		// whose info is registered next.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
		ShadowMediaPlayer.addMediaInfo(sound(R.raw.klayman), new ShadowMediaPlayer.MediaInfo(3000, 0));
		player = Robolectric.buildActivity(ExitAlarm.class, intent).setup().get().mediaPlayer;
		assertEquals(sound(R.raw.klayman), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
	}
}
