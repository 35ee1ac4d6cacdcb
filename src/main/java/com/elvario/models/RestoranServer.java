/*
 * Runs an HTTP server on port 7715 that takes JSON requests. The "request" field names a handler,
 * and reflection finds the method "_"+name that takes (JsonObject, AsyncHttpServerResponse).
 * Handlers work on tables, documents and basket lines through Belge, Sepet and RestoranMasa.
 * Several of them post a Yazdirma print job to the main thread and send their reply later from its
 * callbacks. Every reply goes through response(), which sends it and then passes the request,
 * including any properties a handler added such as insertNewBelge or oncekiMasa, to the registered
 * listener. Replies are JSON-like text with unquoted keys.
 */
package com.elvario.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.elvario.httpserver.HttpServer;
import com.elvario.utils.Session;
import com.elvario.utils.Yazdirma;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoranServer {

    /**
     * getInstance replaces this on every later call, so handlers build their models with the
     * latest context passed in.
     */
    public Context context;
    private HttpServer httpServer;

    private static RestoranServer mInstance;
    private OnWebSocketListener onWebSocketListener;
    private OnRestoranServerListener serverListener;
    private Session mSession;

    boolean mInsertNewBelge = false;

    public RestoranServer(Context context) {
        mSession = new Session(context);
        this.context = context;
        httpServer = new HttpServer(7715, (request, response) -> {

            String methodName = request.get("request").getAsString();

            // The "request" field selects the "_"-prefixed handler method by name
            try {
                // getDeclaredMethod sees only methods declared in this class, private ones
                // included, so _masaTasi is reachable. An unknown name, a missing field or an
                // exception thrown by a handler (wrapped by invoke) all end in the catch.
                Method method = getClass().getDeclaredMethod("_" + methodName, JsonObject.class, AsyncHttpServerResponse.class);
                method.invoke(this, request, response);
            } catch (Exception e) {
                e.printStackTrace();
                // -9999 is the generic failure code sent to the client.
                response(request, response, "{sonuc: -9999}");
            }
        });
        httpServer.start();
    }

    /**
     * Sends the reply first and then calls the listener, passing the request object itself so the
     * listener sees any properties the handler added.
     */
    private void response(JsonObject request, AsyncHttpServerResponse response, String res) {
        response.send(res);
        if (serverListener != null) {
            serverListener.onResponse(request, response);
        }
    }

    /**
     * Opens a table for a staff member. If the table has a document that is unowned or owned by
     * the caller, it returns that document's number. If another person owns it, it returns that
     * person's name as well. If there is no document, it creates one owned by the caller and marks
     * insertNewBelge. Example: masa 5 with a document owned by staff 7, asked by staff 3, gives
     * {personel: "<name of 7>", belgeNo: id}.
     */
    public void _control(JsonObject request, AsyncHttpServerResponse response) {
        int masa = request.get("masa").getAsInt();
        int personel = request.get("personel").getAsInt();

        Belge belge = new Belge(context).getRestoranBelgeWithCarino(masa);

        // bl_crno > 0 is taken as "this table already has an open document"; otherwise the lookup
        // result is replaced by a new Belge.
        if (belge.bl_crno > 0) {
            if (belge.bl_pskul <= 0 || belge.bl_pskul == personel) {
                response(request, response, "{belgeNo: " + belge.bl_id + " }");
            } else {
                Personel oPersonel = new Personel(context).get(belge.bl_pskul);
                response(request, response, "{personel: \"" + oPersonel.getAdi() + "\", belgeNo: " + belge.bl_id + "}");
            }
        } else {
            belge = new Belge(context);
            belge.bl_crno = masa;
            belge.bl_aciklama = "Restoran Ekran";
            belge.bl_psno = personel;
            belge.bl_pskul = personel;
            long belgeNo = belge.create(Belge.RESTORAN_SATIS);
            request.addProperty("insertNewBelge", true);
            response(request, response, "{belgeNo: " + belgeNo + " }");
        }
    }

    /**
     * Prints a slip for one basket line through Yazdirma and deletes the line only in onComplete,
     * replying with the delete result. On a print error or when nothing was printed, the line
     * stays and the reply is -1.
     */
    public void _satirIptal(JsonObject request, AsyncHttpServerResponse response) {
        int sepetId = request.get("id").getAsInt();
        Sepet sepet = new Sepet(context).get(sepetId);

        Yazdirma yazdirma = new Yazdirma(context, 1, mSession.getInt("sube", 0), (int) sepet.sp_belgeid, "Adisyon");
        yazdirma.setSatircik(((int) sepet.sp_id));
        // Requests arrive on the server's own thread; the print task (an AsyncTask with a progress
        // dialog) must start on the main one.
        new Handler(Looper.getMainLooper()).post(yazdirma::execute);
        yazdirma.setListener(new Yazdirma.YazdirmaListener() {
            @Override
            public void onError(int errorCode, List<Integer> listHataliYazicilar, List<Yazdirma.SepetSatir> sepetSatirlar) {
                response(request, response, "{sonuc: -1}");
            }

            @Override
            public void onComplete() {
                long sonuc = sepet.delete(sepet.sp_id);
                response(request, response, "{sonuc: " + sonuc + "}");
            }

            @Override
            public void onCompleteWithoutPrint() {
                response(request, response, "{sonuc: -1}");
            }
        });

    }

    /**
     * siparisGuncelle saves the order from the request and returns the document id; a value of 0
     * or less gives reply -2. On success the document status becomes "A" and the adisyon is
     * printed. A full print marks that document's basket lines through updateDurum. A print error
     * marks only the lines whose printer did not fail.
     */
    public void _insert(JsonObject request, AsyncHttpServerResponse response) {
        RestoranMasa masa = new RestoranMasa(context);

        long insert_id = masa.siparisGuncelle(request);

        if (insert_id > 0) {
            Belge belge = new Belge(context).get(insert_id);
            belge.updateDurum("A");
            Yazdirma yazdirma = new Yazdirma(context, 1, mSession.getInt("sube", 0), (int) insert_id, "Adisyon");
            new Handler(Looper.getMainLooper()).post(yazdirma::execute);
            yazdirma.setListener(new Yazdirma.YazdirmaListener() {
                @Override
                public void onError(int errorCode, List<Integer> listHataliYazicilar, List<Yazdirma.SepetSatir> sepetSatirlar) {
                    updateSepetDurum(sepetSatirlar, listHataliYazicilar);

                    StringBuilder sb = new StringBuilder();
                    if (listHataliYazicilar != null) {
                        for (int index : listHataliYazicilar) {
                            // index + 1 turns each entry into a one-based label, e.g. failures [0,
                            // 2] give "1. …" and "3. …" lines joined by newlines and trimmed.
                            sb.append(index + 1).append(". Network yazıcıya veri gönderilemedi.").append("\n");
                        }
                        response(request, response, "{sonuc: -1, yaziciHata: \"" + sb.toString().trim() + "\"}");
                    }
                }

                @Override
                public void onComplete() {
                    Sepet sepet = new Sepet(context);
                    sepet.updateDurum(((int) insert_id));

                    response(request, response, "{sonuc: " + insert_id + "}");
                }

                @Override
                public void onCompleteWithoutPrint() {
                    response(request, response, "{sonuc: -1}");
                }
            });
        } else {
            response(request, response, "{sonuc: -2}");
        }
    }

    /**
     * Cancels the table's document and prints the cancellation. After a full print it replies with
     * bl_id and then deletes the document. If the print fails or nothing was printed, geriAl
     * undoes the cancellation before the -1 reply.
     */
    public void _iptal(JsonObject request, AsyncHttpServerResponse response) {
        int masa = request.get("masa").getAsInt();

        Belge belge = new Belge(context).getRestoranBelgeWithCarino(masa);
        new Belge(context).iptal(belge.bl_id);

        Yazdirma yazdirma = new Yazdirma(context, 1, mSession.getInt("sube", 0), belge.bl_id, "Adisyon");
        new Handler(Looper.getMainLooper()).post(yazdirma::execute);
        yazdirma.setListener(new Yazdirma.YazdirmaListener() {
            @Override
            public void onError(int errorCode, List<Integer> listHataliYazicilar, List<Yazdirma.SepetSatir> sepetSatirlar) {
                updateSepetDurum(sepetSatirlar, listHataliYazicilar);
                StringBuilder sb = new StringBuilder();

                if (listHataliYazicilar != null) {
                    for (int index : listHataliYazicilar) {
                        sb.append(index + 1).append(". Network yazıcıya veri gönderilemedi.").append("\n");
                    }

                    new Belge(context).geriAl(belge.bl_id);
                    response(request, response, "{sonuc: -1, yaziciHata: \"" + sb.toString().trim() + "\"}");
                }
            }

            @Override
            public void onComplete() {
                // The reply is sent before the delete, so the client gets bl_id for a document
                // that is removed right after.
                response(request, response, "{sonuc: " + belge.bl_id + "}");
                new Belge(context).delete(belge.bl_id);
            }

            @Override
            public void onCompleteWithoutPrint() {
                new Belge(context).geriAl(belge.bl_id);
                response(request, response, "{sonuc: -1}");
            }
        });
    }

    public void _vazgec(JsonObject request, AsyncHttpServerResponse response) {
        int masa = request.get("masa").getAsInt();
        // Clears the owning staff (sets it to 0) on the table's document so another device can
        // open it, and uses the returned document number for the check below.
        long belgeNo = new Belge(context).updatePsWithCrno(masa, 0);

        Sepet sepet = new Sepet(context);
        // Eğer belgede satır kalmadıysa bu belgeyi sil aksi halde belgenin durumunu A olarak güncelle.
        if (sepet.getSepet(belgeNo).size() > 0) {
            new Belge(context).get(belgeNo).updateDurum("A");
        } else {
            new Belge(context).delete(belgeNo);
        }

        response(request, response, "{succes: true}");
    }

    public void _list(JsonObject request, AsyncHttpServerResponse response) {
        response(request, response, new RestoranMasa(context).siparisList(request).toString());
    }

    public void _siparisDurumUpdate(JsonObject request, AsyncHttpServerResponse response) {
        // Sets the order status of one basket line by sp_id and replies success whatever the
        // update changed.
        String siparisDurum = request.get("sp_siparisdurum").getAsString();
        int sp_id = request.get("sp_id").getAsInt();

        Sepet sepet = new Sepet(context);
        sepet.sp_id = sp_id;
        sepet.updateSiparisDurum(siparisDurum);

        response(request, response, "{success: true}");
    }

    /**
     * Sends the full document JSON only when the document is unowned or owned by the requester.
     * Then it claims the document for the requester and sets status "P". Otherwise the reply is an
     * error naming the current owner.
     */
    public void _belge(JsonObject request, AsyncHttpServerResponse response) {
        int belgeNo = request.get("belge_no").getAsInt();
        int personelNo = request.get("personel").getAsInt();

        Belge belge = new Belge(context).get(belgeNo);

        if (belge.bl_pskul <= 0 || belge.bl_pskul == personelNo) {
            String belgeJson = null;
            try {
                belgeJson = new Belge(context).getBelgeJson(belgeNo, Belge.BELGE_ONLINE);
            } catch (JSONException e) {
                e.printStackTrace();
                response(request, response, "{sonuc: -9999}");
                return;
            }

            response(request, response, belgeJson);

            // The reply goes out before the claim is written. updatePsKul returns the Belge, which
            // allows the chained updateDurum.
            new Belge(context).get(belgeNo).updatePsKul(personelNo).updateDurum("P");
        } else {
            Personel oPersonel = new Personel(context).get(belge.bl_pskul);
            response(request, response, "{error: \"Belge " + oPersonel.getAdi() + " kullanıcısı tarafından düzenlenmektedir.\"}");
        }
    }

    /**
     * siparisNo is the document being merged and belgeNo the target. The source table's id is
     * stored as oncekiMasa in the request before masaBirlestir runs, because the merge changes the
     * source document's table.
     */
    public void _masaBirlestir(JsonObject request, AsyncHttpServerResponse response) {
        int belgeNo = request.get("siparisNo").getAsInt();
        int hedefBelgeNo = request.get("belgeNo").getAsInt();

        RestoranMasa restoranMasa = new RestoranMasa(context);
        request.addProperty("oncekiMasa", restoranMasa.getMasaIdWithCrNo(new Belge(context).get(belgeNo).bl_crno));
        new RestoranMasa(context).masaBirlestir(belgeNo, hedefBelgeNo);

        response(request, response, "{succes: true}");
    }

    /**
     * Private, but reached through the reflective lookup like the public handlers. The previous
     * table id is recorded before masaTasi moves the document to cari crNo.
     */
    private void _masaTasi(JsonObject request, AsyncHttpServerResponse response) {
        int belgeNo = request.get("siparisNo").getAsInt();
        int crNo = request.get("cariNo").getAsInt();

        RestoranMasa restoranMasa = new RestoranMasa(context);
        Belge belge = new Belge(context);
        request.addProperty("oncekiMasa", restoranMasa.getMasaIdWithCrNo(belge.get(belgeNo).bl_crno));
        new RestoranMasa(context).masaTasi(belgeNo, crNo);

        response(request, response, "{succes: true}");
    }

    /**
     * Marks a line as printed only when its printer number is not among the failed ones. Example:
     * failed [2] with lines on printers 1 and 2 means only the printer-1 line gets
     * updateSatirDurum.
     */
    private void updateSepetDurum(List<Yazdirma.SepetSatir> sepetSatirlari, List<Integer> listHataliYazicilar) {
        for (Yazdirma.SepetSatir satir : sepetSatirlari) {
            boolean network_durum = true;

            for (int yaziciNo : listHataliYazicilar) {
                if (satir.mYaziciNo == yaziciNo) {
                    network_durum = false;
                }
            }

            if (network_durum) {
                Sepet oSepet = new Sepet(context);
                oSepet.updateSatirDurum(satir.mSepetId);
            }
        }
    }

    /**
     * The first call builds the instance, which starts the server; later calls only swap in the
     * new context and return the same server.
     */
    public static RestoranServer getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RestoranServer(context);
        } else {
            mInstance.context = context;
        }
        return mInstance;
    }

    public void start() {
        httpServer.start();
    }

    public void stop() {
        httpServer.stop();
    }

    /**
     * Called after every reply with the request object, which may carry extra properties added by
     * the handler.
     */
    public interface OnRestoranServerListener {
        void onResponse(JsonObject request, AsyncHttpServerResponse response);
    }

    public void setListener(OnRestoranServerListener serverListener) {
        this.serverListener = serverListener;
    }

    public interface OnWebSocketListener {
        void onReceive(JSONObject newMessage);
        void onError(String message);
    }
}
