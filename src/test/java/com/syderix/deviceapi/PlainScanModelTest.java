/*
 * Checks that a one-part ro.scan.model leaves the model at Build.DISPLAY in upper case and keeps
 * the 2D scanner on its default UART.
 */
package com.syderix.deviceapi;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** ro.scan.model holds a plain model name, not platform.chip.model: the defaults stay. */
@RunWith(RobolectricTestRunner.class)
public class PlainScanModelTest {

    @Test
    public void aModelIdWithoutThreePartsKeepsTheBuildModelAndDefaultPorts() throws Exception {
        // With no dots, "c70" cannot split into the three parts that the model lookup needs.
        ShadowSystemProperties.override("ro.scan.model", "c70");

        assertEquals(Build.DISPLAY.toUpperCase(), DeviceConfiguration.getModel());
        assertEquals("/dev/ttyS1", DeviceConfiguration.builder2DConfiguration().getUart());
    }
}
