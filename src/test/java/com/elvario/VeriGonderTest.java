package com.elvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.elvario.database.DatabaseHelper;
import com.elvario.models.Belge;
import com.elvario.models.Nakit;
import com.elvario.models.Sepet;
import com.elvario.models.Urun;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** btnVeriGonder sends groups, products and sales in turn; duplicates can be deleted locally. */
@RunWith(RobolectricTestRunner.class)
public class VeriGonderTest extends UygulamaTesti {

    /** A cash sale saved as the sale screen saves it: a retail document, one line, paid in cash. */
    static long satisYap(Context c, int urNo, double adet) {
        Belge belge = new Belge(c);
        belge.bl_crno = 1;
        long id = belge.create(Belge.SATIS_FATURASI);
        Sepet sepet = new Sepet(c);
        sepet.sp_belgeid = id;
        sepet.setSepet(new Urun(c).getUrun(urNo));
        sepet.insert(adet);
        Nakit nakit = new Nakit(c);
        nakit.nk_izahat = Nakit.SATIS_NAKIT_TAHSILAT;
        nakit.nk_belgeid = id;
        nakit.nk_tutar = (double) new Sepet(c).toplamYeni((int) id).get(Sepet.Toplam.GENELTOPLAM);
        assertTrue(new Belge(c).save(id, nakit) > 0);
        return id;
    }

    /** Clicks btnVeriGonder and returns the "Gönderim Raporu" dialog. */
    static AlertDialog gonder(ElvarioActivity elvario) {
        AlertDialog onceki = ShadowAlertDialog.getLatestAlertDialog();
        elvario.findViewById(R.id.btnVeriGonder).performClick();
        bekle("gönderim raporu", () -> ShadowAlertDialog.getLatestAlertDialog() != onceki
                && "Gönderim Raporu".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<ContentValues> satirlar(SQLiteDatabase db, String sql, String... args) {
        List<ContentValues> l = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, v);
                l.add(v);
            }
        }
        return l;
    }

    private static String alan(List<JsonObject> tablo, String anahtar, int no, String alan) {
        for (JsonObject o : tablo)
            if (o.get(anahtar).getAsInt() == no)
                return o.get(alan).getAsString();
        return null;
    }

    @Test
    public void grupUrunVeSatisGonderme() {
        ElvarioActivity elvario = girisVeVeriAl();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        db.execSQL("UPDATE tbgrup SET gr_adi = ?, gr_transfer = ? WHERE gr_id = ?", new Object[]{"Meyve Sebze", "AKTAR", 3});
        db.execSQL("UPDATE tburun SET ur_adi = ?, ur_transfer = ? WHERE ur_no = ?", new Object[]{"Yumurta 10lu", "UPDATE", 5});
        long id = satisYap(context, 1, 2);
        List<ContentValues> belge = satirlar(db, "SELECT * FROM tbbelge WHERE bl_id = ?", String.valueOf(id));
        List<ContentValues> sepet = satirlar(db, "SELECT * FROM tbsepet WHERE sp_belgeid = ?", String.valueOf(id));

        AlertDialog rapor = gonder(elvario);
        assertEquals(" Aktarılan Fatura : 1\nAktarılan Ürün : 1\nAktarılan Grup : 1", shadowOf(rapor).getMessage().toString());
        assertEquals("Meyve Sebze", alan(sunucu.tablo("tbgrup"), "gr_id", 3, "gr_adi"));
        assertEquals("Yumurta 10lu", alan(sunucu.tablo("tburun"), "ur_no", 5, "ur_adi"));
        assertEquals(1, sunucu.faturalar().size());
        assertEquals("URN001", sunucu.faturalar().get(0).getAsJsonArray("satirlar").get(0).getAsJsonObject().get("ur_kod").getAsString());
        assertEquals(0, satirlar(db, "SELECT * FROM tbbelge").size());
        bekle("gönderim kaydı", () -> sunucu.loglar().stream().anyMatch(l -> l.get("islem").getAsString().equals("Webposs Veri Gönder")));
        rapor.dismiss();

        // The same sale once more (same uuid, as when the answer to a send was lost): the server reports it
        // as a duplicate, and "Verileri Sil" deletes it here after a second question.
        db = new DatabaseHelper(context).getWritableDatabase();
        db.insert("tbbelge", null, belge.get(0));
        for (ContentValues v : sepet)
            db.insert("tbsepet", null, v);
        rapor = gonder(elvario);
        rapor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog soru = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uyarı!", shadowOf(soru).getTitle().toString());
        soru.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 adet belge silindi.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sunucu.faturalar().size());
        assertEquals(0, satirlar(new DatabaseHelper(context).getReadableDatabase(), "SELECT * FROM tbbelge").size());

        // a group the server refuses (no name) stays flagged, and the send still ends with its report
        new DatabaseHelper(context).getWritableDatabase().execSQL("UPDATE tbgrup SET gr_adi = ?, gr_transfer = ? WHERE gr_id = ?", new Object[]{"", "AKTAR", 2});
        String rapor2 = shadowOf(gonder(elvario)).getMessage().toString();
        assertTrue(rapor2, rapor2.contains("Aktarılan Grup: 0 * 2 ID'li Grup Aktarılamadı! Hata No:1 - Hata: Grup adı boş olamaz."));
        assertEquals("AKTAR", tek("SELECT gr_transfer FROM tbgrup WHERE gr_id = ?", "2"));
    }
}
