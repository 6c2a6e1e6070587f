package com.syderix.deviceapi.interfaces;

/**
 * Receives the picture that IBarcodePhoto.takePicture takes.
 */
public interface IBarcodePictureCallback {
}
