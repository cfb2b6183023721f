/*
 * Plays a looping alarm tone under a dialog that cannot be cancelled, then schedules the next
 * alarm broadcast according to the button pressed and closes the screen. onCreate reads the tone,
 * volume, snooze length, alarm time and seven weekday flags from the "MyPref" shared preferences,
 * starts the player and shows the dialog. Snooze stops and releases the player and schedules a
 * broadcast snooze_time minutes from now. Dismiss does the same release, then uses getNextMatch
 * over the weekday flags to find the next selected day and schedules the stored hour and minute on
 * that day. Both paths go through setAlarm, which replaces any alarm set earlier with the same
 * pending intent, and then finish the activity.
 */
package com.solletor.clock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import java.util.Calendar;

public class AlarmDialog extends Activity {

	/**
	 * Stored volume-bar value used to scale the player; it is 1 when the preference is missing.
	 */
	private int volume;
	private MediaPlayer mMediaPlayer;

	private SharedPreferences prefs;
	private String prefName = "MyPref";
	private static final String SNOOZE_TIME = "snooze_time";
	/**
	 * Snooze length in minutes; it is 2 when the preference is missing.
	 */
	private int snooze_time;
	private static final String VOLUME_RANGE = "volume_range";
	private static final String TONE_NO = "ringtone";
	private int tone;
	private static final String ALARM_HOUR = "alarm_hour";
	/**
	 * Alarm hour, set on a Calendar as HOUR_OF_DAY by Dismiss; it is 0 when missing, and the
	 * minute below is 1 when missing.
	 */
	private int alarm_hour;

	private static final String ALARM_MIN = "alarm_min";
	private int alarm_min;

	private Context ctx;
	/**
	 * Set by Snooze to the current time; Dismiss uses a local Calendar of the same name instead.
	 */
	private Calendar alarm;
	/**
	 * Set by Dismiss to the moment it is pressed, and moved back a day while the alarm time is
	 * still ahead; its weekday picks where the search starts.
	 */
	private Calendar now;
	private static final String MONDAY_ON = "monday_selected";

	private static final String TUESDAY_ON = "tuesday_selected";

	private static final String WEDNESDAY_ON = "wednesday_selected";

	private static final String THURSDAY_ON = "thursday_selected";

	private static final String FRIDAY_ON = "friday_selected";

	private static final String SATURDAY_ON = "saturday_selected";

	private static final String SUNDAY_ON = "sunday_selected";

