/*
 * Retrofit service for the shipment screens. list and onay send form-encoded field maps, while the
 * other calls carry their arguments as path segments and send no body. Each method only builds a
 * Call; nothing is sent until it is executed or enqueued, and paths resolve against the base URL
 * of the Retrofit instance that creates the service.
 */
package com.elvario.online.sevkiyat.sevketme.retrofit;

import com.elvario.online.sevkiyat.model.Sevkiyat;
import com.elvario.online.sevkiyat.model.SevkiyatSepet;
import com.elvario.retrofit.Result;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SevkEtme {

    @FormUrlEncoded
    @POST("sevkiyat/sevketme/liste")
    Call<List<Sevkiyat>> list(@FieldMap Map<String, String> param);

    @POST("sevkiyat/sevketme/sepetListe/{id}")
    Call<List<SevkiyatSepet>> sepetListe(@Path("id") int id);

    @FormUrlEncoded
    @POST("sevkiyat/sevketme/onay")
    Call<Result> onay(@FieldMap Map<String, String> parameter);

    /**
     * Path values are written as their string form, so an adet of 3 becomes the segment 3.0 and a
     * request of true becomes true.
     */
    @POST("sevkiyat/sevketme/adetAl/{belgeno}/{sp_no}/{adet}")
    Call<Result> adetAl(@Path("belgeno") int belgeno, @Path("sp_no") int spNo, @Path("adet") double adet);

    @POST("sevkiyat/sevketme/tutarHesapla/{belgeno}/{request}")
    Call<Result> tutarHesapla(@Path("belgeno") int belgeno, @Path("request") boolean request);

    @POST("sevkiyat/sevketme/depolastir/{belgeno}")
    Call<Result> depolastir(@Path("belgeno") int belgeno);

    @POST("sevkiyat/sevketme/irsaliyelestir/{belgeno}")
    Call<Result> irsaliyelestir(@Path("belgeno") int belgeno);

    @POST("sevkiyat/sevketme/faturalastir/{belgeno}")
    Call<Result> faturalastir(@Path("belgeno") int belgeno);

}
