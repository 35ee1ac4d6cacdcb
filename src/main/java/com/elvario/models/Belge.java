/*
 * Maps rows of the tbbelge table onto public fields and keeps them in step with their basket rows
 * in tbsepet, the stock table tbstokenvanter and two JSON formats. An instance carries one row's
 * values: readers such as get, getRestoranBelgeWithCarino and getList build fresh instances, while
 * update and the single-column setters write back by this.bl_id, so that field must be loaded
 * first. create inserts a row with status P, and the save overloads move it to A after checking
 * its basket, decreasing stock and, in three of them, storing payments, all in one transaction.
 * The default staff number read from the Session at construction supplies fallbacks for the staff
 * columns and selects the payment-method settings row. Most methods open their own database from
 * the inherited helper, while get(long, SQLiteDatabase) and stokEnvanterGuncelle work on the one
 * the caller passes.
 */
package com.elvario.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.elvario.database.DatabaseHelper;
import com.elvario.kullanici.Kullanici;
import com.elvario.utils.CursorCache;
import com.elvario.utils.JsonCache;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Belge extends DatabaseHelper {
    private static String TAG = "Belge";
    /**
     * Values for bl_online; a new instance starts offline, and the JSON exporters write the
     * caller's online argument instead of the stored value.
     */
    public static int BELGE_OFFLINE = 0;
    public static int BELGE_ONLINE = 1;
    /**
     * Embedded as a quoted SQL literal in the restaurant queries (iptalWithCrNo,
     * getRestoranBelgeWithCarino, deleteWithCrNo, updatePsWithCrno, insertBelgeJson), so changing
     * the text changes which rows those queries match.
     */
    public static String RESTORAN_SATIS = "Restoran Satış";
    public static String SATIS_FATURASI = "Satış Faturası";

    /**
     * Primary key of the loaded row; only the readers set it, and on a fresh instance it stays 0,
     * so the update-style methods then target bl_id=0.
     */
    public int bl_id;
    public Cari bl_cari;
    public int bl_crno;
    public int bl_crsube;
    public String bl_seribelgeno;
    public String bl_belgeno;
    public int bl_psno;
    /**
     * Stored in the column spelled bl_pskull; 0 makes create fall back to the default staff
     * number, and every save overload writes 0 here.
     */
    public int bl_pskul=0;
    public String bl_izahat;
    public String bl_tarih;
    public String bl_durum;
    /**
     * Besides free text, iptal writes "İptal" and geriAl writes "Restoran Ekran" into this column,
     * so it also serves as a state marker.
     */
    public String bl_aciklama="";
    public String bl_caridoviz;
    public double bl_carikur;
    public String bl_doviz;
    public double bl_kur;
    public int bl_odemesekli;
    public double bl_altiskonto;
    public int bl_online=BELGE_OFFLINE;
    public String bl_siparisdurum;
    /**
     * Starts as "H"; create, copy and every save overload write whatever this field holds at call
     * time.
     */
    public String bl_muhonay="H";
    public Personel bl_personel;
    public Sepet bl_sepet;

    /**
     * Read once from the Session key "personel", -1 when the key is absent; used as fallback for
     * bl_psno and bl_pskull and to select the tbpersonelsecenekler row that supplies a default
     * payment method.
     */
    int varsayilanPersonel;
    Session mSession;
    Context mContext;

    public Belge(Context context) {
        super(context);
        this.mContext=context;
        this.mSession = new Session(context);
        // Gives Tools this context before any method here calls Tools.NOW for bl_tarih or
        // soen_tarih.
        Tools.setContext(this.mContext);
        this.varsayilanPersonel = mSession.getInt("personel", -1);
    }

    /**
     * Inserts a new row for bl_crno, taking each field set on this instance and filling unset ones
     * from the account, the default staff settings and the izahat argument; returns the new row
     * id, or -1 when SQLite rejects the insert.
     */
    public long create(String izahat) {
        Doviz doviz = new Doviz(mContext);
        // cariKurAl answers with the account currency at index 0 and its rate as text at index 1;
        // Double.valueOf throws NumberFormatException when that text is not numeric.
        String[] cd = doviz.cariKurAl(bl_crno, null);
        double kur_cari = Double.valueOf(cd[1]); // Cari döviz kuru
        String birDoviz = cd[0]; // Cari döviz birimi

        SQLiteDatabase db = getReadableDatabase();
        // With no settings row for the default staff number, odSekli stays 0.
        String sql = "SELECT perscnk_odemesekli FROM tbpersonelsecenekler WHERE perscnk_psno = " + this.varsayilanPersonel;

        int odSekli = 0;
        Cursor c = db.rawQuery(sql, null);
        try {
            if(c.moveToFirst()) {
                odSekli = c.getInt(c.getColumnIndex("perscnk_odemesekli"));
            }
        } finally {
            c.close();
        }

        Cari mCari = new Cari(mContext);
        mCari = mCari.get(bl_crno);

        // An account payment method above 0 beats the staff default: staff gives 2 and account
        // gives 3, so 3 is kept; account 0 keeps 2. A positive bl_odemesekli on this instance
        // still wins over both when the values are put below.
        if( mCari.cr_odemesekli > 0 ) {
            odSekli = mCari.cr_odemesekli;
        }

        // Each created row gets a fresh random UUID in bl_uuid; it is also written to the debug
        // log.
        String random = UUID.randomUUID().toString();
        Log.d("****uuid****", random);

        ContentValues values = new ContentValues();
        // The field beats the argument, so a bl_izahat left over on a reused instance silently
        // overrides the caller's izahat.
        values.put("bl_izahat", this.bl_izahat != null ? this.bl_izahat : izahat);
        values.put("bl_muhonay", this.bl_muhonay);
        values.put("bl_uuid", random);
        // Unset status becomes P; yarimBelgeSil later deletes every P row, and the save overloads
        // change it to A.
        values.put("bl_durum", this.bl_durum != null ? this.bl_durum : "P");
        values.put("bl_aciklama", this.bl_aciklama);
        values.put("bl_crno", this.bl_crno);
        values.put("bl_psno", this.bl_psno > 0 ? this.bl_psno: this.varsayilanPersonel);
        values.put("bl_pskull", this.bl_pskul > 0 ? this.bl_pskul : this.varsayilanPersonel);
        values.put("bl_crsube", this.bl_crsube > 0 ? this.bl_crsube : 0);
        // bl_kur keeps this instance's rate only when positive, e.g. 0 falls back to the account
        // rate, while bl_carikur is taken from the account in every case.
        values.put("bl_kur", this.bl_kur > 0 ? this.bl_kur : kur_cari);
        values.put("bl_carikur", kur_cari);
        values.put("bl_doviz", this.bl_doviz != null ? this.bl_doviz : birDoviz);
        values.put("bl_caridoviz", this.bl_caridoviz != null ? this.bl_caridoviz : birDoviz);
        values.put("bl_odemesekli", this.bl_odemesekli > 0 ? this.bl_odemesekli : odSekli);

        // With an empty or null bl_tarih the column is left out, so the table's own value for it
        // applies.
        if(!TextUtils.isEmpty(this.bl_tarih)) {
            values.put("bl_tarih", this.bl_tarih);
        }

        long result = db.insert("tbbelge", null, values);
        db.close();
        return result;
    }

    /**
     * Inserts a second row from this instance's fields as they are, with no defaults, no bl_uuid,
     * no bl_tarih and no document numbers; basket rows are not duplicated, and the new row id (or
     * -1) is returned.
     */
    public long copy() {
        SQLiteDatabase db = getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("bl_izahat", this.bl_izahat);
        values.put("bl_durum", this.bl_durum);
        values.put("bl_aciklama", this.bl_aciklama);
        values.put("bl_crno", this.bl_crno);
        values.put("bl_crsube", this.bl_crsube);
        values.put("bl_psno", this.bl_psno);
        values.put("bl_pskull", this.bl_pskul);
        values.put("bl_kur", this.bl_kur);
        values.put("bl_carikur", this.bl_carikur);
        values.put("bl_doviz", this.bl_doviz);
        values.put("bl_caridoviz", this.bl_caridoviz);
        values.put("bl_odemesekli", this.bl_odemesekli);
        values.put("bl_muhonay", this.bl_muhonay);

        long result = db.insert("tbbelge", null, values);
        db.close();
        return result;
    }

    /**
     * Returns _id when a row with that id has the given izahat, otherwise 0; e.g. id 7 stored with
     * "Restoran Satış" and asked with "Satış Faturası" gives 0.
     */
    public long aktifBelgeKontrol(long _id, String _izahat) {
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT bl_id FROM tbbelge WHERE bl_id=" + _id+" AND bl_izahat= ?";
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(_izahat) });
        try {
            if(c.moveToFirst()) {
                do {
                    _id = c.getLong(c.getColumnIndex("bl_id"));
                } while(c.moveToNext());
            } else {
                _id = 0;
            }
            return _id;
        } finally {
            c.close();
            db.close();
        }
    }

    /**
     * Finds the neighbour id of _id: "ileri" in any letter case looks for the next higher bl_id,
     * any other text for the next lower. With ids 3, 5, 9 and _id 5, forward gives 9 and backward
     * gives 3; forward from 9 gives 0.
     */
    public long belgeNavigator(long _id, String _yon, String where) {
        SQLiteDatabase db = getReadableDatabase();

        String sql;
        String op;
        String ord;
        if(_yon.equalsIgnoreCase("ileri")){
            op = "bl_id>"+_id;
            ord = "ASC";
        } else {
            op = "bl_id<"+_id;
            ord = "DESC";
        }

        // The where text is pasted into the SQL unchanged, so callers pass a ready SQL condition;
        // null becomes "1", which SQLite treats as true for every row.
        if( where == null ) {
            where = "1";
        }

        sql = "SELECT bl_id FROM tbbelge WHERE "+op + " AND "+where+" ORDER BY bl_id "+ord +" LIMIT 1";

        Cursor c = db.rawQuery(sql, null);
        try {
            if(c.moveToFirst()) {
                do {
                    _id = c.getLong(c.getColumnIndex("bl_id"));
                } while(c.moveToNext());
            } else {
                _id = 0;
            }
            return _id;
        } finally {
            c.close();
            db.close();
        }
    }

    /**
     * Basket rows are removed only when the header delete matched something, so an unknown id
     * leaves tbsepet untouched; returns the number of headers deleted.
     */
    public long delete(long _id) {
        SQLiteDatabase db = getReadableDatabase();
        long result = db.delete("tbbelge", "bl_id= ?", new String[] {String.valueOf(_id)});
        if(result > 0) {
            db.delete("tbsepet", "sp_belgeid= ?", new String[] {String.valueOf(_id)});
        }
        db.close();

        return result;
    }

    /**
     * Cancelling only rewrites bl_aciklama; the row, its basket and its status remain, and _id is
     * returned whether or not a row matched.
     */
    public long iptal(long _id) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("bl_aciklama", "İptal");

        db.update("tbbelge", values,"bl_id="+ _id, null);
        db.close();

        return _id;
    }

    /**
     * Marks every restaurant-sale row of the account, not just the latest one, and returns the
     * account number as passed.
     */
    public long iptalWithCrNo(long cr_no) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("bl_aciklama", "İptal");
        db.update("tbbelge", values,"bl_crno = "+ cr_no +" AND bl_izahat = '" + RESTORAN_SATIS + "'", null);
        db.close();

        return cr_no;
    }

    /**
     * Replaces the text written by iptal with "Restoran Ekran"; any earlier description is not
     * restored.
     */
    public long geriAl(long _id) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("bl_aciklama", "Restoran Ekran");

        db.update("tbbelge", values, "bl_id="+ _id, null);
        db.close();

        return _id;
    }

    /**
     * Removes every row still in status P, whatever its izahat, through delete() so each one's
     * basket rows go with it; delete opens the helper's database on its own for each id.
     */
    public void yarimBelgeSil(String bl_izahat) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT bl_id FROM tbbelge WHERE bl_durum= 'P'";
        Cursor c = db.rawQuery(sql, null);
        try {
            if(c.moveToFirst()) {
                do {
                    delete(c.getLong(c.getColumnIndex("bl_id")));
                } while(c.moveToNext());
            }
        } finally {
            c.close();
        }
        db.close();
    }

    /**
     * Writes this instance back by bl_id and returns the number of rows changed. Rates, the
     * account currency and the payment method are recomputed here rather than taken from the
     * fields, and bl_tarih, bl_belgeno and bl_muhonay are not written.
     */
    public long update() {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("bl_izahat", this.bl_izahat);
        values.put("bl_durum", this.bl_durum);
        values.put("bl_aciklama", this.bl_aciklama);
        values.put("bl_crno", this.bl_crno);
        values.put("bl_crsube", this.bl_crsube);
        values.put("bl_psno", this.bl_psno);
        values.put("bl_pskull", this.bl_pskul);
        values.put("bl_altiskonto", this.bl_altiskonto);

        Doviz doviz = new Doviz(mContext);
        // The document rate comes from Doviz for bl_doviz at bl_tarih, so a bl_kur set by hand on
        // the instance is not stored.
        double kur = doviz.kurAl(this.bl_doviz, this.bl_tarih);
        String[] cd = doviz.cariKurAl(this.bl_crno, null);
        double kur_cari = Double.valueOf(cd[1]); // Cari döviz kuru
        String birDoviz = cd[0];

        values.put("bl_kur", kur);
        values.put("bl_carikur", kur_cari);
        values.put("bl_doviz", this.bl_doviz);
        // bl_caridoviz is overwritten with the account's current currency, not the value held on
        // the instance.
        values.put("bl_caridoviz", birDoviz);

        int odSekli = 0;
        String sql = "SELECT perscnk_odemesekli FROM tbpersonelsecenekler WHERE perscnk_psno = " + this.varsayilanPersonel;
        Cursor c = db.rawQuery(sql, null);
        try {
            if(c.moveToFirst()) {
                odSekli = c.getInt(c.getColumnIndex("perscnk_odemesekli"));
            }
        } finally {
            c.close();
        }

        Cari mCari = new Cari(mContext);
        mCari = mCari.get(bl_crno);

        if( mCari.cr_odemesekli > 0 ) {
            odSekli = mCari.cr_odemesekli;
        }

        // Unlike create, a bl_odemesekli set on the instance is ignored here; only the staff
        // settings and the account decide.
        values.put("bl_odemesekli", odSekli);

        return db.update("tbbelge", values, "bl_id="+this.bl_id, null);
    }

    /**
     * Finalises a document: status "A", current time, bl_pskull reset to 0, then a stock decrease.
     * Returns -1 for an empty basket or a missing row, -5 for zero-priced lines when that setting
     * is on, -6 for zero-quantity lines and -4 when the stock decrease fails. On success it returns
     * the number of rows updated. The status change and the stock decrease share one transaction.
     */
    public long save(long belge_no) {
        SQLiteDatabase db = getReadableDatabase();
        // The emptiness check counts every basket row, cancelled ones included, so a basket
        // holding only cancelled lines passes it.
        Cursor cursor = db.rawQuery("SELECT * FROM tbsepet WHERE sp_belgeid=" + belge_no, null);
        try {
            if(cursor.getCount() == 0) {
                return -1;
            }
        } finally {
            cursor.close();
        }

        // Runs only when the zero-price setting is on; a line counts when either sp_fiyat or
        // sp_urunfiyat is 0 and it is not cancelled (sp_iptal <> 1).
        if(WebpossAyar.isSifirFiyatAyar()) {
            cursor = db.rawQuery("Select count(*) FROM tbsepet WHERE (sp_fiyat=0 OR sp_urunfiyat=0) AND sp_iptal <> 1 AND sp_belgeid=" + belge_no, null);
            int sifirFiyatAdet = 0;
            try {
                if(cursor.moveToFirst()) {
                    sifirFiyatAdet = cursor.getInt(0);
                }

                if(sifirFiyatAdet > 0) {
                    return -5;
                }
            } finally {
                cursor.close();
            }
        }

        // Cancelled lines are excluded, so a cancelled line with quantity 0 does not block saving.
        cursor = db.rawQuery("Select count(*) FROM tbsepet WHERE sp_adet=0 AND sp_iptal <> 1 AND sp_belgeid=" + belge_no, null);
        int sifirAdet = 0;
        try {
            if(cursor.moveToFirst()) {
                sifirAdet = cursor.getInt(0);
            }

            if(sifirAdet > 0) {
                return -6;
            }
        } finally {
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("bl_durum", "A");
        values.put("bl_muhonay", this.bl_muhonay);
        // Only this overload writes bl_belgeno and bl_seribelgeno, taking them from the fields, so
        // they must be set before the call or the columns receive NULL.
        values.put("bl_belgeno", this.bl_belgeno);
        values.put("bl_seribelgeno", this.bl_seribelgeno);
        values.put("bl_aciklama", this.bl_aciklama);
        values.put("bl_pskull", 0);
        values.put("bl_tarih", Tools.NOW(null));
        // The transaction starts only after all checks, so the early returns above leave no
        // transaction open.
        db.beginTransactionNonExclusive();
        long result = db.update("tbbelge", values, "bl_id = ?", new String[]{String.valueOf(belge_no)});

        if(result > 0) {
            // The stock decrease runs on the same database and transaction, so ending without
            // setTransactionSuccessful also undoes the status update.
            if(!stokEnvanterGuncelle(belge_no, db)) {
                db.endTransaction();
                db.close();
                return -4;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return result;
        }

        // No row matched belge_no, which this overload reports with the same -1 as an empty
        // basket.
        db.endTransaction();
        db.close();
        return -1;
    }

    /**
     * Finalises like save(long) and also stores one payment in the same transaction. Results: -1
     * empty basket, -5 zero-price lines (sp_fiyat only here), -6 zero-quantity lines, -2 no row
     * updated, -4 stock decrease failed, -3 payment not stored, otherwise the number of rows
     * updated. Document numbers are not written.
     */
    public long save(long belge_no, Odeme payment_type) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbsepet WHERE sp_belgeid=" + belge_no, null);
        try {
            if(cursor.getCount() == 0) {
                return -1;
            }
        } finally {
            cursor.close();
        }

        if(WebpossAyar.isSifirFiyatAyar()) {
            cursor = db.rawQuery("Select count(*) FROM tbsepet WHERE sp_fiyat=0 AND sp_iptal <> 1 AND sp_belgeid=" + belge_no, null);
            int sifirFiyatAdet = 0;
            try {
                if(cursor.moveToFirst()) {
                    sifirFiyatAdet = cursor.getInt(0);
                }

                if(sifirFiyatAdet > 0) {
                    return -5;
                }
            } finally {
                cursor.close();
            }
        }

        cursor = db.rawQuery("Select count(*) FROM tbsepet WHERE sp_adet=0 AND sp_iptal <> 1 AND sp_belgeid=" + belge_no, null);
        int sifirAdet = 0;
        try {
            if(cursor.moveToFirst()) {
                sifirAdet = cursor.getInt(0);
            }

            if(sifirAdet > 0) {
                return -6;
            }
        } finally {
            cursor.close();
        }

        db.beginTransactionNonExclusive();
        ContentValues values = new ContentValues();
        values.put("bl_durum", "A");
        values.put("bl_muhonay", this.bl_muhonay);
        values.put("bl_aciklama", this.bl_aciklama);
        values.put("bl_pskull", 0);
        values.put("bl_tarih", Tools.NOW(null));
        long result = db.update("tbbelge", values, "bl_id = ?", new String[]{String.valueOf(belge_no)});

        if(result > 0) {
            // Stoklardan birim çarpanlarına göre düşürme işlemi başarısız ise işlem işme iptal ediliyor...
            if(!stokEnvanterGuncelle(belge_no, db)) {
                db.endTransaction();
                db.close();

                return -4;
            }

            // The payment is saved through the open transaction; a result of 0 or less rolls back
            // the status change and the stock decrease together.
            long paymentResult = payment_type.save(db);
            if(paymentResult > 0) {
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                return result;
            }

            db.endTransaction();
            db.close();
            return -3;
        }

        db.endTransaction();
        db.close();

        return -2;
    }

    /**
     * Same flow and result codes as save(long, Odeme), and also sets bl_psno to the seller passed
     * in.
     */
    public long save(long belge_no, Odeme payment_type, int satici_kul_no) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbsepet WHERE sp_belgeid=" + belge_no, null);
        try {
            if(cursor.getCount() == 0) {
                return -1;
            }
        } finally {
            cursor.close();
        }

        if(WebpossAyar.isSifirFiyatAyar()) {
            cursor = db.rawQuery("Select count(*) FROM tbsepet WHERE sp_fiyat=0 AND sp_iptal <> 1 AND sp_belgeid=" + belge_no, null);
            int sifirFiyatAdet = 0;
            try {
                if(cursor.moveToFirst()) {
                    sifirFiyatAdet = cursor.getInt(0);
                }

                if(sifirFiyatAdet > 0) {
                    return -5;
                }
            } finally {
                cursor.close();
            }
        }

        cursor = db.rawQuery("Select count(*) FROM tbsepet WHERE sp_adet=0 AND sp_iptal <> 1 AND sp_belgeid=" + belge_no, null);
        int sifirAdet = 0;
        try {
            if(cursor.moveToFirst()) {
                sifirAdet = cursor.getInt(0);
            }

            if(sifirAdet > 0) {
                return -6;
            }
        } finally {
            cursor.close();
        }

        db.beginTransactionNonExclusive();
        ContentValues values = new ContentValues();
        values.put("bl_durum", "A");
        values.put("bl_muhonay", this.bl_muhonay);
        values.put("bl_aciklama", this.bl_aciklama);
        values.put("bl_pskull", 0);
        // A seller of 0 or less falls back to the default staff number, which is -1 when the
        // Session held none; e.g. seller 0 with default 4 stores 4.
        values.put("bl_psno", satici_kul_no > 0 ? satici_kul_no : this.varsayilanPersonel);
        values.put("bl_tarih", Tools.NOW(null));
        long result = db.update("tbbelge", values, "bl_id = ?", new String[]{String.valueOf(belge_no)});

        if(result > 0) {
            // Stoklardan birim çarpanlarına göre düşürme işlemi başarısız ise işlem işme iptal ediliyor...
            if(!stokEnvanterGuncelle(belge_no, db)) {
                db.endTransaction();
                db.close();

                return -4;
            }

            long paymentResult = payment_type.save(db);
            if(paymentResult > 0) {
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                return result;
            }

            db.endTransaction();
            db.close();
            return -3;
        }

        db.endTransaction();
        db.close();

        return -2;
    }

    /**
     * Same flow as save(long, Odeme) for several payments, with the zero-price check on both
     * sp_fiyat and sp_urunfiyat as in save(long). An empty list stores no payment and still
     * commits.
     */
    public long save(long belge_no, List<Odeme> odemeler) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbsepet WHERE sp_belgeid=" + belge_no, null);
        try {
            if(cursor.getCount() == 0) {
                return -1;
            }
        } finally {
            cursor.close();
        }

        if(WebpossAyar.isSifirFiyatAyar()) {
            cursor = db.rawQuery("Select count(*) FROM tbsepet WHERE (sp_fiyat=0 OR sp_urunfiyat=0) AND sp_iptal <> 1 AND sp_belgeid=" + belge_no, null);
            int sifirFiyatAdet = 0;
            try {
                if(cursor.moveToFirst()) {
                    sifirFiyatAdet = cursor.getInt(0);
                }

                if(sifirFiyatAdet > 0) {
                    return -5;
                }
            } finally {
                cursor.close();
            }
        }

        cursor = db.rawQuery("Select count(*) FROM tbsepet WHERE sp_adet=0 AND sp_iptal <> 1 AND sp_belgeid=" + belge_no, null);
        int sifirAdet = 0;
        try {
            if(cursor.moveToFirst()) {
                sifirAdet = cursor.getInt(0);
            }

            if(sifirAdet > 0) {
                return -6;
            }
        } finally {
            cursor.close();
        }

        db.beginTransactionNonExclusive();
        ContentValues values = new ContentValues();
        values.put("bl_durum", "A");
        values.put("bl_muhonay", this.bl_muhonay);
        values.put("bl_aciklama", this.bl_aciklama);
        values.put("bl_pskull", 0);
        values.put("bl_tarih", Tools.NOW(null));
        long result = db.update("tbbelge", values, "bl_id = ?", new String[]{String.valueOf(belge_no)});

        if(result > 0) {
            // Stoklardan birim çarpanlarına göre düşürme işlemi başarısız ise işlem işme iptal ediliyor...
            if(!stokEnvanterGuncelle(belge_no, db)) {
                db.endTransaction();
                db.close();

                return -4;
            }

            // Every payment is attempted even after one fails; any result of 0 or less turns the
            // whole call into -3 and rolls back all of them with the status and stock changes.
            boolean isAllSuccess = true;
            for (Odeme payment_type: odemeler) {
                long paymentResult = payment_type.save(db);
                if(paymentResult <= 0) {
                    isAllSuccess = false;
                }
            }

            if(isAllSuccess) {
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                return result;
            }

            db.endTransaction();
            db.close();
            return -3;
        }

        db.endTransaction();
        db.close();

        return -2;
    }

    /**
     * Decreases stock for each non-cancelled basket line in base units and returns false on the
     * first SQL error, leaving the caller to roll back. The lines are read through Sepet, while
     * the updates go through the caller's db.
     */
    private boolean stokEnvanterGuncelle(long belgeno, SQLiteDatabase db) {
        Sepet sepet = new Sepet(mContext);
        List<Sepet> sepetler = sepet.getSepet(belgeno);
        for(Sepet s: sepetler) {
            if(s.sp_iptal == 0) {
                // The multiplier is looked up by product and unit; with no matching tburunbirim
                // row it stays 1, so the quantity is taken as it is.
                Cursor c = db.query("tburunbirim", new String[] { "bi_carpan" }, "bi_urno = " + s.sp_urno + " AND bi_birim = ?",
                        new String[] { String.valueOf(s.sp_birim) }, null, null, null);
                double carpan = 1;
                if(c.moveToFirst()) {
                    carpan = c.getDouble(c.getColumnIndex("bi_carpan"));
                }
                c.close();

                // Converts the line quantity with the unit multiplier: 6 units with bi_carpan 12
                // give 0.5, with bi_carpan 1 give 6.
                double sp_adet = s.sp_adet / carpan;

                // The negated quantity is appended after soen_adet, producing text such as
                // "soen_adet -0.5", which subtracts it. A product with no tbstokenvanter row
                // matches nothing, raises no error and is passed over.
                String query = "UPDATE tbstokenvanter SET soen_adet = soen_adet " + (sp_adet*-1) + ", soen_tarih='" + Tools.NOW(null) + "' WHERE soen_urunno = " + s.sp_urno;
                try {
                    db.execSQL(query);
                } catch (SQLiteException e) {
                    return false;
                }
            }
        }

        // Stok değiştiği için önbellekler temizleniyor.
        CursorCache.getInstance().cacheList.clear();
        // Caches are emptied only after every line succeeded; the early false return skips this
        // step.
        JsonCache.getInstance().cacheList.clear();
        JsonCache.getInstance().clearCache(true);

        return true;
    }

    /**
     * Loads one row into a new instance and closes the database afterwards. When no row matches,
     * the instance keeps its defaults (bl_id 0, bl_aciklama "", bl_muhonay "H"), so callers can
     * test bl_id for 0.
     */
    public Belge get(long _id) {
        Belge data = new Belge(mContext);
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM tbbelge WHERE bl_id=" + _id, null);
        try {
            if(c.moveToFirst()) {
                do {
                    data.bl_crno = c.getInt(c.getColumnIndex("bl_crno"));
                    data.bl_crsube = c.getInt(c.getColumnIndex("bl_crsube"));
                    data.bl_seribelgeno = c.getString(c.getColumnIndex("bl_seribelgeno"));
                    data.bl_belgeno = c.getString(c.getColumnIndex("bl_belgeno"));
                    data.bl_psno = c.getInt(c.getColumnIndex("bl_psno"));
                    data.bl_pskul = c.getInt(c.getColumnIndex("bl_pskull"));
                    data.bl_izahat = c.getString(c.getColumnIndex("bl_izahat"));
                    data.bl_tarih = c.getString(c.getColumnIndex("bl_tarih"));
                    data.bl_id = c.getInt(c.getColumnIndex("bl_id"));
                    data.bl_aciklama = c.getString(c.getColumnIndex("bl_aciklama"));
                    data.bl_durum = c.getString(c.getColumnIndex("bl_durum"));
                    data.bl_caridoviz = c.getString(c.getColumnIndex("bl_caridoviz"));
                    data.bl_doviz= c.getString(c.getColumnIndex("bl_doviz"));
                    data.bl_kur = c.getDouble(c.getColumnIndex("bl_kur"));
                    data.bl_carikur = c.getDouble(c.getColumnIndex("bl_carikur"));
                    data.bl_altiskonto = c.getDouble(c.getColumnIndex("bl_altiskonto"));
                    data.bl_odemesekli = c.getInt(c.getColumnIndex("bl_odemesekli"));
                    data.bl_online = c.getInt(c.getColumnIndex("bl_online"));
                    data.bl_muhonay = c.getString(c.getColumnIndex("bl_muhonay"));
                    data.bl_siparisdurum = c.getString(c.getColumnIndex("bl_siparisdurum"));
                } while(c.moveToNext());
            }
            return data;
        } finally {
            c.close();
            db.close();
        }
    }

    /**
     * Picks the newest (highest bl_id) restaurant sale of the account whose bl_odeme is 0; when
     * there is none the returned instance keeps its defaults, with bl_id 0.
     */
    public Belge getRestoranBelgeWithCarino(long carino) {
        Belge data = new Belge(mContext);
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM tbbelge WHERE bl_crno="+ carino + " AND bl_izahat='"+Belge.RESTORAN_SATIS + "' AND bl_odeme = 0 ORDER BY bl_id DESC LIMIT 1", null);
        try {
            if(c.moveToFirst()) {
                do {
                    data.bl_crno = c.getInt(c.getColumnIndex("bl_crno"));
                    data.bl_crsube = c.getInt(c.getColumnIndex("bl_crsube"));
                    data.bl_seribelgeno = c.getString(c.getColumnIndex("bl_seribelgeno"));
                    data.bl_belgeno = c.getString(c.getColumnIndex("bl_belgeno"));
                    data.bl_psno = c.getInt(c.getColumnIndex("bl_psno"));
                    data.bl_pskul = c.getInt(c.getColumnIndex("bl_pskull"));
                    data.bl_izahat = c.getString(c.getColumnIndex("bl_izahat"));
                    data.bl_tarih = c.getString(c.getColumnIndex("bl_tarih"));
                    data.bl_id = c.getInt(c.getColumnIndex("bl_id"));
                    data.bl_aciklama = c.getString(c.getColumnIndex("bl_aciklama"));
                    data.bl_durum = c.getString(c.getColumnIndex("bl_durum"));
                    data.bl_caridoviz = c.getString(c.getColumnIndex("bl_caridoviz"));
                    data.bl_doviz= c.getString(c.getColumnIndex("bl_doviz"));
                    data.bl_kur = c.getDouble(c.getColumnIndex("bl_kur"));
                    data.bl_carikur = c.getDouble(c.getColumnIndex("bl_carikur"));
                    data.bl_altiskonto = c.getDouble(c.getColumnIndex("bl_altiskonto"));
                    data.bl_odemesekli = c.getInt(c.getColumnIndex("bl_odemesekli"));
                    data.bl_online = c.getInt(c.getColumnIndex("bl_online"));
                    data.bl_muhonay = c.getString(c.getColumnIndex("bl_muhonay"));
                    data.bl_siparisdurum = c.getString(c.getColumnIndex("bl_siparisdurum"));
                } while(c.moveToNext());
            }
            return data;
        } finally {
            c.close();
            db.close();
        }
    }

    /**
     * Same mapping as get(long) but on the caller's database, which it leaves open, so it can run
     * inside an open transaction.
     */
    public Belge get(long _id, SQLiteDatabase db) {
        Belge data = new Belge(mContext);
        Cursor c = db.rawQuery("SELECT * FROM tbbelge WHERE bl_id=" + _id, null);
        try {
            if(c.moveToFirst()) {
                do {
                    data.bl_crno = c.getInt(c.getColumnIndex("bl_crno"));
                    data.bl_crsube = c.getInt(c.getColumnIndex("bl_crsube"));
                    data.bl_seribelgeno = c.getString(c.getColumnIndex("bl_seribelgeno"));
                    data.bl_belgeno = c.getString(c.getColumnIndex("bl_belgeno"));
                    data.bl_psno = c.getInt(c.getColumnIndex("bl_psno"));
                    data.bl_pskul = c.getInt(c.getColumnIndex("bl_pskull"));
                    data.bl_izahat = c.getString(c.getColumnIndex("bl_izahat"));
                    data.bl_tarih = c.getString(c.getColumnIndex("bl_tarih"));
                    data.bl_id = c.getInt(c.getColumnIndex("bl_id"));
                    data.bl_aciklama = c.getString(c.getColumnIndex("bl_aciklama"));
                    data.bl_durum = c.getString(c.getColumnIndex("bl_durum"));
                    data.bl_caridoviz = c.getString(c.getColumnIndex("bl_caridoviz"));
                    data.bl_doviz= c.getString(c.getColumnIndex("bl_doviz"));
                    data.bl_kur = c.getDouble(c.getColumnIndex("bl_kur"));
                    data.bl_carikur = c.getDouble(c.getColumnIndex("bl_carikur"));
                    data.bl_altiskonto = c.getDouble(c.getColumnIndex("bl_altiskonto"));
                    data.bl_odemesekli = c.getInt(c.getColumnIndex("bl_odemesekli"));
                    data.bl_online = c.getInt(c.getColumnIndex("bl_online"));
                    data.bl_muhonay = c.getString(c.getColumnIndex("bl_muhonay"));
                    data.bl_siparisdurum = c.getString(c.getColumnIndex("bl_siparisdurum"));
                } while(c.moveToNext());
            }
            return data;
        } finally {
            c.close();
        }
    }

    /**
     * The where text is raw SQL, and null selects every row. bl_durum and bl_altiskonto are not
     * read here, so they stay null and 0 in the listed instances.
     */
    public List<Belge> getList(String where) {
        List<Belge> data = new ArrayList<>();
        if(where == null) {
            where = "1";
        }

        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM tbbelge WHERE " + where;
        Cursor c = db.rawQuery(sql, null);

        try {
            if(c.moveToFirst()) {
                do {
                    Belge deger = new Belge(mContext);
                    deger.bl_crno = c.getInt(c.getColumnIndex("bl_crno"));
                    deger.bl_seribelgeno = c.getString(c.getColumnIndex("bl_seribelgeno"));
                    deger.bl_belgeno = c.getString(c.getColumnIndex("bl_belgeno"));
                    deger.bl_crsube = c.getInt(c.getColumnIndex("bl_crsube"));
                    deger.bl_psno = c.getInt(c.getColumnIndex("bl_psno"));
                    deger.bl_pskul = c.getInt(c.getColumnIndex("bl_pskull"));
                    deger.bl_izahat = c.getString(c.getColumnIndex("bl_izahat"));
                    deger.bl_tarih = c.getString(c.getColumnIndex("bl_tarih"));
                    deger.bl_id = c.getInt(c.getColumnIndex("bl_id"));
                    deger.bl_aciklama = c.getString(c.getColumnIndex("bl_aciklama"));
                    deger.bl_caridoviz = c.getString(c.getColumnIndex("bl_caridoviz"));
                    deger.bl_doviz= c.getString(c.getColumnIndex("bl_doviz"));
                    deger.bl_kur = c.getDouble(c.getColumnIndex("bl_kur"));
                    deger.bl_carikur = c.getDouble(c.getColumnIndex("bl_carikur"));
                    deger.bl_odemesekli = c.getInt(c.getColumnIndex("bl_odemesekli"));
                    deger.bl_online = c.getInt(c.getColumnIndex("bl_online"));
                    deger.bl_muhonay = c.getString(c.getColumnIndex("bl_muhonay"));
                    deger.bl_siparisdurum = c.getString(c.getColumnIndex("bl_siparisdurum"));

                    // Each listed row costs three further reads (account, staff and basket
                    // lookup), so N rows make 3N extra lookups after the main query.
                    deger.bl_cari = getCariListForMutfak(deger.bl_crno);

                    deger.bl_personel = getPersonelListForMutfak(deger.bl_psno);

                    // The row's own bl_id is handed to Sepet.get.
                    deger.bl_sepet = getSepetlListForMutfak(deger.bl_id);

                    data.add(deger);
                } while(c.moveToNext());
            }
        } finally {
            c.close();
            db.close();
        }

        return data;
    }

    public Cari getCariListForMutfak(int crenNo) {

        Cari cari = new Cari(mContext);
        return cari.get(crenNo);
    }

    public Personel getPersonelListForMutfak(int personelNo) {

        Personel personel = new Personel(mContext);
        return personel.get(personelNo);
    }

    public Sepet getSepetlListForMutfak(int sepetNo) {

        Sepet sepet = new Sepet(mContext);
        return sepet.get(sepetNo);
    }

    /**
     * Sets bl_siparisdurum on the instance and on the row with this.bl_id.
     */
    public void updateBelgeDurumHazir(String belgeDurumuHazir) {
        bl_siparisdurum = belgeDurumuHazir;
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("bl_siparisdurum", bl_siparisdurum);
        db.update("tbbelge", cv,"bl_id="+ bl_id, null);
        db.close();
    }

    /**
     * Stores the number on the instance and on the row with this.bl_id.
     */
    public void updateBelgeNo(String belgeNo) {
        bl_belgeno = belgeNo;
        SQLiteDatabase db = getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("bl_belgeno", bl_belgeno);
        db.update("tbbelge", cv,"bl_id="+this.bl_id, null);

    }

    /**
     * Returns this so calls can be chained after the bl_pskull column is written.
     */
    public Belge updatePsKul(int kulid) {
        this.bl_pskul = kulid;

        SQLiteDatabase db = getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("bl_pskull", bl_pskul);
        db.update("tbbelge", cv,"bl_id="+this.bl_id, null);

        return this;
    }

    /**
     * Changes only bl_durum; none of the basket or stock checks of the save overloads run.
     */
    public Belge updateDurum(String durum) {
        this.bl_durum = durum;

        SQLiteDatabase db = getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("bl_durum", bl_durum);
        db.update("tbbelge", cv,"bl_id="+this.bl_id, null);

        return this;
    }

    /**
     * Removes the headers of every restaurant sale of the account; unlike delete, their tbsepet
     * rows are left in place.
     */
    public void deleteWithCrNo(int cr_no) {
        String sql = "DELETE FROM tbbelge WHERE bl_crno = " + cr_no + " AND bl_izahat = '" + Belge.RESTORAN_SATIS + "'";
        getReadableDatabase().execSQL(sql);
    }

    /**
     * Takes the first unpaid restaurant sale of the account, stores ps_no in its bl_pskull and
     * returns its id; with no match belgeno stays 0 and the update targets bl_id=0.
     */
    public int updatePsWithCrno(int cr_no, int ps_no) {

        int belgeno = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT bl_id FROM tbbelge WHERE bl_crno = " + cr_no + " AND bl_odeme = 0 AND bl_izahat = '" + Belge.RESTORAN_SATIS + "'", null);
        try {
            if (c.moveToFirst()) {
                belgeno = c.getInt(c.getColumnIndex("bl_id"));
            }
        } finally {
            c.close();
        }

        ContentValues cv = new ContentValues();
        cv.put("bl_pskull", ps_no);
        db.update("tbbelge", cv,"bl_id="+belgeno, null);

        return belgeno;
    }

    /**
     * Stores the series number on the instance and on the row with this.bl_id.
     */
    public void updateSeriBelgeNo(String seriBelgeNo) {
        bl_seribelgeno = seriBelgeNo;

        SQLiteDatabase db = getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("bl_seribelgeno", bl_seribelgeno);
        db.update("tbbelge", cv, "bl_id="+ bl_id, null);
    }

    /**
     * Switches the document currency and rescales basket prices. The coefficient is old rate over
     * new rate: old 1 and new 30 give 1/30, so a price of 300 becomes 10.
     */
    public void updateDoviz(String yeniDoviz) {

        // The old rate is captured before bl_kur is overwritten, because both katsayi and the
        // sp_urunfiyat formula need it.
        double eskiKur = this.bl_kur;
        Doviz doviz = new Doviz(mContext);
        double yeniKur = doviz.kurAl(yeniDoviz, this.bl_tarih);
        double katsayi = eskiKur / yeniKur;
        this.bl_kur = yeniKur;
        this.bl_doviz = yeniDoviz;
        // update() fetches the rate for bl_doviz at bl_tarih again from Doviz, which is the same
        // lookup as yeniKur here.
        this.update();

        Sepet sepet = new Sepet(mContext);
        List<Sepet> sepetToDoviz = sepet.getSepet(this.bl_id);
        SQLiteDatabase db = getReadableDatabase();
        for(Sepet s: sepetToDoviz) {
            // In an SQL UPDATE every right-hand side reads the row's old values, so sp_urunfiyat
            // is computed from the price before scaling; e.g. old sp_fiyat 300, eskiKur 1,
            // sp_urunkur 1 gives sp_urunfiyat 300.
            String query = "UPDATE tbsepet SET sp_fiyat=sp_fiyat*" + katsayi + ",sp_urunfiyat=sp_fiyat*" + eskiKur + "/sp_urunkur WHERE sp_id=" + s.sp_id;
            db.execSQL(query);
        }

        db.close();
    }

    /**
     * Builds an object with "Belge" for the header and "Sepet" for its lines, re-reading the row
     * through get so the fields of this instance are not used. bl_online comes from the online
     * argument; sp_aciklama is added only when not null. The text is logged and returned.
     */
    public String getBelgeJson(int belno, int online) throws JSONException {
        long belid = belno;
        Belge belge = new Belge(mContext);
        belge = belge.get(belid);
        JSONArray sepetJson = new JSONArray();
        JSONObject belgeJson = new JSONObject();
        belgeJson.put("bl_id", belge.bl_id);
        belgeJson.put("bl_psno", belge.bl_psno);
        belgeJson.put("bl_pskull", belge.bl_pskul);
        belgeJson.put("bl_aciklama", belge.bl_aciklama);
        belgeJson.put("bl_seribelgeno", belge.bl_seribelgeno);
        belgeJson.put("bl_belgeno", belge.bl_belgeno);
        belgeJson.put("bl_altiskonto", belge.bl_altiskonto);
        belgeJson.put("bl_caridoviz", belge.bl_caridoviz);
        belgeJson.put("bl_carikur", belge.bl_carikur);
        belgeJson.put("bl_crno", belge.bl_crno);
        belgeJson.put("bl_crsube", belge.bl_crsube);
        belgeJson.put("bl_durum", belge.bl_durum);
        belgeJson.put("bl_izahat", belge.bl_izahat);
        belgeJson.put("bl_odemesekli", belge.bl_odemesekli);//odeme tipi direk integer vermeli
        belgeJson.put("bl_doviz", belge.bl_doviz);
        belgeJson.put("bl_online", online);
        belgeJson.put("bl_muhonay", belge.bl_muhonay);
        belgeJson.put("bl_kur", belge.bl_kur);

        belgeJson.put("bl_siparisdurum", belge.bl_siparisdurum);

        Sepet sepet = new Sepet(mContext);
        List<Sepet> sepetList = sepet.getSepet(belid);
        for (int i = 0; i<sepetList.size(); i++ ) {
            JSONObject sepetObject = new JSONObject();

            Sepet sepetItem = sepetList.get(i);
            sepetObject.put("sp_id", sepetItem.sp_id);
            sepetObject.put("sp_urno",sepetItem.sp_urno );
            sepetObject.put("sp_adet",sepetItem.sp_adet );
            sepetObject.put("sp_birim",sepetItem.sp_birim );
            sepetObject.put("sp_durum",sepetItem.sp_durum );
            sepetObject.put("sp_fiyat",sepetItem.sp_fiyat );
            sepetObject.put("sp_iskonto",sepetItem.sp_iskonto );
            sepetObject.put("sp_iskonto2",sepetItem.sp_iskonto2 );
            sepetObject.put("sp_iskonto3",sepetItem.sp_iskonto3 );
            sepetObject.put("sp_iskonto4",sepetItem.sp_iskonto4 );
            sepetObject.put("sp_kdv",sepetItem.sp_kdv );
            sepetObject.put("sp_parabirimi",sepetItem.sp_parabirimi );
            sepetObject.put("sp_urunkur",sepetItem.sp_urunkur );
            sepetObject.put("sp_urunfiyat",sepetItem.sp_urunfiyat );
            sepetObject.put("sp_urunparabirimi",sepetItem.sp_urunparabirimi );
            sepetObject.put("sp_satici",sepetItem.sp_satici );
            sepetObject.put("sp_siparisdurum",sepetItem.sp_siparisdurum );

            if (sepetItem.sp_aciklama != null) {
                sepetObject.put("sp_aciklama",sepetItem.sp_aciklama );
            }

            sepetJson.put(sepetObject);
        }

        JSONObject belgeSon = new JSONObject();
        belgeSon.put("Belge", belgeJson);
        belgeSon.put("Sepet", sepetJson);

        Log.d(TAG, belgeSon.toString());
        return belgeSon.toString();
    }

    /**
     * Same structure as getBelgeJson but without bl_id and sp_id, and returned as a JSONObject
     * instead of text.
     */
    public JSONObject getBelgeJsonObjet(int belno, int online) throws JSONException {

        long belid = belno;
        Belge belge = new Belge(mContext);
        belge = belge.get(belid);
        JSONArray sepetJson = new JSONArray();
        JSONObject belgeJson = new JSONObject();
        belgeJson.put("bl_psno", belge.bl_psno);
        belgeJson.put("bl_pskull", belge.bl_pskul);
        belgeJson.put("bl_aciklama", belge.bl_aciklama);
        belgeJson.put("bl_seribelgeno", belge.bl_seribelgeno);
        belgeJson.put("bl_belgeno", belge.bl_belgeno);
        belgeJson.put("bl_altiskonto", belge.bl_altiskonto);
        belgeJson.put("bl_caridoviz", belge.bl_caridoviz);
        belgeJson.put("bl_carikur", belge.bl_carikur);
        belgeJson.put("bl_crno", belge.bl_crno);
        belgeJson.put("bl_crsube", belge.bl_crsube);
        belgeJson.put("bl_durum", belge.bl_durum);
        belgeJson.put("bl_izahat", belge.bl_izahat);
        belgeJson.put("bl_odemesekli", belge.bl_odemesekli);//odeme tipi direk integer vermeli
        belgeJson.put("bl_doviz", belge.bl_doviz);
        belgeJson.put("bl_online", online);
        belgeJson.put("bl_muhonay", belge.bl_muhonay);
        belgeJson.put("bl_kur", belge.bl_kur);

        belgeJson.put("bl_siparisdurum", belge.bl_siparisdurum);

        Sepet sepet = new Sepet(mContext);
        List<Sepet> sepetList = sepet.getSepet(belid);
        for (int i = 0; i<sepetList.size(); i++ ) {
            JSONObject sepetObject = new JSONObject();

            Sepet sepetItem = sepetList.get(i);
            sepetObject.put("sp_urno",sepetItem.sp_urno );
            sepetObject.put("sp_adet",sepetItem.sp_adet );
            sepetObject.put("sp_birim",sepetItem.sp_birim );
            sepetObject.put("sp_durum",sepetItem.sp_durum );
            sepetObject.put("sp_fiyat",sepetItem.sp_fiyat );
            sepetObject.put("sp_iskonto",sepetItem.sp_iskonto );
            sepetObject.put("sp_iskonto2",sepetItem.sp_iskonto2 );
            sepetObject.put("sp_iskonto3",sepetItem.sp_iskonto3 );
            sepetObject.put("sp_iskonto4",sepetItem.sp_iskonto4 );
            sepetObject.put("sp_kdv",sepetItem.sp_kdv );
            sepetObject.put("sp_parabirimi",sepetItem.sp_parabirimi );
            sepetObject.put("sp_urunkur",sepetItem.sp_urunkur );
            sepetObject.put("sp_urunfiyat",sepetItem.sp_urunfiyat );
            sepetObject.put("sp_urunparabirimi",sepetItem.sp_urunparabirimi );
            sepetObject.put("sp_satici",sepetItem.sp_satici );
            sepetObject.put("sp_siparisdurum",sepetItem.sp_siparisdurum );

            if (sepetItem.sp_aciklama != null) {
                sepetObject.put("sp_aciklama",sepetItem.sp_aciklama );
            }

            sepetJson.put(sepetObject);
        }

        JSONObject belgeSon = new JSONObject();
        belgeSon.put("Belge", belgeJson);
        belgeSon.put("Sepet", sepetJson);

        Log.d(TAG, belgeSon.toString());
        return belgeSon;
    }

    /**
     * Imports a document from a Gson object with "Belge" and "Sepet". An existing unpaid
     * restaurant sale of the same account is replaced when isGetOnline is true or updated in place
     * otherwise; with none, a new row is inserted. Returns the row id when Sepet.saveWithJson
     * reports success, otherwise -1.
     */
    public long insertBelgeJson(JsonObject jsonData) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor       = null;
        long belgeid = -1;

        try {
            JsonObject belgeObject  = jsonData.getAsJsonObject("Belge");
            JsonArray sepetObject   = jsonData.getAsJsonArray("Sepet");
            boolean is_add = true;
            boolean isGetOnline = false;

            // A missing isGetOnline member counts as false.
            if(jsonData.has("isGetOnline") && jsonData.get("isGetOnline").getAsBoolean()) {
                isGetOnline = true;
            }

            // Gson's get returns null for an absent member, so a "Belge" without bl_crno throws
            // here.
            cursor = db.rawQuery("SELECT bl_id FROM tbbelge WHERE bl_crno = " + belgeObject.get("bl_crno").getAsInt() + " AND bl_odeme = 0 AND bl_izahat = '" + Belge.RESTORAN_SATIS + "'", null);

            if (cursor.moveToFirst()) {
                // Replacing goes through delete(), which also removes the old basket rows before
                // the new header is inserted, so the row id changes.
                if (isGetOnline) {
                    belgeid = cursor.getInt(cursor.getColumnIndex("bl_id"));
                    Belge b = new Belge(mContext);
                    b.delete(belgeid);
                    belgeid = saveWithJson(belgeObject);
                    Sepet s = new Sepet(mContext);
                    is_add = s.saveWithJson(belgeid, sepetObject);
                } else {
                    belgeid = cursor.getInt(cursor.getColumnIndex("bl_id"));
                    updateWithJson(belgeObject, belgeid);
                    Sepet s = new Sepet(mContext);
                    is_add = s.saveWithJson(belgeid, sepetObject);
                }
            } else {
                belgeid = saveWithJson(belgeObject);
                Sepet s = new Sepet(mContext);
                is_add = s.saveWithJson(belgeid, sepetObject);
            }

            if (is_add) {
                return belgeid;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        db.close();
        return -1;
    }

    /**
     * Overwrites the listed columns of an existing row, resets bl_pskull to 0 and gives it a new
     * bl_uuid; each of these keys must be present in the JSON or the read throws. bl_tarih and the
     * document numbers are untouched.
     */
    private void updateWithJson(JsonObject data, long belgeno) {
        SQLiteDatabase db = getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("bl_psno", data.get("bl_psno").getAsInt());
        values.put("bl_pskull", 0);
        values.put("bl_aciklama", data.get("bl_aciklama").getAsString());
        values.put("bl_altiskonto", data.get("bl_altiskonto").getAsDouble());
        values.put("bl_caridoviz", data.get("bl_caridoviz").getAsString());
        values.put("bl_carikur", data.get("bl_carikur").getAsDouble());
        values.put("bl_crno", data.get("bl_crno").getAsInt());
        values.put("bl_crsube", data.get("bl_crsube").getAsInt());
        values.put("bl_durum", data.get("bl_durum").getAsString());
        values.put("bl_izahat", data.get("bl_izahat").getAsString());
        values.put("bl_odemesekli", data.get("bl_odemesekli").getAsInt());
        values.put("bl_doviz", data.get("bl_doviz").getAsString());
        // bl_online and bl_kur are stored from their string form.
        values.put("bl_online", data.get("bl_online").getAsString());
        values.put("bl_kur", data.get("bl_kur").getAsString());
        values.put("bl_uuid", UUID.randomUUID().toString());

        db.update("tbbelge", values, "bl_id= ?", new String[] { String.valueOf(belgeno) });
    }

    /**
     * Inserts a row with the same mapping as updateWithJson and returns its id, or -1 when SQLite
     * rejects the insert.
     */
    private long saveWithJson(JsonObject data) {

        SQLiteDatabase db = getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("bl_psno", data.get("bl_psno").getAsInt());
        values.put("bl_pskull", 0);
        values.put("bl_aciklama", data.get("bl_aciklama").getAsString());
        values.put("bl_altiskonto", data.get("bl_altiskonto").getAsDouble());
        values.put("bl_caridoviz", data.get("bl_caridoviz").getAsString());
        values.put("bl_carikur", data.get("bl_carikur").getAsDouble());
        values.put("bl_crno", data.get("bl_crno").getAsInt());
        values.put("bl_crsube", data.get("bl_crsube").getAsInt());
        values.put("bl_durum", data.get("bl_durum").getAsString());
        values.put("bl_izahat", data.get("bl_izahat").getAsString());
        values.put("bl_odemesekli", data.get("bl_odemesekli").getAsInt());
        values.put("bl_doviz", data.get("bl_doviz").getAsString());
        values.put("bl_online", data.get("bl_online").getAsString());
        values.put("bl_kur", data.get("bl_kur").getAsString());
        values.put("bl_uuid", UUID.randomUUID().toString());

        long belgeID = db.insert("tbbelge", null, values);

        return belgeID;
    }

    /**
     * Joins the user number with Unix time in whole seconds: user 12 at second 123456 gives
     * "12123456". Two calls by the same user within one second give the same text.
     */
    public static String createBelgeno() {
        return Kullanici.getNo() + "" + (System.currentTimeMillis() / 1000);
    }
}
