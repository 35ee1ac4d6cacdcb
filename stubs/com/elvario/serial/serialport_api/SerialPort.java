// Stand-in for android-serialport-api's SerialPort (a JNI class bound to this package; its native
// libserial_port.so is not served). It opens the device path with plain Java file streams instead:
// reads come from the start of the file and writes are appended to it. A run points the app at a file
// or a pseudo-terminal whose name contains "COM" (SerialCommunicatorFactory passes such names on as
// paths): a test puts the device's bytes in the file for the app to read and finds what the app wrote
// after them. A regular file carries both ways, so the app also reads back its own writes there.
package com.elvario.serial.serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SerialPort {
    private final FileInputStream mInputStream;
    private final FileOutputStream mOutputStream;

    /** A missing device throws FileNotFoundException; one without read and write access, SecurityException. */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (device.exists() && !(device.canRead() && device.canWrite()))
            throw new SecurityException("No read/write access to " + device);
        mInputStream = new FileInputStream(device);
        try {
            mOutputStream = new FileOutputStream(device, true);
        } catch (IOException e) {
            mInputStream.close();
            throw e;
        }
    }

    public FileInputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public void close() {
        try {
            mInputStream.close();
            mOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
