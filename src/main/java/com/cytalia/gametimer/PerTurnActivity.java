/*
 * Runs a fixed-length countdown for each turn of a game and records timing violations per player.
 * startTimer builds a CountDownTimer that refreshes the clock every 50 ms and stores the remaining
 * time in lastTick. Lifting a finger restarts the countdown at full length. When it runs out, the
 * activity vibrates or plays a tone and opens a dialog in which a violation is charged to a
 * player, after which a new turn starts. pause() toggles between cancelling the timer and
 * restarting it from lastTick. onStop/onStart and the back key reuse pause() to hold and resume
 * the game.
 */
package com.cytalia.gametimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.gametimer.dialogs.SecondsPickerDialogPreference;

public class PerTurnActivity extends Activity {

	/**
	 * Player names arrive as KEY_PLAYER_PREFIX plus an index, from 0 to NUM_PLAYERS minus 1.
	 */
	public static final String KEY_NUM_PLAYERS = "NUM_PLAYERS";
	public static final String KEY_PLAYER_PREFIX = "PLAYER_";
	public static final String KEY_TIME_PER_TURN = "TIME_PER_TURN";
	
	/**
	 * Warning threshold in milliseconds; the preference stores seconds, so 10 becomes 10000.
	 */
	private int WARNING_MILLISECONDS;
	private boolean vibrateOnPlayerComplete, soundOnPlayerComplete, warningSound;
	/**
	 * Millisecond mark below which the next warning tone sounds. It drops in 1000 ms steps as the
	 * countdown passes it and is reset to WARNING_MILLISECONDS for each new turn.
	 */
	private int nextWarningMilliSecond;
	private Ringtone ringTone, warningTone;

