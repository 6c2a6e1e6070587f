package com.syderix.deviceapi.interfaces;

/**
 * Receives the video that IBarcodePhoto.startVideo records.
 */
public interface IBarcodeVideoCallback {
}
