/*
 * Stand-in for DeviceAPI, the face of the vendor's native device library, which exists only on the
 * PDA. A plain simulated device: open/close state per device name, serial scanners that read the
 * picture in view (standin.PictureInView), module power and init state, a UART whose TX is wired
 * to its RX, and GPIO levels. Like the native library, it answers 1 or 0 for success and -1 for an
 * error; the get* members read the device's state back.
 */
package com.syderix.deviceapi;

import com.google.zxing.Result;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.PictureInView;

public class DeviceAPI {
    private static final DeviceAPI INSTANCE = new DeviceAPI();

    private final Map<String, Integer> openScanners = new HashMap<>(); // "1D:name" / "2D:name" -> baud rate
    private final Map<String, Integer> timeouts = new HashMap<>();
    private int setup1D;
    private final Set<Integer> poweredModules = new HashSet<>();
    private final Set<Integer> initModules = new HashSet<>();
    private String serialDevice = null;
    private final ByteArrayOutputStream uart = new ByteArrayOutputStream();
    private final Map<Integer, Integer> gpio = new HashMap<>();

    public static DeviceAPI getInstance() {
        return INSTANCE;
    }

    // ---- serial scanners

    private synchronized int open(String kind, String name, String uart, int baudrate) {
        if (uart == null || uart.isEmpty()) {
            return -1;
        }
        openScanners.put(kind + ":" + name, baudrate);
        return 1;
    }

    private synchronized int close(String kind, String name) {
        return openScanners.remove(kind + ":" + name) == null ? -1 : 1;
    }

    private synchronized byte[] scan(String kind, String name) {
        Result result = openScanners.containsKey(kind + ":" + name) ? PictureInView.decode(PictureInView.image(), null) : null;
        return result == null ? new byte[0] : result.getText().getBytes(StandardCharsets.UTF_8);
    }

    private synchronized int stopScan(String kind, String name) {
        return openScanners.containsKey(kind + ":" + name) ? 1 : -1;
    }

    /** The baud rate that the scanner of this kind ("1D" or "2D") was opened with; -1 when closed. */
    public synchronized int getBaudrate(String kind, String name) {
        return openScanners.getOrDefault(kind + ":" + name, -1);
    }

    /** The timeout last sent to the scanner of this kind, in 100 ms units; -1 when none was sent. */
    public synchronized int getTimeOut(String kind) {
        return timeouts.getOrDefault(kind, -1);
    }

    public synchronized int getSetup1D() {
        return setup1D;
    }

    public int Barcode_1D_Open(String name, String uart, int baudrate) {
        return open("1D", name, uart, baudrate);
    }

    public byte[] Barcode_1D_Scan(String name) {
        return scan("1D", name);
    }

    public int Barcode_1D_StopScan(String name) {
        return stopScan("1D", name);
    }

    public int Barcode_1D_Close(String name) {
        return close("1D", name);
    }

    public synchronized void Barcode_1D_SetTimeOut(int timeout) {
        timeouts.put("1D", timeout);
    }

    public synchronized void Barcode_1D_setup(int flag) {
        setup1D = flag;
    }

    public int Barcode_2D_Open(String name, String uart, int baudrate) {
        return open("2D", name, uart, baudrate);
    }

    public byte[] Barcode_2D_Scan(String name) {
        return scan("2D", name);
    }

    public int Barcode_2D_StopScan(String name) {
        return stopScan("2D", name);
    }

    public int Barcode_2D_Close(String name) {
        return close("2D", name);
    }

    public synchronized void Barcode_2D_SetTimeOut(int timeout) {
        timeouts.put("2D", timeout);
    }

    // ---- modules

    public synchronized int ModulePowerOn(String name, int module) {
        poweredModules.add(module);
        return 0;
    }

    public synchronized int ModulePowerOff(String name, int module) {
        return poweredModules.remove(module) ? 0 : -1;
    }

    public synchronized boolean isModulePowerOn(int module) {
        return poweredModules.contains(module);
    }

    public synchronized int ModuleInit(String name, String uart, int baudrate, int module) {
        if (baudrate <= 0) {
            return -1;
        }
        initModules.add(module);
        return 0;
    }

    public int ModuleInitEX(String name, String uart, int baudrate, int module, int databits, int stopbits, int check) {
        return ModuleInit(name, uart, baudrate, module);
    }

    public synchronized int ModuleFree(String name) {
        if (initModules.isEmpty()) {
            return -1;
        }
        initModules.clear();
        uart.reset();
        return 0;
    }

    private boolean uartOpen() {
        return !initModules.isEmpty() || serialDevice != null;
    }

    /** TX is wired to RX: what is sent waits to be received. */
    public synchronized int ModuleSend(byte[] data, int length) {
        if (!uartOpen()) {
            return -1;
        }
        uart.write(data, 0, length);
        return 0;
    }

    public synchronized byte[] ModuleReceive() {
        byte[] received = uart.toByteArray();
        uart.reset();
        return received;
    }

    public byte[] ModuleReceiveEx() {
        return ModuleReceive();
    }

    /** Sends inBuf and receives what comes back into outBuf; returns the count received. */
    public synchronized int ModuleSendAndReceive(byte[] inBuf, int inLength, byte[] outBuf, int outLength) {
        if (!uartOpen()) {
            return -1;
        }
        int count = Math.min(inLength, outLength);
        System.arraycopy(inBuf, 0, outBuf, 0, count);
        return count;
    }

    public synchronized int OpenSerail(String device, int baudrate, int databits, int stopbits, int check) {
        if (device == null || device.isEmpty()) {
            return -1;
        }
        serialDevice = device;
        return 0;
    }

    public synchronized int SerailClose(String device) {
        if (serialDevice == null) {
            return -1;
        }
        serialDevice = null;
        uart.reset();
        return 0;
    }

    public synchronized void ioctl_gpio(String model, int offset, int value) {
        gpio.put(offset, value);
    }

    /** The level of a GPIO pin; -1 for a pin never set. */
    public synchronized int getGpio(int offset) {
        return gpio.getOrDefault(offset, -1);
    }
}
