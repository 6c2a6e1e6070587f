/*
 * Tests DeviceAPI, DeviceConfiguration, the 1D and 2D barcode readers, Module and ScanerLedLight
 * on a device whose PDAConfig.txt in external storage names the model mtk.6765.c70, with Pictures
 * showing a Code 128 picture of SF1234567890. Scan-light activity is read back from the broadcasts
 * the application has sent: each LED broadcast carries a value extra, 255 after switching on and 0
 * after switching off in these tests. Each test also pairs a call with the value DeviceAPI's
 * getters report for it afterwards.
 */
package com.syderix.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.syderix.scanner.led.ScanLedManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import testsupport.Pictures;

/** The device as an MTK C70: PDAConfig.txt gives the model before the library first reads it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceApiTest {
    /**
     * The action of the scan-light broadcasts. ledValues collects their value extras in the order
     * sent, with -1 where the extra is absent.
     */
    private static final String LED = "com.chengwei.scanled.statuschanged";
    private Application application;
    private final DeviceAPI device = DeviceAPI.getInstance();

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Written before each test body runs, so the model mtk.6765.c70 is in place whenever the
        // library reads it.
        File config = new File(Environment.getExternalStorageDirectory(), "PDAConfig.txt");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "model=mtk.6765.c70\n".getBytes(StandardCharsets.UTF_8));
        Pictures.show("SF1234567890", BarcodeFormat.CODE_128);
    }

    private List<Integer> ledValues() {
        List<Integer> values = new ArrayList<>();
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            if (LED.equals(intent.getAction())) {
                values.add(intent.getIntExtra("value", -1));
            }
        }
        return values;
    }

    @Test
    public void configurationComesFromPdaConfig() throws Exception {
        // The configured name mtk.6765.c70 becomes the model C70_6765 and the platform mtk.
        assertEquals("C70_6765", DeviceConfiguration.getModel());
        assertEquals("/dev/ttyS0", DeviceConfiguration.builder2DConfiguration().getUart());
        assertEquals("/dev/ttyS0", DeviceConfiguration.builder1DConfiguration().getUart());
        assertEquals(57600, DeviceConfiguration.builderFingerprintConfiguration().getBaudrate());
        assertEquals("/dev/ttyMT1", DeviceConfiguration.builderBDConfiguration().getUart());
        assertEquals("mtk", DeviceConfiguration.getPlatform());
        assertEquals(8888, DeviceConfiguration.builderUrx().getPort());
    }

    @Test
    public void barcode1DScansThePictureAndBlinks() throws Exception {
        Barcode1D barcode1D = Barcode1D.getInstance();
        // Closing before open answers false.
        assertFalse(barcode1D.close());
        barcode1D.setBaudrate(115200);
        assertTrue(barcode1D.open(application));
        assertEquals(115200, device.getBaudrate("1D", "C70_6765"));
        assertEquals("SF1234567890", barcode1D.scan());
        // Opening and one scan leave two 255 values and no 0 yet.
        assertEquals(List.of(255, 255), ledValues());

        // setTimeOut(200) reads back as 5 and setTimeOut(20000) as 100 for the 1D reader.
        barcode1D.setTimeOut(200);
        assertEquals(5, device.getTimeOut("1D"));
        barcode1D.setTimeOut(20000);
        assertEquals(100, device.getTimeOut("1D"));
        barcode1D.setup(3);
        assertEquals(3, device.getSetup1D());
        // stopScan succeeds while open and fails after close.
        assertTrue(barcode1D.stopScan());
        assertTrue(barcode1D.close());
        assertFalse(barcode1D.stopScan());
        // Closing adds three 0 values, which may arrive later, hence the wait.
        assertTrue(Pictures.await(() -> ledValues().equals(List.of(255, 255, 0, 0, 0))));
    }

    @Test
    public void barcode2DScansThePictureAndReadsNothingWithoutABarcode() throws Exception {
        Barcode2D barcode2D = Barcode2D.getInstance();
        assertFalse(barcode2D.close());
        // open() also works without a context, and scanBarcode returns the UTF-8 bytes of the
        // barcode.
        assertTrue(barcode2D.open());
        assertArrayEquals("SF1234567890".getBytes(StandardCharsets.UTF_8), barcode2D.scanBarcode());
        barcode2D.setTimeOut(1550);
        // The 2D reader stores 1550 as 15.
        assertEquals(15, device.getTimeOut("2D"));
        assertTrue(barcode2D.close());

        assertTrue(barcode2D.open(application));
        Pictures.show(null, null);
        // With nothing in view the scan returns an empty string and sends no further 255. stopScan
        // then leaves 0 as the latest value.
        int blinks = Collections.frequency(ledValues(), 255);
        assertEquals("", barcode2D.scan());
        assertEquals(blinks, Collections.frequency(ledValues(), 255));
        assertTrue(barcode2D.stopScan());
        assertEquals(0, (int) ledValues().get(ledValues().size() - 1));
        assertTrue(barcode2D.close());
    }

    @Test
    public void modulePowerInitAndUartLoopback() throws Exception {
        Module module = Module.getInstance();
        // powerOff on module 1 before powerOn answers false, and modules 3 and 5 refuse powerOn
        // here.
        assertFalse(module.powerOff(1));
        assertTrue(module.powerOn(1));
        assertTrue(device.isModulePowerOn(1));
        assertTrue(module.powerOff(1));
        assertFalse(module.powerOn(3));
        assertFalse(module.powerOn(5));

        assertFalse(module.send(new byte[]{1}));
        // Sending before init fails. After init(2) the UART echoes what is sent, so receive
        // returns the same bytes.
        assertTrue(module.init(2));
        assertTrue(module.send(new byte[]{1, 2, 3}));
        assertArrayEquals(new byte[]{1, 2, 3}, module.receive());
        byte[] out = new byte[2];
        // The output buffer is filled only up to its length: three bytes are sent, two fit, so the
        // call returns 2 with {7, 8}. An empty send returns -1.
        assertEquals(2, module.sendAndReceive(new byte[]{7, 8, 9}, out));
        assertArrayEquals(new byte[]{7, 8}, out);
        assertEquals(-1, module.sendAndReceive(new byte[0], out));
        // free succeeds once and then fails, since nothing is open.
        assertTrue(module.free());
        assertFalse(module.free());

        // init accepts 10, 4 and 1 with the given settings but refuses 7.
        assertTrue(module.init(10));
        assertTrue(module.init(4, 9600));
        assertTrue(module.init(1, 9600, 8, 1, 0));
        assertFalse(module.init(7));
        assertTrue(module.free());

        // The last three arguments are checked: 9 in the third place or 3 in the fourth or fifth
        // throws, while 7, 2, 2 pass.
        assertThrows(IllegalArgumentException.class, () -> module.openSerail("/dev/ttyS3", 9600, 9, 1, 0));
        assertThrows(IllegalArgumentException.class, () -> module.openSerail("/dev/ttyS3", 9600, 8, 3, 0));
        assertThrows(IllegalArgumentException.class, () -> module.openSerail("/dev/ttyS3", 9600, 8, 1, 3));
        assertTrue(module.openSerail("/dev/ttyS3", 9600, 7, 2, 2));
        assertTrue(module.send(new byte[]{4}));
        assertArrayEquals(new byte[]{4}, module.receiveEx());
        assertTrue(module.closeSerail());
        // After closeSerail, send fails again.
        assertFalse(module.send(new byte[]{4}));

        // ioctl_gpio(5, true) shows up as GPIO 5 reading 1 in DeviceAPI.
        module.ioctl_gpio(5, true);
        assertEquals(1, device.getGpio(5));
    }

    @Test
    public void uhfPowerGoesThroughTheCustomizedBroadcastAndTheStoredState() throws Exception {
        Module module = Module.getInstance();
        // Without the stored status setting, powerOn for module 3 still sends UHF_POWER_ON to the
        // customized package but answers false. The answer follows the
        // com.syderix.uhf_power_status setting.
        assertFalse(module.powerOn(application, 3));
        Intent sent = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals("com.syderix.action.UHF_POWER_ON", sent.getAction());
        assertEquals("com.syderix.customized", sent.getPackage());

        Settings.System.putString(application.getContentResolver(), "com.syderix.uhf_power_status", "1");
        assertTrue(module.powerOn(application, 3));
        // With the status at 1, module 3 powers on and off through this path, while module 1 and a
        // null context answer false.
        assertFalse(module.powerOn(application, 1));
        assertTrue(module.powerOff(application, 3));
        assertFalse(module.powerOff(null, 3));
    }

    @Test
    public void lightsBroadcastOnAndOffOnAnMtkModel() throws Exception {
        // Records the threads alive now, so that any thread the light starts can be found and
        // required to end after free.
        Set<Thread> threadsBefore = Set.copyOf(Thread.getAllStackTraces().keySet());
        ScanerLedLight light = ScanerLedLight.getInstance();
        light.init();
        light.On(application);
        light.off(application);
        // On and then off send 255 and 0 at once, without waiting.
        assertEquals(List.of(255, 0), ledValues());

        // blink sends 255 and then, later, 0, hence the wait for four values.
        light.blink(application);
        assertTrue(Pictures.await(() -> ledValues().size() == 4));
        assertEquals(List.of(255, 0, 255, 0), ledValues());

        // Two blinks sent back to back with 30 and 0 add only one on and off between them, and
        // nothing more arrives within 100 ms.
        Thread.sleep(150);
        light.blink(application, 30, 0);
        light.blink(application, 30, 0);
        assertTrue(Pictures.await(() -> ledValues().size() == 6));
        Thread.sleep(100);
        assertEquals(6, ledValues().size());

        // After init and free, every thread started since the snapshot must stop within a second.
        light.init();
        light.free();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threadsBefore.contains(thread)) {
                thread.join(1000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
        // A blink after free sends 255 but no 0 within 600 ms.
        light.blink(application);
        Thread.sleep(600);
        assertEquals(List.of(255, 0, 255, 0, 255, 0, 255), ledValues());

        // The auxiliary light is GPIO 21: opening sets it to 1 and closing sets it to 0.
        light.openAuxiliaryLight(application);
        assertEquals(1, device.getGpio(21));
        light.closeAuxiliaryLight(application);
        assertEquals(0, device.getGpio(21));

        // ScanLed blinks with the context given to init, adding 255 and then 0 after the lone 255
        // left above.
        ScanLedManage.getInstance().getScanLed().init(application);
        ScanLedManage.getInstance().getScanLed().blink();
        assertTrue(Pictures.await(() -> ledValues().equals(List.of(255, 0, 255, 0, 255, 0, 255, 255, 0))));
    }

    @Test
    public void versionIsTheLibraryBuild() {
        // The reported version is BuildConfig.Version.
        assertEquals(BuildConfig.Version, VersionInfo.getVersion());
    }
}
