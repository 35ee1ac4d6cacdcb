/*
 * Opens a cash drawer by sending a fixed byte command. It first tries a SerialCommunicator chosen
 * by a stored preference, then falls back to a USB serial adapter driven by PL2303MultiLib.
 * getCacheIndex scans attached USB devices, registers mUsbReceiver and asks for permission where
 * needed. When the permission broadcast arrives, the receiver calls connect, which opens the port.
 * isRegister and mSerial are shared state; close unregisters the receiver and releases the
 * adapter, and afterwards the USB path stays disabled.
 */
package com.elvario.models;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.utils.WebpossAyar;

import tw.com.prolific.pl2303multilib.PL2303MultiLib;

public class CacheDriver {

    /**
     * Tracks whether mUsbReceiver is registered; close acts only when it is set.
     */
    private boolean isRegister = false;
    /**
     * Null when the USB host API is unsupported or after close; every method checks it before use.
     */
    private PL2303MultiLib mSerial;
    private Context mContext;
    private UsbManager mUsbManager;

    /**
     * The same action string is used for the IntentFilter and for the PendingIntent, so the
     * permission result reaches mUsbReceiver.
     */
    public static final String ACTION_USB_PERMISSION = "com.elvario.USB_PERMISSION";
    private SerialCommunicator mParaKasasi;
    private SharedPreferences prefs;

    /**
     * The preference WebpossAyar.PARAKASA (default "") selects the communicator through the
     * factory; its errors are shown as a Toast. open checks mParaKasasi for null before using it.
     */
    public CacheDriver(final Context _context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        String paraKasasi = prefs.getString(WebpossAyar.PARAKASA, "");
        SerialCommunicatorFactory serialCommunicatorFactory = new SerialCommunicatorFactory();
        mParaKasasi = serialCommunicatorFactory.factory(paraKasasi, new SerialCommunicator.CommunicatorListener() {
            @Override
            public void onError(int errorCode, String error) {
                Toast.makeText(_context, error, Toast.LENGTH_SHORT).show();
            }
        });
        mContext = _context;
        mUsbManager = (UsbManager) _context.getSystemService(Context.USB_SERVICE);
        mSerial = new PL2303MultiLib((UsbManager) mContext.getSystemService(Context.USB_SERVICE), mContext, ACTION_USB_PERMISSION);
        // Without host support the adapter is dropped, so connect, open and isConnected return
        // false and enumerate returns 0.
        if (!mSerial.PL2303USBFeatureSupported())
        {
            Toast.makeText(mContext, "No Support USB host API", Toast.LENGTH_SHORT).show();
            mSerial = null;
        }
    }

    /**
     * Scans attached USB devices for the matching vendor and product ids. For each permitted match
     * it registers mUsbReceiver and records that device's position among the permitted matches, so
     * the last one wins. An unpermitted match registers mUsbReceiver and gets a permission request
     * instead. With no permitted match the method returns 0.
     */
    private int getCacheIndex()
    {
        int tempIndex = 0;
        int i = 0;
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if ((device.getVendorId() == 1659) && (device.getProductId() == 8963))
            {
                if (mUsbManager.hasPermission(device))
                {
                    IntentFilter intentFilter = new IntentFilter(ACTION_USB_PERMISSION);
                    mContext.registerReceiver(mUsbReceiver, intentFilter);
                    isRegister = true;
                    tempIndex = i;
                    i++;
                }
                else
                {
                    // This guard registers the receiver only once on the permission-request path.
                    if (!isRegister)
                    {
                        mContext.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
                        isRegister = true;
                    }
                    // The system delivers the user's permission answer as a broadcast of
                    // ACTION_USB_PERMISSION, which mUsbReceiver listens for.
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast( mContext, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
                    mUsbManager.requestPermission(device, mPermissionIntent);
                }
            }
        }
        return tempIndex;
    }

    /**
     * The scan runs first and may request permission; enumerate then refreshes the adapter's
     * device list before the index is checked. The port opens at 9600 baud, 8 data bits, 1 stop
     * bit, no parity and no flow control.
     */
    public boolean connect()
    {
        int index = getCacheIndex();
        if (mSerial == null)
        {
            return false;
        }
        else
        {
            mSerial.enumerate();
            if (!mSerial.isDeviceConnectedByIndex(index))
            {
                return false;
            }
            else
            {
                return (mSerial.OpenDevByUARTSetting(index, PL2303MultiLib.BaudRate.B9600, PL2303MultiLib.DataBits.D8, PL2303MultiLib.StopBits.S1, PL2303MultiLib.Parity.NONE, PL2303MultiLib.FlowControl.OFF) && null != mSerial);
            }
        }
    }

    public BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // connect runs for any broadcast with this action, and its result is discarded.
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action))
            {
                connect();
            }
        }
    };

    /**
     * The USB scan runs even when the communicator path succeeds. The communicator is opened,
     * written to and closed on each call; if it fails to open, the command goes to the USB adapter
     * at the scanned index.
     */
    public boolean open(){

        int index = getCacheIndex();

        // The drawer-kick command, the same on both paths.
        byte[] data = new byte[] {(byte) 0x1B, (byte) 0x40, (byte) 0x1B, (byte) 0x70, (byte) 0x00, (byte) 0x60, (byte) 0x60, (byte) 0x1B, (byte) 0x70, (byte) 0x01, (byte) 0x60, (byte) 0x60};

        if(mParaKasasi != null){
            mParaKasasi.open();
            if(mParaKasasi.isOpen()){
                mParaKasasi.write(data);
                mParaKasasi.close();
                return true;
            }
        }

        if (mSerial == null)
        {
            return false;
        }
        else
        {
            if (!mSerial.isDeviceConnectedByIndex(index))
            {
                return false;
            }
            else
            {
                // A non-negative write result counts as success.
                return (mSerial.write(index, data) >= 0);
            }
        }
    }

    /**
     * Rescans on each call, so it may register the receiver or request permission as a side
     * effect.
     */
    public boolean isConnected()
    {
        if (mSerial == null)
        {
            return false;
        }
        else
        {
            return (mSerial.isDeviceConnectedByIndex(getCacheIndex()));
        }
    }

    /**
     * Returns the adapter's enumerate result, or 0 when there is no adapter.
     */
    public int enumerate()
    {
        if (mSerial == null)
        {
            return 0;
        }
        return mSerial.enumerate();
    }

    public void close()
    {
        // The adapter is released only after a matching device was seen. Afterwards mSerial is
        // null and the connection checks return false.
        if (isRegister)
        {
            mContext.unregisterReceiver(mUsbReceiver);
            isRegister = false;
            if (mSerial != null)
            {
                mSerial.release();
            }
            // Only the constructor assigns mSerial, so the USB path needs a new CacheDriver after
            // this.
            mSerial = null;
        }
    }
}
