/*
 * Runs the setup screen for a time-bank game, with four or six player slots whose colors and
 * playing flags are read from and saved to the default shared preferences. It also holds a
 * per-player time that can be set in a dialog or by dragging vertically, and an arrow image that
 * turns to face whoever goes first. initForNumPlayers rebuilds the players and the button mapping
 * from the six-player preference. It runs when the view is created, on resume, and when that
 * preference changes. A short tap moves the first player on, while a long press or a shake picks
 * one at random. The start button checks the time and player count before launching
 * TimeBankActivity. The players, first player and time fields are static, so they are shared by
 * every instance.
 */
package com.cytalia.gametimer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.gametimer.custom_views.ColorBackgroundView;
import com.cytalia.gametimer.dialogs.AmbilWarnaDialog;
import com.cytalia.gametimer.dialogs.NumberPickerHelper;

import java.util.ArrayList;

public class TimeBankMenuFragment extends Fragment implements SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Touch length in milliseconds above which a release counts as a long press and picks a random
     * first player instead of moving to the next one.
     */
    public static final long TIME_FOR_LONG_CLICK = 200;

    /**
     * Set to 4 or 6 by initForNumPlayers from the six-player preference. It bounds every player
     * loop and chooses which preference keys hold colors and playing flags.
     */
    public static int MAX_PLAYERS = 0;
    /**
     * Fallback color for slot i when none is stored; six entries cover every index in either mode.
     */
    private static final int[] defaultColors = {Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN};
    /**
     * Holds all six layout buttons; colorButton maps each player index to one of them.
     */
    private Button[] allButtons = new Button[6];
    private Button[] colorButton;

    /**
     * 360 / MAX_PLAYERS: 90 degrees with four players, 60 with six.
     */
    int ANGLE_PER_PLAYER;
    /**
     * Angle the last rotation ended at, used as the start of the next animation.
     */
    private int mPrevImageAngle = 180;
    /**
     * Becomes true once a drag moves more than 50 pixels from startingY; while true, lifting the
     * finger saves the time instead of counting as a tap.
     */
    private boolean wasScrolling = false;
    private float startingY = 0;

    // The player who goes first
    private static int firstPlayer = -1;

    // Players (who is playing and their colors)
    private static Player[] player;

    // Time per player
    private static int hoursPerPlayer;
    private static int minutesPerPlayer;
    private static int secondsPerPlayer;
    private TextView totalTimeTextView;
    private TextView timeTextView;
    /**
     * Time captured when a drag starts; each move computes the new time from this snapshot plus
     * the whole drag distance, not step by step.
     */
    private static int prevHours;
    private static int prevMinutes;
    private static int prevSeconds;
    private Button start;

    private ImageView image;

    // sensor stuff
    private SensorManager mSensorManager;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity

    private ColorBackgroundView colorBackgroundView;
    /**
     * Set while the color or time dialog is open so a second tap opens no second dialog; every
     * onOk and onCancel clears it.
     */
    private boolean dialogLock = false;

    /**
     * Wires the slot's button to open the color dialog for this index and draws its current state;
     * colorButton[index] must already be assigned.
     */
    private void setupPlayer(final int index) {
        colorButton[index].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewColor(index);
            }
        });
        setupPlayerButton(index);
    }

    /**
     * Shows the per-player time and the total for everyone playing, carrying overflow upward.
     * Example: 0h 45m 30s with three players gives totalSeconds 90, totalMinutes 135 + 1 = 136,
     * totalHours 0 + 2 = 2, then 30 s and 16 m, so 2:16:30.
     */
    private void displayNewTime(){
        timeTextView.setText(MyUtilities.getTimeWithoutZeros(hoursPerPlayer, minutesPerPlayer, secondsPerPlayer));

        int totalHours;
        int totalMinutes;
        int totalSeconds;

        int numPlayersPlaying = 0;
        for (Player p : player) {
            if (p != null && p.playing) numPlayersPlaying++;
        }
        if (numPlayersPlaying > 0) {
            totalSeconds = secondsPerPlayer*numPlayersPlaying;
            totalMinutes = minutesPerPlayer*numPlayersPlaying + totalSeconds / 60;
            totalHours = hoursPerPlayer*numPlayersPlaying + totalMinutes / 60;
            totalSeconds = totalSeconds%60;
            totalMinutes = totalMinutes%60;
            totalTimeTextView.setText(MyUtilities.getTimeWithoutZeros(totalHours, totalMinutes, totalSeconds) + " " + getString(R.string.total));
        } else {
            totalTimeTextView.setText(getString(R.string.warning_need_more_players));
        }
    }

    /**
     * The loop only checks whether anyone is playing: the first playing slot found starts one
     * animation toward firstPlayer's angle and returns, and with nobody playing the arrow is
     * hidden.
     */
    private void rotateImage(boolean isRandom) {
        for (Player p : player) {
            if (p != null && p.playing) {
                image.setVisibility(View.VISIBLE);
                int angle;

                // Offsets each slot by half a turn from its index; with four players and
                // firstPlayer 1, (90 + 180) % 360 = 270.
                angle = (firstPlayer*ANGLE_PER_PLAYER + 180) % 360;
                // Shifts the start angle by a full turn towards the new angle when the gap is half
                // a turn or more, so the spin goes the other way and avoids a near full circle.
                if (Math.abs(angle-mPrevImageAngle) >= 180) mPrevImageAngle += angle > mPrevImageAngle ? 360 : -360;

                // spin it several times when the player is chosen randomly
                if (isRandom) {
                    mPrevImageAngle -= 2520; // 7 extra rotations
                }
                // Pivots around the image's center (0.5 of its own width and height).
                RotateAnimation animation = new RotateAnimation(mPrevImageAngle, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                if (isRandom) {
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(1000);
                } else {
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(250);
                }

                // Keeps the arrow at the end angle after the animation, since a view animation
                // does not change the view's own rotation.
                animation.setFillAfter(true);
                // Stored so the next spin starts where this one ends.
                mPrevImageAngle = angle;
                image.startAnimation(animation);
                return;
            }
        }
        image.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the color dialog on the player's current color. On OK it saves the color and playing
     * flag under the mode's key plus the index (for example key + "2"), then updates the player,
     * background and button.
     */
    private void getNewColor(final int index) {
        if (!dialogLock) {
            dialogLock = true;
            new AmbilWarnaDialog(getActivity(), true, player[index].color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                    dialogLock = false;
                }

                @Override
                public void onOk(AmbilWarnaDialog dialog, boolean playing, int color) {
                    // save the color in the shared preferences
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putInt(getActivity().getString(MAX_PLAYERS == 6?R.string.key_six_color_player : R.string.key_color_player) + index, color);
                    editor.putBoolean(getActivity().getString(MAX_PLAYERS == 6?R.string.key_six_player_playing : R.string.key_player_playing) + index, playing);
                    editor.commit();

                    // Read before the player changes: if there was no first player, adding this
                    // one leads to a random pick. Removing the current first player clears it
                    // below, which also leads to a random pick among those left.
                    boolean needToRotate = firstPlayer < 0;
                    player[index].setColor(color);
                    if (playing) colorBackgroundView.setColor(index, color);
                    else colorBackgroundView.setColor(index, Color.WHITE);
                    player[index].playing = playing;
                    if (!playing && firstPlayer==index) {
                        setCurrentPlayer(-1);
                    }
                    setupPlayerButton(index);

                    // Choose who goes first randomly
                    if (needToRotate || firstPlayer < 0) pickRandomPlayer();

                    // this rotates the image to the correct angle
                    rotateImage(false);
                    displayNewTime();
                    dialogLock = false;
                }
            }).show();
        }
    }

    /**
     * A playing slot shows the edit label on its color, with white text when the player's
     * invertedColor is set. A slot that is not playing shows the add label on white.
     */
    private void setupPlayerButton(int index) {
        if (player[index].playing) {
            if (player[index].invertedColor) colorButton[index].setTextColor(Color.WHITE);
            else colorButton[index].setTextColor(Color.BLACK);
            colorButton[index].setText(getString(R.string.edit_player));
            colorBackgroundView.setColor(index, player[index].color);
        } else {
            colorButton[index].setTextColor(Color.BLACK);
            colorButton[index].setText(getString(R.string.add_player));
            colorBackgroundView.setColor(index, Color.WHITE);

        }

    }

    // This is only run on a single click
    private void goToNextPlayer() {
        // Scans forward from firstPlayer with wraparound for at most MAX_PLAYERS steps. Example:
        // four slots, first 3, only 0 and 2 playing: the first index checked is 0, which becomes
        // first. If firstPlayer is -1 the scan starts at 0, and with nobody playing the result is
        // -1.
        int currentPlayer = -1;
        int nextPlayer = firstPlayer;
        boolean foundPlayer = false;
        for (int i = 0; i < MAX_PLAYERS; i++) {
            nextPlayer = (nextPlayer + 1) % MAX_PLAYERS;
            if (player[nextPlayer].playing) {
                currentPlayer = nextPlayer;
                foundPlayer = true;
                break;
            }
        }
        if (foundPlayer) {
            setCurrentPlayer(currentPlayer);
        } else setCurrentPlayer(-1);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.time_bank_menu, container, false);

        colorBackgroundView = (ColorBackgroundView) rootView.findViewById(R.id.color_background_view);

        // Read the prefs and set the time
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Stored default in seconds, 60 if absent; 3725 splits into 5 s, 62 % 60 = 2 m and 1 h.
        int totalTime = sharedPref.getInt(getString(R.string.key_time_bank_default_time), 60); //seconds
        secondsPerPlayer = totalTime%60;
        minutesPerPlayer = totalTime/60%60;
        hoursPerPlayer = totalTime/60/60;
        dialogLock = false;

        allButtons[0] = (Button) rootView.findViewById(R.id.player1);
        allButtons[1] = (Button) rootView.findViewById(R.id.player2);
        allButtons[2] = (Button) rootView.findViewById(R.id.player3);
        allButtons[3] = (Button) rootView.findViewById(R.id.player4);
        allButtons[4] = (Button) rootView.findViewById(R.id.player5);
        allButtons[5] = (Button) rootView.findViewById(R.id.player6);
        // ACTION_DOWN records the Y position and ACTION_MOVE past 50 pixels starts a drag.
        // ACTION_UP either saves the dragged time or treats the touch as a tap, choosing by its
        // length.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventaction = event.getAction();

                switch (eventaction) {
                    case MotionEvent.ACTION_DOWN:
                        startingY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (wasScrolling) {
                            wasScrolling = false;
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putInt(getActivity().getString(R.string.key_time_bank_default_time), MyUtilities.getTotalSeconds(hoursPerPlayer, minutesPerPlayer, secondsPerPlayer));
                            editor.commit();
                        } else {
                            // Milliseconds between the finger going down and lifting.
                            long lengthOfTouch = event.getEventTime() - event.getDownTime();
                            if (lengthOfTouch > TIME_FOR_LONG_CLICK) {
                                pickRandomPlayer();
                            } else {
                                goToNextPlayer();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Positive when the finger has moved up from where it went down.
                        float dif = startingY - event.getY();
                        if (!wasScrolling && Math.abs(dif) > 50) {
                            wasScrolling = true;
                            prevHours = hoursPerPlayer;
                            prevMinutes = minutesPerPlayer;
                            prevSeconds = secondsPerPlayer;
                        }
                        if (wasScrolling) {
                            // The drag is scaled into time units and applied to the snapshot;
                            // getUpdatedTime returns seconds, minutes and hours in that order.
                            dif*=MyUtilities.PIXEL_TO_TIME_RATIO;
                            int[] temp = MyUtilities.getUpdatedTime((int) dif, prevSeconds, prevMinutes, prevHours);
                            secondsPerPlayer = temp[0];
                            minutesPerPlayer = temp[1];
                            hoursPerPlayer = temp[2];
                            displayNewTime();
                        }
                }
                // Returning true on ACTION_DOWN keeps this view receiving the move and up events
                // of the gesture.
                return true;
            }
        });

        image = (ImageView) rootView.findViewById(R.id.imageView1);
        start = (Button) rootView.findViewById(R.id.start);

        // set the time picker
        timeTextView = (TextView) rootView.findViewById(R.id.timeTextView);
        // Tapping the time opens a picker; on OK the new time is shown and saved as total seconds.
        timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dialogLock){
                    dialogLock = true;
                    new NumberPickerHelper(getActivity(), hoursPerPlayer, minutesPerPlayer, secondsPerPlayer, new NumberPickerHelper.OnNumberPickerListener() {
                        @Override
                        public void onOk(int hours, int minutes, int seconds) {
                            hoursPerPlayer = hours;
                            minutesPerPlayer = minutes;
                            secondsPerPlayer = seconds;

                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putInt(getActivity().getString(R.string.key_time_bank_default_time), MyUtilities.getTotalSeconds(hoursPerPlayer, minutesPerPlayer, secondsPerPlayer));
                            editor.commit();
                            displayNewTime();
                            dialogLock = false;
                        }

                        @Override
                        public void onCancel() {
                            dialogLock = false;
                        }
                    }).show();
                }
            }
        });

        totalTimeTextView = (TextView) rootView.findViewById(R.id.totalTimeTextView);

        final Context c = getActivity();
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Milliseconds per player: 1h 2m 5s gives ((60 + 2) * 60 + 5) * 1000 = 3,725,000.
                long timePerPlayer = ((hoursPerPlayer * 60 + minutesPerPlayer) * 60 + secondsPerPlayer) * 1000;
                // Set before the checks so every Player object carries the full time into the
                // intent.
                resetTimes(timePerPlayer);

                boolean noTimeSet = timePerPlayer == 0;
                boolean notEnoughPlayers = false;
                int playersPlaying = 0;
                for (int i = 0; i < MAX_PLAYERS; i++) {
                    if (player[i].playing) playersPlaying++;
                }
                if (playersPlaying < 1) notEnoughPlayers = true;

                // A zero time warns first, with the player warning added if nobody is playing.
                // Otherwise fewer than two players warns, and only two or more starts the game.
                if (noTimeSet) {
                    String message = getString(R.string.warning_no_time_set);
                    message += notEnoughPlayers ? getString(R.string.warning_need_more_players) : "";
                    Toast.makeText(c, message, Toast.LENGTH_LONG).show();
                } else if (playersPlaying < 2) {
                    Toast.makeText(c, getString(R.string.warning_need_more_players), Toast.LENGTH_LONG).show();
                } else {
                    Intent myIntent = new Intent(c, TimeBankActivity.class);
                    myIntent.putExtra(TimeBankActivity.KEY_MAX_PLAYERS, MAX_PLAYERS);
                    myIntent.putExtra(TimeBankActivity.KEY_STARTING_PLAYER, firstPlayer);
                    // Each Player goes into the intent as its own extra, keyed by KEY_PLAYER plus
                    // its index.
                    for (int i = 0; i < MAX_PLAYERS; i++) myIntent.putExtra(TimeBankActivity.KEY_PLAYER+i, player[i]);
                    startActivity(myIntent);
                }
            }
        });

        // Set up the players and their colors and clicks
        initForNumPlayers();


        // Setup the sensor
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // The magnitudes start at gravity so the first reading gives a small change rather than a
        // jump from zero.
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        displayNewTime();
        rotateImage(false);

        return rootView;
    }

    /**
     * Builds a fresh Player array on every call, so only what is stored in preferences survives a
     * switch between modes.
     */
    public void initForNumPlayers() {
        colorBackgroundView.resetNumPlayers();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String keyUseSixPlayerMode = getString(R.string.key_time_bank_six_player_mode);
        try {
            MAX_PLAYERS = sharedPref.getBoolean(keyUseSixPlayerMode, false) ? 6 : 4;
            ANGLE_PER_PLAYER = 360/MAX_PLAYERS;
        } catch (Exception e) {
        }

        player = new Player[MAX_PLAYERS];
        colorButton = new Button[MAX_PLAYERS];
        for (int i = 0; i < MAX_PLAYERS; i++) {
            if (player[i] == null) player[i] = new Player();
        }

        /*
            Default layout:
                0   1
                3   4
            6 player layout:
                0   1   2
                3   4   5
        */
        int keyColor;
        int keyPlaying;

        // Six-player mode uses all six buttons in order. Four-player mode uses buttons 0, 1, 3 and
        // 4, hides 2 and 5, and reads separate keys so each mode keeps its own colors.
        if (MAX_PLAYERS == 6) {
            colorButton[0] = allButtons[0];
            colorButton[1] = allButtons[1];
            colorButton[2] = allButtons[2];
            colorButton[3] = allButtons[3];
            colorButton[4] = allButtons[4];
            colorButton[5] = allButtons[5];
            allButtons[2].setVisibility(View.VISIBLE);
            allButtons[5].setVisibility(View.VISIBLE);
            keyColor = R.string.key_six_color_player;
            keyPlaying = R.string.key_six_player_playing;
        } else {
            colorButton[0] = allButtons[0];
            colorButton[1] = allButtons[1];
            colorButton[2] = allButtons[3];
            colorButton[3] = allButtons[4];
            allButtons[2].setVisibility(View.GONE);
            allButtons[5].setVisibility(View.GONE);
            keyColor = R.string.key_color_player;
            keyPlaying = R.string.key_player_playing;
        }
        for (int i = 0; i < MAX_PLAYERS; i++) {
            // A missing color falls back to defaultColors[i]; a missing flag means the slot is not
            // playing.
            player[i].setColor(sharedPref.getInt(getString(keyColor) + i, defaultColors[i]));
            player[i].playing = sharedPref.getBoolean(getString(keyPlaying) + i, false);
            setupPlayer(i);
        }
        int first = sharedPref.getInt(getString(R.string.key_current_first_player), -1);
        // A stored first player is kept only if it is in range for this mode: 5 saved in
        // six-player mode is rejected in four-player mode and a random one is picked.
        if (first>=0 && first<MAX_PLAYERS) {
            setCurrentPlayer(first);
        } else pickRandomPlayer();
    }


    public void setCurrentPlayer(int player) {
        setCurrentPlayer(player, false);
    }
    /**
     * Sets the first player (-1 for none), turns the arrow, and persists the choice so
     * initForNumPlayers can restore it.
     */
    public void setCurrentPlayer(int p, boolean isRandom) {
        firstPlayer = p;
        rotateImage(isRandom);


        // save this in shared preferences
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putInt(getString(R.string.key_current_first_player), p);
        editor.commit();
    }

    // Picks a random playing player to go first, or -1 if nobody is playing
    public void pickRandomPlayer() {
        int index;
        ArrayList<Integer> players = new ArrayList<Integer>();
        for (int i = 0; i < MAX_PLAYERS; i++) {
            if (player[i].playing) players.add(i);
        }
        // Math.random() is in [0, 1), so the scaled and truncated value is 0 to size - 1; with
        // three candidates, 0.7 gives 2.1, so index 2.
        if (players.size() > 0) index = players.get((int)(Math.random()*players.size()));
        else index = -1;
        // Always uses the long decelerating spin.
        setCurrentPlayer(index, true);
    }

    /**
     * Gives each player the same starting time in milliseconds.
     */
    public void resetTimes(long timePerPlayer) {
        for (int i = 0; i < MAX_PLAYERS; i++) {
            player[i].timeLeft = timePerPlayer;
        }
    }

    @Override
    public void onResume() {
        // The sensor and preference listeners are registered here and removed in onPause, so they
        // run only while the fragment is resumed.
        super.onResume();
        // add the listener
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        // this registers this to listen for the max number of players preference changing
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        // Reloads the players in case preferences changed while the fragment was paused.
        initForNumPlayers();

    }

    @Override
    public void onPause() {
        super.onPause();
        // unregister listener
        mSensorManager.unregisterListener(this);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        mAccelLast = mAccelCurrent;
        // Magnitude of the acceleration vector, gravity included.
        mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
        float delta = mAccelCurrent - mAccelLast;
        // Each reading adds its change and keeps 90% of the previous value, so steady gravity
        // decays toward zero and only sudden changes build up.
        mAccel = mAccel * 0.9f + delta; // perform low-cut filter
        // Every reading taken while the filtered value stays above 15 picks again, so one hard
        // shake can pick several times.
        if (mAccel > 15) {
            pickRandomPlayer();
        }
    }

    /**
     * Called when a shared preference is changed
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the six-player mode key triggers a rebuild; the rebuild is posted to the UI thread
        // because it updates views.
        if (key.equals(getString(R.string.key_time_bank_six_player_mode))) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initForNumPlayers();
                }
            });
        }
    }
}
