/*
 * Reads application settings from tbayarlar, keyed by ay_alan, through the inherited
 * DatabaseHelper. Each getString, getInt or getBoolean call runs a fresh query, so it always sees
 * the table's current content. The setters only fill fields on this object and return it for
 * chaining; they do not touch the table.
 */
package com.elvario.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

public class Ayarlar extends DatabaseHelper {

    private String ay_alan;
    private String ay_degerstr = "";
    private int ay_degerint;
    private double ay_degerflo;
    private Context mContext;
    private Session mSession;

    /**
     * Besides opening the helper, the constructor creates a Session and hands the context to
     * Tools.setContext, a static side effect.
     */
    public Ayarlar(Context context) {
        super(context);
        mContext = context;
        mSession = new Session(context);
        Tools.setContext(mContext);
    }

    public Ayarlar setAlan(String _alan) {
        this.ay_alan = _alan;
        return this;
    }

    public String getAlan() {
        return this.ay_alan;
    }

    public Ayarlar setDegerstr(String _degerstr) {
        this.ay_degerstr = _degerstr;
        return this;
    }

    public String getDegerstr() {
        return this.ay_degerstr;
    }

    public Ayarlar setDegerint(int _degerint) {
        this.ay_degerint = _degerint;
        return this;
    }

    public int getDegerint() {
        return this.ay_degerint;
    }

    public Ayarlar setDegerflo(double _degerflo) {
        this.ay_degerflo = _degerflo;
        return this;
    }

    public double getDegerflo() {
        return this.ay_degerflo;
    }

    /** Veritabanından belirtilen alana ait string değer getirir */
    public String getString(String alan) {
        // alan is bound as a query argument; only the first matching row is read, and a missing
        // key gives "".
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ay_degerstr FROM tbayarlar WHERE ay_alan=?", new String[]{String.valueOf(alan)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return "";
            }
        } finally {
            cursor.close();
            db.close();
        }
    }

    /** Veritabanından belirtilen alana ait int değer getirir */
    public int getInt(String alan) {
        // Reads the integer column of the first matching row; a missing key gives 0.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ay_degerint FROM tbayarlar WHERE ay_alan=?", new String[]{String.valueOf(alan)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /** Veritabanından belirtilen alana ait boolean değer getirir */
    public boolean getBoolean(String alan) {
        // Reads the string column: "true" or "E", in any case, gives true. A missing key is
        // treated as "false".
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ay_degerstr FROM tbayarlar WHERE ay_alan=?", new String[]{String.valueOf(alan)});
        try {
            String d;
            if (cursor.moveToFirst()) {
                d = cursor.getString(0);
            } else {
                d = "false";
            }
            return (d.equalsIgnoreCase("true") || d.equalsIgnoreCase("E"));
        } finally {
            cursor.close();
        }
    }
}
