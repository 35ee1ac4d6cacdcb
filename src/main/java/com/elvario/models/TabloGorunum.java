/*
 * Looks up the tg_gizliler text stored in tbtablogorunum for a given table key, such as
 * TABLO_CARI_LISTE, using the context held in Tools.c.
 */
package com.elvario.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Tools;

public class TabloGorunum extends DatabaseHelper
{
    public static String TABLO_CARI_LISTE = "cariListe";

    private int tg_no;

    private String tg_tablo;

    private String tg_gizliler = "";

    private int tg_personel;


    /**
     * Only the first matching row is read; with no match the value from this instance's last
     * successful lookup is returned, or "" on a fresh instance.
     */
    public String getGizliler (String tablo)
    {
        tg_tablo = tablo;
        SQLiteDatabase db = getReadableDatabase ();
        // table name is bound as an argument rather than concatenated into the query
        Cursor cursor = db.rawQuery ("SELECT tg_gizliler FROM tbtablogorunum WHERE tg_tablo=?", new String[]{String.valueOf (tablo)});
        try
        {
            if (cursor.moveToFirst ())
            {
                tg_gizliler = cursor.getString (0);
            }
        }
        finally {
            cursor.close();
        }
        return tg_gizliler;
    }

    public TabloGorunum () { super ( Tools.c );}

}
