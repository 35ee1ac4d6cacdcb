/*
 * Retrofit service declarations, created through RetrofitAPI.create, whose relative paths resolve
 * against the client's base URL. list posts form fields and returns a list of Fatura. The three
 * print calls return a Result whose message FaturaYazdirma prints. The last three act on one
 * record identified by st_id in the path, and odemeDegistir also sends a list of FaturaOdeme as
 * the body.
 */
package com.elvario.online.fatura.retrofit;

import com.elvario.online.fatura.models.Fatura;
import com.elvario.online.fatura.models.FaturaOdeme;
import com.elvario.retrofit.Result;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface FaturaApi {

    @FormUrlEncoded
    @POST("webposs/fatura/liste")
    Call<List<Fatura>> list(@FieldMap Map<String, String> fields);

    /**
     * Path order is type, design, document number, branch; the sonbelge variant puts a staff
     * number in third place.
     */
    @POST("yazdir/{belgeTuru}/{dizayn}/{belgeNo}/{sube}")
    Call<Result> yazdir (@Path("belgeTuru") String belgeTuru,
                         @Path("dizayn") int dizaynId,
                         @Path("belgeNo") int islemNo,
                         @Path("sube") int subeNo);

    @POST("sonbelgeyazdir/{belgeTuru}/{dizayn}/{personel}/{sube}")
    Call<Result> sonBelgeYazdir (@Path("belgeTuru") String belgeTuru,
                                 @Path("dizayn") int dizaynId,
                                 @Path("personel") int personelId,
                                 @Path("sube") int subeNo);

    @POST("websocketyazdir/{belgeTuru}/{dizayn}/{belgeNo}/{sube}")
    Call<Result> webSocketYazdir (@Path("belgeTuru") String belgeTuru,
                                  @Path("dizayn") int dizaynId,
                                  @Path("belgeNo") int islemNo,
                                  @Path("sube") int subeNo);

    @POST("webposs/faturaiptal/{id}")
    Call<Result> iptal(@Path("id") int st_id);

    @POST("webposs/yazarkasagonder/{id}")
    Call<Result> yazarKasaGonder(@Path("id") int st_id);

    @POST("webposs/odemedegis/{id}")
    Call<Result> odemeDegistir(@Path("id") int st_id, @Body List<FaturaOdeme> items);


}
