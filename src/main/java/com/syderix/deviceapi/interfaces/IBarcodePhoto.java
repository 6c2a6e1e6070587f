package com.syderix.deviceapi.interfaces;

import android.view.Surface;

/**
 * Preview, picture and video of a decoder's camera.
 */
public interface IBarcodePhoto {
    void setPreviewDisplay(Surface surface);

    void startPreview();

    void stopPreview();

    void takePicture(IBarcodePictureCallback pictureCallback);

    void startVideo(IBarcodeVideoCallback videoCallback);
}
