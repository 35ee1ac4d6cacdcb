/*
 * Stores, checks and loads the sale units of a product in the tburunbirim table. Each instance
 * holds one unit row's values and, because it extends DatabaseHelper, also runs the queries. save
 * inserts one copy of the unit for every row in tbsube, while update rewrites a single row by
 * bi_no and can carry the new unit name over to the product. Both run barkodKontrol first and
 * return -5 if the barcode is already taken. Every read adds the Tools.SubeFiyat condition; the
 * two get methods also limit rows to the session's "sube" value. save writes price levels 1 to 3,
 * while update, list and get handle only level 1.
 */
package com.elvario.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Nested reads such as update's call to get build new instances from the same Context, so each one
 * has its own Session and database handle.
 */
public class UrunBirim extends DatabaseHelper {
    /**
     * Row key bi_no. update and get(int) find the row by it, and barkodKontrol uses it to leave
     * the row itself out of the duplicate search.
     */
    private int mNo;
    /**
     * Product number bi_urno. update loads the owning Urun with it, and list filters on it.
     */
    private int mUrno;
    private double mAlisfiyat;
    private double mCarpan;
    private double mMaaliyet;
    private double mSatisfiyat1;
    private double mSatisfiyat2;
    private double mSatisfiyat3;
    private double mSatisfiyat4;
    private double mSatisfiyat5;
    private double mSatisfiyat6;
    private double mSatisfiyat7;
    private double mSatisfiyat8;
    private double mSatisfiyat9;
    private double mSatisfiyat10;
    /**
     * Filled only when rows are read; save ignores it and takes the bi_sube value from each tbsube
     * row.
     */
    private int mSube;
    private String mBirim;
    private String mSatisfiyat1doviz;
    private String mSatisfiyat2doviz;
    private String mSatisfiyat3doviz;
    private String mSatisfiyat4doviz;
    private String mSatisfiyat5doviz;
    private String mSatisfiyat6doviz;
    private String mSatisfiyat7doviz;
    private String mSatisfiyat8doviz;
    private String mSatisfiyat9doviz;
    private String mSatisfiyat10doviz;
    /**
     * Filled only when rows are read; save and update always write the fixed text "FİYAT1"
     * instead.
     */
    private String mKullfiyat;
    /**
     * Defaults to "" so that a unit saved without a barcode passes barkodKontrol, which accepts
     * any empty value.
     */
    private String mBarkod = "";
    private String mBarkodtur = "";
    /**
     * Supplies the "sube" key that restricts the get methods to one branch.
     */
    Session mSession;
    /**
     * Passed on to the helper instances this class creates and to Tools.SubeFiyat.
     */
    Context mContext;

    public UrunBirim(Context _context) {
        super(_context);
        mSession = new Session(_context);
        mContext = _context;
    }

    public int getNo() {
        return mNo;
    }

    public void setNo(int _No) {
        mNo = _No;
    }

    public int getUrno() {
        return mUrno;
    }

    public void setUrno(int _Urno) {
        mUrno = _Urno;
    }

    public String getBirim() {
        return mBirim;
    }

    public void setBirim(String _Birim) {
        this.mBirim = _Birim;
    }

    public double getCarpan() {
        return mCarpan;
    }

    public void setCarpan(double _Carpan) {
        this.mCarpan = _Carpan;
    }

    public double getMaaliyet() {
        return mMaaliyet;
    }

    public void setMaaliyet(double _Maaliyet) {
        this.mMaaliyet = _Maaliyet;
    }

    public double getAlisfiyat() {
        return mAlisfiyat;
    }

    public void setAlisfiyat(double _Alisfiyat) {
        this.mAlisfiyat = _Alisfiyat;
    }

    public double getSatisfiyat1() {
        return mSatisfiyat1;
    }

    public void setSatisfiyat1(double _Satisfiyat1) {
        this.mSatisfiyat1 = _Satisfiyat1;
    }

    public String getSatisfiyat1doviz() {
        return mSatisfiyat1doviz;
    }

    public void setSatisfiyat1doviz(String _Satisfiyat1doviz) {
        this.mSatisfiyat1doviz = _Satisfiyat1doviz;
    }

    public double getSatisfiyat2() {
        return mSatisfiyat2;
    }

