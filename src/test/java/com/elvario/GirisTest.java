package com.elvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.elvario.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 and J5: login on the login screen, then the first data download into SQLite. */
@RunWith(RobolectricTestRunner.class)
public class GirisTest extends UygulamaTesti {
    @Test
    public void girisVeIlkVeriAlma() {
        girisVeVeriAl();
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery("select count(*) from tburun", null)) {
            c.moveToFirst();
            assertEquals(6, c.getInt(0));
        }
    }
}
