/*
 * Drives the ringing screen end to end. An alarm ticked in Settings is fired through its pending
 * intent, the receiver opens AlarmDialog, and the tests check the tone it plays and what Snooze
 * and Dismiss schedule next. Each case fixes the local hour with hourNow and seeds the stored
 * settings first. press is the shared step that clicks one dialog button and confirms the activity
 * closes.
 */
package com.solletor.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends ClockTestBase {
	/**
	 * Preference keys in Calendar.DAY_OF_WEEK order, so DAY_KEYS[day - 1] is that day's key and
	 * DAY_KEYS[day % 7] is the next day's, with Saturday (7) wrapping to Sunday.
	 */
	private static final String[] DAY_KEYS = {"sunday_selected", "monday_selected", "tuesday_selected",
			"wednesday_selected", "thursday_selected", "friday_selected", "saturday_selected"};

	private static void press(AlarmDialog dialog, int which, String label) {
		// Takes whichever alert dialog showed last, so it must be the one AlarmDialog put up; the
		// label check guards against pressing the wrong button.
		Button button = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which);
		assertEquals(label, button.getText().toString());
		button.performClick();
		// Idling the main looper runs the work the click posted before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void alarmSetInSettingsRingsTheStoredToneAndSnoozes() throws Exception {
		hourNow(12);
		prefs().edit().putInt("alarm_hour", 10).putInt("alarm_min", 0).putInt("snooze_time", 15)
				.putInt("volume_range", 10).commit();
		click(openSettings(), R.id.alarm_checkbox);
		// Firing the pending intent by hand plays the part of the system alarm going off, which
		// reaches AlarmReceiver.
		shadowOf(alarmManager()).getNextScheduledAlarm().operation.send();
		AlarmDialog dialog = next(AlarmDialog.class);
		assertTrue((dialog.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		MediaPlayer player = ReflectionHelpers.getField(dialog, "mMediaPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		// The stored volume 10 reaches the player as 10 / 19, about 0.526.
		assertEquals(10 / 19f, shadowOf(player).getLeftVolume(), 0.001f);
		// Back leaves the ringing dialog showing.
		ShadowAlertDialog.getLatestDialog().onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		long now = System.currentTimeMillis();
		press(dialog, DialogInterface.BUTTON_POSITIVE, "Snooze");
		assertFalse(player.isPlaying());
		long at = shadowOf(alarmManager()).getNextScheduledAlarm().triggerAtTime;
		// The snooze lands 15 minutes after the press, allowing ten seconds for the time between
		// reading now and scheduling.
		assertTrue(Math.abs(at - now - 15 * 60000) < 10000);
	}

	@Test
	public void dismissSchedulesTheNextTickedDayOrNothing() {
		hourNow(12);
		prefs().edit().putInt("alarm_hour", 10).putInt("alarm_min", 0).commit();
		press(Robolectric.buildActivity(AlarmDialog.class).setup().get(), DialogInterface.BUTTON_NEGATIVE, "Dismiss");
		// With no day ticked, dismissing leaves no alarm scheduled.
		assertNull(shadowOf(alarmManager()).getNextScheduledAlarm());
		prefs().edit().putBoolean("friday_selected", true).commit();
		press(Robolectric.buildActivity(AlarmDialog.class).setup().get(), DialogInterface.BUTTON_NEGATIVE, "Dismiss");
		// The alarm has rung, so 10:00 has passed today: the next Friday after today.
		assertAlarmAt(10, 0, daysTo(Calendar.FRIDAY));

		// Dismissed in the minute it rang, with only today ticked: a week on.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// hourNow(12) made the hour 12, so 12:minute is the current minute, not a later one.
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		prefs().edit().putBoolean("friday_selected", false).putBoolean(DAY_KEYS[today - 1], true)
				.putInt("alarm_hour", 12).putInt("alarm_min", minute).commit();
		press(Robolectric.buildActivity(AlarmDialog.class).setup().get(), DialogInterface.BUTTON_NEGATIVE, "Dismiss");
		assertAlarmAt(12, minute, 7);
		// A time still ahead today (a snooze past midnight), with only tomorrow ticked: tomorrow.
		prefs().edit().putBoolean(DAY_KEYS[today - 1], false).putBoolean(DAY_KEYS[today % 7], true).putInt("alarm_hour", 14)
				.commit();
		press(Robolectric.buildActivity(AlarmDialog.class).setup().get(), DialogInterface.BUTTON_NEGATIVE, "Dismiss");
		assertAlarmAt(14, minute, 1);
	}
}
