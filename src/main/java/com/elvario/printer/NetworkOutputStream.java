/*
 * Passes ESCPos's single-byte and byte-array writes straight to a DataOutputStream, whose
 * write(int) sends only the low eight bits. Nothing here flushes or closes the stream.
 */
package com.elvario.printer;

import java.io.DataOutputStream;
import java.io.IOException;

public class NetworkOutputStream extends Communicator {

    private DataOutputStream outputStream;

    @Override
    void write(int oneByte) throws IOException {
        outputStream.write(oneByte);
    }

    @Override
    void write(byte[] buffer) throws IOException {
        outputStream.write(buffer);
    }

    public NetworkOutputStream(DataOutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
