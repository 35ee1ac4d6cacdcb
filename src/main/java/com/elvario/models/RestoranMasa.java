/*
 * Models restaurant tables from the local table tbmasayerlesim, each joined with its open unpaid
 * restaurant-sale document from tbbelge. getMasaList builds one RestoranMasa per placed table,
 * filling its basket, total, delay minutes and ready counts, and filtering by MasaDurum.
 * siparisList turns that list into JSON under "masalar", and masaJsonToList parses the same keys
 * back; getMasaListOnline posts a "list" request to port 7715 of the configured host and parses
 * the answer that way. getMasaBelgeOnline pulls one server document and puts it in place of the
 * table's local unpaid one. iconSec picks a table drawable from its shape and its delay against a
 * configured threshold.
 */
package com.elvario.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elvario.R;
import com.elvario.database.DatabaseHelper;
import com.elvario.httpserver.HttpServer;
import com.elvario.kullanici.Kullanici;
import com.elvario.utils.CursorCache;
import com.elvario.utils.OkHttpConnect;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances play two roles. They are data holders whose public fields are filled by getMasaList or
 * masaJsonToList, and they are the service whose methods run those queries through the inherited
 * DatabaseHelper database.
 */
public class RestoranMasa extends DatabaseHelper{

    /**
     * The my_ fields mirror the columns of tbmasayerlesim, and my_carino is the key that links a
     * table to documents through bl_crno.
     */
    public int my_id;
    public int my_bolge;
    public int my_sol;
    public int my_ust;
    public int my_genislik;
    public int my_subeno;
    public int my_carino;
    public String my_adi;
    public int my_kackisilik;
    public String my_ikontipi;
    public int my_dondur;
    /**
     * True when at least one unpaid RESTORAN_SATIS document joined to a personnel row exists for
     * my_carino; MasaDurum filtering and iconSec both branch on it.
     */
    public boolean siparis_var;

    /**
     * Display text "ready / not yet completed Hazır", e.g. 5 lines with 2 HAZIR and 1 TAMAMLANDI
     * give "2 / 4 Hazır".
     */
    public String hazirSiparisler;
    public int hazirSiparisSayisi;
    /**
     * Set only by masaJsonToList from the "online" key; tables built by getMasaList keep false.
     */
    public boolean online = false;

    /**
     * The bl_ fields come from the first matching unpaid document, or from the defaults 0, "",
     * "TL" and "P" when the table has none.
     */
    public int bl_id;
    public String bl_tarih;
    public String bl_doviz;
    public String bl_aciklama;

    public String paraSimge;
    public String personel;
    public String personel_id;
    /**
     * Whole minutes since bl_tarih, kept as a string; it stays null for a table without a
     * document, which is why iconSec only parses it when siparis_var is true.
     */
    public String gecikme;
    public String bl_durum;

    /**
     * Grand total (Sepet.Toplam.GENELTOPLAM) of the document bl_id.
     */
    public double toplam;

    public List<Sepet> belgeSepet;

    private static String TAG = "RestoranMasa";

    /**
     * TUMU means no filter; DOLU keeps only tables with an order and BOS only tables without one.
     */
    public enum MasaDurum {
        DOLU,
        BOS,
        TUMU;
        /**
         * Any text other than BOS or DOLU, compared without case, falls through to TUMU; a null
         * argument throws NullPointerException at the first equalsIgnoreCase call.
         */
        public static MasaDurum getMasaDurumFromString(String masadurum)
        {
            if(masadurum.equalsIgnoreCase("BOS")) {
                return BOS;
            } else if(masadurum.equalsIgnoreCase("DOLU")) {
                return DOLU;
            } else {
                return TUMU;
            }
        }
    }

    Context mContext;
    /**
     * Delay threshold in minutes, reloaded from settings on every iconSec call.
     */
    private int restoran_masa_sure = 0;
    Session mSession;
    CursorCache cache;
    public HttpServer httpServer;
    private Handler commHandler;

    public RestoranMasa(Context context)
    {
        super(context);
        mContext = context;
        mSession = new Session(mContext);
        cache = CursorCache.getInstance();
    }

