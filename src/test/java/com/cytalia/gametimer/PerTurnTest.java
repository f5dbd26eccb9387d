/*
 * Robolectric tests of the per-turn mode, driven through the launcher's first tab. They cover
 * setting the time per turn by drag and by picker, editing the player names kept in
 * NAMES_PREFERENCES_FILE, the intent that Start sends, and PerTurnActivity itself: its clock,
 * pause list, violations, vibration, warning tone and ringtone. They also check
 * MyUtilities.getUpdatedTime and NumberPickerDialogOld directly. Most helpers act on the latest
 * AlertDialog, so each step depends on which dialog the previous step left showing.
 */
package com.cytalia.gametimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cytalia.gametimer.dialogs.NumberPickerDialogOld;
import com.cytalia.gametimer.dialogs.NumberPickerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PerTurnTest {

    /**
     * Robolectric's application for this test, shared by the helpers that read preferences.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only y varies between calls; x stays at 5, and the down time equals the event time.
     */
    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
    }

    /**
     * Content URIs stored as the two sound preferences and registered with ShadowMediaPlayer, so a
     * player's data source can be matched back to its sound.
     */
    static final Uri CHIME = Uri.parse("content://media/internal/audio/media/Chime");
    static final Uri BEEP = Uri.parse("content://media/internal/audio/media/Beep");

    /**
     * Turns the warning on with the given seconds, gives the two ringtones sounds to play, and
     * collects the players that the app makes for them.
     */
    static List<MediaPlayer> sounds(int warningSeconds) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the game reads these values when it starts. The chime
        // goes under key_time_bank_sound and the beep under key_warning_sound.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_warning_sound_on", true)
                .putInt("key_warning_seconds", warningSeconds).putString("key_time_bank_sound", CHIME.toString())
                .putString("key_warning_sound", BEEP.toString()).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Sets stream types 0 through 5 to volume 5.
        for (int stream = 0; stream < 6; stream++) audio.setStreamVolume(stream, 5, 0);
        // Registers each sound with Robolectric so it is accepted as a data source: 1000 ms long,
        // prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, CHIME), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, BEEP), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every MediaPlayer built after this call is added to the returned list, so the list keeps
        // filling while the game runs.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        return players;
    }

    /**
     * Whether the app played the sound. The app stops a tone before each play; under Robolectric
     * that releases the tone's own player, so a player that left PREPARED was played.
     */
    static boolean sounded(List<MediaPlayer> players, Uri sound) {
        // A player counts only if it both plays this sound's data source and has left PREPARED.
        for (MediaPlayer player : players) {
            if (DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound).equals(shadowOf(player).getDataSource())
                    && shadowOf(player).getState() != ShadowMediaPlayer.State.PREPARED) return true;
        }
        return false;
    }

    static void click(View view) {
        // Idling after the click runs whatever the click posted, such as showing the next dialog,
        // before the test looks for it.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(Activity game) {
        // Calls onKeyDown directly with a Back press, without sending the key through the window.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static AlertDialog latest() {
        // The AlertDialog shown most recently; earlier dialogs stay reachable only through
        // references kept by the test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String[] items(ListView list) {
        String[] result = new String[list.getAdapter().getCount()];
        // Each row is read as its adapter item's string form, e.g. "Ann: 0 violations" in the
        // game's pause list.
        for (int i = 0; i < result.length; i++) result[i] = String.valueOf(list.getAdapter().getItem(i));
        return result;
    }

    /** From the Edit list dialog: Add player, type the name, OK. */
    static void addPlayer(String name) {
        // The neutral button opens a plain Dialog rather than an AlertDialog, so its edit box and
        // OK button are found through ShadowDialog.
        click(latest().getButton(AlertDialog.BUTTON_NEUTRAL));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_box)).setText(name);
        click(dialog.findViewById(R.id.button_ok));
    }

    void storeNames(String... names) {
        // Writes the names straight into the file the launcher reads, skipping the dialogs. A
        // HashSet keeps no order, so tests that need the first row read it back from the list.
        app.getSharedPreferences("NAMES_PREFERENCES_FILE", 0).edit()
                .putStringSet("NAMES", new HashSet<String>(Arrays.asList(names))).commit();
    }

    /** Launches, checks the first listed player and presses Start. */
    Intent startWithFirstPlayer(FragmentActivity activity) {
        // Tapping row 0 checks the first listed name, the positive button confirms the selection,
        // and Start sends the intent that is returned.
        click(activity.findViewById(R.id.edit_players));
        latest().getListView().performItemClick(null, 0, 0);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        click(activity.findViewById(R.id.start));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void timePerTurnIsSetByDragAndPickerAndKept() throws Exception {
        FragmentActivity activity = MainActivityTest.launch();
        TextView time = (TextView) activity.findViewById(R.id.timeTextView);
        View screen = (View) time.getParent();
        // Starts a drag from y 400 to y 150 on the time screen, 250 px upward, from the default
        // 1:00.
        touch(screen, MotionEvent.ACTION_DOWN, 400);
        touch(screen, MotionEvent.ACTION_MOVE, 150);
        // 250 px up adds 25 s, cut to 20 s
        assertEquals("1:20", time.getText().toString());
        // Only the release stores the value: 80 seconds, matching the 1:20 shown.
        touch(screen, MotionEvent.ACTION_UP, 150);
        assertEquals(80, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_per_turn_default_time", 0));

        // The picker opens on the current 1:20, so its minutes start at 1; setting 2 and pressing
        // OK gives 2:20.
        time.performClick();
        NumberPicker minutes = (NumberPicker) latest().findViewById(R.id.minutes_picker);
        assertEquals(1, minutes.getValue());
        minutes.setValue(2);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("2:20", time.getText().toString());

        time.performClick();
        ((NumberPicker) latest().findViewById(R.id.seconds_picker)).setValue(5);
        // Cancel discards the seconds change, leaving 2:20.
        click(latest().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("2:20", time.getText().toString());

        // A fresh launch shows 2:20, so the value set through the picker was stored too.
        assertEquals("2:20", ((TextView) MainActivityTest.launch().findViewById(R.id.timeTextView)).getText().toString());
    }

    @Test
    public void playersAreAddedRenamedRemovedAndKept() throws Exception {
        FragmentActivity activity = MainActivityTest.launch();
        // The select dialog opens first; its neutral button opens the list editor that addPlayer
        // works from.
        click(activity.findViewById(R.id.edit_players));
        click(latest().getButton(AlertDialog.BUTTON_NEUTRAL));
        addPlayer("Ann");
        addPlayer("Bob,");
        addPlayer("Ann");
        addPlayer("  ");
        addPlayer("Cy");
        // Five entries leave three in the order added: "Bob," loses its comma, the second "Ann" is
        // dropped as a duplicate, and the blank name is rejected.
        assertArrayEquals(new String[]{"Ann", "Bob", "Cy"}, items(latest().getListView()));

        // a tap on a name renames it: to a name that exists, nothing changes
        shadowOf(latest()).clickOnItem(1);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit box opens filled with the tapped name.
        assertEquals("Bob", ((EditText) edit.findViewById(R.id.edit_box)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_box)).setText("Ann");
        click(edit.findViewById(R.id.button_ok));
        shadowOf(latest()).clickOnItem(1);
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_box)).setText("Dee");
        click(edit.findViewById(R.id.button_ok));
        // or removes it
        shadowOf(latest()).clickOnItem(0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel));
        // Bob became Dee in the same position, and Ann, removed from row 0, is gone, leaving Dee
        // and Cy.
        assertArrayEquals(new String[]{"Dee", "Cy"}, items(latest().getListView()));

        // Complete goes back to the select dialog, where the added players are checked
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        ListView select = latest().getListView();
        // Both names added in this session come back checked.
        assertTrue(select.isItemChecked(0) && select.isItemChecked(1));
        // After the negative button, the latest select dialog has every row unchecked.
        click(latest().getButton(AlertDialog.BUTTON_NEGATIVE));
        select = latest().getListView();
        assertTrue(!select.isItemChecked(0) && !select.isItemChecked(1));
        // Checks only row 1, Cy, then confirms; the stored set holds both names whether or not
        // they are checked.
        select.performItemClick(null, 1, 1);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(new HashSet<String>(Arrays.asList("Dee", "Cy")),
                app.getSharedPreferences("NAMES_PREFERENCES_FILE", 0).getStringSet("NAMES", null));

        // switching tabs keeps the list and its checks
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        // Switching away and back, idling after each switch so the fragment changes run.
        tabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        tabHost.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.findViewById(R.id.edit_players));
        select = latest().getListView();
        assertArrayEquals(new String[]{"Dee", "Cy"}, items(select));
        // Only Cy is still checked, so the list and its checks survive the tab switch.
        assertTrue(!select.isItemChecked(0) && select.isItemChecked(1));

        // the names load again on the next start, unchecked
        click(MainActivityTest.launch().findViewById(R.id.edit_players));
        // Compared as sets, because the order after loading follows the stored HashSet.
        assertEquals(new HashSet<String>(Arrays.asList("Dee", "Cy")), new HashSet<String>(Arrays.asList(items(latest().getListView()))));
    }

    @Test
    public void startOpensTheGameWithTimeAndCheckedPlayers() throws Exception {
        storeNames("Ann", "Bob");
        FragmentActivity activity = MainActivityTest.launch();
        Intent intent = startWithFirstPlayer(activity);
        click(activity.findViewById(R.id.edit_players));
        // Reads the first row as the launcher shows it, since storeNames keeps no order.
        String first = items(latest().getListView())[0];
        assertEquals(PerTurnActivity.class.getName(), intent.getComponent().getClassName());
        // With no stored time, the default 1:00 arrives as 60000 milliseconds.
        assertEquals(60000, intent.getIntExtra("TIME_PER_TURN", 0));
        assertEquals(1, intent.getIntExtra("NUM_PLAYERS", 0));
        assertEquals(first, intent.getStringExtra("PLAYER_0"));
    }

    @Test
    public void startWithoutTimeShowsToast() throws Exception {
        // A stored time of 0 makes Start refuse: it shows the toast and starts no activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_per_turn_default_time", 0).commit();
        FragmentActivity activity = MainActivityTest.launch();
        click(activity.findViewById(R.id.start));
        assertEquals(app.getString(R.string.warning_no_time_set), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gameCountsViolationsAndAsksBeforeLeaving() throws Exception {
        storeNames("Ann");
        Intent intent = startWithFirstPlayer(MainActivityTest.launch());
        // Robolectric only records the started intent, so the test builds PerTurnActivity from it
        // by hand.
        PerTurnActivity game = Robolectric.buildActivity(PerTurnActivity.class, intent).setup().get();
        TextView clock = (TextView) game.findViewById(R.id.textView);
        ListView list = (ListView) game.findViewById(R.id.pause_list_view);
        TextView pause = (TextView) game.findViewById(R.id.pauseButton);

        // opens paused on the list of violations
        assertEquals(View.VISIBLE, list.getVisibility());
        // One row per checked player and one for "No one".
        assertArrayEquals(new String[]{"Ann: 0 violations", "No one: 0 violations"}, items(list));
        assertEquals("Play", pause.getText().toString());
        // Five seconds pass while paused and the clock stays at 1:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("1:00", clock.getText().toString());

        pause.performClick();
        assertEquals(View.GONE, list.getVisibility());
        // 10.5 s leaves 0:50; the extra half second lets the tenth tick land without reaching the
        // eleventh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals("0:50", clock.getText().toString());
        // a tap ends the turn and starts a full one
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("1:00", clock.getText().toString());

        // at zero it vibrates and asks who broke the limit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The pattern is no delay, then one 1000 ms vibration.
        assertArrayEquals(new long[]{0, 1000}, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        AlertDialog violation = latest();
        // Rows for Ann and for No one.
        assertEquals(2, violation.getListView().getCount());
        shadowOf(violation).clickOnItem(0);
        // 20.5 s after Ann is chosen, the clock reads 0:40, so it counts down from a full minute
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20500));
        assertEquals("0:40", clock.getText().toString());
        // The second pause button stops the clock at 0:40 and shows the list with Ann's one
        // violation.
        click(game.findViewById(R.id.pauseButton2));
        assertEquals("Ann: 1 violations", items(list)[0]);
        assertEquals("0:40", clock.getText().toString());

        // Back asks; No resumes a running game, Yes leaves
        pause.performClick();
        back(game);
        // Back pauses the game while the question is open.
        assertTrue(game.paused);
        click(latest().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(!game.paused);
        back(game);
        click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(game.isFinishing());
    }

    @Test
    public void warningToneSoundsInTheLastSecondsAndTheRingtoneAtZero() throws Exception {
        // Warning window of 5 seconds on a 60-second turn.
        List<MediaPlayer> players = sounds(5);
        storeNames("Ann");
        Intent intent = startWithFirstPlayer(MainActivityTest.launch());
        PerTurnActivity game = Robolectric.buildActivity(PerTurnActivity.class, intent).setup().get();
        click(game.findViewById(R.id.pauseButton));
        // After 54.5 s, 5.5 s are left, still outside the warning window, so no beep yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(54500));
        assertTrue(!sounded(players, BEEP));
        // At 55.5 s, 4.5 s are left: the beep has played, the chime has not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(sounded(players, BEEP) && !sounded(players, CHIME));
        // At 60.5 s the turn is past zero and the chime has played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(sounded(players, CHIME));
    }

    @Test
    public void timeChangesCarryBorrowAndStopAtZero() {
        // {seconds, minutes, hours}
        assertArrayEquals(new int[]{20, 1, 0}, MyUtilities.getUpdatedTime(25, 0, 1, 0));
        assertArrayEquals(new int[]{10, 0, 2}, MyUtilities.getUpdatedTime(25, 50, 59, 1));
        assertArrayEquals(new int[]{40, 4, 0}, MyUtilities.getUpdatedTime(-30, 10, 5, 0));
        assertArrayEquals(new int[]{50, 59, 0}, MyUtilities.getUpdatedTime(-10, 0, 0, 1));
        assertArrayEquals(new int[]{0, 0, 0}, MyUtilities.getUpdatedTime(-100, 10, 0, 0));
    }

    @Test
    public void oldTimeDialogCarriesOverflowingFields() {
        final int[] result = new int[3];
        // Given 0 hours, 130 minutes and 75 seconds: 75 s becomes 1 min 15 s, and 131 min becomes
        // 2 h 11 min.
        NumberPickerDialogOld dialog = new NumberPickerDialogOld(app, 0, 130, 75, new NumberPickerHelper.OnNumberPickerListener() {
            @Override
            public void onOk(int hours, int minutes, int seconds) {
                result[0] = hours;
                result[1] = minutes;
                result[2] = seconds;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
        // OK with nothing changed reports the carried values 2, 11 and 15 as hours, minutes and
        // seconds.
        click(dialog.getDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertArrayEquals(new int[]{2, 11, 15}, result);
    }
}
