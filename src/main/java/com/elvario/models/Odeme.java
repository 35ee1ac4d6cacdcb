/*
 * Abstract base for payment kinds that are stored through DatabaseHelper. Callers can save any
 * payment inside their own transaction with save(SQLiteDatabase), and read or set its amount, rate
 * and currency without knowing its table; getType tells the kinds apart.
 */
package com.elvario.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.database.DatabaseHelper;

public abstract class Odeme extends DatabaseHelper {

    public Odeme(Context context) {
        super(context);
    }

    public abstract long save(SQLiteDatabase db);
    public abstract int getId();
    public abstract void setTutar(double tutar);
    public abstract double getTutar();
    public abstract int getType();
    public abstract double getKur();
    public abstract void setKur(double kur);
    public abstract String getDoviz();
    public abstract void setDoviz(String doviz);
}