    public void setSatisfiyat2(double _Satisfiyat2) {
        this.mSatisfiyat2 = _Satisfiyat2;
    }

    public String getSatisfiyat2doviz() {
        return mSatisfiyat2doviz;
    }

    public void setSatisfiyat2doviz(String _Satisfiyat2doviz) {
        this.mSatisfiyat2doviz = _Satisfiyat2doviz;
    }

    public double getSatisfiyat3() {
        return mSatisfiyat3;
    }

    public void setSatisfiyat3(double _Satisfiyat3) {
        this.mSatisfiyat3 = _Satisfiyat3;
    }

    public String getSatisfiyat3doviz() {
        return mSatisfiyat3doviz;
    }

    public void setSatisfiyat3doviz(String _Satisfiyat3doviz) {
        this.mSatisfiyat3doviz = _Satisfiyat3doviz;
    }

    public double getSatisfiyat4() {
        return mSatisfiyat4;
    }

    public void setSatisfiyat4(double _Satisfiyat4) {
        this.mSatisfiyat4 = _Satisfiyat4;
    }

    public String getSatisfiyat4doviz() {
        return mSatisfiyat4doviz;
    }

    public void setSatisfiyat4doviz(String _Satisfiyat4doviz) {
        this.mSatisfiyat4doviz = _Satisfiyat4doviz;
    }

    public double getSatisfiyat5() {
        return mSatisfiyat5;
    }

    public void setSatisfiyat5(double _Satisfiyat5) {
        this.mSatisfiyat5 = _Satisfiyat5;
    }

    public String getSatisfiyat5doviz() {
        return mSatisfiyat5doviz;
    }

    public void setSatisfiyat5doviz(String _Satisfiyat5doviz) {
        this.mSatisfiyat5doviz = _Satisfiyat5doviz;
    }

    public double getSatisfiyat6() {
        return mSatisfiyat6;
    }

    public void setSatisfiyat6(double _Satisfiyat6) {
        this.mSatisfiyat6 = _Satisfiyat6;
    }

    public String getSatisfiyat6doviz() {
        return mSatisfiyat6doviz;
    }

    public void setSatisfiyat6doviz(String _Satisfiyat6doviz) {
        this.mSatisfiyat6doviz = _Satisfiyat6doviz;
    }

    public double getSatisfiyat7() {
        return mSatisfiyat7;
    }

    public void setSatisfiyat7(double _Satisfiyat7) {
        this.mSatisfiyat7 = _Satisfiyat7;
    }

    public String getSatisfiyat7doviz() {
        return mSatisfiyat7doviz;
    }

    public void setSatisfiyat7doviz(String _Satisfiyat7doviz) {
        this.mSatisfiyat7doviz = _Satisfiyat7doviz;
    }

    public double getSatisfiyat8() {
        return mSatisfiyat8;
    }

    public void setSatisfiyat8(double _Satisfiyat8) {
        this.mSatisfiyat8 = _Satisfiyat8;
    }

    public String getSatisfiyat8doviz() {
        return mSatisfiyat8doviz;
    }

    public void setSatisfiyat8doviz(String _Satisfiyat8doviz) {
        this.mSatisfiyat8doviz = _Satisfiyat8doviz;
    }

    public double getSatisfiyat9() {
        return mSatisfiyat9;
    }

    public void setSatisfiyat9(double _Satisfiyat9) {
        this.mSatisfiyat9 = _Satisfiyat9;
    }

    public String getSatisfiyat9doviz() {
        return mSatisfiyat9doviz;
    }

    public void setSatisfiyat9doviz(String _Satisfiyat9doviz) {
        this.mSatisfiyat9doviz = _Satisfiyat9doviz;
    }

    public double getSatisfiyat10() {
        return mSatisfiyat10;
    }

    public void setSatisfiyat10(double _Satisfiyat10) {
        this.mSatisfiyat10 = _Satisfiyat10;
    }

    public String getSatisfiyat10doviz() {
        return mSatisfiyat10doviz;
    }

    public void setSatisfiyat10doviz(String _Satisfiyat10doviz) {
        this.mSatisfiyat10doviz = _Satisfiyat10doviz;
    }

    public String getKullfiyat() {
        return mKullfiyat;
    }

    public void setKullfiyat(String _Kullfiyat) {
        this.mKullfiyat = _Kullfiyat;
    }

