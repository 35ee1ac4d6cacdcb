/*
 * Wraps Retrofit calls and builds the Retrofit clients they run on. The static create and
 * createWithAuth methods configure one shared OkHttpClient.Builder with two-minute timeouts and a
 * header-adding interceptor, keep the built Retrofit in a static field and return a service proxy.
 * An instance pairs a Call with an OnCallListener, and call() reports onStart and then exactly one
 * of onComplete or onError. Both factory methods store the static context that the token-error
 * path later uses to start TokenDialogActivity, so one of them must run before call() meets such
 * an error.
 */
package com.elvario.retrofit;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvario.utils.Session;
import com.elvario.utils.TokenDialogActivity;
import com.elvario.utils.Tools;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitAPI<T> {
    /**
     * Shared by both factory methods and by every client they build, so timeouts and interceptors
     * set here carry from one call to the next.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    public static Retrofit retrofit;
    /**
     * Overwritten by each factory call; the last context passed in is the one used to start
     * TokenDialogActivity.
     */
    private static Context mContext;
    /**
     * Compared case-insensitively with the parsed error message in onResponse to detect an expired
     * or invalid token.
     */
    public static String ERROR_TOKEN = "Token Hatası.";

    /**
     * Leaves final, transient and static fields out of JSON, writes nulls explicitly and parses
     * loosely formed JSON.
     */
    private static Gson sExposeGson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .setLenient()
            .serializeNulls()
            .create();

    private OnCallListener<T> mOnCallListener;

    public RetrofitAPI(Call<T> call, OnCallListener<T> _onCallListener) {
        this.mCall = call;
        this.mOnCallListener = _onCallListener;
    }

    /**
     * Calls onStart before enqueueing, then hands the outcome to the listener on Retrofit's
     * callback thread.
     */
    public void call() {
        mOnCallListener.onStart();
        mCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, final Response<T> response) {
                // Covers only HTTP 2xx responses; any other status goes to the error branch.
                if (response.isSuccessful()) {
                    // api'den hatasız cevap alırsam
                    T called = response.body();

                    //eğer raw bir cevap almak istersek
                    Log.d("**RESPONSE**", "Response" + response.raw().toString());

                    // Logging only; if body() is null, toString throws here and is caught, so
                    // onComplete still runs with the null body.
                    try {
                        Log.d("**RESPONSE**", "Response" + response.body());
                        Log.d("**RESPONSE**", "Response" + response.body().toString());

                        Log.d("**RESPONSE**", "Response" + response.raw().toString());

                        //eğer raw bir cevap almak istersek
                        if (response.raw().networkResponse() != null) {
                            Log.d("**RESPONSE**", "Response" + response.raw().networkResponse().toString());
                        }

                        Log.d("**RESPONSE**", "Response" + response.raw());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mOnCallListener.onComplete(called);
                } else {
                    // api'den başarılı cevap alamadım
                    Error error = ErrorUtils.parseError(response);
                    // On a token error the dialog activity is launched and onError is still called
                    // afterwards with the same error.
                    if (error != null && error.message() != null && error.message().equalsIgnoreCase(ERROR_TOKEN)) {
                        Intent i = new Intent(mContext, TokenDialogActivity.class);
                        mContext.startActivity(i);
                        Log.d("**CONNECT**", "RETROFIT: " + error.message());
                    } else if (error == null) {
                        // Gives onError a non-null error when the error body cannot be parsed; the
                        // status code 5001 tells this case apart from transport failures.
                        error = new Error();
                        error.setMessage("Veri alınırken hata oluştu. Lütfen bizimle iletişime geçiniz.");
                        error.setStatusCode(5001);
                    }
                    mOnCallListener.onError(error);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // request atamadım cihaz inter'e bağlı mı vb
                Error error = new Error();
                // Transport failures such as no connection or a timeout get 500, with the
                // throwable's message appended to the text.
                error.setStatusCode(500);
                error.setMessage("Hata Oluştu:" + t.getMessage());

                mOnCallListener.onError(error);
            }
        });
    }

    private Call<T> mCall;

    /**
     * Builds a client that signs each request from the given credentials, for example customer 42
     * and user ali give the identity 42@ali.
     */
    @SuppressWarnings("deprecation")
    public static <T> T createWithAuth(Class<T> service, final Context _context, String customerNumber, String username, String password) {
        mContext = _context;
        String baseURL = Tools.getUrl(mContext);

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(sExposeGson));

        // Two minutes each for connecting, reading and writing, so a stalled request fails only
        // after that time.
        httpClient.readTimeout(2L, TimeUnit.MINUTES);
        httpClient.connectTimeout(2L, TimeUnit.MINUTES);
        httpClient.writeTimeout(2L, TimeUnit.MINUTES);
        // Drops interceptors left on the shared builder by earlier factory calls, so only this
        // credential interceptor is applied.
        httpClient.interceptors().clear();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Worked out on every request from the captured arguments and trimmed before it is
                // used as the header value.
                String basicAuthToken = Tools.basicAuthGenerate(customerNumber + "@" + username, password).trim();

                Request.Builder requestBuilder = original.newBuilder()
                        .header("Authorization", basicAuthToken)
                        .header("Accept", "application/json")
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();
        // Replaces the static retrofit field, so the most recent factory call decides which client
        // it holds.
        retrofit = builder.client(client).build();
        return retrofit.create(service);
    }

    /**
     * Builds a client that takes its Authorization header from the session-stored token.
     */
    @SuppressWarnings("deprecation")
    public static <T> T create(Class<T> service, final Context _context) {
        mContext = _context;

        String baseURL = Tools.getUrl(mContext);

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(sExposeGson));

        httpClient.readTimeout(2L, TimeUnit.MINUTES);
        httpClient.connectTimeout(2L, TimeUnit.MINUTES);
        httpClient.writeTimeout(2L, TimeUnit.MINUTES);

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Read from the session on each request, so a token saved later applies without
                // rebuilding the client.
                String basicAuthToken = new Session(mContext).getString("token", "");

                Request.Builder requestBuilder = original.newBuilder()
                        .header("Authorization", basicAuthToken)
                        .header("Accept", "application/json")
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();
        retrofit = builder.client(client).build();
        return retrofit.create(service);
    }

    /**
     * Callbacks that call() drives: onStart once, then either onComplete or onError.
     */
    public interface OnCallListener<T> {
        void onStart();

        void onComplete(T item);

        void onError(Error error);
    }

}
