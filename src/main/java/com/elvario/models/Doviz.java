/*
 * Reads currency data from tbkurlar and dated exchange rates from tbdoviz. kurAl looks up the rate
 * in a column whose name comes from the session key "defKur", taking the latest entry at or before
 * a given time, else the earliest one after it, else 1.0. cariKurAl resolves a customer's currency
 * from tbcari.cr_doviz, or from the session key "defParaBirim" when that is empty, and pairs it
 * with kurAl's rate. kurSimge maps a currency name to its display symbol, and dovizListesi lists
 * the rows whose kr_kaydet is 'Y'. Each method opens the readable database and closes it before
 * returning.
 */
package com.elvario.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Doviz extends DatabaseHelper {
    private String TAG = Doviz.class.getSimpleName();
    /**
     * These fields are filled only by dovizListesi. getId, getValue and toString expose them, and
     * because toString returns the symbol, a list of Doviz shows symbols wherever toString is
     * used.
     */
    public String kr_adi;
    public String kr_simge;

    private Context mContext;
    private Session mSession;

    public Doviz(Context context) {
        super(context);
        mContext = context;
        mSession = new Session(mContext);
    }

    public String getId() {
        return kr_adi;
    }

    public String getValue() {
        return kr_simge;
    }

    @Override
    public String toString() {
        return kr_simge;
    }

    /**
     * Date values are compared as text, so dTarih must use the same zero-padded "yyyy-MM-dd
     * HH:mm:ss" form as dv_tarih for the <= and > comparisons to follow time order. A null dTarih
     * means the current time.
     */
    public double kurAl(String dAdi, String dTarih) {

        String simdikiZaman = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        if (dTarih != null) simdikiZaman = dTarih;
        String dKolon = mSession.getString("defKur", "");

        // The session value "defKur" is inserted as a column name and later read back by that same
        // name, so it must name a rate column of the joined tables.
        String SQL = "SELECT " + dKolon + " FROM tbkurlar, tbdoviz WHERE kr_adi=? AND kr_no=dv_kurno AND dv_tarih<=? ORDER BY dv_tarih DESC LIMIT 1";
        String[] args = {String.valueOf(dAdi), simdikiZaman};
        double kur = 1.0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, args);
        if (!cursor.moveToFirst()) { // Tarihten önce kur yoksa sonraki tarihlerde ara
            SQL = "SELECT " + dKolon + " FROM tbkurlar, tbdoviz WHERE kr_adi=? AND kr_no=dv_kurno AND dv_tarih>? ORDER BY dv_tarih ASC LIMIT 1";
            // The same args are reused; the fallback query takes the earliest rate after the date.
            cursor.close();
            cursor = db.rawQuery(SQL, args);
        }
        // If neither query finds a row, kur keeps its default of 1.0.
        if (cursor.moveToFirst()) {
            kur = cursor.getDouble(cursor.getColumnIndex(dKolon));
        }
        cursor.close();
        db.close();

        return kur;
    }

    /**
     * Returns {currency name, rate as text}. For example, an empty cr_doviz with no "defParaBirim"
     * set gives "TL", and if no rate rows exist for it, the result is {"TL", "1.0"}.
     */
    public String[] cariKurAl(int crNo, String dTarih) {
        SQLiteDatabase db = this.getReadableDatabase();
        String dAdi = null, bKur = null;
        String SQL = "SELECT cr_doviz FROM tbcari WHERE cr_no=" + crNo;

        Cursor cursor = db.rawQuery(SQL, null);
        if (cursor.moveToFirst()) {
            dAdi = cursor.getString(cursor.getColumnIndex("cr_doviz"));
        }

        if (dAdi == null || TextUtils.isEmpty(dAdi)) {
            dAdi = mSession.getString("defParaBirim", "TL");
        }
        bKur = String.valueOf(kurAl(dAdi, dTarih));
        cursor.close();
        db.close();
        return new String[]{dAdi, bKur};
    }

    public String kurSimge(String kurAdi) {
        if (kurAdi == null) return "\u20BA";

        SQLiteDatabase db = this.getReadableDatabase();
        String kurSimge = "TL";
        Cursor c = db.rawQuery("SELECT kr_simge FROM tbkurlar WHERE kr_adi=?", new String[]{kurAdi});
        try {
            if (c.moveToFirst()) {
                kurSimge = c.getString(c.getColumnIndex("kr_simge"));
            }
        } finally {
            c.close();
        }
        db.close();
        kurSimge = kurSimge.equalsIgnoreCase("TL") ? "\u20BA" : kurSimge;

        return kurSimge;
    }

    /**
     * Returns only the rows whose kr_kaydet is 'Y', ordered by kr_no; each element is a new Doviz
     * with its own Session.
     */
    public List<Doviz> dovizListesi() {
        List<Doviz> dovizList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM tbkurlar WHERE kr_kaydet= 'Y' ORDER BY kr_no";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Doviz doviz = new Doviz(mContext);
                doviz.kr_adi = cursor.getString(cursor.getColumnIndex("kr_adi"));
                doviz.kr_simge = cursor.getString(cursor.getColumnIndex("kr_simge"));
                dovizList.add(doviz);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return dovizList;
    }
}
