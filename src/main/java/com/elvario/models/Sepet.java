/*
 * Keeps the lines of a sales document in the SQLite table tbsepet. Each instance is both a line
 * record and the object that reads and writes rows. A caller usually fills a line from a product
 * with setSepet, sets sp_belgeid and calls insert. insert either merges into an existing row or
 * prices a new one through satisFiyat and the Kosullar rules. Later calls change quantity, unit,
 * price, discount or status by sp_id, and toplamYeni, iskonto and the barcode methods read the
 * stored rows back. Every method opens its own database handle and closes it before returning,
 * except saveWithJson, which leaves its handle open.
 */
package com.elvario.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.elvario.database.DatabaseHelper;
import com.elvario.kullanici.Kullanici;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every read that returns lines builds a new Sepet per row through the constructor, so each row
 * object also opens a Session and can run its own queries and updates.
 */
public class Sepet extends DatabaseHelper {

    private static String TAG = "Sepet";
    public long sp_id;
    public long sp_serverid;
    public long sp_belgeid;
    public int sp_urno;
    public String sp_uradi;
    public String sp_urkod;
    public double sp_adet;
    public double sp_fiyat;
    public String sp_birim;
    public double sp_kdv;
    public double sp_urunfiyat;
    public double sp_urunkur;
    public String sp_parabirimi;
    public String sp_urunparabirimi;
    public int sp_urunsira;
    public int sp_grupsira;
    public int sp_stoksira;
    public double sp_iskonto;
    public String sp_aciklama;
    /**
     * Values of sp_durum. Most reads and counts keep rows with sp_durum below 2, so SP_IPTAL rows
     * drop out of them.
     */
    public static int SP_YENI = 0;
    public static int SP_KAYDEDILDI = 1;
    public static int SP_IPTAL = 2;
    public int sp_durum = SP_YENI;
    public double sp_iskonto2;
    public double sp_iskonto3;
    public double sp_iskonto4;
    /**
     * Per-line cancel flag, kept apart from sp_durum. toplamYeni and the barcode methods filter on
     * sp_iptal = 0. count, getSepet and getSepetForSatis filter on sp_durum < 2 and still return
     * flagged rows.
     */
    public int sp_iptal = 0;
    public int sp_satici;
    public String sp_siparisdurum;
    /**
     * Set by the caller when the line comes from a scanned weighed barcode. For a GRAMAJ unit
     * without this flag, insert stores the line with quantity 0.
     */
    public boolean isGramajBarkod;
    Context mContext;
    /**
     * Filled only by getSepetForSatis, from the joined unit and document rows. Other loaders leave
     * these empty strings.
     */
    public String bi_barkodturu = "";
    public String bl_izahat = "";
    /**
     * True only on the component lines that insert creates for a GS group product. It stops them
     * from expanding again and makes a merge add to the stored quantity.
     */
    private boolean isGrupStokInsert = false;
    /**
     * Price selector handed to satisFiyat for a new line. Only insert sets it, on group
     * components, and it may be overridden there by the central price setting or by a condition.
     */
    private String kullFiyat = null;
    public boolean altIskontoHesapla = true;
    Session mSession;

    /**
     * The seller defaults to the session value "personel", or -1 when it is absent. Tools gets the
     * context statically, so the last constructed Sepet sets it for every caller.
     */
    public Sepet(Context context) {
        super(context);
        mContext = context;
        mSession = new Session(mContext);
        Tools.setContext(mContext);
        sp_satici = mSession.getInt("personel", -1);
    }

    /**
     * arg is pasted in as a raw SQL WHERE clause, and null becomes "1", which selects every row.
     * No product join is made, so sp_uradi and sp_urkod stay null on the returned lines.
     */
    public List<Sepet> getList(String arg) {
        String where;
        if (arg == null)
            where = "1";
        else
            where = arg;

        List<Sepet> mList = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM tbsepet WHERE " + where, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    Sepet liste = new Sepet(mContext);
                    liste.sp_urno = cursor.getInt(cursor.getColumnIndex("sp_urno"));
                    liste.sp_aciklama = cursor.getString(cursor.getColumnIndex("sp_aciklama"));
                    liste.sp_adet = cursor.getDouble(cursor.getColumnIndex("sp_adet"));
                    liste.sp_belgeid = cursor.getLong(cursor.getColumnIndex("sp_belgeid"));
                    liste.sp_birim = cursor.getString(cursor.getColumnIndex("sp_birim"));
                    liste.sp_durum = cursor.getInt(cursor.getColumnIndex("sp_durum"));
                    liste.sp_fiyat = cursor.getDouble(cursor.getColumnIndex("sp_fiyat"));
                    liste.sp_grupsira = cursor.getInt(cursor.getColumnIndex("sp_grupsira"));
                    liste.sp_id = cursor.getLong(cursor.getColumnIndex("sp_id"));
                    liste.sp_iptal = cursor.getInt(cursor.getColumnIndex("sp_iptal"));
                    liste.sp_iskonto = cursor.getDouble(cursor.getColumnIndex("sp_iskonto"));
                    liste.sp_iskonto2 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto2"));
                    liste.sp_iskonto3 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto3"));
                    liste.sp_iskonto4 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto4"));
                    liste.sp_kdv = cursor.getDouble(cursor.getColumnIndex("sp_kdv"));
                    liste.sp_parabirimi = cursor.getString(cursor.getColumnIndex("sp_parabirimi"));
                    liste.sp_satici = cursor.getInt(cursor.getColumnIndex("sp_satici"));
                    liste.sp_serverid = cursor.getLong(cursor.getColumnIndex("sp_serverid"));
                    liste.sp_stoksira = cursor.getInt(cursor.getColumnIndex("sp_stoksira"));
                    liste.sp_urunfiyat = cursor.getDouble(cursor.getColumnIndex("sp_urunfiyat"));
                    liste.sp_urunkur = cursor.getDouble(cursor.getColumnIndex("sp_urunkur"));
                    liste.sp_urunparabirimi = cursor.getString(cursor.getColumnIndex("sp_urunparabirimi"));
                    liste.sp_urunsira = cursor.getInt(cursor.getColumnIndex("sp_urunsira"));
                    liste.sp_siparisdurum = cursor.getString(cursor.getColumnIndex("sp_siparisdurum"));
                    mList.add(liste);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing the database here means that any later query on this instance reopens it
            // through the helper.
            cursor.close();
            database.close();
        }

