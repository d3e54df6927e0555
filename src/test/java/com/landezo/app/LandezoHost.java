package com.landezo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landezo.standin.TransmitterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as Android would do it: the application is created, the launcher
 * activity started, the main looper run, and each activity that the app starts is started in
 * turn. Each screen's visible text is printed, and a PNG of it is written to target/screens.
 * Two transmitter stand-ins advertise all the while, as devices near the phone would.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandezoHost {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        TransmitterStandIn.setUp(RuntimeEnvironment.getApplication());
        TransmitterStandIn[] transmitters = {
                new TransmitterStandIn("00:11:22:33:44:01", "B24", "1a2b", "0000", 0x5F, 2.5f),
                new TransmitterStandIn("00:11:22:33:44:02", "B24", "3c4d", "0000", 0x2D, 80f)};
        int screens = 0;
        while (launch != null && screens++ < 10) {
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            launch = null;
            for (int step = 0; step < 100 && launch == null; step++) {
                Thread.sleep(50);
                if (step % 20 == 0) TransmitterStandIn.advertise(transmitters);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                launch = shadowOf(activity).getNextStartedActivity();
            }
            print(activity, screens);
        }
    }

    private static void print(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + number + ": " + activity.getClass().getSimpleName()
                + " \"" + activity.getTitle() + "\"");
        printText(root);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File file = new File("target/screens/" + number + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
