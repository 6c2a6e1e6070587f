/*
 * Drives a 2D barcode decoder through the Mipha library as one shared instance, running each
 * decode on a worker thread and reporting results on the main thread. open connects the decoder
 * library, powers the scanner, records the image size, starts the ThreadScan worker and registers
 * the listener, and startScan only succeeds after that. startScan sets a shared scan flag and
 * wakes the worker, which blocks in the library decode for up to timeOut milliseconds. The worker
 * then posts one message to a Handler on the context's main looper, which builds a BarcodeEntity
 * for the DecodeCallback. stopScan and close clear that flag, which BarcodeDecoderListener returns
 * to the library while it decodes, and close also stops the worker, disconnects the library and
 * powers the scanner down.
 */
package com.syderix.barcode.barcode2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.syderix.barcode.BarcodeDecoder;
import com.syderix.deviceapi.entity.BarcodeEntity;
import com.syderix.utility.LogUtility;
import com.mipha.barcode.DecodeResult;
import com.mipha.barcode.Decoder;
import com.mipha.barcode.DecoderListener;
import com.mipha.barcode.Scanner;
import com.mipha.barcode.SymbologyConfigMipha;
import com.mipha.barcode.SymbologyConfiguration;

public class Mipha2DSoftDecoder extends BarcodeDecoder {
    /**
     * Created when the class loads; every caller of getInstance shares this object with its
     * decoder, worker and callback.
     */
    private static Mipha2DSoftDecoder mipha2dScanBarcode =  new Mipha2DSoftDecoder();
    private static String TAG = "Mipha2DDecoder";
    private Decoder m_Decoder=null;
    private Scanner m_Scanner=null;
    /**
     * One result object reused by every decode; the worker reads its fields right after each
     * waitForDecodeTwo call.
     */
    private DecodeResult m_decResult=new DecodeResult();
    private ThreadScan threadScan = null;
    /**
     * Read on the main thread by the worker's Handler as each result arrives; when null, results
     * are only logged.
     */
    private BarcodeDecoder.DecodeCallback scanCallbackListener = null;
    private BarcodeDecoderListener decoderListener = new BarcodeDecoderListener();
    private SymbologyConfiguration symbology = new SymbologyConfiguration();

    /**
     * Decode limit in milliseconds; it starts at 10000, and setTimeOut replaces it with a value
     * from 1000 to 5000.
     */
    private int timeOut=10000;
    /**
     * Reset at the start of each decode; the time elapsed since then is sent as the decode time
     * and compared with timeOut.
     */
    private long startTime=System.currentTimeMillis();
    /**
     * Filled from the decoder on each open and used to walk the returned image buffer row by row.
     */
    public int g_nImageWidth = 0;
    public int g_nImageHeight = 0;
    /**
     * Shared with ThreadScan: isRuning keeps its loop alive, and isScaning marks one requested
     * decode, set by scanBarcode and cleared by stopBarcode, exitThread or the end of the decode.
     */
    private boolean isRuning = false;
    private boolean isScaning = false;

    private Mipha2DSoftDecoder() {

    }

    static Mipha2DSoftDecoder getInstance() {
        return mipha2dScanBarcode;
    }

