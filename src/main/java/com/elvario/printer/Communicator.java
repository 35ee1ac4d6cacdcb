package com.elvario.printer;

import java.io.IOException;

/**
 * Where ESCPos sends its bytes.
 */
public abstract class Communicator {

    abstract void write(int oneByte) throws IOException;

    abstract void write(byte[] buffer) throws IOException;
}
