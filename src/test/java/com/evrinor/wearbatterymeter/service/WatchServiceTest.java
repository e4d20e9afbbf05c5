package com.evrinor.wearbatterymeter.service;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.BatteryManager;

import com.evrinor.wearbatterymeter.AppTest;
import com.evrinor.wearbatterymeter.Host;
import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.BatteryState;
import com.evrinor.wearbatterymeter.common.battery.db.BatterySnapshotDataSource;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class WatchServiceTest extends AppTest {

    /** The phone's end of the transport, keeping what the watch sends. */
    public static class Phone extends WearableListenerService {
        final List<String> messages = new ArrayList<>();
        final List<List<BatterySnapshotEvent>> batches = new ArrayList<>();

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            // Only the path is kept; the watch's answers carry no payload.
            messages.add(messageEvent.getPath());
        }

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            for (DataEvent event : dataEvents) {
                // Every data item the watch sends must use the sync path.
                assertEquals("/sync/dataitem", event.getDataItem().getUri().getPath());
                InputStreamReader json = new InputStreamReader(Wearable.DataApi.getFdForAsset(null,
                        DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getAsset("jsonKey"))
                        .await().getInputStream());
                // The asset holds the batch as a JSON list of snapshots.
                batches.add(new Gson().fromJson(json, new TypeToken<List<BatterySnapshotEvent>>() {}.getType()));
            }
        }
    }

    private BatterySnapshotDataSource data(Context device) throws Exception {
        BatterySnapshotDataSource data = new BatterySnapshotDataSource(device);
        data.open();
        return data;
    }

    @Test
    public void bootStartsMonitorServiceWhichStoresEachBatteryChange() throws Exception {
        // Level 45 of scale 50 is stored as 90 percent; the temperature stays in tenths, 253.
        Host.battery(app, 45, 50, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, 253);
        MonitorService service = Host.boot(app);
        // MonitorService logs the boot broadcast it was started by.
        assertTrue(ShadowLog.getLogsForTag(MonitorService.TAG).stream()
                .anyMatch(log -> log.msg.equals("Received: android.intent.action.BOOT_COMPLETED")));
        BatteryState first = phoneData.getLatestBatteryEvent().getBatteryState();
        assertEquals(90f, first.getPercentage(), 0.001);
        assertTrue(first.isUsb() && first.isPluggedIn() && first.isCharging());
        assertEquals(253, first.getTemperature());
        int count = phoneData.getAllBatterySnapshotEvents().size();

        // Full and unplugged: one more snapshot, with every charging flag clear.
        Host.battery(app, 100, 100, 0, BatteryManager.BATTERY_STATUS_FULL, 240);
        assertEquals(count + 1, phoneData.getAllBatterySnapshotEvents().size());
        BatteryState full = phoneData.getLatestBatteryEvent().getBatteryState();
        assertTrue(full.isFull());
        assertFalse(full.isPluggedIn() || full.isCharging() || full.isUsb());
        assertEquals(100f, full.getPercentage(), 0);
        // Destroying the service must end its handler thread.
        assertTrue(threadEndsAtDestroy(service));
    }

    @Test
    public void syncRequestGetsNewerSnapshotsOrNoNewData() throws Exception {
        Context watchDevice = Host.watchDevice(app);
        // The watch stores an 80 percent snapshot at its start; it stays the newest after the two
        // older ones are added.
        MonitorService watch = watch(watchDevice, 80);
        BatterySnapshotDataSource watchData = data(watchDevice);
        long latest = watchData.getLatestBatteryEvent().getTimestamp();
        long[] older = storeHoursAgo(watchData, 2, 1);
        // Nothing was connected at the watch's start, so this answer has nowhere to go.
        watch.onMessageReceived(new MessageEvent("/sync/from/" + latest, null));
        Host.idle();
        // Only now does the phone's end listen, so the earlier answer is not among its batches.
        Phone phone = started(Host.startService(app, Phone.class, null));

        // The bound is strict: the batch holds every snapshot but older[0], that is older[1] and
        // the latest.
        watch.onMessageReceived(new MessageEvent("/sync/from/" + older[0], null));
        Host.idle();
        assertEquals(1, phone.batches.size());
        List<BatterySnapshotEvent> batch = phone.batches.get(0);
        assertEquals(watchData.getAllBatterySnapshotEvents().size() - 1, batch.size());
        assertTrue(batch.stream().allMatch(e -> e.getTimestamp() > older[0]));
        assertTrue(batch.stream().anyMatch(e -> e.getTimestamp() == older[1]));
        assertTrue(batch.stream().anyMatch(e -> e.getTimestamp() == latest
                && e.getBatteryState().getPercentage() == 80f));

        // Nothing is newer than the latest, so the watch sends a message instead of a batch.
        watch.onMessageReceived(new MessageEvent("/sync/from/" + latest, null));
        Host.idle();
        assertEquals(List.of("/sync/nonewdata"), phone.messages);
        assertEquals(1, phone.batches.size());
    }
}