	/**
	 * lastTick holds the remaining milliseconds of the current turn, so a resume continues from
	 * where the pause left off.
	 */
	long timePerTurn, lastTick = 0;
    CountDownTimer timer;
    TextView clock;
    String[] names;
    int[] violations;
    ListView pauseListView;
    Button[] pauseButton = new Button[2];
    boolean paused = false;
    // Set while onStop holds a running game paused, so onStart resumes only that game.
    boolean stoppedWhileRunning = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.per_turn_activity);
    	
    	Intent intent = getIntent();
        // Turn length in milliseconds; it is 60000 when the extra is absent.
        timePerTurn = intent.getIntExtra(KEY_TIME_PER_TURN, 60000);
        
        int numPlayers = intent.getIntExtra(KEY_NUM_PLAYERS, 0);
		// One extra slot at the end holds the "no one" entry, so a violation can be charged to
		// nobody. With 3 players both arrays have length 4, and index 3 is that entry.
		names = new String[numPlayers + 1];
		violations = new int[names.length];
		for(int x = 0; x < numPlayers; x++) {
			names[x] = intent.getStringExtra(KEY_PLAYER_PREFIX + x);
			violations[x] = 0;
		}
		
		names[names.length -1] = getString(R.string.no_one);
		violations[violations.length - 1] = 0;
    	
    	pauseButton[0] = (Button) findViewById(R.id.pauseButton);
    	pauseButton[1] = (Button) findViewById(R.id.pauseButton2);
		clock = (TextView) findViewById(R.id.textView);
		pauseListView = (ListView) findViewById(R.id.pause_list_view);
		
		// Both buttons trigger the same toggle, so either one pauses or resumes.
		for(Button pB : pauseButton) {
			pB.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                pause();
	            }
	        });
		}
		
		// get all the shared preferences
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		vibrateOnPlayerComplete = sharedPref.getBoolean(getString(R.string.key_time_bank_vibrate), true);
		soundOnPlayerComplete = sharedPref.getBoolean(getString(R.string.key_time_bank_sound_on), true);
		warningSound = sharedPref.getBoolean(getString(R.string.key_warning_sound_on), false);
		WARNING_MILLISECONDS = sharedPref.getInt(getString(R.string.key_warning_seconds), SecondsPickerDialogPreference.DEFAULT_VALUE) * 1000;
		ringTone = getRingtone(R.string.key_time_bank_sound);
		warningTone = getRingtone(R.string.key_warning_sound);
		
		// keep the pause buttons above the other views
		for(Button pB : pauseButton) {
			pB.bringToFront();
		}
		
		// The timer is started and then paused at once. Because paused begins false, pause() sets
		// it true, cancels the timer and shows the list, while the clock shows the full turn.
		nextWarningMilliSecond = WARNING_MILLISECONDS;
    	startTimer(timePerTurn);
		pause();
    }
    
    Ringtone getRingtone(int resource) {
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    	String sound = sharedPref.getString(getString(resource),"");
		Uri uri;
		// With an empty preference, the default notification sound is used.
		if(sound != "") {
			uri = Uri.parse(sound);
		} else {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		return RingtoneManager.getRingtone(getApplicationContext(), uri);
    }
    
    /**
     * Pausing cancels the timer and lists each player's current count. Resuming starts a new timer
     * from lastTick, so the remaining time carries over.
     */
    public void pause() {
    	paused = !paused;
    	if(paused) {
    		for(Button pB : pauseButton) {
    			pB.setText(getString(R.string.play));
    		}
        	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, getPlayerList());
        	pauseListView.setAdapter(adapter);
        	pauseListView.setVisibility(View.VISIBLE);
        	if(timer != null) {timer.cancel();}
    	} else {
    		for(Button pB : pauseButton) {
    			pB.setText(getString(R.string.pause));
    		}
    		pauseListView.setVisibility(View.GONE);
    		startTimer(lastTick);
    	}
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Resumes only a game that onStop paused; a game the user paused stays paused.
		if(stoppedWhileRunning) {
			stoppedWhileRunning = false;
			pause();
		}
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		if(!paused) {
			stoppedWhileRunning = true;
			pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null) {
			timer.cancel();
		}
		// Any exception from stopping a tone, including a null tone, is ignored so teardown
		// continues.
		try{warningTone.stop();} catch(Exception e){}
		try{ringTone.stop();} catch(Exception e){}
	}
    
    public void setTextViewText(long ms, TextView tv) {
		// round up, so the second that is still running is shown
		long totalSeconds = (long) Math.ceil((double)ms / 1000);
		int seconds = (int) (totalSeconds % 60);
		int minutes = (int) (totalSeconds / 60 % 60);
		int hours = (int) (totalSeconds / 3600);
		tv.setText(MyUtilities.getTimeWithoutZeros(hours, minutes, seconds));
	}
    
    public void startTimer(long time) {
    	// Cancelling first keeps a single countdown running. The clock is also set before the
    	// first tick arrives.
    	if(timer != null) {
    		timer.cancel();
    	}
    	lastTick = time;
    	setTextViewText(lastTick, clock);
    	timer = new CountDownTimer(time, 50) {
    	     public void onTick(long millisUntilFinished) {
    	    	 lastTick = millisUntilFinished;
    	    	 setTextViewText(millisUntilFinished, clock);
    	    	 
    	    	 // play the warning tone once per second below the warning threshold
    	    	 if(warningSound && warningTone != null && 
    	    			 millisUntilFinished < nextWarningMilliSecond) {
    	    		 // The mark is lowered until it is just below the remaining time. With a
    	    		 // threshold of 10000 and a tick at 9950, it becomes 9000, so the next tone
    	    		 // sounds once the time falls under 9000. A jump of several seconds still
    	    		 // plays only one tone.
    	    		 while (millisUntilFinished < nextWarningMilliSecond) {
	    	    		 nextWarningMilliSecond -= 1000;
	    	    	 }
    	    		 try{
    	    			 // Stopping first makes a tone that is still playing start over.
    	    			 warningTone.stop();
    	    			 warningTone.play();
    	    		 } catch (Exception e) {}
    	    	 }
    	     }

    	     public void onFinish() {
    	    	// Resets the warning mark for the turn the dialog will start.
    	    	nextWarningMilliSecond = WARNING_MILLISECONDS;
    	    	final String[] toDisplay = getPlayerList();
	 			final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	 			if(vibrateOnPlayerComplete) {
	 				// Pattern of 0 ms delay and 1000 ms vibration; -1 means it does not repeat.
	 				v.vibrate(new long[]{0, 1000}, -1);
	 			}
	 			if(soundOnPlayerComplete && ringTone != null) {
	 				try{
	 	 				ringTone.stop();
		 				ringTone.play();
	 				} catch(Exception e) { }
	 			}
    	    	// Item indexes match names and violations because toDisplay comes from
    	    	// getPlayerList in the same order. The last item is the "no one" entry.
    	    	new AlertDialog.Builder(PerTurnActivity.this)
    	 			.setTitle(getString(R.string.violation_title))
    	 			.setItems(toDisplay, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									// vibrator was turned on, this will turn it off
									if(vibrateOnPlayerComplete) {v.cancel();}
									violations[item] = violations[item] + 1;
									dialog.dismiss();
									// Choosing a player or cancelling the dialog both start a full
									// new turn.
									startTimer(timePerTurn);
								}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									if(vibrateOnPlayerComplete) {v.cancel();}
									startTimer(timePerTurn);
								}
					})
					.show();
	 			
    	     }
    	  }.start();
    }
    
    /**
     * makes a string array in the format where each element
     * is in the format "player name: x violations"
     * 
     * the player names are in [0, length - 1)
     */
    public String[] getPlayerList() {
		String[] result = new String[names.length];
		for(int x = 0; x < names.length; x++) {
			// For example, "Ann: 2 " followed by the violation string.
			result[x] = names[x] + ": " + violations[x] + " " + getString(R.string.violation);
		}
		return result;
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();

		switch (eventaction) {
			// released finger
			case MotionEvent.ACTION_UP:
				// A released finger ends the turn only while the game is running, restarting at
				// full length with warnings reset. Returning true consumes every touch event.
				if(!paused) {
					nextWarningMilliSecond = WARNING_MILLISECONDS;
					startTimer(timePerTurn);
				}
				break;
			default:
				break;
		}
		return true;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)  {
		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
		    // Records the earlier state, so "No" resumes only a game that the back key itself
		    // paused.
		    final boolean alreadyPaused = paused;
			if(!paused) {
				pause();
			}
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.exit_game)
			.setMessage(R.string.really_exit_game)
			.setPositiveButton(R.string.yes, new DialogInterface
					.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog
						, int which) {
					finish();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface
					.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog
						, int which) {
				    if (!alreadyPaused) {
				        pause();
				    }
				}
			})
			.show();
			// The back key is consumed; the activity finishes only after "Yes".
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
