/*
 * Runs a multi-player time bank in which each player's remaining time counts down only during
 * their turn, a tap passes the turn to the next player still in, and a player whose clock expires
 * is marked out. onCreate reads the settings and Player objects from the intent and wires the
 * player labels, pause buttons and edit button. It then starts the starting player and pauses at
 * once, so the game opens paused. One CountDownTimer runs for the current player; lastTick mirrors
 * its remaining time and is copied back into that player's timeLeft on pause and on each turn
 * change. Edit mode, reachable only while paused, lets players' times be retyped and snapshots
 * state so cancel can restore it.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.gametimer.custom_views.ColorBackgroundActivityView;
import com.cytalia.gametimer.dialogs.NumberPickerHelper;
import com.cytalia.gametimer.dialogs.SecondsPickerDialogPreference;

import java.util.concurrent.locks.ReentrantLock;

public class TimeBankActivity extends Activity {
    /**
     * Intent extra keys; KEY_PLAYER is a prefix, and player i is read from KEY_PLAYER + i, e.g.
     * "PLAYER_0".
     */
    public final static String KEY_MAX_PLAYERS = "MAX_PLAYERS";
    public static final String KEY_STARTING_PLAYER = "STARTING_PLAYER";
    public static final String KEY_PLAYER = "PLAYER_";

	// UI
	ColorBackgroundActivityView background;
    ImageView image;
    /**
     * Label for each player, indexed like player[]; it shows that player's time, "out", "winner"
     * or nothing.
     */
    TextView[] tvs;
    Button editModeButton;
    /**
     * Two pause buttons that always get the same text and the same click handler.
     */
    Button[] pauseButton = new Button[2];

	// TIME
    long lastTick = 0;
    /**
     * At most one live timer: startCurrentPlayer cancels the old one before creating the next.
     */
    CountDownTimer timer;

	// LOGIC
    private int currentPlayer;
    /**
     * Flipped only by pause(); it starts false, but onCreate ends with pause(), so the game opens
     * paused.
     */
    boolean paused = false;
    // Set while onStop holds a running game paused, so onStart resumes only that game.
    boolean stoppedWhileRunning = false;
    /**
     * Outside elimination mode every stored time carries this extra 1,080,000 ms, so the clock
     * keeps running for that long after the label reaches zero and shows negative time meanwhile.
     */
    private static final long TIME_OFFSET = (18L * 60L)  * 1000L;
    private Player[] player;
    private int MAX_PLAYERS;

    /**
     * Keeps at most one time-picker dialog open: a label tap proceeds only if tryLock succeeds,
     * and the dialog's onOk or onCancel releases it.
     */
    private ReentrantLock lock = new ReentrantLock();

    // SETTINGS
	private boolean eliminationMode;
	private boolean vibrateOnPlayerComplete;
	private boolean soundOnPlayerComplete;
	private boolean warningSound;
    /**
     * Warning threshold in the timer's own shifted milliseconds, so it already includes
     * TIME_OFFSET when elimination mode is off.
     */
    private int WARNING_MILLISECONDS;

    /**
     * Next timer value below which the warning sound plays; it is lowered in 1000 ms steps as
     * ticks pass it, giving one sound per second of the warning period.
     */
    private int nextWarningMilliSecond;

	// SOUND
    private Ringtone ringTone;
    private Ringtone warningRingtone;

    /**
     * Starts true, but onCreate calls setEditMode(false) before play begins.
     */
    private boolean editMode = true;
    /**
     * Snapshot taken on entering edit mode: the current player, and for each playing player the
     * time left and out flag.
     */
    private int saveStatePlayer = -1;
    private long[] savedStateTimeLeft;
    private boolean[] savedStateOutOfTime;

	/**
	 * Switches edit mode and updates the button texts. Leaving edit mode checks whether the edited
	 * state still leaves a game. On either switch it sets label clickability and refreshes the
	 * snapshot.
	 */
	private void setEditMode(boolean b) {
		editMode = b;
		editModeButton.setText(editMode ? getString(R.string.accept) : getString(R.string.edit_mode));

        if (!editMode) {
            // check the number of players still in
            int playersStillIn = 0;
            for (int i = 0; i < MAX_PLAYERS; i++) {
                if (playerStillIn(i)) {
                    playersStillIn++;
                }
            }
            // With one player still in the message says only one player remains, with none it says
            // no players remain; either way both dismissing and confirming finish the activity.
            if (playersStillIn < 2) {
                // end game
                String message;
                if (playersStillIn == 1) {
                    message = getString(R.string.only_one_player);
                }
                else {
                    message = getString(R.string.no_more_players);
                }
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.game_over)
                        .setMessage(message)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                finish();
                            }
                        })
                        .setPositiveButton(R.string.complete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        } else {
            // Entering edit mode remembers the current player and, below, every playing player's
            // time and whether they are out. The pause button, which shows "cancel" in edit mode,
            // restores them.
            saveStatePlayer = currentPlayer;
        }

        // Labels accept taps only in edit mode. The snapshot is rewritten on both switches, so the
        // values that cancel restores are those taken at the latest entry into edit mode.
        for (int i = 0; i < MAX_PLAYERS; i++) {
			if (player[i].playing) {
				tvs[i].setClickable(editMode);
                savedStateTimeLeft[i] = player[i].timeLeft;
                savedStateOutOfTime[i] = player[i].outOfTime;
			}
		}
        // Edit mode is only entered while paused, so on leaving it the buttons go back to "play"
        // and the game is still paused.
        for (Button pB : pauseButton) {
            pB.setText(editMode ? getString(R.string.cancel) : getString(R.string.play));
        }
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.time_bank_activity);
        
        Intent intent = getIntent();
        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Settings from the default shared preferences; elimination mode and both completion
        // alerts default on, the warning sound defaults off.
        eliminationMode = sharedPref.getBoolean(getString(R.string.key_time_bank_elimination_mode), true);
        vibrateOnPlayerComplete = sharedPref.getBoolean(getString(R.string.key_time_bank_vibrate), true);
        soundOnPlayerComplete = sharedPref.getBoolean(getString(R.string.key_time_bank_sound_on), true);
        warningSound = sharedPref.getBoolean(getString(R.string.key_warning_sound_on), false);

        // The stored seconds get one added before conversion, e.g. 10 becomes 11,000 ms, and with
        // elimination mode off 11,000 + 1,080,000 = 1,091,000 ms.
        WARNING_MILLISECONDS = (sharedPref.getInt(getString(R.string.key_warning_seconds), SecondsPickerDialogPreference.DEFAULT_VALUE) + 1) * 1000;

        if (!eliminationMode) {
            WARNING_MILLISECONDS += TIME_OFFSET;
        }

        ringTone = getRingtone(R.string.key_time_bank_sound);
        warningRingtone = getRingtone(R.string.key_warning_sound);
        
        // Defaults are four players and player 0 starting.
        MAX_PLAYERS = intent.getIntExtra(KEY_MAX_PLAYERS, 4);
        currentPlayer = intent.getIntExtra(KEY_STARTING_PLAYER, 0);

        // Degrees the indicator image turns per player, e.g. 90 for four players and 60 for six.
        ANGLE_PER_PLAYER = 360 / MAX_PLAYERS;
        
        player = new Player[MAX_PLAYERS];
        savedStateTimeLeft = new long[MAX_PLAYERS];
        savedStateOutOfTime = new boolean[MAX_PLAYERS];
        for (int i = 0; i < MAX_PLAYERS; i++) {
            // Each player's time is shifted here once, and is kept shifted for the rest of the
            // activity.
            player[i] = intent.getParcelableExtra(KEY_PLAYER + i);
            if (!eliminationMode) {
                player[i].timeLeft += TIME_OFFSET;
            }
        }
      
    	tvs = new TextView[MAX_PLAYERS];
    	pauseButton[0] = ((Button)findViewById(R.id.pauseButton));
    	pauseButton[1] = ((Button)findViewById(R.id.pauseButton2));

        editModeButton = ((Button)findViewById(R.id.editModeButton));
        editModeButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (editMode) {
                            setEditMode(false);
                        } else {
                            setEditMode(true);
                        }
                    }
            }
        );

    	image = (ImageView) findViewById(R.id.imageView1);
    	
	    // Six players use all six labels. Otherwise the third and sixth label views are hidden and
	    // the remaining four are mapped to indices 0 to 3.
	    if (MAX_PLAYERS == 6) {
	    	tvs[0] = ((TextView)findViewById(R.id.player_one));
	    	tvs[1] = ((TextView)findViewById(R.id.player_two));
	    	tvs[2] = ((TextView)findViewById(R.id.player_three));
	    	tvs[3] = ((TextView)findViewById(R.id.player_four));
	    	tvs[4] = ((TextView)findViewById(R.id.player_five));
	    	tvs[5] = ((TextView)findViewById(R.id.player_six));
	    }
	    else {
	    	tvs[0] = ((TextView) findViewById(R.id.player_one));
	    	tvs[1] = ((TextView)findViewById(R.id.player_two));
	    	findViewById(R.id.player_three).setVisibility(View.GONE);
	    	tvs[2] = ((TextView)findViewById(R.id.player_four));
	    	tvs[3] = ((TextView)findViewById(R.id.player_five));
	    	findViewById(R.id.player_six).setVisibility(View.GONE);
	    }
        	
    	// In edit mode the pause button acts as cancel. It restores the snapshot player and times,
    	// redraws the labels and leaves edit mode; otherwise it toggles pause.
    	for (Button pB : pauseButton) {
    		pB.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                        	if (editMode) {
                        		// restore the original time left and who is out, and turn off edit mode
                        		currentPlayer = saveStatePlayer;
                                rotateImage();
                                background.setColor(currentPlayer, player[currentPlayer].color, player[currentPlayer].invertedColor);
                                for (int i = 0; i < MAX_PLAYERS; i++) {
                                    if (player[i].playing) {
                                        player[i].timeLeft = savedStateTimeLeft[i];
                                        player[i].outOfTime = savedStateOutOfTime[i];
                                        if (player[i].outOfTime) {
                                            tvs[i].setText(getString(R.string.out));
                                        } else {
                                            setTextViewText(player[i].timeLeft, tvs[i]);
                                        }
                                    }
                                }
                                setEditMode(false);
                            } else {
                                pause();
                            }
                        }
                    }
            );

        }
    	
        // Playing players show their time and get a tap handler that opens a time picker; labels
        // of players not playing are blanked.
        for (int i = 0; i < MAX_PLAYERS; i++) {
        	if (player[i].playing) {
                final int p = i;
	            setTextViewText(player[i].timeLeft, tvs[i]);

                final Player p1 = player[i];
                final TextView textView = tvs[i];
                tvs[i].setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // if timer is paused show selector for edit
                                if (lock.tryLock()) {
                                    // Converts the shifted milliseconds to an unshifted clock for
                                    // the picker, clamped at zero. For example, 3,725,000 ms in
                                    // elimination mode gives 3725 s, that is 1 h, 2 min, 5 s.
                                    long time = p1.timeLeft / 1000;
                                    if (!eliminationMode) {
                                        time -= TIME_OFFSET / 1000;
                                    }
                                    if (time < 0) {
                                        time = 0;
                                    }
                                    int hours = (int) (time / (60L * 60L));
                                    int minutes = (int) (time / 60L % 60);
                                    int seconds = (int) (time % 60);
                                    (new NumberPickerHelper(TimeBankActivity.this, hours, minutes, seconds,
                                            new NumberPickerHelper.OnNumberPickerListener() {
                                                @Override
                                                public void onOk(int hours, int minutes, int seconds) {
                                                    // The picked time is shifted back. In elimination
                                                    // mode a picked zero gives 0 and marks the player
                                                    // out, while with elimination mode off it gives
                                                    // TIME_OFFSET, which is positive, so the player
                                                    // stays in.
                                                    p1.timeLeft = MyUtilities.getTotalSeconds(hours, minutes, seconds) * 1000;
                                                    if (!eliminationMode) {
                                                        p1.timeLeft += TIME_OFFSET;
                                                    }
                                                    if (p1.timeLeft > 0) {
                                                        setTextViewText(p1.timeLeft, textView);
                                                        p1.outOfTime = false;
                                                        // if this is the only player still in, make it the current one
                                                        int playersStillIn = 0;
                                                        for (int i = 0; i < MAX_PLAYERS; i++) {
                                                            if (playerStillIn(i)) {
                                                                playersStillIn++;
                                                            }
                                                        }
                                                        // If this edit revives the only player still in, the
                                                        // turn moves to them so the clock has someone to run
                                                        // for.
                                                        if (playersStillIn == 1) {
                                                            currentPlayer = p;
                                                        }
                                                    } else {
                                                        markPlayerOutOfTime(p);
                                                    }
                                                    lock.unlock();
                                                }

                                                @Override
                                                public void onCancel() {
                                                    lock.unlock();
                                                }
                                            })).show();
                                }
                            }
                        }

                );
            } else {
	            tvs[i].setText("");
	        }
        }
        
        // Looked up here before rotateImage, which sets the background's colour.
        background = (ColorBackgroundActivityView) findViewById(R.id.color_background_activity_view);
        rotateImage();

        for (int i = 0; i < MAX_PLAYERS; i++) {
            tvs[i].setTextColor(player[i].color);
        }

        for (Button pB : pauseButton) {
            pB.bringToFront();
        }

        // Also takes the first snapshot, and shows the game-over dialog if fewer than two players
        // arrived still in.
        setEditMode(false);

        nextWarningMilliSecond = WARNING_MILLISECONDS;
        // startCurrentPlayer builds the timer and pause() cancels it at once, storing lastTick,
        // which still equals the start time, so no time is lost.
        startCurrentPlayer();
        pause();
    }
    
    
    /**
     * Builds a Ringtone from the URI stored under the preference whose key is resource i; the else
     * branch uses the system default notification URI.
     */
    Ringtone getRingtone(int i) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String soundText = sharedPref.getString(getString(i), "");
        Uri uri;
        if (soundText != "") {
            uri = Uri.parse(soundText);
        } else {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        return RingtoneManager.getRingtone(getApplicationContext(), uri);
    }
    
    /**
     * Toggles pause. Pausing saves lastTick into the current player's time before cancelling the
     * timer. Resuming starts a new timer from that saved time, but only if the current player is
     * still in. The edit button is usable and visible only while paused.
     */
    public void pause() {
    	paused = !paused;
    	
    	if (paused) {
    		for (Button pB : pauseButton) {
            	pB.setText(getString(R.string.play));
    		}
        	// The timer is null only before the first start.
        	if (timer != null) {
        		player[currentPlayer].timeLeft = lastTick;
        		timer.cancel();
        	}
        }
        else {
        	for (Button pB : pauseButton) {
        		pB.setText(getString(R.string.pause));
        	}
        	if (playerStillIn(currentPlayer)) {
                startCurrentPlayer();
            }
        }

        editModeButton.setClickable(paused);
        editModeButton.setVisibility(paused ? View.VISIBLE : View.GONE);
    }
    
    @Override
    protected void onStart() {
       super.onStart();

       // onStop pauses a running game, so when the activity starts again, that game is resumed.
       if (stoppedWhileRunning) {
           stoppedWhileRunning = false;
           pause();
       }
    }
    
    @Override
    protected void onStop() {
       super.onStop();

       // Pausing on stop saves the running player's time and stops the countdown while the
       // activity is not visible.
       if (!paused) {
           stoppedWhileRunning = true;
           pause();
       }
    }

    /**
     * Angle the image was last rotated to; 180 is player 0's angle.
     */
    int mPrevImageAngle = 180;
    int ANGLE_PER_PLAYER;
    private void rotateImage() {       
        // Each player sits ANGLE_PER_PLAYER further round, offset by 180; with four players,
        // player 3 gives (270 + 180) % 360 = 90.
        int nextImageAngle = (currentPlayer * ANGLE_PER_PLAYER + 180) % 360;
        // Shifts the start angle by a full turn so the image takes the short way. From 270 to 0,
        // for example, the start becomes -90, giving a 90 degree turn instead of 270.
        if (Math.abs(nextImageAngle - mPrevImageAngle) >= 180) mPrevImageAngle += nextImageAngle > mPrevImageAngle ? 360 : -360;

        background.setColor(currentPlayer, player[currentPlayer].color, player[currentPlayer].invertedColor);

        RotateAnimation animation = new RotateAnimation(mPrevImageAngle, nextImageAngle, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);

        // Sets the persistance of the image in it's new orientation
        animation.setFillAfter(true);

        // Need to keep track of current angle to prevent rotation going back to zero, after being called the second time     
        mPrevImageAngle = nextImageAngle;

        image.startAnimation(animation);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();

        // Cancelling the timer keeps its callbacks from firing after destroy; failures from
        // stopping the ringtones are ignored.
        if (timer != null) {
            timer.cancel();
        }

        try {
            warningRingtone.stop();
        }
        catch (Exception ex) {

        }

        try {
            ringTone.stop();
        }
        catch (Exception ex) {

        }
    }
    
    /**
     * Undoes the shift and formats as hours, minutes and seconds with an optional minus sign. With
     * elimination mode off, 1,020,000 ms gives -60,000, shown as minus one minute. Hours are taken
     * modulo 24.
     */
    public void setTextViewText(long timeLeft, TextView tv) {
    	String negative = "";
        if (!eliminationMode) {
            timeLeft -= TIME_OFFSET;
            if (timeLeft < 0) {
                negative = "-";
                timeLeft *= -1;
            }
        }
    	long ms = timeLeft / 1000;
    	int s = (int)(ms % 60);
    	int m = (int)(ms / 60 % 60);
    	int h = (int)(ms / (60 * 60) % 24);
    	tv.setText(negative + MyUtilities.getTimeWithoutZeros(h, m, s));
    }
    
    /**
     * Used while paused in edit mode: moves the turn to the next player still in, wrapping round,
     * without touching any timer or time. If nobody is in, the current player stays.
     */
    public void changePlayer() {
		notifyUserWithSound();

        int newPlayer = currentPlayer + 1;

        // find the next player still in
        for (int i = 0; i < MAX_PLAYERS; i++) {
			int p = (newPlayer + i) % MAX_PLAYERS;
			if (playerStillIn(p)) {
				currentPlayer = p;
                break;
			}
		}

        rotateImage();

        background.setColor(currentPlayer, player[currentPlayer].color, player[currentPlayer].invertedColor);
    }

    private boolean playerStillIn(int i) {
        return player[i].playing && !player[i].outOfTime;
    }

    /**
     * Moves the turn during play. The search starts after the current player and wraps, so it
     * lands back on the current player if they are the only one in. If at most one player is left,
     * the game ends with that player as winner and the pause buttons hidden. Otherwise the
     * previous player's time is saved and the new player's clock starts.
     */
    public void goToNextPlayer() {
    	
    	
    	int prevPlayer = currentPlayer;
    	
    	boolean searching = true;
    	int newPlayer = currentPlayer + 1;

        notifyUserWithSound();

        // find the next player still in
		for (int i = 0; i < MAX_PLAYERS; i++) {
			if (searching) {
				int p = (newPlayer + i) % MAX_PLAYERS;
				if (playerStillIn(p)) {
					currentPlayer = p;
					searching = false;
				}
			}			
		}

        //  if only one player still has time end the game
        int count = 0;
        int lastPlayer = -1;

        // find the last player still in
        for (int i = 0; i < MAX_PLAYERS; i++) {
            int p = (newPlayer + i) % MAX_PLAYERS;
            if (playerStillIn(p)) {
                count++;
                lastPlayer = p;
            }
        }
		if (count <= 1) {
            for (Button pB : pauseButton) {
                pB.setClickable(false);
                pB.setVisibility(View.INVISIBLE);
            }

            currentPlayer = lastPlayer;

            rotateImage();

            background.setColor(lastPlayer, player[lastPlayer].color, player[lastPlayer].invertedColor);

            tvs[lastPlayer].setText(getString(R.string.winner));
            return;
        }
		// Must come before startCurrentPlayer, which overwrites lastTick with the new player's
		// time.
		player[prevPlayer].timeLeft = lastTick;
        
		startCurrentPlayer();
    }
    
    /**
     * Restarts the clock for the current player from their stored timeLeft, and redraws the
     * background and indicator.
     */
    public void startCurrentPlayer() {
    	background.setColor(currentPlayer, player[currentPlayer].color, player[currentPlayer].invertedColor);

        rotateImage();

    	long timeLeft = player[currentPlayer].timeLeft;

        if (timer != null) {
            timer.cancel();
        }

        lastTick = timeLeft;

        // The first warning fires one whole second below the start, never at once. For example,
        // 7,500 ms left with an 11,000 ms threshold gives min(11000, 7000) = 7000.
        nextWarningMilliSecond = (int) Math.min(WARNING_MILLISECONDS, timeLeft - timeLeft % 1000);

        // One tick per second; each tick updates lastTick and the current player's label.
        timer = new CountDownTimer(timeLeft, 1000) {
        	public void onTick(long millisUntilFinished) {
	            lastTick = millisUntilFinished;
	            setTextViewText(millisUntilFinished, tvs[currentPlayer]);

                boolean outOfTime = false;
                // Below TIME_OFFSET the label shows negative time, and from then on warnings stop.
                if (!eliminationMode && millisUntilFinished < TIME_OFFSET) {
                    outOfTime = true;
                }

                if (warningSound &&  warningRingtone != null && !outOfTime) {
                    if (millisUntilFinished < nextWarningMilliSecond) {
                        // Lowers the threshold past the current value, so a late or skipped tick
                        // still plays only once. For example, with a threshold of 7000 and a tick
                        // at 5,980, it drops to 5000.
                        while (millisUntilFinished < nextWarningMilliSecond) {
                            nextWarningMilliSecond -= 1000;
                        }
                        try {
                            warningRingtone.stop();
                            warningRingtone.play();
                        } catch (Exception ex) {

                        }
                    }
                }
        	}

        	// Resets the warning threshold and alerts the players. Dismissing or confirming the
        	// dialog marks the current player out, which passes the turn if the game is running.
        	public void onFinish() {
                nextWarningMilliSecond = WARNING_MILLISECONDS;

                notifyUserWithSound();

                new AlertDialog.Builder(TimeBankActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.time_expired)
                        .setMessage(getString(R.string.out_of_time))
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                markPlayerOutOfTime(currentPlayer);
                            }
                        })
                        .setPositiveButton(R.string.complete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                markPlayerOutOfTime(currentPlayer);
                            }
                        })
                        .show();
        	}
        }.start();
    }

    /**
     * Marks player p out and relabels them. Only if p holds the turn does the turn move: during
     * play via goToNextPlayer, which may end the game, or in paused edit mode via changePlayer.
     */
    private void markPlayerOutOfTime(int p) {
        player[p].outOfTime = true;
        tvs[p].setText(getString(R.string.out));
        if (p == currentPlayer) {
            if (!paused) {
                goToNextPlayer();
            } else {
                if (editMode) {
                    changePlayer();
                }
            }
        }
    }

    /**
     * Sounds the completion alert; restarting the ringtone lets a new alert cut off one still
     * playing, and playback failures are ignored.
     */
    private void notifyUserWithSound() {
        if (vibrateOnPlayerComplete) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for one second
            v.vibrate(new long[]{0, 1000}, -1);
        }

        if (soundOnPlayerComplete && ringTone != null) {
            try {
                ringTone.stop();
                ringTone.play();
            }
            catch (Exception ex) {

            }
        }
    }

    /**
     * Touches not taken by child views land here, and only a finger lift acts. While running it
     * passes the turn. While paused in edit mode it moves the turn without starting a clock, and
     * while paused otherwise it is ignored. The event is always reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      int eventaction = event.getAction();

      switch (eventaction) {
        case MotionEvent.ACTION_DOWN:
          // finger touches the screen
            break;

        case MotionEvent.ACTION_MOVE:
          // finger moves on the screen
            break;

        case MotionEvent.ACTION_UP:
          // finger leaves the screen
            if (!paused) {
                nextWarningMilliSecond = WARNING_MILLISECONDS;
                goToNextPlayer();
            } else {
                if (editMode) {
                    changePlayer();
                }
            }
          break;
      }

      // tell the system that we handled the event and no further processing is required
      return true;
    }

    /**
     * Back asks for confirmation only while more than one player is still in; it pauses a running
     * game first. "No" resumes only if the game was running before, and with at most one player
     * in, back keeps its default behaviour.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
    	if (keyCode == KeyEvent.KEYCODE_BACK)  { 
            int activePlayers = 0;
            for (int i = 0; i < MAX_PLAYERS; i++) {
        		if (playerStillIn(i)) {
                    activePlayers++;
        		}
        	}
            boolean shouldExit = activePlayers > 1;
            if (shouldExit) {
				final boolean alreadyPaused = paused;
				if (!paused) {
					pause();
				}
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.exit_game).setMessage(R.string.really_exit_game)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish(); // EXIT!!!!
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!alreadyPaused)
									pause(); // backed out of exit, turn pause off
							}
						}).show();
			}
			else {
				return super.onKeyDown(keyCode, event);
			}
	        return true;
    	}
        return  super.onKeyDown(keyCode, event);
    }
}
