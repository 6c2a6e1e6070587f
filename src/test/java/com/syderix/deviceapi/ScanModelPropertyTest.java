package com.syderix.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** No PDAConfig.txt: the model comes from ro.scan.model, and a non-MTK id keeps the default ports. */
@RunWith(RobolectricTestRunner.class)
public class ScanModelPropertyTest {

    @Test
    public void modelFromScanModelPropertyAndPlatformFromTheHardware() throws Exception {
        // The last of the three dot parts, c5x, becomes the model C5X.
        ShadowSystemProperties.override("ro.scan.model", "qcom.8953.c5x");
        ShadowSystemProperties.override("ro.hardware", "qcom");

        assertEquals("C5X", DeviceConfiguration.getModel());
        assertEquals("/dev/ttyS1", DeviceConfiguration.builder2DConfiguration().getUart());
        assertEquals(115200, DeviceConfiguration.builderUHFConfiguration().getBaudrate());
        assertEquals("qualcomm", DeviceConfiguration.getPlatform());

        Application application = RuntimeEnvironment.getApplication();
        ScanerLedLight.getInstance().On(application);
        ScanerLedLight.getInstance().openAuxiliaryLight(application);
        assertTrue(shadowOf(application).getBroadcastIntents().isEmpty());
        assertEquals(-1, DeviceAPI.getInstance().getGpio(21));
    }
}