	/**
	 * One slot per weekday: index 0 is Sunday through 6 for Saturday; 1 means the day is selected
	 * and 0 that it is not.
	 */
	private int[] days_Array;
	/**
	 * Calendar.DAY_OF_WEEK of now, which is one-based (1 = Sunday, 7 = Saturday).
	 */
	private int day;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);
		snooze_time = prefs.getInt(SNOOZE_TIME, 2);

		volume = prefs.getInt(VOLUME_RANGE, 1);

		alarm_hour = prefs.getInt(ALARM_HOUR, 0);

		alarm_min = prefs.getInt(ALARM_MIN, 1);

		tone = prefs.getInt(TONE_NO, 0);

		days_Array = new int[7];
		// A weekday whose key was never written counts as not selected.
		boolean sun_state = prefs.getBoolean(SUNDAY_ON, false);
		if (sun_state) {
			days_Array[0] = 1;
		} else {
			days_Array[0] = 0;
		}
		boolean mon_state = prefs.getBoolean(MONDAY_ON, false);
		if (mon_state) {
			days_Array[1] = 1;
		} else {
			days_Array[1] = 0;
		}
		boolean tues_state = prefs.getBoolean(TUESDAY_ON, false);
		if (tues_state) {
			days_Array[2] = 1;
		} else {
			days_Array[2] = 0;
		}
		boolean wednes_state = prefs.getBoolean(WEDNESDAY_ON, false);
		if (wednes_state) {
			days_Array[3] = 1;
		} else {
			days_Array[3] = 0;
		}
		boolean thurs_state = prefs.getBoolean(THURSDAY_ON, false);
		if (thurs_state) {
			days_Array[4] = 1;
		} else {
			days_Array[4] = 0;
		}
		boolean fri_state = prefs.getBoolean(FRIDAY_ON, false);
		if (fri_state) {
			days_Array[5] = 1;
		} else {
			days_Array[5] = 0;
		}
		boolean satur_state = prefs.getBoolean(SATURDAY_ON, false);
		if (satur_state) {
			days_Array[6] = 1;
		} else {
			days_Array[6] = 0;
		}

		mMediaPlayer = new MediaPlayer();

		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The player that create makes below replaces this one, so this one is let go.
		mMediaPlayer.release();

		// The stored index 0-6 picks one raw resource, and create builds a new player for it.
		if (tone == 0) {
			mMediaPlayer = MediaPlayer.create(this, R.raw.attention);
		} else if (tone == 1) {
			mMediaPlayer = MediaPlayer.create(this, R.raw.burglar);
		} else if (tone == 2) {
			mMediaPlayer = MediaPlayer.create(this, R.raw.clock);
		} else if (tone == 3) {
			mMediaPlayer = MediaPlayer.create(this, R.raw.cuckooclock);
		} else if (tone == 4) {
			mMediaPlayer = MediaPlayer.create(this, R.raw.drumnbass);
		} else if (tone == 5) {
			mMediaPlayer = MediaPlayer.create(this, R.raw.fastclock);
		} else if (tone == 6) {
			mMediaPlayer = MediaPlayer.create(this, R.raw.firealarm);
		}

		// The stored volume is the bar position + 1 (1-19); the ringing player takes 0.0-1.0.
		mMediaPlayer.setVolume(volume / 19f, volume / 19f);
		// Looping keeps the tone playing until a button stops it; it starts before the dialog is
		// shown.
		mMediaPlayer.setLooping(true);
		mMediaPlayer.start();

		AlertDialog alertDialog = new AlertDialog.Builder(AlarmDialog.this).create();
		// Setting Dialog Title
		alertDialog.setTitle(" Alarm ");

		// Setting Dialog Message
		alertDialog.setMessage("Digital Clock");

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.icon);
		// Only Snooze or Dismiss ends the alarm: the back key would leave the tone looping.
		alertDialog.setCancelable(false);

		// Setting Snooze Button
		alertDialog.setButton("Snooze", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The player is stopped and released before finish, so nothing keeps playing after
				// the dialog closes.
				mMediaPlayer.stop();
				mMediaPlayer.release();

				alarm = Calendar.getInstance();

				// Minutes to milliseconds: the default 2 gives 120000 ms, so the alarm rings two
				// minutes after Snooze is pressed.
				long snoozeMillis = (snooze_time * 60) * 1000;
				long alarmMillis = alarm.getTimeInMillis() + snoozeMillis;

				setAlarm(alarmMillis);
				finish();

			}
		});
		alertDialog.setButton2("Dismiss", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				now = Calendar.getInstance();

				// The alarm is at the start of its minute, so within the minute it rang it has
				// passed.
				Calendar alarm = Calendar.getInstance();
				alarm.set(Calendar.HOUR_OF_DAY, alarm_hour);
				alarm.set(Calendar.MINUTE, alarm_min);
				alarm.set(Calendar.SECOND, 0);
				alarm.set(Calendar.MILLISECOND, 0);

				// Today's alarm time in milliseconds; the branch below moves it to tomorrow once
				// that time has passed.
				long alarmMillis = alarm.getTimeInMillis();

				System.out.println(" ");

				if (alarm.before(now)) {
					System.out.println(" it's below ");
					alarmMillis = alarmMillis + AlarmManager.INTERVAL_DAY;

				} else {
					// Still ahead today (a snooze past midnight): the days count from yesterday,
					// so that the search starts at today.
					now.add(Calendar.DATE, -1);
				}
				int nextDay;
				// Each case below hands getNextMatch the index of the day after this one, so
				// Saturday (7) wraps to 0.
				day = now.get(Calendar.DAY_OF_WEEK);
				System.out.println(" to day " + day);
				switch (day) {
				case Calendar.SUNDAY:

					// Passing the one-based day as a zero-based index starts the search at
					// the day after it.
					nextDay = getNextMatch(1);
					System.out.println(" in sun  return value " + nextDay);
					// With no day selected nextDay is -1 and no alarm is set, so Dismiss only
					// stops the tone.
					if (nextDay != -1) {
						// nextDay is a zero-based index (0 = Sunday) and day is one-based (1 = Sunday),
						// so ndays counts days after the day that follows day: tomorrow, with the
						// 24 h added, once the alarm time has passed, else today. For example, on
						// Monday with only Wednesday selected and the time passed, nextDay = 3, day = 2
						// and ndays = 1, and the alarm lands on Wednesday.
						int ndays = (nextDay - day + 7) % 7;
						System.out.println(" no of days " + ndays);

						// ndays 0 means the next selected day is the day after day, so alarmMillis
						// is used as it is; this break leaves the switch.
						if (ndays == 0) {
							setAlarm(alarmMillis);
							break;
						}

						long alarmT = alarmMillis + ndays * AlarmManager.INTERVAL_DAY;
						setAlarm(alarmT);

					}
					break;
				// The remaining cases repeat Sunday's steps with their own start index; for
				// example, on Monday with only Monday selected the search wraps to index 1, ndays
				// = (1 - 2 + 7) % 7 = 6, and the alarm lands a week later.
				case Calendar.MONDAY:
					nextDay = getNextMatch(2);
					System.out.println(" in mon return value " + nextDay);
					if (nextDay != -1) {
						int ndays = (nextDay - day + 7) % 7;
						System.out.println(" no of days " + ndays);

						if (ndays == 0) {
							setAlarm(alarmMillis);
							break;
						}

						long alarmT = alarmMillis + ndays * AlarmManager.INTERVAL_DAY;
						setAlarm(alarmT);
					}
					break;
				case Calendar.TUESDAY:
					nextDay = getNextMatch(3);
					System.out.println(" in tues return value " + nextDay);
					if (nextDay != -1) {
						int ndays = (nextDay - day + 7) % 7;
						System.out.println(" no of days " + ndays);

						if (ndays == 0) {
							setAlarm(alarmMillis);
							break;
						}

						long alarmT = alarmMillis + ndays * AlarmManager.INTERVAL_DAY;
						setAlarm(alarmT);
					}
					break;
				case Calendar.WEDNESDAY:
					nextDay = getNextMatch(4);
					System.out.println(" in wed  return value " + nextDay);
					if (nextDay != -1) {
						int ndays = (nextDay - day + 7) % 7;
						System.out.println(" no of days " + ndays);

						if (ndays == 0) {
							setAlarm(alarmMillis);
							break;
						}

						long alarmT = alarmMillis + ndays * AlarmManager.INTERVAL_DAY;
						setAlarm(alarmT);

					}
					break;
				case Calendar.THURSDAY:
					nextDay = getNextMatch(5);
					System.out.println(" in thurs return value " + nextDay);
					if (nextDay != -1) {
						int ndays = (nextDay - day + 7) % 7;
						System.out.println(" no of days " + ndays);

						if (ndays == 0) {
							setAlarm(alarmMillis);
							break;
						}

						long alarmT = alarmMillis + ndays * AlarmManager.INTERVAL_DAY;
						setAlarm(alarmT);
					}
					break;
				case Calendar.FRIDAY:
					nextDay = getNextMatch(6);
					System.out.println(" in friday return value " + nextDay);
					if (nextDay != -1) {
						int ndays = (nextDay - day + 7) % 7;
						System.out.println(" no of days " + ndays);

						if (ndays == 0) {
							setAlarm(alarmMillis);
							break;
						}

						long alarmT = alarmMillis + ndays * AlarmManager.INTERVAL_DAY;
						setAlarm(alarmT);
					}
					break;
				case Calendar.SATURDAY:
					// With Sunday selected, nextDay = 0 and ndays = (0 - 7 + 7) % 7 = 0, so
					// alarmMillis, already moved to Sunday, is used as it is.
					nextDay = getNextMatch(0);
					System.out.println(" in sat return value " + nextDay);
					if (nextDay != -1) {
						int ndays = (nextDay - day + 7) % 7;
						System.out.println(" no of days " + ndays);
						if (ndays == 0) {
							setAlarm(alarmMillis);
							break;
						}
						long alarmT = alarmMillis + ndays * AlarmManager.INTERVAL_DAY;
						setAlarm(alarmT);
					}
					break;

				}
				finish();

			}
		});
		alertDialog.show();
	}

	// Returns the first selected day index from startIndex onward (wrapping), or -1 if none is selected.
	private int getNextMatch(int startIndex) {

		// i walks the array in a circle from startIndex while count tracks how many days were
		// checked; for example, startIndex 5 with only index 1 set checks 5, 6 and 0, then stops
		// at 1 with count 3.
		int i = startIndex;
		int count = 0;
		while (days_Array[i] != 1) {
			if (count > 6) {
				break;
			}
			count = count + 1;
			i = i + 1;
			i = i % 7;
		}
		if (count > 6) {
			return -1;
		}
		return i;
	}

	/**
	 * Schedules the single pending alarm broadcast at an absolute time in epoch milliseconds, as
	 * both Snooze and Dismiss compute it.
	 */
	public void setAlarm(long alarmMillis) {
		System.out.println(" setAlarm with " + alarmMillis);

		// The broadcast that AlarmManager sends at alarmMillis is delivered to AlarmReceiver.
		Intent intent = new Intent(ctx, AlarmReceiver.class);

		// A fixed request code with the same intent and FLAG_UPDATE_CURRENT yields the same
		// PendingIntent on every call, so AlarmManager cancels the earlier alarm and keeps only
		// this one.
		PendingIntent pending = PendingIntent.getBroadcast(AlarmDialog.this, 192837, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP reads alarmMillis as wall-clock time and wakes the device to send the
		// broadcast.
		am.set(AlarmManager.RTC_WAKEUP, alarmMillis, pending);

	}

}
