package com.elvario.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvario.modules.RestoranYardimci.barkodOkut;
import static com.elvario.modules.RestoranYardimci.izin;
import static com.elvario.modules.RestoranYardimci.kartTikla;
import static com.elvario.modules.RestoranYardimci.masa;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cashier's table map, orders sent to the kitchen printers, merge, move, bill, split and full payment. */
@RunWith(RobolectricTestRunner.class)
public class RestoranTest extends UygulamaTesti {

    private String toplam(RelativeLayout tutucu, String adi) {
        return ((TextView) masa(tutucu, adi).findViewById(R.id.txtToplam)).getText().toString();
    }

    /** Opens the cashier through the main menu's "Kasa" and waits for the default salon's two tables. */
    private ActivityController<Restoran> kasaAc(ElvarioActivity elvario) {
        RestoranYardimci.restoranMenusu(elvario, "Kasa");
        ActivityController<Restoran> rc = Robolectric.buildActivity(Restoran.class, baslatilan(elvario, Restoran.class)).setup();
        RelativeLayout tutucu = rc.get().findViewById(R.id.tutucu);
        bekle("salon Bahçe", () -> tutucu.getChildCount() == 2);
        return rc;
    }

    /** Opens the table, scans the barcodes and sends the order to the kitchen (Kaydet). */
    private void siparisVer(ActivityController<Restoran> rc, String masaAdi, String... barkodlar) {
        masa(rc.get().findViewById(R.id.tutucu), masaAdi).performClick();
        DokunmatikSiparis siparis = ac(DokunmatikSiparis.class, baslatilan(rc.get(), DokunmatikSiparis.class));
        RecyclerView sepet = siparis.findViewById(R.id.rvSepet);
        for (String barkod : barkodlar) {
            int once = sepet.getAdapter().getItemCount();
            barkodOkut(siparis, barkod);
            bekle("ürün eklenmesi", () -> sepet.getAdapter().getItemCount() == once + 1);
        }
        siparis.findViewById(R.id.btnKaydet).performClick();
        bekle("mutfağa gönderme", siparis::isFinishing);
        rc.pause().resume();
    }

