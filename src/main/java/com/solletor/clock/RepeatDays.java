/*
 * Lets the user choose the weekdays on which a repeating alarm fires, and schedules the next
 * firing from those days. onCreate fills seven checkboxes from the shared preference file and
 * wires the buttons. OK cancels the pending alarm and writes the boxes to preferences. It then has
 * updateDays rebuild days_Array from what was written, and ArrangeAlarm find the nearest selected
 * day and pass its time to setAlarm. alarmCancel and setAlarm build equal broadcast
 * PendingIntents, which is what lets the cancel remove an alarm set earlier.
 */
package com.solletor.clock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.Calendar;

public class RepeatDays extends Activity{
	
	/**
	 * RingTones uses the same file name and mode, so both screens read and write one preference
	 * file; the day keys here do not overlap its tone key.
	 */
	private String prefName = "MyPref";
	 private SharedPreferences prefs;

	private static final String SUNDAY_ON = "sunday_selected";
	private static final String MONDAY_ON = "monday_selected";
	private static final String TUESDAY_ON = "tuesday_selected";
	private static final String WEDNESDAY_ON = "wednesday_selected";
	private static final String THURSDAY_ON = "thursday_selected";
	private static final String FRIDAY_ON = "friday_selected";
	private static final String SATURDAY_ON = "saturday_selected";

	/**
	 * The alarm hour and minute are read in onCreate and used only by ArrangeAlarm; nothing in
	 * this class writes them.
	 */
	private static final String ALARM_HOUR = "alarm_hour";
	private static final String ALARM_MIN = "alarm_min";
	private CheckBox monday_cb;
	private CheckBox tuesday_cb;
	private CheckBox wednesday_cb;
	private CheckBox thursday_cb;
	private CheckBox friday_cb;
	private CheckBox saturday_cb;
	private CheckBox sunday_cb;
	
