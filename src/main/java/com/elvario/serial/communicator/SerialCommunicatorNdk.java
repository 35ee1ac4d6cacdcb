/*
 * Talks to a serial device file through the native SerialPort class. open() builds the port at the
 * constructor's path at 9600 baud and wraps its output in a PrintStream. write() starts a read and
 * then writes through that stream, turning stream errors into a listener error. read() drains
 * whatever input is available on a background thread, serialized by mReadLock, and posts the text
 * to the listener on the main thread. close() stops the polling loop before it releases the port
 * and the streams.
 */
package com.elvario.serial.communicator;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.elvario.serial.serialport_api.SerialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.InvalidParameterException;

public class SerialCommunicatorNdk extends SerialCommunicator {

    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private FileInputStream mInputStream;
    private PrintStream mPrintStream;
    private String mDeviceAyar;
    /**
     * Serializes reader threads, so two overlapping read() calls never interleave bytes taken from
     * the same input stream.
     */
    private final Object mReadLock = new Object();

    /**
     * Package-private, so instances come from SerialCommunicatorFactory.
     */
    SerialCommunicatorNdk(String device, CommunicatorListener listener)
    {
        mListener = listener;
        mDeviceAyar = device;
    }

    @Override
    public void write(String string)
    {
            try
            {
                // The reader thread sleeps 100 ms before draining, so it can collect the reply to
                // the bytes written next.
                read();
                mPrintStream.write(string.getBytes());
                // PrintStream does not throw IOException; it only sets an error flag. checkError()
                // detects that flag, and the throw routes the failure to the listener.
                if (mPrintStream.checkError()) throw new IOException();
            } catch (IOException e) {
                if(mListener != null) mListener.onError(ERROR_CONNECTION, "Cihaza bağlanılamadı.");
            }
    }

    @Override
    public void close()
    {
        if(mSerialPort != null)
        {
            // The loop is stopped before the port closes so no further read() threads are started.
            stopLoop();
            mSerialPort.close();

            mPrintStream.flush();
            mPrintStream.close();

            // Nulling the port makes isOpen() false and lets a later open() build a new port,
            // because getSerialPort only creates one when the field is null.
            mSerialPort = null;
            try {
                mInputStream.close();
                mOutputStream.flush();
                mOutputStream.close();

            } catch (IOException e) {
                e.printStackTrace();

            }

        }
    }

    @Override
    public boolean open() {
        // Each failure is reported to the listener with ERROR_CONNECTION and returns false. An
        // empty path surfaces as InvalidParameterException, reported as a missing device.
        try {
            // Reuses the port if one already exists.
            mSerialPort = getSerialPort();
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();

            mPrintStream = new PrintStream(mOutputStream);

        } catch (SecurityException e) {
            if(mListener != null) mListener.onError(ERROR_CONNECTION, "Güvenlik hatası");
            return false;
        } catch (IOException e) {
            if(mListener != null) mListener.onError(ERROR_CONNECTION, "Bilinmeyen hata");
            return false;
        } catch (InvalidParameterException e) {
            if(mListener != null) mListener.onError(ERROR_CONNECTION, "Cihaz seçilmemiş.");
            return false;
        }
        return true;
    }

    @Override
    public void write(byte[] buffer) {
        try
        {
            read();
            mPrintStream.write(buffer);
            if (mPrintStream.checkError()) throw new IOException();
        } catch (IOException e) {
            if(mListener != null) mListener.onError(ERROR_CONNECTION, "Cihaza bağlanılamadı.");
        }
    }

    private SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException
    {
        if (mSerialPort == null)
        {
            /* Read serial port parameters */
            String path = mDeviceAyar;
            int baudrate = 9600;

            /* Check parameters */
            if ( (path.length() == 0) ) {
                // An empty path is rejected before any attempt to open the device file.
                throw new InvalidParameterException();
            }

            /* Open the serial port */
            mSerialPort = new SerialPort(new File(path), baudrate, 0);
        }
        return mSerialPort;
    }

    @Override
    public void read() {
        if(mListener == null) return;
        Thread readerThread = new Thread(() ->
        {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            synchronized (mReadLock) {
            try {
                int readBytesCount;
                // The buffer is sized to the bytes available at this moment; when that is zero,
                // nothing is read and no callback fires. Later reads reuse the same buffer, so
                // each read takes at most that many bytes. For example, 5 bytes available at first
                // and 20 more arriving are read in pieces of at most 5.
                byte[] readBuffer = new byte[mInputStream.available()];
                if(readBuffer.length > 0)
                {
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        readBytesCount = mInputStream.available();
                        if(readBytesCount > 0  ){
                            int read = mInputStream.read(readBuffer);

                            // A negative count means end of stream, so draining stops.
                            if(read < 0) break;
                            String seg = new String(readBuffer, 0, read);
                            sb.append(seg);
                        } else {
                            break;
                        }
                    }

                    final String seg = sb.toString();
                    if(!TextUtils.isEmpty(seg))
                    {
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Posting to the main looper makes onReceive run on the UI thread.
                        handler.post(() -> {
                            mListener.onReceive(sb.toString(), SerialCommunicatorNdk.this);
                        });
                        Log.d("sb.toString()", sb.toString());
                    }
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
            }
        });
        readerThread.start();
    }

    @Override
    public void flush() {
        try {
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isOpen() {

        // True from a successful open() until close(); the device itself is not queried.
        return mSerialPort != null;
    }
}