    /** Long press on a table, the popup's item, then the target table in the RestoranMasalar dialog. */
    private void masaIslem(Restoran restoran, String masaAdi, int menuSirasi, String hedef) {
        masa(restoran.findViewById(R.id.tutucu), masaAdi).performLongClick();
        View icerik = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView liste = icerik instanceof ListView ? (ListView) icerik : icerik.findViewById(android.R.id.list);
        shadowOf(liste).performItemClick(menuSirasi);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) restoran.getSupportFragmentManager().findFragmentByTag("Masalar");
        RecyclerView masalar = dialog.getView().findViewById(R.id.rvMasalar);
        bekle("masa listesi", () -> kartTikla(masalar, hedef));
        bekle("masa işlemi", () -> restoran.getSupportFragmentManager().findFragmentByTag("Masalar") == null);
    }

    private void nakitOde(Restoran restoran) {
        restoran.findViewById(R.id.btnNakit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment bilgi = (DialogFragment) restoran.getSupportFragmentManager().findFragmentByTag("Transfer");
        bilgi.getView().findViewById(R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void masaSiparisOdeme() throws Exception {
        ElvarioActivity elvario = girisVeVeriAl();
        RestoranYardimci.yazicilariAyarla(context);
        try (YaziciDinleyici yazici = new YaziciDinleyici()) {
            ActivityController<Restoran> rc = kasaAc(elvario);
            Restoran restoran = rc.get();
            RelativeLayout tutucu = restoran.findViewById(R.id.tutucu);

            // Çay (İçecek) goes to kitchen printer 1, Tost (Yiyecek) to printer 2.
            siparisVer(rc, "Masa B1", "8690000000012", "8690000000043");
            bekle("iki mutfak fişi", () -> yazici.isler.size() == 2);
            assertTrue(yazici.isler.stream().anyMatch(s -> s.contains("Tost")));
            assertEquals("55.00 ₺", toplam(tutucu, "Masa B1"));
            siparisVer(rc, "Masa B2", "8690000000012");
            bekle("üçüncü mutfak fişi", () -> yazici.isler.size() == 3);

            masaIslem(restoran, "Masa B2", 1, "Masa B1");   // birleştir: B2's order joins B1's
            assertEquals("66.00 ₺", toplam(tutucu, "Masa B1"));
            masaIslem(restoran, "Masa B1", 0, "Masa B2");   // taşı: the order moves to the free B2
            assertEquals("66.00 ₺", toplam(tutucu, "Masa B2"));
            assertEquals(View.GONE, masa(tutucu, "Masa B1").findViewById(R.id.txtToplam).getVisibility());

            masa(tutucu, "Masa B2").performClick();
            assertEquals("66.00 ₺", ((TextView) restoran.findViewById(R.id.txtToplam)).getText().toString());
            restoran.findViewById(R.id.btnYazdir).performClick();
            bekle("hesap fişi", () -> yazici.isler.size() == 4);
            assertTrue(yazici.isler.get(3).contains("HESAP FISI"));

            // Split: only the ticked Tost line is paid; the rest stays on the table, then is paid in full.
            RecyclerView sepet = restoran.findViewById(R.id.rvSepet);
            assertEquals(3, sepet.getAdapter().getItemCount());
            for (int i = 0; i < 3; i++) {
                sepet.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                View satir = sepet.findViewHolderForAdapterPosition(i).itemView;
                if (((TextView) satir.findViewById(R.id.txtUrunAdi)).getText().toString().equals("Tost"))
                    satir.performClick();
            }
            assertEquals("44.00 ₺", ((TextView) restoran.findViewById(R.id.txtToplam)).getText().toString());
            nakitOde(restoran);
            assertEquals("22.00 ₺", toplam(tutucu, "Masa B2"));
            masa(tutucu, "Masa B2").performClick();
            nakitOde(restoran);
            assertEquals(View.GONE, masa(tutucu, "Masa B2").findViewById(R.id.txtToplam).getVisibility());

            // A fresh cashier whose first payment ticks every line of the order: mixed, with no split copy.
            ActivityController<Restoran> rc2 = kasaAc(elvario);
            RelativeLayout tutucu2 = rc2.get().findViewById(R.id.tutucu);
            siparisVer(rc2, "Masa B1", "8690000000012");
            masa(tutucu2, "Masa B1").performClick();
            RecyclerView sepet2 = rc2.get().findViewById(R.id.rvSepet);
            shadowOf(Looper.getMainLooper()).idle();
            sepet2.findViewHolderForAdapterPosition(0).itemView.performClick();
            rc2.get().findViewById(R.id.btnKarisik).performClick();
            View odeme = DokunmatikSatisTest.parca(rc2.get(), "Odeme");
            odeme.findViewById(R.id.btnNakit).performClick();
            DokunmatikOdemeTest.satir(odeme.findViewById(R.id.odemeList), "11.00");
            odeme.findViewById(R.id.btnKaydet).performClick();
            assertEquals(View.GONE, masa(tutucu2, "Masa B1").findViewById(R.id.txtToplam).getVisibility());
        }
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery(
                "SELECT SUM(nk_tutar), COUNT(*) FROM tbnakit WHERE nk_belgeid IN (SELECT bl_id FROM tbbelge WHERE bl_crno = 11 AND bl_durum = 'A')", null)) {
            c.moveToFirst();
            assertEquals(66.0, c.getDouble(0), 0.001);
            assertEquals(2, c.getInt(1));
        }
    }

    /** The permission checks on the cashier's path, and an order cancelled (1585) with its cancel ticket. */
    @Test
    public void yetkilerVeSiparisIptali() throws Exception {
        ElvarioActivity elvario = girisVeVeriAl();
        RestoranYardimci.yazicilariAyarla(context);
        izin(context, 1584, 0);
        elvario.findViewById(R.id.btnRestoran).performClick();
        assertEquals("Restoran modülü için yetkiniz yok.", ShadowToast.getTextOfLatestToast());
        izin(context, 1584, 1);
        try (YaziciDinleyici yazici = new YaziciDinleyici()) {
            ActivityController<Restoran> rc = kasaAc(elvario);
            Restoran restoran = rc.get();
            RelativeLayout tutucu = restoran.findViewById(R.id.tutucu);
            siparisVer(rc, "Masa B1", "8690000000012");
            bekle("mutfak fişi", () -> yazici.isler.size() == 1);

            izin(context, 1591, 0);
            izin(context, 1710, 0);
            assertFalse(masa(tutucu, "Masa B1").performLongClick());
            assertEquals("Taşıma ve birleştirme yetkiniz yok.", ShadowToast.getTextOfLatestToast());
            masa(tutucu, "Masa B1").performClick();
            izin(context, 1586, 0);
            restoran.findViewById(R.id.btnSipariseGit).performClick();
            assertEquals("Düzenleme yetkiniz yok.", ShadowToast.getTextOfLatestToast());
            izin(context, 1586, 1);
            restoran.findViewById(R.id.btnSipariseGit).performClick();
            DokunmatikSiparis siparis = ac(DokunmatikSiparis.class, baslatilan(restoran, DokunmatikSiparis.class));
            View iptal = ((View) siparis.findViewById(R.id.btnVazgec).getParent()).findViewById(R.id.btnIptal);   // not a basket row's
            izin(context, 1585, 0);
            iptal.performClick();
            assertEquals("İptal yetkiniz yok.", ShadowToast.getTextOfLatestToast());
            izin(context, 1585, 1);
            iptal.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            bekle("iptal fişi", () -> yazici.isler.size() == 2 && siparis.isFinishing());
            assertTrue(yazici.isler.get(1).contains("#IPTAL"));
        }
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM tbbelge WHERE bl_crno = 10", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }
}