    public String getBarkodtur() {
        return mBarkodtur;
    }

    public void setBarkodtur(String _Barkodtur) {
        this.mBarkodtur = _Barkodtur;
    }

    public String getBarkod() {
        return mBarkod;
    }

    public void setBarkod(String _Barkod) {
        this.mBarkod = _Barkod;
    }

    public int getSube() {
        return mSube;
    }

    public void setSube(int _Sube) {
        this.mSube = _Sube;
    }

    /**
     * Her sube icin birim kaydi atiyor
     *
     * @return 1 - Basari 0 - Basarisiz -5 - Barkod baska birimde kayitli
     */
    public long save() {
        // Starts at 1 and drops to 0 after any failed insert; later successes do not raise it
        // again. Rows already inserted for other branches stay in the table.
        long ret = 1L;
        // Passes 0 as the row number, so no row is left out: a barcode found in any row that meets
        // the SubeFiyat condition stops the save before anything is written.
        if(!barkodKontrol(mBarkod, 0))
            return -5;
        SQLiteDatabase db = getWritableDatabase();
        // One insert per branch row. With three rows in tbsube, three rows are written that differ
        // only in bi_sube.
        Cursor crr = db.rawQuery("Select sb_id From tbsube", null);
        try {
            if (crr.moveToFirst()) {
                do {
                    int sube = crr.getInt(0);
                    String barkod=mBarkod;
                    ContentValues values = new ContentValues();
                    values.put("bi_urno", mUrno);
                    values.put("bi_birim", mBirim);
                    // The purchase price and the cost are written as 0 whatever mAlisfiyat and
                    // mMaaliyet hold.
                    values.put("bi_alisfiyat", 0);
                    values.put("bi_barkodtur", mBarkodtur);
                    values.put("bi_carpan", mCarpan);
                    values.put("bi_kullfiyat", "F\u0130YAT1");
                    values.put("bi_maaliyet", 0);
                    values.put("bi_satisfiyat1", mSatisfiyat1);
                    values.put("bi_satisfiyat1doviz", mSatisfiyat1doviz);
                    values.put("bi_satisfiyat2", mSatisfiyat2);
                    values.put("bi_satisfiyat2doviz", mSatisfiyat2doviz);
                    values.put("bi_satisfiyat3", mSatisfiyat3);
                    values.put("bi_satisfiyat3doviz", mSatisfiyat3doviz);
                    values.put("bi_sube", sube);
                    // Cleaned with Tools.clearText, the same call barkodKontrol applies to its
                    // query parameter, so the duplicate search compares values in their stored
                    // form.
                    values.put("bi_barkod", Tools.clearText(barkod));

                    // SQLiteDatabase.insert returns -1 on failure, which this test counts as a
                    // failure.
                    if (db.insert("tburunbirim", null, values) <= 0L)
                        ret = 0L;
                } while (crr.moveToNext());
            }
        } finally {
            // The cursor is closed in finally even if an insert throws; db.close below runs only
            // when the method ends normally.
            crr.close();
        }
        db.close();
        return ret;
    }

    /**
     * Tek bir birim guncelliyor
     *
     * @return 0 - Basarisiz -5 - Barkod baska birimde kayitli
     */
    public long update() {
        // Passes mNo so that the row being edited is not reported as a duplicate of itself.
        if(!barkodKontrol(mBarkod, mNo))
            return -5;
        long ret = 0;
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        // Both the product and the old unit row are read before the write, because the product
        // check below needs the unit name as it was before the change.
        Urun u = new Urun(mContext).getUrun(mUrno);
        UrunBirim ubHelper = new UrunBirim(mContext);
        // get also filters on the session branch and SubeFiyat. If it finds no row, getBirim
        // returns null, and equalsIgnoreCase(null) is false, so the product is left unchanged.
        UrunBirim ub = ubHelper.get(mNo);
        ubHelper.close();

        values.put("bi_urno", mUrno);
        values.put("bi_birim", mBirim);
        // Only price level 1 is written; the columns for levels 2 to 10 keep their stored values.
        values.put("bi_alisfiyat", 0);
        values.put("bi_barkod", Tools.clearText(mBarkod));
        values.put("bi_barkodtur", mBarkodtur);
        values.put("bi_carpan", mCarpan);
        values.put("bi_kullfiyat", "F\u0130YAT1");
        values.put("bi_maaliyet", 0);
        values.put("bi_satisfiyat1", mSatisfiyat1);
        values.put("bi_satisfiyat1doviz", mSatisfiyat1doviz);

        // Changes only rows whose bi_no equals mNo and returns how many rows were changed (0 if
        // none matched).
        ret = db.update("tburunbirim", values, "bi_no=" + mNo, null);

        // Urunun kullanilan birimi degistiyse urunu de guncelle
        if(ret > 0 && u.ur_kullbirim.equalsIgnoreCase(ub.getBirim())) {
            u.ur_kullbirim = mBirim;
            // The return value becomes the product update's result, so it no longer counts the
            // changed unit rows.
            ret = u.update();
        }

        db.close();
        return ret;
    }

