/*
 * Wraps the native DeviceAPI for serial modules numbered 1 (1D), 2 (RFID), 3 (UHF), 4
 * (fingerprint) and 10 (extended UART). Each powerOn or init call builds a DeviceConfiguration for
 * the module number and stores it in config. powerOff and free later use that stored device name,
 * so they return false until a powerOn or init has stored a configuration. UHF power is handled
 * differently: it is switched by a broadcast to a fixed package, and the state is read back from a
 * system setting or a system property. Data transfer and serial-port calls go straight to
 * DeviceAPI and never read config.
 */
package com.syderix.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.syderix.deviceapi.exception.ConfigurationException;

import java.lang.reflect.Method;

/**
 * uart 模块操作类
 */
public class Module {
    private static final String TAG = "ScanApi_Module";

    /**
     * Lazily created singleton; getInstance is synchronized on the class, so only one instance is
     * ever made.
     */
    private static Module single = null;
    /**
     * Holds the configuration from the latest successful powerOn or init, whichever module it was
     * for. Each such call overwrites it, so init(2) after powerOn(1) makes a later powerOff(1) use
     * the RFID device name.
     */
    private DeviceConfiguration config = null;

    private Module() {
    }

    public synchronized static Module getInstance()  throws ConfigurationException{
        if (single == null) {
            synchronized (Module.class) {
                if (single == null) {
                    single = new Module();
                }
            }
        }
        return single;
    }

    /**
     * Protected, so a subclass can supply another DeviceAPI. The power, init, free, gpio and close
     * calls go through it, while send, receive and openSerail call DeviceAPI.getInstance()
     * directly.
     */
    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    /**
     * 上电
     *
     * @param moduleflag--模块号
     * @return 成功返回true，失败返回false
     */
    public boolean powerOn(int moduleflag) {
        // A ConfigurationException is printed and reported as false; config then keeps the last
        // successful module's configuration.
        try {
            // An unknown module number returns false before config is touched, so the previous
            // configuration survives.
            switch (moduleflag) {
                case 1: // 1D
                    config = DeviceConfiguration.builder1DConfiguration();
                    break;
                case 2: // RFID
                    config = DeviceConfiguration.builderRFIDConfiguration();
                    break;
                case 3: // UHF
                    config = DeviceConfiguration.builderUHFConfiguration();
                    break;
                case 4: // 指纹
                    config = DeviceConfiguration.builderFingerprintConfiguration();
                    break;
                default:
                    return false;
            }
        } catch (ConfigurationException cce) {
            cce.printStackTrace();
            return false;
        }
        // For module 3 the UHF configuration is still stored, but no native call is made, so
        // result stays -1 and the method returns false.
        int result = -1;
        if (config != null){
            Log.i(TAG,"config.getDeviceName()="+config.getDeviceName() +"  module="+moduleflag);
            if (moduleflag != 3)  //UHF 不在此上电，见 powerOn(Context, int)
                result = getDeviceAPI().ModulePowerOn(config.getDeviceName(), moduleflag);
        }
        // Any native result except -1 counts as success here, so -2 returns true; init uses the
        // stricter test result > -1.
        return (result == -1 ? false : true);
    }

    //新接口
    public boolean powerOn(Context context, int moduleflag) {
        // Only module 3 with a non-null context is handled; every other combination returns false.
        // The one-second sleep lets the broadcast receiver act before the state is read. If the
        // sleep is interrupted, the trace is printed and the state is read at once.
        if (context != null) {
            if (moduleflag == 3) {
                Intent intent1 = new Intent("com.syderix.action.UHF_POWER_ON");
                intent1.setPackage("com.syderix.customized");
                context.sendBroadcast(intent1);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String state = readLUhfPowerState(context);
                // Only the exact string "1" means powered on; a null or any other value gives
                // false.
                if ("1".equals(state))
                    return true;
                else
                    return false;
            }
        }

        return false;
    }

    /**
     * Maps the flag to 1 or 0 and passes the model from DeviceConfiguration, not config, so this
     * works before any init.
     */
    public void ioctl_gpio(int offset, boolean onoroff) {
        getDeviceAPI().ioctl_gpio(DeviceConfiguration.getModel(), offset, (onoroff ? 1 : 0));
    }

