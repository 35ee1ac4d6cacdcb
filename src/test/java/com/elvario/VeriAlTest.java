package com.elvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.DialogFragment;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Transfer dialog behind btnVeriAl: settings, quick and full download, label designs, group pictures. */
@RunWith(RobolectricTestRunner.class)
public class VeriAlTest extends UygulamaTesti {

    private ElvarioActivity elvario;

    private Dialog transferAc() {
        elvario.findViewById(R.id.btnVeriAl).performClick();
        bekle("Transfer", () -> elvario.getSupportFragmentManager().findFragmentByTag("Transfer") != null);
        return ((DialogFragment) elvario.getSupportFragmentManager().findFragmentByTag("Transfer")).getDialog();
    }

    /** Presses one of the three download buttons and waits for "Transfer başarılı". */
    private void indir(int dugme) {
        ShadowToast.reset();
        transferAc().findViewById(dugme).performClick();
        bekle("transfer", () -> "Transfer başarılı".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void transferDugmeleri() {
        elvario = girisVeVeriAl();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        db.execSQL("UPDATE tburun SET ur_adi = 'Yerel' WHERE ur_no = 1");
        db.execSQL("DELETE FROM tbsube");
        db.execSQL("CREATE TEMP TABLE yerel AS SELECT * FROM tbcari WHERE cr_no = 1");
        db.execSQL("UPDATE yerel SET cr_no = 99, cr_kod = 'YRL', cr_adi = 'Yerel Cari'");
        db.execSQL("INSERT INTO tbcari SELECT * FROM yerel");

        // Settings and reference tables only: branches come back, products are left alone.
        indir(R.id.btnAyarAl);
        assertEquals("2", tek("SELECT count(*) FROM tbsube"));
        assertEquals("Yerel", tek("SELECT ur_adi FROM tburun WHERE ur_no = 1"));

        // Quick: accounts and products refreshed in place, local rows kept.
        indir(R.id.btnYeniVeriAl);
        assertEquals("Çay", tek("SELECT ur_adi FROM tburun WHERE ur_no = 1"));
        assertEquals("Yerel Cari", tek("SELECT cr_adi FROM tbcari WHERE cr_no = 99"));

        // Full: the tables are emptied and downloaded again.
        indir(R.id.btnVeriAl);
        assertEquals("0", tek("SELECT count(*) FROM tbcari WHERE cr_no = 99"));
        assertEquals("6", tek("SELECT count(*) FROM tburun"));

        // Label designs: Base64 from the server, decoded into the session.
        transferAc().findViewById(R.id.btnDizaynAl).performClick();
        bekle("dizaynlar", () -> new Session(context).getString("dizayn6", null) != null);
        String dizayn1 = new Session(context).getString("dizayn1", "");
        assertTrue(dizayn1, dizayn1.startsWith("\u0002L\nD11\n") && dizayn1.contains("@ur_adi"));

        // Group pictures: path stored per group, picture fetched into the pictures folder.
        transferAc().findViewById(R.id.btnGrupResimAl).performClick();
        bekle("grup resmi", () -> Tools.createFile("pictures/'icecek.png'").length() > 0);
        assertEquals("'icecek.png'", tek("SELECT gr_resim_yolu FROM tbgrup WHERE gr_id = 1"));
    }
}
