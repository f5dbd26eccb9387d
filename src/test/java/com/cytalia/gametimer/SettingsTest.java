/*
 * Drives the settings screen the way a user does, then checks both the stored default
 * SharedPreferences and the game screens that read them. openSettings opens the screen from a
 * launcher's menu item. tapRow clicks rows by key, whether the screen hosts a PreferenceFragment
 * or is a legacy PreferenceActivity list. The tests cover the switches, the ringtone picker with
 * its summaries, and the warning-seconds dialog in its NumberPicker form and in its pre-API-11
 * text-field form.
 */
package com.cytalia.gametimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.cytalia.gametimer.dialogs.SecondsPickerDialogPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Same default preferences the settings screen writes, so asserts read exactly what a tap
     * stored.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Robolectric only records the intent the menu click starts, so the settings activity is built
     * from that intent by hand; the idle then runs tasks still queued on the main looper before
     * the caller inspects the screen.
     */
    static Activity openSettings(FragmentActivity launcher) {
        shadowOf(launcher).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * Yields null when nothing sits in android.R.id.content, which tapRow takes as the sign of a
     * legacy PreferenceActivity.
     */
    static PreferenceFragment fragment(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the settings row for the given key, as a user does, in the fragment or legacy list. */
    static void tapRow(Activity settings, String key) {
        PreferenceFragment fragment = fragment(settings);
        ListView list = fragment != null
                ? (ListView) fragment.getView().findViewById(android.R.id.list)
                : ((PreferenceActivity) settings).getListView();
        // Every row with a matching key is clicked, not just the first; getView(i, null, list)
        // makes a fresh row view to pass as the clicked view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        // Runs what the click posted, such as a dialog being shown or a picker intent being
        // started, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesAreStoredAndReadByTheGameScreens() throws Exception {
        FragmentActivity launcher = TimeBankTest.openTimeBank();
        // Six-player mode starts off, so the sixth seat is hidden until the row is tapped.
        assertEquals(View.GONE, launcher.findViewById(R.id.player6).getVisibility());
        Activity settings = openSettings(launcher);
        assertEquals("Settings", settings.getActionBar().getTitle().toString());

        tapRow(settings, "key_time_bank_six_player_mode");
        assertEquals(true, prefs.getBoolean("key_time_bank_six_player_mode", false));
        // The launcher opened earlier shows the sixth seat straight away, without being reopened.
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.player6).getVisibility());
        tapRow(settings, "key_time_bank_elimination_mode");
        tapRow(settings, "key_time_bank_vibrate");
        tapRow(settings, "key_time_bank_sound_on");
        tapRow(settings, "key_warning_sound_on");
        // Each of these rows was tapped once; the getBoolean defaults are the opposite of the
        // expected values, so each assert can only pass if the tap actually wrote the key.
        assertEquals(false, prefs.getBoolean("key_time_bank_elimination_mode", true));
        assertEquals(false, prefs.getBoolean("key_time_bank_vibrate", true));
        assertEquals(false, prefs.getBoolean("key_time_bank_sound_on", true));
        assertEquals(true, prefs.getBoolean("key_warning_sound_on", false));

        // the game reads them: six seats, and clocks below zero without elimination
        prefs.edit().putBoolean("key_six_player_playing0", true).putBoolean("key_six_player_playing3", true)
                .putInt("key_current_first_player", 0).commit();
        // Seats 0 and 3 are set in six-player mode with seat 0 first, then a fresh menu starts the
        // game.
        TimeBankActivity game = TimeBankTest.startGame(TimeBankTest.openTimeBank());
        assertEquals(View.VISIBLE, game.findViewById(R.id.player_six).getVisibility());
        PerTurnTest.click(game.findViewById(R.id.pauseButton));
        // 61.5 s of running time on a one-minute clock leaves 1.5 s past zero, shown as -0:01
        // rather than Out because elimination was switched off above.
        TimeBankTest.idle(61500);
        assertEquals("-0:01", TimeBankTest.text(game, R.id.player_one));
    }

    @Test
    public void soundSummariesShowTheChosenRingtone() throws Exception {
        Uri chime = Uri.parse("content://media/internal/audio/media/Chime");
        // Registers the URI with ShadowMediaPlayer as 1000 ms long with no preparation delay, so
        // the chosen sound can be opened in the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, chime), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity settings = openSettings(MainActivityTest.launch());
        PreferenceFragment fragment = fragment(settings);

        tapRow(settings, "key_time_bank_sound");
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The picker's result is delivered back with the chosen URI, as the ringtone picker would
        // return it.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));
        assertEquals(chime.toString(), prefs.getString("key_time_bank_sound", null));
        assertEquals("Chime", fragment.findPreference("key_time_bank_sound").getSummary().toString());
        // This preference is written directly, with no picker, and its summary still changes, so
        // summaries follow stored values and not only picker results.
        prefs.edit().putString("key_warning_sound", chime.toString()).commit();
        assertEquals("Chime", fragment.findPreference("key_warning_sound").getSummary().toString());
    }

    @Test
    public void warningSecondsAreChosenFromOneToTwenty() throws Exception {
        Activity settings = openSettings(MainActivityTest.launch());
        tapRow(settings, "key_warning_seconds");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        assertEquals(1, picker.getMinValue());
        assertEquals(20, picker.getMaxValue());
        // The dialog opens on 10 when nothing has been stored yet.
        assertEquals(10, picker.getValue());
        picker.setValue(15);
        PerTurnTest.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(15, prefs.getInt("key_warning_seconds", 0));
        SecondsPickerDialogPreference seconds = (SecondsPickerDialogPreference) fragment(settings).findPreference("key_warning_seconds");
        assertEquals("15", seconds.getSummary().toString());

        // Calling setValue directly checks the range: 25 raises a toast and stores 20, and 0
        // stores 1.
        seconds.setValue(25);
        assertEquals("Value must be between 1 and 20", ShadowToast.getTextOfLatestToast());
        assertEquals(20, prefs.getInt("key_warning_seconds", 0));
        seconds.setValue(0);
        assertEquals(1, prefs.getInt("key_warning_seconds", 0));
    }

    @Test
    public void belowApi11WarningSecondsAreTypedInATextField() throws Exception {
        FragmentActivity launcher = MainActivityTest.launch();
        // The menu is launched before SDK_INT is lowered to 10, so only the settings screen and
        // its dialog see the old API level and build the text-field layout; finally restores the
        // real value so later tests are not affected.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        try {
            tapRow(openSettings(launcher), "key_warning_seconds");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText field = (EditText) dialog.findViewById(R.id.seconds_old);
            assertEquals("10", field.getText().toString());
            // An emptied field confirmed with OK still leaves 10 in preferences.
            field.setText("");
            PerTurnTest.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            assertEquals(10, prefs.getInt("key_warning_seconds", 10));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
