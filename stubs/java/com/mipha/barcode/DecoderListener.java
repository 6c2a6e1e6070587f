/*
 * Stand-in for the Mipha decode library's listener (outside code, see Decoder): the decoder asks
 * it during a decode whether to go on.
 */
package com.mipha.barcode;

public interface DecoderListener {
    boolean onKeepGoingCallback();

    boolean onMultiReadCallback();
}
