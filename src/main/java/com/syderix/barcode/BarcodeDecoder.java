package com.syderix.barcode;

import android.content.Context;

import com.syderix.deviceapi.entity.BarcodeEntity;

/**
 * A barcode decoder: open it, set a DecodeCallback, then each startScan ends in one
 * onDecodeComplete with the result.
 */
public abstract class BarcodeDecoder {
    private volatile boolean open = false;

    public abstract boolean open(Context context);

    public abstract void close();

    public abstract boolean startScan();

    public abstract void stopScan();

    public abstract void setDecodeCallback(DecodeCallback callback);

    public abstract void setTimeOut(int timeOut);

    /**
     * Sets one decoder parameter; decoders without parameters answer false.
     */
    public boolean setParameter(int paramNum, int paramVal) {
        return false;
    }

    public boolean isOpen() {
        return open;
    }

    protected void setOpen(boolean open) {
        this.open = open;
    }

    public interface DecodeCallback {
        void onDecodeComplete(BarcodeEntity barcodeEntity);
    }
}
