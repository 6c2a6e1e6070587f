/*
 * Works out once, when the class loads, which handheld model this is and which serial device paths
 * its peripherals use, then hands out DeviceConfiguration objects that pair a model name, a UART
 * path and a baud rate for each kind of peripheral. The static initializer first reads a "model"
 * key from PDAConfig.txt on external storage and falls back to the "ro.scan.model" system
 * property. It splits that id on dots and, for known mtk chip and model pairs, overwrites the
 * shared static port fields. The builder methods only read those static fields, and Java runs the
 * initializer before any static method is called. A second private constructor serves network
 * devices, which carry only a port and an IP.
 */
package com.syderix.deviceapi;

import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.syderix.barcode.Barcode2DSHardwareInfo;
import com.syderix.deviceapi.exception.ConfigurationException;
import com.syderix.utility.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Device configuration instance. The instance returns all configuration
 * information of the scanner include device name, uart, and baudrate.
 */
public class DeviceConfiguration {
    private static final String TAG = StringUtility.TAG + "DeviceCon";
    public static boolean isLoadLibrary = true;
    /**
     * The model starts as the upper-cased build display string and keeps that value unless the id
     * read below has at least three dot parts.
     */
    private static String model = Build.DISPLAY.toUpperCase();
    private static int Barcode2D_baudrate = 9600;
    /**
     * These defaults apply when no known model matches, for example a 2D scanner on /dev/ttyS1 at
     * 9600 baud.
     */
    private static String uartPath_2D = "/dev/ttyS1";
    /**
     * Null makes builder1DConfiguration fall back to uartPath.
     */
    private static String uartPath_1D = null;
    private static String uartPath = "/dev/ttyS1";
    /**
     * The UHF and RFID builders fall back to uartPath while these stay empty, and no model branch
     * below assigns them.
     */
    private static String uartPath_UHF = "";
    private static String uartPath_RFID = "";
    private static String uartPath_A8ExpandUart = "";
    private static String uartPath_Fingerprint = "/dev/ttyMT0";
    private static final String uart_mtk = "/dev/ttyS1";

    private static final String uart_Fingerprint_mtk = "/dev/ttyMT0";

    public static String C5_6765 = "C5_6765";
    public static String C70_6765 = "C70_6765";
    public static String C71_6765 = "C71_6765";
    public static String C72_6765 = "C72_6765";
    public static String T14_6789 = "T14_6789";

