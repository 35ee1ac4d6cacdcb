/*
 * Records a payment of type OdemeType.YEMEKCEKI as a row in TS.TBYEMEKCEKIHAREKET and flags the
 * linked tbbelge document as paid. Ticket is itself the DatabaseHelper: list() hands this to the
 * nested YemekCeki, which joins tbyemekceki with tbyemekcekiad to produce id and name entries.
 * Callers fill the fields through the setters and then call save, which inserts the row and
 * updates tbbelge on the same database handle; delete removes the rows tied to a sale id. The
 * currency and rate overrides from Odeme are fixed: no currency and a rate of 1.
 */
package com.elvario.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.database.DatabaseHelper;
import com.elvario.database.TS;
import com.elvario.utils.OdemeType;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class Ticket extends Odeme
{
    public static class YemekCeki
    {
        private int      mId;

        private String mIsim;

        private DatabaseHelper mHelper = null;

        public YemekCeki (DatabaseHelper helper) { mHelper = helper;}

        public String getValue() { return mIsim; }

        @Override
        public String toString() {
            return mIsim;
        }

        public void setIsim (String _isim) {
            mIsim = _isim;
        }

        public String getIsim() {
            return mIsim;
        }

        public void setId (int _id) { mId = _id; }

        public int getId () { return mId; }

        /**
         * Rows are paired where TS.YC_ISIMID equals TS.YCAD_ID; each YemekCeki takes its id from
         * TS.YC_ID and its name from TS.YCAD_ISIM, and an empty join gives an empty list. The
         * cursor is closed here but the database handle is left open.
         */
        public List<YemekCeki> list()
        {
            SQLiteDatabase db = mHelper.getWritableDatabase ();
            String query = "SELECT * FROM tbyemekceki, tbyemekcekiad WHERE " + TS.YC_ISIMID + "= " + TS.YCAD_ID;
            List<YemekCeki> list = new ArrayList<>();
            Cursor cursor = db.rawQuery (query, null);
            try
            {
                if (cursor.moveToFirst())
                {
                    do {
                        YemekCeki yc = new YemekCeki(mHelper);
                        yc.setIsim ( cursor.getString (cursor.getColumnIndex (TS.YCAD_ISIM)) );
                        yc.setId ( cursor.getInt (cursor.getColumnIndex (TS.YC_ID)) );
                        list.add (yc);
                    } while (cursor.moveToNext());
                }
            }
            finally {
                cursor.close();
            }
            return list;
        }
    }

    private Context mContext  = null;
    private int mId;

    private int mCariNo;

    private int mSatisId;

    private String mTarih;

    private double mTutar;

    private double mTutarCari;

    private String mTutarCariBirim;

    private double mTutarCariKur;

    private double mIslem;

    private int mYemekCekiId;


    public Ticket (Context context) {
        super (context);
        mContext = context;
    }

    public List<YemekCeki> list () { return (new YemekCeki (this)).list(); }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public double getIslem() { return mIslem;}
    public void setIslem (double islem) { mIslem = islem; }


    public String getTutarCariBirim() {
        return mTutarCariBirim;
    }

    @Override
    public String getDoviz() {
        return null;
    }

    @Override
    public void setDoviz(String doviz) {

    }

    public void setTutarCariBirim(String birim) {
        mTutarCariBirim = birim;
    }

    public double getTutarCariKur() {
        return mTutarCariKur;
    }

    public void setTutarCariKur(double kur) {
        mTutarCariKur = kur;
    }

    /**
     * Fixed at 1, and setKur ignores its argument, so the rate for this payment is held only in
     * mTutarCariKur.
     */
    @Override
    public double getKur() {
        return 1;
    }

    @Override
    public void setKur(double _kur) {

    }

    public double getTutarCari () { return mTutarCari; }

    public void setTutarCari (double tutarcari) { mTutarCari = tutarcari; }

    @Override
    public double getTutar () { return mTutar; }

    @Override
    public void setTutar (double tutar) { mTutar = tutar; }

    public int getSatisId() {
        return mSatisId;
    }

    public void setSatisId(int satisid) {
        mSatisId = satisid;
        }


    public int getCariNo() {
        return mCariNo;
    }

    public void setCariNo(int no) {
        mCariNo = no;
    }

    public String getTarih() {
        return mTarih;
    }

    public void setTarih(String tarih) {
        mTarih = tarih;
    }


    public int getYemekCekiId () { return mYemekCekiId; }

    public void setYemekCekiId (int ycid) { mYemekCekiId = ycid;}

    @Override
    public int getType() {
        return OdemeType.YEMEKCEKI;
    }


    /**
     * Deletes every row whose TS.YCHK_SATISID equals id and returns how many were removed, 0 if
     * none matched.
     */
    public long delete (long   id) {
        SQLiteDatabase db = this.getWritableDatabase ();
        long num = db.delete (TS.TBYEMEKCEKIHAREKET, TS.YCHK_SATISID + "=" + id, null);
        db.close ();
        return num;
    }


    /**
     * A null db opens a writable database; a handle passed in is not closed here, so the insert
     * and the tbbelge update share the caller's handle. Returns the new row id, or -1 when the
     * insert fails or the tbbelge update changes no row, in which case the inserted row stays.
     */
    @Override
    public long save(SQLiteDatabase db)
    {
        if (db == null) {
            db = this.getWritableDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(TS.YCHK_YCID, mYemekCekiId);
        // The date column takes the current time from Tools.NOW, not the value held in mTarih.
        values.put(TS.YCHK_TARIH, Tools.NOW(null));
        values.put(TS.YCHK_CARINO, mCariNo);
        values.put(TS.YCHK_SATISID, mSatisId);
        values.put(TS.YCHK_TUTAR, mTutar);
        // Stored already multiplied by the rate: mTutarCari 10 with mTutarCariKur 2.5 is written
        // as 25, while the rate itself goes to its own column.
        values.put(TS.YCHK_TUTARCARI, mTutarCari * mTutarCariKur);
        values.put(TS.YCHK_TUTARCARIKUR, mTutarCariKur);
        values.put(TS.YCHK_TUTARCARIBIRIM, mTutarCariBirim);
        values.put(TS.YCHK_ISLEM, mIslem);

        long result = db.insert(TS.TBYEMEKCEKIHAREKET, null, values);

        // mark the linked sale document as paid
        if  (result > 0 && mSatisId > 0) {
            ContentValues values2 = new ContentValues();
            values2.put("bl_odeme", 1);
            long result2 = db.update("tbbelge", values2, "bl_id = ?", new String[]{String.valueOf (mSatisId)});
            if (result2 <= 0) { result = -1; }
        }
        return result;
    }


}
