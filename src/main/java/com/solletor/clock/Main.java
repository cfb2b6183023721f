/*
 * An Android activity that turns the screen into a desk clock showing the date, weekday, AM/PM,
 * time, battery level and an optional alarm time, with an ad banner on top. onCreate reads the
 * saved display and alarm settings once, registers a battery-change receiver and starts a Handler
 * loop that redraws the time each second on the UI thread. Tapping the main layout picks a random
 * font and then a random text colour; the settings button opens Settings, and tapping the chat
 * image hides it and stores a tap count. onDestroy must undo the two things onCreate started: it
 * unregisters the receiver and removes the pending tick.
 */
package com.solletor.clock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimerTask;

public class Main extends Activity {
	private LinearLayout change_LL,alarm_LL;
	private TextView tv_date,tv_alarm;
	private ImageView battery_iv,chat_iv;
	private TextView tv_battery, tv_day, tv_time,tv_am;
	private Handler handler;
	private TimerTask tt;
	public static Calendar cal = Calendar.getInstance();
	private NumberFormat formatter;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * These flags are read from preferences only in onCreate, so a change saved elsewhere reaches
	 * the running tick only after the activity is created again.
	 */
	private boolean second_display,selected_hours,alarm_state;
	/**
	 * click is the stored tap count for the chat image; alarm_hour and alarm_min are only
	 * formatted for display and never compared with the current time here.
	 */
	private int click,alarm_hour,alarm_min;
	
