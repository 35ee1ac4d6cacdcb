package com.elvario.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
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

/** J16: the cashier's table map, orders sent to the kitchen printers, merge, move, bill, split and full payment. */
@RunWith(RobolectricTestRunner.class)
public class RestoranTest extends UygulamaTesti {

    /** Kitchen printers 1-2 and bill printer 1 on loopback (network printers, port 9100), the restaurant server on this machine. */
    static void yazicilariAyarla(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wp_adisyon1", "127.0.0.1").putString("wp_adisyon1_tur", "Network")
                .putString("wp_adisyon2", "127.0.0.1").putString("wp_adisyon2_tur", "Network")
                .putString("wp_hesap1", "127.0.0.1").putString("wp_hesap1_tur", "Network")
                .putString("wp_socket", "127.0.0.1").commit();
    }

    /** The btnRestoran context menu (built only with permissions 1588 and 1603): picks the item titled so. */
    static void restoranMenusu(ElvarioActivity elvario, String baslik) {
        ContextMenuBuilder menu = new ContextMenuBuilder(elvario);
        elvario.findViewById(R.id.btnRestoran).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(baslik))
                elvario.onContextItemSelected(menu.getItem(i));
    }

    static void barkodOkut(DokunmatikSiparis siparis, String barkod) {
        EditText arama = siparis.findViewById(R.id.txtArama);
        arama.setText(barkod);
        arama.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static View masa(RelativeLayout tutucu, String adi) {
        for (int i = 0; i < tutucu.getChildCount(); i++)
            if (((TextView) tutucu.getChildAt(i).findViewById(R.id.txtMasaAdi)).getText().toString().equals(adi))
                return tutucu.getChildAt(i);
        throw new AssertionError(adi);
    }

    private String toplam(RelativeLayout tutucu, String adi) {
        return ((TextView) masa(tutucu, adi).findViewById(R.id.txtToplam)).getText().toString();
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
        bekle("masa listesi", () -> masalar.getAdapter() != null && masalar.getChildCount() > 0);
        for (int i = 0; i < masalar.getChildCount(); i++) {
            View kart = masalar.getChildAt(i);
            if (((TextView) kart.findViewById(R.id.txtUrunAdi)).getText().toString().startsWith(hedef))
                kart.performClick();
        }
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
        yazicilariAyarla(context);
        try (YaziciDinleyici yazici = new YaziciDinleyici()) {
            restoranMenusu(elvario, "Kasa");
            ActivityController<Restoran> rc = Robolectric.buildActivity(Restoran.class, baslatilan(elvario, Restoran.class)).setup();
            Restoran restoran = rc.get();
            RelativeLayout tutucu = restoran.findViewById(R.id.tutucu);
            bekle("salon Bahçe", () -> tutucu.getChildCount() == 2);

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
        }
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery(
                "SELECT SUM(nk_tutar), COUNT(*) FROM tbnakit WHERE nk_belgeid IN (SELECT bl_id FROM tbbelge WHERE bl_crno = 11 AND bl_durum = 'A')", null)) {
            c.moveToFirst();
            assertEquals(66.0, c.getDouble(0), 0.001);
            assertEquals(2, c.getInt(1));
        }
    }
}
