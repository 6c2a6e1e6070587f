/*
 * Stand-in for the Mipha soft decode library (outside code, not served by any registry). It
 * decodes the picture in view (standin.PictureInView) with ZXing, looking for the enabled
 * symbologies within their length limits, and hands over the picture's grey pixels as a
 * FRAME_WIDTH x FRAME_HEIGHT frame.
 */
package com.mipha.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import standin.PictureInView;

public class Decoder {
    public static final int FRAME_WIDTH = 1280;
    public static final int FRAME_HEIGHT = 800;
    /** The symbology id that stands for all symbologies. */
    public static final int ALL_SYMBOLOGIES = 100;
    public static final int MIN_LENGTH = 1;
    public static final int MAX_LENGTH = 7089;
    private static final int ATTEMPT_INTERVAL_MS = 50;

    private boolean connected = false;
    private DecoderListener listener = null;
    private final Map<Integer, SymbologyConfigMipha> configs = new HashMap<>();
    private final Map<Integer, Integer> decodeParameters = new HashMap<>();
    private int attemptLimit = 0;
    private int lightsMode = 0;
    private String errorMessage = "";

    public synchronized void connectDecoderLibrary() {
        connected = true;
        for (SymbologyConfiguration.BarcodeSymbologyID id : SymbologyConfiguration.BarcodeSymbologyID.values()) {
            SymbologyConfigMipha config = new SymbologyConfigMipha();
            config.symID = id.getId();
            getSymbologyConfigDefaults(config);
            configs.put(config.symID, config);
        }
    }

    public synchronized void disconnectDecoderLibrary() {
        checkConnected();
        connected = false;
        configs.clear();
    }

    private void checkConnected() {
        if (!connected) {
            errorMessage = "decoder library not connected";
            throw new IllegalStateException(errorMessage);
        }
    }

    private SymbologyConfigMipha config(int symID) {
        checkConnected();
        SymbologyConfigMipha config = configs.get(symID);
        if (config == null) {
            errorMessage = "unknown symbology " + symID;
            throw new IllegalArgumentException(errorMessage);
        }
        return config;
    }

    public int getImageWidth() {
        return FRAME_WIDTH;
    }

    public int getImageHeight() {
        return FRAME_HEIGHT;
    }

    public synchronized void setDecoderListeners(DecoderListener listener) {
        this.listener = listener;
    }

    public synchronized void enableSymbology(int symID) {
        setEnabled(symID, true);
    }

    public synchronized void disableSymbology(int symID) {
        setEnabled(symID, false);
    }

    private void setEnabled(int symID, boolean enable) {
        checkConnected();
        for (SymbologyConfigMipha config : configs.values()) {
            if (symID == ALL_SYMBOLOGIES || config.symID == symID) {
                config.Flags = enable ? config.Flags | SymbologyConfigMipha.SYMBOLOGY_ENABLE
                        : config.Flags & ~SymbologyConfigMipha.SYMBOLOGY_ENABLE;
            }
        }
    }

    /** Applies the fields that config.Mask names to symbology config.symID. */
    public synchronized void setSymbologyConfig(SymbologyConfigMipha config) {
        SymbologyConfigMipha kept = config(config.symID);
        if ((config.Mask & SymbologyConfigMipha.SYM_MASK_FLAGS) != 0) {
            kept.Flags = config.Flags;
        }
        if ((config.Mask & SymbologyConfigMipha.SYM_MASK_MIN_LEN) != 0) {
            kept.MinLength = Math.max(MIN_LENGTH, config.MinLength);
        }
        if ((config.Mask & SymbologyConfigMipha.SYM_MASK_MAX_LEN) != 0) {
            kept.MaxLength = Math.min(MAX_LENGTH, config.MaxLength);
        }
    }

    /** Fills config with the settings of symbology config.symID. */
    public synchronized void getSymbologyConfig(SymbologyConfigMipha config) {
        SymbologyConfigMipha kept = config(config.symID);
        config.Mask = SymbologyConfigMipha.SYM_MASK_FLAGS | SymbologyConfigMipha.SYM_MASK_MIN_LEN
                | SymbologyConfigMipha.SYM_MASK_MAX_LEN;
        config.Flags = kept.Flags;
        config.MinLength = kept.MinLength;
        config.MaxLength = kept.MaxLength;
    }