    //Masa taşıma işlemini gerçekleştir
    public void masaTasi(long siparis_no, int cari_no)
    {
        // Moves an order to another table by rewriting the document's cari number; the order then
        // belongs to whichever table has my_carino equal to cari_no.
        Belge belge = new Belge(mContext).get(siparis_no);
        belge.bl_crno = cari_no;
        belge.update();
    }

    /**
     * Merges two orders by inserting every basket line of aktif_siparis into secilen_siparis with
     * its own quantity, then running updateDurum on the target. The source document is deleted
     * only after its lines have been read and copied.
     */
    public void masaBirlestir(long aktif_siparis, long secilen_siparis)
    {
        List<Sepet> sepetler = new Sepet(mContext).getSepet(aktif_siparis);
        for (Sepet s : sepetler) {
            s.sp_belgeid = secilen_siparis;
            s.insert(s.sp_adet);
        }
        new Sepet(mContext).updateDurum(secilen_siparis);

        //Gereksiz/boş belgenin silinmesi
        new Belge(mContext).delete(aktif_siparis);
    }

    /**
     * Returns the name of the first table whose my_carino matches; the break leaves the loop after
     * one row, and the result is "" when no row matches.
     */
    public String getMasaAdi(int cr_no) {

        String masa_adi = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("tbmasayerlesim", new String[]{"my_adi"}, "my_carino=" + cr_no, null, null, null, null);
        try {
            if (cur.moveToFirst()) {
                do {
                    masa_adi = cur.getString(cur.getColumnIndex("my_adi"));
                    break;
                } while (cur.moveToNext());
            }
        } finally {
            cur.close();
        }
        return masa_adi;
    }

    /**
     * Same lookup as getMasaAdi but for my_id; 0 means no table has this cari number.
     */
    public int getMasaIdWithCrNo(int cr_no) {

        int id = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("tbmasayerlesim", new String[]{"my_id"}, "my_carino=" + cr_no, null, null, null, null);
        try {
            if (cur.moveToFirst()) {
                do {
                    id = cur.getInt(cur.getColumnIndex("my_id"));
                    break;
                } while (cur.moveToNext());
            }
        } finally {
            cur.close();
        }
        return id;
    }

