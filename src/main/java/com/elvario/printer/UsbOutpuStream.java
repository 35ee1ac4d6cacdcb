/*
 * Adapts a SerialCommunicator to the Communicator write methods ESCPos uses. Writes are dropped
 * silently while the port is closed, and a single int is sent as one byte.
 */
package com.elvario.printer;

import com.elvario.serial.communicator.SerialCommunicator;

public class UsbOutpuStream extends Communicator {

    private SerialCommunicator outputStream;

    @Override
    void write(int oneByte) {
        if (outputStream.isOpen()) {
            outputStream.write(new byte[]{(byte) oneByte});
        }
    }

    @Override
    void write(byte[] buffer) {
        if (outputStream.isOpen()) {
            outputStream.write(buffer);
        }
    }

    public UsbOutpuStream(SerialCommunicator outputStream) {
        this.outputStream = outputStream;
    }
}
