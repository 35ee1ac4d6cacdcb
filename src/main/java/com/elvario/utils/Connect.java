/*
 * Builds POST requests, sends them through a shared Volley queue and returns the JSON response.
 * Callers set the target by appending path segments with setParams or replacing it with setUrl.
 * They also choose the form parameters, optional basic-auth credentials and timeout. requestStart
 * then delivers the result asynchronously through ConnectInterface, while syncronRequest blocks
 * for it. The Authorization header uses the credentials when both are set and the stored session
 * token otherwise.
 */
package com.elvario.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class Connect {
    public ConnectInterface mConnectInterface = null;
    /**
     * Static, so every instance uses the context of the most recently constructed one.
     */
    private static Context mContext;
    private HashMap<String, String> mSetParams = new HashMap<>();
    /**
     * Starts as Tools.getUrl and grows with each setParams call. It is the target unless url is
     * set.
     */
    private String URL;
    /**
     * When non-null, this replaces URL entirely as the request target.
     */
    private String url = null;
    private boolean internetControl = true;
    /**
     * Per-attempt timeout in milliseconds for DefaultRetryPolicy. With the default 2000 and
     * backoff 1, the single retry gets 2000 + 2000 × 1 = 4000 ms.
     */
    private int timeout = 2000;

    public String mAuthUserName;
    public String mAuthPassowrd;


    private Connect mConnectInstance;

    public static String AUTH_ERROR = "Token hatası.";
    public static String TIMEOUT_ERROR = "Timeout Error";

    public interface ConnectInterface {
        void onComplete(JSONObject jsonObject);

        void onError(String error);
    }

    public Connect(Context context) {
        URL = Tools.getUrl(context);
        mContext = context;
    }

    public Connect(Context context, final ConnectInterface _connectInterface) {
        URL = Tools.getUrl(context);
        mContext = context;
        mConnectInterface = _connectInterface;
    }

    /**
     * Appends MODULE/CLASS[/METHOD] to the URL.
     */
    public void setParams(final String module, final String _class, String method, String params, String paramType) {


        // No separator is inserted before module, and repeated calls keep appending. For module
        // "a", class "b" and method "c", the URL gains "a/b/c".
        URL += module + "/" + _class;
        if (method != null) {
            URL += "/" + method;
        }

        // The parameter map is replaced only when params is non-null; otherwise earlier parameters
        // stay.
        if (params != null) {
            mSetParams = new HashMap<>();
            mSetParams.put("parameters", params);
            mSetParams.put("param_type", paramType);

        }

    }

    /**
     * Follows the same path rule as the other overload, but serializes the JSON object into the
     * parameters field and fixes param_type to json.
     */
    public void setParams(String module, String _class, String method, JSONObject jsonObject) {
        // POST PARAMETERS

        URL += module + "/" + _class;
        if (method != null) {
            URL += "/" + method;
        }

        if (jsonObject != null) {
            mSetParams = new HashMap<>();
            mSetParams.put("parameters", jsonObject.toString());
            mSetParams.put("param_type", "json");

        }
    }

    /**
     * Appends a caller-built path verbatim, e.g. "mod/cls/method".
     */
    public void setParams(String pairString, JSONObject jsonObject) {

        URL += pairString;

        if (jsonObject != null) {
            mSetParams = new HashMap<>();
            mSetParams.put("parameters", jsonObject.toString());
            mSetParams.put("param_type", "json");

        }
    }

    /**
     * Uses the caller's map directly as the form parameters, without the parameters/param_type
     * wrapping.
     */
    public void setParams(HashMap hashMap) {
        mSetParams = hashMap;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only checks that some network is active, through the application context. It does not check
     * that the network reaches the server.
     */
    public static boolean isNetworkAvailable(Context context) {
        Context mContext = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null;
    }

    public void setInternetControl(boolean control) {
        this.internetControl = control;
    }


    /**
     * Every outcome goes through mConnectInterface, so it must be set, as the two-argument
     * constructor does. If no network is active and the stored ethernet flag is off, no request is
     * sent.
     */
    public void requestStart() {

        boolean ethernetDurum = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(WebpossAyar.ETHERNET_DURUM, false);

        if (!isNetworkAvailable(mContext) && !ethernetDurum) {
            mConnectInterface.onError("İnternet bağlantınızı kontrol edin.");
        } else {


            final Session session = new Session(mContext);
            // Read once here and captured by getHeaders, so later session changes do not affect
            // this request.
            String token = session.getString("token", "");

            HttpsTrustManager.allowAllSSL(mContext);

            CustomRequest request = new CustomRequest(Request.Method.POST, url == null ? URL : url, mSetParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mConnectInterface.onComplete(response);
                        }

                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // With no HTTP response, the failure happened at the transport level.
                            // Timeouts map to TIMEOUT_ERROR and anything else to a generic
                            // message.
                            if (error.networkResponse == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    mConnectInterface.onError(TIMEOUT_ERROR);
                                } else {
                                    mConnectInterface.onError("Kritik hata. Websocket sunucusunda hata oluştu.");
                                }
                                return;
                            }

                            Log.d("**CONNECT** 155", "Connect.java: " + error.getMessage());

                            // Volley raises AuthFailureError for HTTP 401 and 403. The token
                            // dialog opens and the token is marked invalid only when both
                            // credentials are empty.
                            if (error.getClass().equals(AuthFailureError.class)) {
                                mConnectInterface.onError(AUTH_ERROR);

                                if (TextUtils.isEmpty(mAuthUserName) && TextUtils.isEmpty(mAuthPassowrd)) {
                                    Intent intent = new Intent(mContext, TokenDialogActivity.class);
                                    // NEW_TASK is required to start an activity from a
                                    // non-activity context.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);

                                    session.putBoolean("tokenValidity", false);
                                    session.commit();
                                }
                            } else {
                                // Other HTTP errors are reported with an empty message.
                                mConnectInterface.onError("");
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    if (!TextUtils.isEmpty(mAuthUserName) && !TextUtils.isEmpty(mAuthPassowrd)) {
                        headers.put("Authorization", generateToken());
                    } else {
                        headers.put("Authorization", token);
                    }

                    return headers;
                }
            };

            // request timeout with a single retry
            request.setRetryPolicy(new DefaultRetryPolicy(
                    timeout,
                    1,
                    1f));
            // Volley delivers the response and error listeners on the main thread.
            MySingleton.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * Blocks the caller until a result arrives. Because Volley delivers on the main thread, this
     * must run off it. Returns null on error or interruption, and unlike requestStart it skips the
     * network check.
     */
    public JSONObject syncronRequest(){
        Session session = new Session(mContext);
        final String token = session.getString("token", "");
        JSONObject response  = null;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url == null ? URL : url, mSetParams, future,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("**CONNECT**", "CONNECT: "+error.getMessage());
                        // Completing the future with the error makes get throw ExecutionException
                        // instead of waiting.
                        future.onErrorResponse(error);

                        // Here the token dialog opens on any auth failure, whatever the
                        // credentials.
                        if (error.getClass().equals(AuthFailureError.class)) {
                            Intent intent = new Intent(mContext, TokenDialogActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);

                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                if (!TextUtils.isEmpty(mAuthUserName) && !TextUtils.isEmpty(mAuthPassowrd)) {
                    headers.put("Authorization", generateToken());
                } else {
                    headers.put("Authorization", token);
                }

                return headers;
            }
        };

        // request timeout with a single retry
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                1,
                1f));
        MySingleton.getInstance(mContext).addToRequestQueue(jsonRequest);

        try {
            response = future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that future.get cleared.
            Thread.currentThread().interrupt();
            Log.d("**CONNECT**", "CONNECT: interrupted", e);
        } catch (ExecutionException e) {
            Log.d("**CONNECT**", "CONNECT: " + e.getMessage(), e);
        }

        return response;
    }


    public void setTimeout(int t) {
        this.timeout = t;
    }

    public void setAuthPassowrd(String authPassowrd) {
        this.mAuthPassowrd = authPassowrd;
    }

    public void setAuthUserName(String authUserName) {
        this.mAuthUserName = authUserName;
    }

    /**
     * Builds an HTTP Basic header value. For user "a" and password "b", this gives "Basic YTpi".
     */
    private String generateToken() {
        String auth = mAuthUserName + ":" + mAuthPassowrd;
        byte[] data = auth.getBytes();
        byte[] base64 = Base64.encode(data, Base64.NO_WRAP);
        String authBase64 = new String(base64);
        return "Basic " + authBase64;
    }


}
