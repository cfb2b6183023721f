/*
 * Lets the user pick one of seven alarm sounds, playing a preview of each as it is picked, and
 * stores the pick. The seven checkboxes act as a single choice: a handler that sees its box
 * checked stops the preview, unchecks the other six, records its index in tone_no and calls
 * PlaySound. PlaySound swaps in a new MediaPlayer for that sound. OK stops the preview, writes
 * tone_no under the ringtone key and opens Settings; Cancel stops it and closes without saving.
 */
package com.solletor.clock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class RingTones extends Activity {
	
	/**
	 * This is the same preference file RepeatDays uses; only the ringtone key is written here.
	 */
	private String prefName = "MyPref";
	private static final String TONE_NO = "ringtone";
	
	private SharedPreferences prefs;
	private CheckBox one_cb;
	private CheckBox two_cb;
	private CheckBox three_cb;
	private CheckBox four_cb;
	private CheckBox five_cb;
	private CheckBox six_cb;
	private CheckBox seven_cb;
	/**
	 * It starts as the stored tone; the checkbox handlers and PlaySound change it. It is the
	 * value OK saves.
	 */
	private int tone_no;
    /**
     * PlaySound replaces this player on each pick, so stop and release must always go through this
     * field to reach the current player.
     */
    private MediaPlayer mMediaPlayer;
    
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.tones);
	        
	        one_cb = (CheckBox) findViewById(R.id.tone1_checkbox);
	        two_cb = (CheckBox) findViewById(R.id.tone2_checkbox);
	        three_cb = (CheckBox) findViewById(R.id.tone3_checkbox);
	        four_cb = (CheckBox) findViewById(R.id.tone4_checkbox);
	        five_cb = (CheckBox) findViewById(R.id.tone5_checkbox);
	        six_cb = (CheckBox) findViewById(R.id.tone6_checkbox);
	        seven_cb = (CheckBox) findViewById(R.id.tone7_checkbox);
	     
	        mMediaPlayer = new MediaPlayer();

	        prefs = getSharedPreferences(prefName, MODE_PRIVATE);

	        // A missing key gives 0, the first tone. A stored value outside 0 to 6 checks no box
	        // but still becomes tone_no, which OK would then save back unchanged.
	        int tone = prefs.getInt(TONE_NO, 0);
	        tone_no = tone;
	        if(tone == 0)
	        	one_cb.setChecked(true);
	        else if(tone == 1)
	        	two_cb.setChecked(true);
	        else if(tone == 2)
	        	three_cb.setChecked(true);
	        else if(tone == 3)
	        	four_cb.setChecked(true);
	        else if(tone == 4)
	        	five_cb.setChecked(true);
	        else if(tone == 5)
	        	six_cb.setChecked(true);
	        else if(tone == 6)
	        	seven_cb.setChecked(true);
	        
	        
	        Button ok_button = (Button) findViewById(R.id.ok_button);
			ok_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Settings.class);
				      // Stopping first ends any preview still playing before the screen closes.
				      // commit is synchronous, so the new tone is stored before Settings starts.
				      mMediaPlayer.stop();
					prefs = getSharedPreferences(prefName, MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
										
					editor.putInt(TONE_NO, tone_no);
					System.out.println(" selected tone is "+tone_no);
					editor.commit();			
						finish();
						startActivity(i);
				}

			});

			// Whatever was previewed, Cancel leaves the stored tone as it was.
			Button cancel = (Button) findViewById(R.id.cancel_button);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mMediaPlayer.stop();
					finish();
				}
			});
			
			one_cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						
					// Only a box that has just become checked does anything; clicking the box
					// already checked unchecks it and leaves tone_no and the preview alone. The
					// other boxes are changed through setChecked, which does not call their click
					// listeners, so the handlers never trigger one another.
					if(((CheckBox) v).isChecked()){
						
						mMediaPlayer.stop();
						one_cb.setChecked(true);
						two_cb.setChecked(false);
						three_cb.setChecked(false);
						four_cb.setChecked(false);
				        five_cb.setChecked(false);
				        six_cb.setChecked(false);
				        seven_cb.setChecked(false);
				        // This index follows the box's place in the list, which is also the order
				        // PlaySound uses to map indexes to sounds.
				        tone_no = 0;
				        PlaySound(tone_no);
					}
						
				}
			});
			
			two_cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						
					if(((CheckBox) v).isChecked()){
						mMediaPlayer.stop();
						one_cb.setChecked(false);
						two_cb.setChecked(true);
						three_cb.setChecked(false);
						four_cb.setChecked(false);
				        five_cb.setChecked(false);
				        six_cb.setChecked(false);
				        seven_cb.setChecked(false);
				        
				        tone_no = 1;
				        PlaySound(tone_no);
					}
						
				}
			});
			
			three_cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						
					if(((CheckBox) v).isChecked()){
						mMediaPlayer.stop();
						one_cb.setChecked(false);
						two_cb.setChecked(false);
						three_cb.setChecked(true);
						four_cb.setChecked(false);
				        five_cb.setChecked(false);
				        six_cb.setChecked(false);
				        seven_cb.setChecked(false);
				        
				        tone_no = 2;
				        PlaySound(tone_no);
					}
						
				}
			});
			
			four_cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						
					if(((CheckBox) v).isChecked()){
						mMediaPlayer.stop();
						one_cb.setChecked(false);
						two_cb.setChecked(false);
						three_cb.setChecked(false);
						four_cb.setChecked(true);
				        five_cb.setChecked(false);
				        six_cb.setChecked(false);
				        seven_cb.setChecked(false);
				        
				        tone_no = 3;
				        PlaySound(tone_no);
					}
						
				}
			});
			five_cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						
					if(((CheckBox) v).isChecked()){
						mMediaPlayer.stop();
						one_cb.setChecked(false);
						two_cb.setChecked(false);
						three_cb.setChecked(false);
						four_cb.setChecked(false);
				        five_cb.setChecked(true);
				        six_cb.setChecked(false);
				        seven_cb.setChecked(false);
				        
				        tone_no = 4;
				        PlaySound(tone_no);
					}
						
				}
			});
			
			six_cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						
					if(((CheckBox) v).isChecked()){
						mMediaPlayer.stop();
						one_cb.setChecked(false);
						two_cb.setChecked(false);
						three_cb.setChecked(false);
						four_cb.setChecked(false);
				        five_cb.setChecked(false);
				        six_cb.setChecked(true);
				        seven_cb.setChecked(false);
				        
				        tone_no = 5;
				        PlaySound(tone_no);
					}
						
				}
			});
			
			seven_cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						
					if(((CheckBox) v).isChecked()){	
						mMediaPlayer.stop();
						one_cb.setChecked(false);
						two_cb.setChecked(false);
						three_cb.setChecked(false);
						four_cb.setChecked(false);
				        five_cb.setChecked(false);
				        six_cb.setChecked(false);
				        seven_cb.setChecked(true);
				        
				        tone_no = 6;
				        PlaySound(tone_no);
					}
						
				}
			});

	    }
	    
	    
	    /**
	     * Indexes 0 to 6 map to the raw sounds in checkbox order. MediaPlayer.create returns a
	     * prepared player, so start can follow at once. The listeners pass only these indexes.
	     */
	    private void PlaySound(int tone){
	        // tone_no is kept in step here as well, so any index passed in becomes the one OK
	        // saves.
	        tone_no = tone;
	        mMediaPlayer.setVolume(20, 20);
	        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        // The player that create makes below replaces this one, so this one is let go.
	        mMediaPlayer.release();
	        
	    	if(tone == 0){
	    		mMediaPlayer =  MediaPlayer.create(this, R.raw.attention);
	    	}
	    	else if(tone==1){
	    		mMediaPlayer =  MediaPlayer.create(this, R.raw.burglar);
	    	}
	    	else if(tone==2){
	    		mMediaPlayer = MediaPlayer.create(this, R.raw.clock);
	    	}
	    	else if(tone==3){
	    		mMediaPlayer =  MediaPlayer.create(this, R.raw.cuckooclock);
	    	}
	    	else if(tone==4){
	    		mMediaPlayer =  MediaPlayer.create(this, R.raw.drumnbass);
	    	}
	    	else if(tone==5){
	    		mMediaPlayer =  MediaPlayer.create(this, R.raw.fastclock);
	    	}
	    	else if(tone==6){
	    		mMediaPlayer =  MediaPlayer.create(this, R.raw.firealarm);
	    	}
	    	    	
	    	// Each pick plays its sound once; the next pick, OK or Cancel stops it.
	    	mMediaPlayer.setLooping(false);
	    	mMediaPlayer.start();
	    }

	    // When the screen goes (OK, Cancel, back or a rotation), the preview ends and its player goes.
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        mMediaPlayer.release();
	    }
}