    /**
     * Returns true when the barcode may be used: a null or empty barcode, or no matching row.
     * Passing a positive no leaves that row out of the search.
     */
    public boolean barkodKontrol(String _barkod, int no) {
        if(TextUtils.isEmpty(_barkod))
            return true;

        SQLiteDatabase db = getWritableDatabase();
        // Only rows that meet the Tools.SubeFiyat condition are searched, so matches outside that
        // condition are not found.
        String query = "SELECT "
                + "* "
                + "FROM "
                + "tburunbirim "
                + "WHERE " + Tools.SubeFiyat(mContext)+" AND "
                + "bi_barkod=? ";
        // save passes 0, so every row is searched there; update passes its own bi_no.
        if(no>0)
            query += "AND bi_no!="+no;

        // The barcode is bound as a parameter after the same cleaning that is applied when it is
        // stored.
        Cursor cursor = db.rawQuery(query, new String[]{Tools.clearText(_barkod)});

        try {
            // moveToFirst succeeds only when at least one row exists, so any match returns false.
            // The finally block still closes the cursor.
            if (cursor.moveToFirst()) {
                if(cursor.getCount()>0)
                    return false;
            }
        } finally {
            cursor.close();
        }

        return true;
    }

    /**
     * Returns every unit row of the product that meets SubeFiyat, or an empty list. Unlike the get
     * methods, it adds no bi_sube condition of its own.
     */
    public List<UrunBirim> list(final int _ur_no) {
        mSession.getInt("sube", -1);

        List<UrunBirim> urunBirimList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor crr;

        final String query = "SELECT "
                + "* "
                + "FROM "
                + "tburunbirim "
                + "WHERE "+Tools.SubeFiyat(mContext)+" AND "
                + "bi_urno = " + _ur_no;

        crr = db.rawQuery(query, null);
        try {
            if (crr.moveToFirst()) {
                do {
                    // Each row becomes a new instance. Price levels 2 to 10 and their currency
                    // fields are not read, so they stay 0 or null.
                    UrunBirim ub = new UrunBirim(mContext);
                    ub.mNo = crr.getInt(crr.getColumnIndex("bi_no"));
                    ub.mUrno = crr.getInt(crr.getColumnIndex("bi_urno"));
                    ub.mBirim = crr.getString(crr.getColumnIndex("bi_birim"));
                    ub.mAlisfiyat = crr.getDouble(crr.getColumnIndex("bi_alisfiyat"));
                    ub.mBarkod = crr.getString(crr.getColumnIndex("bi_barkod"));
                    ub.mBarkodtur = crr.getString(crr.getColumnIndex("bi_barkodtur"));
                    ub.mCarpan = crr.getDouble(crr.getColumnIndex("bi_carpan"));
                    ub.mKullfiyat = crr.getString(crr.getColumnIndex("bi_kullfiyat"));
                    ub.mMaaliyet = crr.getDouble(crr.getColumnIndex("bi_maaliyet"));
                    ub.mSatisfiyat1 = crr.getDouble(crr.getColumnIndex("bi_satisfiyat1"));
                    ub.mSatisfiyat1doviz = crr.getString(crr.getColumnIndex("bi_satisfiyat1doviz"));
                    ub.mSube = crr.getInt(crr.getColumnIndex("bi_sube"));

                    urunBirimList.add(ub);
                } while (crr.moveToNext());
            }
        } finally {
            crr.close();
        }
        return urunBirimList;
    }

