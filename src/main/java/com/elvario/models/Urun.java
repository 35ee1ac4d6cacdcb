/*
 * Represents one product and, on an instance built with a Context, loads other products from the
 * local SQLite tables tburun, tburunbirim, tbstokenvanter and tburunmuadilbarkod, building each
 * SQL string from the session branch and Tools conditions. Every loader except getUrun(Filter)
 * passes its row to kullanilanBirim. That method turns the unit row's price selector, or the
 * kullFiyat override set in the constructor, into concrete price and currency values through
 * kullanilanFiyat. Weighted, counted and priced barcodes are split into an item code and a value,
 * using lengths stored in Ayarlar. save, update and getUrunWithRestful write rows and then clear
 * the shared CursorCache and JsonCache singletons that the readers query through.
 * getUrunWithRestful downloads a missing product from the stock pool service and stores it through
 * save or UrunBirim.save.
 */
package com.elvario.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvario.database.DatabaseHelper;
import com.elvario.kullanici.Kullanici;
import com.elvario.utils.CursorCache;
import com.elvario.utils.JsonCache;
import com.elvario.utils.OkHttpConnect;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance both carries one product's fields and acts as the database helper that loads others.
 * Each loader returns fresh instances built with the same context, so the results can load further
 * products themselves.
 */
public class Urun extends DatabaseHelper {
    private static String TAG = "Urun";
    /**
     * Urunler sayfasında her sayfa açılışında listelenecek ürün miktarı
     */
    public static final int URUN_LIST_LIMIT = 75;
    /**
     * Local row id. Loaders leave it 0 when nothing matched, and getUrunWithRestful relies on that
     * to tell a found product from a missing one.
     */
    public int ur_no;
    public String ur_kod;
    public String ur_adi;
    /**
     * Unit name of the product. The list and id queries match it against bi_birim to pick the
     * product's own unit row.
     */
    public String ur_kullbirim;
    public String ur_siparisdurum;
    public String ur_doviz;
    public String ur_resim;
    public String ur_aciklama = "";
    /**
     * save writes "AKTAR" here. listToJson adds an update flag when this holds "UPDATE", compared
     * without regard to case.
     */
    public String ur_transfer = "";
    public int ur_sube;
    public double ur_kdv;
    /**
     * The list and id loaders read it from ur_fiyat. getUrun(Filter) and getUrun(String) read it
     * from the unit row's bi_kullfiyat column instead.
     */
    public double ur_fiyat;
    public int ur_depo;
    public int ur_grup;
    public String ur_barcode;
    /**
     * Filled from soen_adet of the LEFT-joined stock table, the same source as envanter.
     */
    public double ur_adet;
    public double envanter;
    public String ur_tipi;
    /**
     * Three values from kullanilanBirim, in this order: resolved price, currency, and the unit's
     * bi_barkodtur.
     */
    public String urunFiyat[];
    public int urunGarantiSure;
    Context mContext;
    Session mSession;
    private JsonCache jsonCache;
    private Handler commHandler;
    /**
     * Filled only when the Filter asks for units. listToJson iterates it, so it must be set before
     * that method runs.
     */
    private List<UrunBirim> urunBirims;
    private CursorCache cache;
    /**
     * Price selector such as "FİYAT2", taken from Tools.merkezinFiyatlariniKullan. When it is
     * non-null, it replaces each row's bi_kullfiyat in the row-based kullanilanBirim overloads.
     */
    private String kullFiyat = null;

    /**
     * Leaves mContext, mSession and both caches null. Methods that read the session or the caches
     * therefore need an instance from the Context constructor.
     */
    public Urun() {
        super(Tools.c);
    }

    /**
     * Sets up the session, the shared caches and the Tools context that the query builders use,
     * then decides on the price override.
     */
    public Urun(Context context) {
        super(context);
        mContext = context;
        mSession = new Session(mContext);
        Tools.setContext(mContext);
        cache = CursorCache.getInstance();
        jsonCache = JsonCache.getInstance();
        String[] merkezFiyat = Tools.merkezinFiyatlariniKullan(mContext);
        // The override applies only when the first element is "E" (case ignored) and the second is
        // not blank. For example, {"E", "FİYAT2"} makes every row price come from bi_satisfiyat2.
        if (merkezFiyat != null && merkezFiyat[0].equalsIgnoreCase("E") && !TextUtils.isEmpty(merkezFiyat[1].trim()))
            kullFiyat = merkezFiyat[1];
    }

    public void setHandler(Handler handler) {
        commHandler = handler;
    }

