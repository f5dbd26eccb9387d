/*
 * Robolectric tests of the launcher, opened the way the system opens it. launch() builds the
 * activity from the package's launch intent and idles the main looper, and PerTurnTest and
 * RatingTest reuse it to reach the launcher. printTexts collects the visible texts of a view tree,
 * and screenshot renders the window into a PNG under target. The tests check the two tabs and what
 * each one shows, the settings menu item, and that each start counts one launch.
 */
package com.cytalia.gametimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Opens the launcher as Android does, from the manifest's launcher entry.
     */
    static FragmentActivity launch() throws Exception {
        // Resolving the activity from the manifest's launcher entry makes the test follow whatever
        // class the manifest names; the cast on return requires that class to be a
        // FragmentActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cytalia.gametimer");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its window has
        // a laid-out decor view.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // Runs work posted to the main looper, so the first tab's views exist before callers look
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
        return (FragmentActivity) controller.get();
    }

    static void printTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews add nothing, so each appended line holds real text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream(new File("target", name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The README's start command: prints the launcher's texts and writes target/launcher.png. */
    @Test
    public void start() throws Exception {
        FragmentActivity activity = launch();
        StringBuilder texts = new StringBuilder();
        printTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Launcher screen:\n" + texts);
        screenshot(activity, "launcher.png");
        // The collected texts must begin with the two tab labels, the per-turn label first.
        assertEquals(true, texts.toString().startsWith("Per Turn\nTime Bank\n"));
        // edit_players belongs to the per-turn menu, which shows on the first tab.
        assertNotNull(activity.findViewById(R.id.edit_players));

        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        // Index 1 is the time bank tab, the second one added.
        tabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity, "launcher_time_bank.png");
        assertNotNull(activity.findViewById(R.id.color_background_view));
        // Switching tabs takes the per-turn menu out of the window, so its edit_players view is no
        // longer found.
        assertEquals(null, activity.findViewById(R.id.edit_players));
    }

    @Test
    public void settingsItemOpensSettings() throws Exception {
        FragmentActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachStartCountsOneLaunch() throws Exception {
        launch();
        launch();
        // Robolectric gives each test fresh preferences, so two launches leave the count at
        // exactly 2.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong("app_launch_count", 0));
    }
}
