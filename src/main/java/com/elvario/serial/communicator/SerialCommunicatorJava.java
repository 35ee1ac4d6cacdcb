/*
 * Talks to a USB serial adapter through UartFtdi. open() looks for an attached device with the
 * fixed vendor and product IDs whose USB serial number matches the constructor's device string. It
 * wraps that device in a UartFtdi once, opens it and applies a fixed UartConfig. Each write
 * triggers a read and then sends the bytes. read() drains the port on a background thread and
 * posts the text to the listener on the main thread. When USB permission is missing, the lookup
 * only requests it, so open() fails until it is called again after the user grants permission.
 */
package com.elvario.serial.communicator;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.elvario.serial.UartConfig;
import com.elvario.serial.UartFtdi;

import java.util.HashMap;

public class SerialCommunicatorJava extends SerialCommunicator {

    public static final String ACTION_USB_PERMISSION = "com.elvario.USB_PERMISSION";

    /**
     * USB serial number to match. getUsbDevice compares it case-insensitively, and "cache" matches
     * a device that reports no serial.
     */
    private String mChiaz;
    private Context mContext;

    /**
     * Sets only the context; the device string and the listener stay null.
     */
    public SerialCommunicatorJava(Context context)
    {
        mContext = context;
    }

    public SerialCommunicatorJava(Context context, String device, CommunicatorListener listener){
        mContext = context;
        mListener = listener;
        mChiaz = device;
    }

    @Override
    public boolean open() {
        // Looks the device up again on every call but keeps an existing mPort, so each instance
        // creates at most one UartFtdi.
        connectWithSerail();
        if(mDevice != null && mPort != null)
        {
            // The UartConfig is applied only right after a successful open; a port that is already
            // open returns true without being reconfigured.
            if(!mPort.isOpened()){
                if (!mPort.open()) {
                    if(mListener != null) mListener.onError(ERROR_CONNECTION, "Serial cihaz bağlantı hatası...");
                    return false;
                }
                else
                    mPort.setUartConfig(new UartConfig(9600, 8, 0, 0, false, false));
            }

            return true;
        }
        else
        {
            // Reached when no permitted, matching device is attached. This includes the first
            // attempt, while a permission request is still pending.
            if(mListener != null) mListener.onError(ERROR_CONNECTION, "Serial cihaz bağlantı hatası.");
            return false;
        }
    }

    @Override
    public void close()
    {
        // The loop is stopped first so it starts no new read() threads against a port that is
        // closing.
        stopLoop();
        if(mPort != null) mPort.close();
    }

    @Override
    public void write(String string) {
       if(isOpen())
       {
           // read() returns immediately, and its thread waits 100 ms before draining, so it can
           // collect the reply to the bytes sent next.
           read();
           // Encodes with the platform default charset.
           byte[] bytes = string.getBytes();
           mPort.write(bytes, bytes.length);
       }
       else
       {
           if(mListener != null) mListener.onError(ERROR_CONNECTION, "Cihaza bağlanılamadı.");
       }

    }

    @Override
    public void write(byte[] buffer) {
        if(isOpen())
        {
            read();
            mPort.write(buffer, buffer.length);
        }
        else
        {
            if(mListener != null) mListener.onError(ERROR_CONNECTION, "Cihaza bağlanılamadı.");
        }
    }

    private UartFtdi mPort = null;
    private UsbDevice mDevice = null;
    /**
     * mDevice is replaced on every call and may become null, while an existing mPort is never
     * replaced.
     */
    private void connectWithSerail(){
        mDevice = getUsbDevice(mChiaz);
        if(mPort == null && mDevice != null)
            mPort = new UartFtdi(mContext.getApplicationContext(), mDevice);
    }

    @Override
    public boolean isOpen() {
        return mPort != null && mPort.isOpened();
    }

    /**
     * Scans every attached device but considers only those with the fixed vendor and product IDs.
     * Returns null when none matches or when permission is still missing.
     */
    public UsbDevice getUsbDevice(String _serialNo) {
        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (device.getVendorId() == 1027 && device.getProductId() == 24577) {
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                        new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                if (manager.hasPermission(device)) {
                    // The device is opened only to read its serial number; the connection is
                    // closed on both the match and no-match paths.
                    UsbDeviceConnection conn = manager.openDevice(device);
                    String serial = conn.getSerial() == null ? "cache":conn.getSerial();
                    if(_serialNo.equalsIgnoreCase(serial))
                    {
                        conn.close();
                        return device;
                    }
                    conn.close();
                } else {
                    // The permission request is asynchronous, so this pass still returns null for
                    // that device.
                    manager.requestPermission(device, mPermissionIntent);
                    // The flag keeps the receiver from being registered twice while several
                    // requests are pending.
                    if (!mReceiverRegistered) {
                        mContext.registerReceiver(mUsbReceiver, filter);
                        mReceiverRegistered = true;
                    }
                }
            }

        }
        return null;
    }

    private boolean mReceiverRegistered = false;
    /**
     * On the permission reply the receiver unregisters itself and clears the flag, so a later
     * lookup can register it again; the actual connection happens on the next open().
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    intent.getBooleanExtra("permission", false);
                }
                mContext.unregisterReceiver(this);
                mReceiverRegistered = false;
            }
        }
    };

    @Override
    public void read() {
        if(mListener == null) return;
        // Each call starts a new thread, so calls from write() and from the polling loop each
        // drain the port independently.
        Thread readerThread = new Thread(() ->
        {
            try {
                // The 100 ms pause gives response bytes time to arrive before draining starts.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                int readBytesCount;
                byte[] readBuffer = new byte[1024];
                StringBuilder sb = new StringBuilder();
                // Reads in chunks of up to 1024 bytes until mPort.read returns 0 or less, joining
                // all chunks. For example, 1500 waiting bytes arrive as 1024 and then 476.
                while (true)
                {
                    readBytesCount = mPort.read(readBuffer, 1024);
                    if((readBytesCount > 0))
                    {
                        String seg = new String(readBuffer, 0, readBytesCount);
                        sb.append(seg);
                    }
                    else
                        break;
                }
                final String seg = sb.toString();
                if(!TextUtils.isEmpty(seg))
                {
                    // Posting to the main looper makes onReceive run on the UI thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        mListener.onReceive(sb.toString(), SerialCommunicatorJava.this);
                    });
                    Log.d("sb.toString()", sb.toString());
                }

            } catch (Exception e) {
                // Any exception from the port, for example when mPort is still null, is printed
                // and dropped without notifying the listener.
                e.printStackTrace();
            }
        });
        readerThread.start();
    }

    /**
     * Does nothing here, because writes go directly through mPort.write.
     */
    @Override
    public void flush() {

    }
}
