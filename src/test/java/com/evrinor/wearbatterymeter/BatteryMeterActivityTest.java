package com.evrinor.wearbatterymeter;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.evrinor.wearbatterymeter.ui.GraphTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class BatteryMeterActivityTest extends AppTest {

    @Test
    public void watchScreenGraphsTheLastDayWithoutGapsAndRedrawsOnResume() {
        // Launching prunes the 8-day snapshot, leaving 4 stored. The 12-hour one is stored after
        // the newer 10-hour one and is not drawn, so the graph has 3 points.
        storeHoursAgo(phoneData, 8 * 24, 20, 10, 12, 2);
        ActivityController<BatteryMeterActivity> controller = launch(BatteryMeterActivity.class);
        ViewGroup graphLayout = controller.get().findViewById(R.id.graphLayout);
        assertEquals(3, GraphTest.points(graphLayout.getChildAt(0)));
        assertEquals(4, phoneData.getAllBatterySnapshotEvents().size());

        storeHoursAgo(phoneData, 1);
        // Resume reloads the data, so the snapshot stored while paused becomes a fourth point.
        controller.pause().resume();
        assertEquals(4, GraphTest.points(graphLayout.getChildAt(0)));
    }
}