    static {

        DeviceInfo deviceInfo = getDeviceInfoFromFile();
        // The file's model is used only if it is present and non-empty; otherwise the empty string
        // sends the lookup on to the system properties.
        String deviceBuildId = (deviceInfo!= null && deviceInfo.getModel()!=null && deviceInfo.getModel().length()>0)?deviceInfo.getModel() : "";

        if (TextUtils.isEmpty(deviceBuildId)) {
            // Above API 28 SystemProperties is called directly; at 28 and below it is reached
            // through reflection, and any failure there is swallowed, so deviceBuildId stays
            // empty.
            if (Build.VERSION.SDK_INT > 28) {
                deviceBuildId = SystemProperties.get("ro.scan.model", null);
                SystemProperties.get("ro.cw.model", null);
            } else {
                try {
                    Class<?> clz = Class.forName("android.os.SystemProperties");
                    Method mtd = clz.getDeclaredMethod("get", String.class);
                    deviceBuildId = (String) mtd.invoke(null, "ro.scan.model");
                    try {
                        String cw = (String) mtd.invoke(null, "ro.cw.model");
                        Log.d(TAG, "scan.model:"+deviceBuildId +"cw.model: "+cw);
                    }catch (Exception e) {
                    }

                } catch (Exception e) {
                }
            }
        }
        Log.d(TAG, "最终scan.model:"+deviceBuildId);

        // The direct SystemProperties call has a null default, so the id can be null; a null id
        // gives an empty array and the model keeps its default.
        String[] deviceArray = deviceBuildId == null ? new String[0] : deviceBuildId.split("\\.");
        if(deviceArray.length >= 3){
            // The id must have at least three dot-separated parts, as in "mtk.6765.c70": the first
            // names the platform, the second the chip, the third the model. Here the third part
            // gives "C70". With fewer parts the model and ports keep their defaults.
            model= deviceArray[2].toUpperCase();
            Log.d(TAG,"info:"+deviceArray[0]+",,"+deviceArray[1]+",,"+deviceArray[2]+",model="+model);
            // Only ids whose first part is exactly "mtk" change the ports, and this is the only
            // place Platform.CURRENT is set. Chip and model are matched with contains, so
            // "mtk.mt6762.c6000" gives "C6000_6762", with the scanners on /dev/ttyS0 and the
            // fingerprint reader on /dev/ttyS1. A known chip with an unmatched model keeps the
            // upper-cased third part and the default ports.
            if(deviceArray[0].equals("mtk")){
                Platform.CURRENT = deviceArray[0];
                if(deviceArray[1].contains("6762")){
                    if(model.contains("C6000")){
                        model="C6000_6762";
                        uartPath="/dev/ttyS0";
                        uartPath_Fingerprint="/dev/ttyS1";
                        uartPath_2D="/dev/ttyS0";
                        uartPath_1D="/dev/ttyS0";
                    }else if(model.contains("C90")){
                        model="C90";
                        uartPath="/dev/ttyS0";
                        uartPath_Fingerprint="/dev/ttyS1";
                        uartPath_2D="/dev/ttyS0";
                        uartPath_1D="/dev/ttyS0";
                    } else if(model.toUpperCase().contains("C50P")){
                        model = "C50P_6762";
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS1";
                        uartPath_1D = "/dev/ttyS1";
                        Log.e(TAG, "alexdoe enter-----1-----");
                    }
                }else if (deviceArray[1].contains("6765")) {
                    // On 6765 the C70 splits the ports: both scanners go to /dev/ttyS0, while the
                    // main and fingerprint ports stay on /dev/ttyS1.
                    if(model.contains("C70")) {
                        model = "C70_6765";
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS0";
                        uartPath_1D = "/dev/ttyS0";
                    }else if(model.toUpperCase().contains("60L")) {
                        model = "60L_6765";
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS1";
                        uartPath_1D = "/dev/ttyS1";
                        Log.e(TAG, "alexdoe enter-----6765 60L-----");
                    }
                }else if (deviceArray[1].contains("6761")) {
                    if(model.toUpperCase().contains("C60")) {
                        model = "C60_6761";
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS1";
                        uartPath_1D = "/dev/ttyS1";
                        Log.e(TAG, "alexdoe enter-----C60-----");
                    }
                }else if (deviceArray[1].contains("6737")) {
                    // The 6737 C43 uses the ttyMT device names, so every port moves to
                    // /dev/ttyMT2.
                    if(model.toUpperCase().contains("C43")) {
                        model = "C43_6737";
                        uartPath = "/dev/ttyMT2";
                        uartPath_Fingerprint = "/dev/ttyMT2";
                        uartPath_2D = "/dev/ttyMT2";
                        uartPath_1D = "/dev/ttyMT2";
                        Log.e(TAG, "alexdoe enter-----C43-----");
                    }
                }else if (deviceArray[1].contains("8768")) {
                    if(model.toUpperCase().contains("60L")) {
                        model = "60L_8768";
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS1";
                        uartPath_1D = "/dev/ttyS1";
                        Log.e(TAG, "alexdoe enter-----60L-----");
                    }
                }else if (deviceArray[1].contains("6789")) {
                    if(model.toUpperCase().contains("T14")) {
                        model = "T14_6789";
                        uartPath = "/dev/ttyS1";
                        uartPath_Fingerprint = "/dev/ttyS1";
                        uartPath_2D = "/dev/ttyS1";
                        uartPath_1D = "/dev/ttyS1";
                        Log.e(TAG, "alexdoe enter-----T14-----");
                    }
                }
            }
        }
        Log.i(TAG,String.format("model=%s,uartPath=%s,uartPath_Fingerprint=%s,uartPath_RFID=%s",model,uartPath,uartPath_Fingerprint,uartPath_RFID));
    }

    /**
     * The private constructors fill these fields. The serial builders set the name, UART and baud
     * rate and leave port at 0 and ipString null; builderUrx sets only the port.
     */
    private String deviceName;
    private String uart;
    private int baudrate;
    private int port;
    private String ipString;

