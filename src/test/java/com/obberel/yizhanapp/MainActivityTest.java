/*
 * Tests MainActivity under Robolectric by acting as the Dart side through the engine's
 * DartExecutor. start() builds and fully sets up the activity and must run before any dart call.
 * Scans come either from application broadcasts, delivered by idling the main looper, or from an
 * IDataManager registered as the "idata" system service before start. The tests check that
 * channels are added and removed with the activity's life, and the version channel's jumpAppStore
 * and notImplemented answers. They also check the toast shown when no store exists, and that each
 * scan becomes exactly one event map until the listener cancels.
 */
package com.obberel.yizhanapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.idata.IDataManager;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import testsupport.Pictures;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The event channel name, also used by StartExample; scans arrive on it as maps with barcode
     * and imageBytes keys.
     */
    private static final String EVENTS = "scanners_event_channel";

    private Application application;
    private ActivityController<MainActivity> controller;
    private BinaryMessenger dart;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = controller.get().getFlutterEngine().getDartExecutor();
    }

    /**
     * Called before start() in the idata test, so the service is in place while the activity is
     * being set up.
     */
    private IDataManager registerIdata() {
        IDataManager idata = new IDataManager(1);
        ((ShadowContextImpl) Shadow.extract(application.getBaseContext())).setSystemService("idata", idata);
        return idata;
    }

    /**
     * Broadcast receivers run on the main looper, so idling it delivers the intent before the next
     * assertion.
     */
    private void broadcast(Intent intent) {
        application.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<?, ?> event(List<Object> events, int index) {
        return (Map<?, ?>) events.get(index);
    }

    @Test
    public void startAttachesBothPluginsAndMakesTheStatusBarTransparent() {
        start();
        assertTrue(dart.getChannels().contains("version"));
        assertTrue(dart.getChannels().contains(EVENTS));
        assertEquals(Color.TRANSPARENT, controller.get().getWindow().getStatusBarColor());

        // Destroying the activity is expected to remove every channel and leave the list empty.
        controller.pause().stop().destroy();
        assertTrue(dart.getChannels().isEmpty());
    }

    @Test
    public void jumpAppStoreOpensTheStorePageAndOtherMethodsAreNotImplemented() {
        start();
        dart.invokeMethod("version", "jumpAppStore");
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The store page is a market URI carrying the app's package id.
        assertEquals(Uri.parse("market://details?id=com.obberel.yizhanapp"), started.getData());

        // Any other method name answers with the notImplemented status.
        assertEquals("notImplemented", dart.invokeMethod("version", "getVersion").status);
    }

    @Test
    public void jumpAppStoreWithNoStoreShowsAToast() {
        start();
        // checkActivities(true) makes startActivity fail when no activity resolves the intent;
        // this is the no-store case that shows the toast asserted below.
        shadowOf(application).checkActivities(true);
        dart.invokeMethod("version", "jumpAppStore");
        assertEquals("打开应用商店失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachScanBroadcastBecomesOneEventUntilCancel() {
        start();
        List<Object> events = dart.listen(EVENTS);
        // Only the YGF_LAST_SCAN_IMAGE broadcast carries an image, so the first event's imageBytes
        // is null while the third holds these same bytes.
        byte[] image = {1, 2, 3};
        broadcast(new Intent("com.yto.action.GET_SCANDATA").putExtra("data", "YT001"));
        broadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "YT002"));
        broadcast(new Intent("com.yto.action.YGF_LAST_SCAN_IMAGE").putExtra("barcode", "YT003")
                .putExtra("bitmapBytes", image));

        assertEquals(3, events.size());
        assertEquals("YT001", event(events, 0).get("barcode"));
        assertNull(event(events, 0).get("imageBytes"));
        assertEquals("YT002", event(events, 1).get("barcode"));
        assertEquals("YT003", event(events, 2).get("barcode"));
        assertArrayEquals(image, (byte[]) event(events, 2).get("imageBytes"));

        // After cancel a further broadcast adds nothing, and the count stays at 3.
        dart.cancel(EVENTS);
        broadcast(new Intent("com.yto.action.GET_SCANDATA").putExtra("data", "YT004"));
        assertEquals(3, events.size());
    }

    @Test
    public void idataScansBecomeEventsWithAJpegOfTheFrameUntilCancel() throws Exception {
        IDataManager idata = registerIdata();
        Pictures.show("YT123456789", BarcodeFormat.CODE_128);
        start();
        List<Object> events = dart.listen(EVENTS);
        // The IDATA beep key reads true once the activity is up and listening.
        assertTrue(idata.GetBooleanValue("key_beep", false));

        idata.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals("YT123456789", event(events, 0).get("barcode"));
        byte[] jpeg = (byte[]) event(events, 0).get("imageBytes");
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the event carries the scanned frame
        // encoded as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        dart.cancel(EVENTS);
        idata.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
    }
}
