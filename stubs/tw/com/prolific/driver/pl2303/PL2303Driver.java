// Stand-in for the Prolific PL2303 one-port driver (tw.com.prolific.driver.pl2303, vendor jar, not
// served), with the members ElvarioActivity.cacheDrive() calls. It finds the PL2303 (vendor 1659,
// product 8963) through UsbManager, asks for the permission with the given action when it is missing,
// and opens the device on InitByBaudRate; write takes the bytes once it is open (no device here reads them).
package tw.com.prolific.driver.pl2303;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

public class PL2303Driver {
    public enum BaudRate { B9600 }

    private final UsbManager mManager;
    private final Context mContext;
    private final String mAction;
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private BaudRate mBaudRate;

    public PL2303Driver(UsbManager manager, Context context, String action) {
        mManager = manager;
        mContext = context;
        mAction = action;
    }

    public boolean PL2303USBFeatureSupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    public boolean enumerate() {
        for (UsbDevice device : mManager.getDeviceList().values()) {
            if (device.getVendorId() == 1659 && device.getProductId() == 8963) {
                mDevice = device;
                if (!mManager.hasPermission(device))
                    mManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, new Intent(mAction), PendingIntent.FLAG_IMMUTABLE));
                return true;
            }
        }
        return false;
    }

    public boolean isConnected() {
        return mDevice != null;
    }

    public boolean InitByBaudRate(BaudRate baudRate, int timeout) {
        if (!PL2303Device_IsHasPermission())
            return false;
        mConnection = mManager.openDevice(mDevice);
        mBaudRate = baudRate;
        return mConnection != null;
    }

    public boolean PL2303Device_IsHasPermission() {
        return mDevice != null && mManager.hasPermission(mDevice);
    }

    /** enumerate() takes only the PL2303's ids, so a found device is a supported chip. */
    public boolean PL2303Device_IsSupportChip() {
        return mDevice != null;
    }

    public int write(byte[] buf, int len) {
        if (mConnection == null)
            return -1;
        return len;
    }
}
