/*
 * Stand-in for the Mipha library's scanner power control (outside code; the camera it powers is
 * the picture in view here).
 */
package com.mipha.barcode;

public class Scanner {
    private int powerMode;

    public void setPowerMode(int powerMode) {
        this.powerMode = powerMode;
    }
}
