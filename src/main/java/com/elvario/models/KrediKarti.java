/*
 * Saves a credit card payment to tbkredikart and, when the payment belongs to a document, sets
 * that document's bl_odeme to 1. One save runs on a handle supplied by the caller; the other opens
 * its own handle and transaction and commits only if both writes succeed. Before inserting, an
 * amount tied to a document is converted by that document's rates.
 */
package com.elvario.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.utils.OdemeType;

public class KrediKarti extends Odeme {
    private static String TAG = "KrediKarti";

    public int kk_id;
    public long kk_belgeid;
    public double kk_tutar;
    public int kk_bankano;
    public long kk_posid;
    public long kk_planid;
    public int kk_taksitsay;
    public String kk_izahat;
    public double kk_kur = 1;
    public String kk_birim = "TL";

    public final static String SATIS_KREDI_KARTI_TAHSILAT = "Satış Kredi Kartı Tahsilat";

    Context mContext;
    public KrediKarti(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Neither starts nor ends a transaction. Returns the new row id, or -1 when the insert fails
     * or no document row is updated, so the caller can decide whether to roll back.
     */
    @Override
    public long save(SQLiteDatabase db) {
        ContentValues val = new ContentValues();
        if (kk_belgeid > 0) {
            val.put("kk_belgeid", kk_belgeid);
            Belge belge = new Belge(mContext).get(this.kk_belgeid, db);
            // Example: an amount of 100 with bl_kur 30 and bl_carikur 1 becomes 3000. The field
            // itself is changed, so a second save converts the already converted value.
            kk_tutar = kk_tutar * belge.bl_kur / belge.bl_carikur;
        }
        val.put("kk_tutar", kk_tutar);
        val.put("kk_izahat", kk_izahat);
        val.put("kk_bankano", kk_bankano);
        val.put("kk_posid", kk_posid);
        val.put("kk_planid", kk_planid);
        val.put("kk_taksitsay", kk_taksitsay);
        val.put("kk_kur", kk_kur);
        val.put("kk_birim", kk_birim);
        long id = db.insert("tbkredikart", null, val);
        if (id > 0 && kk_belgeid > 0) {
            val = new ContentValues();
            val.put("bl_odeme",1);
            long b = db.update("tbbelge", val, "bl_id = ?", new String[]{String.valueOf(kk_belgeid)});
            if (b <= 0)
                id = -1;
        }
        return id;
    }

    public long save() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransactionNonExclusive();
        ContentValues val = new ContentValues();
        if (kk_belgeid > 0) {
            val.put("kk_belgeid", kk_belgeid);
            Belge belge = new Belge(mContext).get(this.kk_belgeid);
            kk_tutar = kk_tutar * belge.bl_kur / belge.bl_carikur;
        }
        val.put("kk_tutar", kk_tutar);
        val.put("kk_izahat", kk_izahat);
        val.put("kk_bankano", kk_bankano);
        val.put("kk_posid", kk_posid);
        val.put("kk_planid", kk_planid);
        val.put("kk_taksitsay", kk_taksitsay);
        val.put("kk_kur", kk_kur);
        val.put("kk_birim", kk_birim);
        long id = db.insert("tbkredikart", null, val);
        if (id > 0 && kk_belgeid > 0) {
            val = new ContentValues();
            val.put("bl_odeme",1);
            long b = db.update("tbbelge", val, "bl_id = ?", new String[]{String.valueOf(kk_belgeid)});
            if (b <= 0)
                id = -1;
        }
        // Commits only when both the insert and the document update succeeded; otherwise
        // endTransaction rolls both back.
        if (id > 0) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        db.close();
        return id;
    }

    /**
     * Deletes every card payment of the document and returns the number of rows removed. bl_odeme
     * is not reset.
     */
    public long delete(long belgeid) {
        SQLiteDatabase db = getWritableDatabase();
        long res = db.delete("tbkredikart", "kk_belgeid=" + belgeid, null);
        db.close();
        return res;
    }

    @Override
    public void setTutar(double tutar) {
        this.kk_tutar = tutar;
    }

    @Override
    public double getTutar() {
        return kk_tutar;
    }

    @Override
    public double getKur() {
        return kk_kur;
    }

    @Override
    public void setKur(double kur) {
        this.kk_kur = kur;
    }

    @Override
    public String getDoviz() {
        return kk_birim;
    }

    @Override
    public int getId() {
        return kk_id;
    }

    @Override
    public int getType() {
        return OdemeType.KREDIKARTI;

    }

    @Override
    public void setDoviz(String doviz) {
        this.kk_birim = doviz;
    }
}
