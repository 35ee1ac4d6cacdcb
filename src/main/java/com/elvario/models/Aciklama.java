/*
 * Loads the order-line description texts kept in tbalantanim and wraps each text in its own
 * Aciklama. Descriptions stored for one product take precedence over the general list, and the
 * general list is used only when that product has none.
 */
package com.elvario.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Aciklama {

    private String adi;
    private Context context = null;

    public Aciklama(Context c) {
        context = c;
    }

    public String getAdi() {
        return adi;
    }

    public void setAdi(String adi) {
        this.adi = adi;
    }

    /**
     * Both queries run up front. Product rows use the key "DokSipAciklama|" plus ur_no, e.g. 42
     * gives 'DokSipAciklama|42'. The general rows are read only when the product has none, and the
     * list is empty when neither has any, sorted by text.
     */
    public List<Aciklama> list(int ur_no){
        List<Aciklama> aciklamalar = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new DatabaseHelper(context).getReadableDatabase();

        Cursor musteriAciklama = sqLiteDatabase.rawQuery("SELECT at_tanim FROM tbalantanim WHERE at_alan= 'DokSipAciklama' ORDER BY at_tanim", null);
        Cursor urunAciklama = sqLiteDatabase.rawQuery("SELECT at_tanim FROM tbalantanim WHERE at_alan= 'DokSipAciklama|"+ur_no+"' ORDER BY at_tanim", null);

        try {
            if (urunAciklama.getCount() > 0 && urunAciklama.moveToFirst()) {
                do {
                    Aciklama aciklama = new Aciklama(context);
                    aciklama.setAdi(urunAciklama.getString(urunAciklama.getColumnIndex("at_tanim")));
                    aciklamalar.add(aciklama);
                } while (urunAciklama.moveToNext());
            } else if (musteriAciklama.getCount() > 0 && musteriAciklama.moveToFirst()) {
                do {
                    Aciklama aciklama = new Aciklama(context);
                    aciklama.setAdi(musteriAciklama.getString(musteriAciklama.getColumnIndex("at_tanim")));
                    aciklamalar.add(aciklama);
                } while (musteriAciklama.moveToNext());
            }
        }finally {
            urunAciklama.close();
            musteriAciklama.close();
            sqLiteDatabase.close();
        }
        return aciklamalar;
    }
}
