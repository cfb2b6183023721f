/*
 * Checks the clock face, Main: what it shows at a fixed local hour, how its once-a-second tick and
 * the battery broadcast update it, and how settings stored by Settings change the time format.
 * Each test builds Main through Robolectric and moves the main looper's clock on to let the tick
 * run. Settings are written before start(), so the new Main picks them up.
 */
package com.solletor.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends ClockTestBase {
	private static Main start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// One second of looper time lets the first tick fill in the face.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	private static int batteryIcon(Main main, int level) {
		main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(level), text(main, R.id.battery));
		// Returns the resource the battery icon was made from, so the colour band can be compared
		// by id.
		return shadowOf(((ImageView) main.findViewById(R.id.battery_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void clockFaceShowsDateDayTimeBatteryAndAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		// Sticky, and sent before Main exists, so the level reaches Main when it registers rather
		// than by a later broadcast.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90));
		prefs().edit().putBoolean("my_alarmstate", true).putInt("alarm_hour", 7).putInt("alarm_min", 5).commit();
		hourNow(12);
		ActivityController<Main> clock = Robolectric.buildActivity(Main.class).setup();
		Main main = clock.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(DateFormat.getDateInstance().format(new Date()), text(main, R.id.text_date));
		String[] days = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
		Calendar now = Calendar.getInstance();
		assertEquals(days[now.get(Calendar.DAY_OF_WEEK) - 1], text(main, R.id.text_day));
		assertEquals("PM", text(main, R.id.text_ampm));
		// 12-hour display without seconds: noon reads 12.
		assertTrue(text(main, R.id.text_time).matches("12:\\d\\d"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.text_ampm).getVisibility());
		assertEquals("90", text(main, R.id.battery));
		// The bands are 68 and up green, 34 to 67 yellow, and 33 and below red; each pair of
		// checks straddles one boundary.
		assertEquals(R.drawable.image_green, batteryIcon(main, 68));
		assertEquals(R.drawable.image_yellow, batteryIcon(main, 67));
		assertEquals(R.drawable.image_yellow, batteryIcon(main, 34));
		assertEquals(R.drawable.image_red, batteryIcon(main, 33));
		assertEquals(View.VISIBLE, main.findViewById(R.id.myalarm_layout).getVisibility());
		// Each part of the alarm time is zero-padded to two digits.
		assertEquals("07:05", text(main, R.id.text_alarm));
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// Past midnight the tick turns the date, the day and PM to AM.
		TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + 12 * 3600000, "T"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(DateFormat.getDateInstance().format(new Date()), text(main, R.id.text_date));
		assertEquals(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], text(main, R.id.text_day));
		assertEquals("AM", text(main, R.id.text_ampm));

		// Once destroyed, the clock neither ticks nor hears the battery.
		clock.destroy();
		((TextView) main.findViewById(R.id.text_time)).setText("");
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", text(main, R.id.text_time));
		// Still the 33 that batteryIcon last sent, not 10, since the receiver is gone.
		assertEquals("33", text(main, R.id.battery));
	}

	@Test
	public void timeFollowsHourAndSecondSettings() {
		hourNow(0);
		// Midnight in 12-hour display reads 12, not 00.
		assertTrue(text(start(), R.id.text_time).matches("12:\\d\\d"));
		hourNow(15);
		// 15:00 reads 03, padded.
		assertTrue(text(start(), R.id.text_time).matches("03:\\d\\d"));
		prefs().edit().putBoolean("time_select", true).putBoolean("sec_display", true).commit();
		Main main = start();
		// Each start() builds a new Main, which picks up the settings just stored.
		assertTrue(text(main, R.id.text_time).matches("15:\\d\\d:\\d\\d"));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.text_ampm).getVisibility());
		// my_alarmstate was never stored, so the alarm row stays hidden.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.myalarm_layout).getVisibility());
	}

	@Test
	public void tappingTheFaceChangesFontAndColour() {
		Main main = start();
		TextView time = (TextView) main.findViewById(R.id.text_time);
		Typeface before = time.getTypeface();
		main.findViewById(R.id.change_layout).performClick();
		// Only a new typeface object and a colour other than cyan are checked, not which font or
		// colour.
		assertNotSame(before, time.getTypeface());
		assertNotEquals(Color.CYAN, time.getCurrentTextColor());
	}

	@Test
	public void chatImageStaysHiddenOnceTapped() {
		Main main = start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.chat_img).getVisibility());
		main.findViewById(R.id.chat_img).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.chat_img).getVisibility());
		// A new Main also hides it, so the tap is kept beyond the activity that saw it.
		assertEquals(View.INVISIBLE, start().findViewById(R.id.chat_img).getVisibility());
	}
}
