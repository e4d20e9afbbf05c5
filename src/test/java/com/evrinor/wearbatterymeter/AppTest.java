package com.evrinor.wearbatterymeter;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;

import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.BatteryState;
import com.evrinor.wearbatterymeter.common.battery.db.BatterySnapshotDataSource;
import com.evrinor.wearbatterymeter.service.MonitorService;
import com.evrinor.wearbatterymeter.service.WearCommunicationService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Runs the app under Robolectric and ends what a test started, since the app keeps static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One hour in milliseconds, 3,600,000; the 1000L keeps the product a long.
     */
    protected static final long HOUR = 3600 * 1000L;
    protected WearBatteryMeterApplication app;
    protected BatterySnapshotDataSource phoneData;
    private final List<ActivityController<?>> mActivities = new ArrayList<>();
    private final List<Service> mServices = new ArrayList<>();

    @Before
    public void openData() throws Exception {
        app = (WearBatteryMeterApplication) RuntimeEnvironment.getApplication();
        phoneData = new BatterySnapshotDataSource(app);
        phoneData.open();
    }

    /**
     * Static state outlives a test, so every activity and service a test started is ended here,
     * then the sync flag and Play services availability are reset.
     */
    @After
    public void endAll() {
        for (ActivityController<?> controller : mActivities) {
            // A test may already have destroyed its activity itself; only those still alive are
            // taken through pause, stop and destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        for (Service service : mServices) {
            service.onDestroy();
        }
        Host.idle();
        WearBatteryMeterApplication.setIsInSync(false);
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible before it is
        // recorded for endAll.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        mActivities.add(controller);
        Host.idle();
        return controller;
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    /** Phone app, later launches, in the given mode (0 simple, 1 advanced). */
    protected void mode(int mode) {
        // FirstRunPreference false makes the launch skip the first run; Mode is read by
        // MainActivity to pick the simple or advanced graph.
        prefs().edit().putBoolean("FirstRunPreference", false).putInt("Mode", mode).commit();
    }

    /** The service that the Application started, created as the system would. */
    protected WearCommunicationService phoneService() {
        return started(Host.startService(app, WearCommunicationService.class, null));
    }

    /** The paired watch: its battery and its MonitorService, with a database of its own. */
    protected MonitorService watch(Context device, int level) {
        // Scale 100 makes level the percentage, plugged 0 is unplugged, status 3 is discharging,
        // and 250 is 25.0 C in tenths. The battery is sent first so the service finds a sticky
        // state when it starts.
        Host.battery(device, level, 100, 0, 3, 250);
        return started(Host.startService(device, MonitorService.class, null));
    }

    protected <T extends Service> T started(T service) {
        mServices.add(service);
        return service;
    }

    /** Destroys a service that no test list holds, and tells whether its handler thread ends. */
    protected static boolean threadEndsAtDestroy(Service service) throws InterruptedException {
        service.onDestroy();
        HandlerThread thread = ReflectionHelpers.getField(service, "mHandlerThread");
        thread.join(5000);
        return !thread.isAlive();
    }

    /**
     * Charging also sets plugged in and USB, so a charging snapshot always has USB as its source;
     * 253 tenths shows as 25.3 C.
     */
    public static BatterySnapshotEvent snapshot(long timestamp, float percentage, boolean charging) {
        BatteryState state = new BatteryState();
        state.setPercentage(percentage);
        state.setCharging(charging);
        state.setPluggedIn(charging);
        state.setUsb(charging);
        state.setTemperature(253);
        BatterySnapshotEvent event = new BatterySnapshotEvent();
        event.setTimestamp(timestamp);
        event.setBatteryState(state);
        return event;
    }

    /** Stores snapshots taken the given hours ago, in the given order, at 10, 20, 30... percent. */
    protected long[] storeHoursAgo(BatterySnapshotDataSource data, double... hoursAgo) {
        // One "now" for all stamps keeps their spacing exact; hours (3, 1, 2) give stamps at 10,
        // 20 and 30 percent, and only the second is charging.
        long now = System.currentTimeMillis();
        long[] stamps = new long[hoursAgo.length];
        for (int i = 0; i < hoursAgo.length; i++) {
            stamps[i] = now - (long) (hoursAgo[i] * HOUR);
            data.createBatterySnapshotEvent(snapshot(stamps[i], 10 * (i + 1), i % 2 == 1));
        }
        return stamps;
    }
}
