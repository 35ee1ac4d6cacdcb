package com.elvario.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.preference.PreferenceManager;

import com.elvario.UygulamaTesti;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DatabaseServer serves this device's SQLite on :8080 and Database.query on another device reads it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseServerTest extends UygulamaTesti {

    @Test
    public void sorguSunucudan() {
        girisVeVeriAl();
        DatabaseServer server = DatabaseServer.getInstance(context);
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("wp_veritabani_sunucu", "http://127.0.0.1:8080/").commit();
            Database db = new Database(null, context);
            try (Cursor c = db.query("select ur_no, ur_adi, bi_satisfiyat1 from tburun join tburunbirim on bi_urno=ur_no"
                    + " where ur_no in (1,3) order by ur_no")) {
                assertEquals(2, c.getCount());
                c.moveToFirst();
                assertEquals(1, c.getInt(c.getColumnIndex("ur_no")));
                assertEquals("Çay", c.getString(1));
                assertEquals(10.0, c.getDouble(2), 0.001);
                c.moveToNext();
                assertEquals("Tost", c.getString(1));
                assertEquals(40.0, c.getDouble(2), 0.001);
            }
            try (Cursor c = db.query("select ur_no from tburun where ur_no=-1")) {
                assertEquals(0, c.getCount());
            }
        } finally {
            server.stop();
        }
    }
}
