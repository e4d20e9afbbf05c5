package com.evrinor.wearbatterymeter.ui;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evrinor.wearbatterymeter.AppTest;
import com.evrinor.wearbatterymeter.Host;
import com.evrinor.wearbatterymeter.R;
import com.evrinor.wearbatterymeter.WearBatteryMeterApplication;
import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.SyncCompleteMessage;

import org.achartengine.chart.CombinedXYChart;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

public class GraphTest extends AppTest {

    /** The points that the simple graph's series holds. */
    public static int points(View graphView) {
        // Every value of the first series must be set, so the count is a count of drawn points
        // with no gaps.
        List<?> series = ReflectionHelpers.getField(graphView, "mSeries");
        Object[] values = ReflectionHelpers.getField(series.get(0), "values");
        for (Object value : values) {
            assertNotNull(value);
        }
        return values.length;
    }

    /** Sends one touch event with a finger at each given x, all halfway down the view. */
    private static void touch(View view, int action, float... xs) {
        // Pointer ids run from 0, and every finger is halfway down the view.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = view.getHeight() / 2f;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Two fingers about x go from `from` to `to` pixels apart, then lift. */
    private static void pinch(View view, float x, float from, float to) {
        // Pointer index 1 goes into the action's bits so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers sit symmetric about x; from 100 to 300 pixels apart zooms in threefold about
        // x.
        touch(view, MotionEvent.ACTION_DOWN, x - from / 2);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, x - from / 2, x + from / 2);
        touch(view, MotionEvent.ACTION_MOVE, x - to / 2, x + to / 2);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, x - to / 2, x + to / 2);
        touch(view, MotionEvent.ACTION_UP, x - to / 2);
        Host.idle();
    }

    /** One finger drags from x by dx pixels. */
    private static void drag(View view, float x, float dx) {
        touch(view, MotionEvent.ACTION_DOWN, x);
        // The move is sent in two steps, as a real drag would be.
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2);
        touch(view, MotionEvent.ACTION_MOVE, x + dx);
        touch(view, MotionEvent.ACTION_UP, x + dx);
        Host.idle();
    }

    /** The simple graph's shown x range: its viewport's start and end. */
    private static double[] viewport(View graphView) {
        double start = ReflectionHelpers.getField(graphView, "mViewportStart");
        double size = ReflectionHelpers.getField(graphView, "mViewportSize");
        return new double[]{start, start + size};
    }

    /** Asserts that the advanced graph shows the x range from min to max, labelled at its start, thirds and end. */
    private static void assertShown(View chartView, double min, double max) {
        CombinedXYChart chart = ReflectionHelpers.getField(chartView, "mChart");
        double[] range = chart.getRange();
        // Times are compared to within a second.
        assertEquals(min, range[0], 1000);
        assertEquals(max, range[1], 1000);
        Double[] labels = chart.getRenderer().getXTextLabelLocations();
        // Four labels: at the start, the two thirds and the end; the end label may differ from the
        // range's end by float rounding.
        assertEquals(4, labels.length);
        assertEquals(range[0], labels[0], 0);
        assertEquals(range[1], labels[3], 1);
    }

    /** Opens the range dialog, turns its picker to the selection and presses the given button. */
    private void pickRange(MainActivity activity, int selection, int button) {
        Button rangeButton = activity.findViewById(R.id.rangeButton);
        rangeButton.performClick();
        Host.idle();
        RangeSelectorDialogFragment dialog = (RangeSelectorDialogFragment)
                activity.getFragmentManager().findFragmentByTag("Range dialog");
        // Notify is true so the picker's listener runs as if a user had turned it.
        ReflectionHelpers.callInstanceMethod(dialog.mGraphRangePicker, "setValueInternal",
                ClassParameter.from(int.class, selection), ClassParameter.from(boolean.class, true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.idle();
    }

    @Test
    public void simpleGraphDropsOutOfOrderPointsAndToastsOnAnEmptyRange() {
        // 30 hours ago is outside the default 24 hours, and 8 hours is stored after the newer
        // 7-hour snapshot and is dropped, leaving stamps[0], [1] and [3].
        long[] stamps = storeHoursAgo(phoneData, 10, 7, 8, 6.5, 30);
        mode(0);
        MainActivity activity = launch(MainActivity.class).get();
        View graph = ((ViewGroup) activity.findViewById(R.id.graphLayout)).getChildAt(0);
        assertEquals(3, points(graph));
        assertEquals("Range: 24 hours", ((Button) activity.findViewById(R.id.rangeButton)).getText().toString());

        // The plot spans from the vertical labels' width, 75, to the width less the text size, 24.
        double span = stamps[3] - stamps[0];
        // A threefold pinch about the plot's middle leaves the middle third of the 3.5 hours
        // shown.
        pinch(graph, (75 + graph.getWidth() - 24) / 2f, 100, 300);
        assertArrayEquals(new double[]{stamps[0] + span / 3, stamps[0] + 2 * span / 3}, viewport(graph), 1000);
        // Dragging right by a whole view width pans past the start and stops at it, so the first
        // third is shown.
        drag(graph, 100, graph.getWidth());
        assertArrayEquals(new double[]{stamps[0], stamps[0] + span / 3}, viewport(graph), 1000);
        activity.findViewById(R.id.resetButton).performClick();
        Host.idle();
        assertEquals(3, points(graph));
        assertArrayEquals(new double[]{stamps[0], stamps[3]}, viewport(graph), 0);
        // Selection 0 is 6 hours and the newest snapshot is 6.5 hours old, so nothing is in range.
        pickRange(activity, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals("No data to show, try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedRangeIsStoredShownAndKeptAcrossSyncInBothModes() {
        // In the default 24 hours only the 1-hour snapshot is shown.
        storeHoursAgo(phoneData, 100, 1);
        for (int mode = 0; mode < 2; mode++) {
            mode(mode);
            // Each mode starts from the default range.
            prefs().edit().remove("RangePreference").commit();
            MainActivity activity = launch(MainActivity.class).get();
            Object fragment = activity.getFragmentManager().findFragmentByTag(mode == 0 ? "SimpleGraph" : "AdvancedGraph");
            Button rangeButton = activity.findViewById(R.id.rangeButton);
            List<BatterySnapshotEvent> shown = ReflectionHelpers.getField(fragment, "mBatterySnapshotEventList");
            assertEquals(1, shown.size());

            pickRange(activity, 7, AlertDialog.BUTTON_POSITIVE);
            assertEquals(7, prefs().getInt("RangePreference", -1));
            assertEquals("Range: 168 hours", rangeButton.getText().toString());
            shown = ReflectionHelpers.getField(fragment, "mBatterySnapshotEventList");
            // For the same snapshots the advanced list holds one more entry than the simple one.
            assertEquals(2 + mode, shown.size());

            // The negative button discards the picked selection; 7 stays stored.
            pickRange(activity, 0, AlertDialog.BUTTON_NEGATIVE);
            assertEquals(7, prefs().getInt("RangePreference", -1));
            assertEquals("Range: 168 hours", rangeButton.getText().toString());

            // 150 hours ago is inside 168 hours, so the reload after sync shows it with the kept
            // range.
            storeHoursAgo(phoneData, 150);
            WearBatteryMeterApplication.getBus().post(new SyncCompleteMessage());
            Host.idle();
            shown = ReflectionHelpers.getField(fragment, "mBatterySnapshotEventList");
            assertEquals(3 + mode, shown.size());
            assertEquals("Sync completed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void advancedGraphMarksATappedPointZoomsPansAndResets() {
        // 4, 3, 2 and 1 hours ago, at 10, 20, 30 and 40 percent.
        long[] stamps = storeHoursAgo(phoneData, 4, 3, 2, 1);
        mode(1);
        MainActivity activity = launch(MainActivity.class).get();
        // No details are shown until a point is tapped.
        assertNull(PhoneAppTest.text(activity, R.id.details_timeTextView));

        PhoneAppTest.tap(activity, stamps, stamps[2], 30);
        assertEquals("Battery: 30.0 %", PhoneAppTest.text(activity, R.id.details_percentageTextView));
        // The stored 253 tenths are shown as 25.3 C.
        assertEquals("Temperature: 25.3 C", PhoneAppTest.text(activity, R.id.details_temperatureTextView));
        assertNotNull(PhoneAppTest.text(activity, R.id.details_timeTextView));
        Object picked = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentByTag("AdvancedGraph"), "mPickedSeries");
        // The picked series holds just the tapped point, at its timestamp.
        assertEquals(1, (int) ReflectionHelpers.callInstanceMethod(picked, "getItemCount"));
        assertEquals((double) stamps[2], (double) ReflectionHelpers.callInstanceMethod(picked, "getX",
                ClassParameter.from(int.class, 0)), 0);

        // The plot spans from the left margin, 100, to the width less the right margin, 50.
        View chart = ((ViewGroup) activity.findViewById(R.id.graphLayout)).getChildAt(0);
        double span = stamps[3] - stamps[0];
        // A threefold pinch about the plot's middle, between the margins 100 and 50, keeps the
        // middle third.
        pinch(chart, (100 + chart.getWidth() - 50) / 2f, 100, 300);
        assertShown(chart, stamps[0] + span / 3, stamps[0] + 2 * span / 3);
        // The drag starts at 150, inside the plot, and pans back to the start.
        drag(chart, 150, chart.getWidth());
        assertShown(chart, stamps[0], stamps[0] + span / 3);
        activity.findViewById(R.id.resetButton).performClick();
        Host.idle();
        assertShown(((ViewGroup) activity.findViewById(R.id.graphLayout)).getChildAt(0), stamps[0], stamps[3]);
    }

    @Test
    public void detailsShowChargingAndItsTypeOnlyWhereTheyApply() {
        mode(1);
        MainActivity activity = launch(MainActivity.class).get();
        DetailsFragment details = (DetailsFragment) activity.getFragmentManager().findFragmentByTag("DetailsFragment");

        // Charging without a known source shows charging but no type.
        BatterySnapshotEvent unknownSource = snapshot(1000, 50, true);
        unknownSource.getBatteryState().setUsb(false);
        details.showBatteryEvent(unknownSource);
        assertEquals("Charging: true", PhoneAppTest.text(activity, R.id.details_chargingTextView));
        assertNull(PhoneAppTest.text(activity, R.id.details_chargingTypeTextView));

        details.showBatteryEvent(snapshot(1000, 50, true));
        assertEquals("Charging type: USB", PhoneAppTest.text(activity, R.id.details_chargingTypeTextView));

        // Plugged into AC but not charging shows both lines.
        BatterySnapshotEvent ac = snapshot(1000, 50, false);
        ac.getBatteryState().setAc(true);
        ac.getBatteryState().setPluggedIn(true);
        details.showBatteryEvent(ac);
        assertEquals("Charging: false", PhoneAppTest.text(activity, R.id.details_chargingTextView));
        assertEquals("Charging type: AC", PhoneAppTest.text(activity, R.id.details_chargingTypeTextView));

        // Neither charging nor plugged in hides both lines.
        details.showBatteryEvent(snapshot(1000, 50, false));
        assertNull(PhoneAppTest.text(activity, R.id.details_chargingTextView));
        assertNull(PhoneAppTest.text(activity, R.id.details_chargingTypeTextView));
    }
}
