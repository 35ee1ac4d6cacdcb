// Stand-in for the Afanda iPOS built-in printer class (the vendor's sample, bound to its serial JNI; not
// served). Opening the port succeeds and calls back at once on the caller's thread, as the callers
// expect. Every byte written goes to the static buffer `written`: a test reads it (and resets it) to
// see what was printed or which cash-drawer pulses were sent.
package com.elvario.afandaIposPrinter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class Printer {
    public static final ByteArrayOutputStream written = new ByteArrayOutputStream();

    public interface CallBack {
        void onSuccess(Printer printer);

        void onFailure(String error);
    }

    public Printer(int port, String baud, CallBack callBack) {
        callBack.onSuccess(this);
    }

    public void write(byte[] data) {
        written.write(data, 0, data.length);
    }

    public void write(String text) {
        write(text.getBytes(Charset.forName(Constant.ENCODING)));
    }

    /** ESC/POS given as hex text, two digits a byte: "1B40" sends 0x1B 0x40. */
    public void writeHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        write(data);
    }
}
