/*
 * Keeps one TCP client connection to a fixed host and port and uses it to send text lines or raw
 * bytes. Each connect and each write runs on a newly started background thread. Failures reach the
 * listener on the main looper through the shared Handler. The socket, writer and output stream
 * fields are shared between these threads and replaced on each connect, so open or writeAll must
 * have finished before write(String) uses the writer. close releases whichever of them exist.
 */
package com.elvario.socket;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {

    private String mServerIp;
    private int mServerPort;
    private SocketListener mListener;
    private Socket mSocket;
    /**
     * Bound to the main looper so that listener callbacks posted from worker threads run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    public DataOutputStream outputStream;
    public PrintWriter writer;
    /**
     * Only open updates this: it resets to zero on a successful connect and goes up by one on each
     * failed one.
     */
    public int connectionFails = 0;
    /**
     * In milliseconds. open uses it as the read timeout and write(OnWriteListener) as the connect
     * timeout. setTimeout only affects connections made afterward.
     */
    private int timeout = 5000;

    public SocketClient(String serverIp, int serverPort, SocketListener listener) {
        this.mServerIp = serverIp;
        this.mServerPort = serverPort;
        this.mListener = listener;
    }

    public String getServerIp(){
        return mServerIp;
    }

    /**
     * Closes the socket before its streams. An IOException from one close skips the rest and is
     * only printed, and the fields keep their references afterward.
     */
    public void close() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }

            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because && binds tighter than ||, the stream test passes either when the writer exists and
     * has recorded no error, or when a raw output stream exists. The socket must also be present
     * and report isConnected.
     */
    public boolean isOpen() {
        if (mSocket != null && (writer != null && !writer.checkError() || outputStream != null)) {
            if (mSocket.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes any previous connection synchronously, then connects on a background thread and
     * returns at once. The caller cannot tell from this method when the writer is ready.
     */
    public void open() {
        close();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress serverAddr = InetAddress.getByName(mServerIp);
                    mSocket = new Socket(serverAddr, mServerPort);
                    mSocket.setSoTimeout(timeout);
                    // autoFlush true makes println flush the buffered writer.
                    writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream())), true);
                    connectionFails = 0;
                } catch (IOException e) {
                    // error posts to the main thread, so the listener sees the message after this
                    // worker has moved on.
                    error("Sockete bağlanılamadıb." + e.getMessage());
                    e.printStackTrace();
                    connectionFails += 1;
                }
            }
        }).start();
    }

    /**
     * Sends one line on a fresh thread through the writer made by open or writeAll. Any exception,
     * including one from an absent writer, goes to the listener rather than being thrown.
     */
    public void write(final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writer.println(data);
                    writer.flush();
                } catch (Exception e) {
                    error("Sockete bağlanılamadı." + e.getMessage());

                }

            }
        }).start();
    }

    /**
     * Reconnects and sends a single line in one background job: the old connection is closed
     * first, then a new socket and auto-flushing writer replace the shared fields. Unlike open, it
     * sets no read timeout and leaves connectionFails alone.
     */
    public void writeAll(final String data) {
        close();
        new Thread(() -> {
            try {
                InetAddress serverAddr = InetAddress.getByName(mServerIp);
                mSocket = new Socket(serverAddr, mServerPort);
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream())), true);
                writer.println(data);
            } catch (Exception e) {
                error("Sockete bağlanılamadı." + e.getMessage());

            }

        }).start();
    }

    public void setTimeout(int t){
        timeout = t;
    }

    /**
     * Connects with a bounded connect timeout and hands the raw DataOutputStream to onConnect on
     * the worker thread, so that callback may block on I/O. On failure, the listener's onError is
     * posted to the main thread, followed by the client's own SocketListener.
     */
    public void write(final OnWriteListener writeListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress serverAddr = InetAddress.getByName(mServerIp);
                    mSocket = new Socket();
                     InetSocketAddress address = new InetSocketAddress(serverAddr, mServerPort);
                    mSocket.connect(address, timeout);
                     outputStream = new DataOutputStream(mSocket.getOutputStream());

                    writeListener.onConnect(outputStream);



                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            writeListener.onError(e.getMessage());

                        }
                    });
                    error("Sockete bağlanılamadı");

                }

            }
        });
        thread.start();
    }

    /**
     * Narrows each UTF-16 char to its low 8 bits, so characters above 0xFF do not survive. For
     * example, 'A' (0x41) becomes byte 0x41.
     */
    private static byte[] assciToByte(String AsciiValue) {
        char[] chars = AsciiValue.toCharArray();
        byte[] bytes = new byte[AsciiValue.length()];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    /**
     * Reads two hex digits at a time and appends each pair as one char, so "4142" yields "AB". An
     * odd length throws StringIndexOutOfBoundsException on the last pair, and a non-hex pair
     * throws NumberFormatException.
     */
    private static String hexToASCII(String hexValue) {
        StringBuilder output = new StringBuilder("");
        for (int i = 0; i < hexValue.length(); i += 2) {
            String str = hexValue.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * Every error path goes through here, so SocketListener.onError always runs on the main
     * thread.
     */
    private void error(final String e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onError(e);
            }
        });
    }

    public interface SocketListener {
        void onError(String error);
    }

    public interface OnWriteListener {
        void onConnect(DataOutputStream stream);

        void onError(String error);
    }
}