    /**
     * Every stored model value is already upper case, so the conversion changes nothing; each call
     * also writes a log line.
     */
    public static String getModel(){
        Log.i(TAG, "getModel() model=" + model);
        return  model.toUpperCase();
    }
    /**
     * @throws ConfigurationException
     */
    public static DeviceConfiguration builder1DConfiguration()
            throws ConfigurationException {

        Log.i(TAG, String.format(
                "builder1DConfiguration  model=%s,uartPath=%s,uartPath_1D=%s,getModel=%s",
                model, uartPath, uartPath_1D, getModel()));
        // The 1D path wins only when it is non-null and non-empty. With the defaults it is null,
        // so the result is "/dev/ttyS1" at 9600 baud.
        if (uartPath_1D != null && uartPath_1D.length() > 0) {
            return new DeviceConfiguration(getModel(), uartPath_1D, 9600);
        } else
            return new DeviceConfiguration(getModel(), uartPath, 9600);
    }

    /**
     * @throws Exception
     */
    public static DeviceConfiguration builder2DConfiguration() throws Exception {

        Log.i(TAG, String
                .format("builder2DConfiguration  model=%s,uartPath=%s,uartPath_1D=%s,getModel=%s",
                        model, uartPath, uartPath_1D, getModel()));
        // The 2D baud rate comes from Barcode2D_baudrate, which nothing here changes from 9600.
        return new DeviceConfiguration(getModel(), uartPath_2D, Barcode2D_baudrate);
    }

    /**
     * @throws ConfigurationException
     * @brief RFID Configuration
     */
    public static DeviceConfiguration builderRFIDConfiguration()
            throws ConfigurationException {

        // The RFID reader runs at a fixed 115200 baud on its own path, or on uartPath when that
        // path is empty.
        if (uartPath_RFID.isEmpty()) {
            return new DeviceConfiguration(getModel(), uartPath, 115200);
        } else {
            return new DeviceConfiguration(getModel(), uartPath_RFID, 115200);
        }

    }

    public static DeviceConfiguration builderA8ExtendedUartConfiguration()
            throws ConfigurationException {

        // The stored path is returned as is, with no fallback to uartPath, and nothing in this
        // class assigns it beyond its empty initial value.
        return new DeviceConfiguration(getModel(), uartPath_A8ExpandUart, 115200);
    }

    /**
     * @throws ConfigurationException
     * @brief UHF Configuration
     */
    public static DeviceConfiguration builderUHFConfiguration()
            throws ConfigurationException {

        // The UHF reader gets the same empty-path fallback to uartPath as RFID, also at 115200
        // baud.
        if (uartPath_UHF.equals("")) {
            return new DeviceConfiguration(getModel(), uartPath, 115200);
        } else {
            return new DeviceConfiguration(getModel(), uartPath_UHF, 115200);
        }
    }

    /**
     * @throws Exception
     * @brief Printer Configuration
     */
    public static DeviceConfiguration builderPrinterConfiguration()
            throws Exception {

        return new DeviceConfiguration(getModel(), uartPath, 9600);

    }

    /**
     * @throws ConfigurationException
     * @brief FingerPrint Configuration
     */
    public static DeviceConfiguration builderFingerprintConfiguration()
            throws ConfigurationException {

        // The fingerprint reader runs at 57600 baud, on /dev/ttyMT0 by default, or on /dev/ttyS1
        // or /dev/ttyMT2 after a model branch.
        return new DeviceConfiguration(getModel(), uartPath_Fingerprint, 57600);

    }


    /**
     * @throws Exception
     * @brief LF Configuration
     */
    public static DeviceConfiguration builderLFConfiguration() throws Exception {


            Log.i(TAG, "builderLFConfiguration() DeviceName:" + getModel() + " Uart=" + uartPath + " Baudrate=" + 115200);
            return new DeviceConfiguration(getModel(), uartPath, 115200);

    }


    /**
     * @throws Exception
     * @brief BD Configuration
     */
    public static DeviceConfiguration builderBDConfiguration() throws Exception {

        // This compares the raw model with an exact match; that one model gets uartPath, and all
        // others use the fixed /dev/ttyMT1.
        if(model.equals("CJ6008909")){
            return new DeviceConfiguration(getModel(), uartPath, 9600);
        }else {
            return new DeviceConfiguration(getModel(), "/dev/ttyMT1", 9600);
        }
    }

    /**
     * infrared configuration
     */
    public static DeviceConfiguration builderInfraredConfiguration() throws Exception{
        // The infrared port shares uartPath but runs at 1200 baud.
        return new DeviceConfiguration(getModel(), uartPath, 1200);
    }

