/*
 * Each alarm broadcast starts a fresh AlarmDialog, and nothing from the received intent or its
 * extras is passed on to it.
 */
package com.solletor.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm broadcast that Settings, RepeatDays and AlarmDialog schedule, and opens
 * AlarmDialog to ring it.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Started from a receiver, the activity needs a task of its own.
		Intent i = new Intent(context, AlarmDialog.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