	/**
	 * Name of the private preferences file that every key below is read from; only CLICK is
	 * written back in this class.
	 */
	private String prefName = "MyPref";
	private static final String DISPLAY_SEC = "sec_display";
	private static final String TIME_FORMAT = "time_select";
	private static final String CLICK = "image_click";
	private static final String MYALARM_STATE = "my_alarmstate";
	private static final String ALARM_HOUR = "alarm_hour";
	private static final String ALARM_MIN = "alarm_min";
	
/** Battery change receiver*/
	
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){ 
        @Override
        public void onReceive(Context context, Intent intent) {
                // A missing "level" extra reads as 0, which lands in the red branch.
                int level = intent.getIntExtra("level", 0);
                tv_battery.setText(String.valueOf(level));
                // Levels 68 to 100 give green, 34 to 67 yellow and 0 to 33 red; a level of 50
                // fails the first test and passes the second, so it shows yellow.
                if(level > 67)
                	battery_iv.setImageResource(R.drawable.image_green);
                else if(level > 33)
                	battery_iv.setImageResource(R.drawable.image_yellow);
                else
                	battery_iv.setImageResource(R.drawable.image_red);
                
        }       
};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be inflated before the findViewById calls below, or they would find no
		// views.
		setContentView(R.layout.main); 
		
		// Incorporate adds in the application
		AdView adview = (AdView) findViewById(R.id.add_view);
		AdRequest adRequest = new AdRequest();
		
		// The request is built with no targeting, so the ad view fetches a default ad.
		adview.loadAd(adRequest);
        
        //Load preferences either to set or get the preferences
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);		
		// When a key is missing these defaults apply: seconds hidden, 12-hour time, alarm off, and
		// a stored alarm of 0 hours and 1 minute.
		second_display = prefs.getBoolean(DISPLAY_SEC, false);
		selected_hours = prefs.getBoolean(TIME_FORMAT, false);
		alarm_state  = prefs.getBoolean(MYALARM_STATE, false);
		alarm_hour = prefs.getInt(ALARM_HOUR, 0);
		alarm_min = prefs.getInt(ALARM_MIN, 1);
		
		//keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		tv_date = (TextView) findViewById(R.id.text_date); //Date
		tv_time = (TextView) findViewById(R.id.text_time); //Time
		tv_day = (TextView) findViewById(R.id.text_day);   //Day
		tv_am = (TextView) findViewById(R.id.text_ampm);   //AM and PM
		change_LL = (LinearLayout) findViewById(R.id.change_layout); // Layout for changing fonts
		tv_battery = (TextView) findViewById(R.id.battery);  //Battery
		tv_alarm = (TextView) findViewById(R.id.text_alarm);  //Alarm
		alarm_LL = (LinearLayout) findViewById(R.id.myalarm_layout); //Alarm in main layout
		battery_iv = (ImageView) findViewById(R.id.battery_image);
		chat_iv = (ImageView) findViewById(R.id.chat_img);
		
		
		// The count starts at 1, so the chat image stays visible until one tap has pushed the
		// stored value to 2.
		click = prefs.getInt(CLICK, 1);
		if(click > 1)
			chat_iv.setVisibility(View.INVISIBLE);
		
		//Setting up the alarm if set in the settings
		if(alarm_state == false){
			alarm_LL.setVisibility(View.INVISIBLE);
		}else {
			// The "00" pattern pads to two digits, so an alarm of hour 7 and minute 5 shows as
			// "07:05".
			formatter = new DecimalFormat("00");
	        String alarmTime = 
				formatter.format(alarm_hour)   + ":" + 
				formatter.format(alarm_min);
	        tv_alarm.setText(alarmTime);
		}
		
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the last battery
		// level right after registering instead of waiting for the next change.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		//Date
		DateFormat date = DateFormat.getDateInstance();
		
		Date dt = new Date();
				
		// The default-locale date format is used here, and the tick uses the same format each
		// second, so the date text changes at midnight.
		String currentDate = date.format(dt);
		tv_date.setText(currentDate);
		
		//AM or PM
		Calendar cal = Calendar.getInstance();
		// This only sets the first AM/PM label; the tick replaces it each second from the hour of
		// the current Date.
		if(cal.get(Calendar.AM_PM) == Calendar.AM)
			tv_am.setText("AM");
		else
			tv_am.setText("PM");
		
		//Day 
		 // DAY_OF_WEEK runs from 1 for Sunday through 7 for Saturday, so every value hits one of
		 // these cases.
		 switch (cal.get(Calendar.DAY_OF_WEEK))
		  {
		  case Calendar.SUNDAY:
		   tv_day.setText("SUN");
		   break;
		  case Calendar.MONDAY:
		   tv_day.setText("MON");
		   break;
		  case Calendar.TUESDAY:
		   tv_day.setText("TUE");
		   break;
		  case Calendar.WEDNESDAY:
		   tv_day.setText("WED");
		   break;
		  case Calendar.THURSDAY:
		   tv_day.setText("THU");
		   break;
		  case Calendar.FRIDAY:
		   tv_day.setText("FRI");
		   break;
		  case Calendar.SATURDAY:
		   tv_day.setText("SAT");
		   break;
		  }
		  
	       //Time
		handler = new Handler();
		// The no-argument Handler runs its callbacks on this thread's looper, the UI thread, which
		// lets the tick change views directly. tv_time has no text from this method and is first
		// filled one second from now.
		handler.postDelayed(checkFunction(), 1000);
		
		//Apply the default font for display
	    Typeface font6 = Typeface.createFromAsset(getAssets(), "special_fonts/Hypmotizin.ttf");
	    tv_date.setTypeface(font6); //Date
	    tv_date.setTextSize(24);
	    tv_date.setTextColor(Color.CYAN);
	    
	    tv_day.setTypeface(font6); //Day
	    tv_day.setTextSize(18);
	    tv_day.setTextColor(Color.CYAN);
	    
	    tv_time.setTypeface(font6); // Time
	    tv_time.setTextSize(50);
	    tv_time.setTextColor(Color.CYAN);
	    
	    tv_am.setTypeface(font6); //Am and Pm
	    tv_am.setTextSize(20);
	    tv_am.setTextColor(Color.CYAN);
	    
	    tv_battery.setTypeface(font6); //Battery
	    tv_battery.setTextSize(16);
	    tv_battery.setTextColor(Color.CYAN);
	    
	    tv_alarm.setTypeface(font6); //Alarm
	    tv_alarm.setTextSize(14);
	    tv_alarm.setTextColor(Color.CYAN);
	    
	    
		// Each tap reloads a font from assets and sets a size for all six text views, so the
		// result never depends on which font was shown before; the same font can come up twice in
		// a row.
		change_LL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Create random number from the range of generated numbers
				Random rand = new Random(); 
				
				// nextInt(16) returns 0 to 15 inclusive, and each tap picks one font style at
				// random.
				int change_int = rand.nextInt(16);
				// Each case sets every view's typeface and size and then calls colorset(), so a
				// tap always changes both font and colour.
				switch(change_int){
				
				case(0):
					Typeface font1 = Typeface.createFromAsset(getAssets(), "special_fonts/Atlas.ttf");
				    tv_date.setTypeface(font1);
				    tv_date.setTextSize(18);						    				    
				    tv_day.setTypeface(font1);
				    // Size and typeface are separate settings on a TextView, so setting tv_am's
				    // size before its typeface, as some cases do, gives the same result.
				    tv_am.setTextSize(14);						    				    
				    tv_time.setTypeface(font1);
				    tv_time.setTextSize(42);						    				    
				    tv_am.setTypeface(font1);
				    tv_day.setTextSize(14);					    
				    tv_battery.setTypeface(font1);
				    tv_battery.setTextSize(12);				    
				    tv_alarm.setTypeface(font1);
				    tv_alarm.setTextSize(11);
					colorset();
					break;
					
				case(1):
					Typeface font2 = Typeface.createFromAsset(getAssets(), "special_fonts/Automania.ttf");
				    tv_date.setTypeface(font2);
				    tv_date.setTextSize(19);						    				    
				    tv_day.setTypeface(font2);
				    tv_am.setTextSize(15);						    				    
				    tv_time.setTypeface(font2);
				    tv_time.setTextSize(42);						    				    
				    tv_am.setTypeface(font2);
				    tv_day.setTextSize(16);					    
				    tv_battery.setTypeface(font2);
				    tv_battery.setTextSize(12);				    
				    tv_alarm.setTypeface(font2);
				    tv_alarm.setTextSize(12);
					colorset();
					break;
					
				case(2):
					Typeface font3 = Typeface.createFromAsset(getAssets(), "special_fonts/BackBod.ttf");
				    tv_date.setTypeface(font3);
				    tv_date.setTextSize(24);						    				    
				    tv_day.setTypeface(font3);
				    tv_day.setTextSize(20);						    				    
				    tv_time.setTypeface(font3);
				    tv_time.setTextSize(64);						    				    
				    tv_am.setTypeface(font3);
				    tv_am.setTextSize(20);					    
				    tv_battery.setTypeface(font3);
				    tv_battery.setTextSize(18);				    
				    tv_alarm.setTypeface(font3);
				    tv_alarm.setTextSize(18);
					colorset();
					break;
				
				case(3):
					Typeface font4 = Typeface.createFromAsset(getAssets(), "special_fonts/BarredOut.ttf");
					tv_date.setTypeface(font4);
					tv_am.setTextSize(22);						    				    
					tv_day.setTypeface(font4);
					tv_day.setTextSize(22);						    				    
					tv_time.setTypeface(font4);
					tv_time.setTextSize(60);						    				    
					tv_am.setTypeface(font4);
					tv_date.setTextSize(26);					    
					tv_battery.setTypeface(font4);
					tv_battery.setTextSize(16);				    
					tv_alarm.setTypeface(font4);
					tv_alarm.setTextSize(20);
					colorset();
					break;
					
				case(4):
					Typeface font6 = Typeface.createFromAsset(getAssets(), "special_fonts/BeatMyGuest.ttf");
				    tv_date.setTypeface(font6);
				    tv_date.setTextSize(28);	    				    
				    tv_day.setTypeface(font6);
				    tv_day.setTextSize(20);						    				    
				    tv_time.setTypeface(font6);
				    tv_time.setTextSize(62);						    				    
				    tv_am.setTypeface(font6);
				    tv_am.setTextSize(22);					    
				    tv_battery.setTypeface(font6);
				    tv_battery.setTextSize(20);				    
				    tv_alarm.setTypeface(font6);
				    tv_alarm.setTextSize(19);
					colorset();
					break;
					
				case(5):
					Typeface font7 = Typeface.createFromAsset(getAssets(), "special_fonts/BellBottomLaser.ttf");
				    tv_date.setTypeface(font7);
				    tv_date.setTextSize(24);						    				    
				    tv_day.setTypeface(font7);
				    tv_day.setTextSize(18);						    				    
				    tv_time.setTypeface(font7);
				    tv_time.setTextSize(58);						    				    
				    tv_am.setTypeface(font7);
				    tv_am.setTextSize(18);					    
				    tv_battery.setTypeface(font7);
				    tv_battery.setTextSize(16);				    
				    tv_alarm.setTypeface(font7);
				    tv_alarm.setTextSize(16);
					colorset();
					break;
					
				case(6):
					Typeface font8 = Typeface.createFromAsset(getAssets(), "special_fonts/BloodOfDracula.ttf");
				    tv_date.setTypeface(font8);
				    tv_date.setTextSize(24);						    				    
				    tv_day.setTypeface(font8);
				    tv_am.setTextSize(18);						    				    
				    tv_time.setTypeface(font8);
				    tv_time.setTextSize(55);						    				    
				    tv_am.setTypeface(font8);
				    tv_day.setTextSize(18);					    
				    tv_battery.setTypeface(font8);
				    tv_battery.setTextSize(16);				    
				    tv_alarm.setTypeface(font8);
				    tv_alarm.setTextSize(16);
					colorset();
					break;
				
				case(7):
					Typeface font9 = Typeface.createFromAsset(getAssets(), "special_fonts/Bloody.ttf");
				    tv_date.setTypeface(font9);
				    tv_am.setTextSize(18);	    				    
				    tv_day.setTypeface(font9);
				    tv_date.setTextSize(24);				    				    
				    tv_time.setTypeface(font9);
				    tv_time.setTextSize(54);						    				    
				    tv_am.setTypeface(font9);
				    tv_day.setTextSize(18);					    
				    tv_battery.setTypeface(font9);
				    tv_battery.setTextSize(14);				    
				    tv_alarm.setTypeface(font9);
				    tv_alarm.setTextSize(14);
					colorset();
					break;
				
				case(8):
					Typeface font10 = Typeface.createFromAsset(getAssets(), "special_fonts/Dazzler.ttf");
				    tv_date.setTypeface(font10);
				    tv_am.setTextSize(18);	    				    
				    tv_day.setTypeface(font10);
				    tv_date.setTextSize(21);				    				    
				    tv_time.setTypeface(font10);
				    tv_time.setTextSize(54);						    				    
				    tv_am.setTypeface(font10);
				    tv_day.setTextSize(18);					    
				    tv_battery.setTypeface(font10);
				    tv_battery.setTextSize(14);				    
				    tv_alarm.setTypeface(font10);
				    tv_alarm.setTextSize(14);
					colorset();
					break;
					
				case(9):
					Typeface font11 = Typeface.createFromAsset(getAssets(), "special_fonts/Etchy.ttf");
				    tv_date.setTypeface(font11);
				    tv_date.setTextSize(15);	    			    
				    tv_day.setTypeface(font11);
				    tv_day.setTextSize(12);						    				    
				    tv_time.setTypeface(font11);
				    tv_time.setTextSize(34);						    				    
				    tv_am.setTypeface(font11);
				    tv_am.setTextSize(12);					    
				    tv_battery.setTypeface(font11);
				    tv_battery.setTextSize(10);				    
				    tv_alarm.setTypeface(font11);
				    tv_alarm.setTextSize(10);
					colorset();
					break;
					
				case(10):
					Typeface font13 = Typeface.createFromAsset(getAssets(), "special_fonts/GroundZero.ttf");
				    tv_date.setTypeface(font13);
				    tv_date.setTextSize(23);			    			    
				    tv_day.setTypeface(font13);
				    tv_day.setTextSize(18);					    				    
				    tv_time.setTypeface(font13);
				    tv_time.setTextSize(58);						    				    
				    tv_am.setTypeface(font13);
				    tv_am.setTextSize(18);					    
				    tv_battery.setTypeface(font13);
				    tv_battery.setTextSize(14);				    
				    tv_alarm.setTypeface(font13);
				    tv_alarm.setTextSize(14);
					colorset();
					break;
					
				case(11):
					// Same font and sizes as the startup face set in onCreate.
					Typeface font14 = Typeface.createFromAsset(getAssets(), "special_fonts/Hypmotizin.ttf");
				    tv_date.setTypeface(font14);
				    tv_am.setTextSize(20);		    			    
				    tv_day.setTypeface(font14);
				    tv_date.setTextSize(24);						    				    
				    tv_time.setTypeface(font14);
				    tv_time.setTextSize(50);						    				    
				    tv_am.setTypeface(font14);
				    tv_day.setTextSize(18);					    
				    tv_battery.setTypeface(font14);
				    tv_battery.setTextSize(16);				    
				    tv_alarm.setTypeface(font14);
				    tv_alarm.setTextSize(14);
					colorset();
					break;
					
				case(12):
					Typeface font15 = Typeface.createFromAsset(getAssets(), "special_fonts/MoreThanhuman.ttf");
				    tv_date.setTypeface(font15);
				    tv_date.setTextSize(21);		    			    
				    tv_day.setTypeface(font15);
				    tv_day.setTextSize(18);						    				    
				    tv_time.setTypeface(font15);
				    tv_time.setTextSize(56);						    				    
				    tv_am.setTypeface(font15);
				    tv_am.setTextSize(18);					    
				    tv_battery.setTypeface(font15);
				    tv_battery.setTextSize(14);				    
				    tv_alarm.setTypeface(font15);
				    tv_alarm.setTextSize(14);
					colorset();
					break;
					
				case(13):
					Typeface font16 = Typeface.createFromAsset(getAssets(), "special_fonts/PopticsThree.ttf");
				    tv_date.setTypeface(font16);
				    tv_date.setTextSize(20);	    				    
				    tv_day.setTypeface(font16);
				    tv_day.setTextSize(16);						    				    
				    tv_time.setTypeface(font16);
				    tv_time.setTextSize(48);						    				    
				    tv_am.setTypeface(font16);
				    tv_am.setTextSize(16);					    
				    tv_battery.setTypeface(font16);
				    tv_battery.setTextSize(14);				    
				    tv_alarm.setTypeface(font16);
				    tv_alarm.setTextSize(14);
					colorset();
					break;
					
				case(14):
					Typeface font17 = Typeface.createFromAsset(getAssets(), "special_fonts/SfGushingMeadow.ttf");
				    tv_date.setTypeface(font17);
				    tv_date.setTextSize(23);	    			    
				    tv_day.setTypeface(font17);
				    tv_day.setTextSize(18);						    				    
				    tv_time.setTypeface(font17);
				    tv_time.setTextSize(60);						    				    
				    tv_am.setTypeface(font17);
				    tv_am.setTextSize(18);					    
				    tv_battery.setTypeface(font17);
				    tv_battery.setTextSize(16);				    
				    tv_alarm.setTypeface(font17);
				    tv_alarm.setTextSize(16);
					colorset();
					break;
					
				case(15):
					Typeface font18 = Typeface.createFromAsset(getAssets(), "special_fonts/SolsticeOfSuffering.ttf");
				    tv_date.setTypeface(font18);
				    tv_am.setTextSize(18);				    
				    tv_day.setTypeface(font18);
				    tv_date.setTextSize(21);						    				    
				    tv_time.setTypeface(font18);
				    tv_time.setTextSize(56);						    				    
				    tv_am.setTypeface(font18);
				    tv_day.setTextSize(18);					    
				    tv_battery.setTypeface(font18);
				    tv_battery.setTextSize(14);				    
				    tv_alarm.setTypeface(font18);
				    tv_alarm.setTextSize(14);
					colorset();		
				}
			}
		});
		
		
		//Switching to alarm settings screen
			
		ImageButton alarm_button = (ImageButton) findViewById(R.id.settings);
	    
		alarm_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The intent opens Settings on top of this activity; the values it may change are
				// only read here when onCreate runs again.
				Intent settingsIntent = new Intent(v.getContext(),Settings.class);
				
				startActivity(settingsIntent);				
			}
		});
		
		chat_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Incrementing the field and committing it keeps the on-screen state and the
				// stored count in step, so after a restart the image stays hidden because the
				// stored value is above 1.
				click++;
				editor = prefs.edit();
				editor.putInt(CLICK, click);
				// commit() writes the preference file synchronously on the UI thread before the
				// image is hidden.
				editor.commit();
				chat_iv.setVisibility(View.INVISIBLE);
			}
		});
		
	}

	// The battery receiver and the ticking stop with the screen.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBatInfoReceiver);
		// Each tick replaces tt with the task it has just posted, so tt always names the one
		// callback still pending, and removing it here stops the loop.
		handler.removeCallbacks(tt);
	}
	
	/**
	 * Picks one of six colour families and gives the same opaque colour to all six text views. In
	 * each family one RGB channel is 255, one is 0 and the third is random.
	 */
	private void colorset() {
		int color;
		Random rand = new Random();
		// nextInt(6) returns 0 to 5, one value for each case below.
		int i = rand.nextInt(6);
		
		switch(i)
		{
		// nextInt(255) yields 0 to 254, so the random channel never reaches 255; for example r1 of
		// 100 gives argb(255, 0, 255, 100), a green with some blue.
		case(0): int r1 = rand.nextInt(255);
		color = Color.argb(255, 0, 255, r1);
		tv_date.setTextColor(color);
		tv_day.setTextColor(color);
		tv_time.setTextColor(color);
		tv_am.setTextColor(color);
		tv_battery.setTextColor(color);
		tv_alarm.setTextColor(color);
			break;
		case(1): int r2 = rand.nextInt(255);
			color = Color.argb(255, 255, 0, r2);
			tv_date.setTextColor(color);
			tv_day.setTextColor(color);
			tv_time.setTextColor(color);
			tv_am.setTextColor(color);
			tv_battery.setTextColor(color);
			tv_alarm.setTextColor(color);
		
		break;
		case(2):int r3 = rand.nextInt(255);
			color = Color.argb(255, 0, r3, 255);
			tv_date.setTextColor(color);
			tv_day.setTextColor(color);
			tv_time.setTextColor(color);
			tv_am.setTextColor(color);
			tv_battery.setTextColor(color);
			tv_alarm.setTextColor(color);
		break;
		case(3): int r4 = rand.nextInt(255);
			// With r4 of 128 this gives argb(255, 255, 128, 0), red with half green.
			color = Color.argb(255, 255, r4, 0);
			tv_date.setTextColor(color);
			tv_day.setTextColor(color);
			tv_time.setTextColor(color);
			tv_am.setTextColor(color);
			tv_battery.setTextColor(color);
			tv_alarm.setTextColor(color);
		break;
		case(4): int r5 = rand.nextInt(255);
			color = Color.argb(255, r5, 0, 255);
			tv_date.setTextColor(color);
			tv_day.setTextColor(color);
			tv_time.setTextColor(color);
			tv_am.setTextColor(color);
			tv_battery.setTextColor(color);
			tv_alarm.setTextColor(color);
		break;
		case(5):int r6 = rand.nextInt(255);
			color = Color.argb(255, r6, 255, 0);
			tv_date.setTextColor(color);
			tv_day.setTextColor(color);
			tv_time.setTextColor(color);
			tv_am.setTextColor(color);
			tv_battery.setTextColor(color);
			tv_alarm.setTextColor(color);
		}
	}

	// Task that updates the time display and reschedules itself every second
	private Runnable checkFunction() {
		// Each call builds a new task and stores it in tt before returning it; the handler only
		// uses it as a Runnable, and no Timer runs it.
		tt = new TimerTask(){

			@Override
			public void run() {

				// The next tick is posted first, so the loop keeps going each second as long as
				// this callback runs, until onDestroy removes the pending task.
				handler.postDelayed(checkFunction(),1000);
				formatter = new DecimalFormat("00");
				Date dt = new Date();
				// getHours returns the hour of the local time zone, from 0 to 23, and the label
				// below is based on that raw value before any 12-hour change.
				int hours = dt.getHours(); 
				// Date, day and AM/PM follow the clock past noon and midnight.
				tv_date.setText(DateFormat.getDateInstance().format(dt));
				// The weekday is formatted in a fixed US locale and upper-cased, so it gives the
				// same three-letter labels as the switch in onCreate, such as "WED", whatever the
				// device language.
				tv_day.setText(new SimpleDateFormat("EEE", Locale.US).format(dt).toUpperCase(Locale.US));
				tv_am.setText(hours < 12 ? "AM" : "PM");
				// When selected_hours is false the clock shows 12-hour time, so 15 becomes 3 and
				// is shown as "03", while noon stays 12 and midnight reads 12. When it is true the
				// hour stays 24-hour and the AM/PM label is hidden.
				if(selected_hours == false ){
					if( hours == 0)
						hours = 12;
					if( hours > 12){
						hours -= 12;
						tv_am.setVisibility(View.VISIBLE);
					}
				}else
				    tv_am.setVisibility(View.INVISIBLE);
								
				int minutes = dt.getMinutes();
				int seconds = dt.getSeconds();
				
	            // Every part is padded to two digits, so 9:05:07 in 24-hour mode becomes
	            // "09:05:07" and "09:05" without seconds.
	            String currentTime = 
    					formatter.format(hours)   + ":" +
	            		formatter.format(minutes) + ":" +
	            		formatter.format(seconds);
	            String currentTime_no_sec = 
				formatter.format(hours)   + ":" + 
				formatter.format(minutes);
				// second_display chooses between the two strings built above; both are always
				// built even though only one is shown.
				if(second_display == true)
					tv_time.setText(currentTime);
				else
					tv_time.setText(currentTime_no_sec);	
				}
		};
		return tt;
	}
}
