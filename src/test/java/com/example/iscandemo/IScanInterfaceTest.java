/*
 * Tests iScanInterface against an IDataManager registered as the "idata" system service, with
 * Pictures showing a QR code of PARCEL-42 before each test. The tests check that open and close
 * gate scan_start, and that setters write the service's keys while getters read them back. They
 * also check how setReleaseDecode switches related keys and that OCR and back-key settings land in
 * service and system properties. Further tests cover listeners of all three kinds being called
 * once per scan until unregistered, and that without the service the calls do nothing and the
 * engine type is 0.
 */
package com.example.iscandemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.IScanImageCallBackListener;
import android.os.IScanListener;
import android.os.IScanListener2;
import android.os.SystemProperties;

import com.google.zxing.BarcodeFormat;
import com.idata.IDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

import testsupport.Pictures;

@RunWith(RobolectricTestRunner.class)
public class IScanInterfaceTest {
    private IDataManager idata;
    private iScanInterface scan;
    private final List<String> scans = new ArrayList<>();
    /**
     * Keeps only the decoded text of each scan; type and bytes are ignored.
     */
    private final IScanListener listener = (data, type, bytes) -> scans.add(data);

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The 7 given here is the engine type the interface reports, as scannerControl asserts.
        idata = new IDataManager(7);
        ((ShadowContextImpl) Shadow.extract(application.getBaseContext())).setSystemService("idata", idata);
        // The service is registered before the interface is built; the last test shows that an
        // interface built without it reports engine type 0.
        scan = new iScanInterface(application);
        Pictures.show("PARCEL-42", BarcodeFormat.QR_CODE);
    }

    @Test
    public void scannerControl() {
        assertEquals(7, scan.getEngineType());
        assertEquals("ZXing", scan.getDecodeVersion(7));
        scan.registerScan(listener);

        // Scanning while closed delivers nothing. After open, one scan_start yields exactly one
        // result and scan_stop adds none.
        scan.close();
        scan.scan_start();
        assertTrue(scans.isEmpty());

        scan.open();
        scan.scan_start();
        scan.scan_stop();
        assertEquals(List.of("PARCEL-42"), scans);
    }

    @Test
    public void settersWriteTheirKeysAndGettersReadThem() {
        scan.enablePlayBeep(true);
        scan.effortScan(true);
        scan.enableFailurePlayBeep(true);
        scan.setTimeOut(3000);
        scan.addPrefix("<");
        scan.setBroadcastParam("com.example.SCAN", "code");
        // Symbology 11 is disabled. The check below reads its status straight from the service
        // with true as the default, so a false answer proves the write.
        scan.setBarcodeEnable(11, false);

        assertTrue(scan.getBooleanValue("key_beep"));
        assertTrue(scan.getBooleanValue("key_effort"));
        assertTrue(scan.getBooleanValue("key_fail_beep"));
        assertEquals(3000, scan.getIntValue("key_outtime"));
        assertEquals("<", scan.getStringValue("key_prefix"));
        assertEquals("com.example.SCAN", scan.getBroadcastAction());
        assertEquals("code", scan.getBroadcastExtra());
        assertFalse(idata.GetBarcodeStatus(11, true));

        scan.setBroadcastAction("com.example.OTHER");
        scan.setBroadcastExtra("data");
        assertEquals("com.example.OTHER", scan.getBroadcastAction());
        assertEquals("data", scan.getBroadcastExtra());

        // resetScan restores the defaults: beep back to false and the broadcast action to the
        // empty string.
        scan.resetScan();
        assertFalse(scan.getBooleanValue("key_beep"));
        assertEquals("", scan.getBroadcastAction());
    }

    @Test
    public void releaseDecodeTrueTurnsContinuousScanAndFailureBeepOffFalseLeavesThem() {
        scan.continuousScan(true);
        scan.enableFailurePlayBeep(true);
        // With false, continuous scan and the failure beep stay on and laser-only decode stays
        // off; true flips all three.
        scan.setReleaseDecode(false);
        assertTrue(scan.getBooleanValue(ConstantUtil.key_continus_scan));
        assertTrue(scan.getBooleanValue(ConstantUtil.key_beep_bad));
        assertFalse(scan.getBooleanValue(ConstantUtil.decode_enable_laseronly));

        scan.setReleaseDecode(true);
        assertFalse(scan.getBooleanValue(ConstantUtil.key_continus_scan));
        assertFalse(scan.getBooleanValue(ConstantUtil.key_beep_bad));
        assertTrue(scan.getBooleanValue(ConstantUtil.decode_enable_laseronly));
    }

    @Test
    public void ocrAndBackKeyGoToPropertiesAndSystemProperties() {
        // Enabling with mode 2 writes 1 to property 3009 and 2 to 3008, and disabling writes 0 to
        // both, the mode included.
        scan.setOCREnable(true, 2);
        assertEquals(1, idata.getProperty(3009, -1));
        assertEquals(2, idata.getProperty(3008, -1));
        scan.setOCREnable(false, 2);
        assertEquals(0, idata.getProperty(3009, -1));
        assertEquals(0, idata.getProperty(3008, -1));

        // The back key setting goes to the system property persist.sys.udef.backkey as the strings
        // "1" and "0".
        scan.enableBackKey(true);
        assertEquals("1", SystemProperties.get("persist.sys.udef.backkey"));
        scan.enableBackKey(false);
        assertEquals("0", SystemProperties.get("persist.sys.udef.backkey"));
    }

    @Test
    public void registeredListenersGetEachScanAndUnregisteredOnesNothing() {
        List<String> scans2 = new ArrayList<>();
        List<Integer> images = new ArrayList<>();
        IScanListener2 listener2 = (data, type, bytes, time, bundle, image) -> scans2.add(data);
        // Records only the image length; one scan gives a 1280 by 800 array, that is 1,024,000
        // bytes.
        IScanImageCallBackListener imageListener = (image, width, height) -> images.add(image.length);
        scan.registerScan(listener);
        scan.registerScan2(listener2);
        scan.registerScanImage(imageListener);
        scan.scan_start();
        assertEquals(List.of("PARCEL-42"), scans);
        assertEquals(List.of("PARCEL-42"), scans2);
        assertEquals(List.of(1280 * 800), images);

        // After unregistering, a further scan_start leaves each list at one entry, so none of the
        // three listener kinds is called again.
        scan.unregisterScan(listener);
        scan.unregisterScan2(listener2);
        scan.unregisterScanImage(imageListener);
        scan.scan_start();
        assertEquals(1, scans.size());
        assertEquals(1, scans2.size());
        assertEquals(1, images.size());
    }

    @Test
    public void isNotIScanPlusWithoutRegisterScanResultListener() {
        // No result listener is registered here, and isIScanPlus answers false.
        assertFalse(scan.isIScanPlus());
    }

    @Test
    public void withoutTheServiceControlDoesNothingAndEngineTypeIsZero() {
        Application application = RuntimeEnvironment.getApplication();
        ((ShadowContextImpl) Shadow.extract(application.getBaseContext())).removeSystemService("idata");
        iScanInterface none = new iScanInterface(application);
        none.open();
        none.scan_start();
        none.scan_stop();
        none.close();
        assertEquals(0, none.getEngineType());
    }
}