    public List<Urun> getUrunList(String where, String limit) {
        int sube = mSession.getInt("sube", -1);
        String fts = "";
        // Without the "(N)" marker, where is a full-text condition on tburun_fts. It becomes a
        // subquery aliased search, and where is replaced by the join on search.id.
        if (where != null && !where.contains("(N)")) {
            fts = ", (SELECT ur_no as id FROM tburun_fts WHERE "
                    + where + ") as search ";
            where = " AND ur_no = search.id ";
        } else if (where != null)
            where = where.replace("(N)", "AND ");
        else
            where = "";
        // A null limit gives the first page, "LIMIT 0, 75". Any other text is appended as is; for
        // example, "75, 75" reads the second page.
        limit = (limit != null) ? " LIMIT " + limit : " LIMIT 0, "
                + Urun.URUN_LIST_LIMIT;
        List<Urun> list = new ArrayList<>();
        // The unit row is the product's own unit (ur_kullbirim=bi_birim), and the stock row is
        // LEFT joined. GROUP BY ur_no keeps one row per product when several unit rows pass the
        // branch conditions.
        String query = "SELECT * FROM tburunbirim,  tburun" + fts
                + " " + "LEFT JOIN tbstokenvanter ON (soen_urunno = ur_no) "
                + "WHERE ur_kullbirim=bi_birim AND "
                + Tools.SubeFiyat(mContext) + " AND "
                + Tools.sube("ur_sube", Tools.personelizin(511))
                + " AND bi_urno=ur_no" + where
                + " GROUP BY ur_no ORDER BY ur_adi" + limit;

        Log.e(TAG, query);
        SQLiteDatabase database = getReadableDatabase();
        // Rows come back as a JSONArray from the JsonCache singleton, which the write methods
        // clear.
        JSONArray array = jsonCache.queryCache(query, database);
        for (int i = 0; i < array.length(); i++) {
            // A faulty row is skipped, the rest of the list is still read
            try {
                JSONObject c = array.getJSONObject(i);
                Urun urun = new Urun(mContext);
                // Each column is guarded by isNull, which is also true for a missing key. An
                // absent or NULL value therefore keeps the field default: 0, null, or "" for
                // ur_aciklama and ur_transfer.
                if (!c.isNull("ur_no")) urun.ur_no = c.getInt("ur_no");
                if (!c.isNull("ur_kod")) urun.ur_kod = c.getString("ur_kod");
                if (!c.isNull("ur_adi")) urun.ur_adi = c.getString("ur_adi");
                if (!c.isNull("ur_kullbirim"))
                    urun.ur_kullbirim = c.getString("ur_kullbirim");
                if (!c.isNull("ur_kdv")) urun.ur_kdv = c.getDouble("ur_kdv");
                if (!c.isNull("ur_fiyat"))
                    urun.ur_fiyat = c.getDouble("ur_fiyat");
                if (!c.isNull("ur_depo")) urun.ur_depo = c.getInt("ur_depo");
                if (!c.isNull("ur_grup")) urun.ur_grup = c.getInt("ur_grup");
                if (!c.isNull("ur_resim"))
                    urun.ur_resim = c.getString("ur_resim");
                if (!c.isNull("ur_doviz"))
                    urun.ur_doviz = c.getString("ur_doviz");
                if (!c.isNull("soen_adet"))
                    urun.ur_adet = c.getDouble("soen_adet");
                if (!c.isNull("ur_sube")) urun.ur_sube = c.getInt("ur_sube");
                if (!c.isNull("bi_barkod"))
                    urun.ur_barcode = c.getString("bi_barkod");
                if (!c.isNull("ur_transfer"))
                    urun.ur_transfer = c.getString("ur_transfer");
                if (!c.isNull("soen_adet"))
                    urun.envanter = c.getDouble("soen_adet");
                if (!c.isNull("ur_aciklama"))
                    urun.ur_aciklama = c.getString("ur_aciklama");
                if (!c.isNull("ur_garantisure"))
                    urun.urunGarantiSure = c.getInt("ur_garantisure");
                if (!c.isNull("ur_siparisdurum"))
                    urun.ur_siparisdurum = c.getString("ur_siparisdurum");
                // Called on this loader, not on the new urun. The kullFiyat override and the
                // ur_doviz currency fallback come from the loader instance.
                urun.urunFiyat = kullanilanBirim(c);
                list.add(urun);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public int getFavoriCount() {
        // Counts products flagged ur_favori = 1. The result stays 0 when the cursor has no row.
        String where = "SELECT COUNT(*) as Toplam FROM tburun WHERE ur_favori = 1";
        int data = 0;
        Cursor cursor = getReadableDatabase().rawQuery(where, null);
        if (cursor.moveToFirst())
            data = cursor.getInt(cursor.getColumnIndex("Toplam"));
        cursor.close();

        return data;
    }

    public int getCount(Filter filter) {
        int sube = mSession.getInt("sube", -1);
        // Counts joined rows under the same branch conditions as the list, without ordering,
        // paging or GROUP BY. A product with several matching unit rows therefore adds one per
        // row.
        String where = "SELECT COUNT(*) as Toplam FROM tburunbirim,tburun LEFT JOIN tbstokenvanter ON (soen_urunno = ur_no)"
                + " WHERE ur_kullbirim=bi_birim AND "
                + Tools.SubeFiyat(mContext)
                + " AND "
                + Tools.sube("ur_sube", Tools.personelizin(511))
                + " AND bi_urno=ur_no";
        // The search text is raw SQL appended after AND. The Filter default "" adds no condition.
        if (!TextUtils.isEmpty(filter.getSearch()))
            where += " AND " + filter.getSearch();

        int sonuc = 0;
        Cursor cursor = getReadableDatabase().rawQuery(where, null);
        if (cursor.moveToFirst())
            sonuc = cursor.getInt(cursor.getColumnIndex("Toplam"));
        cursor.close();
        return sonuc;
    }

    /**
     * Local database ürünler listelenecek.
     */
    public List<Urun> getUrunList(Filter filter) {
        // With no "sube" in the session, -1 is used, and only unit rows with bi_sube -1 match the
        // query below.
        int sube = mSession.getInt("sube", -1);
        List<Urun> list = new ArrayList<>();

        String where = "SELECT * FROM tburunbirim,tburun " + "LEFT JOIN tbstokenvanter ON (soen_urunno = ur_no) "
                + "WHERE ur_kullbirim=bi_birim AND " + "bi_sube = " + sube + " AND " + Tools.SubeFiyat(mContext) + " AND "
                + Tools.sube("ur_sube", Tools.personelizin(511)) + " AND bi_urno=ur_no";
        if (!TextUtils.isEmpty(filter.getSearch()))
            where += " AND " + filter.getSearch();

        where += (!TextUtils.isEmpty(filter.getOrderBy())) ? " ORDER BY " + filter.getOrderBy() : " ORDER BY ur_adi";

        where += " " + filter.getShortType() + " ";

        // shortType is appended even after the default ORDER BY ur_adi, so with a fresh Filter the
        // order is ur_adi DESC. Paging is zero-based: page 2 with limit 75 gives LIMIT 150, 75. A
        // limit of 0 returns every row.
        if (filter.getLimit() > 0) where += " LIMIT " + filter.getPage() * filter.getLimit() + ", " + filter.getLimit();
        Log.e(TAG, where);
        SQLiteDatabase database = getReadableDatabase();
        // Queries the database directly, bypassing CursorCache and JsonCache, so this list
        // reflects the tables as they are now.
        Cursor c = database.rawQuery(where, null);
        // The finally block closes the cursor and the database even if reading a column throws
        // partway through the list.
        try {
            if (c.moveToFirst()) {
                do {
                    Urun urun = new Urun(mContext);
                    urun.ur_no = c.getInt(c.getColumnIndex("ur_no"));
                    urun.ur_kod = c.getString(c.getColumnIndex("ur_kod"));
                    urun.ur_adi = c.getString(c.getColumnIndex("ur_adi"));
                    urun.ur_kullbirim = c.getString(c.getColumnIndex("ur_kullbirim"));
                    urun.ur_kdv = c.getDouble(c.getColumnIndex("ur_kdv"));
                    urun.ur_fiyat = c.getDouble(c.getColumnIndex("ur_fiyat"));
                    urun.ur_depo = c.getInt(c.getColumnIndex("ur_depo"));
                    urun.ur_grup = c.getInt(c.getColumnIndex("ur_grup"));
                    urun.ur_resim = c.getString(c.getColumnIndex("ur_resim"));
                    urun.ur_doviz = c.getString(c.getColumnIndex("ur_doviz"));
                    // Columns are read without null checks. A NULL soen_adet from the LEFT JOIN,
                    // meaning no stock row, reads as 0.
                    urun.ur_adet = c.getDouble(c.getColumnIndex("soen_adet"));
                    urun.ur_sube = c.getInt(c.getColumnIndex("ur_sube"));
                    urun.ur_barcode = c.getString(c.getColumnIndex("bi_barkod"));
                    urun.ur_aciklama = c.getString(c.getColumnIndex("ur_aciklama"));
                    urun.envanter = c.getDouble(c.getColumnIndex("soen_adet"));
                    urun.urunGarantiSure = c.getInt(c.getColumnIndex("ur_garantisure"));
                    urun.urunFiyat = kullanilanBirim(c);

                    // Adds one UrunBirim.list query per product, for every unit of that product.
                    if (filter.isGetBirims()) {
                        UrunBirim urunBirim = new UrunBirim(mContext);
                        urun.urunBirims = urunBirim.list(urun.ur_no);
                    }

                    urun.ur_transfer = c.getString(c.getColumnIndex("ur_transfer"));
                    list.add(urun);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
            database.close();
        }

        return list;
    }

    public Urun getUrun(Filter filter) {
        Urun urun = new Urun(mContext);
        int sube = mSession.getInt("sube", -1);
        // The alternate barcode table is LEFT joined by product and unit, so mb_barkod can be used
        // in a caller's where and is NULL when no alternate exists.
        String query = "SELECT * FROM tburun, tburunbirim LEFT JOIN tburunmuadilbarkod ON ( mb_urno=bi_urno AND mb_birim=bi_birim )  WHERE "
                + Tools.SubeFiyat(mContext) + " AND "
                + Tools.sube("ur_sube", Tools.personelizin(511)) + " AND bi_urno=ur_no";
        // A non-null where takes priority, and search is then ignored. Without either, the base
        // query's first row is taken.
        if (filter.getWhere() != null)
            query += " AND " + filter.getWhere();
        else if (!TextUtils.isEmpty(filter.getSearch()))
            query = "SELECT * FROM tburun, tburunbirim, (SELECT ur_no as id FROM tburun_fts WHERE tburun_fts MATCH 'bi_barkod:" + filter.getSearch() + " OR mb_barkod:" + filter.getSearch() + "') as search  WHERE bi_urno=ur_no AND ur_no = search.id" + " GROUP BY ur_no,bi_sube HAVING bi_sube = " + sube;

        // Unlike the list methods, shortType is added only when orderBy is set.
        if (filter.getOrderBy() != null) {
            query += " ORDER BY " + filter.getOrderBy() + " ";
            query += filter.getShortType();
        }

        if (filter.getLimit() > 0) query += " LIMIT " + filter.getLimit();

        SQLiteDatabase database = getReadableDatabase();
        Cursor c = cache.queryCache(query, database);
        // Only the first row is used. With no match, the returned product keeps ur_no 0 and a null
        // ur_kod, which getUrunWithRestful and barcodeControl pass on.
        if (c.moveToFirst()) {
            urun.ur_no = c.getInt(c.getColumnIndex("ur_no"));
            urun.ur_kod = c.getString(c.getColumnIndex("ur_kod"));
            urun.ur_adi = c.getString(c.getColumnIndex("ur_adi"));
            // Unit and price come from the matched unit row, which may not be the product's
            // default unit. This overload does not fill urunFiyat.
            urun.ur_kullbirim = c.getString(c.getColumnIndex("bi_birim"));
            urun.ur_kdv = c.getDouble(c.getColumnIndex("ur_kdv"));
            urun.ur_fiyat = c.getDouble(c.getColumnIndex("bi_kullfiyat"));
            urun.ur_depo = c.getInt(c.getColumnIndex("ur_depo"));
            urun.ur_grup = c.getInt(c.getColumnIndex("ur_grup"));
            urun.ur_resim = c.getString(c.getColumnIndex("ur_resim"));
            urun.ur_doviz = c.getString(c.getColumnIndex("ur_doviz"));
            urun.ur_sube = c.getInt(c.getColumnIndex("ur_sube"));
            urun.ur_transfer = c.getString(c.getColumnIndex("ur_transfer"));
            urun.ur_aciklama = c.getString(c.getColumnIndex("ur_aciklama"));
            urun.urunGarantiSure = c.getInt(c.getColumnIndex("ur_garantisure"));
            urun.ur_siparisdurum = c.getString(c.getColumnIndex("ur_siparisdurum"));
        }

        database.close();
        return urun;
    }

    public Urun getUrun(String barcode) {
        // Single quotes are doubled so the barcode stays inside the SQL string literal
        barcode = barcode.replaceAll("\n", "").replace("'", "''");
        Urun urun = new Urun(mContext);
        int sube = mSession.getInt("sube", -1);
        // First tries the unit barcode among unit rows of the session branch.
        String query = "SELECT * FROM tburun, tburunbirim WHERE bi_sube = "
                + sube + " AND "
                + Tools.sube("ur_sube", Tools.personelizin(511)) + " AND bi_urno=ur_no AND bi_barkod = '" + barcode + "'";
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = cache.queryCache(query, database);
        // Runs only when no unit barcode matched. It looks the same text up as an alternate
        // barcode in tburunmuadilbarkod, under the Tools price-branch condition instead of
        // bi_sube.
        if (!c.moveToFirst()) {
            query = "SELECT * FROM tburun, tburunbirim LEFT JOIN tburunmuadilbarkod ON ( mb_urno=bi_urno AND mb_birim=bi_birim )  WHERE "
                    + Tools.SubeFiyat(mContext) + " AND "
                    + Tools.sube("ur_sube", Tools.personelizin(511)) + " AND bi_urno=ur_no AND mb_barkod = '" + barcode + "'";
            c = cache.queryCache(query, database);
        }

        // If neither lookup matched, the product is returned with its defaults. A match also gets
        // urunFiyat through this loader's kullanilanBirim.
        if (c.moveToFirst()) {
            urun.ur_no = c.getInt(c.getColumnIndex("ur_no"));
            urun.ur_kod = c.getString(c.getColumnIndex("ur_kod"));
            urun.ur_adi = c.getString(c.getColumnIndex("ur_adi"));
            urun.ur_kullbirim = c.getString(c.getColumnIndex("bi_birim"));
            urun.ur_kdv = c.getDouble(c.getColumnIndex("ur_kdv"));
            urun.ur_fiyat = c.getDouble(c.getColumnIndex("bi_kullfiyat"));
            urun.ur_depo = c.getInt(c.getColumnIndex("ur_depo"));
            urun.ur_grup = c.getInt(c.getColumnIndex("ur_grup"));
            urun.ur_resim = c.getString(c.getColumnIndex("ur_resim"));
            urun.ur_doviz = c.getString(c.getColumnIndex("ur_doviz"));
            urun.ur_sube = c.getInt(c.getColumnIndex("ur_sube"));
            urun.ur_transfer = c.getString(c.getColumnIndex("ur_transfer"));
            urun.ur_aciklama = c.getString(c.getColumnIndex("ur_aciklama"));
            urun.urunGarantiSure = c.getInt(c.getColumnIndex("ur_garantisure"));
            urun.urunFiyat = kullanilanBirim(c);
            urun.ur_siparisdurum = c.getString(c.getColumnIndex("ur_siparisdurum"));
        }

        database.close();
        return urun;
    }

    public Urun getUrun(int ur_no) {
        Urun urun = new Urun(mContext);
        int sube = mSession.getInt("sube", -1);
        // Restricted to the product's own unit row, with the stock row LEFT joined. This is the
        // only loader that also reads ur_tipi.
        String query = "SELECT * FROM tburun, tburunbirim LEFT JOIN tbstokenvanter ON (soen_urunno = ur_no)"
                + " WHERE ur_kullbirim=bi_birim AND "
                + Tools.SubeFiyat(mContext)
                + " AND "
                + Tools.sube("ur_sube", Tools.personelizin(511))
                + " AND bi_urno=ur_no AND ur_no=" + ur_no;
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = cache.queryCache(query, database);
        if (c.moveToFirst()) {
            urun.ur_no = c.getInt(c.getColumnIndex("ur_no"));
            urun.ur_kod = c.getString(c.getColumnIndex("ur_kod"));
            urun.ur_adi = c.getString(c.getColumnIndex("ur_adi"));
            urun.ur_kullbirim = c.getString(c.getColumnIndex("ur_kullbirim"));
            urun.ur_kdv = c.getDouble(c.getColumnIndex("ur_kdv"));
            urun.ur_fiyat = c.getDouble(c.getColumnIndex("ur_fiyat"));
            urun.ur_depo = c.getInt(c.getColumnIndex("ur_depo"));
            urun.ur_grup = c.getInt(c.getColumnIndex("ur_grup"));
            urun.ur_doviz = c.getString(c.getColumnIndex("ur_doviz"));
            urun.ur_resim = c.getString(c.getColumnIndex("ur_resim"));
            urun.ur_sube = c.getInt(c.getColumnIndex("ur_sube"));
            urun.ur_transfer = c.getString(c.getColumnIndex("ur_transfer"));
            urun.ur_aciklama = c.getString(c.getColumnIndex("ur_aciklama"));
            urun.envanter = c.getDouble(c.getColumnIndex("soen_adet"));
            urun.ur_tipi = c.getString(c.getColumnIndex("ur_tipi"));
            urun.urunGarantiSure = c.getInt(c.getColumnIndex("ur_garantisure"));
            urun.urunFiyat = kullanilanBirim(c);
            urun.ur_siparisdurum = c.getString(c.getColumnIndex("ur_siparisdurum"));
        }

        database.close();
        return urun;
    }

    /**
     * Reads the unit row of this instance's ur_no and the given unit. satisfiyat, when non-null,
     * replaces the row's bi_kullfiyat as the price selector. With no matching row the result is
     * {"", "", ""}.
     */
    public String[] kullanilanBirim(String ur_kullbirim, String satisfiyat, Sepet sepet) {
        String fiyatstr = "", doviz = "", barkodtur = "", query;
        int sube = mSession.getInt("sube", -1);
        SQLiteDatabase database = getReadableDatabase();
        query = "SELECT * FROM tburunbirim WHERE "
                + Tools.SubeFiyat(mContext) + " AND "
                + "bi_urno=" + ur_no + " AND bi_birim='" + ur_kullbirim + "'";
        JSONArray c = com.elvario.utils.JsonCache.getInstance().queryCache(query, database);

        if (c.length() > 0) {
            try {
                JSONObject row = c.getJSONObject(0);
                String fiyatlar[];
                if (satisfiyat == null)
                    fiyatlar = kullanilanFiyat(row.getString("bi_kullfiyat"), sepet);
                else
                    fiyatlar = kullanilanFiyat(satisfiyat, sepet);
                // A numeric value is already the price, otherwise it names the price column
                if (fiyatlar[0] != null
                        && TextUtils.isDigitsOnly(fiyatlar[0].replaceAll("\\.", "").replaceAll(",", ""))) {
                    fiyatstr = fiyatlar[0];
                } else if (fiyatlar[0] != null) {
                    fiyatstr = row.getString(fiyatlar[0]);
                } else {
                    fiyatstr = "0";
                }
                // A currency column name is read from the row. Otherwise this instance's ur_doviz
                // is used.
                doviz = (fiyatlar[1] != null) ? row.getString(fiyatlar[1]) : ur_doviz;
                barkodtur = row.getString("bi_barkodtur");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        database.close();
        return new String[]{fiyatstr, doviz, barkodtur};
    }

    /**
     * Here the price entry from kullanilanFiyat is always treated as a column name. For example,
     * "FİYAT3" reads bi_satisfiyat3 and bi_satisfiyat3doviz from the same row. "MALİYET" reads
     * bi_maaliyet with ur_doviz as currency. "SABİT", an unknown label, or "SON FİYAT" with no
     * cart give {"0", ur_doviz, barkodtur}.
     */
    public String[] kullanilanBirim(JSONObject row) {
        String fiyat = "", doviz = "", barkodtur = "";
        int sube = mSession.getInt("sube", -1);
        try {
            String fiyatlar[] = kullanilanFiyat((kullFiyat != null) ? kullFiyat : row.getString("bi_kullfiyat"), null);
            fiyat = (fiyatlar[0] != null) ? row.getString(fiyatlar[0]) : "0";
            doviz = (fiyatlar[1] != null) ? row.getString(fiyatlar[1]) : ur_doviz;
            barkodtur = row.getString("bi_barkodtur");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new String[]{fiyat, doviz, barkodtur};
    }

    /**
     * Same resolution as the JSON overload, without exception handling. The cursor must select
     * bi_kullfiyat, bi_barkodtur and the price columns, which the loaders' SELECT * provides.
     */
    public String[] kullanilanBirim(Cursor row) {
        int sube = mSession.getInt("sube", -1);
        String fiyatlar[] = kullanilanFiyat((kullFiyat != null) ? kullFiyat : row.getString(row.getColumnIndex("bi_kullfiyat")), null);

        String fiyat = (fiyatlar[0] != null) ? row.getString(row.getColumnIndex(fiyatlar[0])) : "0";
        String doviz = (fiyatlar[1] != null) ? row.getString(row.getColumnIndex(fiyatlar[1])) : ur_doviz;
        return new String[]{fiyat, doviz, row.getString(row.getColumnIndex("bi_barkodtur"))};
    }

    public static String[] kullanilanFiyat(String bi_kullfiyat, Sepet sepet) {
        String fiyat = null, doviz = "";
        switch (bi_kullfiyat) {
            case "FİYAT1":
                fiyat = "bi_satisfiyat1";
                doviz = "bi_satisfiyat1doviz";
                break;
            case "FİYAT2":
                fiyat = "bi_satisfiyat2";
                doviz = "bi_satisfiyat2doviz";
                break;
            case "FİYAT3":
                fiyat = "bi_satisfiyat3";
                doviz = "bi_satisfiyat3doviz";
                break;
            case "FİYAT4":
                fiyat = "bi_satisfiyat4";
                doviz = "bi_satisfiyat4doviz";
                break;
            case "FİYAT5":
                fiyat = "bi_satisfiyat5";
                doviz = "bi_satisfiyat5doviz";
                break;
            case "FİYAT6":
                fiyat = "bi_satisfiyat6";
                doviz = "bi_satisfiyat6doviz";
                break;
            case "FİYAT7":
                fiyat = "bi_satisfiyat7";
                doviz = "bi_satisfiyat7doviz";
                break;
            case "FİYAT8":
                fiyat = "bi_satisfiyat8";
                doviz = "bi_satisfiyat8doviz";
                break;
            case "FİYAT9":
                fiyat = "bi_satisfiyat9";
                doviz = "bi_satisfiyat9doviz";
                break;
            case "FİYAT10":
                fiyat = "bi_satisfiyat10";
                doviz = "bi_satisfiyat10doviz";
                break;
            // Cost price has no currency column, so callers fall back to ur_doviz.
            case "MALİYET":
                doviz = null;
                fiyat = "bi_maaliyet";
                break;
            case "SON FİYAT":
                // Last-price lookup needs a cart line. Without one the result is {null, null}.
                if (sepet == null) {
                    doviz = null;
                    break;
                }
                DatabaseHelper dh = new DatabaseHelper(Kullanici.getContext());
                SQLiteDatabase db = dh.getReadableDatabase();
                // The document of the cart line supplies the customer number bl_crno. The product
                // is loaded by id so its own unit price can serve as fallback.
                Belge belge = new Belge(Kullanici.getContext()).get(sepet.sp_belgeid, db);
                Urun urun = new Urun(Kullanici.getContext()).getUrun(sepet.sp_urno);
                String query = "SELECT * FROM tbsonfiyat WHERE sf_carino = "
                        + belge.bl_crno + " AND sf_urno=" + sepet.sp_urno
                        + " AND sf_birim=?";
                // Resolves the product's own unit price and currency, passing the loaded product's
                // kullFiyat as selector when it has one.
                String[] lc_value = urun.kullanilanBirim(urun.ur_kullbirim, urun.kullFiyat, sepet);
                fiyat = "";
                Cursor c = db.rawQuery(query, new String[]{sepet.sp_birim});
                try {
                    // A last price stored for this customer, product and unit wins, paired with
                    // the resolved currency. Otherwise the product's resolved unit price is used.
                    // Here fiyat is a value, not a column name, which the digits test in the
                    // three-argument kullanilanBirim tells apart.
                    if (c.moveToFirst()) {
                        fiyat = c.getString(c.getColumnIndex("sf_sonfiyat"));
                        doviz = lc_value[1];
                    } else {
                        fiyat = lc_value[0];
                        doviz = lc_value[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    c.close();
                    db.close();
                }
                break;
            case "SABİT":
            // Fixed or unknown selectors give no columns. Callers then use "0" as the price and
            // ur_doviz as the currency.
            default:
                doviz = null;
                break;
        }
        return new String[]{fiyat, doviz};
    }

    /**
     * Needs at least 10 characters. The first two must equal pos_gramaj_ayar_1 written as a
     * number. For example, with setting 27 and default lengths, "2712345001500" gives {"12345",
     * "00.150"}. A prefix mismatch or a too-short barcode gives null.
     */
    public String[] gramajliBarkodOlustur(String barkod) {
        barkod = barkod.replaceAll("\n", "");
        if (barkod.length() < 10)
            return null;
        String fiyat = null;
        String kod = null;

        Ayarlar ayarlar = new Ayarlar(mContext);
        // The integer setting becomes text. It matches the two-character prefix only when it has
        // two digits.
        String ayar = String.valueOf(ayarlar.getInt("pos_gramaj_ayar_1"));
        int barkod_uzunluk = ayarlar.getInt("pos_gramaj_barkod_uzunluk");
        barkod_uzunluk = (barkod_uzunluk > 0) ? barkod_uzunluk : 5;
        // The item code is the barkod_uzunluk characters right after the two-character prefix.
        if (barkod.substring(0, 2).equalsIgnoreCase(ayar)) {
            // Barkoddaki gramaj bilgisi ayarlanır.
            fiyat = barkodGramaj(barkod);
            // Barkoddan miktarlı barkod alınır.
            kod = barkod.substring(2, barkod_uzunluk + 2);
        }

        if (fiyat == null)
            return null;
        else
            return new String[]{kod, fiyat};
    }

    /**
     * Layout: two prefix characters, barkod_uzunluk code characters, then tutar_uzunluk value
     * characters, of which the last ondalik_uzunluk are decimals. Defaults are 5, 5 and 3 when a
     * setting is 0 or less.
     */
    private String barkodGramaj(String barkod) {
        int barkod_uzunluk, tutar_uzunluk, ondalik_uzunluk = 0;
        Ayarlar ayarlar = new Ayarlar(mContext);
        barkod_uzunluk = ayarlar.getInt("pos_gramaj_barkod_uzunluk");
        barkod_uzunluk = (barkod_uzunluk > 0) ? barkod_uzunluk : 5;
        ondalik_uzunluk = ayarlar.getInt("pos_gramaj_ondalik");
        ondalik_uzunluk = (ondalik_uzunluk > 0) ? ondalik_uzunluk : 3;
        tutar_uzunluk = ayarlar.getInt("pos_gramaj_tutar_uzunluk");
        tutar_uzunluk = (tutar_uzunluk > 0) ? tutar_uzunluk : 5;
        String gramaj = null;
        // The barcode must reach the end of the value field: 5 + 5 + 2 = 12 characters with the
        // defaults.
        if (barkod.length() < barkod_uzunluk + tutar_uzunluk + 2)
            return null;

        // With defaults the integer part is characters 7 to 8 and the decimals are characters 9 to
        // 11. "2712345001500" gives "00" + "." + "150", and character 12 is not read.
        gramaj = barkod.substring(barkod_uzunluk + 2, (tutar_uzunluk - ondalik_uzunluk) + barkod_uzunluk + 2) + "." + barkod.substring((tutar_uzunluk - ondalik_uzunluk) + barkod_uzunluk + 2, (tutar_uzunluk - ondalik_uzunluk) + barkod_uzunluk + 2 + ondalik_uzunluk);
        return gramaj;
    }

    /**
     * Same layout as the weighted barcode, using the pos_adet_* settings. It returns {code,
     * quantity}, or null when the prefix or the length does not fit.
     */
    public String[] adetliBarkodOlustur(String barkod) {
        barkod = barkod.replaceAll("\n", "");
        if (barkod.length() < 10)
            return null;
        String adet = null;
        String kod = null;

        Ayarlar ayarlar = new Ayarlar(mContext);
        String ayar = String.valueOf(ayarlar.getInt("pos_adet_ayar_1"));
        int barkod_uzunluk = ayarlar.getInt("pos_adet_barkod_uzunluk");
        barkod_uzunluk = (barkod_uzunluk > 0) ? barkod_uzunluk : 5;
        if (barkod.substring(0, 2).equalsIgnoreCase(ayar)) {
            // Barkoddaki adet bilgisi ayarlanır.
            adet = barkodAdet(barkod);
            // Barkoddan miktarlı barkod alınır.
            kod = barkod.substring(2, barkod_uzunluk + 2);
        }

        if (adet == null)
            return null;
        else
            return new String[]{kod, adet};
    }

    /**
     * The decimal count defaults to 0, unlike the other two layouts.
     */
    private String barkodAdet(String barkod) {
        int barkod_uzunluk, tutar_uzunluk, ondalik_uzunluk = 0;
        Ayarlar ayarlar = new Ayarlar(mContext);
        barkod_uzunluk = ayarlar.getInt("pos_adet_barkod_uzunluk");
        barkod_uzunluk = (barkod_uzunluk > 0) ? barkod_uzunluk : 5;
        ondalik_uzunluk = ayarlar.getInt("pos_adet_ondalik");
        ondalik_uzunluk = (ondalik_uzunluk > 0) ? ondalik_uzunluk : 0;
        tutar_uzunluk = ayarlar.getInt("pos_adet_tutar_uzunluk");
        tutar_uzunluk = (tutar_uzunluk > 0) ? tutar_uzunluk : 5;
        String adet = null;
        if (barkod.length() < barkod_uzunluk + tutar_uzunluk + 2)
            return null;

        // With 0 decimals the fraction is empty. For example, "2812345000150" with setting 28
        // gives "00015.", a quantity with a trailing dot.
        adet = barkod.substring(barkod_uzunluk + 2, (tutar_uzunluk - ondalik_uzunluk) + barkod_uzunluk + 2) + "." + barkod.substring((tutar_uzunluk - ondalik_uzunluk) + barkod_uzunluk + 2, (tutar_uzunluk - ondalik_uzunluk) + barkod_uzunluk + 2 + ondalik_uzunluk);
        return adet;
    }

    /**
     * Same layout again with the pos_fiyat_* settings. It returns {code, price}, or null.
     */
    public String[] fiyatliBarkodOlustur(String barkod) {
        barkod = barkod.replaceAll("\n", "");
        if (barkod.length() < 10)
            return null;
        String fiyat = null;
        String kod = null;

        Ayarlar ayarlar = new Ayarlar(mContext);
        String ayar = String.valueOf(ayarlar.getInt("pos_fiyat_ayar_1"));
        int barkod_uzunluk = ayarlar.getInt("pos_fiyat_barkod_uzunluk");
        barkod_uzunluk = (barkod_uzunluk > 0) ? barkod_uzunluk : 5;
        if (barkod.substring(0, 2).equalsIgnoreCase(ayar)) {
            // Barkoddaki fiyat bilgisi ayarlanır.
            fiyat = barkodFiyat(barkod);
            // Barkoddan miktarlı barkod alınır.
            kod = barkod.substring(2, barkod_uzunluk + 2);
        }

        if (fiyat == null)
            return null;
        else
            return new String[]{kod, fiyat};
    }

    /**
     * Defaults match the weighted layout: 5 code, 5 value and 3 decimal characters. For example,
     * "...00150" in the value field reads as "00.150".
     */
    private String barkodFiyat(String barkod) {
        int barkod_uzunluk, tutar_uzunluk, ondalik_uzunluk = 0;
        Ayarlar ayarlar = new Ayarlar(mContext);
        barkod_uzunluk = ayarlar.getInt("pos_fiyat_barkod_uzunluk");
        barkod_uzunluk = (barkod_uzunluk > 0) ? barkod_uzunluk : 5;
        ondalik_uzunluk = ayarlar.getInt("pos_fiyat_ondalik");
        ondalik_uzunluk = (ondalik_uzunluk > 0) ? ondalik_uzunluk : 3;
        tutar_uzunluk = ayarlar.getInt("pos_fiyat_tutar_uzunluk");
        tutar_uzunluk = (tutar_uzunluk > 0) ? tutar_uzunluk : 5;
        String fiyat = null;
        if (barkod.length() < barkod_uzunluk + tutar_uzunluk + 2)
            return null;

        fiyat = barkod.substring(barkod_uzunluk + 2, (tutar_uzunluk - ondalik_uzunluk) + barkod_uzunluk + 2) + "." + barkod.substring((tutar_uzunluk - ondalik_uzunluk) + barkod_uzunluk + 2, (tutar_uzunluk - ondalik_uzunluk) + barkod_uzunluk + 2 + ondalik_uzunluk);
        return fiyat;
    }

    /**
     * Returns the barcode of the first unit row for this product and unit, from any branch. It
     * returns null when none exists.
     */
    public String getBarcode(int ur_no, String bi_birim) {
        String barkod = null;
        SQLiteDatabase database = getReadableDatabase();
        String query = "SELECT bi_barkod FROM tburunbirim WHERE bi_urno=" + ur_no + " AND bi_birim=?";

        Cursor cursor = database.rawQuery(query, new String[]{bi_birim});
        if (cursor.moveToFirst()) {
            barkod = cursor.getString(cursor.getColumnIndex("bi_barkod"));
        }
        cursor.close();

        return barkod;
    }

    /**
     * Returns -5 before anything is written when the unit's barcode fails barkodKontrol. Otherwise
     * the return value is the unit's save result, not the product id.
     */
    public long save(UrunBirim _birim) {
        int sube = mSession.getInt("sube", -1);
        long insert = 0;
        SQLiteDatabase database = getWritableDatabase();
        if (!_birim.barkodKontrol(_birim.getBarkod(), 0))
            return -5;
        ContentValues cv = new ContentValues();
        cv.put("ur_adi", Tools.clearText(ur_adi));
        cv.put("ur_kod", Tools.clearText(ur_kod));
        cv.put("ur_kullbirim", ur_kullbirim);
        cv.put("ur_doviz", ur_doviz);
        cv.put("ur_kdv", ur_kdv);
        cv.put("ur_grup", ur_grup);
        // The branch comes from the session, not from ur_sube. The list price is the unit's first
        // sales price.
        cv.put("ur_sube", sube);
        cv.put("ur_resim", "");
        cv.put("ur_transfer", "AKTAR");
        cv.put("ur_tipi", "");
        cv.put("ur_depo", ur_depo);
        cv.put("ur_siparisdurum", "");
        cv.put("ur_garantisure", urunGarantiSure);
        cv.put("ur_aciklama", ur_aciklama);
        cv.put("ur_fiyat", _birim.getSatisfiyat1());

        // SQLiteDatabase.insert returns -1 on failure. That value is then returned without adding
        // a stock row or unit.
        insert = database.insert("tburun", null, cv);
        if (insert > 0) {
            cv = new ContentValues();
            // Every new product gets a zero-quantity stock row at "ANA", so the LEFT-joined
            // soen_adet starts at 0.
            cv.put("soen_urunno", insert);
            cv.put("soen_adet", 0);
            cv.put("soen_no", 0);
            cv.put("soen_yer", "ANA");
            cv.put("soen_tarih", Tools.NOW(null));

            database.insert("tbstokenvanter", null, cv);

            // The unit row can be linked and saved only after the product insert has produced its
            // id.
            _birim.setUrno((int) insert);
            insert = _birim.save();
        }

        // The caches are cleared after any write attempt that passed the barcode check.
        CursorCache.getInstance().cacheList.clear();
        JsonCache.getInstance().cacheList.clear();
        JsonCache.getInstance().clearCache(true);
        return insert;
    }

    /**
     * Rewrites name, code, unit, currency, VAT, group, image and transfer state of the row with
     * this ur_no. ur_sube is reset to the session branch. The return value is the number of rows
     * changed.
     */
    public long update() {
        int sube = mSession.getInt("sube", -1);
        long update = 0;
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ur_adi", Tools.clearText(ur_adi));
        cv.put("ur_kod", Tools.clearText(ur_kod));
        cv.put("ur_kullbirim", ur_kullbirim);
        cv.put("ur_doviz", ur_doviz);
        cv.put("ur_kdv", ur_kdv);
        cv.put("ur_grup", ur_grup);
        cv.put("ur_sube", sube);
        cv.put("ur_resim", ur_resim);
        cv.put("ur_transfer", ur_transfer);

        update = database.update("tburun", cv, "ur_no = " + ur_no, null);
        CursorCache.getInstance().cacheList.clear();
        JsonCache.getInstance().cacheList.clear();
        JsonCache.getInstance().clearCache(true);
        return update;
    }

    public String listToJson(Urun.Filter filter) {
        JSONArray jsonArray = new JSONArray();
        // The filter must have setGetBirims(true), since each product's urunBirims is iterated
        // below.
        List<Urun> urunList = new Urun(mContext).getUrunList(filter);
        try {
            for (Urun urun : urunList) {
                JSONObject object = new JSONObject();
                object.put("ur_adi", Tools.clearText(urun.ur_adi));
                object.put("ur_kod", Tools.clearText(urun.ur_kod));
                object.put("ur_sube", urun.ur_sube);
                // VAT is sent as an integer under two keys, so 18.5 becomes 18. client_id carries
                // the local ur_no.
                object.put("ur_satiskdv", (int) urun.ur_kdv);
                object.put("ur_kdv", (int) urun.ur_kdv);
                object.put("ur_doviz", urun.ur_doviz);
                object.put("ur_grup", urun.ur_grup);
                object.put("client_id", urun.ur_no);
                if (urun.ur_transfer.equalsIgnoreCase("UPDATE"))
                    object.put("update", "TRUE");

                JSONArray uarray = new JSONArray();
                for (UrunBirim birim : urun.urunBirims) {
                    // The unit matching the product's own unit fills the top-level bi_* fields.
                    // Every other unit goes into the "birimler" array.
                    if (birim.getBirim().equalsIgnoreCase(urun.ur_kullbirim)) {
                        object.put("bi_birim", birim.getBirim());
                        object.put("bi_carpan", birim.getCarpan());
                        object.put("bi_barkod", Tools.clearText(birim.getBarkod()));
                        object.put("bi_barkodtur", birim.getBarkodtur());
                        object.put("bi_satisfiyat1", birim.getSatisfiyat1());
                        object.put("bi_satisfiyat1doviz", birim.getSatisfiyat1doviz());
                    } else {
                        JSONObject uj = new JSONObject();
                        uj.put("bi_birim", birim.getBirim());
                        uj.put("bi_carpan", birim.getCarpan());
                        uj.put("bi_barkod", Tools.clearText(birim.getBarkod()));
                        uj.put("bi_barkodtur", birim.getBarkodtur());
                        uj.put("bi_satisfiyat1", birim.getSatisfiyat1());
                        uj.put("bi_satisfiyat1doviz", birim.getSatisfiyat1doviz());
                        uarray.put(uj);
                    }
                }

                object.put("birimler", uarray);
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    /**
     * Looks the barcode up through the full-text search branch of getUrun(Filter). It returns the
     * product code, or null when nothing matched.
     */
    public String barcodeControl(String barcode) {
        Filter filter = new Filter();
        // Single quotes are doubled so the barcode stays inside the MATCH string literal
        filter.setSearch(barcode.replace("'", "''"));
        String ur_kod = getUrun(filter).ur_kod;
        return ur_kod;
    }

    /**
     * Return codes: "-2" when the service gives no JSON, "-1" when the content cannot be parsed,
     * "-3" when saving fails, and otherwise the product code.
     */
    public String getUrunWithRestful(final String barcode) {
        int sube = mSession.getInt("sube", -1);
        String sekAdi = mSession.getString("sektor", "").toLowerCase();
        String sekID = mSession.getString("sektorId", "");
        String carino = mSession.getString("customerNumber", null);

        int stokDepoid = 0;
        if ("300200".equalsIgnoreCase(carino)) {
            // Stok havuzu depo_id si alınacak sube_id=sube.
            stokDepoid = mSession.getInt("sube", 0);
        }

        OkHttpConnect connect = new OkHttpConnect(mContext, 60);
        // The stock pool host comes from the setting wp_stokhavuzu_url (the vendor's host by default).
        String havuzUrl = PreferenceManager.getDefaultSharedPreferences(mContext).getString("wp_stokhavuzu_url", "http://www.vendor.example/");
        connect.setUrl(havuzUrl + "webservis/restful/api/stockpool/" + sekID + "/barcode/" + barcode);
        // The call runs synchronously on the calling thread. The caches are cleared before the
        // response is checked.
        JSONObject object = connect.callJsonSync();
        CursorCache.getInstance().cacheList.clear();
        JsonCache.getInstance().cacheList.clear();
        JsonCache.getInstance().clearCache(true);
        if (object == null)
            return "-2";
        if (object != null) {
            List<Object[]> param = new ArrayList<>();
            JSONObject c = null;
            try {
                // Only the first element of the content array is used.
                c = object.getJSONArray("content").getJSONObject(0);
                Urun product = new Urun(mContext);
                product.ur_adi = c.getString("ur_adi");
                product.ur_kod = c.getString("ur_kod");
                product.ur_doviz = c.getString("ur_doviz");
                // A group name is turned into a local group id through Grup.control. Without a
                // group the product gets 0.
                if (!c.isNull("grup"))
                    product.ur_grup = new Grup(mContext).control(c.getString("grup")).gr_id;
                else
                    product.ur_grup = 0;

                product.ur_kdv = c.getDouble("satisKdv");
                product.ur_kdv = c.getDouble("satisKdv");
                product.ur_sube = sube;

                UrunBirim birim = new UrunBirim(mContext);
                birim.setBarkod(c.getString("bi_barkod"));
                birim.setBarkodtur(c.getString("bi_barkodtur"));
                birim.setCarpan(c.getDouble("bi_carpan"));
                birim.setSatisfiyat1(c.getDouble("bi_satisfiyat1"));
                birim.setSatisfiyat1doviz(c.getString("bi_satisfiyat1doviz"));
                birim.setMaaliyet(c.getDouble("bi_maaliyet"));
                birim.setBirim(c.getString("bi_birim"));
                birim.setSube(sube);

                long islem = 0;
                Filter filter = new Filter();
                String kodLiteral = product.ur_kod.replace("'", "''");
                String barkodLiteral = barcode.replace("'", "''");
                // Finds a local product with the same code. mb_barkod is NULL when no alternate
                // barcode exists, and a NULL comparison is not true, so then only the bi_barkod
                // test decides.
                filter.setWhere("ur_kod = '" + kodLiteral + "' AND (bi_barkod != '" + barkodLiteral + "' OR mb_barkod != '" + barkodLiteral + "')");
                int ur_no = getUrun(filter).ur_no;
                // An existing product only gets the downloaded unit. Otherwise a new product is
                // saved with that unit as its own unit.
                if (ur_no > 0) {
                    birim.setUrno(ur_no);
                    islem = birim.save();
                } else {
                    Tools.bildirim(mContext, "Ürün başarılı bir şekilde eklendi.", 0, 1);
                    product.ur_kullbirim = birim.getBirim();
                    islem = product.save(birim);
                }

                // A -5 from the barcode check, or a failed insert, comes back as "-3".
                if (islem > 0)
                    return product.ur_kod;
                else
                    return "-3";
            } catch (JSONException e) {
                e.printStackTrace();
                return "-1";
            }
        } else
            return "-1";
    }

    /**
     * Settings for the loaders. Defaults: no search condition, descending order, no limit, first
     * page, no where, no units. Every setter except setWhere returns this for chaining.
     */
    public static class Filter {
        /**
         * In the list and count methods this is raw SQL after AND. In getUrun(Filter) it is a
         * barcode term placed inside an FTS MATCH string.
         */
        private String search = "";
        private String orderBy;
        private String shortType = "DESC";
        /**
         * 0 means no LIMIT clause. The list method multiplies it by page for the offset.
         */
        private int limit;
        private int page = 0;
        /**
         * Only getUrun(Filter) reads this. When non-null, it takes priority over search there.
         */
        private String where = null;
        private boolean getBirims = false;

        public boolean isGetBirims() {
            return getBirims;
        }

        public Filter setGetBirims(boolean getBirims) {
            this.getBirims = getBirims;
            return this;
        }

        public String getSearch() {
            return search;
        }

        public Filter setSearch(String search) {
            this.search = search;
            return this;
        }

        public String getOrderBy() {
            return orderBy;
        }

        public Filter setOrderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public String getShortType() {
            return shortType;
        }

        public Filter setShortType(String shortType) {
            this.shortType = shortType;
            return this;
        }

        public int getLimit() {
            return limit;
        }

        public Filter setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public int getPage() {
            return page;
        }

        public Filter setPage(int page) {
            this.page = page;
            return this;
        }

        public String getWhere() {
            return where;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setWhere(String where) {
            this.where = where;
        }
    }
}
