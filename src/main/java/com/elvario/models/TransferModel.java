/*
 * Copies data both ways between the device's SQLite database and a server. To download, veriAl
 * runs SunucuKontrol, which calls veriAlBasla. veriAlBasla checks the permission, clears local
 * tables and calls tabloAl. tabloAl requests one page of the table at mTablePosition, and
 * TabloAlAsync writes each reply. A committed page asks for the next page, and a finished table
 * moves the position on until the last table triggers listener.onComplete. To upload,
 * SatisFaturaGonder sends every open invoice in one request, while urunGonder and kategoriGonder
 * send products and groups in batches, calling themselves again after each reply until nothing
 * unsent remains. The counters, id lists, say, toplam and mTablePosition are instance fields
 * shared by these chains, so one instance should drive one transfer at a time.
 */
package com.elvario.models;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.elvario.database.DatabaseHelper;
import com.elvario.database.TS;
import com.elvario.utils.Connect;
import com.elvario.utils.CursorCache;
import com.elvario.utils.JsonCache;
import com.elvario.utils.OkHttpConnect;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferModel {

    private static final String TAG = "TransferModel";
    private Context mContext;

    /**
     * say is raised once for each row TabloAlAsync inserts into the current table, and toplam is
     * the row total the server reports for that table. tabloAl compares the two to decide whether
     * to fetch another page, and sifirla sets both back to 0.
     */
    public int say = 0, toplam = 0;//transfer stapları toplam ve toplamalıktaki veri sayısı
    /**
     * Set to true when a download starts and again before each page is written. A rollback or a
     * non-positive reply sets it to false, which is the only case in which
     * TabloAlAsync.onPostExecute reports an error.
     */
    public boolean transfer = false;//transferin yapılıp yapılmadığını gösterir

    /**
     * Each entry is a field array whose [0][0] holds the table name. The list order is the
     * download order, and mTablePosition indexes into it.
     */
    private List<String[][]> mTables = new ArrayList<>();//Hangi tabloların import edilmesi gerektiği
    /**
     * Sent to the server as "position" and read back from each reply in TabloAlAsync, so the reply
     * decides which entry of mTables the rows are written to.
     */
    private int mTablePosition = 0;//Alınmakta olan tabloyun konumu
    /**
     * Shown and hidden only while showProgress is true, but its message, max and progress are
     * updated either way.
     */
    public ProgressDialog mProgress;//Trasferlerde alttaki progress durum çubuğudur.
    private TransferListener listener;
    private boolean showProgress = true;

    //Ürün Gönder
    int aktrilanUrun = 0;
    /**
     * aktrilanUrun and aktrilanGrup count only the rows the server accepted. aktarilanIlerleme
     * counts every accepted, rejected or duplicate row and drives the progress bar. None of these
     * are reset by sifirla, so they keep growing across batches and across calls on the same
     * instance.
     */
    int aktrilanGrup = 0;
    int aktarilanIlerleme = 0;
    /**
     * Gathers one line of text for each rejected or duplicate product or group, and is passed to
     * listener.onComplete when the chain ends.
     */
    String sonucText = "";
    List<Long> dublicates = new ArrayList<>();//daha önceden gönderilen id lerin listesi
    List<Long> transpossed = new ArrayList<>();//aktarılamayan id lerin listesi
    /**
     * Group ids the server reported as already present or as rejected. kategoriGonder keeps them
     * out of later batches, in the same way dublicates and transpossed work for products.
     */
    List<Long> grupDublicates = new ArrayList<>();
    List<Long> grupTranspossed = new ArrayList<>();
    /**
     * Filled from "Hata" when a product or group reply has Sonuc -1. Once it is not null, the next
     * onPostExecute stops the chain and reports it.
     */
    String error = null;
    int urunCount = 0;
    int grupCount = 0;

    /**
     * The page size derived by setLimit from free heap, recomputed at the start of each table.
     */
    private int memorialLimit;
    /**
     * The upper bound on the page size, applied in limit.
     */
    private static final int LIMIT = 4000;

    /**
     * The most recently started import task, so that iptal can cancel it.
     */
    private TabloAlAsync mTabloAlAsync;
    /**
     * Fast mode. It skips the table deletes in deletAllTable and TabloAlAsync, is sent to the
     * server as "TRUE" or "FALSE", and is passed on to jsonInsert.
     */
    private boolean hizli = false;

    /**
     * Download success reports onComplete(1, null, null). The upload flows pass their accepted
     * count, the collected text and the duplicate id list.
     */
    public interface TransferListener {
        void onComplete(int aktarilan, String responseText, List<Long> dublicates);

        void onError(String error);
    }

    /**
     * Builds a non-cancelable progress dialog and fills mTables with the default download list.
     * Callers that want fewer tables call clearTables and then addTable.
     */
    public TransferModel(Context context, TransferListener listener) {
        mContext = context;
        this.listener = listener;
        mProgress = new ProgressDialog(context);
        mProgress.setCancelable(false);

        // Each index equals the list size at that moment, so these calls simply append, giving
        // indices 0 to 38 in download order.
        mTables.add(0, TS.FIELDS_TBDOVIZ);
        mTables.add(1, TS.FIELDS_TBKURLAR);
        mTables.add(2, TS.FIELDS_TBURUN);
        mTables.add(3, TS.FIELDS_TBURUNBIRIM);
        mTables.add(4, TS.FIELDS_TBSTOKENVANTER);
        mTables.add(5, TS.FIELDS_TBBANKA);
        mTables.add(6, TS.FIELDS_TBBANKAISIM);
        mTables.add(7, TS.FIELDS_TBBANKAKKPLAN);
        mTables.add(8, TS.FIELDS_TBBANKAKK);
        mTables.add(9, TS.FIELDS_TBCARI);
        mTables.add(10, TS.FIELDS_TBCARISUBE);
        mTables.add(11, TS.FIELDS_TBCARIBAKIYE);
        mTables.add(12, TS.FIELDS_TBMASAYERLESIM);
        mTables.add(13, TS.FIELDS_TBSUBEAYAR);
        mTables.add(14, TS.FIELDS_TBPERSONEL);
        mTables.add(15, TS.FIELDS_TBSIRKET);
        mTables.add(16, TS.FIELDS_KDVDEPARTMAN);
        mTables.add(17, TS.FIELDS_TBGRUP);
        mTables.add(18, TS.FIELDS_TBDUZEN);
        mTables.add(19, TS.FIELDS_TBOZELKODCARI);
        mTables.add(20, TS.FIELDS_TBOZELKODSTOK);
        mTables.add(21, TS.FIELDS_TBCARIDETAY);
        mTables.add(22, TS.FIELDS_TBKOSUL);
        mTables.add(23, TS.FIELDS_TBODEMESEKLI);
        mTables.add(24, TS.FIELDS_TBSUBE);
        mTables.add(25, TS.FIELDS_TBAYARLAR);
        mTables.add(26, TS.FIELDS_TBURUNMUADILBARKOD);
        mTables.add(27, TS.FIELDS_TBPERSONELSECENEKLER);
        mTables.add(28, TS.FIELDS_TBRESYAZDIRMAKURAL);
        mTables.add(29, TS.FIELDS_TBALANTANIM);
        mTables.add(30, TS.FIELDS_TBWEBPOSSAYAR);
        mTables.add(31, TS.FIELDS_TBBIRIMTUR);
        mTables.add(32, TS.FIELDS_TBYEMEKCEKI);
        mTables.add(33, TS.FIELDS_TBYEMEKCEKIAD);
        mTables.add(34, TS.FIELDS_TBDUZEN2);
        mTables.add(35, TS.FIELDS_TBSUBESECENEK);
        mTables.add(36, TS.FIELDS_TBGRUPSTOK);
        mTables.add(37, TS.FIELDS_TBSONFIYAT);
        mTables.add(38, TS.FIELDS_TBTABLOGORUNUM);
    }

    /**
     * Must be set before veriAl, because deletAllTable and every tabloAl request read it.
     */
    public void setHizliVeriAl(boolean hizli){
        this.hizli = hizli;
    }

    /**
     * Free heap in MiB is multiplied by 4 to give a row count. For example, with maxMemory 256 MiB
     * and 56 MiB in use, 200 MiB is free, which gives 200 * 4 = 800 rows per page. The integer
     * division drops fractions, so 200.7 MiB still gives 800.
     */
    private void setLimit() {
        long memory = Runtime.getRuntime().totalMemory() -
                Runtime.getRuntime().freeMemory();
        memorialLimit = (int) (Runtime.getRuntime().maxMemory() - memory) / (1024 * 1024) * 4;
    }

    /**
     * Insert edilecek olan tabloların isimleri ve tabloların sütün isimleri bu listeye eklenir.
     *
     * @param fields String[][] dizi json nesnesinde geriye tablonun sütun isimleri için dönüştürülen diziyi atar.
     * @param fields [0][0] json nesnesinden tablo adını tutar.
     */
    public void addTable(String[][] fields) {
        // The table is appended after whatever the list already holds, so it is downloaded last.
        // Its [0][0] must name a local table that jsonInsert and deleteAll can use.
        mTables.add(fields);
    }

    public void clearTables() {
        mTables.clear();
    }

    public int tablesCount() {
        return mTables.size();
    }

    /**
     * Veri tabanındaki bütün tablolar siler.
     */
    private void deletAllTable() {
        // Fast mode keeps existing rows, and imported rows are handed to jsonInsert with hizli
        // set.
        if(hizli)
            return;

        // Only names that match a case are cleared here. A table whose name has no case keeps its
        // rows until TabloAlAsync clears it when its page 0 arrives, unless fast mode is on.
        int _size = mTables.size();
        DatabaseHelper db = new DatabaseHelper(mContext);
        for (int s = 0; s < _size; s++) {
            String tableName = mTables.get(s)[0][0];
            switch (tableName) {
                case "tbbankakredikarti":
                    db.deleteAll("tbbankakredikarti");
                    break;
                case "tbodemesekli":
                    db.deleteAll("tbodemesekli");
                    break;
                case "tbwebpossayar":
                    db.deleteAll("tbwebpossayar");
                    break;
                case "tbpersonel":
                    db.deleteAll("tbpersonel");
                    break;
                case "tbbankaisim":
                    db.deleteAll("tbbankaisim");
                    break;
                case "tbgrupstok":
                    db.deleteAll("tbgrupstok");
                    break;
                case "tbresyazdirmakural":
                    db.deleteAll("tbresyazdirmakural");
                    break;
                case "tbpersonelsecenekler":
                    db.deleteAll("tbpersonelsecenekler");
                    break;
                case "tbbanka":
                    db.deleteAll("tbbanka");
                    break;
                case "tbbelge":
                    db.deleteAll("tbbelge");
                    break;
                case "tbdoviz":
                    db.deleteAll("tbdoviz");
                    break;
                case "tbduzen":
                    db.deleteAll("tbduzen");
                    break;
                case "tbkosul":
                    db.deleteAll("tbkosul");
                    break;
                case "tbsepet":
                    db.deleteAll("tbsepet");
                    break;
                case "tbyemekcekiad":
                    db.deleteAll("tbyemekcekiad");
                    break;
                case "tbbirimtur":
                    db.deleteAll("tbbirimtur");
                    break;
                case "tbtablogorunum":
                    db.deleteAll("tbtablogorunum");
                    break;
                case "tbcaribakiye":
                    db.deleteAll("tbcaribakiye");
                    break;
                case "tbalantanim":
                    db.deleteAll("tbalantanim");
                    break;
                case "tbcari":
                    db.deleteAll("tbcari");
                    break;
                case "tbgrup":
                    db.deleteAll("tbgrup");
                    break;
                case "tbsube":
                    db.deleteAll("tbsube");
                    break;
                case "tburun":
                    db.deleteAll("tburun");
                    break;
                case "tbsonfiyat":
                    db.deleteAll("tbsonfiyat");
                    break;
                case "tbayarlar":
                    db.deleteAll("tbayarlar");
                    break;
                case "tburunbirim":
                    db.deleteAll("tburunbirim");
                    break;
                case "tbcaridetay":
                    db.deleteAll("tbcaridetay");
                    break;
                case "tbsubeayar":
                    db.deleteAll("tbsubeayar");
                    break;
                case "tbstokenvanter":
                    db.deleteAll("tbstokenvanter");
                    break;
                case "tbmasayerlesim":
                    db.deleteAll("tbmasayerlesim");
                    break;
                case "tbkurlar":
                    db.deleteAll("tbkurlar");
                    break;
                case "tbsirket":
                    db.deleteAll("tbsirket");
                    break;
                case "tburunmuadilbarkod":
                    db.deleteAll("tburunmuadilbarkod");
                    break;
                case "tbozelkodcari":
                    db.deleteAll("tbozelkodcari");
                    break;
                case "tbozelkodstok":
                    db.deleteAll("tbozelkodstok");
                    break;
                case "tbyemekceki":
                    db.deleteAll("tbyemekceki");
                    break;
                case "tbbankakredikartiplan":
                    db.deleteAll("tbbankakredikartiplan");
                    break;
                case "tbkdvdepartman":
                    db.deleteAll("tbkdvdepartman");
                    break;
                case "tbcarisube":
                    db.deleteAll("tbcarisube");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Entry point for the download. SunucuKontrol calls tlsControl in the background and then runs
     * veriAlBasla on the main thread.
     */
    public void veriAl() {
        new SunucuKontrol().execute();
    }

    /**
     * Bu fonksiyon tablo alma işlemini başlatır.
     */
    private void veriAlBasla() {
        // Permission 1620 is required. Without it only a toast is shown and the listener is never
        // called.
        if (Tools.personelizin(1620) == 0) {
            Toast.makeText(mContext, "Bu işlem için yetkiniz yok.", Toast.LENGTH_SHORT).show();
            return;
        }

        transfer = true;//sunucuya bağlana bilirse transfer i true yapıyoruz ki hata olmasın false da çünki hata olag bağlanırken
        // Resets the position so that a repeated download starts again at the first table.
        mTablePosition = 0;
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage("Sunucuya bağlanıyor...");
        if (showProgress)
            mProgress.show();

        //tablolar içindeki bütün veriler ve türlü özellikler
        deletAllTable();
        // tabloAl only sends the request, so the cache clears below run at once and not after the
        // import finishes.
        tabloAl(0);
        CursorCache.getInstance().cacheList.clear();
        JsonCache.getInstance().cacheList.clear();
        JsonCache.getInstance().clearCache(true);
    }

    private Connect mConnect;

    /**
     * Bu fonksiyonda sunucuya bağlanarak tablonun alınması gerekli yapılır.
     *
     * @param sayfa Alınmakta olan kayıtların kaçıncı sayfa olduğu gönderilir.
     *              sayfa sayısı bu değişkenle sayilir.
     */
    private void tabloAl(final int sayfa) {

        //yeni bir tabloya başlarken memory durumunu hesaplar
        if (sayfa == 0) {
            setLimit();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("sayfa", String.valueOf(sayfa));
        // The page size is the smaller of memorialLimit and 4000, taken from setLimit, which runs
        // just above for page 0.
        map.put("limit", String.valueOf(limit(mTables.get(mTablePosition)[0][0])));
        map.put("fields", "*");
        // String.valueOf gives "true" or "false", which is sent in upper case.
        map.put("hizli", String.valueOf(hizli).toUpperCase());
        map.put("table", mTables.get(mTablePosition)[0][0]);//o anda alınan tablonun adı geçiliyor.
        map.put("position", String.valueOf(mTablePosition));
        // Page 0 always sends "1". Later pages send the known total, so page 3 with toplam 12000
        // sends "12000".
        map.put("toplam", toplam > 0 && sayfa > 0 ? String.valueOf(toplam) : "1");

        mConnect = new Connect(mContext, new Connect.ConnectInterface() {
            @Override
            public void onComplete(JSONObject output) {

                if (Integer.parseInt(Tools.jsonGet("Sonuc", output)) > 0) {
                    int yeniToplam = Integer.valueOf(Tools.jsonGet("Toplam", output));
                    // More pages are requested while the inserted count is below the reported
                    // total. For example, with Toplam 9000 and a limit of 4000, pages 0, 1 and 2
                    // bring say to 4000, 8000 and 9000. The reply to page 3 then finds say equal
                    // to 9000 and moves on. A reply with Toplam 0 also moves on.
                    if (yeniToplam > 0 && say != yeniToplam) {

                        mTabloAlAsync = new TabloAlAsync();
                        mTabloAlAsync.execute(output);

                    } else {

                        // Clears say and toplam before the next table's comparison. The second
                        // call below runs after the position is raised, so the dialog message
                        // shows the new table's name.
                        sifirla();

                        if (mTablePosition + 1 < mTables.size()) {
                            ++mTablePosition;
                            sifirla();
                            tabloAl(0);
                        } else {
                            // After iptal, the last step is skipped, so neither UrunFts nor
                            // onComplete runs.
                            if (mIptal)
                                return;

                            // Runs only once the last table in mTables has finished, just before
                            // success is reported.
                            UrunFts urunFts = new UrunFts(mContext);
                            urunFts.initialize();

                            listener.onComplete(1, null, null);
                            if (showProgress)
                                mProgress.hide();
                        }
                    }
                } else {
                    // A Sonuc of -1 carries the server's own "Hata" text, and any other
                    // non-positive value gets a generic message. This branch leaves the dialog
                    // visible.
                    String error = Integer.parseInt(Tools.jsonGet("Sonuc", output)) == -1 ? Tools.jsonGet("Hata", output) : "Hata oluştu";
                    listener.onError(error);
                }
            }

            @Override
            public void onError(String error) {
                // A timeout asks for the same page again, and this repeats on every timeout. Any
                // other error resets the counters, hides the dialog and reports the error.
                if (error.equalsIgnoreCase(Connect.TIMEOUT_ERROR)) {
                    tabloAl(sayfa);
                    Log.d(TAG, "*******onSaleError: timeouterror");
                } else {
                    sifirla();
                    if (showProgress)
                        mProgress.hide();
                    listener.onError(error);
                }
            }
        });
        mConnect.setParams("transfer", "transfer", "tabloAl", new JSONObject(map));
        // Each page request waits up to 60000 ms, that is 60 seconds.
        mConnect.setTimeout(60000);
        mConnect.requestStart();
    }

    /**
     * Caps the memory-based page size at LIMIT. For example, a memorialLimit of 800 gives 800, and
     * 6000 gives 4000.
     */
    private int limit(String table) {

        if (memorialLimit > LIMIT)
            return LIMIT;
        else
            return memorialLimit;
    }

    /**
     * Also controls whether the permission-denied toasts in the upload methods appear.
     */
    public void setProgressShow(boolean value) {
        showProgress = value;
    }

    /**
     * Gerçekleşen satışları geri aktarma fonksiyonu
     */
    public void SatisFaturaGonder() {

        // Permission 1619 guards this method and the product and group uploads. Without it the
        // method returns with no listener call.
        if (Tools.personelizin(1619) == 0) {
            if (showProgress)
                Toast.makeText(mContext, "Bu işlem için yetkiniz yok.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The message and style are set here, but this method never calls show on the dialog.
        mProgress.setMessage("Satış Faturaları gönderiliyor.");
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        JSONArray jsonArray = new JSONArray();

        DatabaseHelper mDatabase = new DatabaseHelper(mContext);
        SQLiteDatabase db = mDatabase.getReadableDatabase();

        // When enter approval is required, the serial and document numbers are left out of each
        // invoice sent.
        boolean enterOnayiGerekli = WebpossAyar.enterOnayiGerekli();
        // Only documents with bl_durum 'A' are read, in id order, and every one of them goes into
        // a single request.
        Cursor cursorBelge = db.rawQuery("SELECT bl_belgeno,bl_seribelgeno,bl_muhonay,bl_psno,bl_altiskonto, " +
                "bl_crsube,bl_odeme,bl_izahat, bl_crno,bl_aciklama, bl_id, bl_tarih, bl_doviz," +
                "bl_kur, bl_caridoviz, bl_carikur, bl_uuid  " +
                "FROM tbbelge WHERE bl_durum = 'A' ORDER BY bl_id", null);
        // With no such documents, the else branch reports "no invoices to send" through onError.
        if (cursorBelge.getCount() > 0 && cursorBelge.moveToFirst()) {

            mProgress.setMax(cursorBelge.getCount());

            do {
                int odeme = cursorBelge.getInt(cursorBelge.getColumnIndex("bl_odeme"));
                String izahat = cursorBelge.getString(cursorBelge.getColumnIndex("bl_izahat"));
                // A restaurant sale with bl_odeme 0 is skipped. Inside a do-while, continue goes
                // straight to moveToNext, so the loop carries on with the next document.
                if(odeme==0 && izahat.equalsIgnoreCase(Belge.RESTORAN_SATIS))
                    continue;

                //sepet
                Cursor cursorSepet = db.rawQuery("SELECT * FROM tbsepet " +
                        "LEFT JOIN tburun ON (ur_no = sp_urno) " +
                        "WHERE sp_belgeid = " + cursorBelge.getLong(cursorBelge.getColumnIndex("bl_id")) +
                        " AND sp_durum<2", null);

                //ödemeler
                Cursor cursorOdeme = db.rawQuery("SELECT nk_birim AS birim,nk_kur AS kur,nk_tutar AS tutar, 'Nakit' AS odemeTipi, 0 AS bankano, 0 AS posid, 0 AS planid, 0 AS cekid " +
                        "FROM tbnakit WHERE nk_belgeid = " + cursorBelge.getLong(cursorBelge.getColumnIndex("bl_id")) + " AND nk_izahat= 'Satış Nakit Tahsilat' " +
                        "UNION ALL " +
                        "SELECT kk_birim AS birim,kk_kur AS kur,kk_tutar AS tutar, 'Kredi' AS odemeTipi, kk_bankano AS bankano, kk_posid AS posid, kk_planid AS planid, 0 AS cekid " +
                        "FROM tbkredikart WHERE kk_izahat='Satış Kredi Kartı Tahsilat' AND kk_belgeid = " + cursorBelge.getLong(cursorBelge.getColumnIndex("bl_id")) +
                        " UNION ALL " +
                        "SELECT 'TL' as birim, 0 AS kur," + TS.YCHK_TUTAR + " AS tutar, 'YemekCeki' AS odemeTipi, 0 AS bankano, 0 AS posid, 0 AS planid, " +
                        TS.YCHK_YCID + " AS cekid FROM " + TS.TBYEMEKCEKIHAREKET + " WHERE " + TS.YCHK_SATISID +
                        " = " + cursorBelge.getLong(cursorBelge.getColumnIndex("bl_id")), null);

                JSONObject jsonMain = new JSONObject();
                JSONArray jsonSepet = new JSONArray();
                JSONArray jsonOdeme = new JSONArray();

                try {
                    // bl_id is sent as client_id. The server echoes it in transferreds, and
                    // VeriGonderAsync deletes local records by it.
                    jsonMain.put("client_id", cursorBelge.getLong(cursorBelge.getColumnIndex("bl_id")));
                    jsonMain.put("st_tarih", cursorBelge.getString(cursorBelge.getColumnIndex("bl_tarih")));
                    jsonMain.put("st_aciklama", cursorBelge.getString(cursorBelge.getColumnIndex("bl_aciklama")));

                    if (!enterOnayiGerekli) {
                        jsonMain.put("st_seribelgeno", cursorBelge.getString(cursorBelge.getColumnIndex("bl_seribelgeno")));
                        jsonMain.put("st_belgeno", cursorBelge.getString(cursorBelge.getColumnIndex("bl_belgeno")));
                    }

                    jsonMain.put("st_carino", cursorBelge.getInt(cursorBelge.getColumnIndex("bl_crno")));
                    jsonMain.put("st_carisube", cursorBelge.getInt(cursorBelge.getColumnIndex("bl_crsube")));
                    jsonMain.put("st_doviz", cursorBelge.getString(cursorBelge.getColumnIndex("bl_doviz")));
                    jsonMain.put("st_kur", cursorBelge.getDouble(cursorBelge.getColumnIndex("bl_kur")));
                    jsonMain.put("st_carikur", cursorBelge.getDouble(cursorBelge.getColumnIndex("bl_carikur")));
                    jsonMain.put("st_caridoviz", cursorBelge.getString(cursorBelge.getColumnIndex("bl_caridoviz")));
                    jsonMain.put("st_altiskonto", cursorBelge.getDouble(cursorBelge.getColumnIndex("bl_altiskonto")));

                    // Both st_personelkull and st_personel take bl_psno, read as a double.
                    jsonMain.put("st_personelkull", cursorBelge.getDouble(cursorBelge.getColumnIndex("bl_psno")));
                    jsonMain.put("st_personel", cursorBelge.getDouble(cursorBelge.getColumnIndex("bl_psno")));
                    jsonMain.put("st_muhonay", cursorBelge.getString(cursorBelge.getColumnIndex("bl_muhonay")));
                    jsonMain.put("st_var", "WEBPOSS");
                    jsonMain.put("st_uuid", cursorBelge.getString(cursorBelge.getColumnIndex("bl_uuid")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (cursorSepet.moveToFirst()) {
                    do {
                        try {

                            JSONObject object = new JSONObject();
                            object.put("ur_kod", cursorSepet.getString(cursorSepet.getColumnIndex("ur_kod")));
                            object.put("sp_adet", cursorSepet.getDouble(cursorSepet.getColumnIndex("sp_adet")));
                            object.put("sp_birim", cursorSepet.getString(cursorSepet.getColumnIndex("sp_birim")));
                            object.put("sp_urunkur", cursorSepet.getDouble(cursorSepet.getColumnIndex("sp_urunkur")));
                            object.put("sp_fiyat", cursorSepet.getDouble(cursorSepet.getColumnIndex("sp_fiyat")));
                            object.put("sp_iskonto", cursorSepet.getDouble(cursorSepet.getColumnIndex("sp_iskonto")));
                            object.put("sp_iskonto2", cursorSepet.getDouble(cursorSepet.getColumnIndex("sp_iskonto2")));
                            object.put("sp_iskonto3", cursorSepet.getDouble(cursorSepet.getColumnIndex("sp_iskonto3")));
                            object.put("sp_iskonto4", cursorSepet.getDouble(cursorSepet.getColumnIndex("sp_iskonto4")));
                            object.put("sp_aciklama", cursorSepet.getString(cursorSepet.getColumnIndex("sp_aciklama")));
                            object.put("sp_iptal", cursorSepet.getInt(cursorSepet.getColumnIndex("sp_iptal")));
                            object.put("sp_kdv", cursorSepet.getInt(cursorSepet.getColumnIndex("sp_kdv")));
                            object.put("sp_satici", cursorSepet.getInt(cursorSepet.getColumnIndex("sp_satici")));
                            jsonSepet.put(object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cursorSepet.moveToNext());
                }
                cursorSepet.close();

                if (cursorOdeme.moveToFirst()) {
                    do {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("odemeTipi", cursorOdeme.getString(cursorOdeme.getColumnIndex("odemeTipi")));
                            object.put("tutar", cursorOdeme.getDouble(cursorOdeme.getColumnIndex("tutar")));
                            object.put("kur", cursorOdeme.getDouble(cursorOdeme.getColumnIndex("kur")));
                            object.put("birim", cursorOdeme.getString(cursorOdeme.getColumnIndex("birim")));
                            object.put("bankano", cursorOdeme.getDouble(cursorOdeme.getColumnIndex("bankano")));
                            object.put("posid", cursorOdeme.getDouble(cursorOdeme.getColumnIndex("posid")));
                            object.put("planid", cursorOdeme.getDouble(cursorOdeme.getColumnIndex("planid")));
                            object.put("cekId", cursorOdeme.getDouble(cursorOdeme.getColumnIndex("cekid")));
                            jsonOdeme.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cursorOdeme.moveToNext());
                }
                cursorOdeme.close();

                // Each array element holds the keys Sepet, Belge and Ödeme.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Sepet", jsonSepet);
                    jsonObject.put("Belge", jsonMain);
                    jsonObject.put("Ödeme", jsonOdeme);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);

            } while (cursorBelge.moveToNext());

            cursorBelge.close();

            String token = new Session(mContext).getString("token", "");

            final OkHttpConnect connect = new OkHttpConnect(mContext, 99999, 60);
            connect.setParams("transfer", "transfer", "satisFatura", jsonArray.toString(), "json");

            // The Handler is bound to the calling thread, so onError runs the dialog and listener
            // code there. onResponse starts VeriGonderAsync directly from the callback.
            final Handler handler = new Handler();
            connect.callJsonAsync(new OkHttpConnect.OnCallback() {
                @Override
                public void onResponse(JSONObject obj) {
                    new VeriGonderAsync().execute(obj);
                }

                @Override
                public void onError(final IOException e) {
                    handler.post(() -> {
                        mProgress.hide();
                        listener.onError("Faturalar aktarılamadı. " + e.getMessage());
                    });
                }
            }, "transfer");
        } else {
            cursorBelge.close();
            listener.onError("Aktarılacak fatura bulunamadı.");
        }
        // Closed as soon as the request is queued. The callbacks do not use this connection.
        db.close();
    }

    private class VeriGonderAsync extends AsyncTask<JSONObject, Integer, Integer> {

        /**
         * These fields hide the outer fields of the same names, so an invoice send never changes
         * the product lists, the product text or the shared error.
         */
        int aktrilanKayit = 0;
        String sonucText = "";
        List<Long> dublicates = new ArrayList<>();
        String error = null;

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Ignores the published value and shows the task's own running count.
            mProgress.setProgress(aktrilanKayit);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (showProgress)
                mProgress.hide();
            sifirla();

            // onComplete receives the number of invoices deleted locally, the collected text and
            // the duplicate ids.
            if (error != null)
                listener.onError(error);
            else
                listener.onComplete(aktrilanKayit, sonucText, dublicates);
        }

        @Override
        protected Integer doInBackground(JSONObject... jsonObjects) {
            // Each of the three arrays is parsed in its own try block. A malformed array, or a bad
            // element inside one, stops only that array.
            if (Integer.parseInt(Tools.jsonGet("Sonuc", jsonObjects[0])) > 0) {

                JSONArray jsptransferreds = null;
                try {
                    jsptransferreds = new JSONArray(Tools.jsonGet("transferreds", jsonObjects[0]));

                    // For every accepted invoice, the document and its cash, card and ticket rows
                    // are deleted by client_id. Progress is published before the count is raised,
                    // so it shows the count before this invoice.
                    for (int s = 0; s < jsptransferreds.length(); s++) {
                        JSONObject jsonObject = jsptransferreds.getJSONObject(s);
                        Belge belge = new Belge(mContext);

                        belge.delete(jsonObject.getLong("client_id"));

                        Nakit nakit = new Nakit(mContext);
                        nakit.delete(jsonObject.getLong("client_id"));

                        KrediKarti krediKarti = new KrediKarti(mContext);
                        krediKarti.delete(jsonObject.getLong("client_id"));

                        Ticket ticket = new Ticket(mContext);
                        ticket.delete(jsonObject.getLong("client_id"));

                        publishProgress(aktrilanKayit);
                        ++aktrilanKayit;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jsptranspossed = null;
                try {
                    jsptranspossed = new JSONArray(Tools.jsonGet("transpossed", jsonObjects[0]));

                    // Rejected invoices are only described in the text. Nothing is deleted for
                    // them, so they are still open locally.
                    for (int s = 0; s < jsptranspossed.length(); s++) {
                        JSONObject jsonObject = jsptranspossed.getJSONObject(s);
                        sonucText += "* " + jsonObject.getLong("client_id") + " ID'li Satış Faturası Aktarılamadı! Hata No:" + jsonObject.getLong("errorno") + " - Hata: " + jsonObject.getString("errormessage") + "\n\n";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jsonduplicates = null;
                try {
                    jsonduplicates = new JSONArray(Tools.jsonGet("duplicates", jsonObjects[0]));

                    // Duplicate invoices are listed and described, but their local records are
                    // kept.
                    for (int s = 0; s < jsonduplicates.length(); s++) {
                        JSONObject jsonObject = jsonduplicates.getJSONObject(s);
                        dublicates.add(jsonObject.getLong("client_id"));

                        sonucText += "* " + jsonObject.getLong("client_id") + " ID'li Satış Faturası Zaten Var! Cari Kodu:" + jsonObject.getString("cr_kod") + " - Cari Adı: " + jsonObject.getString("cr_adi") + " - Tarih: " + jsonObject.getString("st_tarih") + "\n\n";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(Tools.jsonGet("Sonuc", jsonObjects[0])) == -1) {
                error = Tools.jsonGet("Hata", jsonObjects[0]);
            }
            return 1;
        }
    }

    public void urunGonderBaslat() {
        if (Tools.personelizin(1619) == 0) {
            if (showProgress)
                Toast.makeText(mContext, "Bu işlem için yetkiniz yok.", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgress.setMessage("Ürünler gönderiliyor.");
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        Urun.Filter filter = new Urun.Filter()
                .setSearch("(ur_transfer = 'AKTAR' OR ur_transfer = 'UPDATE')");
        // Counts the products whose ur_transfer is AKTAR or UPDATE. This count is the progress
        // maximum that aktarilanIlerleme climbs towards.
        urunCount = new Urun(mContext).getCount(filter);
        if (urunCount == 0) {
            // With nothing to send, onComplete returns the message without showing the dialog.
            listener.onComplete(0, "Aktarılacak ürün bulunamadı.", null);
            return;
        }

        if (showProgress)
            mProgress.show();
        mProgress.setMax(urunCount);
        urunGonder();
    }

    public void urunGonder() {
        // Starting with "0" keeps the NOT IN list from being empty. For example, dublicates [12]
        // and transpossed [40, 41] give "ur_no NOT IN (0, 12, 40, 41)".
        String ids = "0";

        if (dublicates.size() > 0) {
            for (Long item : dublicates)
                ids += ", " + String.valueOf(item);
        }

        if (transpossed.size() > 0) {
            for (Long item : transpossed)
                ids += ", " + String.valueOf(item);
        }

        String search = String.format("ur_no NOT IN (%s)", ids);

        Urun.Filter filter = new Urun.Filter()
                .setSearch("(ur_transfer = 'AKTAR' OR ur_transfer = 'UPDATE') AND " + search);
        // Accepted and duplicate products have ur_transfer cleared, and rejected ones are left out
        // by ids. So when the server lists every sent product in one of its three arrays, the
        // remaining set shrinks on each batch until this count reaches 0 and the chain ends.
        if (new Urun(mContext).getCount(filter) == 0) {
            if (showProgress)
                mProgress.hide();
            sifirla();
            listener.onComplete(aktrilanUrun, sonucText, dublicates);
            return;
        }

        // Up to 50 products per request, always from page 0, because handled rows drop out of the
        // filter.
        filter.setLimit(50);
        filter.setGetBirims(true);
        filter.setPage(0);

        String json = new Urun(mContext).listToJson(filter);
        String token = new Session(mContext).getString("token", "");

        OkHttpConnect connect = new OkHttpConnect(mContext, 30, 30);
        connect.setParams("transfer", "transfer", "stok", json, "json");

        final Handler handler = new Handler();
        connect.callJsonAsync(new OkHttpConnect.OnCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                new UrunGonderAsync().execute(obj);
            }

            @Override
            public void onError(final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A socket timeout rebuilds and sends the current batch again. Any other
                        // I/O error hides the dialog and reports it.
                        if (e.getClass() == SocketTimeoutException.class) {
                            urunGonder();
                            Log.d("TIMOUT ERROR***", e.getMessage());
                        } else {
                            if (showProgress)
                                mProgress.hide();
                            listener.onError("Ürünler aktarılamadı. " + e.getMessage());
                        }
                    }
                });
            }
        }, "transfer");
    }


    public void kategoriGonderBaslat() {
        if (Tools.personelizin(1619) == 0) {
            if (showProgress)
                Toast.makeText(mContext, "Bu işlem için yetkiniz yok.", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgress.setMessage("Kategoriler gönderiliyor.");
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // The group count is only checked for zero and used as the progress maximum.
        // kategoriGonder asks Grup again for each batch.
        grupCount = new Grup(mContext).getNewGrupList().size();//kategorileri alıyoruz,listeye e alıyoruz
        if (grupCount == 0) {
            listener.onComplete(0, "Aktarılacak ürün bulunamadı.", null);
            return;
        }
        if (showProgress)
            mProgress.show();
        mProgress.setMax(grupCount);
        kategoriGonder();
    }

    public void kategoriGonder() {
        // Starts with "0" so the NOT IN clause is never empty, as in urunGonder.
        String ids = "0";

        if (grupDublicates.size() > 0) {
            for (Long item : grupDublicates )
                ids += ", " + String.valueOf(item);
        }

        if (grupTranspossed.size() > 0) {
            for (Long item : grupTranspossed )
                ids += ", " + String.valueOf(item);
        }

        // Groups the server rejected or already had are left out, as urunGonder does for
        // products. The chain ends when getNewGrupList returns nothing.
        Grup grup = new Grup(mContext);
        grup.setExtraSql(String.format("gr_id NOT IN (%s)", ids));
        if (grup.getNewGrupList().size() == 0) {
            if (showProgress)
                mProgress.hide();
            sifirla();
            listener.onComplete(aktrilanGrup, sonucText, grupDublicates);
            return;
        }
        String json = grup.listToJson();
        String token = new Session(mContext).getString("token", "");

        OkHttpConnect connect = new OkHttpConnect(mContext, 30, 30);
        connect.setParams("transfer", "transfer", "grup", json, "json");

        final Handler handler = new Handler();
        connect.callJsonAsync(new OkHttpConnect.OnCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                new KategoriGonderAsync().execute(obj);
            }

            @Override
            public void onError(final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getClass() == SocketTimeoutException.class) {
                            kategoriGonder();
                            Log.d("TIMOUT ERROR***", e.getMessage());
                        } else {
                            if (showProgress)
                                mProgress.hide();
                            listener.onError("Kategoriler aktarılamadı. " + e.getMessage());
                        }
                    }
                });
            }
        }, "transfer");
    }

    /**
     * Unlike VeriGonderAsync, this task writes to the outer fields, so the accepted counts, id
     * lists and text add up across every batch of the chain.
     */
    private class UrunGonderAsync extends AsyncTask<JSONObject, Integer, Integer> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgress.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Integer integer) {
            // A -1 reply ends the chain with the server's message. Otherwise the next batch is
            // requested, and that batch finishes the chain if nothing is left.
            if (error != null) {
                if (showProgress)
                    mProgress.hide();
                sifirla();

                listener.onError(error);
                return;
            }

            urunGonder();
        }

        @Override
        protected Integer doInBackground(JSONObject... jsonObjects) {
            if (Integer.parseInt(Tools.jsonGet("Sonuc", jsonObjects[0])) > 0) {

                JSONArray jsptransferreds = null;
                try {
                    jsptransferreds = new JSONArray(Tools.jsonGet("transferreds", jsonObjects[0]));

                    for (int s = 0; s < jsptransferreds.length(); s++) {
                        JSONObject jsonObject = jsptransferreds.getJSONObject(s);
                        // client_id is cast to int for the lookup. Clearing ur_transfer takes the
                        // product out of the AKTAR/UPDATE filter.
                        Urun urun = new Urun(mContext).getUrun((int) jsonObject.getLong("client_id"));
                        urun.ur_transfer = "";
                        urun.update();

                        publishProgress(aktarilanIlerleme);
                        ++aktrilanUrun;
                        ++aktarilanIlerleme;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jsptranspossed = null;
                try {
                    jsptranspossed = new JSONArray(Tools.jsonGet("transpossed", jsonObjects[0]));

                    for (int s = 0; s < jsptranspossed.length(); s++) {
                        JSONObject jsonObject = jsptranspossed.getJSONObject(s);
                        // A rejected product keeps its ur_transfer flag, and its id is added here
                        // so later batches skip it.
                        transpossed.add(jsonObject.getLong("client_id"));
                        sonucText += "* " + jsonObject.getLong("client_id") + " ID'li Stok Aktarılamadı! Hata No:" + jsonObject.getLong("errorno") + " - Hata: " + jsonObject.getString("errormessage") + "\n\n";

                        publishProgress(aktarilanIlerleme);
                        // Rejected and duplicate rows advance only the progress counter. For
                        // example, a batch of 45 accepted, 3 rejected and 2 duplicates adds 45 to
                        // aktrilanUrun and 50 to aktarilanIlerleme.
                        ++aktarilanIlerleme;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jsonduplicates = null;
                try {
                    jsonduplicates = new JSONArray(Tools.jsonGet("duplicates", jsonObjects[0]));

                    for (int s = 0; s < jsonduplicates.length(); s++) {
                        JSONObject jsonObject = jsonduplicates.getJSONObject(s);
                        // A duplicate is both added to the exclusion list and cleared locally, so
                        // it counts as handled but not as transferred.
                        dublicates.add(jsonObject.getLong("client_id"));

                        sonucText += "* " + jsonObject.getString("ur_adi") + " ürün daha önce eklenmiş! Kodu:" + jsonObject.getString("ur_kod") + " - İDsi: " + jsonObject.getLong("client_id") + "\n\n";

                        Urun urun = new Urun(mContext).getUrun((int) jsonObject.getLong("client_id"));
                        urun.ur_transfer = "";
                        urun.update();

                        publishProgress(aktarilanIlerleme);
                        ++aktarilanIlerleme;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(Tools.jsonGet("Sonuc", jsonObjects[0])) == -1) {
                error = Tools.jsonGet("Hata", jsonObjects[0]);
            }

            return 1;
        }
    }

    private class KategoriGonderAsync extends AsyncTask<JSONObject, Integer, Integer> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgress.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (error != null) {
                if (showProgress)
                    mProgress.hide();
                sifirla();

                listener.onError(error);
                return;
            }

            kategoriGonder();
        }

        @Override
        protected Integer doInBackground(JSONObject... jsonObjects) {
            if (Integer.parseInt(Tools.jsonGet("Sonuc", jsonObjects[0])) > 0) {

                JSONArray jsptransferreds = null;
                try {
                    jsptransferreds = new JSONArray(Tools.jsonGet("transferreds", jsonObjects[0]));

                    for (int s = 0; s < jsptransferreds.length(); s++) {
                        JSONObject jsonObject = jsptransferreds.getJSONObject(s);
                        // The group is looked up by the gr_id in the reply, and gr_id is set again
                        // from the reply before update.
                        Grup grup = new Grup(mContext).get((int) jsonObject.getLong("gr_id"));
                        grup.gr_transfer = "";
                        grup.gr_id = jsonObject.getInt("gr_id");;
                        grup.update();

                        publishProgress(aktarilanIlerleme);
                        ++aktrilanGrup;
                        ++aktarilanIlerleme;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jsptranspossed = null;
                try {
                    jsptranspossed = new JSONArray(Tools.jsonGet("transpossed", jsonObjects[0]));

                    for (int s = 0; s < jsptranspossed.length(); s++) {
                        JSONObject jsonObject = jsptranspossed.getJSONObject(s);
                        // Rejected group ids go into grupTranspossed, kept apart from the list the
                        // product send uses.
                        grupTranspossed.add(jsonObject.getLong("gr_id"));
                        // Uses the same error text format as the product path, keyed by gr_id.
                        sonucText += "* " + jsonObject.getLong("gr_id") + " ID'li Grup Aktarılamadı! Hata No:" + jsonObject.getLong("errorno") + " - Hata: " + jsonObject.getString("errormessage") + "\n\n";

                        publishProgress(aktarilanIlerleme);
                        ++aktarilanIlerleme;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jsonduplicates = null;
                try {
                    jsonduplicates = new JSONArray(Tools.jsonGet("duplicates", jsonObjects[0]));

                    for (int s = 0; s < jsonduplicates.length(); s++) {
                        JSONObject jsonObject = jsonduplicates.getJSONObject(s);
                        grupDublicates.add(jsonObject.getLong("gr_id"));

                        // Every id slot in this text uses gr_id.
                        sonucText += "* " + jsonObject.getString("gr_id") + " grup daha önce eklenmiş! Kodu:" + jsonObject.getString("gr_id") + " - İDsi: " + jsonObject.getLong("gr_id") + "\n\n";

                        Grup grup = new Grup(mContext).get((int) jsonObject.getLong("gr_id"));
                        grup.gr_transfer = "";
                        grup.update();

                        publishProgress(aktarilanIlerleme);
                        ++aktarilanIlerleme;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(Tools.jsonGet("Sonuc", jsonObjects[0])) == -1) {
                error = Tools.jsonGet("Hata", jsonObjects[0]);
            }

            return 1;
        }
    }

    /**
     * Her bir stabsonrası sıfırla çalıştırılır.
     */
    private void sifirla() {
        say = 0;//alınan toplam
        toplam = 0;//sunucudan alınacak toplam
        // Even the upload flows set this message to the name of the table at mTablePosition. The
        // max goes back to 100 until TabloAlAsync raises it to toplam.
        mProgress.setMessage(mTables.get(mTablePosition)[0][0] + " alınıyor.");
        mProgress.setMax(100);
        mProgress.setProgress(0);
    }

    private boolean mIptal = false;

    /**
     * cancel(true) interrupts the running import task. mIptal stops onCommit from asking for
     * another page and stops tabloAl from reporting success.
     */
    public void iptal() {
        if (mTabloAlAsync != null)
            mTabloAlAsync.cancel(true);

        mIptal = true;
    }

    /**
     * Arkaplanda alınan table stabını sunucudan import eder.
     */
    private class TabloAlAsync extends AsyncTask<JSONObject, Integer, Integer> {

        /**
         * Filled from the reply's "sayfa" field, and used by onCommit to request the following
         * page.
         */
        int sayfa = 0;
        String hata;

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Once the server's total is known, the bar is scaled to it and shows say as its
            // position.
            if (toplam > 0)
                mProgress.setMax(toplam);
            mProgress.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {

            transfer = true;
            mProgress.setMessage(mTables.get(mTablePosition)[0][0] + " alınıyor.");
        }

        @Override
        protected void onPostExecute(Integer all) {
            // Runs only after a rollback or a non-positive reply. Apart from the exact text "Token
            // hatası." in any case, the local tables are cleared again before the error is
            // reported.
            if (!transfer) {
                if (showProgress)
                    mProgress.hide();

                sifirla();

                if(!hata.equalsIgnoreCase("Token hatası."))
                    deletAllTable();

                listener.onError(hata);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Moving the position to the last table stops the next-table branch in tabloAl from
            // starting another import.
            mTablePosition = mTables.size() - 1;
        }

        @Override
        protected Integer doInBackground(JSONObject... jsonObjects) {

            // Logs the whole reply, including every row of the page.
            Log.e(TAG, "JSON:" + jsonObjects[0].toString());

            //Sunucudan gelen mesaja göre bir işlem yapılacak, gelen mesajda sonuç pozitifse mesajı db ye push işleri yapıyoruz.
            if (Integer.parseInt(Tools.jsonGet("Sonuc", jsonObjects[0])) > 0) {

                // The page, total and position all come from the reply, so the server's position
                // replaces the local one before any row is written.
                sayfa = Integer.valueOf(Tools.jsonGet("sayfa", jsonObjects[0]));
                toplam = Integer.valueOf(Tools.jsonGet("Toplam", jsonObjects[0]));
                mTablePosition = Integer.valueOf(Tools.jsonGet("position", jsonObjects[0]));
                DatabaseHelper db = new DatabaseHelper(mContext);
                if (sayfa == 0 && !hizli)//sayfa 0 oluncada delete edilmesi gerekiyor listeli alımlarda
                    db.deleteAll(mTables.get(mTablePosition)[0][0]);

                try {
                    // jsonInsert writes the page using the field array of the current table. Its
                    // onResponse raises say and the progress for each row. onCommit asks for the
                    // next page unless the download was cancelled. onRollback records the error
                    // text and clears transfer so that onPostExecute reports it.
                    db.jsonInsert(new JSONArray(Tools.jsonGet("Transfer", jsonObjects[0])), mTables.get(mTablePosition), new DatabaseHelper.TransactionListener() {
                        @Override
                        public void onCommit() {
                            if (!mIptal)
                                tabloAl(sayfa + 1);
                        }

                        @Override
                        public void onRollback() {
                            String tablo = mTables.get(mTablePosition)[0][0];
                            hata = "Transfer yapılamadı. " + tablo + "alınırken hata oluştu.";
                            transfer = false;//transfer işlemini durduruyoruz.
                        }

                        @Override
                        public void onResponse() {
                            ++say;
                            publishProgress(say);
                        }
                    }, hizli);
                } catch (JSONException e) {
                    // If "Transfer" is not a JSON array, the page counts as complete. The next
                    // reply then finds say equal to Toplam and moves to the next table. For
                    // example, with Toplam 500, say becomes 500.
                    say = toplam;
                    tabloAl(sayfa + 1);
                }

            } else {
                // For any non-positive Sonuc other than -1, hata stays unset.
                if (Integer.parseInt(Tools.jsonGet("Sonuc", jsonObjects[0])) == -1)
                    hata = Tools.jsonGet("Hata", jsonObjects[0]);
                transfer = false;//transfer işlemini durduruyoruz.
            }
            return say;
        }
    }


    /**
     * tbwebpossayar tablosundaki şube ve personele ait ayarları tercihlere yazar.
     */
    public void updateAyarlar() {
        // Reads the settings rows for the session's branch and staff member, each defaulting to 1,
        // and copies them into the default SharedPreferences.
        DatabaseHelper db = new DatabaseHelper(mContext);
        SQLiteDatabase mDb = db.getReadableDatabase();

        Session session = new Session(mContext);
        int sube = session.getInt("sube", 1);
        int personel = session.getInt("personel", 1);

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        Cursor cursor = mDb.rawQuery("SELECT wpa_ayar, wpa_deger FROM tbwebpossayar WHERE wpa_sube = " + sube + " AND wpa_personel = " + personel, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String ayar = cursor.getString(cursor.getColumnIndex("wpa_ayar"));
                    String deger = cursor.getString(cursor.getColumnIndex("wpa_deger"));
                    // The text "true" or "false", in any case, is stored as a boolean, and any
                    // other value as a string. For example, "TRUE" becomes putBoolean(ayar, true),
                    // while "15" stays the string "15".
                    if (deger.equalsIgnoreCase("true"))
                        editor.putBoolean(ayar, true);
                    else if (deger.equalsIgnoreCase("false"))
                        editor.putBoolean(ayar, false);
                    else
                        editor.putString(ayar, deger);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // apply writes the preferences asynchronously after all rows have been read.
        editor.apply();
    }

    /**
     * Shows its own dialog while the background step runs, then starts the download on the main
     * thread.
     */
    private class SunucuKontrol extends AsyncTask<String, String, Boolean> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Bağlantı kontrol ediliyor.");
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Returns true whenever tlsControl returns normally, so onPostExecute then calls
            // veriAlBasla.
            Tools.tlsControl(mContext);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean)
                veriAlBasla();
            else
                Tools.bildirim(mContext, "Sucunuya bağlanılamadı. Lütfen bağlantınızı kontrol ediniz. Ya da teknik destek almak için destek merkezini arayınız.", 1, 0);
            // Dismissed after veriAlBasla has shown the transfer dialog and sent the first
            // request.
            mProgressDialog.dismiss();
        }
    }

}
