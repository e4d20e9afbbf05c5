package com.evrinor.wearbatterymeter.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinor.wearbatterymeter.AppTest;
import com.evrinor.wearbatterymeter.Host;
import com.evrinor.wearbatterymeter.R;
import com.evrinor.wearbatterymeter.WearBatteryMeterApplication;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.NoNewDataMessage;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.SyncCompleteMessage;
import com.evrinor.wearbatterymeter.service.WearCommunicationService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PhoneAppTest extends AppTest {

    /**
     * findFragmentByTag also finds fragments kept only by the back stack, so isAdded is checked
     * too; otherwise a graph replaced by About would still count as shown.
     */
    private static boolean has(MainActivity activity, String tag) {
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded();
    }

    /** Taps the advanced graph where it draws the snapshot stored at the given time and percentage. */
    static void tap(MainActivity activity, long[] stamps, long stamp, float percentage) {
        // The chart is the first child of graphLayout.
        View chart = ((ViewGroup) activity.findViewById(R.id.graphLayout)).getChildAt(0);
        // The chart's margins as AdvancedGraphFragment sets them: top 50, left 100, bottom 50, right 50.
        float x = 100 + (float) (stamp - stamps[0]) / (stamps[stamps.length - 1] - stamps[0]) * (chart.getWidth() - 150);
        // 100 % lies on the top margin and 0 % on the bottom one, so 20 % lands at 50 + 0.8 ×
        // (height − 100).
        float y = 50 + (1 - percentage / 100) * (chart.getHeight() - 100);
        // A down and an up at one point, 10 ms apart, make a tap; idling then runs what the tap
        // posted.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    /** Back, as Activity.onBackPressed does it; Robolectric's shadow of it only finishes. */
    private static void back(MainActivity activity) {
        // Pops the top entry now, not later as popBackStack would.
        activity.getFragmentManager().popBackStackImmediate();
        Host.idle();
    }

    static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // A hidden view gives null, so the asserts tell hidden details apart from empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void processStartStartsCommunicationServiceAndBuildsTracker() {
        // Only the application has started here; no activity is launched in this test.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WearCommunicationService.class.getName(), started.getComponent().getClassName());
        assertNotNull(WearBatteryMeterApplication.getTracker());
    }

    @Test
    public void firstLaunchChoiceIsKeptAndItsGraphAnswersTaps() {
        long[] stamps = storeHoursAgo(phoneData, 3, 2, 1);
        ActivityController<MainActivity> first = launch(MainActivity.class);
        MainActivity activity = first.get();
        // The action bar stays hidden while Setup is shown.
        assertFalse(activity.getActionBar().isShowing());
        assertTrue(has(activity, "SetupFragment"));

        activity.findViewById(R.id.advancedButton).performClick();
        Host.idle();
        assertTrue(activity.getActionBar().isShowing());
        assertTrue(has(activity, "AdvancedGraph") && has(activity, "DetailsFragment"));
        assertFalse(has(activity, "SetupFragment"));
        tap(activity, stamps, stamps[1], 20);
        assertEquals("Battery: 20.0 %", text(activity, R.id.details_percentageTextView));

        shadowOf(activity).clickMenuItem(R.id.action_about);
        Host.idle();
        // Leaving About must bring the chosen graph back, not Setup.
        back(activity);
        assertTrue(has(activity, "AdvancedGraph"));

        // The choice and the chart's taps must survive the activity being recreated.
        first.recreate();
        Host.idle();
        tap(first.get(), stamps, stamps[2], 30);
        assertEquals("Battery: 30.0 %", text(first.get(), R.id.details_percentageTextView));
        first.pause().stop().destroy();

        watch(Host.watchDevice(app), 80);
        phoneService();
        // A fresh launch after a destroyed one opens the stored mode instead of Setup.
        MainActivity later = launch(MainActivity.class).get();
        assertTrue(has(later, "AdvancedGraph"));
        // The reset makes sure that the toast asserted below came from the mode switch.
        ShadowToast.reset();
        shadowOf(later).clickMenuItem(R.id.action_switch_mode);
        Host.idle();
        assertTrue(has(later, "SimpleGraph"));
        assertEquals("No new data to sync", ShadowToast.getTextOfLatestToast());
        // Mode 0 is the simple graph and 1 the advanced one.
        assertEquals(0, prefs().getInt("Mode", -1));
    }

    @Test
    public void firstLaunchSimpleChoiceOpensSimpleGraphWithWorkingMenu() {
        watch(Host.watchDevice(app), 80);
        phoneService();
        MainActivity activity = launch(MainActivity.class).get();
        activity.findViewById(R.id.simpleMode).performClick();
        Host.idle();
        assertTrue(has(activity, "SimpleGraph"));
        assertEquals(0, prefs().getInt("Mode", -1));
        // With the first run marked done, later launches skip Setup.
        assertFalse(prefs().getBoolean("FirstRunPreference", true));
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.action_switch_mode);
        Host.idle();
        assertTrue(has(activity, "AdvancedGraph") && !has(activity, "SimpleGraph"));
        assertEquals("No new data to sync", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("Mode", -1));
    }

    @Test
    public void laterLaunchPrunesWeekOldSnapshotsAndOpensStoredMode() {
        // Of one snapshot 8 days old and one 2 hours old, only the newer one outlasts the week.
        storeHoursAgo(phoneData, 8 * 24, 2);
        mode(0);
        MainActivity activity = launch(MainActivity.class).get();
        assertTrue(has(activity, "SimpleGraph"));
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(1, phoneData.getAllBatterySnapshotEvents().size());
    }

    @Test
    public void aboutHidesTheBarAndBackBringsTheScreenAndMenuBack() {
        for (int mode = 0; mode < 2; mode++) {
            mode(mode);
            ActivityController<MainActivity> controller = launch(MainActivity.class);
            MainActivity activity = controller.get();
            String graph = mode == 0 ? "SimpleGraph" : "AdvancedGraph";
            shadowOf(activity).clickMenuItem(R.id.action_about);
            Host.idle();
            assertTrue(has(activity, "AboutFragment"));
            assertFalse(has(activity, graph) || has(activity, "DetailsFragment"));
            assertFalse(activity.getActionBar().isShowing());

            back(activity);
            Host.idle();
            assertFalse(has(activity, "AboutFragment"));
            assertTrue(has(activity, graph));
            // Only the advanced mode shows details.
            assertEquals(mode == 1, has(activity, "DetailsFragment"));
            assertTrue(activity.getActionBar().isShowing());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void syncFailsAfterAMinuteWithoutAnAnswerOnly() {
        mode(0);
        ActivityController<MainActivity> controller = launch(MainActivity.class);
        MainActivity activity = controller.get();
        WearBatteryMeterApplication.getBus().post(new SyncCompleteMessage());
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.pause().resume();
        // 61 s have passed in all, yet no failure toast appears: the resume starts a new sync, and
        // its minute has not run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Syncing...", ShadowToast.getTextOfLatestToast());
        // An answer ends the sync, so no failure follows even after more than a minute.
        WearBatteryMeterApplication.getBus().post(new NoNewDataMessage());
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("No new data to sync", ShadowToast.getTextOfLatestToast());
        // Each unanswered sync that a resume starts fails after a minute, again and again.
        for (int sync = 0; sync < 2; sync++) {
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sync failed!"));
        }

        WearBatteryMeterApplication.setIsInSync(true);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Host.idle();
        assertEquals("Syncing...", ShadowToast.getTextOfLatestToast());
        // 59 s and then 2 s bracket the one-minute limit: the sync flag is still set just before
        // it and cleared with the failure just after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(WearBatteryMeterApplication.isIsInSync());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sync failed!"));
        assertFalse(WearBatteryMeterApplication.isIsInSync());
    }

    @Test
    public void missingPlayServicesShowErrorDialogWhoseCancelFinishes() {
        mode(0);
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
        MainActivity activity = launch(MainActivity.class).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancelling runs the cancel listener given to the error dialog, which finishes the
        // activity.
        dialog.cancel();
        Host.idle();
        assertTrue(activity.isFinishing());
    }
}
