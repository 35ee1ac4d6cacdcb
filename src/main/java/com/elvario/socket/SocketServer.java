/*
 * Listens on one port and hands each received text line to a listener on the main thread. open
 * binds the server socket. read then accepts a single client on a worker thread and streams its
 * lines until the peer closes or close sets the stop flag. readAll instead rebinds the port for
 * every message and reads one line per connection. The stop flag, socket and reader fields are
 * shared between the caller and these worker threads.
 */
package com.elvario.socket;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer {

    private int mSeverPort;
    private static String TAG = SocketServer.class.getSimpleName();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ServerSocket serverSocket;
    private Socket socket = null;
    private BufferedReader input;
    private SocketListener mListener;
    /**
     * volatile so that a close from another thread is seen by the running loops. It stays true
     * until read or readAll starts one.
     */
    private volatile boolean mStop = true;

    public SocketServer(int port, SocketListener listener) {
        this.mSeverPort = port;
        this.mListener = listener;
    }

    /**
     * A bind failure is only printed and leaves serverSocket as it was, so a following read
     * returns at once if it is still null.
     */
    public void open() {
        try {
            serverSocket = new ServerSocket(mSeverPort);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the sockets also wakes a worker blocked in accept or readLine, which then ends
     * through its IOException handler. Setting mStop first stops loops that are between reads.
     */
    public void close() {
        mStop = true;
        try {
            if (socket != null) {
                socket.close();
            }

            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void read() {
        mStop = false;
        Thread read = new Thread(mLoop);
        read.start();
    }

    public void readAll() {
        mStop = false;
        Thread read = new Thread(mLoopAll);
        read.start();
    }

    /**
     * Serves exactly one connection. Once the peer closes (readLine returns null) or a stop is
     * requested, the thread ends without accepting another client.
     */
    private Runnable mLoop = new Runnable() {
        @Override
        public void run() {
            if (serverSocket == null) {
                return;
            }
            try {
                socket = serverSocket.accept();
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                while (!mStop) {
                    // Blocks until a full line arrives. The line is held in a final local so each
                    // posted callback keeps its own value.
                    final String read = input.readLine();
                    if (read != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onReceive(read);
                            }
                        });
                    } else {
                        break;
                    }
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each pass binds a fresh ServerSocket, accepts one client, reads at most one line, closes
     * both sockets and pauses 50 ms. Any IOException, including one from a close, ends the whole
     * loop.
     */
    private Runnable mLoopAll = new Runnable() {
        @Override
        public void run() {
            try {

                while (!mStop) {
                    serverSocket = new ServerSocket(mSeverPort);
                    socket = serverSocket.accept();
                    input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    final String read = input.readLine();
                    if (read != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onReceive(read);
                            }
                        });
                    }
                    socket.close();
                    serverSocket.close();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    public interface SocketListener {
        void onReceive(String data);
    }
}
