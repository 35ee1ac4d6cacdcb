/*
 * Maps rows of the tbsube table to objects and reads them back; each instance is both a data
 * holder (id, no, adi) and, through DatabaseHelper, a query entry point. list() returns every row
 * whose sb_durum is 'A', and get(int) returns the row with a given sb_id, each building new Sube
 * objects with the same Context. Both methods close the cursor and the database in a finally
 * block, so each call opens its own database handle.
 */
package com.elvario.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Sube extends DatabaseHelper
{
    private int id;

    private int no;

    private String adi;

    /**
     * Passed to every Sube built by list and get, so the returned objects can run the same queries
     * themselves.
     */
    private Context mContext = null;

    public Sube (Context context) {
        super (context);
        mContext = context;
    }

    public int getId() {
        return id;
    }

    public String getValue() { return adi; }

    @Override
    public String toString() {
        return adi;
    }

    public void setId(int i) {
        id = i;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int i) {
        no = i;
    }

    public String getAdi() {
        return adi;
    }

    public void setAdi(String s) {
        adi = s;
    }


    public List<Sube> list()
    {
        List<Sube> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase ();
        Cursor cursor = db.rawQuery ("SELECT * FROM tbsube WHERE sb_durum = 'A'", null);
        try
        {
            if (cursor.moveToFirst())
            {
                do {
                    Sube sube = new Sube (mContext);
                    sube.setId ( cursor.getInt (cursor.getColumnIndex ("sb_id")) );
                    sube.setNo ( cursor.getInt (cursor.getColumnIndex ("sb_no")) );
                    sube.setAdi ( cursor.getString (cursor.getColumnIndex ("sb_adi")) );
                    list.add (sube);
                } while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * If no row has that sb_id, the returned Sube keeps its field defaults (id 0, no 0, adi null)
     * rather than being null, so a miss shows up as getId() returning 0.
     */
    public Sube get(int subeid) {
        Cursor cursor = null;
        Sube sube ;
        String query = "SELECT * FROM tbsube WHERE sb_id = " + subeid;
        SQLiteDatabase db = getReadableDatabase ();
        sube = new Sube(mContext);
        cursor = db.rawQuery (query, null);
        try
        {
            if (cursor.moveToFirst())
            {
                sube.setId ( cursor.getInt (cursor.getColumnIndex ("sb_id")) );
                sube.setNo ( cursor.getInt (cursor.getColumnIndex ("sb_no")) );
                sube.setAdi ( cursor.getString (cursor.getColumnIndex ("sb_adi")) );
            }
        }
        finally {
            cursor.close();
            db.close();
        }
        return sube;
    }


}
