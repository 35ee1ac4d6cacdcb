/*
 * Holds the state of one USB serial device: the Android device, its connection and interface, its
 * bulk and interrupt endpoints, the UART type and RS485 flag, the VID/PID string, the device path,
 * and GPIO config and data values. Callers fill it through the setters after opening a device.
 * init releases the interface and closes any held connection, then restores the defaults, so the
 * same object can be reused for the next device. isConnected is true only once a device and both
 * bulk endpoints are set.
 */
package tw.com.prolific.pl2303multilib;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

class UsbDeviceInfo
{
    private UsbDevice           mDevice;
    private UsbDeviceConnection mDeviceConnection;
    private UsbInterface        mInterface;
    private UsbEndpoint         mBulkINEP;
    private UsbEndpoint         mBulkOUTEP;
    private UsbEndpoint         mIntrEP;
    /**
     * Integer code written by setUARTYpe; init resets it to 0.
     */
    private int                 iPLUARTTYPE;
    /**
     * Written only by setVIDPID, from its isHXDType argument.
     */
    private boolean             bIsPL2551BTYPE;
    private boolean             bRS485Mode;
    private String              strVIDPID;
    private String              strDevPath;

    private boolean bIsEEPROM;    // whether EEPROM is used.
    private int     GPIO_01_Data; // GPIO[1:0] DATA setting.

    private int GPIO_23_Config; // GPIO[3:2] Config setting for configuring GPIO.
    private int GPIO_23_Data;   // GPIO[3:2] DATA setting for configuring GPIO.

    private int GPIO_4567_Config;          // GPIO[7:4] Config setting for configuring GPIO.
    private int GPIO_4567_Data;            // GPIO[7:4] DATA setting for configuring GPIO.
    private int GPIO_4567_Pre_Output_Data; // GPIO[7:4] previous output data

    /**
     * Runs init to load the defaults; no connection is held yet, so the release and close steps
     * are skipped.
     */
    UsbDeviceInfo()
    {
        init();
    }

    /**
     * The device, connection, interface and endpoints are cleared only when a connection is held,
     * and the interface and endpoints only when an interface is held too, so a device stored
     * without a connection keeps its reference.
     */
    public void init()
    {
        if (mDeviceConnection != null) {
            if (mInterface != null) {
                // The interface is released on the connection before the connection is closed.
                mDeviceConnection.releaseInterface(mInterface);
                mInterface  = null;
                mBulkINEP   = null;
                mBulkOUTEP  = null;
                mIntrEP     = null;
            }
            mDeviceConnection.close();
            mDevice             = null;
            mDeviceConnection   = null;
        }
        bIsPL2551BTYPE  = false;
        iPLUARTTYPE     = 0;
        bRS485Mode      = false;
        strVIDPID       = "";
        strDevPath      = "";

        bIsEEPROM                   = false;
        GPIO_01_Data                = 0x00;

        // GPIO[3:2] starts at config 0x0F and data 0x03, while every GPIO[7:4] value starts at 0.
        GPIO_23_Config              = 0x0F;
        GPIO_23_Data                = 0x03;

        GPIO_4567_Config            = 0x00;
        GPIO_4567_Data              = 0x00;
        GPIO_4567_Pre_Output_Data   = 0x00;
    }

    public UsbDevice getUsbDevice()
    {
        return this.mDevice;
    }

    /**
     * true gives the bulk IN endpoint and false the OUT one; either is null until setUsbDevBulkEP
     * sets it or after init clears it.
     */
    public UsbEndpoint getBulkEP(boolean isIn)
    {
        return (isIn ? this.mBulkINEP : this.mBulkOUTEP);
    }

    public UsbEndpoint getIntrEP()
    {
        return this.mIntrEP;
    }

    public String getVIDPID()
    {
        return this.strVIDPID;
    }

    public String getDevicePath()
    {
        return this.strDevPath;
    }

    public UsbDeviceConnection getDeviceConn()
    {
        return this.mDeviceConnection;
    }

    public int getUARTType()
    {
        return this.iPLUARTTYPE;
    }

    public boolean isPL2551BType()
    {
        return this.bIsPL2551BTYPE;
    }

    public boolean isRS485Mode()
    {
        return this.bRS485Mode;
    }

    /**
     * Returns the same field as isRS485Mode, which setUARTMode and SetIsRS485Mode both write.
     */
    public boolean GetIsRS485Mode()
    {
        return this.bRS485Mode;
    }

    public boolean GetIsEEPROM()
    {
        return this.bIsEEPROM;
    }

    public int GetGPIO_23_Config()
    {
        return this.GPIO_23_Config;
    }

    public int GetGPIO_23_Data()
    {
        return this.GPIO_23_Data;
    }

    public int GetGPIO_4567_Config()
    {
        return this.GPIO_4567_Config;
    }

    public int GetGPIO_4567_Data()
    {
        return this.GPIO_4567_Data;
    }

    public int GetGPIO_4567_Pre_Output_Data()
    {
        return GPIO_4567_Pre_Output_Data;
    }

    /**
     * The connection and interface are not checked; a device plus both bulk endpoints is enough.
     */
    public boolean isConnected()
    {
        return ((this.mDevice != null) && (this.mBulkINEP != null) && (this.mBulkOUTEP != null));
    }

    /**
     * The second argument sets the flag read back by isPL2551BType.
     */
    public void setVIDPID(String vid, boolean isHXDType)
    {
        this.strVIDPID      = vid;
        this.bIsPL2551BTYPE = isHXDType;
    }

    public void setDevPath(String path)
    {
        this.strDevPath = path;
    }

    /**
     * Only stores the references; init later releases i on c and closes c, provided c is non-null.
     */
    public void setUsbDevInfo(UsbDevice d, UsbDeviceConnection c, UsbInterface i)
    {
        this.mDevice            = d;
        this.mDeviceConnection  = c;
        this.mInterface         = i;
    }

    /**
     * Like getBulkEP, true picks the IN slot and false the OUT slot.
     */
    public void setUsbDevBulkEP(UsbEndpoint ep, boolean isIn)
    {
        if (isIn)
            this.mBulkINEP = ep;
        else
            this.mBulkOUTEP = ep;
    }

    public void setUsbDevIntEP(UsbEndpoint ep)
    {
        this.mIntrEP = ep;
    }

    public void setUARTYpe(int iType)
    {
        this.iPLUARTTYPE = iType;
    }

    public void setUARTMode(boolean isRS485)
    {
        this.bRS485Mode = isRS485;
    }

    /**
     * Writes the same field as setUARTMode.
     */
    public void SetIsRS485Mode(boolean IsRS485Mode)
    {
        this.bRS485Mode = IsRS485Mode;
    }

    public void SetIsEEPROM(boolean IsEEPROM)
    {
        this.bIsEEPROM = IsEEPROM;
    }

    public void SetGPIO_23_Config(int GPIO_23_Config)
    {
        this.GPIO_23_Config = GPIO_23_Config;
    }

    public void SetGPIO_23_Data(int GPIO_23_Data)
    {
        this.GPIO_23_Data = GPIO_23_Data;
    }

    public void SetGPIO_4567_Config(int GPIO_4567_Config)
    {
        this.GPIO_4567_Config = GPIO_4567_Config;
    }

    public void SetGPIO_4567_Data(int GPIO_4567_Data)
    {
        this.GPIO_4567_Data = GPIO_4567_Data;
    }

    public void SetGPIO_4567_Pre_Output_Data(int GPIO_4567_Pre_Output_Data)
    {
        this.GPIO_4567_Pre_Output_Data = GPIO_4567_Pre_Output_Data;
    }
}
