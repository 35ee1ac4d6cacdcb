/*
 * Retrofit service with three POST endpoints under webposs/iade: one sends an IadeBody as the
 * request body, one sends a form-encoded field map, and one puts two integers into the URL path.
 */
package com.elvario.online.iade.retrofit;

import com.elvario.online.iade.models.IadeBelge;
import com.elvario.online.iade.models.IadeBody;
import com.elvario.online.iade.models.IadeSepet;
import com.elvario.retrofit.Result;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IadeApi {
    @POST("webposs/iade/kaydet")
    Call<Result> kaydet(
            @Body IadeBody body
    );

    /**
     * FieldMap only works together with FormUrlEncoded, and each map entry is sent as its own form
     * field.
     */
    @FormUrlEncoded
    @POST("webposs/iade/belgeliste")
    Call<List<IadeBelge>> list(
            @FieldMap Map<String, String> map
    );

    /**
     * Both integers are placed into the URL path, and no request body is sent.
     */
    @POST("webposs/iade/sepet/{id}/{urno}")
    Call<List<IadeSepet>> sepetList(
            @Path("id") int id,
            @Path("urno") int urno
    );
}
