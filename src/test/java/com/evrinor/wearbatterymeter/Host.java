package com.evrinor.wearbatterymeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.evrinor.wearbatterymeter.service.MonitorService;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The host's part that Robolectric does not do: the watch's battery, its boot, creating the
 * services that were started, and running the app's threads until they are idle.
 */
public class Host {

    /** The paired watch in this process: the app's context with a database of its own. */
    public static Context watchDevice(final Application app) {
        // Everything is the app's except the database path, so the watch's database has the same
        // name as the phone's but lives in a directory of its own.
        return new ContextWrapper(app) {
            @Override
            public File getDatabasePath(String name) {
                File dir = new File(app.getFilesDir(), "watch");
                // The directory must exist before SQLite can create a file in it.
                dir.mkdirs();
                return new File(dir, name);
            }
        };
    }

    /** The device's battery: a sticky ACTION_BATTERY_CHANGED. */
    public static void battery(Context device, int level, int scale, int plugged, int status, int temperature) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        // Sticky, so a service that registers for battery changes later still gets this state at
        // once.
        device.sendStickyBroadcast(intent);
        idle();
    }

    /** Delivers BOOT_COMPLETED to the app's receivers and creates the MonitorService they start. */
    public static MonitorService boot(Context device) {
        device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The last MonitorService intent wins; with none, the service is created with a null
        // intent.
        Intent started = null;
        for (Intent intent : shadowOf((Application) device.getApplicationContext()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(MonitorService.class.getName())) {
                started = intent;
            }
        }
        return startService(device, MonitorService.class, started);
    }

    /** Creates a started service on the given device, as the system would. */
    public static <T extends android.app.Service> T startService(Context device, Class<T> type, Intent intent) {
        // The constructor and attachBaseContext are called by reflection because only the system
        // creates services; attaching the given context makes a watch service use the watch
        // database.
        T service = ReflectionHelpers.callConstructor(type);
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, service, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, device));
        service.onCreate();
        // Flags 0 and start id 1, as for a first start.
        service.onStartCommand(intent, 0, 1);
        idle();
        return service;
    }

    /** Runs the main looper and the app's handler threads until nothing is left to do now. */
    public static void idle() {
        // Work run on one looper can post to another, so the loopers are drained in four rounds; a
        // longer chain of hand-offs stays pending.
        for (int round = 0; round < 4; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose thread has ended are skipped.
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }
}
