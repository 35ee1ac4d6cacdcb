/*
 * Sends a form-encoded POST, either to the default endpoint or to a URL given with setUrl, and
 * parses the reply as JSON. A caller first fills mSetParams through a setParams overload. The
 * caller then either runs the task with execute, which checks connectivity, sends the request on a
 * background thread and reports through ConnectInterface, or calls executeSync or executeSyncJA on
 * a thread that may block. Both paths go through htppClient, which returns the body text or the
 * marker "Timeout". The Context is static and shared by every instance, while the parameters, URL
 * and timeout belong to each instance.
 */
package com.elvario.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection extends AsyncTask<String, String, String> {
    public interface ConnectInterface{
        void onPreLoad();
        void onComplete(JSONObject data);
        void onError(String message);
    }
    /**
     * Set by the constructor; the AsyncTask hooks call it on the main thread, but the executeSync
     * methods call onError on the caller's thread.
     */
    public ConnectInterface mConnectInterface = null;

    private List<NameValuePair> mSetParams;
    private static String URL = "https://shop.example/android/";
    /**
     * Because this field is static, the most recently constructed instance decides which
     * application context all instances use.
     */
    private static Context mContext;

    private String url = null;
    public HttpConnection(Context _context, ConnectInterface _connectInterface){
        mContext = _context.getApplicationContext();
        mConnectInterface = _connectInterface;
    }

    /**
     * Serves as both the connect timeout and the socket read timeout, in milliseconds.
     */
    private int timeout = 2000;

    @Override
    protected String doInBackground(String... param) {
        // Any strings passed to execute are ignored; the request is built entirely from the fields
        // set beforehand.
        return htppClient();
    }

    @Override
    protected void onPreExecute() {
        // A cancelled task skips doInBackground, and AsyncTask calls onCancelled instead of
        // onPostExecute, so onError is the only callback.
        if(!isNetworkAvailable(mContext)) {
            mConnectInterface.onError("İnternet bağlantınızı kontrol edin.");
            this.cancel(true);
        }
        else
            mConnectInterface.onPreLoad();
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty body triggers no callback at all.
        if(!TextUtils.isEmpty(result)) {
            // "Timeout" is the failure marker from htppClient and is reported only through onError.
            if (result.equalsIgnoreCase("Timeout")) {
                mConnectInterface.onError(result);
                return;
            }

            JSONObject jsonResult = null;
            try {
                jsonResult = new JSONObject(result);
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
            // Parse failures are only printed, so a null jsonResult is what signals that the text
            // was not a JSON object.
            if (jsonResult == null)
                mConnectInterface.onError("Gelen ver json formatında değil");
            else
                mConnectInterface.onComplete(jsonResult);

        }
    }

    public void setTimeout(int _time){
        this.timeout = _time;
    }
    public String htppClient(){
        HttpsTrustManager.allowAllSSL(mContext);

        HttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = timeout;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = timeout;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);


        HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
        // The client is rebuilt from the same connection manager and params, and getHttpsClient
        // returns null if that throws.
        mHttpClient = getHttpsClient(mHttpClient);
        // A URL from setUrl takes precedence over the default endpoint.
        HttpPost mHttpPost = new HttpPost(url==null?URL:url);

        String ServerResponse = "";

        try {
            // mSetParams must already have been set by a setParams call.
            mHttpPost.setEntity(new UrlEncodedFormEntity(mSetParams, HTTP.UTF_8));

            HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);

            ServerResponse = EntityUtils.toString(mHttpResponse.getEntity());
        } catch (IOException ee) {
            Log.d("Errorrr",ee.getMessage()==null?"asd":ee.getMessage());
            // Every IOException, not only a timeout, is turned into this marker.
            ServerResponse = "Timeout";
        }
        return ServerResponse;
    }
    /**
     * Runs on the calling thread, which on Android must not be the main thread. There is no
     * "Timeout" check here, so a failed request reaches the parser and is reported with the format
     * error; the method returns null for an empty or non-object body.
     */
    public JSONObject executeSync(){
        String result = htppClient();

        JSONObject jsonResult = null;
        if(!TextUtils.isEmpty(result)) {
            try {
                jsonResult = new JSONObject(result);
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
            if (jsonResult == null)
                mConnectInterface.onError("Gelen ver json formatında değil");
        }

        return jsonResult;
    }

    /**
     * Behaves like executeSync, but expects a top-level JSON array.
     */
    public JSONArray executeSyncJA(){
        String result = htppClient();
        JSONArray jsonResult = null;
        if(!TextUtils.isEmpty(result)){
            try {
                jsonResult = new JSONArray(result);
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
            if (jsonResult == null)
                mConnectInterface.onError("Gelen ver json formatında değil");
        }
        return jsonResult;
    }


    /**
     * Any exception while rebuilding the client yields null instead of a client.
     */
    public static HttpClient getHttpsClient(HttpClient client) {
        try {
            ClientConnectionManager ccm = client.getConnectionManager();

            return new DefaultHttpClient(ccm, client.getParams());
        } catch (Exception ex) {
            return null;
        }
    }

    // Parameter names and values are sent encrypted as hex strings.
    public void setParams(String _module,String _class,String _method,String _parameters,String _params_type){

        // Only the plain values are logged, never _parameters.
        Log.d("Params",String.valueOf(_module));
        Log.d("Params",String.valueOf(_class));
        Log.d("Params",String.valueOf(_method));
        Log.d("Params",String.valueOf(_params_type));
        MCrypt mcrypt = new MCrypt();
        if(_module == null)
            _module = "main";
        Session mSession = new Session(mContext);
        // The session token is read again on every call, with an empty string as the default.
        String token = mSession.getString("token","");
        String module = "";
        String class_ = "";
        String method = "";
        String params_type = "";
        String st_module = "";
        String st_class = "";
        String st_method = "";
        String st_parameters = "";
        String st_params_type = "";
        String st_token = "";
        // Each name and value is encrypted and hex-encoded separately. If one encryption throws,
        // the remaining strings keep their empty defaults and the pairs are still built.
        try {
            module = MCrypt.bytesToHex(mcrypt.encrypt(_module));
            st_module = MCrypt.bytesToHex(mcrypt.encrypt("module"));
            class_ = MCrypt.bytesToHex(mcrypt.encrypt(_class));
            st_class = MCrypt.bytesToHex(mcrypt.encrypt("class"));
            method = MCrypt.bytesToHex(mcrypt.encrypt(_method));
            st_method= MCrypt.bytesToHex(mcrypt.encrypt("method"));
            // The name is encrypted only when a parameters value exists; the value itself is sent
            // without encryption.
            st_parameters = _parameters!=null?MCrypt.bytesToHex(mcrypt.encrypt("parameters")):"";
            if(_params_type != null) {
                params_type = MCrypt.bytesToHex(mcrypt.encrypt(_params_type));
                st_params_type = MCrypt.bytesToHex(mcrypt.encrypt("param_type"));
            }
            if(token != null) {
                token = MCrypt.bytesToHex(mcrypt.encrypt(token));
                st_token = MCrypt.bytesToHex(mcrypt.encrypt("token"));
            }

        } catch (Exception eee){
            eee.printStackTrace();
        }
        // Replaces any earlier list, so the last setParams call wins; the order is module, class,
        // method, optional parameters, optional type, token.
        mSetParams = new ArrayList<>();
        mSetParams.add(new BasicNameValuePair(st_module, module));
        mSetParams.add(new BasicNameValuePair(st_class, class_));
        mSetParams.add(new BasicNameValuePair(st_method, method));
        if(_parameters!=null)
            mSetParams.add(new BasicNameValuePair(st_parameters, _parameters));
        // This pair is added only when _params_type is given.
        if(_params_type!=null)
            mSetParams.add(new BasicNameValuePair(st_params_type, params_type));
        mSetParams.add(new BasicNameValuePair(st_token, token));
    }
    /**
     * In this JSON variant a null method gives an empty name and value, the object is sent as its
     * toString text, and the type pair always carries the encrypted "json".
     */
    public void setParams(String _module, String _class, String _method, JSONObject _parameters){
        MCrypt mcrypt = new MCrypt();
        if(_module == null)
            _module = "main";
        Session mSession = new Session(mContext);
        String token = mSession.getString("token","");
        String module = "";
        String class_ = "";
        String method = "";
        String params_type = "";
        String st_module = "";
        String st_class = "";
        String st_method = "";
        String st_parameters = "";
        String st_params_type = "";
        String st_token = "";
        try {
            module = MCrypt.bytesToHex(mcrypt.encrypt(_module));
            st_module = MCrypt.bytesToHex(mcrypt.encrypt("module"));
            class_ = MCrypt.bytesToHex(mcrypt.encrypt(_class));
            st_class = MCrypt.bytesToHex(mcrypt.encrypt("class"));
            method = _method!=null? MCrypt.bytesToHex(mcrypt.encrypt(_method)):"";
            st_method= _method!=null?MCrypt.bytesToHex(mcrypt.encrypt("method")):"";
            st_parameters = _parameters!=null?MCrypt.bytesToHex(mcrypt.encrypt("parameters")):"";
            params_type = MCrypt.bytesToHex(mcrypt.encrypt("json"));
            st_params_type = MCrypt.bytesToHex(mcrypt.encrypt("param_type"));
            if(token != null) {
                token = MCrypt.bytesToHex(mcrypt.encrypt(token));
                st_token = MCrypt.bytesToHex(mcrypt.encrypt("token"));
            }

        } catch (Exception eee){
            eee.printStackTrace();
        }
        mSetParams = new ArrayList<>();
        mSetParams.add(new BasicNameValuePair(st_module, module));
        mSetParams.add(new BasicNameValuePair(st_class, class_));
        mSetParams.add(new BasicNameValuePair(st_method, method));
        if(_parameters!=null)
        mSetParams.add(new BasicNameValuePair(st_parameters, _parameters.toString()));
        mSetParams.add(new BasicNameValuePair(st_params_type, params_type));
        mSetParams.add(new BasicNameValuePair(st_token, token));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true whenever an active network exists; it does not test whether the server can
        // be reached.
        return activeNetworkInfo != null;
    }

    public void setParams(ArrayList _mSetParams) {
        // Stores the caller's list as it is, replacing any list built by the other overloads.
        this.mSetParams = _mSetParams;
    }

    public void setUrl(String _url) {
        this.url = _url;
    }
}
