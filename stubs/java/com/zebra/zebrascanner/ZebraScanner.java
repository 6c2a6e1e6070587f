/*
 * Stand-in for the Zebra soft decoder (outside code, not served by any registry). A decode session
 * looks at the picture in view (standin.PictureInView) with ZXing until a barcode is read, the
 * session times out (parameter 136, in 100 ms units) or it is stopped, then reports to the
 * DecodeCallback: length > 0 with the data (symbology: the ZXing format's number), 0 for a timeout,
 * -1 for a stop. Numeric parameters are kept; sdl calls answer 0, or -1 for an error.
 */
package com.zebra.zebrascanner;

import com.google.zxing.Result;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.PictureInView;

public class ZebraScanner {
    public static final int PARAM_DECODE_SESSION_TIMEOUT = 136;
    private static final int DEFAULT_TIMEOUT_UNITS = 99;
    private static final int ATTEMPT_INTERVAL_MS = 50;

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, ZebraScanner scanner);

        void onEvent(int eventSource, int eventNum, byte[] eventData, ZebraScanner scanner);
    }

    private final Map<Integer, Integer> parameters = new ConcurrentHashMap<>();
    private volatile DecodeCallback callback = null;
    private volatile boolean open = false;
    private volatile Thread session = null;
    private volatile byte[] lastImage = null;

    public int openScanner(int readerId) {
        open = true;
        return 0;
    }

    public int sdlApiClose() {
        if (!open) {
            return -1;
        }
        sdlApiStopDecode();
        open = false;
        return 0;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public int sdlApiSetNumParameter(int paramNum, int paramVal) {
        if (!open) {
            return -1;
        }
        parameters.put(paramNum, paramVal);
        return 0;
    }

    public int sdlApiGetNumParameter(int paramNum) {
        return open ? parameters.getOrDefault(paramNum, -1) : -1;
    }

    public synchronized int sdlApiStartDecode() {
        if (!open || session != null) {
            return -1;
        }
        int units = parameters.getOrDefault(PARAM_DECODE_SESSION_TIMEOUT, DEFAULT_TIMEOUT_UNITS);
        long deadline = System.currentTimeMillis() + units * 100L;
        session = new Thread(() -> decode(deadline), "ZebraScanner-decode");
        session.start();
        return 0;
    }

    public int sdlApiStopDecode() {
        Thread running = session;
        if (running == null) {
            return -1;
        }
        running.interrupt();
        try {
            running.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    /** The grey pixels of the picture that the last successful decode read; null before one. */
    public byte[] sdlApiGetLastDecImage() {
        return lastImage;
    }

    private void decode(long deadline) {
        int symbology = 0;
        int length = 0;
        byte[] data = null;
        while (true) {
            BufferedImage image = PictureInView.image();
            Result read = PictureInView.decode(image, null);
            if (read != null) {
                data = read.getText().getBytes(StandardCharsets.UTF_8);
                symbology = read.getBarcodeFormat().ordinal();
                length = data.length;
                lastImage = PictureInView.greyFrame(image, image.getWidth(), image.getHeight());
                break;
            }
            if (System.currentTimeMillis() >= deadline) {
                break;
            }
            try {
                Thread.sleep(ATTEMPT_INTERVAL_MS);
            } catch (InterruptedException e) {
                length = -1;
                break;
            }
        }
        session = null;
        DecodeCallback target = callback;
        if (target != null) {
            target.onDecodeComplete(symbology, length, data, this);
        }
    }
}
