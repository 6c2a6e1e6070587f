/*
 * Stand-in for the PDA's "idata" scanner system service (com.idata.IDataManager), which exists only
 * on the device; the host registers it as system service "idata". It keeps the settings written to
 * it, the registered listeners and the scanner's state. startScan is the trigger: it scans the
 * picture in view (standin.PictureInView) and hands the result to every registered listener.
 */
package com.idata;

import android.os.Bundle;
import android.os.IScanImageCallBackListener;
import android.os.IScanListener;
import android.os.IScanListener2;
import android.os.ParcelFileDescriptor;
import android.os.SystemProperties;

import com.google.zxing.Result;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import standin.PictureInView;

public class IDataManager {
    /** The frame that the engine hands over: 1280 x 800, 8-bit grey. */
    public static final int FRAME_WIDTH = 1280;
    public static final int FRAME_HEIGHT = 800;

    private final int engineType;
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> barcodeStatus = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> properties = new ConcurrentHashMap<>();
    private final Set<IScanListener> listeners = new CopyOnWriteArraySet<>();
    private final Set<IScanListener2> listeners2 = new CopyOnWriteArraySet<>();
    private final Set<IScanImageCallBackListener> imageListeners = new CopyOnWriteArraySet<>();
    // The scan service runs from boot, as on the device, until closeScan.
    private volatile boolean open = true;

    public IDataManager(int engineType) {
        this.engineType = engineType;
    }

    public int getEngineType() {
        return engineType;
    }

    public String getDecodeVersion(int type) {
        return type == engineType ? "ZXing" : "";
    }

    public void openScan() {
        open = true;
    }

    public void closeScan() {
        open = false;
    }

    /** The trigger: one look at the picture in view; each listener gets what was read. */
    public void startScan() {
        if (!open) {
            return;
        }
        long start = System.currentTimeMillis();
        BufferedImage picture = PictureInView.image();
        Result result = PictureInView.decode(picture, null);
        byte[] frame = PictureInView.greyFrame(picture, FRAME_WIDTH, FRAME_HEIGHT);
        if (frame != null) {
            for (IScanImageCallBackListener listener : imageListeners) {
                listener.onScanImage(frame, FRAME_WIDTH, FRAME_HEIGHT);
            }
        }
        if (result != null) {
            String data = result.getText();
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            int type = result.getBarcodeFormat().ordinal();
            for (IScanListener listener : listeners) {
                listener.onScanResults(data, type, bytes);
            }
            for (IScanListener2 listener : listeners2) {
                ParcelFileDescriptor image = frameDescriptor(frame);
                listener.onScanResults(data, type, bytes, System.currentTimeMillis() - start, new Bundle(), image);
                try {
                    image.close();
                } catch (IOException ignored) {
                    // the listener may have closed it already
                }
            }
        }
    }

    /** A look is over when startScan returns: nothing is left to stop. */
    public void stopScan() {
    }

    private static ParcelFileDescriptor frameDescriptor(byte[] frame) {
        try {
            File file = File.createTempFile("idata-frame", ".raw");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(frame);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void SetBooleanValue(String key, boolean value) {
        values.put(key, value);
    }

    private <T> T value(String key, Class<T> type, T fallback) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : fallback;
    }

    public boolean GetBooleanValue(String key, boolean fallback) {
        return value(key, Boolean.class, fallback);
    }

    public void SetIntValue(String key, int value) {
        values.put(key, value);
    }

    public int GetIntValue(String key, int fallback) {
        return value(key, Integer.class, fallback);
    }

    public void SetStringValue(String key, String value) {
        values.put(key, value);
    }

    public String GetStringValue(String key, String fallback) {
        return value(key, String.class, fallback);
    }

    public void SetBarcodeStatus(int symbology, boolean enable) {
        barcodeStatus.put(symbology, enable);
    }

    public boolean GetBarcodeStatus(int symbology, boolean fallback) {
        return barcodeStatus.getOrDefault(symbology, fallback);
    }

    public void setProperty(int id, int value) {
        properties.put(id, value);
    }

    public int getProperty(int id, int fallback) {
        return properties.getOrDefault(id, fallback);
    }

    /** Writes a system property, as the device's service does. */
    public void SetSystemProperties(String key, String value) {
        SystemProperties.set(key, value);
    }

    /** Back to the defaults: every value the Set* calls wrote is dropped. */
    public void resetScan() {
        values.clear();
        barcodeStatus.clear();
        properties.clear();
    }

    /** This stand-in keeps no configuration files: -1, failure. */
    public int importConfig(String path) {
        return -1;
    }

    public int exportConfig(String path) {
        return -1;
    }

    public void registerScanListener(IScanListener listener) {
        listeners.add(listener);
    }

    public void unregisterScanListener(IScanListener listener) {
        listeners.remove(listener);
    }

    public void registerScanListener2(IScanListener2 listener) {
        listeners2.add(listener);
    }

    public void unregisterScanListener2(IScanListener2 listener) {
        listeners2.remove(listener);
    }

    public void registerScanImageListener(IScanImageCallBackListener listener) {
        imageListeners.add(listener);
    }

    public void unregisterScanImageListener(IScanImageCallBackListener listener) {
        imageListeners.remove(listener);
    }
}
