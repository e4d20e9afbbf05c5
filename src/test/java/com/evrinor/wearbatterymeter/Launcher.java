package com.evrinor.wearbatterymeter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinor.wearbatterymeter.service.WearCommunicationService;
import com.evrinor.wearbatterymeter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each app under Robolectric, its host here, doing only the host's part (see README):
 * mvn -B test -Dtest=Launcher#watch, or -Dtest=Launcher#phone. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** The watch app: its battery, its boot, then its screen. */
    @Test
    @Config(qualifiers = "w240dp-h240dp")
    public void watch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The battery is set before the boot so that MonitorService stores a first snapshot at 76
        // percent; temperature 312 is 31.2 C.
        Host.battery(app, 76, 100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, 312);
        Host.boot(app);
        // A change after the boot is stored as a second snapshot.
        Host.battery(app, 77, 100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, 314);
        show("watch", Robolectric.buildActivity(BatteryMeterActivity.class).setup().get());
    }

    /** The phone app: the paired watch as above, the service that the Application started, then its screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void phone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The watch gets a database of its own; the phone keeps the app's.
        Context watch = Host.watchDevice(app);
        Host.battery(watch, 76, 100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, 312);
        Host.boot(watch);
        // The Application started the service at its creation; that intent is handed over as the
        // system would.
        Host.startService(app, WearCommunicationService.class, shadowOf(app).getNextStartedService());
        show("phone", Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static void show(String name, Activity activity) throws Exception {
        // Posted layout and drawing work must run before the decor view has its final size.
        Host.idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/" + name + ".png; texts on screen:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so its children are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