	/**
	 * These are loaded from preferences in onCreate and kept in step with the boxes by their
	 * listeners; nothing reads them after that.
	 */
	private boolean sunday_state;
	private boolean monday_state;
	private boolean tuesday_state;
	private boolean wednesday_state;
	private boolean thursday_state;
	private boolean friday_state;
	private boolean saturday_state;
	private int alarm_hour;
	private int alarm_min;
	/**
	 * updateDays builds this with one slot per weekday, holding 1 for selected and 0 otherwise,
	 * and getNextMatch searches it. It stays null until OK is pressed, so getNextMatch may only
	 * run after updateDays.
	 */
	private int days_Array[] ;
	private Context ctx;
	/**
	 * now and day are working values of ArrangeAlarm, rewritten on each call.
	 */
	private Calendar now ;
	private int day ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeate);
		// The application context only serves as the target of the receiver Intents; the
		// PendingIntents and the alarm service come from the Activity itself.
		ctx = this.getApplicationContext();
		
		monday_cb = (CheckBox) findViewById(R.id.monday_checkbox);
		tuesday_cb = (CheckBox) findViewById(R.id.tuesday_checkbox);
		wednesday_cb = (CheckBox) findViewById(R.id.wednesday_checkbox);
		thursday_cb = (CheckBox) findViewById(R.id.thursday_checkbox);
		friday_cb = (CheckBox) findViewById(R.id.friday_checkbox);
		saturday_cb = (CheckBox) findViewById(R.id.saturday_checkbox);
		sunday_cb = (CheckBox) findViewById(R.id.sunday_checkbox);
		
		
		// Missing keys fall back to defaults: hour 0, minute 1 and every day unchecked, so a first
		// visit shows no day ticked.
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);

		alarm_hour = prefs.getInt(ALARM_HOUR, 0);
		alarm_min = prefs.getInt(ALARM_MIN, 1);
		
		 sunday_state = prefs.getBoolean(SUNDAY_ON, false);
			sunday_cb.setChecked(sunday_state);
			
			monday_state = prefs.getBoolean(MONDAY_ON, false);
			monday_cb.setChecked(monday_state);
			
			tuesday_state = prefs.getBoolean(TUESDAY_ON, false);
			tuesday_cb.setChecked(tuesday_state);
			
			wednesday_state = prefs.getBoolean(WEDNESDAY_ON, false);
			wednesday_cb.setChecked(wednesday_state);
			
			thursday_state = prefs.getBoolean(THURSDAY_ON, false);
			thursday_cb.setChecked(thursday_state);
			
			friday_state = prefs.getBoolean(FRIDAY_ON, false);
			friday_cb.setChecked(friday_state);
			
			saturday_state = prefs.getBoolean(SATURDAY_ON, false);
			saturday_cb.setChecked(saturday_state);
		Button ok_button = (Button) findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			Intent i = new Intent(v.getContext(), Settings.class);
				// The order matters: the old alarm is cancelled before anything is saved, and
				// commit writes synchronously, so updateDays then reads back exactly the boxes
				// just stored. If no day is ticked, ArrangeAlarm sets nothing and no alarm stays
				// pending.
				alarmCancel();
				prefs = getSharedPreferences(prefName, MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				
				editor.putBoolean(SUNDAY_ON, sunday_cb.isChecked());
				editor.putBoolean(MONDAY_ON, monday_cb.isChecked());
				editor.putBoolean(TUESDAY_ON, tuesday_cb.isChecked());
				editor.putBoolean(WEDNESDAY_ON, wednesday_cb.isChecked());
				editor.putBoolean(THURSDAY_ON, thursday_cb.isChecked());
				editor.putBoolean(FRIDAY_ON, friday_cb.isChecked());
				editor.putBoolean(SATURDAY_ON, saturday_cb.isChecked());

				editor.commit();	
				// updateDays reads the preferences, not the boxes, so it must follow commit;
				// ArrangeAlarm in turn needs the days_Array that updateDays fills.
				updateDays();
				ArrangeAlarm();
				finish();
				startActivity(i);
			}

		});

		// Cancel neither cancels nor reschedules, so any alarm already pending stays as it was.
		Button cancel = (Button) findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// The day listeners only update the state fields. Nothing is saved until OK, which saves
		// what the boxes show, as they keep it when the screen is made again; Cancel leaves the
		// stored days as they were.
		monday_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()){
					monday_state = true;
				}
				else{
					monday_state = false;
				}
					
		}});
		
		tuesday_cb.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					if(((CheckBox) v).isChecked()){
						tuesday_state = true;
					}
					else{
						tuesday_state = false;
					}
						
		}});
		
		wednesday_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()){
					wednesday_state = true;
				}
				else{
					wednesday_state = false;
				}
					
		}});
		
		thursday_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()){
					thursday_state = true;
				}
				else{
					thursday_state = false;
				}
					
		}});
		
		friday_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()){
					friday_state = true;
				}
				else{
					friday_state = false;
				}
					
		}});
		
		saturday_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()){
					saturday_state = true;
				}
				else{
					saturday_state = false;
				}
					
		}});
		
		sunday_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()){
					sunday_state = true;
				}
				else{
					sunday_state = false;
				}
					
		}});
	
	}
	
	  /**
	   * Turns the seven stored booleans into 1 or 0 in days_Array, Sunday first. It reads the
	   * preference file rather than the checkboxes, so it reflects the last commit; a missing key
	   * counts as 0.
	   */
	  private void updateDays(){
		  
		  // A fresh array on each call, so no earlier selection carries over.
		  days_Array = new int[7];
	
		  boolean sun_state = prefs.getBoolean(SUNDAY_ON, false);
			if(sun_state){
				days_Array[0]=1;
			}
			else{
				days_Array[0]=0;
			}
			
			boolean mon_state = prefs.getBoolean(MONDAY_ON, false);
			if(mon_state){
				days_Array[1]=1;
			}
			else{
				days_Array[1]=0;
			}
			
			boolean tues_state = prefs.getBoolean(TUESDAY_ON, false);
			if(tues_state){
				days_Array[2]=1;
			}
			else{
				days_Array[2]=0;
			}
			
			boolean wednes_state = prefs.getBoolean(WEDNESDAY_ON, false);
			if(wednes_state){
				days_Array[3]=1;
			}
			else{
				days_Array[3]=0;
			}
			
			boolean thurs_state = prefs.getBoolean(THURSDAY_ON, false);
			if(thurs_state){
				days_Array[4]=1;
			}
			else{
				days_Array[4]=0;
			}
			
			
			boolean fri_state = prefs.getBoolean(FRIDAY_ON, false);
			if(fri_state){
				days_Array[5]=1;
			}
			else{
				days_Array[5]=0;
			}
			
			boolean satur_state = prefs.getBoolean(SATURDAY_ON, false);
			if(satur_state){
				days_Array[6]=1;
			}
			else{
				days_Array[6]=0;
			}
			// Prints each slot to standard output; no other code here depends on it.
			for(int j= 0 ;j <days_Array.length ; j++){
				System.out.println(" string values "+days_Array [j]);
			}

	  }
	  
		private void ArrangeAlarm() {
		
			System.out.println(" in rearrange alarm ");
		    // now holds the current moment; alarm starts as the same moment, and its clock fields
		    // are replaced next.
		    now = Calendar.getInstance();
		
			
			Calendar alarm = Calendar.getInstance();
			alarm.set(Calendar.HOUR_OF_DAY, alarm_hour);
			alarm.set(Calendar.MINUTE, alarm_min);
			alarm.set(Calendar.SECOND, 0);
			alarm.set(Calendar.MILLISECOND, 0);
			long alarmMillis = alarm.getTimeInMillis();
			
			// Hour and minute are set and seconds cleared, so alarm is today at that minute. A
			// time already passed today moves forward by 86,400,000 ms, one day.
			if(alarm.before(now)){
				System.out.println(" it's below ");
				 alarmMillis = (alarmMillis +  AlarmManager.INTERVAL_DAY );
			}
			else
				// Still ahead today: the days count from yesterday, so that today is searched first.
				now.add(Calendar.DATE, -1);
			
			
			
			 // Calendar numbers days 1 for Sunday to 7 for Saturday, while days_Array runs 0 for
			 // Sunday to 6 for Saturday. Each case therefore passes day modulo 7, so the search
			 // starts at the array slot after day's, and Saturday (7) wraps to 0.
			 day = now.get(Calendar.DAY_OF_WEEK);
			 System.out.println(" to day "+day);

			int return_val ;
			int days ;
			 // Worked example: on Monday with the time already past, alarmMillis moves to Tuesday
			 // and day is 2, so the search starts at slot 2. If only Thursday (slot 4) is ticked,
			 // days = (4 - 2 + 7) % 7 = 2, and the alarm lands two days after Tuesday. If only
			 // Monday (slot 1) is ticked, days = (1 - 2 + 7) % 7 = 6, one week from today.
			 switch(day){
			 
			 case Calendar.SUNDAY:
				 
				      // The slot returned, minus day, plus 7 to stay non-negative, modulo 7,
				      // counts days from the moment alarmMillis already holds. This works because
				      // slot day % 7 is the weekday that alarmMillis falls on. With the time still
				      // ahead on a Monday, now steps back to Sunday and day is 1; if Monday (slot
				      // 1) is ticked, days is 0 and the alarm fires today.
				      return_val = getNextMatch(1); // calling with Monday
					 
					  System.out.println(" in sun  return value "+return_val);
					  // -1 means no day is ticked, so no alarm is set and the one cancelled on OK
					  // stays cancelled.
					  if(return_val == -1)
						; // nothing 
					  else{
					      days = (return_val - day + 7)%7;
					      System.out.println(" no of days1 "+days);
					 // A days value of 0 means the weekday alarmMillis already falls on is ticked,
					 // so that time is used unchanged.
					 if(days == 0 )
						 setAlarm(alarmMillis);
					 
					 else {
						  alarmMillis =  (days * AlarmManager.INTERVAL_DAY) + alarmMillis ;
						 setAlarm(alarmMillis);
						 }
				 }
					  break;
					  
					  
			 case Calendar.MONDAY:
				 
				 return_val = getNextMatch(2);
				 
				  System.out.println(" in mon return value "+return_val);
				  if(return_val == -1)
					; // nothing 
				  else{
				     days = (return_val - day + 7)%7;
				      System.out.println(" no of days "+days);
				 if(days == 0 )
					 setAlarm(alarmMillis);
				 
				 else {
					 alarmMillis =  (days * AlarmManager.INTERVAL_DAY) + alarmMillis ;
					 setAlarm(alarmMillis);
					}
				  }
				 break;
				 
			 case Calendar.TUESDAY:
				 
				 return_val = getNextMatch(3);
				 
				  System.out.println(" in tues return value "+return_val);
				  if(return_val == -1)
					; // nothing 
				  else{
				     days = (return_val - day + 7)%7;
				      System.out.println(" no of days "+days);
				 if(days == 0 )
					 setAlarm(alarmMillis);
				  
				 else {
					 alarmMillis =  (days * AlarmManager.INTERVAL_DAY) + alarmMillis ;
					 setAlarm(alarmMillis);
					}
				  }
				 break;
				 
			 case Calendar.WEDNESDAY:
				 
				 return_val = getNextMatch(4);
				 
				 System.out.println(" in wed  return value "+return_val);
				 
				  if(return_val == -1)
					; // nothing 
				  else{
				     days = (return_val - day + 7)%7;
				     System.out.println(" no of days "+days);
				  
				 if(days == 0 )
					 setAlarm(alarmMillis);
				  
				 else {
					 alarmMillis =  (days * AlarmManager.INTERVAL_DAY) + alarmMillis ;
					 setAlarm(alarmMillis);
					}
				  }
				 break;
				 
			 case Calendar.THURSDAY:
				 
				 return_val = getNextMatch(5);
				 
				 System.out.println(" in thurs return value "+return_val);
				 
				  if(return_val == -1)
					; // nothing 
				  else{
				     days = (return_val - day + 7)%7;
				      System.out.println(" no of days "+days);
				 if(days == 0 )
					 setAlarm(alarmMillis);
				 
				 else {
					 alarmMillis =  (days * AlarmManager.INTERVAL_DAY) + alarmMillis ;
					 setAlarm(alarmMillis);
					}
				  }
				 break;
				 
			 case Calendar.FRIDAY:
				 
				 return_val = getNextMatch(6);

				  System.out.println(" in friday return value "+return_val);
				  
				  if(return_val == -1)
					; // nothing 
				  else{
				     days = (return_val - day + 7)%7;
				      System.out.println(" no of days "+days);
				 if(days == 0 )
					 setAlarm(alarmMillis);
				 
				 else {
					 alarmMillis =  (days * AlarmManager.INTERVAL_DAY) + alarmMillis ;
					 setAlarm(alarmMillis);
					}
				  }
				 break;
				 
			 case Calendar.SATURDAY:
				 
				 // Saturday is 7, so day % 7 gives slot 0 (Sunday), and days reduces to the slot
				 // itself: (r - 7 + 7) % 7 = r.
				 return_val = getNextMatch(0);

				  System.out.println(" in sat return value "+return_val);

				  if(return_val == -1)
					; // nothing 
				  else{
				     days = (return_val - day + 7)%7;
				      System.out.println(" no of days "+days);
				 if(days == 0 )
					 setAlarm(alarmMillis);
				 
				 else {
					 alarmMillis =  (days * AlarmManager.INTERVAL_DAY) + alarmMillis ;
					 setAlarm(alarmMillis);
					}
				  }
				 break;
			 }
			 
		}
	  
	  // Returns the first selected day index from startIndex on (wrapping), or -1 if none is selected
	  private int getNextMatch(int startIndex){
		  // i counts the steps taken, and slots are checked until i passes 6. With nothing ticked,
		  // all seven slots are seen, the start slot twice, before -1 is returned. startIndex must
		  // be 0 to 6 on entry; every call in the switch passes day % 7.
		  int i =0; 
		  while(days_Array[startIndex]!=1){
				if(i>6){
					startIndex = -1;
					break;
				}
					i++;
					startIndex++;
					startIndex = startIndex % 7;
		
				}
		  
		return startIndex;
	  }
	  
	  /**
	   * Schedules one broadcast to AlarmReceiver at millis in wall-clock time, waking the device
	   * if it sleeps. The request code and Intent match alarmCancel's, so both address the same
	   * PendingIntent. Setting again with an equal PendingIntent replaces the earlier alarm rather
	   * than adding a second, and am.set makes a single, non-repeating alarm.
	   */
	  public void setAlarm(long millis){
			
			
			System.out.println(" setAlarm with "+millis);
			
			Intent intent = new Intent(ctx, AlarmReceiver.class);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					this, 192837, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
			am.set(AlarmManager.RTC_WAKEUP , millis, pendingIntent);
		}
	  /**
	   * Builds an Intent and PendingIntent equal to setAlarm's, which AlarmManager.cancel needs in
	   * order to match and remove the pending alarm; OK calls it before the new days are saved.
	   */
	  private void alarmCancel() {
 		System.out.println(" in alarm cancel ");
			Intent intent = new Intent(ctx, AlarmReceiver.class);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					this, 192837, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			am.cancel(pendingIntent);
			
		
		}
}