    /**
     * Returns true at once if already open and false for a null context. Decoder and Scanner are
     * built only when null, so a retry after a failed open reuses whatever was made. The worker is
     * started only when none exists, and close clears it so the next open starts a fresh one. Any
     * exception from the library marks the decoder closed and returns false.
     */
    @Override
    public synchronized boolean open(Context context) {
        if ( isOpen() ) {
            LogUtility.myLogInfo(TAG, "open() 扫描头已经打开!");
            return  true;
        }
        if(context==null){
            return false;
        }
        try {
            LogUtility.myLogInfo(TAG, "MIPHA open begin");
            if(m_Decoder==null)
            {
                m_Decoder=new Decoder();
                m_Decoder.connectDecoderLibrary();
                LogUtility.myLogInfo(TAG, "MIPHA open begin 111");
            }
            if(m_Scanner==null)
            {
                m_Scanner=new Scanner();
                m_Scanner.setPowerMode(1);
                LogUtility.myLogInfo(TAG, "MIPHA open begin 222");
            }
            LogUtility.myLogInfo(TAG, "MIPHA connectDecoderLibrary");
            g_nImageWidth = m_Decoder.getImageWidth();
            g_nImageHeight = m_Decoder.getImageHeight();

            if(threadScan == null){
                threadScan = new ThreadScan(context);
                new Thread(threadScan).start();
            }
            LogUtility.myLogInfo(TAG, "MIPHA open ok");
            // The listener is registered before setOpen(true), and scanBarcode refuses while
            // closed, so no scan can start before the decoder has this listener.
            m_Decoder.setDecoderListeners(decoderListener);
            setOpen(true);
            return true;
        }catch(Exception exception){
            setOpen(false);
            LogUtility.myLogErr(TAG,exception.getMessage());
            return false;
        }
    }
    /**
     * Stops the worker first so no decode is using the library when it is disconnected, then
     * powers the scanner off. m_Decoder stays set when disconnect throws, while the scanner is
     * still powered down and released after that failure.
     */
    @Override
    public synchronized void close() {
        LogUtility.myLogInfo(TAG, "close begin");
        if(threadScan != null )
        {
            // Clears both flags and wakes the worker; a decode in progress sees the cleared scan
            // flag through the listener.
            threadScan.exitThread();
            // Gives the worker at most 100 checks 10 ms apart, about one second, to end its decode
            // and leave its loop before the library is disconnected below.
            for(int k=0; k<100; k++)
            {
                LogUtility.myLogInfo(TAG,"close   k ="+k);
                try {
                    if(!threadScan.isExited){
                        Thread.sleep(10);
                    }else{
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Dropped even if the worker has not finished within the wait, so a later open starts
            // a new ThreadScan.
            threadScan = null;
        }
        else
        {
            LogUtility.myLogInfo(TAG, "close threadScan == null");
        }
        if(m_Decoder != null)
        {

            try{
                m_Decoder.disconnectDecoderLibrary();
                m_Decoder =null;
                LogUtility.myLogInfo(TAG,"close() succ 111");
            }catch(Exception exception){
                LogUtility.myLogErr(TAG, exception.getMessage());
            }
        }
        else
        {
            LogUtility.myLogInfo(TAG, "close decoder == null");
        }
        if(m_Scanner != null)
        {
            m_Scanner.setPowerMode(0);
            m_Scanner =null;
            LogUtility.myLogInfo(TAG,"close() succ 222");
        }
        setOpen(false);
        LogUtility.myLogInfo(TAG, "close end");
    }
    /**
     * Returns false when closed, when a decode is already pending or when there is no worker. True
     * means the worker was woken to run one decode, whose outcome arrives later through the
     * DecodeCallback.
     */
    @Override
    public synchronized boolean startScan() {
        if(threadScan != null){
            LogUtility.myLogDebug(TAG, "startScan()");
            return this.threadScan.scanBarcode();
        }else{
            LogUtility.myLogDebug(TAG, "threadScan==null");
            return false;
        }
    }
    /**
     * Only clears the scan flag and does not wake the worker. A running decode sees the flag
     * through the listener, and the worker then reports cancel unless a barcode was already read.
     */
    @Override
    public synchronized void stopScan() {
        if(threadScan != null){
            LogUtility.myLogDebug(TAG, "stopScan()");
            threadScan.stopBarcode();
        }
        else {
            LogUtility.myLogDebug(TAG, "threadScan==null");
        }
    }
    @Override
    public void setDecodeCallback(DecodeCallback scanCallbackListener) {
        this.scanCallbackListener = scanCallbackListener;

    }

    @Override
    public void setTimeOut(int timeOut){
        LogUtility.myLogDebug(TAG, "setTimeOut()  timeOut="+timeOut);
        if ( timeOut < 1 || timeOut > 5 ) {
            throw new IllegalArgumentException("invalid argument!");
        }

        this.timeOut = timeOut * 1000;
    }

    /**
     * Needs an open decoder; before open or after close m_Decoder is null and this call throws
     * NullPointerException, as does disableAllSymbologies.
     */
    public void enableAllSymbologies(){
        m_Decoder.enableSymbology(100);
    }

    public void disableAllSymbologies(){
        m_Decoder.disableSymbology(100);
    }
    /**
     * Logs the requested fields only when LogUtility reports debug, then lets the
     * SymbologyConfiguration helper apply them to this decoder and returns its result.
     */
    public boolean SetSymbologySettings(SymbologyConfiguration.BarcodeSymbologyID symbologyID,SymbologyConfigMipha symbolog){
        if(LogUtility.isDebug()){
            LogUtility.myLogDebug(TAG, "SetSymbologySettings()  symbologyID="+symbologyID);
            LogUtility.myLogDebug(TAG, "SetSymbologySettings()  symbolog.Flags="+symbolog.Flags);
            LogUtility.myLogDebug(TAG, "SetSymbologySettings()  symbolog.Mask="+symbolog.Mask);
            LogUtility.myLogDebug(TAG, "SetSymbologySettings()  symbolog.MaxLength="+symbolog.MaxLength);
            LogUtility.myLogDebug(TAG, "SetSymbologySettings()  symbolog.MinLength="+symbolog.MinLength);
        }
        return this.symbology.SetSymbologySettings(m_Decoder, symbologyID, symbolog);
    }
    /**
     * Library exceptions, including the one raised when no decoder is open, are logged and
     * swallowed, so the caller gets no sign of failure; the two getters below behave the same way.
     */
    public void setSymbologyConfig(SymbologyConfigMipha symbolog)
    {
        LogUtility.myLogDebug(TAG, "setSymbologyConfig");
        try{
            m_Decoder.setSymbologyConfig(symbolog);
        }catch(Exception exception)
        {
            LogUtility.myLogDebug(TAG, "setSymbologyConfig()  Exception="+exception.toString());
            exception.printStackTrace();
        }
    }

    public void getSymbologyConfig(SymbologyConfigMipha symbolog)
    {
        LogUtility.myLogDebug(TAG, "getSymbologyConfig");
        try{
            m_Decoder.getSymbologyConfig(symbolog);
        }catch(Exception exception)
        {
            LogUtility.myLogDebug(TAG, "getSymbologyConfig()  Exception="+exception.toString());
            exception.printStackTrace();
        }
    }

    public  void getSymbologyConfigDefaults(SymbologyConfigMipha symbolog)
    {
        LogUtility.myLogDebug(TAG, "getSymbologyConfigDefaults");
        try{
            m_Decoder.getSymbologyConfigDefaults(symbolog);
        }catch(Exception exception)
        {
            LogUtility.myLogDebug(TAG, "getSymbologyConfigDefaults()  Exception="+exception.toString());
            exception.printStackTrace();
        }
    }

    /**
     * Returns -1 when the library call throws, which includes being called with no open decoder.
     */
    public int getSymbologyMinRange(int symID)
    {
        LogUtility.myLogDebug(TAG, "getSymbologyMinRange()  symID="+symID);
        try{
            return m_Decoder.getSymbologyMinRange(symID);
        }catch(Exception exception)
        {
            LogUtility.myLogDebug(TAG, "getSymbologyMinRange()  Exception="+exception.toString());
            exception.printStackTrace();
            return -1;
        }
    }

    /**
     * Same contract as getSymbologyMinRange: the library's value, or -1 on any exception.
     */
    public int getSymbologyMaxRange(int symID)
    {
        LogUtility.myLogDebug(TAG, "getSymbologyMaxRange()  symID="+symID);
        try{
            return m_Decoder.getSymbologyMaxRange(symID);
        }catch(Exception exception)
        {
            LogUtility.myLogDebug(TAG, "getSymbologyMaxRange()  Exception="+exception.toString());
            exception.printStackTrace();
            return -1;
        }
    }

    public void setDecodeAttemptLimit(int limit)
    {
        LogUtility.myLogDebug(TAG, "setDecodeAttemptLimit()  limit="+limit);
        try{
            m_Decoder.setDecodeAttemptLimit(limit);
        }catch(Exception exception)
        {
            LogUtility.myLogDebug(TAG, "setDecodeAttemptLimit()  Exception="+exception.toString());
            exception.printStackTrace();
        }
    }

    /**
     * Unlike the neighbouring setters it has no try block, so library exceptions and a null
     * decoder reach the caller.
     */
    public void setDecodeParameter(int menutag,int value){
        LogUtility.myLogDebug(TAG, "setDecodeParameter()  menutag="+menutag+"  value="+value);
        m_Decoder.setDecodeParameter(menutag, value);
    }

    public void setLightsMode(int Mode){
        LogUtility.myLogDebug(TAG, "setLightsMode()  Mode="+Mode);
        try{
            m_Decoder.setLightsMode(Mode);
        }catch(Exception exception)
        {
            LogUtility.myLogDebug(TAG, "setLightsMode()  Exception="+exception.toString());
            exception.printStackTrace();
        }
    }

    /**
     * Owns the worker loop and the main-thread Handler. The four flag_ constants are the message
     * codes between them, and object is the monitor the worker waits on and that scanBarcode and
     * exitThread notify.
     */
    private class ThreadScan implements Runnable{
        private Context context;
        private Handler handler;
        private Object object = new Object();
        private final int flag_success = 1;
        private final int flag_error = -2;
        private final int flag_timeOut = 0;
        private final int flag_cancel = -1;
        /**
         * Volatile so that close, polling from another thread, sees when the worker's loop has
         * ended.
         */
        private volatile boolean isExited = false;

        public  ThreadScan(Context context){
            this.context = context;
            // Sets the outer fields, so each new worker starts running with no scan pending.
            isRuning = true;
            isScaning = false;
            // Bound to the context's main looper, so handleMessage and every DecodeCallback call
            // run on the main thread, not the worker. Each message becomes one BarcodeEntity
            // result code: success 1, timeout 0, cancel -1 and error -3, with arg2 carrying the
            // decode time in milliseconds.
            handler = new Handler(this.context.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    BarcodeEntity barcodeEntity = null;
                    int decodeTimeMs = msg.arg2;
                    switch (msg.what) {
                        case flag_error:
                            LogUtility.myLogDebug(TAG, "handler decode fail decodeTime=" + decodeTimeMs);
                            if(scanCallbackListener != null){
                                barcodeEntity = new BarcodeEntity(-3, decodeTimeMs);
                                scanCallbackListener.onDecodeComplete(barcodeEntity);
                            }
                            else
                            {
                                LogUtility.myLogDebug(TAG,"handler scanCallbackListener ==  null");
                            }
                            break;
                        case flag_success:
                            LogUtility.myLogDebug(TAG,"handler decode success");
                            if(scanCallbackListener != null){
                                // obj holds the decoded bytes and arg1 the code id the worker read
                                // from the result.
                                byte []barcodeData = (byte[])msg.obj;
                                int barcodeId = msg.arg1;
                                if(LogUtility.isDebug())
                                {
                                    LogUtility.myLogDebug(TAG,"handler barcodeId ="+barcodeId);
                                    LogUtility.myLogDebug(TAG,"handler decodeTime ="+decodeTimeMs);
                                    LogUtility.myLogDebug(TAG,"handler barcode ="+ new String(barcodeData));
                                }
                                BarcodeEntity scanBarcode = new BarcodeEntity();
                                scanBarcode.setBarcodeByteData(barcodeData);
                                // The text form decodes the whole byte array with the platform
                                // default charset; the raw bytes are kept alongside it.
                                scanBarcode.setBarcodeData(new String(barcodeData, 0, barcodeData.length));
                                scanBarcode.setDecodeTime(decodeTimeMs);
                                scanBarcode.setResultCode(1);
                                scanBarcode.setBarcodeSymbology(barcodeId);
                                scanCallbackListener.onDecodeComplete(scanBarcode);
                            }
                            else
                            {
                                LogUtility.myLogDebug(TAG,"handler scanCallbackListener ==  null");
                            }
                            break;
                        case flag_timeOut:
                            LogUtility.myLogDebug(TAG, "handler decode fail timeOut   decodeTime=" + decodeTimeMs);
                            if(scanCallbackListener != null){
                                barcodeEntity = new BarcodeEntity(0, decodeTimeMs);
                                scanCallbackListener.onDecodeComplete(barcodeEntity);
                            }
                            else
                            {
                                LogUtility.myLogDebug(TAG,"handler scanCallbackListener ==  null");
                            }
                            break;
                        case flag_cancel:
                            LogUtility.myLogDebug(TAG, "handler decode cancel   decodeTime=" + decodeTimeMs);
                            if(scanCallbackListener != null){
                                barcodeEntity = new BarcodeEntity(-1, decodeTimeMs);
                                scanCallbackListener.onDecodeComplete(barcodeEntity);
                            }
                            else
                            {
                                LogUtility.myLogDebug(TAG,"handler scanCallbackListener ==  null");
                            }
                            break;
                    }
                }
            };
        }
        @Override
        public void run() {
            // The worker sleeps on object until scanBarcode or exitThread notifies it; a scan or
            // exit asked for before it got here is seen without waiting. After exitThread,
            // isRuning is false, so the loop ends after one more pass that finds isScaning false
            // and only logs.
            while(isRuning){
                synchronized (object) {
                    try {
                        // Checked under the same monitor that scanBarcode and exitThread notify,
                        // so a notify sent after this check still reaches the wait. The limit of
                        // Integer.MAX_VALUE ms is about 24.8 days; if it runs out, the loop passes
                        // through waitScanBarcode, which only logs, and waits again.
                        if (isRuning && !isScaning)
                            object.wait(Integer.MAX_VALUE);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtility.myLogInfo(TAG, "waitScanBarcode");
                // Once close marks the decoder closed, a wake only logs, so the library is not
                // called.
                if(isOpen()){
                    waitScanBarcode();
                }else{
                    LogUtility.myLogDebug(TAG,"扫描头未打开!");
                }
            }
            isExited = true;
        }

        /**
         * Runs one decode when a scan is pending and clears the pending flag afterwards, letting
         * the next startScan through.
         */
        private void waitScanBarcode(){
            if(isScaning)
            {
                Message msg = null;
                try {
                    LogUtility.myLogInfo(TAG, "decoder timeOut=" + timeOut);
                    startTime=System.currentTimeMillis();
                    // Blocks this worker for up to timeOut ms and writes the outcome into the
                    // shared m_decResult; the listener can end the decode early.
                    m_Decoder.waitForDecodeTwo(timeOut, m_decResult);

                    byte[] barCode=m_decResult.byteBarcodeData;
                    int resultLeng=m_decResult.length;
                    byte codeId=m_decResult.codeId;
                    LogUtility.myLogInfo(TAG, "scan resultLeng=" + resultLeng);

                    // When the decoder also returns an image, each grey entry is read at index
                    // w*y+x, so for a 640 by 480 image the last one is 640*479+639 = 307199.
                    if (m_decResult.imageBuffer != null)
                    {
                        Bitmap tempBitmap = Bitmap.createBitmap(g_nImageWidth,g_nImageHeight,Bitmap.Config.RGB_565);
                        int w = g_nImageWidth;
                        int h = g_nImageHeight;
                        int[] pixels = new int[m_decResult.imageLength*2];
                        int pixel;
                        for (int y = 0; y < h; y++)
                        {
                            for (int x = 0; x < w; x++)
                            {
                                pixel = m_decResult.imageBuffer[w  * y + x];
                                // grey value copied into the R, G and B channels
                                pixels[w * y + x] = pixel*256*256 + pixel * 256 + pixel;
                            }
                        }
                        tempBitmap.setPixels(pixels, 0,  w, 0, 0, w, h);
                    }
                    // Success needs both a positive reported length and non-empty data; anything
                    // else falls through to the failure message below.
                    if ( resultLeng > 0 && barCode != null &&  barCode.length> 0 )
                    {
                        if(handler != null ){
                            // Counted from startTime, so it covers the library wait and the image
                            // copy above.
                            int decodeTimeMs = (int)(System.currentTimeMillis() - startTime);
                            msg = handler.obtainMessage();
                            msg.what = flag_success;
                            msg.arg1 = codeId;
                            msg.arg2 = decodeTimeMs;
                            msg.obj = barCode;
                            handler.sendMessage(msg);
                        }
                        else{
                            LogUtility.myLogDebug(TAG, "handler==null");
                        }
                    }
                } catch( Exception exception ) {
                    // close may have cleared m_Decoder while this decode ran.
                    Decoder decoder = m_Decoder;
                    if (decoder != null) {
                        LogUtility.myLogErr(TAG,"道积扫描头出现异常 DecoderException "+decoder.getErrorMessage(1));
                        decoder.getErrorMessage(1);
                    }
                }
                // A null msg means no success message was sent: an exception, an empty result or a
                // null handler. With a handler present, every scan therefore ends with exactly one
                // message: cancel when stopScan or close cleared the flag, timeout when the time ran
                // out, else error.
                if(msg == null && handler != null){
                    int decodeTimeMs = (int)(System.currentTimeMillis() - startTime);
                    msg = handler.obtainMessage();
                    // With timeOut 3000, a decode that returns empty after 3004 ms while the flag
                    // is still set gives flag_timeOut; one that fails after 1200 ms gives
                    // flag_error.
                    msg.what = !isScaning ? flag_cancel : decodeTimeMs >= timeOut ? flag_timeOut : flag_error;
                    msg.arg2 = decodeTimeMs;
                    handler.sendMessage(msg);
                }
                // Cleared only after the result message is queued, unless stopScan cleared it
                // earlier, so startScan keeps refusing until this decode has reported.
                isScaning = false;
            }
            else{
                LogUtility.myLogDebug(TAG, "扫描中!");
            }
        }
        /**
         * Called from startScan under the outer lock. The flag is set before the notify so the
         * woken worker finds a scan pending.
         */
        private boolean scanBarcode(){
            LogUtility.myLogDebug(TAG,"scanBarcode");
            if(! isOpen()){
                LogUtility.myLogDebug(TAG,"扫描头未打开");
                return false;
            }
            if (isScaning) {
                LogUtility.myLogDebug(TAG,"还在扫描中!");
                return false;
            }
            isScaning = true;
            synchronized (object) {
                object.notifyAll();
            }
            return true;
        }
        /**
         * Does not notify; an idle worker stays asleep, and one inside a decode sees false through
         * the listener.
         */
        private void stopBarcode(){
            LogUtility.myLogDebug(TAG,"stopBarcode");
            isScaning = false;
        }
        private void exitThread(){
            LogUtility.myLogDebug(TAG,"exitThread");
            isScaning = false;
            isRuning = false;
            synchronized (object) {
                object.notifyAll();
            }
        }
        /**
         * Read by BarcodeDecoderListener from within the library's callbacks.
         */
        public boolean getIsScaning(){
            return isScaning;
        }


    }

    /**
     * Both callbacks return the worker's scan flag, so once stopScan or close clears it the
     * decoder is told false; with no worker they return true.
     */
    private class BarcodeDecoderListener implements DecoderListener{
        @Override
        public boolean onKeepGoingCallback() {
            if (threadScan != null) {
                LogUtility.myLogDebug(TAG, "getIsScaning()=" + threadScan.getIsScaning() );
                return threadScan.getIsScaning() ;
            }
            return  true;
        }

        @Override
        public boolean onMultiReadCallback() {
            if (threadScan != null) {
                LogUtility.myLogDebug(TAG, "getIsScaning()=" + threadScan.getIsScaning() );
                return threadScan.getIsScaning() ;
            }

            return  true;
        }

    }
}