    /**
     * When no row matches the number, the session branch and SubeFiyat, the result is a new
     * instance with mNo 0 and a null mBirim. If several rows match, the last one read wins.
     */
    public UrunBirim get(final int _bi_no) {
        int SUBE = mSession.getInt("sube", -1);

        UrunBirim ub = new UrunBirim(mContext);
        SQLiteDatabase db = getReadableDatabase();

        final String query = "SELECT "
                + "* "
                + "FROM "
                + "tburunbirim "
                + "WHERE "+Tools.SubeFiyat(mContext)+" AND "
                + "bi_no = " + _bi_no +" AND "
                + "bi_sube = "+SUBE;
        Cursor crr = db.rawQuery(query, null);
        try {
            if (crr.moveToFirst()) {
                do {
                    ub.mNo = crr.getInt(crr.getColumnIndex("bi_no"));
                    ub.mUrno = crr.getInt(crr.getColumnIndex("bi_urno"));
                    ub.mBirim = crr.getString(crr.getColumnIndex("bi_birim"));
                    ub.mAlisfiyat = crr.getDouble(crr.getColumnIndex("bi_alisfiyat"));
                    ub.mBarkod = crr.getString(crr.getColumnIndex("bi_barkod"));
                    ub.mBarkodtur = crr.getString(crr.getColumnIndex("bi_barkodtur"));
                    ub.mCarpan = crr.getDouble(crr.getColumnIndex("bi_carpan"));
                    ub.mKullfiyat = crr.getString(crr.getColumnIndex("bi_kullfiyat"));
                    ub.mMaaliyet = crr.getDouble(crr.getColumnIndex("bi_maaliyet"));
                    ub.mSatisfiyat1 = crr.getDouble(crr.getColumnIndex("bi_satisfiyat1"));
                    ub.mSatisfiyat1doviz = crr.getString(crr.getColumnIndex("bi_satisfiyat1doviz"));
                    ub.mSube = crr.getInt(crr.getColumnIndex("bi_sube"));
                } while (crr.moveToNext());
            }
        } finally {
            crr.close();
        }
        return ub;
    }

    /**
     * Finds a unit by product number and unit name within the session branch. It returns an empty
     * instance when nothing matches, and the last match when several do.
     */
    public UrunBirim get(final int _bi_urno, String _bi_birim) {
        int SUBE = mSession.getInt("sube", -1);

        UrunBirim ub = new UrunBirim(mContext);
        SQLiteDatabase db = getReadableDatabase();

        final String query = "SELECT "
                + "* "
                + "FROM "
                + "tburunbirim "
                + "WHERE "+Tools.SubeFiyat(mContext)+" AND "
                + "bi_urno = " + _bi_urno +" AND "
                + "bi_birim= ? AND "
                + "bi_sube = "+SUBE;
        // String.valueOf turns a null name into the text "null", which is then searched as a unit
        // name.
        Cursor crr = db.rawQuery(query, new String[]{String.valueOf(_bi_birim)});
        try {
            if (crr.moveToFirst()) {
                do {
                    ub.mNo = crr.getInt(crr.getColumnIndex("bi_no"));
                    ub.mUrno = crr.getInt(crr.getColumnIndex("bi_urno"));
                    ub.mBirim = crr.getString(crr.getColumnIndex("bi_birim"));
                    ub.mAlisfiyat = crr.getDouble(crr.getColumnIndex("bi_alisfiyat"));
                    ub.mBarkod = crr.getString(crr.getColumnIndex("bi_barkod"));
                    ub.mBarkodtur = crr.getString(crr.getColumnIndex("bi_barkodtur"));
                    ub.mCarpan = crr.getDouble(crr.getColumnIndex("bi_carpan"));
                    ub.mKullfiyat = crr.getString(crr.getColumnIndex("bi_kullfiyat"));
                    ub.mMaaliyet = crr.getDouble(crr.getColumnIndex("bi_maaliyet"));
                    ub.mSatisfiyat1 = crr.getDouble(crr.getColumnIndex("bi_satisfiyat1"));
                    ub.mSatisfiyat1doviz = crr.getString(crr.getColumnIndex("bi_satisfiyat1doviz"));
                    ub.mSube = crr.getInt(crr.getColumnIndex("bi_sube"));
                } while (crr.moveToNext());
            }
        } finally {
            crr.close();
        }
        return ub;
    }
}
