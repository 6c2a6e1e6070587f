package com.syderix.deviceapi;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library example: opens the 2D scanner on the simulated device (stand-in DeviceAPI), scans
 * the picture in view (-Dscanner.picture), prints the barcode and closes the scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LibraryExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void scanOnce() throws Exception {
        Barcode2D barcode2D = Barcode2D.getInstance();
        System.out.println("model " + DeviceConfiguration.getModel() + ", library " + VersionInfo.getVersion());
        System.out.println("Barcode2D open: " + barcode2D.open(RuntimeEnvironment.getApplication()));
        System.out.println("barcode: \"" + barcode2D.scan() + "\"");
        System.out.println("Barcode2D close: " + barcode2D.close());
    }
}
