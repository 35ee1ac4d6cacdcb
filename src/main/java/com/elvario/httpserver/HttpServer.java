/*
 * Runs a local HTTP server that accepts a POST on "/" with a URL-encoded form body. Each form
 * value is parsed as JSON and stored under its field name in one JsonObject, which is passed with
 * the response to the current listener; the listener is expected to write the response. The port
 * is kept from the constructor until start listens on it, and close stops the server.
 */
package com.elvario.httpserver;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import com.koushikdutta.async.http.NameValuePair;

import java.util.Iterator;

public class HttpServer extends AsyncHttpServer {

    public interface OnHttpRequestListener{

        void onRequest(JsonObject jsonObject, AsyncHttpServerResponse response);
    }

    private int serverPort;
    private OnHttpRequestListener listener;

    public HttpServer(int port, OnHttpRequestListener mListener){

        // The handler reads the listener field at request time, so a listener set later through
        // setListener takes over for later requests.
        this.post("/", (request, response) -> {

            // The cast expects a URL-encoded form body; a request with any other body type makes
            // it throw ClassCastException.
            UrlEncodedFormBody req = (UrlEncodedFormBody) request.getBody();
            Iterator<NameValuePair> keyValuePairs = req.get().iterator();

            JsonObject jo = new JsonObject();

            for(NameValuePair key : req.get()){

                String name = key.getName();
                String value = key.getValue();

                // Each value must parse as JSON: a field count=5 becomes {"count":5} and
                // items=[1,2] becomes an array; a repeated field name keeps only its last value.
                jo.add(name, new JsonParser().parse(value));

            }

            listener.onRequest(jo, response);
        });

        this.serverPort = port;
        this.listener = mListener;
    }

    public void setListener(OnHttpRequestListener mListener){
        this.listener = mListener;
    }

    public void start(){
        // The error callback is set after listen; errors are only logged, not passed to the
        // listener.
        this.listen(serverPort);

        this.setErrorCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {

                Log.d("Server EX***", String.valueOf(ex));
            }
        });
    }

    public void close(){
        this.stop();
    }
}
