/*
 * Maps rows of tbkdvdepartman, each holding an id, a name (ad), a number (no) and a VAT rate
 * (kdv), to instances of this class, which also reaches the database through its helper parent.
 * list reads every row into new instances built on the same context, and getKdvId finds the id of
 * a row with a given rate.
 */
package com.elvario.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class KdvDepartman extends DatabaseHelper{

    private String ad;
    private int no;
    private int kdv;
    private int id;

    /**
     * Kept so list can build each row object with the same context this instance was created with.
     */
    private Context mContext;

    public KdvDepartman(Context context){
        super(context);
        this.mContext = context;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getKdv() {
        return kdv;
    }

    public void setKdv(int kdv) {
        this.kdv = kdv;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns an empty list when the table has no rows, because moveToFirst then fails. Columns
     * are looked up by name, so their order in the projection does not matter, and the cursor is
     * closed in finally even if a read throws.
     */
    public List<KdvDepartman> list() {
        List<KdvDepartman> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("tbkdvdepartman", new String[]{"kd_id", "kd_ad", "kd_kdv", "kd_no" }, null, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                do {
                    KdvDepartman kdv = new KdvDepartman(mContext);
                    kdv.id = c.getInt(c.getColumnIndex("kd_id"));
                    kdv.no = c.getInt(c.getColumnIndex("kd_no"));
                    kdv.kdv = c.getInt(c.getColumnIndex("kd_kdv"));
                    kdv.ad = c.getString(c.getColumnIndex("kd_ad"));
                    result.add(kdv);
                } while(c.moveToNext());
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Returns 0 when no row has this rate. If several rows share the rate, only the first row the
     * query returns is used. Both the cursor and the database handle are closed before returning.
     */
    public int getKdvId(int kdv) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.query("tbkdvdepartman", new String[] {"kd_id"}, "kd_kdv = " + kdv,null,null,null,null);
        int result = 0;
        try {
            if (cur.moveToFirst()) {
                result = cur.getInt(cur.getColumnIndex("kd_id"));
            }
        } finally {
            cur.close();
            db.close();
        }

        return result;
    }
}
