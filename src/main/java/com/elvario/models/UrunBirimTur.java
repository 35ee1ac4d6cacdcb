/*
 * Reads unit type names from tbbirimtur. list turns each row into an instance of this class and
 * fills in only the number and the name.
 */
package com.elvario.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class UrunBirimTur extends DatabaseHelper {
    private int mBrNo;
    private String mBrAdi;
    /**
     * list never reads this or the next field, so they stay null unless a setter is called.
     */
    private String mBrUluslararasiKodu;
    private String mBrHks;
    private Context mContext;

    public UrunBirimTur(Context _context) {
        super(_context);
        mContext = _context;
    }

    public String getAdi() {
        return this.mBrAdi;
    }

    public void setAdi(String _brAdi) {
        this.mBrAdi = _brAdi;
    }

    public String getUluslararasiKodu() {
        return this.mBrUluslararasiKodu;
    }

    public void setUluslararasiKodu(String _brUluslararasiKodu) {
        this.mBrUluslararasiKodu = _brUluslararasiKodu;
    }

    public String getHks() {
        return this.mBrHks;
    }

    public void setHks(String _brHks) {
        this.mBrHks = _brHks;
    }

    public int getNo() {
        return this.mBrNo;
    }

    /**
     * Queries only br_no and br_adi, with no filter or order, and returns an empty list when the
     * table is empty.
     */
    public List<UrunBirimTur> list() {
        List<UrunBirimTur> mUrunBirimTurList = new ArrayList<UrunBirimTur>();
        SQLiteDatabase db = this.getReadableDatabase();

        final String[] ubtCol = {
                "br_no",
                "br_adi"
        };

        Cursor crr = db.query("tbbirimtur", ubtCol, null, null, null, null, null);
        try {
            if (crr.moveToFirst()) {
                do {
                    // Each row becomes a new helper instance built from the stored Context.
                    UrunBirimTur mUrunBirimTur = new UrunBirimTur(mContext);
                    mUrunBirimTur.mBrAdi = crr.getString(crr.getColumnIndex("br_adi"));
                    mUrunBirimTur.mBrNo = crr.getInt(crr.getColumnIndex("br_no"));

                    mUrunBirimTurList.add(mUrunBirimTur);
                } while (crr.moveToNext());
            }
        } finally {
            crr.close();
        }

        return mUrunBirimTurList;
    }
}
