/*
 * Tests the time-bank mode end to end: on its menu tab, seating players with colours, choosing who
 * goes first and setting time per player; in the game activity, running clocks, passing turns,
 * eliminations, the warning beep, edit mode and leaving with back. Time moves only when the main
 * looper is idled, so most waits end half a second past a whole-second tick to give stable clock
 * text. seat writes the preference keys the menu reads, so it has to run before openTimeBank
 * builds the screen. Native graphics mode lets the colour test draw the menu background into a
 * real bitmap.
 */
package com.cytalia.gametimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cytalia.gametimer.PerTurnTest.click;
import static com.cytalia.gametimer.PerTurnTest.latest;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeBankTest {

    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    static void idle(long ms) {
        // idleFor moves Robolectric's clock forward and runs every task that falls due, so the
        // game's clocks advance by exactly ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses on the menu's background for the given time, or drags from y0 to y1. */
    static void press(View screen, long ms, float y0, float y1) {
        // The down, move and up events all share one downTime, and the last two are stamped down +
        // ms, which makes a hold of ms; a y1 different from y0 turns it into a vertical drag, in
        // the middle of the screen's width.
        long down = SystemClock.uptimeMillis();
        float x = screen.getWidth() / 2f;
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_MOVE, x, y1, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, x, y1, 0));
    }

    static void tap(TimeBankActivity game) {
        // Only an ACTION_UP is sent, straight to the activity's onTouchEvent, which the game tests
        // below treat as the tap that passes the turn.
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Seats the given players, four-player mode, with player 0 first. */
    void seat(int... players) {
        // Only players[0] becomes first player; seat(3, 1) marks 3 and 1 as playing with 3 first.
        // Only four-player keys are written, so six-player seats are untouched.
        SharedPreferences.Editor editor = prefs.edit().putInt("key_current_first_player", players[0]);
        for (int p : players) editor.putBoolean("key_player_playing" + p, true);
        editor.commit();
    }

    static FragmentActivity openTimeBank() throws Exception {
        FragmentActivity activity = MainActivityTest.launch();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1 is the time-bank menu; idle(0) runs the tab switch's queued work without moving
        // the clock.
        idle(0);
        return activity;
    }

    static View screen(FragmentActivity activity) {
        // The parent of the colour background is the view that press sends its touches to.
        return (View) activity.findViewById(R.id.color_background_view).getParent();
    }

    /** Start, then the game opens from the intent as Android hands it over, through a parcel. */
    static TimeBankActivity startGame(FragmentActivity menu) {
        click(menu.findViewById(R.id.start));
        // Sending the started intent through a parcel makes the Player extras go through real
        // parceling. The class loader is set because Player objects cannot be read back from the
        // parcelled extras without it.
        Parcel parcel = Parcel.obtain();
        shadowOf(menu).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        intent.setExtrasClassLoader(Player.class.getClassLoader());
        return Robolectric.buildActivity(TimeBankActivity.class, intent).setup().get();
    }

    int firstPlayer() {
        // -2 is returned when the key is absent, which keeps it distinct from the -1 the shake
        // step stores.
        return prefs.getInt("key_current_first_player", -2);
    }

    @Test
    public void colourDialogSeatsAndFreesPlayersPerMode() throws Exception {
        FragmentActivity activity = openTimeBank();
        Button bottom = (Button) activity.findViewById(R.id.player1);
        // An empty seat's button reads Add player; once a player sits there it reads Edit player.
        assertEquals("Add player", bottom.getText().toString());

        // a third of the way down the hue bar is green; the square's top right is full colour
        click(bottom);
        AlertDialog dialog = latest();
        assertTrue(((CheckBox) dialog.findViewById(R.id.ambilwarna_state)).isChecked());
        // The hue bar's height sets the touch points: y = size / 3 on the hue bar, then x = size,
        // y = 0 on the square, which gives pure green.
        float size = app.getResources().getDimension(R.dimen.ambilwarna_hsvHeight);
        dialog.findViewById(R.id.ambilwarna_viewHue).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, size / 3, 0));
        dialog.findViewById(R.id.ambilwarna_viewSatBri).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, size, 0, 0));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Edit player", bottom.getText().toString());
        // On the green seat the button text is drawn in black.
        assertEquals(Color.BLACK, bottom.getCurrentTextColor());
        assertEquals(Color.GREEN, prefs.getInt("key_color_player0", 0));
        View background = activity.findViewById(R.id.color_background_view);
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(bitmap));
        // The middle of the background's bottom row is drawn with the seat colour; the tolerances
        // (green above 240, red and blue under 15) allow for drawing and blending.
        int edge = bitmap.getPixel(background.getWidth() / 2, background.getHeight() - 1);
        assertTrue(Color.green(edge) > 240 && Color.red(edge) < 15 && Color.blue(edge) < 15);

        // Cancel changes nothing; OK with playing off frees the seat
        click(bottom);
        // Cancel on a seated player leaves the seat and its label as they were.
        click(latest().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Edit player", bottom.getText().toString());
        click(bottom);
        ((CheckBox) latest().findViewById(R.id.ambilwarna_state)).setChecked(false);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Add player", bottom.getText().toString());
        assertEquals(false, prefs.getBoolean("key_player_playing0", true));

        // six-player mode keeps its own seats, and they come back when the screen opens again
        prefs.edit().putBoolean("key_time_bank_six_player_mode", true).commit();
        activity = openTimeBank();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player6).getVisibility());
        click(activity.findViewById(R.id.player6));
        // Accepting the dialog without touching the colour seats the sixth player with cyan; the
        // player6 button maps to index 5.
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(true, prefs.getBoolean("key_six_player_playing5", false));
        assertEquals(Color.CYAN, prefs.getInt("key_six_color_player5", 0));
        activity = openTimeBank();
        assertEquals("Edit player", text(activity, R.id.player6));
        // Six-player seat 0 was never filled, so player1 still offers Add player after reopening.
        assertEquals("Add player", text(activity, R.id.player1));
    }

    @Test
    public void firstPlayerMovesByTapAndIsPickedByLongPressOrShake() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer has to be registered before the screen opens so the menu can listen
        // for a shake.
        shadowOf(sensors).addSensor(accelerometer);
        seat(1, 2, 3);
        FragmentActivity activity = openTimeBank();
        View screen = screen(activity);
        float y = screen.getHeight() / 3f;

        // a tap moves on to the next playing player, past the empty seat 0
        press(screen, 50, y, y);
        // Seats 1, 2 and 3 play with 1 first: one tap gives 2, two more give 3 and then wrap past
        // empty seat 0 back to 1.
        assertEquals(2, firstPlayer());
        press(screen, 50, y, y);
        press(screen, 50, y, y);
        assertEquals(1, firstPlayer());

        Set<Integer> picked = new HashSet<Integer>();
        for (int i = 0; i < 12; i++) {
            // A 300 ms hold counts as a long press, which picks a playing seat at random; across
            // 12 picks at least two different seats must come up, and never the empty seat 0.
            press(screen, 300, y, y);
            picked.add(firstPlayer());
        }
        assertTrue(picked.size() > 1 && !picked.contains(0));

        // a shake picks one too
        prefs.edit().putInt("key_current_first_player", -1).commit();
        // A reading of 30 on each axis is taken as a shake, which replaces the stored -1 with a
        // seated player, so a value of 1 or more is expected.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 30, 30}).build());
        assertTrue(firstPlayer() >= 1);

        // with nobody playing the arrow hides
        prefs.edit().putBoolean("key_player_playing1", false).putBoolean("key_player_playing2", false)
                .putBoolean("key_player_playing3", false).commit();
        activity = openTimeBank();
        // With all seats unseated, the reopened screen hides the first-player arrow.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
    }

    @Test
    public void timePerPlayerIsSetAndShownWithTheTotal() throws Exception {
        FragmentActivity activity = openTimeBank();
        // With nobody seated, the total line shows the need-more-players warning instead of a
        // time.
        assertEquals(app.getString(R.string.warning_need_more_players), text(activity, R.id.totalTimeTextView));

        seat(0, 1, 2);
        activity = openTimeBank();
        View screen = screen(activity);
        // A 400 ms drag upward from y 400 to y 150 leaves 80 s per player, shown as 1:20; with
        // three seated the total is 3 × 80 s = 240 s, or 4:00.
        press(screen, 400, 400, 150);
        assertEquals("1:20", text(activity, R.id.timeTextView));
        assertEquals("4:00 total", text(activity, R.id.totalTimeTextView));
        assertEquals(80, prefs.getInt("key_time_bank_default_time", 0));

        click(activity.findViewById(R.id.timeTextView));
        ((NumberPicker) latest().findViewById(R.id.hours_picker)).setValue(1);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("1:01:20", text(activity, R.id.timeTextView));
        assertEquals("3:04:00 total", text(activity, R.id.totalTimeTextView));
        // A freshly opened menu reads the same time back from preferences.
        assertEquals("1:01:20", text(openTimeBank(), R.id.timeTextView));
    }

    @Test
    public void startChecksTimeAndPlayers() throws Exception {
        prefs.edit().putInt("key_time_bank_default_time", 0).commit();
        FragmentActivity activity = openTimeBank();
        click(activity.findViewById(R.id.start));
        // Zero time and no players both fail, and the two warnings are joined into a single toast.
        assertEquals(app.getString(R.string.warning_no_time_set) + app.getString(R.string.warning_need_more_players), ShadowToast.getTextOfLatestToast());

        prefs.edit().putInt("key_time_bank_default_time", 60).commit();
        seat(3);
        activity = openTimeBank();
        click(activity.findViewById(R.id.start));
        assertEquals(app.getString(R.string.warning_need_more_players), ShadowToast.getTextOfLatestToast());
        // One seated player is not enough, so no game activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        seat(3, 1);
        activity = openTimeBank();
        click(activity.findViewById(R.id.start));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeBankActivity.class.getName(), intent.getComponent().getClassName());
        // In four-player mode MAX_PLAYERS is 4, the first player from seat(3, 1) arrives as
        // STARTING_PLAYER, and PLAYER_1 is playing with its 60 s given in milliseconds.
        assertEquals(4, intent.getIntExtra("MAX_PLAYERS", 0));
        assertEquals(3, intent.getIntExtra("STARTING_PLAYER", 0));
        Player player = intent.getParcelableExtra("PLAYER_1");
        assertTrue(player.playing);
        assertEquals(60000, player.timeLeft);
    }

    @Test
    public void gamePassesTurnsPutsPlayersOutAndEndsWithAWinner() throws Exception {
        seat(0, 2, 3);
        TimeBankActivity game = startGame(openTimeBank());
        // The game opens paused, so the first 5 s of idling leave player one at 1:00.
        assertEquals("Play", text(game, R.id.pauseButton));
        idle(5000);
        assertEquals("1:00", text(game, R.id.player_one));

        // only the current clock runs; a tap passes the turn over the empty seat
        click(game.findViewById(R.id.pauseButton));
        idle(10500);
        // After 10.5 s of play, 49.5 s remain, shown as 0:49.
        assertEquals("0:49", text(game, R.id.player_one));
        tap(game);
        idle(20500);
        // The tap passes over empty seat 1 (player_two stays blank) to the next seated player,
        // shown in player_four; 20.5 s leaves 39.5 s there while player one's clock stands still.
        assertEquals("0:39", text(game, R.id.player_four));
        assertEquals("0:49", text(game, R.id.player_one));
        assertEquals("", text(game, R.id.player_two));
        tap(game);
        tap(game);
        // Two taps bring the turn back to player one with 49.5 s left, so 51 s runs it out; after
        // OK the latest dialog has the time-expired title and player one reads Out.
        idle(51000);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.time_expired), shadowOf(latest()).getTitle().toString());
        assertEquals("Out", text(game, R.id.player_one));

        // the turn now skips the player who is out
        tap(game);
        tap(game);
        // Player one, now Out, is skipped by the taps. The player_four clock has 39.5 s left, so
        // 41 s expires it, the last seated player becomes Winner and the pause button hides.
        idle(41000);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Out", text(game, R.id.player_four));
        assertEquals("Winner", text(game, R.id.player_five));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.pauseButton).getVisibility());
    }

    @Test
    public void warningSoundsWhenTheClockShowsTheChosenSeconds() throws Exception {
        List<MediaPlayer> players = PerTurnTest.sounds(5);
        seat(0, 1);
        TimeBankActivity game = startGame(openTimeBank());
        click(game.findViewById(R.id.pauseButton));
        idle(53500);
        // 53.5 s into a 60 s clock leaves 6.5 s, shown as 0:06, and no beep has played yet; one
        // more second shows 0:05 and the beep has sounded.
        assertEquals("0:06", text(game, R.id.player_one));
        assertTrue(!PerTurnTest.sounded(players, PerTurnTest.BEEP));
        idle(1000);
        assertEquals("0:05", text(game, R.id.player_one));
        assertTrue(PerTurnTest.sounded(players, PerTurnTest.BEEP));
    }

    @Test
    public void clocksRunBelowZeroWithoutElimination() throws Exception {
        prefs.edit().putBoolean("key_time_bank_elimination_mode", false).commit();
        seat(0, 1);
        TimeBankActivity game = startGame(openTimeBank());
        click(game.findViewById(R.id.pauseButton));
        idle(75500);
        // 75.5 s on a 60 s clock is 15.5 s over, shown as -0:15; player two's clock never ran
        // because nobody tapped.
        assertEquals("-0:15", text(game, R.id.player_one));
        assertEquals("1:00", text(game, R.id.player_two));
    }

    @Test
    public void editModeSetsTimesMovesTheTurnAndCancelRestores() throws Exception {
        seat(0, 1);
        TimeBankActivity game = startGame(openTimeBank());
        Button edit = (Button) game.findViewById(R.id.editModeButton);
        click(edit);
        // In edit mode the edit button becomes Accept and the pause button becomes Cancel.
        assertEquals("Accept", edit.getText().toString());
        assertEquals("Cancel", text(game, R.id.pauseButton));

        click(game.findViewById(R.id.player_two));
        ((NumberPicker) latest().findViewById(R.id.minutes_picker)).setValue(0);
        ((NumberPicker) latest().findViewById(R.id.seconds_picker)).setValue(30);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("0:30", text(game, R.id.player_two));
        tap(game);
        click(game.findViewById(R.id.pauseButton));
        // Cancel throws away the 0:30 edit and the turn move, restores 1:00 and leaves edit mode.
        assertEquals("1:00", text(game, R.id.player_two));
        assertEquals("Edit", edit.getText().toString());

        // Accept keeps the change: player two is now current and their clock runs
        click(edit);
        click(game.findViewById(R.id.player_two));
        ((NumberPicker) latest().findViewById(R.id.seconds_picker)).setValue(30);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        tap(game);
        click(edit);
        click(game.findViewById(R.id.pauseButton));
        idle(10500);
        // Minutes stay at 1 and seconds become 30, so player two has 90 s; after the accepted turn
        // move, 10.5 s of play leaves 79.5 s, shown as 1:19.
        assertEquals("1:19", text(game, R.id.player_two));
        assertEquals("1:00", text(game, R.id.player_one));

        // a zero time puts a player out, and Cancel brings them back into the turns
        click(game.findViewById(R.id.pauseButton));
        click(edit);
        click(game.findViewById(R.id.player_one));
        ((NumberPicker) latest().findViewById(R.id.minutes_picker)).setValue(0);
        // Seconds were already 0, so minutes 0 makes a zero time and player one is marked Out.
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Out", text(game, R.id.player_one));
        click(game.findViewById(R.id.pauseButton));
        assertEquals("1:00", text(game, R.id.player_one));
        click(game.findViewById(R.id.pauseButton));
        tap(game);
        idle(500);
        // After Cancel, player one is back in the turns: resuming and tapping gives them the
        // clock, and 0.5 s leaves 59.5 s, shown as 0:59.
        assertEquals("0:59", text(game, R.id.player_one));

        // leaving edit mode with one player left ends the game
        click(game.findViewById(R.id.pauseButton));
        click(edit);
        click(game.findViewById(R.id.player_one));
        ((NumberPicker) latest().findViewById(R.id.minutes_picker)).setValue(0);
        ((NumberPicker) latest().findViewById(R.id.seconds_picker)).setValue(0);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Out", text(game, R.id.player_one));
        // Accepting an edit that leaves only one player in the game shows the game-over dialog,
        // and its OK finishes the activity.
        click(edit);
        assertEquals(app.getString(R.string.game_over), shadowOf(latest()).getTitle().toString());
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(game.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        seat(0, 1);
        TimeBankActivity game = startGame(openTimeBank());
        click(game.findViewById(R.id.pauseButton));
        PerTurnTest.back(game);
        // Back during play pauses the game and asks first; the negative button resumes play and
        // the positive button closes the game.
        assertTrue(game.paused);
        click(latest().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(!game.paused);
        PerTurnTest.back(game);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(game.isFinishing());
    }
}
