/*
 * Runs MainActivity under Robolectric as a JUnit test and acts as the Dart side of its Flutter
 * channels, printing what comes back. main stores an optional barcode in the example.barcode
 * property, runs the test through JUnitCore and exits with 0 or 1. The test registers an
 * IDataManager as the "idata" system service before the activity is built. It then calls the
 * version channel, listens on scanners_event_channel, sends the three scan broadcasts and one
 * IDATA scan, and prints the events. It cancels, repeats the same inputs to count any late events,
 * and finally destroys the activity.
 */
package com.obberel.yizhanapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.idata.IDataManager;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * The start: brings MainActivity up under Robolectric, with the device's "idata" scanner service
 * (stand-in) registered, and plays the Dart side: it calls jumpAppStore, listens on
 * scanners_event_channel, sends one scan broadcast of each kind with the barcode given as its
 * argument, presses the IDATA scan key once (a scan of the picture in view, -Dscanner.picture),
 * then cancels and prints what it received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    public static void main(String[] args) {
        // The first argument, if any, becomes the barcode. It goes through a system property
        // because JUnitCore runs the test by class and passes it no arguments.
        if (args.length > 0) {
            System.setProperty("example.barcode", args[0]);
        }
        Result result = new JUnitCore().run(StartExample.class);
        // Each failure is printed with its stack trace, and the exit status is 0 only when every
        // test passed.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        // Defaults apply when a property is unset: YT0000000000 as the barcode, and an empty
        // picture path, in which case no file is read and an empty image is sent.
        String barcode = System.getProperty("example.barcode", "YT0000000000");
        String picture = System.getProperty("scanner.picture", "");
        Application application = RuntimeEnvironment.getApplication();
        IDataManager idata = new IDataManager(1);
        ((ShadowContextImpl) Shadow.extract(application.getBaseContext())).setSystemService("idata", idata);

        // setup() drives the activity through create, start and resume, so the Flutter engine and
        // its channels exist once it returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor();
        System.out.println("MainActivity up, package " + activity.getPackageName());
        System.out.println("channels: " + dart.getChannels());
        System.out.println("status bar colour: 0x" + Integer.toHexString(activity.getWindow().getStatusBarColor()));

        System.out.println("version/jumpAppStore -> " + dart.invokeMethod("version", "jumpAppStore"));
        // getNextStartedActivity returns null when jumpAppStore started no activity, and that case
        // prints "nothing".
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("  started: " + (started == null ? "nothing" : started.getAction() + " " + started.getData()));
        System.out.println("version/getVersion -> " + dart.invokeMethod("version", "getVersion"));

        // listen returns the list that collects events. The list keeps growing as events arrive,
        // which the count taken after cancel relies on.
        List<Object> events = dart.listen("scanners_event_channel");
        System.out.println("listening on scanners_event_channel; IDATA beep on: "
                + idata.GetBooleanValue("key_beep", false));
        // Without a picture an empty array, not null, is sent, so the YGF_LAST_SCAN_IMAGE
        // broadcast always carries a bitmapBytes extra.
        byte[] image = picture.isEmpty() ? new byte[0] : Files.readAllBytes(Paths.get(picture));
        sendScans(application, barcode, image);
        System.out.println("IDATA scan key pressed, picture in view: " + (picture.isEmpty() ? "none" : picture));
        idata.startScan();
        // Idling the main looper runs the work the scan queued, so its event is in the list before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();
        for (Object event : events) {
            System.out.println("event: " + describe(event));
        }

        // After cancel the same broadcasts and scan are repeated. The change in list size is the
        // number of events that still arrived, which MainActivityTest expects to be zero.
        dart.cancel("scanners_event_channel");
        int before = events.size();
        sendScans(application, barcode, image);
        idata.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("cancelled; events after cancel: " + (events.size() - before));

        // Destroying the activity is expected to detach its channels, so the list printed next is
        // empty, matching MainActivityTest's check.
        controller.pause().stop().destroy();
        System.out.println("MainActivity destroyed; channels: " + dart.getChannels());
    }

    private static void sendScans(Application application, String barcode, byte[] image) {
        // Three broadcasts, one per action, each carry the barcode under that action's own extra
        // key: data, barcode_string, or barcode together with bitmapBytes for the image.
        application.sendBroadcast(new Intent("com.yto.action.GET_SCANDATA").putExtra("data", barcode));
        application.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", barcode));
        application.sendBroadcast(new Intent("com.yto.action.YGF_LAST_SCAN_IMAGE")
                .putExtra("barcode", barcode).putExtra("bitmapBytes", image));
        // Receivers run on the main looper, so idling it delivers all three broadcasts before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each event is a map. The text shows its barcode and, when imageBytes is present, the image
     * length; for example, a JPEG frame ends in "starting FF D8".
     */
    private static String describe(Object event) {
        Map<?, ?> map = (Map<?, ?>) event;
        StringBuilder text = new StringBuilder("barcode=" + map.get("barcode"));
        byte[] image = (byte[]) map.get("imageBytes");
        if (image != null) {
            text.append(String.format(", imageBytes=%d bytes", image.length));
            // Only arrays of two or more bytes print their leading bytes, so an empty image shows
            // just "imageBytes=0 bytes".
            if (image.length >= 2) {
                text.append(String.format(" starting %02X %02X", image[0], image[1]));
            }
        }
        return text.toString();
    }
}
