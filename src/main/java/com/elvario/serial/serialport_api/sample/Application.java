package com.elvario.serial.serialport_api.sample;

import android.preference.PreferenceManager;

import com.elvario.serial.serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Holds the one serial port the sample activities share; device and baud rate come from the
 * default preferences "DEVICE" and "BAUDRATE".
 */
public class Application extends android.app.Application {

    private SerialPort mSerialPort = null;

    public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
        if (mSerialPort == null) {
            String path = PreferenceManager.getDefaultSharedPreferences(this).getString("DEVICE", "");
            int baudrate = Integer.decode(PreferenceManager.getDefaultSharedPreferences(this).getString("BAUDRATE", "-1"));
            if (path.length() == 0 || baudrate == -1)
                throw new InvalidParameterException();
            mSerialPort = new SerialPort(new File(path), baudrate, 0);
        }
        return mSerialPort;
    }

    public void closeSerialPort() {
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
    }
}
