/*
 * Tests the Mipha and Zebra soft decoders, reached through SoftDecoders, against a Code 128
 * picture of JT0001234567 that Pictures shows before each test. Results may arrive on another
 * thread, so the DecodeCallback adds them to a CopyOnWriteArrayList, and next(n) waits until n
 * results exist. The tests check that a decoder refuses to open without a context and to scan
 * while closed, and the fields of a successful result. They also check the allowed timeout ranges,
 * the result codes for timeouts, cancels, attempt limits and failures, and the settings that
 * persist between scans.
 */
package com.syderix.barcode.barcode2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.mipha.barcode.SymbologyConfigMipha;
import com.mipha.barcode.SymbologyConfiguration.BarcodeSymbologyID;
import com.syderix.deviceapi.entity.BarcodeEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.Pictures;

@RunWith(RobolectricTestRunner.class)
public class SoftDecodersTest {
    /**
     * Shared by every callback in a test. The count keeps growing across scans, so next takes the
     * running total rather than a per-scan index.
     */
    private final List<BarcodeEntity> results = new CopyOnWriteArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Pictures.show("JT0001234567", BarcodeFormat.CODE_128);
    }

    /**
     * Fails the test when Pictures.await gives up before count results exist. count is 1-based, so
     * next(3) returns the third result.
     */
    private BarcodeEntity next(int count) throws InterruptedException {
        assertTrue(Pictures.await(() -> results.size() >= count));
        return results.get(count - 1);
    }

    @Test
    public void miphaDecodesThePictureInView() throws Exception {
        Mipha2DSoftDecoder mipha = SoftDecoders.getMipha2DSoftDecoder();
        // Before open, startScan answers false, and open(null) fails as well.
        assertFalse(mipha.startScan());
        assertFalse(mipha.open(null));
        assertTrue(mipha.open(context));
        mipha.setDecodeCallback(results::add);
        assertTrue(mipha.startScan());
        BarcodeEntity entity = next(1);
        assertEquals(1, entity.getResultCode());
        assertEquals("JT0001234567", entity.getBarcodeData());
        assertArrayEquals("JT0001234567".getBytes(StandardCharsets.UTF_8), entity.getBarcodeByteData());
        // Mipha reports the symbology as a BarcodeSymbologyID id, unlike Zebra below, which
        // reports a BarcodeFormat ordinal.
        assertEquals(BarcodeSymbologyID.CODE_128.getId(), entity.getBarcodeSymbology());
        mipha.close();
        assertFalse(mipha.isOpen());
        assertFalse(mipha.startScan());
    }

    @Test
    public void miphaAnswersMinus3TimesOutIsCancelledAndKeepsItsSettings() throws Exception {
        Mipha2DSoftDecoder mipha = SoftDecoders.getMipha2DSoftDecoder();
        // Mipha timeouts must lie between 1 and 5, so 0 and 6 are rejected.
        assertThrows(IllegalArgumentException.class, () -> mipha.setTimeOut(0));
        assertThrows(IllegalArgumentException.class, () -> mipha.setTimeOut(6));
        assertThrows(NullPointerException.class, () -> mipha.setDecodeParameter(1, 1));
        mipha.setLightsMode(1);
        assertTrue(mipha.open(context));
        mipha.setDecodeCallback(results::add);
        mipha.setTimeOut(1);
        mipha.setDecodeParameter(1, 1);

        // With Mask set to SYM_MASK_FLAGS and Flags left at 0, the call clears Code 128's enable
        // bit, as the read-back confirms.
        SymbologyConfigMipha off = new SymbologyConfigMipha();
        off.Mask = SymbologyConfigMipha.SYM_MASK_FLAGS;
        assertTrue(mipha.SetSymbologySettings(BarcodeSymbologyID.CODE_128, off));
        SymbologyConfigMipha read = new SymbologyConfigMipha();
        read.symID = BarcodeSymbologyID.CODE_128.getId();
        mipha.getSymbologyConfig(read);
        assertEquals(0, read.Flags & SymbologyConfigMipha.SYMBOLOGY_ENABLE);
        // With Code 128 off and an attempt limit of 1 the scan ends with -3. With the limit back
        // at 0 it runs to the 1-second timeout and ends with 0.
        mipha.setDecodeAttemptLimit(1);
        assertTrue(mipha.startScan());
        assertEquals(-3, next(1).getResultCode());
        mipha.setDecodeAttemptLimit(0);
        assertTrue(mipha.startScan());
        assertEquals(0, next(2).getResultCode());

        mipha.enableAllSymbologies();
        mipha.setTimeOut(5);
        // Pictures.show(null, null) clears the view, so the scans below can end only by stopScan
        // or close.
        Pictures.show(null, null);
        assertTrue(mipha.startScan());
        Thread.sleep(200);
        mipha.stopScan();
        // Both stopScan and close end a running scan with -1, well before the 5-second timeout.
        assertEquals(-1, next(3).getResultCode());
        assertTrue(next(3).getDecodeTime() < 5000);
        // An unknown symbology id answers -1.
        assertEquals(-1, mipha.getSymbologyMinRange(999));
        assertTrue(mipha.startScan());
        Thread.sleep(200);
        mipha.close();
        assertEquals(-1, next(4).getResultCode());
        assertTrue(next(4).getDecodeTime() < 5000);
    }

    @Test
    public void zebraDecodesThePictureInView() throws Exception {
        Zebra2DSoftDecoder zebra = SoftDecoders.getZebra2DSoftDecoder();
        assertFalse(zebra.open(null));
        assertTrue(zebra.open(context));
        zebra.setDecodeCallback(results::add);

        assertTrue(zebra.startScan());
        BarcodeEntity entity = next(1);
        assertEquals(1, entity.getResultCode());
        assertEquals("JT0001234567", entity.getBarcodeData());
        assertEquals(BarcodeFormat.CODE_128.ordinal(), entity.getBarcodeSymbology());
        // The last decode image is 400 by 160, that is 64,000 bytes, and close clears it to null.
        assertEquals(400 * 160, zebra.getLastDecImage().length);
        zebra.close();
        assertFalse(zebra.isOpen());
        assertFalse(zebra.startScan());
        assertNull(zebra.getLastDecImage());
    }

    @Test
    public void zebraTimesOutIsCancelledAndKeepsItsParameters() throws Exception {
        Zebra2DSoftDecoder zebra = SoftDecoders.getZebra2DSoftDecoder();
        // Zebra timeouts must lie between 1 and 10.
        assertThrows(IllegalArgumentException.class, () -> zebra.setTimeOut(0));
        assertThrows(IllegalArgumentException.class, () -> zebra.setTimeOut(11));
        assertTrue(zebra.open(context));
        zebra.setDecodeCallback(results::add);
        Pictures.show(null, null);

        assertTrue(zebra.startScan());
        // With nothing in view the scan ends with 0, the timeout code.
        assertEquals(0, next(1).getResultCode());

        zebra.setTimeOut(7);
        // setTimeOut(7) reads back as 70 in parameter 136, ten times the value given.
        assertEquals(70, zebra.getNumParameter(136));
        // String values must be numeric: "abc" is refused, while "50" is stored and reads back
        // both as the number 50 and as "50".
        assertFalse(zebra.setParameter(136, "abc"));
        assertTrue(zebra.setParameter(136, "50"));
        assertEquals(50, zebra.getNumParameter(136));
        assertEquals("50", zebra.getStrParameter(136));
        assertTrue(zebra.startScan());
        zebra.stopScan();
        assertEquals(-1, next(2).getResultCode());

        // Calling onDecodeComplete directly with -5 as its second argument yields result code -2.
        zebra.onDecodeComplete(0, -5, null, null);
        assertEquals(-2, next(3).getResultCode());
        assertTrue(zebra.stopHandsFree());
        zebra.close();
        // After close, parameters read -1 and setParameter is refused.
        assertEquals(-1, zebra.getNumParameter(136));
        assertFalse(zebra.setParameter(136, 3));
    }
}