    public static DeviceConfiguration builderDefaultConfiguration()
            throws Exception {

        // The generic configuration is uartPath at 115200 baud, the same pair the LF builder
        // returns.
        return new DeviceConfiguration(getModel(), uartPath, 115200);
    }

    /**
     * The setters change only this instance, never the static port fields that later builders
     * read.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setUart(String uart) {
        this.uart = uart;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    /**
     * The constructor is private, so instances come only from the builder methods.
     */
    private DeviceConfiguration(String deviceName, String uart, int baudrate) {
        this.deviceName = deviceName;
        this.uart = uart;
        this.baudrate = baudrate;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getUart() {
        return uart;
    }

    public int getBaudrate() {
        return baudrate;
    }

    /**
     * define platform.
     */
    public static class Platform {
        /**
         * The initializer sets CURRENT only for mtk ids. UNKNOWN is never assigned, so it stays
         * null.
         */
        private static String CURRENT;
        private static String UNKNOWN;

        public static final String MTK = "mtk";
        public static final String QUACOMM = "qualcomm";
        public static final String SPRD = "SPRD";
    }

    public static String getPlatform() {

        // This is a reference check against null UNKNOWN, so it only tests whether the initializer
        // set CURRENT. If not, the hardware platform string decides: "mtk" gives MTK, "qcom" gives
        // QUACOMM, and anything else returns CURRENT, which is null.
        if (Platform.CURRENT != Platform.UNKNOWN) {
            Log.i(TAG, "CURRENT_PLATFORM=" + Platform.CURRENT);
            return Platform.CURRENT;
        } else {
            if (Barcode2DSHardwareInfo.getPlatform().contains("mtk"))
                return Platform.MTK;
            else if (Barcode2DSHardwareInfo.getPlatform().contains("qcom"))
                return Platform.QUACOMM;
            else
                return Platform.CURRENT;
        }

    }

    /**
     * Judge model file is exist,if exist,read uart port and baudrate
     */
    public static DeviceInfo getDeviceInfoFromFile() {
        // The file is read as Java properties from the external storage root, with the keys
        // "model" and "uart".
        String configPath = Environment.getExternalStorageDirectory() + File.separator + "PDAConfig.txt";

        Log.i(TAG, "getDeviceInfoFromFile configPath=" + configPath);
        File file = new File(configPath);
        // A missing file gives null. An IOException while loading prints a stack trace and also
        // gives null, and the finally block closes the stream on every path.
        if (file.exists()) {

            DeviceInfo deviceInfo = null;
            Properties properties = new Properties();
            FileInputStream inputStream = null;

            try {
                deviceInfo = new DeviceInfo();
                inputStream = new FileInputStream(configPath);
                properties.load(inputStream);
                String model = null;
                String uart = null;
                // A missing or empty key leaves that field null, so the returned DeviceInfo may
                // carry no model; the initializer treats that case like an absent file.
                if ((model = properties.getProperty("model")) != null && !model.isEmpty()) {
                    deviceInfo.setModel(model);
                }
                Log.i(TAG, "getDeviceInfoFromFile====> model=" + model);

                if ((uart = properties.getProperty("uart")) != null && !uart.isEmpty()) {
                    deviceInfo.setUart(uart);
                }
                Log.i(TAG, "getDeviceInfoFromFile====> uart=" + uart);

                return deviceInfo;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * DeviceInfo holds the values read from PDAConfig.txt; the initializer uses only its model,
     * while the uart is kept without being used here.
     */
    static class DeviceInfo {
        private String model;
        private String uart;

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getUart() {
            return uart;
        }

        public void setUart(String uart) {
            this.uart = uart;
        }
    }

    /**
     * Whether the device runs Android 9 (API 28).
     */
    private static boolean isAndroid90() {
        return Build.VERSION.SDK_INT == 28 ? true : false;
    }
    
    
    /*network device use*/
    public static DeviceConfiguration builderUrx(){
        // A network configuration has port 8888, a null name and UART, a baud rate of 0, and no IP
        // until setIP is called.
        return new DeviceConfiguration(8888);
    }

    private DeviceConfiguration(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getIP() {
        return ipString;
    }

    /**
     * The IP is stored as given, with no parsing or check.
     */
    public void setIP(String ipString) {
        this.ipString = ipString;
    }
}