    /**
     * Builds the table list for one region, or for all regions when bolge is -1. For each table it
     * runs separate queries for the document, the basket, the total and the currency symbol, then
     * applies the MasaDurum filter.
     */
    public List<RestoranMasa> getMasaList(int bolge, MasaDurum masaDurum)
    {

        Log.d("MASADRUM", String.valueOf(masaDurum));

        // With no branch in the session the value is -1, so only rows whose my_subeno is -1 match.
        int subeno = mSession.getInt("sube", -1);

        List<RestoranMasa> masa_list = new ArrayList<>();
        String query = "SELECT * FROM tbmasayerlesim WHERE ";
        // "WHERE 1" keeps the clause valid so the following AND conditions can be appended in
        // either case.
        if (bolge != -1) {
            query += "my_bolge = " + bolge;
        } else {
            query += "1";
        }
        // Rows with a negative left or top position are left out, so only tables placed on the
        // layout are listed.
        query += " AND my_sol > -1";
        query += " AND my_ust > -1";
        query += " AND my_subeno = "+subeno;
        query += " ORDER BY my_adi";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur.moveToFirst()) {
                do {
                    RestoranMasa restoranMasa = new RestoranMasa(mContext);
                    restoranMasa.my_id = (cur.getInt(cur.getColumnIndex("my_id")));
                    restoranMasa.my_bolge = (cur.getInt(cur.getColumnIndex("my_bolge")));
                    restoranMasa.my_sol = (cur.getInt(cur.getColumnIndex("my_sol")));
                    restoranMasa.my_ust = (cur.getInt(cur.getColumnIndex("my_ust")));
                    restoranMasa.my_genislik = (cur.getInt(cur.getColumnIndex("my_genislik")));
                    restoranMasa.my_subeno = (cur.getInt(cur.getColumnIndex("my_subeno")));
                    restoranMasa.my_carino = (cur.getInt(cur.getColumnIndex("my_carino")));
                    restoranMasa.my_adi = (cur.getString(cur.getColumnIndex("my_adi")));
                    restoranMasa.my_kackisilik = (cur.getInt(cur.getColumnIndex("my_kackisilik")));
                    restoranMasa.my_ikontipi = (cur.getString(cur.getColumnIndex("my_ikontipi")));
                    restoranMasa.my_dondur = (cur.getInt(cur.getColumnIndex("my_dondur")));

                    // Inner join with tbpersonel on ps_no = bl_psno, so an unpaid document whose
                    // bl_psno has no personnel row is not found and the table counts as empty.
                    Cursor c = db.rawQuery("SELECT * FROM tbbelge, tbpersonel WHERE bl_crno = " + restoranMasa.my_carino + " AND bl_izahat= '" + Belge.RESTORAN_SATIS + "' AND bl_odeme= 0 AND (ps_no = bl_psno)", null);
                    try {
                        restoranMasa.siparis_var = c.getCount() > 0;
                        if (c.moveToFirst()) {
                            do {
                                restoranMasa.bl_id = (c.getInt(c.getColumnIndex("bl_id")));
                                restoranMasa.bl_durum = (c.getString(c.getColumnIndex("bl_durum")));
                                restoranMasa.bl_doviz = (c.getString(c.getColumnIndex("bl_doviz")));
                                restoranMasa.personel = (c.getString(c.getColumnIndex("ps_adi"))); //Belge personeli
                                restoranMasa.personel_id = (c.getString(c.getColumnIndex("ps_no"))); //Belge personeli no
                                restoranMasa.bl_tarih = (c.getString(c.getColumnIndex("bl_tarih")));

                                // Delay is computed by integer division, e.g. bl_tarih 12:00:00
                                // and now 12:45:30 give a diff of 2,730,000 ms / 60,000 = 45
                                // minutes, with the 30 seconds truncated.
                                Date hazirlanis_tarih = Tools.stringToDate("yyyy-MM-dd HH:mm:ss", restoranMasa.bl_tarih);
                                long diff = Calendar.getInstance().getTimeInMillis() - hazirlanis_tarih.getTime();
                                restoranMasa.gecikme = String.valueOf((int)(diff / (60 * 1000)));
                                break;
                            } while (c.moveToNext());
                        }
                        else {
                            // Defaults for a table without an open document, so later steps always
                            // have a document id and a currency code to work with.
                            restoranMasa.bl_id = (0);
                            restoranMasa.bl_tarih = ("");
                            restoranMasa.bl_doviz = ("TL");
                            restoranMasa.bl_durum = ("P");
                        }
                    } finally {
                        c.close();
                    }

                    // The basket is always loaded, even when bl_id is the default 0, so belgeSepet
                    // holds whatever getSepet returns for that id.
                    restoranMasa.belgeSepet = getSepetListForMutfak(restoranMasa.bl_id);

                    restoranMasa.toplam = new Sepet(mContext).toplamYeni(restoranMasa.bl_id).get(Sepet.Toplam.GENELTOPLAM);

                    restoranMasa.paraSimge = new Doviz(mContext).kurSimge(restoranMasa.bl_doviz);

                    int toplamUrun = restoranMasa.belgeSepet.size();
                    int hazirUrun = 0;
                    int tamamUrun = 0;

                    // A line counts as ready when its status is HAZIR and as done when it is
                    // TAMAMLANDI, both compared without case; lines with a null status count
                    // toward the total only.
                    for (Sepet sepet : restoranMasa.belgeSepet)
                    {
                        if (sepet.sp_siparisdurum != null && sepet.sp_siparisdurum.equalsIgnoreCase("HAZIR"))
                        {
                            hazirUrun++;
                        }
                        if (sepet.sp_siparisdurum != null && sepet.sp_siparisdurum.equalsIgnoreCase("TAMAMLANDI")) {
                            tamamUrun++;
                        }
                    }
                    restoranMasa.hazirSiparisler = (hazirUrun + " / " + (toplamUrun - tamamUrun)+" Hazır");
                    restoranMasa.hazirSiparisSayisi = (hazirUrun);

                    // The symbol from kurSimge is replaced by ₺ when it reads "TL"; any other
                    // symbol is kept.
                    restoranMasa.paraSimge = restoranMasa.paraSimge.equalsIgnoreCase("TL") ? "₺" : restoranMasa.paraSimge;

                    // The filter runs after all per-table queries, so tables that are filtered out
                    // have still cost their document, basket and total lookups.
                    switch (masaDurum)
                    {
                        case TUMU:
                            masa_list.add(restoranMasa);
                            break;
                        case DOLU:
                            if (restoranMasa.siparis_var)
                            {
                                masa_list.add(restoranMasa);
                            }
                            break;
                        case BOS:
                            if (!restoranMasa.siparis_var)
                            {
                                masa_list.add(restoranMasa);
                            }
                    }
                } while (cur.moveToNext());
            }
        } finally {
            cur.close();
            // The database is closed in finally, after every nested cursor has been closed.
            db.close();
        }
        return masa_list;
    }

    /**
     * Fetches the table list from the configured host with a synchronous call, so the caller waits
     * up to the configured timeout. Null means no response, while a response without a usable
     * "masalar" array gives a list that is empty or cut short.
     */
    public List<RestoranMasa> getMasaListOnline(int bolge, MasaDurum masaDurum)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String default_value_socket = "192.168.0.15";
        // Host and timeout come from default shared preferences and are stored as strings; a
        // timeout that is not a number makes Integer.valueOf throw NumberFormatException.
        String socket = sharedPref.getString(WebpossAyar.SOCKET, default_value_socket);
        String default_value_timeout = "5";
        OkHttpConnect httpConnect = new OkHttpConnect(mContext, Integer.valueOf(sharedPref.getString(WebpossAyar.TIMEOUT, default_value_timeout)));
        httpConnect.setUrl("http://"+socket+":7715/");
        // The form keys bolge and masaDurum (the enum name) match what siparisList reads on the
        // serving side; request=list selects the operation.
        RequestBody formBody = new FormBody.Builder().add("bolge", String.valueOf(bolge)).add("masaDurum", masaDurum.toString()).add("request", "list").build();
        httpConnect.setParamas(formBody);
        JSONObject response = httpConnect.callJsonSync();
        if (response == null)
        {
            return null;
        }
        return masaJsonToList(response);
    }

    /**
     * Sends a "control" request for a table asynchronously, and the result arrives in the caller's
     * callback. Both personel and personel_id carry Kullanici.getNo().
     */
    public void masaControlRequest(int masa_no, OkHttpConnect.OnCallback callback)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String default_value_socket = "192.168.0.15";
        String socket = sharedPref.getString(WebpossAyar.SOCKET, default_value_socket);
        String default_value_timeout = "5";
        OkHttpConnect httpConnect = new OkHttpConnect(mContext, Integer.valueOf(sharedPref.getString(WebpossAyar.TIMEOUT, default_value_timeout)));
        httpConnect.setUrl("http://"+socket+":7715/");
        RequestBody formBody = new FormBody.Builder().add("masa", String.valueOf(masa_no)).add("personel", String.valueOf(Kullanici.getNo())).add("personel_id", String.valueOf(Kullanici.getNo())).add("request", "control").build();
        httpConnect.setParamas(formBody);
        httpConnect.callJsonAsync(callback, null);
    }

    /**
     * Result of getMasaBelgeOnline: on success id holds the new local document id and error is
     * null; on failure id is -1.
     */
    public class BelgeMasaOnline
    {
        public long id;
        public String error;
        public BelgeMasaOnline(long id, String error)
        {
            this.id = id;
            this.error = error;
        }
    }
    /**
     * Fetches a document from the server, removes the table's local unpaid document and stores the
     * server copy. On success the returned id is the one given by insertBelgeJson.
     */
    public BelgeMasaOnline getMasaBelgeOnline(int belge_no)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String default_value_socket = "192.168.0.15";
        String socket = sharedPref.getString(WebpossAyar.SOCKET, default_value_socket);
        String default_value_timeout = "5";
        OkHttpConnect httpConnect = new OkHttpConnect(mContext, Integer.valueOf(sharedPref.getString(WebpossAyar.TIMEOUT, default_value_timeout)));
        httpConnect.setUrl("http://"+socket+":7715/");
        RequestBody formBody = new FormBody.Builder().add("belge_no", String.valueOf(belge_no)).add("personel", String.valueOf(Kullanici.getNo())).add("personel_id", String.valueOf(Kullanici.getNo())).add("request", "belge").build();
        httpConnect.setParamas(formBody);
        JSONObject response = httpConnect.callJsonSync();
        if (response == null)
        {
            // A null response and a server "error" key both give id -1 with a message, so callers
            // can show error when it is not null.
            return new BelgeMasaOnline(-1, "Belge alınamadı. ");
        }
        else if (response.has("error"))
        {
            return new BelgeMasaOnline(-1, response.optString("error"));
        }

        SQLiteDatabase db = getReadableDatabase();

        int cari_no = -1;
        try {
            // A missing "Belge" object or bl_crno is caught here; cari_no stays -1 and the method
            // returns -1 with a null error.
            cari_no = response.getJSONObject("Belge").getInt("bl_crno");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (cari_no == -1)
        {
            return new BelgeMasaOnline(-1, null);
        }

        //Masada ödenmemiş yerel belge varsa silinip sunucudaki belge kaydedilir
        long belge_id = 0;
        // Only the first unpaid document for this cari is taken because of the break; any other
        // unpaid ones stay in place.
        String query = "SELECT bl_id FROM tbbelge WHERE bl_crno = "+cari_no+ " AND bl_odeme = 0";

        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()){
                do {
                    belge_id = c.getInt(c.getColumnIndex("bl_id"));
                    break;
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        // When the table has an unpaid local document, that document is deleted before the
        // server copy is inserted. Paid documents on the cari are kept.
        if (belge_id > 0)
        {
            new Belge(mContext).delete(belge_id);
        }
        response.toString();
        // The org.json response is reparsed into a Gson JsonObject because insertBelgeJson takes
        // the Gson type; the whole response, not just "Belge", is passed.
        JsonObject cloudResult= new JsonParser().parse(response.toString()).getAsJsonObject();
        long id = new Belge(mContext).insertBelgeJson(cloudResult);
        Log.d("String.valueOf(bolge)", String.valueOf(belge_no));
        return new BelgeMasaOnline(id, null);
    }

    public void setHandler(Handler handler)
    {
        commHandler = handler;
    }

    /**
     * Serving side of the "list" request: it runs getMasaList with the posted bolge and masaDurum
     * and writes each table under "masalar" with the keys masaJsonToList reads. A JSONException
     * stops the loop, and the tables written so far are still returned.
     */
    public JSONObject siparisList(JsonObject jsonObject)
    {
        JSONObject resultData = new JSONObject();
        try {
            List<RestoranMasa> siparisler = getMasaList(jsonObject.get("bolge").getAsInt(),
                    RestoranMasa.MasaDurum.getMasaDurumFromString(jsonObject.get("masaDurum").getAsString()));
            JSONArray masalar = new JSONArray();
            for (RestoranMasa s : siparisler)
            {
                JSONObject json_item = new JSONObject();
                json_item.put("my_id", s.my_id);
                json_item.put("my_bolge", s.my_bolge);
                json_item.put("my_sol", s.my_sol);
                json_item.put("my_ust", s.my_ust);
                json_item.put("my_genislik", s.my_genislik);
                json_item.put("my_subeno", s.my_subeno);
                json_item.put("my_carino", s.my_carino);
                json_item.put("my_adi", s.my_adi);
                json_item.put("my_kackisilik", s.my_kackisilik);
                json_item.put("my_ikontipi", s.my_ikontipi);
                json_item.put("my_dondur", s.my_dondur);
                json_item.put("siparis_var", s.siparis_var);
                json_item.put("bl_id", s.bl_id);
                json_item.put("bl_doviz", s.bl_doviz);
                json_item.put("bl_durum", s.bl_durum);
                json_item.put("bl_tarih", s.bl_tarih);
                json_item.put("toplam", s.toplam);
                json_item.put("paraSimge", s.paraSimge);
                json_item.put("gecikme", s.gecikme);
                json_item.put("personel", s.personel);
                json_item.put("personel_id", s.personel_id);
                // Marked true so a client that parses this reply sets online on each table.
                json_item.put("online", true);
                json_item.put("sepet", convertRestoranSepetListToJson(s.belgeSepet));
                int toplamUrun = s.belgeSepet.size();
                int hazirUrun = 0;
                int tamamUrun = 0;

                for (Sepet sepet : s.belgeSepet)
                {
                    if (sepet.sp_siparisdurum != null && sepet.sp_siparisdurum.equalsIgnoreCase("HAZIR"))
                    {
                        hazirUrun++;
                    }
                    if (sepet.sp_siparisdurum != null && sepet.sp_siparisdurum.equalsIgnoreCase("TAMAMLANDI")) {
                        tamamUrun++;
                    }
                }
                // Recomputed here with "/" and no spaces, so clients see "2/4 Hazır" where
                // getMasaList yields "2 / 4 Hazır".
                json_item.put("hazirSiparisler", hazirUrun + "/" + (toplamUrun - tamamUrun)+" Hazır");
                json_item.put("hazirSiparisSayisi", hazirUrun);
                masalar.put(json_item);
            }
            resultData.put("masalar", masalar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * Stores the Gson object under "data" as a local document and returns the id given by
     * insertBelgeJson.
     */
    public long siparisGuncelle(JsonObject jsonObject)
    {
        JsonObject cloudResult = jsonObject.getAsJsonObject("data");
        long belge_id = new Belge(mContext).insertBelgeJson(cloudResult);
        return belge_id;
    }

    /**
     * Parses a "masalar" array into tables. Required keys are read with getX, so the first entry
     * missing one throws, ends the loop, and leaves only the entries parsed before it. The
     * personnel, delay and ready-count keys use optX and default to "" or 0.
     */
    public List<RestoranMasa> masaJsonToList(JSONObject jsonObject)
    {
        List<RestoranMasa> masa_list = new ArrayList<>();
        try {
            JSONArray masalar = jsonObject.getJSONArray("masalar");
            for (int i = 0; i < masalar.length(); i++)
            {
                JSONObject masa = masalar.getJSONObject(i);
                RestoranMasa item = new RestoranMasa(mContext);
                item.my_id = masa.getInt("my_id");
                item.my_bolge = masa.getInt("my_bolge");
                item.my_sol = masa.getInt("my_sol");
                item.my_ust = masa.getInt("my_ust");
                item.my_genislik = masa.getInt("my_genislik");
                item.my_subeno = masa.getInt("my_subeno");
                item.my_carino = masa.getInt("my_carino");
                item.my_adi = masa.getString("my_adi");
                item.my_kackisilik = masa.getInt("my_kackisilik");
                item.my_ikontipi = masa.getString("my_ikontipi");
                item.my_dondur = masa.getInt("my_dondur");
                // The basket is parsed before siparis_var, so a missing or malformed "sepet" array
                // ends parsing at this entry as well.
                item.belgeSepet = convertJsonToRestoranSepetList(masa.getJSONArray("sepet"), mContext);
                item.siparis_var = masa.getBoolean("siparis_var");
                item.bl_id = masa.getInt("bl_id");
                item.bl_doviz = masa.getString("bl_doviz");
                item.bl_durum = masa.getString("bl_durum");
                item.bl_tarih = masa.getString("bl_tarih");
                item.toplam = masa.getDouble("toplam");
                item.paraSimge = masa.getString("paraSimge");
                item.online = masa.getBoolean("online");
                item.personel = masa.optString("personel");
                item.personel_id = masa.optString("personel_id");
                item.gecikme = masa.optString("gecikme");
                item.hazirSiparisler = masa.optString("hazirSiparisler");
                item.hazirSiparisSayisi = masa.optInt("hazirSiparisSayisi");
                masa_list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, jsonObject.toString());
        return masa_list;
    }

    /**
     * Writes basket lines as JSON objects with sp_ keys; the key names must stay in step with
     * convertJsonToRestoranSepetList, which reads them back.
     */
    public static JSONArray convertRestoranSepetListToJson(List<Sepet> sepetList) {

        JSONArray sepet_list = new JSONArray();

        try {
            for (Sepet item : sepetList) {
                JSONObject json_item = new JSONObject();
                json_item.put("sp_id", item.sp_id);
                json_item.put("sp_serverid", item.sp_serverid);
                json_item.put("sp_adet", item.sp_adet);
                json_item.put("sp_belgeid", item.sp_belgeid);
                json_item.put("sp_urno", item.sp_urno);
                json_item.put("sp_urunfiyat", item.sp_urunfiyat);
                json_item.put("sp_fiyat", item.sp_fiyat);
                json_item.put("sp_birim", item.sp_birim);
                json_item.put("sp_kdv", item.sp_kdv);
                json_item.put("sp_urunkur", item.sp_urunkur);
                json_item.put("sp_urunparabirimi", item.sp_urunparabirimi);
                json_item.put("sp_parabirimi", item.sp_parabirimi);
                json_item.put("sp_iskonto", item.sp_iskonto);
                json_item.put("sp_iskonto2", item.sp_iskonto2);
                json_item.put("sp_iskonto3", item.sp_iskonto3);
                json_item.put("sp_iskonto4", item.sp_iskonto4);
                json_item.put("sp_durum", item.sp_durum);
                json_item.put("sp_aciklama", item.sp_aciklama);
                json_item.put("sp_iptal", item.sp_iptal);
                json_item.put("sp_stoksira", item.sp_stoksira);
                json_item.put("sp_urunsira", item.sp_urunsira);
                json_item.put("sp_grupsira", item.sp_grupsira);
                json_item.put("sp_satici", item.sp_satici);
                json_item.put("sp_siparisdurum", item.sp_siparisdurum);
                json_item.put("sp_uradi", item.sp_uradi);
                json_item.put("sp_urkod", item.sp_urkod);
                sepet_list.put(json_item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sepet_list;
    }

    /**
     * Rebuilds basket lines with optX readers, so a missing key gives 0, "" or NaN for doubles
     * instead of an exception. Only a non-object array element raises JSONException, which ends
     * the loop early.
     */
    public static List<Sepet> convertJsonToRestoranSepetList(JSONArray sepetListArray, Context mContext) {
        List<Sepet> list = new ArrayList<>();
        try {
            for (int i = 0; i < sepetListArray.length(); i++) {
                JSONObject jsonitem_sepet = sepetListArray.getJSONObject(i);
                Sepet partSepet = new Sepet(mContext);
                partSepet.sp_id = jsonitem_sepet.optInt("sp_id");
                partSepet.sp_adet = jsonitem_sepet.optDouble("sp_adet");
                partSepet.sp_serverid = jsonitem_sepet.optInt("sp_serverid");
                partSepet.sp_belgeid = jsonitem_sepet.optInt("sp_belgeid");
                partSepet.sp_urno = jsonitem_sepet.optInt("sp_urno");
                partSepet.sp_urunfiyat = jsonitem_sepet.optInt("sp_urunfiyat");
                partSepet.sp_fiyat = jsonitem_sepet.optDouble("sp_fiyat");
                partSepet.sp_birim = jsonitem_sepet.optString("sp_birim");
                partSepet.sp_kdv = jsonitem_sepet.optDouble("sp_kdv");
                partSepet.sp_urunkur = jsonitem_sepet.optDouble("sp_urunkur");
                partSepet.sp_urunparabirimi = jsonitem_sepet.optString("sp_urunparabirimi");
                partSepet.sp_iskonto = jsonitem_sepet.optDouble("sp_iskonto");
                partSepet.sp_iskonto2 = jsonitem_sepet.optDouble("sp_iskonto2");
                partSepet.sp_iskonto3 = jsonitem_sepet.optDouble("sp_iskonto3");
                partSepet.sp_iskonto4 = jsonitem_sepet.optDouble("sp_iskonto4");
                partSepet.sp_durum = jsonitem_sepet.optInt("sp_durum");
                partSepet.sp_aciklama = jsonitem_sepet.optString("sp_aciklama");
                partSepet.sp_iptal = jsonitem_sepet.optInt("sp_iptal");
                partSepet.sp_stoksira = jsonitem_sepet.optInt("sp_stoksira");
                partSepet.sp_urunsira = jsonitem_sepet.optInt("sp_urunsira");
                partSepet.sp_grupsira = jsonitem_sepet.optInt("sp_grupsira");
                partSepet.sp_satici = jsonitem_sepet.optInt("sp_satici");
                partSepet.sp_siparisdurum = jsonitem_sepet.optString("sp_siparisdurum");
                partSepet.sp_uradi = jsonitem_sepet.optString("sp_uradi");
                partSepet.sp_urkod = jsonitem_sepet.optString("sp_urkod");
                list.add(partSepet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Thin wrapper that loads the document with this number through Belge.get.
     */
    public Belge getBelgeListForMutfak(int belgo_no)
    {
       return new Belge(mContext).get(belgo_no);
    }

    /**
     * Thin wrapper used by getMasaList to load a document's basket lines.
     */
    public List<Sepet> getSepetListForMutfak(long belge_no)
    {
        return new Sepet(mContext).getSepet(belge_no);
    }

    /**
     * Deletes every document whose bl_crno matches, paid or unpaid, one Belge.delete call per id,
     * and then closes the database.
     */
    public void removeAllBelge(int my_carino)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT bl_id FROM tbbelge WHERE bl_crno="+my_carino;
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Belge belge = new Belge(mContext);
                    belge.delete(cursor.getLong(cursor.getColumnIndex("bl_id")));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        db.close();
    }
    /**
     * Picks the table icon. Tables with an order get the red drawable when gecikme is at or above
     * the threshold and the green one otherwise, e.g. threshold 30 with gecikme 45 gives red and
     * with 10 gives green. Tables without an order get the blue one. The shape follows
     * my_ikontipi: "Yuvarlak", "Dikdörtgen", or the kare_ drawables for any other value.
     */
    public Drawable iconSec(RestoranMasa secilen_masa) {

        Drawable drawable;

        String masa_sure = new Ayarlar(mContext).getString(WebpossAyar.MASA_SURE);

        // An empty setting sets the threshold to 0, so every table with an order and a
        // non-negative delay shows red; a non-numeric setting makes Integer.valueOf throw.
        if(masa_sure.equalsIgnoreCase("")) {
            restoran_masa_sure = 0;
        } else {
            restoran_masa_sure = Integer.valueOf(new Ayarlar(mContext).getString(WebpossAyar.MASA_SURE));
        }

        if (secilen_masa.siparis_var) {
            switch (secilen_masa.my_ikontipi) {
                case "Yuvarlak":
                    drawable = mContext.getResources().getDrawable(Integer.valueOf(secilen_masa.gecikme) >= restoran_masa_sure ? R.drawable.yuvarlak_kirmizi: R.drawable.yuvarlak_yesil);
                    break;
                case "Dikdörtgen":
                    drawable = mContext.getResources().getDrawable(Integer.valueOf(secilen_masa.gecikme) >= restoran_masa_sure ? R.drawable.dikdortgen_kirmizi: R.drawable.dikdortgen_yesil);
                    break;
                default:
                    drawable = mContext.getResources().getDrawable(Integer.valueOf(secilen_masa.gecikme) >= restoran_masa_sure ? R.drawable.kare_kirmizi: R.drawable.kare_yesil);
            }
        } else {
            switch (secilen_masa.my_ikontipi) {
                case "Yuvarlak":
                    drawable = mContext.getResources().getDrawable(R.drawable.yuvarlak_mavi);
                    break;
                case "Dikdörtgen":
                    drawable = mContext.getResources().getDrawable(R.drawable.dikdortgen_mavi);
                    break;
                default:
                    drawable = mContext.getResources().getDrawable(R.drawable.kare_mavi);
            }
        }

        return drawable;
    }

}
