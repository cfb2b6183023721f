/*
 * Tests the Settings screen and the two pickers it opens, RepeatDays and RingTones, reached the
 * way a user would reach them, from the clock face. They check that each control shows the stored
 * value and that bars store at once while boxes are kept only on Save. They also check that Cancel
 * puts back what the screen changed, and that ticking the alarm or the days schedules the next
 * ring. Screens hand control back by starting one another, so next follows each start.
 */
package com.solletor.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ClockTestBase {
	/**
	 * Sunday first, matching Calendar.DAY_OF_WEEK - 1, so DAYS[weekday % 7] is tomorrow's box.
	 */
	private static final int[] DAYS = {R.id.sunday_checkbox, R.id.monday_checkbox, R.id.tuesday_checkbox,
			R.id.wednesday_checkbox, R.id.thursday_checkbox, R.id.friday_checkbox, R.id.saturday_checkbox};
	/**
	 * Index i is the tone stored as ringtone i, so tone4 is ringtone 3.
	 */
	private static final int[] TONES = {R.id.tone1_checkbox, R.id.tone2_checkbox, R.id.tone3_checkbox,
			R.id.tone4_checkbox, R.id.tone5_checkbox, R.id.tone6_checkbox, R.id.tone7_checkbox};

	private static boolean checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	private static SeekBar bar(Activity activity, int id) {
		return (SeekBar) activity.findViewById(id);
	}

	@Test
	public void settingsShowStoredValuesWithAlarmControlsOffWhileAlarmIsOff() {
		prefs().edit().putBoolean("time_select", true).putBoolean("sec_display", true).putInt("volume_range", 5)
				.putInt("snooze_time", 10).putInt("snooze_time_seek", 2).putBoolean("sunday_selected", true)
				.putBoolean("monday_selected", true).putInt("ringtone", 3).putInt("alarm_hour", 7)
				.putInt("alarm_min", 5).commit();
		Settings s = openSettings();
		assertEquals("07:05", text(s, R.id.text_time));
		assertFalse(checked(s, R.id.alarm_checkbox));
		assertTrue(checked(s, R.id.hours_checkbox));
		assertTrue(checked(s, R.id.sec_checkbox));
		assertEquals("5", text(s, R.id.text_volume));
		// The bar sits one below the stored volume, so 5 shows as progress 4.
		assertEquals(4, bar(s, R.id.SeekBar01).getProgress());
		assertEquals("10m", text(s, R.id.text_snooze));
		// snooze_time is the minutes shown and snooze_time_seek is the bar position; both are
		// stored.
		assertEquals(2, bar(s, R.id.SeekBar_snooze).getProgress());
		assertEquals("Su Mo", text(s, R.id.text_repeate));
		// Stored ringtone 3 names the fourth tone.
		assertEquals("CuckooClock", text(s, R.id.text_tone));
		// my_alarmstate is unset, so every control that only matters to the alarm is disabled.
		for (int id : new int[] {R.id.text_time, R.id.text_repeate, R.id.text_tone, R.id.SeekBar01, R.id.SeekBar_snooze})
			assertFalse(s.findViewById(id).isEnabled());
	}

	@Test
	public void alarmCheckboxSchedulesTomorrowWhenPassedAndCancels() {
		hourNow(12);
		prefs().edit().putInt("alarm_hour", 10).putInt("alarm_min", 0).commit();
		Settings s = openSettings();
		click(s, R.id.alarm_checkbox);
		// 10:00 has passed at hour 12, so ticking the box schedules tomorrow.
		assertAlarmAt(10, 0, 1);
		assertTrue(s.findViewById(R.id.text_time).isEnabled());
		click(s, R.id.alarm_checkbox);
		assertNull(shadowOf(alarmManager()).getNextScheduledAlarm());
		assertFalse(s.findViewById(R.id.text_time).isEnabled());
		// Cancel takes back the alarm that the box scheduled.
		click(s, R.id.alarm_checkbox);
		click(s, R.id.cancel_button);
		assertNull(shadowOf(alarmManager()).getNextScheduledAlarm());
	}

	@Test
	public void pickedTimeIsShownStoredAndScheduled() {
		hourNow(12);
		prefs().edit().putBoolean("my_alarmstate", true).commit();
		Settings s = openSettings();
		click(s, R.id.text_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(14, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("14:30", text(s, R.id.text_time));
		assertEquals(14, prefs().getInt("alarm_hour", -1));
		assertEquals(30, prefs().getInt("alarm_min", -1));
		// 14:30 is still ahead at hour 12, so it rings today, zero days on.
		assertAlarmAt(14, 30, 0);
		// The alarm box, switched off and on again, schedules the picked time.
		click(s, R.id.alarm_checkbox);
		click(s, R.id.alarm_checkbox);
		assertAlarmAt(14, 30, 0);
	}

	@Test
	public void barsShowAndStoreTheirTableValues() {
		Settings s = openSettings();
		// setProgress from code reaches the bar's listener even though the bar is disabled while
		// the alarm is off. Progress p stores volume p + 1, so 18 gives 19 and 0 gives 1.
		bar(s, R.id.SeekBar01).setProgress(18);
		assertEquals(19, prefs().getInt("volume_range", -1));
		bar(s, R.id.SeekBar01).setProgress(0);
		assertEquals(1, prefs().getInt("volume_range", -1));
		assertEquals("1", text(s, R.id.text_volume));
		bar(s, R.id.SeekBar_snooze).setProgress(6);
		// The snooze bar maps through a table, not a sum: position 6 stores 30 minutes and
		// position 0 stores 2.
		assertEquals(30, prefs().getInt("snooze_time", -1));
		bar(s, R.id.SeekBar_snooze).setProgress(0);
		assertEquals(2, prefs().getInt("snooze_time", -1));
		assertEquals(0, prefs().getInt("snooze_time_seek", -1));
		assertEquals("2m", text(s, R.id.text_snooze));
	}

	@Test
	public void saveStoresChoicesForTheClockAndCancelRestoresThem() {
		Settings s = openSettings();
		click(s, R.id.hours_checkbox);
		click(s, R.id.sec_checkbox);
		// From an empty store, each click turns the option on.
		click(s, R.id.alarm_checkbox);
		click(s, R.id.save_button);
		assertTrue(s.isFinishing());
		assertTrue(prefs().getBoolean("time_select", false));
		assertTrue(prefs().getBoolean("sec_display", false));
		assertTrue(prefs().getBoolean("my_alarmstate", false));
		Main main = next(Main.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(main, R.id.text_time).matches("\\d\\d:\\d\\d:\\d\\d"));
		// 00:01 is the alarm shown when no time was ever stored.
		assertEquals("00:01", text(main, R.id.text_alarm));

		click(main, R.id.settings);
		s = next(Settings.class);
		click(s, R.id.hours_checkbox);
		click(s, R.id.alarm_checkbox);
		bar(s, R.id.SeekBar01).setProgress(9);
		// The volume bar stores at once, before Save or Cancel.
		assertEquals(10, prefs().getInt("volume_range", -1));
		click(s, R.id.cancel_button);
		assertTrue(prefs().getBoolean("time_select", false));
		// Cancel puts the alarm box's change back: the saved 00:01 alarm is scheduled again for
		// tomorrow, and time_select stays as saved.
		assertAlarmAt(0, 1, 1);
		// The bar's 10 is taken back to 1.
		assertEquals(1, prefs().getInt("volume_range", -1));
		// Cancel returns to the clock face, as Save did.
		next(Main.class);
	}

	@Test
	public void repeatDaysStoreTickedDaysAndScheduleTheNextOne() {
		hourNow(12);
		prefs().edit().putBoolean("my_alarmstate", true).putInt("alarm_hour", 10).putInt("alarm_min", 0)
				.putBoolean("tuesday_selected", true).commit();
		click(openSettings(), R.id.text_repeate);
		RepeatDays r = next(RepeatDays.class);
		// The boxes open on the stored days.
		assertTrue(checked(r, R.id.tuesday_checkbox));
		assertFalse(checked(r, R.id.monday_checkbox));
		click(r, R.id.tuesday_checkbox);
		click(r, R.id.sunday_checkbox);
		click(r, R.id.friday_checkbox);
		click(r, R.id.ok_button);
		assertTrue(r.isFinishing());
		assertFalse(prefs().getBoolean("tuesday_selected", true));
		// 10:00 has passed today, so the alarm is on the next ticked day after today.
		assertAlarmAt(10, 0, Math.min(daysTo(Calendar.SUNDAY), daysTo(Calendar.FRIDAY)));
		// OK returns to Settings, which shows the new days as two-letter names.
		Settings s = next(Settings.class);
		assertEquals("Su Fr", text(s, R.id.text_repeate));

		click(s, R.id.text_repeate);
		r = next(RepeatDays.class);
		click(r, R.id.monday_checkbox);
		click(r, R.id.cancel_button);
		assertTrue(r.isFinishing());
		// Cancel keeps the Monday tick out of the store.
		assertFalse(prefs().getBoolean("monday_selected", false));

		// A box ticked before the screen is made again is still what OK stores.
		ActivityController<RepeatDays> days = Robolectric.buildActivity(RepeatDays.class).setup();
		click(days.get(), R.id.monday_checkbox);
		// recreate() rebuilds the activity as a configuration change would, and the tick must
		// outlive the rebuild for OK to store it.
		click(days.recreate().get(), R.id.ok_button);
		assertTrue(prefs().getBoolean("monday_selected", false));
	}

	@Test
	public void nextTickedDaySearchWrapsToTodayAndFindsNoneUnticked() {
		hourNow(12);
		// my_alarmstate is not set, yet OK still schedules.
		prefs().edit().putInt("alarm_hour", 10).putInt("alarm_min", 0).commit();
		int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// The box for today, found from the shared weekday.
		int today = DAYS[weekday - 1];
		RepeatDays r = Robolectric.buildActivity(RepeatDays.class).setup().get();
		click(r, today);
		click(r, R.id.ok_button);
		// With only today ticked and 10:00 passed, the alarm is a week on.
		assertAlarmAt(10, 0, 7);
		r = Robolectric.buildActivity(RepeatDays.class).setup().get();
		// The new screen opens with today ticked from the store, so this click unticks it and OK
		// leaves no day ticked.
		click(r, today);
		click(r, R.id.ok_button);
		// With no day ticked, OK cancels the alarm.
		assertNull(shadowOf(alarmManager()).getNextScheduledAlarm());
		// 14:00 is still ahead today, so only tomorrow ticked gives tomorrow.
		prefs().edit().putInt("alarm_hour", 14).commit();
		r = Robolectric.buildActivity(RepeatDays.class).setup().get();
		click(r, DAYS[weekday % 7]);
		click(r, R.id.ok_button);
		assertAlarmAt(14, 0, 1);
	}

	@Test
	public void tonesPreviewOnceStoreTheTickedOneAndStopOnCancel() {
		prefs().edit().putBoolean("my_alarmstate", true).putInt("ringtone", 3).commit();
		click(openSettings(), R.id.text_tone);
		RingTones t = next(RingTones.class);
		// The stored ringtone 3 opens ticked as tone4.
		assertTrue(checked(t, R.id.tone4_checkbox));
		click(t, R.id.tone7_checkbox);
		for (int i = 0; i < 6; i++)
			assertFalse(checked(t, TONES[i]));
		MediaPlayer player = ReflectionHelpers.getField(t, "mMediaPlayer");
		assertTrue(player.isPlaying());
		// The preview plays once, unlike the ringing alarm, which loops.
		assertFalse(player.isLooping());
		click(t, R.id.ok_button);
		assertEquals(6, prefs().getInt("ringtone", -1));
		Settings s = next(Settings.class);
		// Stored 6 names the seventh tone.
		assertEquals("FireAlarm", text(s, R.id.text_tone));

		// OK without ticking keeps the stored tone.
		click(s, R.id.text_tone);
		click(next(RingTones.class), R.id.ok_button);
		assertEquals(6, prefs().getInt("ringtone", -1));

		click(next(Settings.class), R.id.text_tone);
		t = next(RingTones.class);
		click(t, R.id.tone1_checkbox);
		// The player is read after the tick that started the preview.
		player = ReflectionHelpers.getField(t, "mMediaPlayer");
		click(t, R.id.cancel_button);
		// Cancel stops the preview before finishing, and the stored tone is left alone.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		assertTrue(t.isFinishing());
		assertEquals(6, prefs().getInt("ringtone", -1));
	}
}
