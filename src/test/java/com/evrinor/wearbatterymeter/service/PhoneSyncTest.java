package com.evrinor.wearbatterymeter.service;

import static org.junit.Assert.*;

import android.content.Context;

import com.evrinor.wearbatterymeter.AppTest;
import com.evrinor.wearbatterymeter.Host;
import com.evrinor.wearbatterymeter.WearBatteryMeterApplication;
import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.NoNewDataMessage;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.RequestSyncMessage;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.SyncCompleteMessage;
import com.evrinor.wearbatterymeter.common.battery.db.BatterySnapshotDataSource;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneSyncTest extends AppTest {

    /** What the phone's screens hear on the bus. */
    public static class Screen {
        final List<Object> heard = new ArrayList<>();

        @Subscribe
        public void onSyncCompleted(SyncCompleteMessage message) {
            heard.add(message);
        }

        @Subscribe
        public void onNoNewData(NoNewDataMessage message) {
            heard.add(message);
        }
    }

    private final Screen screen = new Screen();

    @Before
    public void listen() {
        // The bus is static, so the screen is unregistered after each test or it would hear the
        // next one.
        WearBatteryMeterApplication.getBus().register(screen);
    }

    @After
    public void stopListening() {
        WearBatteryMeterApplication.getBus().unregister(screen);
    }

    private GoogleApiClient client() {
        // A client of the app; the test transport delivers its data items and messages to the
        // listening services.
        return new GoogleApiClient.Builder(app).build();
    }

    @Test
    public void phoneServicePullsTheWatchSnapshotsThenHearsNoNewData() throws Exception {
        Context watchDevice = Host.watchDevice(app);
        // The watch stores an 80 percent snapshot at its start, after the two stored below.
        watch(watchDevice, 80);
        BatterySnapshotDataSource watchData = new BatterySnapshotDataSource(watchDevice);
        watchData.open();
        storeHoursAgo(watchData, 3, 2);
        // Kept out of the test's service list because threadEndsAtDestroy destroys it at the end.
        WearCommunicationService phone = Host.startService(app, WearCommunicationService.class, null);
        Host.idle();

        // The phone has pulled every snapshot the watch holds.
        assertEquals(watchData.getAllBatterySnapshotEvents().size(), phoneData.getAllBatterySnapshotEvents().size());
        assertEquals(80f, phoneData.getLatestBatteryEvent().getBatteryState().getPercentage(), 0);
        assertTrue(screen.heard.get(0) instanceof SyncCompleteMessage);
        assertFalse(WearBatteryMeterApplication.isIsInSync());

        // Nothing on the watch is newer than what the phone now holds, so the answer is no new
        // data.
        WearBatteryMeterApplication.getBus().post(new RequestSyncMessage());
        Host.idle();
        assertTrue(screen.heard.get(1) instanceof NoNewDataMessage);
        assertFalse(WearBatteryMeterApplication.isIsInSync());
        assertTrue(threadEndsAtDestroy(phone));
    }

    @Test
    public void receivedBatchDropsSnapshotsOlderThanTheLatestStored() {
        // One snapshot 2 hours ago; the batch has one an hour older and one an hour newer.
        long[] stored = storeHoursAgo(phoneData, 2);
        phoneService();
        List<BatterySnapshotEvent> batch = Arrays.asList(snapshot(stored[0] - HOUR, 5, false),
                snapshot(stored[0] + HOUR, 15, false));
        // The phone service reads this path and the "jsonKey" asset, a JSON list of snapshots.
        PutDataMapRequest request = PutDataMapRequest.create("/sync/dataitem");
        request.getDataMap().putAsset("jsonKey", Asset.createFromBytes(new Gson().toJson(batch).getBytes()));
        Wearable.DataApi.putDataItem(client(), request.asPutDataRequest());
        Host.idle();

        List<BatterySnapshotEvent> all = phoneData.getAllBatterySnapshotEvents();
        // Only the newer snapshot of the batch is stored, giving 2.
        assertEquals(2, all.size());
        assertTrue(all.stream().noneMatch(e -> e.getTimestamp() < stored[0]));
        assertTrue(screen.heard.get(0) instanceof SyncCompleteMessage);
    }

    @Test
    public void requestReachesAWatchThatConnectsLaterAndNoSecondOneWhileItIsPending() {
        phoneService();
        Host.idle();
        // With no watch connected, a request sends nothing and the flag stays clear.
        assertFalse(WearBatteryMeterApplication.isIsInSync());
        // WatchServiceTest's Phone listener plays the watch's end here, recording the paths it
        // receives.
        WatchServiceTest.Phone watch = started(Host.startService(app, WatchServiceTest.Phone.class, null));

        WearBatteryMeterApplication.getBus().post(new RequestSyncMessage());
        Host.idle();
        assertTrue(WearBatteryMeterApplication.isIsInSync());
        WearBatteryMeterApplication.getBus().post(new RequestSyncMessage());
        Host.idle();
        // The phone's database is empty, so the request starts from 0; the second request, sent
        // while the first was pending, sent nothing.
        assertEquals(List.of("/sync/from/0"), watch.messages);

        // The watch's answer: no new data, which clears the sync flag.
        Wearable.MessageApi.sendMessage(client(), "phone", "/sync/nonewdata", null);
        Host.idle();
        assertFalse(WearBatteryMeterApplication.isIsInSync());
        assertTrue(screen.heard.get(0) instanceof NoNewDataMessage);

        WearBatteryMeterApplication.getBus().post(new RequestSyncMessage());
        Host.idle();
        // The listener also hears the test's own no-new-data message; after it, a new request goes
        // out.
        assertEquals(List.of("/sync/from/0", "/sync/nonewdata", "/sync/from/0"), watch.messages);
    }
}
