/*
 * Keeps one websocket connection for the process, opened as soon as the instance is constructed.
 * Incoming text frames are parsed as JSON objects and passed to every registered listener in
 * registration order. send writes straight to an open socket; otherwise, while a connection
 * attempt is running, the message is queued in pendingList, and if none is running a new attempt
 * starts that carries the message. When a connection opens, the carried message is sent first,
 * then the queue is flushed and cleared, the connecting flag is reset and listeners get onConnect.
 */
package com.elvario.httpserver;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient extends AsyncHttpClient {

    public interface OnWebSocketClientListener{

        void onConnect(WebSocket webSocket);
        void onReceive(JSONObject jsonObject);
        void onError(String errorMsg);
    }

    private List<OnWebSocketClientListener> listenerList = new ArrayList<>();

    /**
     * Also set by the constructor, so building another instance directly replaces the one returned
     * by getInstance.
     */
    private static WebSocketClient mInstance;

    /**
     * Written on the connection callback and read by send on the caller's thread, hence volatile.
     */
    private volatile WebSocket mSocket;

    /**
     * Read and written only while holding the pendingList lock, which makes check-and-set in send
     * atomic.
     */
    private boolean mConnecting;

    private final List<String> pendingList = new ArrayList<>();

    public WebSocketClient(){
        // Shares the event loop of the library's default client instead of starting its own.
        super(AsyncHttpClient.getDefaultInstance().getServer());
        connect(null);

        mInstance = this;
    }

    public static WebSocketClient getInstance(){
        if(mInstance == null){

            mInstance = new WebSocketClient();
        }
        return mInstance;
    }

    private void connect(String data){

        synchronized (pendingList) {
            mConnecting = true;
        }

        this.websocket("http://192.168.0.31:7715/live", (String) null, new WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {

                if(ex != null){

                    ex.printStackTrace();
                    onError(ex.getMessage());

                    // A failed attempt retries at once with the same message and no delay;
                    // mConnecting stays true meanwhile, so calls to send keep queuing until a
                    // retry succeeds.
                    connect(data);
                    return;
                }

                mSocket = webSocket;

                //callback of response string
                mSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {

                        try {

                            // A frame that is not a JSON object goes to the listeners' onError
                            // instead of onReceive.
                            JSONObject jsonObject = new JSONObject(s);

                            onReceive(jsonObject);
                        } catch (JSONException e) {
                            onError("Hatalı data geldi.");
                            e.printStackTrace();
                        }
                    }
                });

                // The message that triggered this attempt goes out before any queued ones, because
                // it reached send before them.
                if(data != null){

                    mSocket.send(data);
                }

                // Flushing and clearing under the lock ensures no message is queued after the
                // flush and then left behind, since mConnecting turns false only once the queue is
                // empty.
                synchronized (pendingList) {
                    for(String pending : pendingList){
                        mSocket.send(pending);
                    }
                    pendingList.clear();
                    mConnecting = false;
                }

                onConnect(mSocket);

            }
        });
    }

    private void onConnect(WebSocket webSocket){

        for(OnWebSocketClientListener w : listenerList){

            w.onConnect(webSocket);
        }
    }

    private void onError(String errorMsg){

        for(OnWebSocketClientListener w : listenerList){

            w.onError(errorMsg);
        }
    }

    private void onReceive(JSONObject jsonObject){

        for(OnWebSocketClientListener w : listenerList){

            w.onReceive(jsonObject);
        }
    }

    /**
     * Listeners are appended with no duplicate check, so adding one twice makes it receive each
     * event twice.
     */
    public void addOnWebSocketClientListener(OnWebSocketClientListener mOnWebSocketClientListener){

        listenerList.add(mOnWebSocketClientListener);
    }

    public void send(String data){

        if(mSocket != null && mSocket.isOpen()){

            mSocket.send(data);
        }
        else{

            synchronized (pendingList) {
                if(mConnecting){
                    pendingList.add(data);
                    return;
                }
                // Only the caller that sees mConnecting false starts a connection; it sets the
                // flag before leaving the lock so concurrent callers queue instead of opening a
                // second socket.
                mConnecting = true;
            }
            connect(data);
        }
    }
}
