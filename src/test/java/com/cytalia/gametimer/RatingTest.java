/*
 * Robolectric tests of the rating prompt that RatingHelper.app_launched shows at launch. There are
 * three cycles: first use, remind later, and after rating. Each has a launch-count key, a
 * start-date key in the default preferences and, except the first, a flag. cycle() rewrites the
 * preferences for one cycle, and promptsOnNextLaunch makes one more launch and reports whether it
 * put up a new, showing dialog. The tests check what each button stores and that a prompt needs
 * both the cycle's launch count and its number of days.
 */
package com.cytalia.gametimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * DAY is a long, so daysAgo * DAY does not overflow int: 30 days is about 2.6 billion ms.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Sets a cycle's launch count and start date; the next launch is one more. */
    void cycle(String flag, String count, String date, long launches, long daysAgo) {
        // clear() first, so keys left by another cycle cannot affect the next launch; the start
        // date is set daysAgo days before now.
        SharedPreferences.Editor editor = prefs.edit().clear().putLong(count, launches)
                .putLong(date, System.currentTimeMillis() - daysAgo * DAY);
        // A null flag means the first-use cycle, which has none.
        if (flag != null) editor.putBoolean(flag, true);
        editor.commit();
    }

    boolean promptsOnNextLaunch(Activity context) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        RatingHelper.app_launched(context);
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog persists across calls, so only a different dialog object that is
        // showing counts as a new prompt.
        return after != before && after.isShowing();
    }

    @Test
    public void rateItOpensTheStoreListingAndStartsTheRatedCycle() throws Exception {
        // 9 launches and 8 days; the launch makes 10, which meets the first cycle's 10 launches
        // and 7 days.
        cycle(null, "app_launch_count", "app_first_launch", 9, 8);
        FragmentActivity launcher = MainActivityTest.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(prompt).getTitle().toString());
        PerTurnTest.click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A market URI with this package's id.
        assertEquals("market://details?id=com.cytalia.gametimer", store.getDataString());
        assertTrue(prefs.getBoolean("rate_clickedrated", false));
        // Rating resets the first-use launch count to 0.
        assertEquals(0, prefs.getLong("app_launch_count", 0));

        // with no store on the device, Rate it still closes the prompt
        cycle(null, "app_launch_count", "app_first_launch", 9, 8);
        MainActivityTest.launch();
        // From here Robolectric throws for intents that no activity can handle, as on a device
        // without a store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        PerTurnTest.click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(prompt.isShowing());
        assertTrue(prefs.getBoolean("rate_clickedrated", false));
    }

    @Test
    public void laterStartsTheRemindCycleAndNoStopsThePrompt() throws Exception {
        cycle(null, "app_launch_count", "app_first_launch", 9, 8);
        MainActivityTest.launch();
        // The neutral button is Later.
        PerTurnTest.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(prefs.getBoolean("rate_remindlater", false));
        assertEquals(0, prefs.getLong("app_launch_count", 0));

        // 14 launches 16 days ago; the next launch is the 15th, after the 15 days the remind cycle
        // needs.
        cycle("rate_remindlater", "remind_launch_count", "remind_start_date", 14, 16);
        MainActivityTest.launch();
        // The negative button is No: it sets rate_dontshowagain and clears rate_remindlater.
        PerTurnTest.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(prefs.getBoolean("rate_dontshowagain", false));
        assertEquals(false, prefs.getBoolean("rate_remindlater", false));

        // Counts and dates far past every threshold, with rate_dontshowagain still set from the
        // step above.
        prefs.edit().putLong("app_launch_count", 100).putLong("app_first_launch", 1).commit();
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(false, promptsOnNextLaunch(context));
        // The count stays at 100, so no launch is counted once the prompt is turned off.
        assertEquals(100, prefs.getLong("app_launch_count", 0));
    }

    @Test
    public void eachCycleNeedsBothItsLaunchesAndItsDays() {
        // A plain Activity as context, so each call is the only launch counted.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row holds the flag, the count key, the date key, the launches needed and the days
        // needed.
        String[][] cycles = {
                {null, "app_launch_count", "app_first_launch", "10", "7"},
                {"rate_remindlater", "remind_launch_count", "remind_start_date", "15", "15"},
                {"rate_clickedrated", "rated_launch_count", "rated_start_date", "25", "30"}};
        for (String[] c : cycles) {
            long launches = Long.parseLong(c[3]);
            long days = Long.parseLong(c[4]);
            // One launch short, days past the limit: no prompt, and the count still rises by one.
            cycle(c[0], c[1], c[2], launches - 2, days + 1);
            assertEquals(c[1], false, promptsOnNextLaunch(context));
            assertEquals(c[1], launches - 1, prefs.getLong(c[1], 0));
            // Enough launches, one day short: no prompt.
            cycle(c[0], c[1], c[2], launches - 1, days - 1);
            assertEquals(c[1], false, promptsOnNextLaunch(context));
            // Enough launches and enough days: the prompt shows.
            cycle(c[0], c[1], c[2], launches - 1, days + 1);
            assertEquals(c[1], true, promptsOnNextLaunch(context));
        }
    }
}