    /**
     * 下电
     *
     * @param moduleflag--模块号
     * @return 成功返回true，失败返回false
     */
    public boolean powerOff(int moduleflag) {
        int result;
        // Uses the device name stored by the last powerOn or init, even when moduleflag names a
        // different module.
        if (config == null)
            return false;

        // Module 3 always yields false here, whatever the UHF hardware state.
        if (moduleflag == 3) //UHF 不在此下电，见 powerOff(Context, int)
            result = -1;
        else
            result = getDeviceAPI().ModulePowerOff(config.getDeviceName(), moduleflag);
        return (result == -1 ? false : true);
    }

    //新接口
    public boolean powerOff(Context context, int moduleflag) {
        // Unlike powerOn(Context, int), this waits only 100 ms and reports true without reading
        // the power state back. A null context or any module other than 3 gives false.
        if (context != null) {
            if (moduleflag == 3) {
                Intent intent1 = new Intent("com.syderix.action.UHF_POWER_OFF");
                intent1.setPackage("com.syderix.customized");
                context.sendBroadcast(intent1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * moduleflag=1(1D)、2(RFID)、3(UHF)、4(指纹)或10(扩展串口)，
     * 波特率采用配置中的值，扩展串口采用115200，
     * 其它值返回false
     *
     * @return 成功返回true，失败返回false
     */
    public synchronized boolean init(int moduleflag) {
        // Module 10 is handed to init(10, 115200), which builds the extended UART configuration;
        // the other modules use the baud rate from their own configuration. Success means a native
        // result of 0 or more, so -2 fails here although powerOn would accept it.
        try {
            switch (moduleflag) {
                case 1: // 1D
                    config = DeviceConfiguration.builder1DConfiguration();
                    break;
                case 2: // RFID
                    config = DeviceConfiguration.builderRFIDConfiguration();
                    break;
                case 3: // UHF
                    config = DeviceConfiguration.builderUHFConfiguration();
                    break;
                case 4: // 指纹
                    config = DeviceConfiguration.builderFingerprintConfiguration();
                    break;
                case 10: //扩展串口
                    return init(10,115200);
                default:
                    return false;
            }
        } catch (ConfigurationException cce) {
            cce.printStackTrace();
            return false;
        }

        if (config == null)
            return false;

        int result = getDeviceAPI().ModuleInit(config.getDeviceName(), config.getUart(), config.getBaudrate(), moduleflag);
        return (result > -1 ? true : false);
    }

    /**
     * moduleflag=1(1D)、2(RFID)、3(UHF)、4(指纹)或10(扩展串口)，
     * 其它值返回false
     *
     * @param baudrate--波特率
     * @return 成功返回true，失败返回false
     */
    public synchronized boolean init(int moduleflag, int baudrate) {
        try {
            switch (moduleflag) {
                case 1: // 1D
                    config = DeviceConfiguration.builder1DConfiguration();
                    break;
                case 2: // RFID
                    config = DeviceConfiguration.builderRFIDConfiguration();
                    break;
                case 3: // UHF
                    config = DeviceConfiguration.builderUHFConfiguration();
                    break;
                case 4: // 指纹
                    config = DeviceConfiguration.builderFingerprintConfiguration();
                    break;
                case 10: //扩展串口
                    config = DeviceConfiguration.builderA8ExtendedUartConfiguration();
                    break;
                default:
                    return false;
            }
        } catch (ConfigurationException cce) {
            cce.printStackTrace();
            return false;
        }

        if (config == null)
            return false;

        // The caller's baud rate replaces the configured one; the UART and device name still come
        // from config.
        int result = getDeviceAPI().ModuleInit(config.getDeviceName(), config.getUart(), baudrate, moduleflag);
        return (result > -1 ? true : false);
    }

    /**
     * moduleflag=1(1D)、2(RFID)、3(UHF)、4(指纹)或10(扩展串口)，
     * 其它值返回false
     *
     * @param  baudrate--波特率
     * @return 成功返回true，失败返回false
     */
    public synchronized boolean init(int moduleflag, int baudrate, int databits, int stopbits, int check) {
        try {
            switch (moduleflag) {
                case 1: // 1D
                    config = DeviceConfiguration.builder1DConfiguration();
                    break;
                case 2: // RFID
                    config = DeviceConfiguration.builderRFIDConfiguration();
                    break;
                case 3: // UHF
                    config = DeviceConfiguration.builderUHFConfiguration();
                    break;
                case 4: // 指纹
                    config = DeviceConfiguration.builderFingerprintConfiguration();
                    break;
                case 10: //扩展串口
                    config = DeviceConfiguration.builderA8ExtendedUartConfiguration();
                    break;
                default:
                    return false;
            }
        } catch (ConfigurationException cce) {
            cce.printStackTrace();
            return false;
        }

        if (config == null)
            return false;

        // The databits, stopbits and check values are passed to ModuleInitEX without the range
        // checks that openSerail applies.
        Log.i(TAG,"DeviceName="+config.getDeviceName()+"   Uart= " + config.getUart()+"   baudrate= "+baudrate+"   module="+
                moduleflag+"   databits="+databits+"   stopbits="+stopbits+"   check="+check);
        int result = getDeviceAPI().ModuleInitEX(config.getDeviceName(), config.getUart(), baudrate, moduleflag,databits,stopbits,check);
        return (result > -1 ? true : false);
    }

    /**
     * 释放
     *
     * @return 成功返回true，失败返回false
     */
    public synchronized boolean free() {
        // config is not cleared, so a second free repeats the native call with the same device
        // name.
        if (config == null)
            return false;

        int result = getDeviceAPI().ModuleFree(config.getDeviceName());
        return (result == -1 ? false : true);
    }

    /**
     * 发送数据
     *
     * @return 成功返回true，失败返回false
     */
    public synchronized boolean send(byte[] szBuf) {
        // A null or empty buffer is rejected before the native call. Only a native 0 counts as
        // success; any other value is logged as an error.
        if (szBuf == null || szBuf.length == 0)
            return false;
        int ret = DeviceAPI.getInstance().ModuleSend(szBuf, szBuf.length);
        if (ret == 0)
            return true;
        else
            Log.e(TAG, "send() err:" + ret);
        return false;
    }

    /**
     * 接收数据
     *
     * @return 接收到的数据
     */
    public byte[] receive() {
        // Returns the native layer's array as is; no null or length check is done here.
        return DeviceAPI.getInstance().ModuleReceive();
    }
    public byte[] receiveEx(){
        return DeviceAPI.getInstance().ModuleReceiveEx();
    }
    /**
     * 发送数据，并接收数据
     *
     * @return 底层返回的结果，参数无效时为－1
     */
    public synchronized int sendAndReceive(byte[] inBuf, byte[] outBuf) {
        // The full lengths of both arrays are passed. The returned value is the native result,
        // logged at debug level; -1 is also what invalid arguments produce.
        if (inBuf == null ||
                inBuf.length == 0 ||
                outBuf == null ||
                outBuf.length == 0)
            return -1;

        int len = DeviceAPI.getInstance().ModuleSendAndReceive(inBuf, inBuf.length, outBuf, outBuf.length);
        Log.d(TAG,"sendAndReceive result:"+len);

        return len;

    }

    /**
     * Invalid framing values throw IllegalArgumentException instead of returning false. The device
     * path and baudrate are passed unchecked, and only a native 0 counts as success.
     */
    public synchronized boolean openSerail(String device, int baudrate, int bits, int stopbits, int check) {
        //databits=7,8    stopbits=1,2    check=0,1,2
        if ((bits != 7 && bits != 8))
            throw new IllegalArgumentException();
        if (((stopbits != 1) && (stopbits != 2)))
            throw new IllegalArgumentException();
        if (((check != 0) && (check != 1) && (check != 2)))
            throw new IllegalArgumentException();

        return ((DeviceAPI.getInstance().OpenSerail(device, baudrate, bits, stopbits, check) == 0) ? true : false);
    }

    public synchronized boolean closeSerail() {
        // Always reports true; the native call's outcome is not examined.
        getDeviceAPI().SerailClose("device");
        return true;
    }



    /**
     * First checks a system setting; an empty or missing value falls through to a system property
     * read. Any reflection failure is logged and the method returns null, which powerOn(Context,
     * int) treats as powered off.
     */
    private String readLUhfPowerState(Context context) {
        String value = null;
        value = Settings.System.getString(context.getContentResolver(), "com.syderix.uhf_power_status");
        Log.i(TAG,"readLUhfPowerState ====> "+value);
        if (value != null && !value.isEmpty())
            return value;
        // 设置中没有时读取系统属性
        value = null;
        try {
            // android.os.SystemProperties is not in the public SDK, so its get(String) method is
            // reached through reflection.
            Class<?> classproperties = Class.forName("android.os.SystemProperties");
            Method method = null;
            if (classproperties != null)
                method = classproperties.getDeclaredMethod("get", String.class);
            if (method != null)
                value = (String) method.invoke(null, "persist.sys.com.barcode.customized.uhf_power_status");
        } catch (Exception e) {
            Log.i(TAG,"readLUhfPowerState===>  Exception="+e.toString());
        }
        Log.i(TAG,"readLUhfPowerState===>  state="+value);
        return value;
    }


}
