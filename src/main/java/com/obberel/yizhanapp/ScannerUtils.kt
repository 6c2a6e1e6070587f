/*
 * Collects barcode scans from several device-specific sources and forwards each one to a single
 * Flutter event sink as a map with "barcode" and an optional "imageBytes". registerReceiver stores
 * the sink and opens a ScanManager, taking its broadcast action and extra names. It also sends
 * setting broadcasts to scanner services, hooks a listener on iScanInterface through reflection,
 * and registers one receiver for all collected actions. cancelReceiver undoes these steps. One
 * shared instance holds the sink and the listener, so register and cancel calls must be paired.
 */
package com.obberel.yizhanapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.device.ScanManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IScanListener2
import android.os.Looper
import android.util.Log

import com.example.iscandemo.iScanInterface

import io.flutter.plugin.common.EventChannel

import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException

class ScannerUtils {

    companion object {
        /**
         * The barcode for this action arrives in the "data" extra, which is the key set by
         * key_barcode_broadcast in registerReceiver.
         */
        val SCAN_SCANNER_SERVICE_ACTION1 = "com.yto.action.GET_SCANDATA"

        /**
         * This action carries a barcode plus encoded image bytes in "bitmapBytes";
         * registerReceiver asks for images with the com.ygf.barcode.broadcast_image broadcast.
         */
        val SCAN_SCANNER_SERVICE_ACTION3 = "com.yto.action.YGF_LAST_SCAN_IMAGE"

        /**
         * A single lazily created instance is shared by the plugin's onListen and onCancel, so
         * both reach the same sink and listener.
         */
        val instance: ScannerUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ScannerUtils()
        }
    }

    private var mScanManager: ScanManager? = null

    var iScanInterface: iScanInterface? = null
    var imageBuffer: ByteArray? = null
    /**
     * Passed together with idmode to ScanManager.setParameterInts when the scanner is opened.
     */
    var idmodebuf: IntArray = intArrayOf(70000, 8, 11)
    var idmode: IntArray = intArrayOf(0)
    /**
     * Parameter ids whose string values replace action_value_buf after the scanner opens.
     */
    var idbuf: IntArray = intArrayOf(200000, 200002)
    /**
     * Index 0 is the decode broadcast action and index 1 is the extra that holds the barcode; both
     * are defaults until ScanManager returns its own.
     */
    var action_value_buf = arrayOf("android.intent.ACTION_DECODE_DATA", "barcode_string")

    // 用于和 flutter 中监听广播的 result 回调交互
    private var eventSink: EventChannel.EventSink? = null

    /**
     * Copies the image from the supplied file descriptor into a new 1024000-byte buffer, which is
     * exactly 1280 * 800 with one byte per pixel as storeByteImage reads it. It then converts the
     * buffer to JPEG and posts the map to the main looper, because a Flutter EventSink must be
     * called on the platform thread.
     */
    private val mIScanListener2 =
        IScanListener2 { data, _, _, _, bundle, descriptor ->
            imageBuffer = ByteArray(1024000)
            try {
                val fd = descriptor.fileDescriptor
                val inputStream = FileInputStream(fd)
                inputStream.available()
                // A single read call fills only what the stream yields at once; any bytes it
                // leaves unfilled stay zero.
                inputStream.read(imageBuffer)
                inputStream.close()

                val result = mutableMapOf<String, Any>()
                result["barcode"] = data ?: ""


                Log.d("######红外识别广播5", "data = $data")
                // The buffer was just allocated with a nonzero size, so every listener result
                // includes imageBytes.
                if (imageBuffer != null && imageBuffer!!.size != 0) {
                    result["imageBytes"] = getProcessedImageBytes(imageBuffer!!)
                }

                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    Log.d("######红外识别广播5", "data = ${result["barcode"]},img=${result["imageBytes"]}")
                    eventSink?.success(result)
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

    // 扫描广播
    private val myBroadcastReceiver = object : BroadcastReceiver() {
        // Each of the three registered actions has its own barcode extra. For example,
        // GET_SCANDATA with data "123" sends {barcode: "123"}. An action matching none of them
        // still sends a map with an empty barcode.
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("######红外识别广播333", "${intent.action}")
            var code = ""
            var bitmapBytes: ByteArray? = null
            if (SCAN_SCANNER_SERVICE_ACTION1 == intent.action) {
                code = intent.getStringExtra("data") ?: ""
                Log.d("######红外识别广播1", "接收到数据: $code")
            } else if (action_value_buf[0] == intent.action) {
                code = intent.getStringExtra(action_value_buf[1]) ?: ""
                Log.d("######红外识别广播3", "接收到数据: $code")
            } else if (SCAN_SCANNER_SERVICE_ACTION3 == intent.action) {
                code = intent.getStringExtra("barcode") ?: ""
                bitmapBytes = intent.getByteArrayExtra("bitmapBytes")
                Log.d("######红外识别广播4", "data = $code,img=$bitmapBytes")

            }

            val result = mutableMapOf<String, Any>()
            result["barcode"] = code
            if (null != bitmapBytes) {
                result["imageBytes"] = bitmapBytes
            }

            // Broadcast receivers run on the main thread here, so unlike the listener this needs
            // no handler post.
            eventSink?.success(result)
        }
    }


    /**
     * Call once per listen; a second call replaces the sink and registers the same receiver again.
     */
    fun registerReceiver(context: Context, eventSink: EventChannel.EventSink?) {
        // 保存 result 回调，用于与 flutter 交互
        this.eventSink = eventSink

        val intentFilter = IntentFilter()

        // Each source is set up in its own try block, so a device missing one SDK still gets the
        // others.
        try {
            mScanManager = ScanManager()
            mScanManager!!.openScanner()
            mScanManager!!.setParameterInts(idmodebuf, idmode)
            // The returned array is read as [action, extra] both here and in onReceive.
            action_value_buf = mScanManager!!.getParameterString(idbuf)
            intentFilter.addAction(action_value_buf[0])
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Sets up a scanner service by broadcast: sound and vibration on, results sent as
            // broadcasts with the barcode under "data". No reply is awaited.
            val intent1 = Intent("com.android.scanner.service_settings")
            intent1.putExtra("sound_play", true) //是否开启声音
            intent1.putExtra("viberate", true) //是否开启震动
            intent1.putExtra(
                "barcode_send_mode", "BROADCAST"
            )
            intent1.putExtra("key_barcode_broadcast", "data")
            intent1.putExtra("filter_invisible_chars", true) //是否过滤不可见字符
            context.sendBroadcast(intent1)

            val intent6 =
                Intent("com.ygf.barcode.broadcast_image") //是否开启图片输出同时获取
            intent6.putExtra("enableSendImage", true)
            context.sendBroadcast(intent6)

            // These actions are added whether or not any service received the setting broadcasts.
            intentFilter.addAction(SCAN_SCANNER_SERVICE_ACTION1)
            intentFilter.addAction(SCAN_SCANNER_SERVICE_ACTION3)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // IDATA 厂商设备扫码 SDK（通过反射，避免非 IDATA 设备 ClassNotFound 崩溃）
        try {
            val clazz = Class.forName("com.example.iscandemo.iScanInterface")
            val instance = clazz.getConstructor(Context::class.java).newInstance(context)
            // The field keeps the instance for cancelReceiver and stays null if the cast fails, in
            // which case unregistering is skipped.
            iScanInterface = instance as? iScanInterface
            clazz.getMethod("enablePlayBeep", Boolean::class.javaPrimitiveType)
                .invoke(instance, true)
            clazz.getMethod("registerScan2", IScanListener2::class.java)
                .invoke(instance, mIScanListener2)
        } catch (e: ClassNotFoundException) {
            Log.e("######红外识别广播", "设备未包含 iScanInterface / IDataManager，跳过扫码接口初始化")
        } catch (t: Throwable) {
            Log.e("######红外识别广播", "初始化 iScanInterface 失败", t)
        }

        // Android 13 added the exported flag; RECEIVER_EXPORTED lets broadcasts sent by other
        // apps, such as the scanner services, reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {  // Android 13
            context.registerReceiver(
                myBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(myBroadcastReceiver, intentFilter)
        }

        Log.d("######红外识别广播", "广播注册成功")
    }

    fun cancelReceiver(context: Context) {
        try {
            // If registerReceiver never created a ScanManager, the !! throws and the exception is
            // caught just below.
            mScanManager!!.closeScanner()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val iScanClass = Class.forName("com.example.iscandemo.iScanInterface")
            val unregisterMethod = iScanClass.getMethod(
                "unregisterScan2", IScanListener2::class.java
            )
            // Unregisters only when registerReceiver stored an instance.
            iScanInterface?.let {
                unregisterMethod.invoke(it, mIScanListener2)
            }
        } catch (e: ClassNotFoundException) {
            // 非 IDATA 设备，iScanInterface 类不存在，忽略注销
            Log.w("######红外识别广播", "cancelReceiver: iScanInterface 类不存在，可能是非 IDATA 设备，忽略注销")
        } catch (t: Throwable) {
            Log.e("######红外识别广播", "cancelReceiver: 调用 unregisterScan2 失败", t)
        }

        // 注销广播
        context.unregisterReceiver(myBroadcastReceiver)

        // Reached only if unregisterReceiver did not throw; Android throws
        // IllegalArgumentException for a receiver that was never registered.
        Log.d("######红外识别广播", "广播取消成功")
    }

    /**
     * 返回处理后的图像的字节数组
     */
    fun getProcessedImageBytes(imageData: ByteArray): ByteArray {
        // 将字节数组转换为 Bitmap
        val bitmap = storeByteImage(imageData)
        // 将 Bitmap 转换为字节数组
        val stream = ByteArrayOutputStream()
        // Encodes as JPEG at quality 100; the resulting bytes become the "imageBytes" value sent
        // to Flutter.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }

    // 将 1280x800 的灰度字节数据转换为 Bitmap
    fun storeByteImage(imageData: ByteArray): Bitmap {
        val options = BitmapFactory.Options()
        options.inSampleSize = 2
        val mbmpWidth = 1280
        val mbmpHeight = 800
        // The size is fixed at 1280x800, so imageData must hold at least 1024000 bytes or indexing
        // throws.
        val b = Bitmap.createBitmap(mbmpWidth, mbmpHeight, Bitmap.Config.RGB_565)
        val pixels = IntArray(mbmpWidth * mbmpHeight * 2)
        var pixels_offset = 0
        for (y in 0 until mbmpHeight) {
            for (x in 0 until mbmpWidth) {
                // Pixel (x, y) comes from byte y * 1280 + x; for example, x = 5 and y = 2 reads
                // index 2565.
                pixels[pixels_offset++] = imageData[y * mbmpWidth + x] * 65793
            }
        }
        // A stride of 1280, equal to the width, makes setPixels read the first 1024000 entries row
        // by row.
        b.setPixels(pixels, 0, mbmpWidth, 0, 0, mbmpWidth, mbmpHeight)
        return b
    }
}