        return mList;
    }

    /**
     * Looks up a single product by number through Urun. No tbsepet row is read.
     */
    public Urun getUrunListForMutfak(int urno){
        return new Urun(mContext).getUrun(urno);
    }

    /**
     * adet is the amount for this call. It is the quantity of a new row, or the value handed to
     * updateAdet on a merge. The returned sp_id is the inserted or merged row. For a GS group
     * product no row is written for the product itself, and sp_id keeps its previous value, which
     * is 0 on a fresh object.
     */
    public long insert(double adet) {
        Urun urun = new Urun(mContext).getUrun(sp_urno);
        SQLiteDatabase database = this.getReadableDatabase();

        // A GS product is expanded once into its components. The children carry isGrupStokInsert =
        // true, so their own insert calls take the else branch instead of recursing.
        if (urun.ur_tipi != null && urun.ur_tipi.equalsIgnoreCase("GS") && !isGrupStokInsert) {
            // Lists the components of this group joined to their unit rows. The rows are filtered
            // by the branch condition from Kullanici.SubeFiyat and by each component's default
            // unit, and sorted by name.
            Cursor cursor = database.rawQuery("SELECT * FROM tburun, tburunbirim, tbgrupstok WHERE gs_stok=ur_no AND gs_grupstok=" + sp_urno + " AND ur_no=bi_urno AND " + Kullanici.SubeFiyat() +
                    " AND ur_kullbirim=bi_birim ORDER BY ur_adi ASC;", null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String fiyat = cursor.getString(cursor.getColumnIndex("gs_fiyat"));
                        String kullfiyat = cursor.getString(cursor.getColumnIndex("bi_kullfiyat"));
                        // A positive gs_fiyat replaces the unit's price selector with the string
                        // FİYAT followed by that value. A gs_fiyat that is not an integer string
                        // makes Integer.valueOf throw, and the catch below logs it and skips the
                        // remaining components.
                        if (!TextUtils.isEmpty(fiyat) && Integer.valueOf(fiyat)>0)
                            kullfiyat  ="FİYAT"+fiyat;
                        Urun urunn = new Urun(mContext).getUrun(cursor.getInt(cursor.getColumnIndex("ur_no")));
                        Sepet sp = new Sepet(mContext);
                        sp.sp_belgeid = sp_belgeid;
                        sp.setSepet(urunn);
                        sp.isGrupStokInsert = true;
                        sp.kullFiyat = kullfiyat;
                        // Each component is inserted with gs_miktar as its amount into the same
                        // document. A component that is already on the document merges through the
                        // path below.
                        sp.insert(cursor.getDouble(cursor.getColumnIndex("gs_miktar")));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                database.close();
            }
        } else {
            // Finds active, uncancelled rows of the same product and unit on this document. Only
            // the first match is used for a merge.
            Cursor cursor = database.rawQuery("SELECT * FROM tbsepet WHERE sp_belgeid=" + sp_belgeid + " AND sp_urno=" + sp_urno + " AND sp_durum< 2 AND sp_birim=? AND sp_iptal = 0", new String[]{String.valueOf(sp_birim)});
            int cnt = cursor.getCount();
            // Element 2 of kullanilanBirim is compared against the barcode kinds GRAMAJ, ADETLI
            // and TUTARLI.
            String barkodTuru = urun.kullanilanBirim(sp_birim, null, null)[2];
            Belge belge = new Belge(mContext).get(sp_belgeid);

            if (barkodTuru.equalsIgnoreCase("GRAMAJ") && !isGramajBarkod) {
                adet = 0;
            }

            // Only plain units on non-restaurant documents merge into an existing active,
            // uncancelled line of the same product and unit; weighed, ADETLI and TUTARLI barcodes
            // and restaurant sales always get a new row. updateAdet adds only when adet is exactly
            // 1; any other amount replaces the line's quantity, so callers pass the new total. A
            // group component's amount is added to the line.
            if (cursor.moveToFirst() && cnt > 0 && (!barkodTuru.equalsIgnoreCase("GRAMAJ") && !barkodTuru.equalsIgnoreCase("ADETLI") && !barkodTuru.equalsIgnoreCase("TUTARLI") && !belge.bl_izahat.equalsIgnoreCase(Belge.RESTORAN_SATIS))) {
                sp_id = cursor.getLong(cursor.getColumnIndex("sp_id"));
                // For a component, the stored quantity plus adet is passed with artir false, so
                // the sum replaces the value. For example, 2 stored plus 3 gives 5. Other lines
                // pass adet with artir true.
                updateAdet(isGrupStokInsert ? cursor.getDouble(cursor.getColumnIndex("sp_adet")) + adet : adet, !isGrupStokInsert);
                cursor.close();
                database.close();
                return sp_id;
            }
            // Only the cursor is closed here. The database handle stays open for the insert
            // further down.
            cursor.close();

            // Price selector precedence, lowest to highest: the component's kullFiyat, then the
            // central price setting when its flag is E and its field is not blank, then a selector
            // set by a condition.
            String kullFiyat = this.kullFiyat;

            String[] bilgileriCek = Tools.merkezinFiyatlariniKullan(mContext);
            if (bilgileriCek != null && bilgileriCek[0].equalsIgnoreCase("E") && !TextUtils.isEmpty(bilgileriCek[1].trim())) {
                kullFiyat = bilgileriCek[1];
            }

            // The condition check runs only when Kosullar reports that checks are enabled. The
            // four discount values are still read from kosul.iskonto afterwards, so that list must
            // hold at least four entries either way.
            Kosullar kosul = new Kosullar(mContext, sp_belgeid);
            if (kosul.isKosulkontrol()) {
                kosul.kosulKontrol(sp_urno, false);
            }

            List<Double> iskontoDegerler = kosul.iskonto;

            if (kosul.kullFiyat != null)
                kullFiyat = kosul.kullFiyat;

            // A fixed condition price wins in satisFiyat only when it is greater than 0.
            double kosulFiyat = kosul.sabitFiyat;
            double fiyat[] = satisFiyat(sp_birim, kullFiyat, kosulFiyat);

            ContentValues values = new ContentValues();
            values.put("sp_belgeid", sp_belgeid);
            values.put("sp_urno", sp_urno);
            values.put("sp_adet", adet);
            values.put("sp_fiyat", fiyat[0]);
            values.put("sp_urunfiyat", fiyat[1]);
            values.put("sp_urunkur", fiyat[2]);
            values.put("sp_iskonto", iskontoDegerler.get(0));
            values.put("sp_iskonto2", iskontoDegerler.get(1));
            values.put("sp_iskonto3", iskontoDegerler.get(2));
            values.put("sp_iskonto4", iskontoDegerler.get(3));
            values.put("sp_urunparabirimi", sp_urunparabirimi);
            values.put("sp_birim", sp_birim);
            values.put("sp_satici", sp_satici);
            // A condition VAT of -1 or below leaves the product's VAT from setSepet.
            values.put("sp_kdv", kosul.kosulKdv > -1 ? kosul.kosulKdv : sp_kdv);

            // The in-memory fields mirror what was written, so the caller can use this object as
            // the new line without reloading it.
            sp_adet = adet;
            sp_fiyat = fiyat[0];
            sp_urunfiyat = fiyat[1];
            sp_urunkur = fiyat[2];
            sp_iskonto = iskontoDegerler.get(0);
            sp_iskonto2 = iskontoDegerler.get(1);
            sp_iskonto3 = iskontoDegerler.get(2);
            sp_iskonto4 = iskontoDegerler.get(3);
            sp_kdv = kosul.kosulKdv > -1 ? kosul.kosulKdv : sp_kdv;

            sp_id = database.insert("tbsepet", null, values);
            database.close();

            // The footer discount and completion steps of the conditions run only after the new
            // row has been written.
            if (kosul.isKosulkontrol()) {
                kosul.kosulAltIskonto();
                kosul.complete();
            }

        }
        return sp_id;
    }

    /**
     * Writes only the order status, to the row with this object's sp_id, so sp_id must be set
     * first.
     */
    public void updateSiparisDurum(String siparisDurum) {
        this.sp_siparisdurum = siparisDurum;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sp_siparisdurum", this.sp_siparisdurum);
        db.update("tbsepet", values, "sp_id= " + this.sp_id, null);
        db.close();
    }

    /**
     * Promotes only SP_YENI rows of the document to SP_KAYDEDILDI. Saved and cancelled rows are
     * left as they are. getReadableDatabase normally returns the same writable database, so the
     * update goes through.
     */
    public void updateDurum(long _belge_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("sp_durum", SP_KAYDEDILDI);
        db.update("tbsepet", values, "sp_belgeid = ? AND sp_durum = 0", new String[]{String.valueOf(_belge_id)});
        db.close();
    }

    /**
     * Same status change as updateDurum, limited to one row, and only if that row is still
     * SP_YENI.
     */
    public void updateSatirDurum(long _sepet_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("sp_durum", SP_KAYDEDILDI);
        db.update("tbsepet", values, "sp_id = ? AND sp_durum = 0", new String[]{String.valueOf(_sepet_id)});
        db.close();
    }

    /**
     * Sets the sp_iptal flag on the row with this object's sp_id, leaving sp_durum unchanged.
     * kalemGeriAl clears the flag again.
     */
    public void kalemIptal() {
        this.sp_iptal = 1;
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("sp_iptal", 1);
        db.update("tbsepet", values, "sp_id = ?", new String[]{String.valueOf(sp_id)});
        db.close();
    }

    public void kalemGeriAl() {
        this.sp_iptal = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("sp_iptal", 0);
        db.update("tbsepet", values, "sp_id = ?", new String[]{String.valueOf(sp_id)});
        db.close();
    }

    /**
     * Inserts a new row with this object's values. sp_durum, sp_iptal, sp_aciklama and sp_serverid
     * are not written, so they take the table defaults. The return value is the new row id, or -1
     * if SQLite rejects the insert.
     */
    public long copy() {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("sp_belgeid", sp_belgeid);
        values.put("sp_urno", sp_urno);
        values.put("sp_adet", sp_adet);
        values.put("sp_fiyat", sp_fiyat);
        values.put("sp_urunfiyat", sp_urunfiyat);
        values.put("sp_urunkur", sp_urunkur);
        values.put("sp_iskonto", sp_iskonto);
        values.put("sp_iskonto2", sp_iskonto2);
        values.put("sp_iskonto3", sp_iskonto3);
        values.put("sp_iskonto4", sp_iskonto4);
        values.put("sp_urunparabirimi", sp_urunparabirimi);
        values.put("sp_birim", sp_birim);
        values.put("sp_kdv", sp_kdv);
        values.put("sp_satici", sp_satici);
        values.put("sp_siparisdurum", sp_siparisdurum);
        long c = db.insert("tbsepet", null, values);
        db.close();
        return c;
    }

    /**
     * Fills the line from a product, including the default unit, VAT, currency and list price.
     * sp_belgeid is not set here, so the caller must set it before insert.
     */
    public void setSepet(Urun urun) {
        this.sp_urno = urun.ur_no;
        this.sp_urunparabirimi = urun.ur_doviz;
        this.sp_uradi = urun.ur_adi;
        this.sp_urkod = urun.ur_kod;
        this.sp_birim = urun.ur_kullbirim;
        this.sp_kdv =  urun.ur_kdv;
        this.sp_fiyat =  urun.ur_fiyat;
        this.sp_siparisdurum = urun.ur_siparisdurum;
    }

    /**
     * Returns the number of rows deleted, which is 0 when the id does not exist.
     */
    public long delete(long _sp_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        long c = db.delete("tbsepet", "sp_id= ?", new String[]{String.valueOf(_sp_id)});
        db.close();
        return c;
    }

    /**
     * Marks the row SP_IPTAL. Counts, getSepet and the merge lookup in insert then skip it, while
     * toplamYeni still includes it unless sp_iptal is also 1.
     */
    public void iptal(long _sp_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("sp_durum", SP_IPTAL);
        db.update("tbsepet", values, "sp_id = ?", new String[]{String.valueOf(_sp_id)});
        db.close();
    }

    /**
     * Counts the rows whose status is below SP_IPTAL. Rows flagged with sp_iptal are still
     * counted.
     */
    public long count(long _belge_id) {
        long c = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) as count FROM tbsepet WHERE sp_belgeid = " + _belge_id + " AND sp_durum<2", null);
        try {
            if (cursor.moveToFirst())
                c = cursor.getLong(cursor.getColumnIndex("count"));
        } finally {
            cursor.close();
        }
        db.close();
        return c;
    }

    /**
     * With mTekYazdir 0 only rows below SP_IPTAL are counted. Any other value counts every row of
     * the document.
     */
    public long countForYazdirma(long _belge_id, int mTekYazdir) {
        long c = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String sorgu = "SELECT COUNT(*) as count FROM tbsepet WHERE sp_belgeid = " + _belge_id;

        if (mTekYazdir == 0)
            sorgu += " AND sp_durum<2";

        Cursor cursor = db.rawQuery(sorgu, null);
        try {
            if (cursor.moveToFirst())
                c = cursor.getLong(cursor.getColumnIndex("count"));
        } finally {
            cursor.close();
        }
        db.close();
        return c;
    }

    /**
     * Returns the total discount amount. That is gross minus net, where net applies the four line
     * discounts and the document's footer discount in turn. Example: price 100, quantity 2,
     * iskonto 10 and footer 5 give 200 - 100*0.9*0.95*2 = 200 - 171 = 29. A missing document
     * leaves the footer discount at 0.
     */
    public double iskonto(long _belge_id) {
        double iskonto = 0;
        double altiskonto = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT bl_altiskonto FROM tbbelge WHERE bl_id = " + _belge_id, null);
        try {
            if (c.moveToFirst())
                altiskonto = c.getDouble(c.getColumnIndex("bl_altiskonto"));
        } finally {
            c.close();
        }

        // The footer discount is pasted into the SQL as text. Rows with sp_durum of SP_IPTAL are
        // excluded.
        Cursor cursor = db.rawQuery("SELECT SUM((sp_fiyat * sp_adet)-(sp_fiyat * ((100.0 - sp_iskonto)/100.0) * " +
                "((100.0 - sp_iskonto2)/100.0) * ((100.0 - sp_iskonto3)/100.0) * ((100.0 - sp_iskonto4)/100.0) * ((100.0 - " + String.valueOf(altiskonto) + ")/100.0)) * sp_adet) as Toplam FROM tbsepet WHERE sp_belgeid = " + _belge_id + " AND sp_durum<2", null);
        try {
            if (cursor.moveToFirst())
                iskonto = cursor.getFloat(cursor.getColumnIndex("Toplam"));
        } finally {
            cursor.close();
        }

        db.close();
        return iskonto;
    }

    /**
     * Keys of the map that toplamYeni returns.
     */
    public enum Toplam {
        ALTISKONTO,
        ISKONTO,
        ARATOPLAM,
        KDVTEVKIFATTUTAR,
        TEVKIFAT,
        GENELTOPLAM,
        TUTAR,
        ISKONTOSUS_TOPLAM_TUTAR_KDV,
        ISKONTO_TOPLAM_TUTAR

    }

    /**
     * Totals for one document over rows with sp_iptal = 0. Example: one row with price 100,
     * quantity 2, iskonto 10, footer 5 and VAT 20. TUTAR is 200 and ISKONTO_TOPLAM_TUTAR is 180.
     * ALTISKONTO is 5% of 180, which is 9. ISKONTO is 200 - 180 + 9 = 29, and ARATOPLAM is 200 -
     * 29 = 171. GENELTOPLAM is 171 + 34.2 = 205.2, and ISKONTOSUS_TOPLAM_TUTAR_KDV is 180*20% =
     * 36.
     */
    public Map<Toplam, Double> toplamYeni(int _belge_id) {
        String query = "SELECT * FROM tbsepet,tburun WHERE ur_no=sp_urno AND sp_belgeid = " + _belge_id + " AND sp_iptal = 0";
        //belge id gore toplamlar alinir
        double tutar = 0;
        double altiskonto = 0;
        double iskonto = 0;
        double aratoplam = 0;
        double geneltoplam = 0;

        double tevfikaat_fiyat = 0;
        double tevkifat_oran_toplami = 0;
        double kdv_oran_toplami = 0;

        double tutar_toplam = 0;

        double tevkifat_oran_iskonto_haric = 0;
        double iskontolu_Toplam_tutar = 0;


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor bl = db.rawQuery("SELECT bl_altiskonto FROM tbbelge WHERE bl_id = " + _belge_id, null);
        try {
            if (bl.moveToFirst()) {                //alt iskonto alinir
                altiskonto = bl.getDouble(bl.getColumnIndex("bl_altiskonto"));
            }
        } finally {
            bl.close();
        }

        // The gross sum is read first, because the loop below divides by it.
        String selectQuery1 = "SELECT SUM(sp_fiyat*sp_adet) as Toplam FROM tbsepet,tburun WHERE ur_no=sp_urno AND sp_belgeid = " + _belge_id + " AND sp_iptal = 0";
        Cursor am = db.rawQuery(selectQuery1, null);
        try {
            if (am.moveToFirst()) {
                tutar = am.getDouble(am.getColumnIndex("Toplam"));
            }
        } finally {
            am.close();
        }

        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {

                    // Row net after the four line discounts only. It feeds ISKONTO_TOPLAM_TUTAR
                    // and the VAT sum on that basis.
                    double is = (cursor.getDouble(cursor.getColumnIndex("sp_fiyat"))
                            * cursor.getDouble(cursor.getColumnIndex("sp_adet"))
                            * (100 - cursor.getDouble(cursor.getColumnIndex("sp_iskonto"))) / 100
                            * (100 - cursor.getDouble(cursor.getColumnIndex("sp_iskonto2"))) / 100
                            * (100 - cursor.getDouble(cursor.getColumnIndex("sp_iskonto3"))) / 100
                            * (100 - cursor.getDouble(cursor.getColumnIndex("sp_iskonto4"))) / 100)
                            ;


                    // Row net after the line discounts and the footer discount. The VAT in
                    // GENELTOPLAM is taken from this amount. It uses the variable iskonto, which
                    // is overwritten after the loop.
                    iskonto = cursor.getDouble(cursor.getColumnIndex("sp_fiyat"))
                            * cursor.getDouble(cursor.getColumnIndex("sp_adet"))
                            * (100 - cursor.getDouble(cursor.getColumnIndex("sp_iskonto"))) / 100
                            * (100 - cursor.getDouble(cursor.getColumnIndex("sp_iskonto2"))) / 100
                            * (100 - cursor.getDouble(cursor.getColumnIndex("sp_iskonto3"))) / 100
                            * (100 - cursor.getDouble(cursor.getColumnIndex("sp_iskonto4"))) / 100
                            * (100 - altiskonto) / 100
                            ;


                    // The row net is compared to the gross of the whole document. Example: 171 of
                    // 200 is 85.5%, and 100 - 85.5 = 14.5 is above 10, so 0.90 * 200 = 180 is
                    // taken. Because the rate below is 0, the result adds nothing.
                    if (cursor.getDouble(cursor.getColumnIndex("sp_fiyat")) * cursor.getDouble(cursor.getColumnIndex("sp_adet")) > 0) {
                        double indirim_fiyat = ((iskonto * 100) / tutar);
                        indirim_fiyat = 100 - indirim_fiyat;

                        if (indirim_fiyat <= 10)
                            tevfikaat_fiyat = iskonto;
                        else
                            tevfikaat_fiyat = 0.90 * tutar;
                    } else {
                        tevfikaat_fiyat = 0;
                    }

                    // tevkifat orani sifir oldugundan tevkifat tutari toplamlara eklenmez
                    double taxRate = 0 / 100.0;
                    double tevkifat = tevfikaat_fiyat * taxRate;

                    tevkifat_oran_toplami += tevkifat;
                    tevkifat_oran_iskonto_haric += tevkifat;

                    tutar_toplam += is;
                    kdv_oran_toplami += (iskonto + tevkifat) * (cursor.getDouble(cursor.getColumnIndex("sp_kdv"))) / 100;
                    iskontolu_Toplam_tutar += (is + tevkifat) * (cursor.getDouble(cursor.getColumnIndex("sp_kdv"))) / 100;
                }
                while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }

        // Footer discount amount, taken from the net after line discounts. Example: 5% of 180 is
        // 9.
        iskonto = (altiskonto * tutar_toplam) / 100;
        aratoplam = tutar - tutar_toplam + iskonto;
        geneltoplam = tutar + tevkifat_oran_toplami + tevkifat_oran_iskonto_haric - aratoplam;

        Map<Toplam, Double> toplam = new HashMap<>();
        toplam.put(Toplam.ALTISKONTO, iskonto);
        toplam.put(Toplam.ISKONTO, aratoplam);
        toplam.put(Toplam.ARATOPLAM, geneltoplam);
        toplam.put(Toplam.GENELTOPLAM, geneltoplam + kdv_oran_toplami);
        toplam.put(Toplam.TUTAR, tutar);
        toplam.put(Toplam.ISKONTOSUS_TOPLAM_TUTAR_KDV, iskontolu_Toplam_tutar);
        toplam.put(Toplam.ISKONTO_TOPLAM_TUTAR, tutar_toplam);

        return toplam;
    }

    /**
     * Returns the active lines of the document, newest first, with the product name and code. Rows
     * whose product is not in tburun are left out by the join.
     */
    public List<Sepet> getSepet(long _belge_id) {
        List<Sepet> list = new ArrayList<>();
        String query = "SELECT * FROM tbsepet,tburun WHERE sp_belgeid = " + _belge_id + " AND ur_no=sp_urno AND sp_durum< 2 ORDER BY sp_id DESC";

        SQLiteDatabase sql = this.getReadableDatabase();
        Cursor cursor = sql.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Sepet sp = new Sepet(mContext);
                    sp.sp_id = cursor.getInt(cursor.getColumnIndex("sp_id"));
                    sp.sp_serverid = cursor.getInt(cursor.getColumnIndex("sp_serverid"));
                    sp.sp_belgeid = cursor.getInt(cursor.getColumnIndex("sp_belgeid"));
                    sp.sp_urno = cursor.getInt(cursor.getColumnIndex("sp_urno"));
                    sp.sp_uradi = cursor.getString(cursor.getColumnIndex("ur_adi"));
                    sp.sp_urkod = cursor.getString(cursor.getColumnIndex("ur_kod"));
                    sp.sp_adet = cursor.getDouble(cursor.getColumnIndex("sp_adet"));
                    sp.sp_fiyat = cursor.getDouble(cursor.getColumnIndex("sp_fiyat"));
                    sp.sp_birim = cursor.getString(cursor.getColumnIndex("sp_birim"));
                    sp.sp_kdv = cursor.getDouble(cursor.getColumnIndex("sp_kdv"));
                    sp.sp_urunfiyat = cursor.getDouble(cursor.getColumnIndex("sp_urunfiyat"));
                    sp.sp_urunkur = cursor.getDouble(cursor.getColumnIndex("sp_urunkur"));
                    sp.sp_parabirimi = cursor.getString(cursor.getColumnIndex("sp_parabirimi"));
                    sp.sp_urunparabirimi = cursor.getString(cursor.getColumnIndex("sp_urunparabirimi"));
                    sp.sp_iskonto = cursor.getDouble(cursor.getColumnIndex("sp_iskonto"));
                    sp.sp_iskonto2 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto2"));
                    sp.sp_iskonto3 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto3"));
                    sp.sp_iskonto4 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto4"));
                    sp.sp_durum = cursor.getInt(cursor.getColumnIndex("sp_durum"));
                    sp.sp_aciklama = cursor.getString(cursor.getColumnIndex("sp_aciklama"));
                    sp.sp_iptal = cursor.getInt(cursor.getColumnIndex("sp_iptal"));
                    sp.sp_satici = cursor.getInt(cursor.getColumnIndex("sp_satici"));
                    sp.sp_siparisdurum = cursor.getString(cursor.getColumnIndex("sp_siparisdurum"));
                    list.add(sp);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        sql.close();

        return list;
    }

    /**
     * Like getSepet, but also joins the document and the unit row for the session branch, which
     * defaults to 0. It fills bl_izahat and bi_barkodturu. A line without a unit row for that
     * branch is left out.
     */
    public List<Sepet> getSepetForSatis(long _belge_id) {
        int sube = mSession.getInt("sube", 0);

        List<Sepet> list = new ArrayList<>();
        String query = "SELECT * FROM tbsepet, tburun, tbbelge, tburunbirim WHERE" +
                " bi_sube = " + sube + " AND bi_birim = sp_birim AND bi_urno = ur_no AND bl_id = sp_belgeid AND sp_belgeid = " + _belge_id +
                " AND ur_no=sp_urno AND sp_durum< 2 ORDER BY sp_id DESC;";

        SQLiteDatabase sql = this.getReadableDatabase();
        Cursor cursor = sql.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Sepet sp = new Sepet(mContext);
                    sp.sp_id = cursor.getInt(cursor.getColumnIndex("sp_id"));
                    sp.sp_serverid = cursor.getInt(cursor.getColumnIndex("sp_serverid"));
                    sp.sp_belgeid = cursor.getInt(cursor.getColumnIndex("sp_belgeid"));
                    sp.sp_urno = cursor.getInt(cursor.getColumnIndex("sp_urno"));
                    sp.sp_uradi = cursor.getString(cursor.getColumnIndex("ur_adi"));
                    sp.sp_urkod = cursor.getString(cursor.getColumnIndex("ur_kod"));
                    sp.sp_adet = cursor.getDouble(cursor.getColumnIndex("sp_adet"));
                    sp.sp_fiyat = cursor.getDouble(cursor.getColumnIndex("sp_fiyat"));
                    sp.sp_birim = cursor.getString(cursor.getColumnIndex("sp_birim"));
                    sp.sp_kdv = cursor.getDouble(cursor.getColumnIndex("sp_kdv"));
                    sp.sp_urunfiyat = cursor.getDouble(cursor.getColumnIndex("sp_urunfiyat"));
                    sp.sp_urunkur = cursor.getDouble(cursor.getColumnIndex("sp_urunkur"));
                    sp.sp_parabirimi = cursor.getString(cursor.getColumnIndex("sp_parabirimi"));
                    sp.sp_urunparabirimi = cursor.getString(cursor.getColumnIndex("sp_urunparabirimi"));
                    sp.sp_iskonto = cursor.getDouble(cursor.getColumnIndex("sp_iskonto"));
                    sp.sp_iskonto2 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto2"));
                    sp.sp_iskonto3 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto3"));
                    sp.sp_iskonto4 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto4"));
                    sp.sp_durum = cursor.getInt(cursor.getColumnIndex("sp_durum"));
                    sp.sp_aciklama = cursor.getString(cursor.getColumnIndex("sp_aciklama"));
                    sp.sp_iptal = cursor.getInt(cursor.getColumnIndex("sp_iptal"));
                    sp.sp_satici = cursor.getInt(cursor.getColumnIndex("sp_satici"));
                    sp.sp_siparisdurum = cursor.getString(cursor.getColumnIndex("sp_siparisdurum"));
                    sp.bl_izahat = cursor.getString(cursor.getColumnIndex("bl_izahat"));
                    sp.bi_barkodturu = cursor.getString(cursor.getColumnIndex("bi_barkodtur"));
                    list.add(sp);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        sql.close();

        return list;
    }

    /**
     * Builds one text line per uncancelled row in the form barcode,amount plus a newline. The
     * amount is sp_fiyat * (1 + VAT/100) * (1 - footer/100) * quantity, formatted and then
     * stripped of commas and dots. Example: price 10, VAT 20, no footer and quantity 3 give 36. If
     * the formatter yields 36,00, the text is 3600.
     */
    public String getBarcodes(long _belge_id) {
        String query = "SELECT bi_barkodtur,bi_barkod, sp_fiyat, sp_kdv, sp_adet FROM tbsepet,tburunbirim WHERE sp_belgeid = " + _belge_id +
                " AND bi_urno=sp_urno AND bi_sube=" + mSession.getInt("sube", -1) + " AND bi_birim=sp_birim AND sp_iptal = 0 ORDER BY sp_id DESC";

        String barkodlar = "";
        SQLiteDatabase sql = this.getReadableDatabase();

        Cursor cursor = sql.rawQuery(query, null);

        double alt_iskonto = new Belge(mContext).get(_belge_id).bl_altiskonto;

        try {
            if (cursor.moveToFirst()) {
                do {
                    double adet = cursor.getDouble(cursor.getColumnIndex("sp_adet"));
                    String barkod = cursor.getString(cursor.getColumnIndex("bi_barkod"));
                    double kdv = (cursor.getDouble(cursor.getColumnIndex("sp_kdv")) + 100.0) / 100.0;
                    double fiyat = (cursor.getDouble(cursor.getColumnIndex("sp_fiyat")) * kdv) * ((100.0 - alt_iskonto) / 100.00);
                    String mFiyat = Tools.decimalFormat(fiyat * adet, null);
                    mFiyat = mFiyat.replace(",", "").replace(".", "");
                    // A weighed line gets its barcode built as the prefix, then the unit barcode,
                    // then the quantity digits, and then the EAN-13 check step. Its amount is the
                    // unit price, not multiplied by the quantity.
                    if (cursor.getString(cursor.getColumnIndex("bi_barkodtur")).equalsIgnoreCase("GRAMAJ")) {
                        // The prefix is the first positive pos_gramaj_ayar setting, or an empty
                        // string when there is none.
                        Cursor cursor1 = sql.rawQuery("SELECT ay_degerint FROM tbayarlar WHERE ay_alan LIKE 'pos_gramaj_ayar%' AND ay_degerint > 0 LIMIT 1", null);
                        try {
                            String ayar = cursor1.moveToFirst() ? cursor1.getString(cursor1.getColumnIndex("ay_degerint")) : "";
                            cursor1.close();

                            cursor1 = sql.rawQuery("SELECT ay_degerint FROM tbayarlar WHERE ay_alan LIKE 'pos_gramaj_ondalik' LIMIT 1", null);

                            String stra = String.valueOf(adet);
                            stra = stra.replace(".", "");
                            // The default is 3 decimals and 2 integer digits. A pos_gramaj_ondalik
                            // setting of a gives 5 - a integer digits, so the quantity always
                            // takes 5 digits.
                            int b = 2;
                            int a = 3;

                            try {
                                if (cursor1.moveToFirst()) {
                                    a = cursor1.getInt(cursor1.getColumnIndex("ay_degerint"));
                                    b = 5 - a;
                                }
                            } finally {
                                cursor1.close();
                            }

                            String virgulSonra = "";
                            for (int i = 0; i < a; i++)
                                virgulSonra += "0";

                            String virgulOnce = "";
                            for (int i = 0; i < b; i++)
                                virgulOnce += "0";

                            // With a = 3 the pattern is #00.000, so a quantity of 1.25 formats to
                            // 01.250 and then becomes 01250.
                            String gramajFormat = "#" + virgulOnce + "." + virgulSonra;
                            String gMiktar = Tools.decimalFormat(adet, gramajFormat);
                            gMiktar = gMiktar.replace(",", "").replace(".", "");

                            barkod = ayar + barkod + gMiktar;
                            barkod = Tools.barkodKontrolHesapla(barkod, "EAN-13");

                            mFiyat = Tools.decimalFormat(fiyat, null);
                            mFiyat = mFiyat.replace(",", "").replace(".", "");

                        } finally {
                            cursor1.close();
                        }
                    }

                    // Rows whose unit has no barcode are skipped.
                    if (barkod != null && barkod.length() > 0)
                        barkodlar += barkod + "," + mFiyat + "\n";

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        sql.close();
        return barkodlar;
    }

    /**
     * Same output as getBarcodes, for a single row. The quantity is the one passed in, not the
     * stored sp_adet. The footer discount comes from the row's document, found by loading the row
     * first.
     */
    public String getBarcode(long _sp_id, double adet) {
        String query = "SELECT bi_barkodtur,bi_barkod, sp_fiyat, sp_kdv, sp_adet FROM tbsepet,tburunbirim WHERE sp_id = " + _sp_id +
                " AND bi_urno=sp_urno AND bi_sube=" + mSession.getInt("sube", -1) + " AND bi_birim=sp_birim AND sp_iptal = 0 ORDER BY sp_id DESC";

        Sepet el = new Sepet(mContext);
        el = el.get(_sp_id);
        Belge bl = new Belge(mContext);
        double alt_iskonto = bl.get(el.sp_belgeid).bl_altiskonto;
        String barkodlar = "";
        SQLiteDatabase sql = this.getReadableDatabase();

        Cursor cursor = sql.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {

                    String barkod = cursor.getString(cursor.getColumnIndex("bi_barkod"));
                    double kdv = (cursor.getDouble(cursor.getColumnIndex("sp_kdv")) + 100.0) / 100.0;
                    double fiyat = (cursor.getDouble(cursor.getColumnIndex("sp_fiyat")) * kdv) * ((100.0 - alt_iskonto) / 100.00);
                    String mFiyat = Tools.decimalFormat(fiyat * adet, null);
                    mFiyat = mFiyat.replace(".", "").replace(",", "");

                    if (cursor.getString(cursor.getColumnIndex("bi_barkodtur")).equalsIgnoreCase("GRAMAJ")) {
                        Cursor cursor1 = sql.rawQuery("SELECT ay_degerint FROM tbayarlar WHERE ay_alan LIKE 'pos_gramaj_ayar%' AND ay_degerint > 0 LIMIT 1", null);
                        try {
                            String ayar = cursor1.moveToFirst() ? cursor1.getString(cursor1.getColumnIndex("ay_degerint")) : "";
                            cursor1.close();

                            cursor1 = sql.rawQuery("SELECT ay_degerint FROM tbayarlar WHERE ay_alan LIKE 'pos_gramaj_ondalik' LIMIT 1", null);

                            String stra = String.valueOf(adet);
                            stra = stra.replace(".", "");
                            int b = 2;
                            int a = 3;

                            try {
                                if (cursor1.moveToFirst()) {
                                    a = cursor1.getInt(cursor1.getColumnIndex("ay_degerint"));
                                    b = 5 - a;
                                }
                            } finally {
                                cursor1.close();
                            }

                            String virgulSonra = "";
                            for (int i = 0; i < a; i++)
                                virgulSonra += "0";

                            String virgulOnce = "";
                            for (int i = 0; i < b; i++)
                                virgulOnce += "0";

                            String gramajFormat = "#" + virgulOnce + "." + virgulSonra;
                            String gMiktar = Tools.decimalFormat(adet, gramajFormat);
                            gMiktar = gMiktar.replace(",", "").replace(".", "");

                            barkod = ayar + barkod + gMiktar;
                            barkod = Tools.barkodKontrolHesapla(barkod, "EAN-13");

                            mFiyat = Tools.decimalFormat(fiyat, null);
                            mFiyat = mFiyat.replace(",", "").replace(".", "");
                        } finally {
                            cursor1.close();
                        }
                    }

                    if (barkod != null && barkod.length() > 0)
                        barkodlar += barkod + "," + mFiyat + "\n";

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        sql.close();
        return barkodlar;
    }

    /**
     * Loads one row joined with its product. If no row matches, a fresh object comes back with
     * sp_id 0, default values and the session seller.
     */
    public Sepet get(long sp_no) {
        Sepet sp = new Sepet(mContext);
        String query = "SELECT * FROM tbsepet,tburun WHERE ur_no=sp_urno AND sp_id = " + sp_no;

        SQLiteDatabase sql = this.getReadableDatabase();
        Cursor cursor = sql.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    sp.sp_id = cursor.getInt(cursor.getColumnIndex("sp_id"));
                    sp.sp_serverid = cursor.getInt(cursor.getColumnIndex("sp_serverid"));
                    sp.sp_belgeid = cursor.getInt(cursor.getColumnIndex("sp_belgeid"));
                    sp.sp_urno = cursor.getInt(cursor.getColumnIndex("sp_urno"));
                    sp.sp_uradi = cursor.getString(cursor.getColumnIndex("ur_adi"));
                    sp.sp_urkod = cursor.getString(cursor.getColumnIndex("ur_kod"));
                    sp.sp_adet = cursor.getDouble(cursor.getColumnIndex("sp_adet"));
                    sp.sp_fiyat = cursor.getDouble(cursor.getColumnIndex("sp_fiyat"));
                    sp.sp_birim = cursor.getString(cursor.getColumnIndex("sp_birim"));
                    sp.sp_kdv = cursor.getDouble(cursor.getColumnIndex("sp_kdv"));
                    sp.sp_urunfiyat = cursor.getDouble(cursor.getColumnIndex("sp_urunfiyat"));
                    sp.sp_urunkur = cursor.getDouble(cursor.getColumnIndex("sp_urunkur"));
                    sp.sp_parabirimi = cursor.getString(cursor.getColumnIndex("sp_parabirimi"));
                    sp.sp_urunparabirimi = cursor.getString(cursor.getColumnIndex("sp_urunparabirimi"));
                    sp.sp_iskonto = cursor.getDouble(cursor.getColumnIndex("sp_iskonto"));
                    sp.sp_iskonto2 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto2"));
                    sp.sp_iskonto3 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto3"));
                    sp.sp_iskonto4 = cursor.getDouble(cursor.getColumnIndex("sp_iskonto4"));
                    sp.sp_durum = cursor.getInt(cursor.getColumnIndex("sp_durum"));
                    sp.sp_aciklama = cursor.getString(cursor.getColumnIndex("sp_aciklama"));
                    sp.sp_iptal = cursor.getInt(cursor.getColumnIndex("sp_iptal"));
                    sp.sp_satici = cursor.getInt(cursor.getColumnIndex("sp_satici"));
                    sp.sp_siparisdurum = cursor.getString(cursor.getColumnIndex("sp_siparisdurum"));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        sql.close();

        return sp;
    }

    /**
     * Switches a line to the unit row bi_no and reprices it. The price column named by element 0
     * of Urun.kullanilanFiyat is read from that unit row. If bi_no is not found, the unit becomes
     * an empty string and the price 0.
     */
    public void updateBirim(int sp_id, int bi_no) {
        SQLiteDatabase sql = this.getReadableDatabase();
        String sp_birim = "";
        double sp_fiyat = 0;

        Cursor cursor = sql.rawQuery("SELECT * FROM tburunbirim WHERE bi_no=" + bi_no, null);

        try {
            if (cursor.moveToFirst()) {
                sp_birim = cursor.getString(cursor.getColumnIndex("bi_birim"));
                String dalanKullFiyat[] = Urun.kullanilanFiyat(cursor.getString(cursor.getColumnIndex("bi_kullfiyat")), null);
                sp_fiyat = cursor.getDouble(cursor.getColumnIndex(dalanKullFiyat[0]));
            }
        } finally {
            cursor.close();
        }

        // The new price is set on the loaded line, which satisFiyat then passes to
        // Urun.kullanilanBirim. No selector or condition price is given, so the unit's own price
        // is used.
        Sepet sp = new Sepet(mContext).get(sp_id);
        sp.sp_fiyat = sp_fiyat;
        double fiyat[] = sp.satisFiyat(sp_birim, null, -1);

        ContentValues values = new ContentValues();
        values.put("sp_fiyat", fiyat[0]);
        values.put("sp_urunfiyat", fiyat[1]);
        values.put("sp_urunkur", fiyat[2]);
        values.put("sp_birim", sp_birim);

        sql.update("tbsepet", values, "sp_id=" + sp_id, null);
        sql.close();

        // Conditions are re-evaluated over the whole basket after the row change, and the footer
        // discount and completion follow.
        Kosullar kosul = new Kosullar(mContext, sp.sp_belgeid);

        if (kosul.isKosulkontrol()) {
            kosul.kosulKontrolSepet();
            kosul.kosulAltIskonto();
            kosul.complete();
        }
    }

    /**
     * Reprices this line with the given price selector and no condition price. sp_birim,
     * sp_belgeid and sp_urno must be set, because satisFiyat reads them.
     */
    public void updateSatisFiyat(String kullFiyat) {
        SQLiteDatabase sql = this.getReadableDatabase();

        double fiyat[] = satisFiyat(sp_birim, kullFiyat, -1);
        ContentValues values = new ContentValues();
        values.put("sp_fiyat", fiyat[0]);
        values.put("sp_urunfiyat", fiyat[1]);
        values.put("sp_urunkur", fiyat[2]);
        sql.update("tbsepet", values, "sp_id=" + sp_id, null);
        sql.close();
    }

    /**
     * Overwrites only sp_fiyat. sp_urunfiyat and sp_urunkur keep their earlier values.
     */
    public void updateFiyat(double _fiyat) {
        SQLiteDatabase sql = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("sp_fiyat", _fiyat);

        sql.update("tbsepet", values, "sp_id=" + sp_id, null);
        sql.close();
    }

    /**
     * iskontoalan is used as the column name. For example, sp_iskonto2 with oran 15 stores 15 in
     * that column for this row.
     */
    public void updateIskonto(String iskontoalan, double oran) {
        SQLiteDatabase sql = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(iskontoalan, oran);

        sql.update("tbsepet", values, "sp_id=" + sp_id, null);
        sql.close();
    }

    public void updateAciklama(String _aciklama) {
        SQLiteDatabase sql = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("sp_aciklama", _aciklama);

        sql.update("tbsepet", values, "sp_id=" + sp_id, null);
        sql.close();
    }

    /**
     * A quantity of 0 or less becomes 1. Example with 3 stored: (1, true) gives 4, (5, true) gives
     * 5, and (0, false) gives 1. The row must match sp_belgeid and sp_urno as well as sp_id, so
     * all three fields must be correct.
     */
    public void updateAdet(double adet, boolean artir) {
        if (adet <= 0)
            adet = 1;

        SQLiteDatabase sql = this.getReadableDatabase();

        String sayi = String.valueOf(adet);
        if (adet == 1 && artir)
            sayi = "sp_adet+" + adet;

        // For the increment case the SQL becomes sp_adet=sp_adet+1.0, so the addition happens in
        // the database.
        sql.execSQL("UPDATE tbsepet SET sp_adet=" + sayi + " WHERE sp_belgeid=" + sp_belgeid +
                " AND sp_urno=" + sp_urno + " AND sp_id=" + sp_id);

        sql.close();

        // Conditions are re-evaluated after every quantity change, because discounts may depend on
        // the amounts.
        Kosullar kosul = new Kosullar(mContext,sp_belgeid);

        if (kosul.isKosulkontrol()) {
            kosul.kosulKontrolSepet();
            kosul.kosulAltIskonto();
            kosul.complete();
        }

    }

    /**
     * Returns the price in the document currency, the product price, and the rate used.
     * sp_urunparabirimi must not be null, since equalsIgnoreCase is called on it. Example: a
     * product in USD priced 10 on a TL document, with TL as the default currency and a rate of 30,
     * gives {300, 10, 30}.
     */
    public double[] satisFiyat(String bi_birim, String bi_kullfiyat, double kosulFiyat) {
        String defParaBirimi = mSession.getString("defParaBirim","TL");
        Belge bl = new Belge(mContext);
        Belge belge = bl.get(sp_belgeid);

        double fiyat;
        double kur = 1;
        Urun urn = new Urun(mContext);
        urn = urn.getUrun(sp_urno);

        // Element 0 is the unit price as text, parsed with Double.valueOf, and element 1 is the
        // currency of that price.
        String[] birimBilgi = urn.kullanilanBirim(bi_birim, bi_kullfiyat, this);
        String fiyatParaBirimi = birimBilgi[1];

        double urunFiyat = kosulFiyat>0?kosulFiyat:Double.valueOf(birimBilgi[0]);

        // A price in another currency is first converted into the product currency. It is
        // multiplied by the price currency rate on the document date and divided by the current
        // product currency rate.
        if (!sp_urunparabirimi.equalsIgnoreCase(fiyatParaBirimi)) {
            double kurAl = new Doviz(mContext).kurAl(sp_urunparabirimi, null);
            urunFiyat = urunFiyat * new Doviz(mContext).kurAl(fiyatParaBirimi, belge.bl_tarih) / kurAl;
        }

        fiyat = urunFiyat;
        if (!sp_urunparabirimi.equalsIgnoreCase(belge.bl_doviz)) {
            kur = new Doviz(mContext).kurAl(sp_urunparabirimi, belge.bl_tarih);

            // Multiplying by the rate is skipped when the product is already in the default
            // currency. Dividing by the document rate is skipped when the document is in the
            // default currency.
            if (!sp_urunparabirimi.equalsIgnoreCase(defParaBirimi)) {
                fiyat *= kur;
            }
            if (!belge.bl_doviz.equalsIgnoreCase(defParaBirimi)) {
                fiyat /= belge.bl_kur;
            }
        }

        return new double[]{fiyat, urunFiyat, kur};
    }


    /**
     * Inserts server lines for document bl_id in one transaction. The server's sp_id is stored as
     * sp_serverid, and the local id comes from SQLite. sp_id, sp_aciklama and sp_siparisdurum may
     * be missing. The other keys are read without a check, so every object must carry them.
     */
    public boolean saveWithJson(long bl_id, JsonArray array) {
        SQLiteDatabase sql = this.getReadableDatabase();
        sql.beginTransaction();

        JsonObject object;
        for (int i = 0; i < array.size(); i++) {
            object = array.get(i).getAsJsonObject();

            ContentValues values = new ContentValues();

            if (object.has("sp_id"))
                values.put("sp_serverid", object.get("sp_id").getAsInt());
            values.put("sp_urno", object.get("sp_urno").getAsInt());
            values.put("sp_adet", object.get("sp_adet").getAsDouble());
            values.put("sp_birim", object.get("sp_birim").getAsString());
            values.put("sp_durum", object.get("sp_durum").getAsInt());
            values.put("sp_fiyat", object.get("sp_fiyat").getAsDouble());
            values.put("sp_iskonto", object.get("sp_iskonto").getAsDouble());
            values.put("sp_iskonto2", object.get("sp_iskonto2").getAsDouble());
            values.put("sp_iskonto3", object.get("sp_iskonto3").getAsDouble());
            values.put("sp_iskonto4", object.get("sp_iskonto4").getAsDouble());
            values.put("sp_kdv", object.get("sp_kdv").getAsDouble());
            values.put("sp_urunkur", object.get("sp_urunkur").getAsDouble());
            values.put("sp_urunfiyat", object.get("sp_urunfiyat").getAsDouble());
            values.put("sp_urunparabirimi", object.get("sp_urunparabirimi").getAsString());

            if (object.has("sp_aciklama") && !object.get("sp_aciklama").isJsonNull())
                values.put("sp_aciklama", object.get("sp_aciklama").getAsString());

            values.put("sp_belgeid", bl_id);
            values.put("sp_satici", object.get("sp_satici").getAsInt());

            if (object.has("sp_siparisdurum") && !object.get("sp_siparisdurum").isJsonNull())
                values.put("sp_siparisdurum", object.get("sp_siparisdurum").getAsString());

            sql.insert("tbsepet", null, values);
        }

        // Marking the transaction successful before ending it makes all the inserts commit
        // together.
        sql.setTransactionSuccessful();
        sql.endTransaction();
        return true;
    }

    /**
     * Builds a new object through the constructor instead of Object.clone, so only the stored line
     * fields are copied. isGramajBarkod, bi_barkodturu, bl_izahat, kullFiyat and isGrupStokInsert
     * go back to their defaults.
     */
    @Override
    public Sepet clone() {
        Sepet mSepet = new Sepet(mContext);
        mSepet.sp_id = this.sp_id;
        mSepet.sp_serverid = this.sp_serverid;
        mSepet.sp_belgeid = this.sp_belgeid;
        mSepet.sp_urno = this.sp_urno;
        mSepet.sp_uradi = this.sp_uradi;
        mSepet.sp_urkod = this.sp_urkod;
        mSepet.sp_adet = this.sp_adet;
        mSepet.sp_fiyat = this.sp_fiyat;
        mSepet.sp_birim = this.sp_birim;
        mSepet.sp_kdv = this.sp_kdv;
        mSepet.sp_urunfiyat = this.sp_urunfiyat;
        mSepet.sp_urunkur = this.sp_urunkur;
        mSepet.sp_parabirimi = this.sp_parabirimi;
        mSepet.sp_urunparabirimi = this.sp_urunparabirimi;
        mSepet.sp_iskonto = this.sp_iskonto;
        mSepet.sp_iskonto2 = this.sp_iskonto2;
        mSepet.sp_iskonto3 = this.sp_iskonto3;
        mSepet.sp_iskonto4 = this.sp_iskonto4;
        mSepet.sp_durum = this.sp_durum;
        mSepet.sp_aciklama = this.sp_aciklama;
        mSepet.sp_iptal = this.sp_iptal;
        mSepet.sp_satici = this.sp_satici;
        mSepet.sp_siparisdurum = this.sp_siparisdurum;
        return mSepet;
    }

}
