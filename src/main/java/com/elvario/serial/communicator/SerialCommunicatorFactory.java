/*
 * Chooses a communicator from the device string. Any string containing "COM" goes to the native
 * device-file class, with COM1–COM4 mapped to /dev/ttyS0–/dev/ttyS3. Every other string is treated
 * as a USB serial number and goes to the USB adapter class.
 */
package com.elvario.serial.communicator;

import com.elvario.kullanici.Kullanici;

public class SerialCommunicatorFactory {
    public SerialCommunicator factory(String device, SerialCommunicator.CommunicatorListener listener)
    {
        if(device.contains("COM")){
            return new SerialCommunicatorNdk(devicePathFix(device), listener);
        } else {
            return new SerialCommunicatorJava(Kullanici.getContext(), device, listener);
        }
    }

    private String devicePathFix(String device)
    {
        switch (device){
            case "COM1": return "/dev/ttyS0";
            case "COM2": return "/dev/ttyS1";
            case "COM3": return "/dev/ttyS2";
            case "COM4": return "/dev/ttyS3";
        }
        // Other strings containing "COM", such as "COM5", are passed through unchanged as the
        // device path.
        return device;
    }
}
