package com.evrinor.wearbatterymeter.ui;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evrinor.wearbatterymeter.AppTest;
import com.evrinor.wearbatterymeter.Host;
import com.evrinor.wearbatterymeter.R;
import com.evrinor.wearbatterymeter.WearBatteryMeterApplication;
import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.SyncCompleteMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

public class GraphTest extends AppTest {

    /** The points that the simple graph's series holds. */
    public static int points(View graphView) {
        List<?> series = ReflectionHelpers.getField(graphView, "mSeries");
        Object[] values = ReflectionHelpers.getField(series.get(0), "values");
        for (Object value : values) {
            assertNotNull(value);
        }
        return values.length;
    }

    /** Opens the range dialog, turns its picker to the selection and presses the given button. */
    private void pickRange(MainActivity activity, int selection, int button) {
        Button rangeButton = activity.findViewById(R.id.rangeButton);
        rangeButton.performClick();
        Host.idle();
        RangeSelectorDialogFragment dialog = (RangeSelectorDialogFragment)
                activity.getFragmentManager().findFragmentByTag("Range dialog");
        ReflectionHelpers.callInstanceMethod(dialog.mGraphRangePicker, "setValueInternal",
                ClassParameter.from(int.class, selection), ClassParameter.from(boolean.class, true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.idle();
    }

    @Test
    public void simpleGraphDropsOutOfOrderPointsAndToastsOnAnEmptyRange() {
        storeHoursAgo(phoneData, 10, 7, 8, 6.5, 30);
        mode(0);
        MainActivity activity = launch(MainActivity.class).get();
        View graph = ((ViewGroup) activity.findViewById(R.id.graphLayout)).getChildAt(0);
        assertEquals(3, points(graph));
        assertEquals("Range: 24 hours", ((Button) activity.findViewById(R.id.rangeButton)).getText().toString());

        activity.findViewById(R.id.resetButton).performClick();
        Host.idle();
        assertEquals(3, points(graph));
        pickRange(activity, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals("No data to show, try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedRangeIsStoredShownAndKeptAcrossSyncInBothModes() {
        storeHoursAgo(phoneData, 100, 1);
        for (int mode = 0; mode < 2; mode++) {
            mode(mode);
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
            assertEquals(2 + mode, shown.size());

            pickRange(activity, 0, AlertDialog.BUTTON_NEGATIVE);
            assertEquals(7, prefs().getInt("RangePreference", -1));
            assertEquals("Range: 168 hours", rangeButton.getText().toString());

            storeHoursAgo(phoneData, 150);
            WearBatteryMeterApplication.getBus().post(new SyncCompleteMessage());
            Host.idle();
            shown = ReflectionHelpers.getField(fragment, "mBatterySnapshotEventList");
            assertEquals(3 + mode, shown.size());
            assertEquals("Sync completed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void tappingAnAdvancedGraphPointMarksItAndShowsItsDetails() {
        long[] stamps = storeHoursAgo(phoneData, 4, 3, 2, 1);
        mode(1);
        MainActivity activity = launch(MainActivity.class).get();
        assertNull(PhoneAppTest.text(activity, R.id.details_timeTextView));

        PhoneAppTest.tap(activity, stamps, stamps[2], 30);
        assertEquals("Battery: 30.0 %", PhoneAppTest.text(activity, R.id.details_percentageTextView));
        assertEquals("Temperature: 25.3 C", PhoneAppTest.text(activity, R.id.details_temperatureTextView));
        assertNotNull(PhoneAppTest.text(activity, R.id.details_timeTextView));
        Object picked = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentByTag("AdvancedGraph"), "mPickedSeries");
        assertEquals(1, (int) ReflectionHelpers.callInstanceMethod(picked, "getItemCount"));
        assertEquals((double) stamps[2], (double) ReflectionHelpers.callInstanceMethod(picked, "getX",
                ClassParameter.from(int.class, 0)), 0);
    }

    @Test
    public void detailsShowChargingAndItsTypeOnlyWhereTheyApply() {
        mode(1);
        MainActivity activity = launch(MainActivity.class).get();
        DetailsFragment details = (DetailsFragment) activity.getFragmentManager().findFragmentByTag("DetailsFragment");

        BatterySnapshotEvent unknownSource = snapshot(1000, 50, true);
        unknownSource.getBatteryState().setUsb(false);
        details.showBatteryEvent(unknownSource);
        assertEquals("Charging: true", PhoneAppTest.text(activity, R.id.details_chargingTextView));
        assertNull(PhoneAppTest.text(activity, R.id.details_chargingTypeTextView));

        details.showBatteryEvent(snapshot(1000, 50, true));
        assertEquals("Charging type: USB", PhoneAppTest.text(activity, R.id.details_chargingTypeTextView));

        BatterySnapshotEvent ac = snapshot(1000, 50, false);
        ac.getBatteryState().setAc(true);
        ac.getBatteryState().setPluggedIn(true);
        details.showBatteryEvent(ac);
        assertEquals("Charging: false", PhoneAppTest.text(activity, R.id.details_chargingTextView));
        assertEquals("Charging type: AC", PhoneAppTest.text(activity, R.id.details_chargingTypeTextView));

        details.showBatteryEvent(snapshot(1000, 50, false));
        assertNull(PhoneAppTest.text(activity, R.id.details_chargingTextView));
        assertNull(PhoneAppTest.text(activity, R.id.details_chargingTypeTextView));
    }
}
