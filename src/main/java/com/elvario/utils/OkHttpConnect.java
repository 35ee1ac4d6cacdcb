/*
 * Sends HTTP requests with OkHttp and returns the body as a JSONObject, either blocking in
 * callJsonSync or through an OnCallback in callJsonAsync. The address is the base from
 * Tools.getUrl plus a path added by setParams, unless setUrl gave a non-empty one. A body set by
 * setParams or setParamas makes the call a POST; otherwise it is a GET. Each call sends the
 * Session value stored under "token" as the Authorization header, and keyed async calls are
 * tracked in a static list shared by every instance.
 */
package com.elvario.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpConnect {
    private String url;
    private RequestBody formBody;

    private OkHttpClient client;


    private static List<String> asyncRequests = Collections.synchronizedList(new ArrayList<>());

    private String URL;

    public OkHttpConnect(Context c, int _timeout){
        URL = Tools.getUrl(c);
        client = new OkHttpClient.Builder()
                .connectTimeout(_timeout, TimeUnit.SECONDS)
                .writeTimeout(_timeout, TimeUnit.SECONDS)
                .readTimeout(_timeout, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpConnect(Context c, int _timeout, int _connectimeout){
        URL = Tools.getUrl(c);
        client = new OkHttpClient.Builder()
                .connectTimeout(_connectimeout, TimeUnit.SECONDS)
                .writeTimeout(_timeout, TimeUnit.SECONDS)
                .readTimeout(_timeout, TimeUnit.SECONDS)
                .build();
    }

    public void setUrl(String _url){
        this.url = _url;
    }

    /**
     * Appends to URL on every call, with no separator before the module: module m, class c and
     * method x give base + "m/c/x", and a null method gives base + "m/c". A second call adds to
     * the path again. No body is built when _params is null.
     */
    public void setParams(String _module, String _class, String _method, String _params, String params_type){
        URL += _module + "/" + _class;
        if(_method != null){
            URL += "/" + _method;
        }

        if(_params != null){

            formBody = new FormBody.Builder()
                    .add("parameters", _params)
                    .add("param_type", params_type)
                    .build();
        }
    }

    public void setParamas(RequestBody requestBody){
        formBody = requestBody;
    }

    /*
     * senkron json data çekme işlemini yapar..
     * @return JSONObject
     */
    public JSONObject callJsonSync(){
        JSONObject object = null;
        Session session = new Session(Tools.c);
        String token = session.getString("token", "");
        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Authorization", token)
                .url(TextUtils.isEmpty(url) ? URL : url );
        if (formBody != null) requestBuilder.post(formBody);

        Request request = requestBuilder.build();

        String str = "";
        try {

            // execute blocks the calling thread until the response arrives or a timeout set in the
            // constructor passes.
            Response response = client.newCall(request).execute();
            str = response.body().string();

            object = new JSONObject(str);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A body that is not a JSON object is tried as an array, and a non-empty one comes
            // back wrapped under the key "Array". An empty array, other text or an IOException
            // returns null.
            try {
                JSONArray jarray = new JSONArray(str);
                if(jarray.length() > 0){
                    object = new JSONObject();
                    object.put("Array",jarray);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        return object;
    }

    /**
     * asenkron json data çekme işlemini yapar..
     * @param onCallback
     * @param requestKey
     */
    public void callJsonAsync(OnCallback onCallback, String requestKey){
                Session session = new Session(Tools.c);
        String token = session.getString("token", "");
        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Authorization", token)
                .url(TextUtils.isEmpty(url) ? URL : url );
        if (requestKey != null){
            requestBuilder.tag(requestKey);
            // The check and the add happen under one lock, so two calls with the same key cannot
            // both pass. A duplicate returns here without calling either callback method.
            synchronized (asyncRequests) {
                if (asyncRequests.contains(requestKey)){
                    Log.d("****asyncRequests****",requestKey+" dublicated");
                    return;
                }else{
                    asyncRequests.add(requestKey);
                }
            }
        }
        if (formBody != null) requestBuilder.post(formBody);

        Request request = requestBuilder.build();

        // The callbacks run on an OkHttp worker thread, not the Android main thread. Both paths
        // remove the key, so it can be sent again.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                asyncRequests.remove(requestKey);
                onCallback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                asyncRequests.remove(requestKey);
                try {
                    JSONObject jObj = new JSONObject(response.body().string());
                    // A statusCode of -1 goes to onError with the server's message instead of to
                    // onResponse. Any other value, or no statusCode at all, passes the object on.
                    if (jObj.has("statusCode")){
                        int statusCode =jObj.getInt("statusCode");
                        String message = jObj.getString("message");
                        if (statusCode == -1){
                            onCallback.onError(new IOException(message));
                            Log.d("**CONNECT**","OKHTTP: " + message );
                            if (message.equalsIgnoreCase(Connect.AUTH_ERROR)){
                                Intent intent = new Intent(Tools.c,TokenDialogActivity.class);
                                // The flag is needed to start an activity from a context that is
                                // not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Tools.c.startActivity(intent);
                            }
                            return;
                        }
                    }
                    onCallback.onResponse(jObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onCallback.onError(new IOException("Veri json formatında değil"));
                }
            }
        });
    }
    public interface OnCallback{
        public void onResponse(JSONObject jObj);
        public void onError(IOException e);
    }



}
