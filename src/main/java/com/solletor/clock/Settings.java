/*
 * A settings screen loads alarm, snooze, volume, 24-hour and seconds options from a private
 * SharedPreferences file, shows them, and writes edits back through one shared editor. The
 * seekbars and the time picker commit their values at once, while the three checkboxes only update
 * fields that Save or Cancel later write. Checking the alarm box or picking a time schedules a
 * one-shot wake-up broadcast to AlarmReceiver through setAlarm, and unchecking removes it through
 * alarmCancel. Both build the same PendingIntent, so each cancel matches the broadcast that was
 * scheduled.
 */
package com.solletor.clock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class Settings extends Activity
{
	private SharedPreferences prefs;
	private String prefName = "MyPref";

	private static final String VOLUME_RANGE   = "volume_range";
	/**
	 * Fields come in pairs: the value read in onCreate (volume, snooze_time, snooze_seek,
	 * alarm_state, selected_hours, second_dis) is kept so Cancel can write it back, while its
	 * partner tracks edits made during this visit.
	 */
	private int volume;
	private int volume_value;
	private SeekBar volume_seekBar;
	private TextView volume_text;
	private TextView snooze_text;
	private CheckBox hours_checkbox;
	private CheckBox sec_checkbox;
	private CheckBox alarm_checkbox;
	private TextView text_repeate;

	private boolean selected_hours;
	private boolean hours_check;

	private boolean alarm_check;
	private boolean alarm_state;
	private boolean second_dis;
	private boolean sec_check;

	private static final String TIME_FORMAT         = "time_select";
	private static final String MYALARM_STATE       = "my_alarmstate";
	private static final String DISPLAY_SEC         = "sec_display";
	private static final String SNOOZE_TIME         = "snooze_time";
	/**
	 * The bar position is stored apart from the minute value because the bar indexes snooze_array
	 * (0 to 6) rather than counting minutes.
	 */
	private static final String SNOOZE_TIME_SEEK    = "snooze_time_seek";
	private static final String TONE_NO             = "ringtone";
	private static final String SUNDAY_ON           = "sunday_selected";
	private static final String MONDAY_ON           = "monday_selected";
	private static final String TUESDAY_ON          = "tuesday_selected";
	private static final String WEDNESDAY_ON        = "wednesday_selected";
	private static final String THURSDAY_ON         = "thursday_selected";
	private static final String FRIDAY_ON           = "friday_selected";
	private static final String SATURDAY_ON         = "saturday_selected";

	private TextView tv_time;
	private TextView tv_tone;

	private static final String ALARM_HOUR = "alarm_hour";
	private static final String ALARM_MIN = "alarm_min";
	private int alarm_hour;
	private int alarm_min;

	private int snooze_time;
	private int snooze_seek;
	private int snooze_value;
	private int snooze_time_seek;
	private SeekBar snooze_seekBar;

	private String day1, day2, day3, day4, day5, day6, day7;

	private Context ctx;

	private SharedPreferences.Editor editor;

	/**
	 * These seed the TimePickerDialog built in onCreateDialog.
	 */
	private int mHour;
	private int mMinute;

	private NumberFormat formatter;

	private Calendar now;

	private static final int TIME_DIALOG_ID = 0;

	/* The callback received when the user "sets" the time in the dialog */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener()
			{
				// Updates the label, stores the picked time, and schedules the next occurrence of
				// that time.
				public void onTimeSet(TimePicker view, int hourOfDay, int minute)
				{
					mHour = hourOfDay;
					mMinute = minute;
					alarm_hour = hourOfDay;
					alarm_min = minute;

					// The "00" pattern pads each field to two digits, so 7 and 5 become "07:05".
					formatter = new DecimalFormat("00");
					String set_time = formatter.format(mHour) + ":" + formatter.format(mMinute);
					tv_time.setText(set_time);

					editor.putInt(ALARM_HOUR, hourOfDay);
					editor.putInt(ALARM_MIN, minute);
					editor.commit();

					now = Calendar.getInstance();
					Calendar alarm = Calendar.getInstance();

					// Hour and minute are set and seconds cleared; the date stays today's.
					alarm.set(Calendar.HOUR_OF_DAY, hourOfDay);
					alarm.set(Calendar.MINUTE, minute);
					alarm.set(Calendar.SECOND, 0);
					alarm.set(Calendar.MILLISECOND, 0);

					long alarmMillis = alarm.getTimeInMillis();
					// Example: at 22:30 picking 06:15 gives today's 06:15, which is before now, so
					// 86,400,000 ms are added for tomorrow at 06:15. Because seconds are cleared,
					// picking the current minute also lands on tomorrow unless now is exactly at
					// second zero.
					if (alarm.before(now)) alarmMillis += AlarmManager.INTERVAL_DAY;

					// A later call replaces the earlier alarm, since it uses the same
					// PendingIntent.
					setAlarm(alarmMillis);
				}
			};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		ctx = getApplicationContext();
		tv_time = (TextView) findViewById(R.id.text_time);
		volume_text = (TextView) findViewById(R.id.text_volume);
		snooze_text = (TextView) findViewById(R.id.text_snooze);
		text_repeate = (TextView) findViewById(R.id.text_repeate);
		volume_seekBar = (SeekBar) findViewById(R.id.SeekBar01);
		snooze_seekBar = (SeekBar) findViewById(R.id.SeekBar_snooze);
		hours_checkbox = (CheckBox) findViewById(R.id.hours_checkbox);
		sec_checkbox = (CheckBox) findViewById(R.id.sec_checkbox);
		alarm_checkbox = (CheckBox) findViewById(R.id.alarm_checkbox);
		tv_tone = (TextView) findViewById(R.id.text_tone);
		TextView tv_onoff = (TextView) findViewById(R.id.tv_onoff);
		TextView tv_snoo = (TextView) findViewById(R.id.tv_snooze);
		TextView tv_vol = (TextView) findViewById(R.id.tv_volume);
		TextView tv_full = (TextView) findViewById(R.id.tv_fullhours);
		TextView tv_sec = (TextView) findViewById(R.id.tv_sec);
		Typeface font = Typeface.createFromAsset(getAssets(), "special_fonts/georgia.ttf");
		tv_time.setTypeface(font);
		volume_text.setTypeface(font);
		snooze_text.setTypeface(font);
		text_repeate.setTypeface(font);
		tv_tone.setTypeface(font);
		tv_onoff.setTypeface(font);
		tv_snoo.setTypeface(font);
		tv_vol.setTypeface(font);
		tv_full.setTypeface(font);
		tv_sec.setTypeface(font);
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);
		editor = prefs.edit();
		// The default volume is 1, and the bar position is volume minus 1 because the listener
		// maps position i to i + 1. For example, a saved 7 puts the bar at 6.
		volume = prefs.getInt(VOLUME_RANGE, 1);
		volume_value = volume;
		// Progress is set before any listener is attached, so loading these values does not fire
		// onProgressChanged or commit anything.
		volume_seekBar.setProgress(volume - 1);
		volume_text.setText(String.valueOf(volume));
		// A default of 2 minutes at position 0 matches snooze_array[0], so a fresh install shows a
		// consistent bar and label.
		snooze_time = prefs.getInt(SNOOZE_TIME, 2);
		snooze_value = snooze_time;
		snooze_text.setText(String.valueOf(snooze_time) + "m");
		snooze_seek = prefs.getInt(SNOOZE_TIME_SEEK, 0);
		snooze_seekBar.setProgress(snooze_seek);
		snooze_time_seek = snooze_seek;
		alarm_state = prefs.getBoolean(MYALARM_STATE, false);
		alarm_check = alarm_state;
		alarm_checkbox.setChecked(alarm_state);
		selected_hours = prefs.getBoolean(TIME_FORMAT, false);
		hours_check = selected_hours;
		hours_checkbox.setChecked(selected_hours);
		second_dis = prefs.getBoolean(DISPLAY_SEC, false);
		sec_check = second_dis;
		sec_checkbox.setChecked(second_dis);
		// With nothing saved, the alarm time defaults to 00:01.
		alarm_hour = prefs.getInt(ALARM_HOUR, 0);
		alarm_min = prefs.getInt(ALARM_MIN, 1);
		boolean sun_state = prefs.getBoolean(SUNDAY_ON, false);
		// Sunday has no leading space and the other days do, so Sunday plus Wednesday gives "Su
		// We", but Monday plus Friday alone gives " Mo Fr".
		if (sun_state) day1 = "Su";
		else day1 = "";
		boolean mon_state = prefs.getBoolean(MONDAY_ON, false);
		if (mon_state) day2 = " Mo";
		else day2 = "";
		boolean tues_state = prefs.getBoolean(TUESDAY_ON, false);
		if (tues_state) day3 = " Tu";
		else day3 = "";
		boolean wednes_state = prefs.getBoolean(WEDNESDAY_ON, false);
		if (wednes_state) day4 = " We";
		else day4 = "";
		boolean thurs_state = prefs.getBoolean(THURSDAY_ON, false);
		if (thurs_state) day5 = " Th";
		else day5 = "";
		boolean fri_state = prefs.getBoolean(FRIDAY_ON, false);
		if (fri_state) day6 = " Fr";
		else day6 = "";
		boolean satur_state = prefs.getBoolean(SATURDAY_ON, false);
		if (satur_state) day7 = " Sa";
		else day7 = "";
		String selected_days = day1 + day2 + day3 + day4 + day5 + day6 + day7;
		text_repeate.setText(selected_days);

		// Tone indexes 0 to 6 map to names; any other value leaves the layout's default text in
		// place.
		int tone = prefs.getInt(TONE_NO, 0);
		if (tone == 0)
			tv_tone.setText("Attention");
		else if (tone == 1)
			tv_tone.setText("Burglar");
		else if (tone == 2)
			tv_tone.setText("Clock");
		else if (tone == 3)
			tv_tone.setText("CuckooClock");
		else if (tone == 4)
			tv_tone.setText("Drum N Bass");
		else if (tone == 5)
			tv_tone.setText("Fast Clock");
		else if (tone == 6)
			tv_tone.setText("FireAlarm");

		// Alarm-related controls start greyed out unless the saved state says the alarm is on.
		if (!alarm_state)
		{
			disable();
		}
		else
		{
			enable();
		}
		volume_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

				// The shown value is progress + 1 for positions 0 to 18; a position outside that
				// range would index past the array.
				int[] values_vol = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
				volume_value = values_vol[progress];
				volume_text.setText(String.valueOf(volume_value));
				editor.putInt(VOLUME_RANGE, volume_value);
				editor.commit();
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		snooze_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

				snooze_time_seek = progress;
				// Position 3, for example, gives 15, shown as "15m". The position and the minutes
				// are both committed, so reopening the screen restores both.
				int[] snooze_array = new int[]{2, 5, 10, 15, 20, 25, 30};
				snooze_value = snooze_array[snooze_time_seek];
				snooze_text.setText(String.valueOf(snooze_value) + "m");
				editor.putInt(SNOOZE_TIME, snooze_value);
				editor.putInt(SNOOZE_TIME_SEEK, snooze_time_seek);
				editor.commit();

			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		tv_time.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The first call builds the dialog through onCreateDialog with the current mHour
				// and mMinute.
				showDialog(TIME_DIALOG_ID);
			}
		});

		// The label and the picker's first time are the saved alarm time.
		mHour = alarm_hour;
		mMinute = alarm_min;

		formatter = new DecimalFormat("00");
		String cur_time = formatter.format(mHour) + ":" + formatter.format(mMinute);
		tv_time.setText(cur_time);

		hours_checkbox.setOnClickListener(new View.OnClickListener()
		{
			// The choice is only held in hours_check; Save writes it to TIME_FORMAT.
			public void onClick(View v)
			{

				// Perform action on clicks
				if (((CheckBox) v).isChecked())
				{
					hours_check = true;
				}
				else
				{
					hours_check = false;
				}
			}
		});
		sec_checkbox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// Perform action on clicks
				if (((CheckBox) v).isChecked())
				{
					sec_check = true;
				}
				else
				{
					sec_check = false;
				}
			}
		});
		alarm_checkbox.setOnClickListener(new View.OnClickListener()
		{
			// Checking schedules the stored alarm_hour and alarm_min, which the picker keeps
			// current, using the same next-day rule as onTimeSet. Unchecking cancels the broadcast
			// and greys out the controls.
			public void onClick(View v)
			{

				// Perform action on clicks
				if (((CheckBox) v).isChecked())
				{
					alarm_check = true;
					now = Calendar.getInstance();

					Calendar alarm = Calendar.getInstance();
					alarm.set(Calendar.HOUR_OF_DAY, alarm_hour);
					alarm.set(Calendar.MINUTE, alarm_min);
					alarm.set(Calendar.SECOND, 0);
					alarm.set(Calendar.MILLISECOND, 0);

					long alarmMillis = alarm.getTimeInMillis();

					if (alarm.before(now))
					{
						System.out.println(" it's below ");
						alarmMillis += AlarmManager.INTERVAL_DAY;
					}

					setAlarm(alarmMillis);
					enable();
				}
				else
				{
					alarm_check = false;
					alarmCancel();
					disable();
				}
			}
		});
		ImageButton save_button = (ImageButton) findViewById(R.id.save_button);
		save_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// Save the chosen options and return to the main screen
				Intent i = new Intent(v.getContext(), Main.class);

				// Only the three checkbox states are written here; the seekbars and the alarm time
				// were committed as they changed.
				editor.putBoolean(TIME_FORMAT, hours_check);
				editor.putBoolean(MYALARM_STATE, alarm_check);
				editor.putBoolean(DISPLAY_SEC, sec_check);
				editor.commit();
				// The screen closes and a new Main activity is started instead of returning to an
				// earlier one.
				finish();
				startActivity(i);
			}
		});
		ImageButton cancel_button = (ImageButton) findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				Intent i = new Intent(v.getContext(), Main.class);
				// Writes back the values loaded in onCreate, undoing seekbar changes committed
				// during this visit; clicking the alarm box back undoes its scheduling or cancelling.
				if (alarm_check != alarm_state) alarm_checkbox.performClick();
				// Alarm hour and minute are not restored here, so a time picked during this visit
				// stays saved.
				editor.putBoolean(MYALARM_STATE, alarm_state);
				editor.putBoolean(TIME_FORMAT, selected_hours);
				editor.putBoolean(DISPLAY_SEC, second_dis);
				editor.putInt(VOLUME_RANGE, volume);
				editor.putInt(SNOOZE_TIME, snooze_time);
				editor.putInt(SNOOZE_TIME_SEEK, snooze_seek);
				editor.commit();
				finish();
				startActivity(i);
			}
		});

		text_repeate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// The repeat-day and tone labels are filled only in onCreate from the stored
				// values.
				Intent i = new Intent(v.getContext(), RepeatDays.class);
				startActivity(i);
			}
		});
		tv_tone.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				Intent i = new Intent(v.getContext(), RingTones.class);
				startActivity(i);
			}
		});
	}

	/* Disables the alarm time, repeat, tone and seekbar controls*/

	private void disable()
	{
		tv_time.setEnabled(false);
		text_repeate.setEnabled(false);
		tv_tone.setEnabled(false);
		volume_seekBar.setEnabled(false);
		snooze_seekBar.setEnabled(false);
	}

	/* Enables the alarm time, repeat, tone and seekbar controls*/

	private void enable()
	{
		tv_time.setEnabled(true);
		text_repeate.setEnabled(true);
		tv_tone.setEnabled(true);
		volume_seekBar.setEnabled(true);
		snooze_seekBar.setEnabled(true);
	}

	/* Cancel the set alarm*/

	private void alarmCancel()
	{
		// The intent and request code match setAlarm's, so getBroadcast returns a PendingIntent
		// equal to the scheduled one and cancel removes it.
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
	}

	/* Set the alarm with time in milliseconds*/

	public void setAlarm(long millis)
	{
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; the alarm fires once and
		// is not repeated.
		alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case TIME_DIALOG_ID:
			// The last argument selects the 12-hour picker layout whatever the 24-hour checkbox
			// says.
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
			break;
		default:
			// Any other id yields no dialog.
			dialog = null;
			break;
		}
		return dialog;
	}
}