    /** Fills config with the default settings: enabled, any length in range. */
    public void getSymbologyConfigDefaults(SymbologyConfigMipha config) {
        config.Mask = SymbologyConfigMipha.SYM_MASK_FLAGS | SymbologyConfigMipha.SYM_MASK_MIN_LEN
                | SymbologyConfigMipha.SYM_MASK_MAX_LEN;
        config.Flags = SymbologyConfigMipha.SYMBOLOGY_ENABLE;
        config.MinLength = getSymbologyMinRange(config.symID);
        config.MaxLength = getSymbologyMaxRange(config.symID);
    }

    public int getSymbologyMinRange(int symID) {
        symbology(symID);
        return MIN_LENGTH;
    }

    public int getSymbologyMaxRange(int symID) {
        symbology(symID);
        return MAX_LENGTH;
    }

    private static SymbologyConfiguration.BarcodeSymbologyID symbology(int symID) {
        SymbologyConfiguration.BarcodeSymbologyID[] ids = SymbologyConfiguration.BarcodeSymbologyID.values();
        if (symID < 0 || symID >= ids.length) {
            throw new IllegalArgumentException("unknown symbology " + symID);
        }
        return ids[symID];
    }

    /** At most this many looks at the picture per decode; 0: no limit but the timeout. */
    public synchronized void setDecodeAttemptLimit(int limit) {
        checkConnected();
        attemptLimit = limit;
    }

    public synchronized void setDecodeParameter(int menutag, int value) {
        checkConnected();
        decodeParameters.put(menutag, value);
    }

    public synchronized void setLightsMode(int mode) {
        checkConnected();
        lightsMode = mode;
    }

    public String getErrorMessage(int error) {
        return errorMessage;
    }

    /**
     * Looks at the picture in view until a barcode of an enabled symbology and allowed length is
     * read, the timeout (ms) passes, the attempt limit is reached or the listener says stop. What
     * was read goes into result; length 0 when nothing was.
     */
    public void waitForDecodeTwo(int timeout, DecodeResult result) {
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        synchronized (this) {
            checkConnected();
            for (SymbologyConfigMipha config : configs.values()) {
                if ((config.Flags & SymbologyConfigMipha.SYMBOLOGY_ENABLE) != 0) {
                    formats.add(symbology(config.symID).getFormat());
                }
            }
        }
        result.byteBarcodeData = null;
        result.length = 0;
        result.codeId = 0;
        result.imageBuffer = null;
        result.imageLength = 0;
        long deadline = System.currentTimeMillis() + timeout;
        for (int attempt = 1; ; attempt++) {
            BufferedImage picture = PictureInView.image();
            Result read = PictureInView.decode(picture, formats);
            if (read != null) {
                SymbologyConfiguration.BarcodeSymbologyID id =
                        SymbologyConfiguration.BarcodeSymbologyID.valueOf(read.getBarcodeFormat().name());
                byte[] data = read.getText().getBytes(StandardCharsets.UTF_8);
                SymbologyConfigMipha config;
                synchronized (this) {
                    config = configs.get(id.getId());
                }
                if (config != null && data.length >= config.MinLength && data.length <= config.MaxLength) {
                    result.byteBarcodeData = data;
                    result.length = data.length;
                    result.codeId = (byte) id.getId();
                    result.imageBuffer = PictureInView.greyFrame(picture, FRAME_WIDTH, FRAME_HEIGHT);
                    result.imageLength = FRAME_WIDTH * FRAME_HEIGHT;
                    return;
                }
            }
            if ((attemptLimit > 0 && attempt >= attemptLimit) || System.currentTimeMillis() >= deadline
                    || (listener != null && !listener.onKeepGoingCallback())) {
                errorMessage = "no barcode read";
                return;
            }
            try {
                Thread.sleep(ATTEMPT_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
