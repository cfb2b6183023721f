/*
 * Shared helpers for the Robolectric tests. Each test sets its hour with hourNow, seeds prefs(),
 * drives activities, and follows the intents they start with next, which is how one screen's
 * buttons lead to the next screen. The default time zone is saved when JUnit builds the test
 * instance and put back after each test, so hourNow's changes don't leak into other tests.
 */
package com.solletor.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests share: the stored settings, a fixed local hour, and following started intents. */
abstract class ClockTestBase {
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void knownMedia() {
		// Robolectric's MediaPlayer knows no media until the host describes it, as a decoder would.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	static SharedPreferences prefs() {
		// Robolectric gives each test a new application, so this store starts empty.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
	}

	/** Sets the default time zone so that the local hour now is the given one. */
	static void hourNow(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset is ((hour - utc + 36) % 24 - 12) hours, always between -12 and +11. For hour
		// 12 at 20:00 UTC, (12 - 20 + 36) % 24 - 12 = -8, and 20 - 8 = 12.
		TimeZone.setDefault(new SimpleTimeZone(((hour - utc + 36) % 24 - 12) * 3600000, "T"));
	}

	/** Starts the activity that the app started last, as Android would. */
	static <T extends Activity> T next(Class<T> cls) {
		// Idling first lets starts that the app posted reach the recorded queue, and
		// getNextStartedActivity then takes the intent it returns off that queue.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() creates, starts and resumes the activity with the very intent the app sent.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens Settings as a user does: from the clock face's settings button. */
	static Settings openSettings() {
		click(Robolectric.buildActivity(Main.class).setup().get(), R.id.settings);
		return next(Settings.class);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The alarm's trigger time, checked against today's hour:minute moved on by the given days. */
	static void assertAlarmAt(int hour, int minute, int days) {
		// Built in the current default zone, so it follows hourNow; adding the days after setting
		// the fields keeps the wall-clock time across a change of month.
		Calendar expected = Calendar.getInstance();
		expected.set(Calendar.HOUR_OF_DAY, hour);
		expected.set(Calendar.MINUTE, minute);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		expected.add(Calendar.DAY_OF_YEAR, days);
		assertEquals(expected.getTimeInMillis(), shadowOf(alarmManager()).getNextScheduledAlarm().triggerAtTime);
	}

	static AlarmManager alarmManager() {
		return RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
	}

	/** Days from today to the next of the given weekday, a whole week when it is today. */
	static int daysTo(int weekday) {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Always 1 to 7. With today Friday (6) and Friday asked for, (0 + 6) % 7 + 1 = 7; with
		// today Sunday (1) and Friday asked for, (5 + 6) % 7 + 1 = 5.
		return (weekday - today + 6) % 7 + 1;
	}
}
