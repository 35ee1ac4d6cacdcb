// Stand-in for the FTDI FT232R UART driver (com.elvario.serial.UartFtdi, from a library that is not
// served), bound to one UsbDevice. open() opens the device through UsbManager (so it needs the USB
// permission); the device's side is played through two static maps keyed by UsbDevice.getDeviceName():
// `written` gathers what the app wrote, and read() hands out, without blocking, the bytes a test put in
// `toRead` (e.g. a scale's answer to ";001R\r\n"); 0 means nothing is waiting.
package com.elvario.serial;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UartFtdi {
    public static final Map<String, ByteArrayOutputStream> written = new ConcurrentHashMap<>();
    public static final Map<String, ByteArrayOutputStream> toRead = new ConcurrentHashMap<>();

    private final Context mContext;
    private final UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UartConfig mConfig;

    public UartFtdi(Context context, UsbDevice device) {
        mContext = context;
        mDevice = device;
    }

    public boolean open() {
        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (manager == null || !manager.hasPermission(mDevice))
            return false;
        mConnection = manager.openDevice(mDevice);
        return mConnection != null;
    }

    public void close() {
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
    }

    public boolean isOpened() {
        return mConnection != null;
    }

    public void setUartConfig(UartConfig config) {
        mConfig = config;
    }

    public int write(byte[] buf, int len) {
        if (!isOpened())
            return -1;
        written.computeIfAbsent(mDevice.getDeviceName(), k -> new ByteArrayOutputStream()).write(buf, 0, len);
        return len;
    }

    public int read(byte[] buf, int size) {
        if (!isOpened())
            return -1;
        ByteArrayOutputStream queue = toRead.get(mDevice.getDeviceName());
        if (queue == null)
            return 0;
        synchronized (queue) {
            byte[] waiting = queue.toByteArray();
            int count = Math.min(Math.min(size, buf.length), waiting.length);
            System.arraycopy(waiting, 0, buf, 0, count);
            queue.reset();
            queue.write(waiting, count, waiting.length - count);
            return count;
        }
    }
}
