/*
 * Writes a cash payment row to tbnakit and can tie it to a document in tbbelge. When the payment
 * is tied to a document, the code first copies the document's rate and currency if the payment
 * still has the defaults. It then inserts the row and sets bl_odeme to 1 on that document.
 * save(SQLiteDatabase) works inside the caller's database and transaction. save() opens its own
 * database, wraps both writes in one transaction and closes it. Both return the new row id, or -1
 * when the insert fails or the document update changes no row.
 */
package com.elvario.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.utils.OdemeType;

public class Nakit extends Odeme {
    public static final String SATIS_NAKIT_TAHSILAT = "Satış Nakit Tahsilat";
    private static String TAG = "Nakit";

    public long nk_id;
    public long nk_belgeid;
    public double nk_tutar;
    public String nk_izahat;
    /**
     * The defaults 1 and "TL" are what belgeDovizi treats as "no currency set", so a payment given
     * rate 1 in TL on purpose still takes the document's currency.
     */
    public double nk_kur = 1;
    public String nk_birim = "TL";

    Context mContext;

    public Nakit(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Deletes every cash row of the given document, not one payment, and returns how many rows
     * went; it closes the database it opened.
     */
    public long delete(long belgeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        long nakitResult = db.delete("tbnakit", "nk_belgeid=" + belgeId, null);
        db.close();
        return nakitResult;
    }

    /**
     * Leaves the transaction and the closing to the caller. A -1 from the document update only
     * changes the return value; the inserted cash row stays unless the caller rolls back.
     */
    @Override
    public long save(SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        // An nk_belgeid of 0 or less means a standalone payment: no link column, no currency
        // lookup and no document flag.
        if (this.nk_belgeid > 0) {
            values.put("nk_belgeid", this.nk_belgeid);
            belgeDovizi(db);
        }

        values.put("nk_tutar", this.nk_tutar);
        values.put("nk_izahat", this.nk_izahat);
        values.put("nk_kur", this.nk_kur);
        values.put("nk_birim", this.nk_birim);
        long result = db.insert("tbnakit", null, values);

        // Example: if the insert gives id 42 and nk_belgeid is 7, bl_odeme is set on bl_id 7; if
        // no document 7 exists, update returns 0 and the result becomes -1.
        if (result > 0 && this.nk_belgeid > 0) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("bl_odeme", 1);
            long belgeResult = db.update("tbbelge", updateValues, "bl_id = ?", new String[]{String.valueOf(this.nk_belgeid)});
            if (belgeResult <= 0) {
                result = -1;
            }
        }

        return result;
    }

    public long save() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The insert and the document flag are written in one transaction, so they commit together
        // or not at all.
        db.beginTransactionNonExclusive();

        ContentValues values = new ContentValues();
        if (this.nk_belgeid > 0) {
            values.put("nk_belgeid", this.nk_belgeid);
            belgeDovizi(db);
        }
        values.put("nk_tutar", this.nk_tutar);
        values.put("nk_izahat", this.nk_izahat);
        values.put("nk_kur", this.nk_kur);
        values.put("nk_birim", this.nk_birim);
        long result = db.insert("tbnakit", null, values);

        if (result > 0 && this.nk_belgeid > 0) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("bl_odeme", 1);
            long belgeResult = db.update("tbbelge", updateValues, "bl_id = ?", new String[]{String.valueOf(this.nk_belgeid)});
            if (belgeResult <= 0) {
                result = -1;
            }
        }

        // Without setTransactionSuccessful, endTransaction rolls back, so a failed document update
        // also removes the cash row just inserted.
        if (result > 0) db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return result;
    }

    /** A payment that brings no currency of its own (still TL at 1) takes the document's. */
    private void belgeDovizi(SQLiteDatabase db) {
        // Passes the open db handle instead of opening another one, so the lookup runs on the same
        // connection as the pending writes.
        Belge belge = new Belge(mContext).get(this.nk_belgeid, db);
        if (nk_kur == 1 && "TL".equals(nk_birim)) {
            nk_kur = belge.bl_kur;
            nk_birim = belge.bl_doviz;
        }
    }

    @Override
    public void setTutar(double tutar) {
        this.nk_tutar = tutar;
    }

    @Override
    public double getTutar() {
        return this.nk_tutar;
    }

    @Override
    public double getKur() {
        return nk_kur;
    }

    @Override
    public void setKur(double kur) {
        nk_kur = kur;
    }

    @Override
    public String getDoviz() {
        return nk_birim;
    }

    @Override
    public int getId() {
        // The long row id is narrowed to int to fit the Odeme contract.
        return (int) nk_id;
    }

    @Override
    public int getType() {
        return OdemeType.NAKIT;
    }

    @Override
    public void setDoviz(String doviz) {
        this.nk_birim = doviz;
    }
}
