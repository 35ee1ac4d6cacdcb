/*
 * Keeps one process-wide HTTP server on port 7716 that hands each request to whichever listener is
 * currently set and answers with a short status text. The first getInstance call builds and starts
 * it, and later calls reuse it.
 */
package com.elvario.slider;

import android.content.Context;

import com.google.gson.JsonObject;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.elvario.httpserver.HttpServer;

public class SliderServer{
    private static SliderServer mInstance;
    private HttpServer myServer;
    private Context context;

    public SliderServer(Context context) {
        this.context = context;
        myServer = new HttpServer(7716, (request, response) -> {
            response.getHeaders().add("Access-Control-Allow-Origin", "*");
            // Read once into a local, so that setListener(null) running between the check and the
            // call cannot lead to a null call.
            OnSliderServerListener listener = serverListener;
            if (request == null || listener == null) {
                response.send("{'SONUC':'Parametre Göndermediniz'}");
            } else {
                // The OK reply is sent only after onResponse returns; SliderActivity only posts
                // the work there, so OK does not mean the display has already changed.
                listener.onResponse(request, response);
                response.send("{'SONUC':'OK'}");
            }

            Runtime.getRuntime().gc();
            Runtime.getRuntime().runFinalization();
        });
        myServer.start();
    }

    private OnSliderServerListener serverListener;

    public static SliderServer getInstance(Context context) {
        if (mInstance == null) mInstance = new SliderServer(context);
        return mInstance;
    }

    public void start() {
        myServer.start();
    }

    public void stop() {
        myServer.stop();
    }

    public void setListener(OnSliderServerListener mListener) {
        this.serverListener = mListener;
    }

    public interface OnSliderServerListener {
        void onResponse(JsonObject request, AsyncHttpServerResponse response);
    }
}
