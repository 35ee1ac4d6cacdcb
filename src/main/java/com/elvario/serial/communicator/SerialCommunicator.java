/*
 * Defines the serial-port contract that both concrete communicators implement, and holds the parts
 * they share: the listener and a background polling loop. Callers call open() first, because
 * startLoop only starts its thread when isOpen() is true. The loop thread calls read() at a fixed
 * interval until stopLoop() clears the thread reference. iposPrint opens a Printer on its own
 * thread and sends four hex command strings once the printer connects.
 */
package com.elvario.serial.communicator;

import android.util.Log;

import com.elvario.afandaIposPrinter.Printer;

public abstract class SerialCommunicator {

    public static int ERROR_CONNECTION = 1;

    public abstract void write(String string);
    public abstract void write(byte[] buffer);
    public abstract void read();
    public abstract void close();
    public abstract boolean open();
    public abstract void flush();
    public abstract boolean isOpen();

    /**
     * Package-private so the subclasses can set it in their constructors; when it is null, both
     * read() implementations return at once and errors go unreported.
     */
    CommunicatorListener mListener;

    public static abstract class CommunicatorListener
    {
        public void onError(int code, String message){}
        public void onReceive(String data, SerialCommunicator port){}
    }


    /**
     * Volatile so the loop thread sees stopLoop's null assignment promptly, because that
     * assignment is the loop's only stop signal.
     */
    private volatile Thread looper = null;
    /**
     * Does nothing while a loop is already running or the port is not open, so repeated calls
     * never start a second thread.
     */
    public void startLoop(int middleMiliSecond)
    {
        if(looper == null && isOpen())
        {
            looper = new Thread(() ->
            {
                // The loop ends once looper no longer refers to this thread. The interrupt in
                // stopLoop() cuts the sleep short, so the loop exits without waiting out the
                // interval.
                while (looper == Thread.currentThread())
                {
                    // In both subclasses read() starts its own reader thread and returns at once,
                    // so the sleep interval is measured from when each reader was started.
                    read();
                    try {
                        Thread.sleep(middleMiliSecond);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            looper.start();
        }
    }

    /**
     * Clearing the field after the interrupt lets a later startLoop() create a fresh thread.
     */
    public void stopLoop()
    {
        if(looper != null)
        {
            looper.interrupt();
            looper = null;
        }
    }

    /**
     * All printer work runs on a new thread; results arrive only through the Printer callback,
     * where a failure is logged.
     */
    public void iposPrint(final String text)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                new Printer(2, "19200", new Printer.CallBack() {
                    @Override
                    public void onFailure(String errorMessage) {
                        Log.e("ipos error :", errorMessage);
                    }

                    @Override
                    public void onSuccess(Printer printer) {

                        printer.writeHex("1B40"); // INIT
                        printer.writeHex("1B6101"); // CENTER
                        printer.writeHex("1C5701");
                        printer.writeHex("1B4501"); // BOLD MOD
                    }

                });
            }
        };
        t.start();
    }
}
