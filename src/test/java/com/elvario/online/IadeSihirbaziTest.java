package com.elvario.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.online.iade.IadeSihirbaziActivity;
import com.elvario.online.iade.fragments.BelgeSecFragment;
import com.elvario.online.iade.fragments.IslemSecFragment;
import com.elvario.online.iade.fragments.IslemYapFragment;
import com.elvario.online.iade.fragments.UrunSecFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The return wizard's four steps, saved on the back office. */
@RunWith(RobolectricTestRunner.class)
public class IadeSihirbaziTest extends OnlineTesti {

    static View sayfa(IadeSihirbaziActivity s, Class<? extends Fragment> tur) {
        for (Fragment f : s.getSupportFragmentManager().getFragments())
            if (tur.isInstance(f)) return f.getView();
        throw new AssertionError(tur.getSimpleName());
    }

    /** Types into the pad opened last under this tag and presses enter. */
    static void tusla(FragmentManager fm, String etiket, String metin) {
        shadowOf(Looper.getMainLooper()).idle();
        View pad = fm.findFragmentByTag(etiket).getView();
        ((TextView) pad.findViewById(etiket.equals("Keypad") ? R.id.txtKeypad : R.id.txtNumpad)).setText(metin);
        pad.findViewWithTag("enter").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the customer with this name in the customer list opened last. */
    static void cariSec(FragmentManager fm, String ad) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = fm.findFragmentByTag("Cari Liste").getView().findViewById(R.id.rvCari);
        for (int n = 0; n < rv.getAdapter().getItemCount(); n++) {
            rv.scrollToPosition(n);
            View v = satir(rv, n);
            if (bul(v, TextView.class).getText().toString().contains(ad)) {
                v.findViewById(R.id.cvCari).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(ad);
    }

    /** Steps 1-3: the sale found by its number, its lines listed. */
    private IadeSihirbaziActivity urunlereKadar() throws Exception {
        ElvarioActivity elvario = girisVeVeriAl();
        satisYukle();
        IadeSihirbaziActivity s = digerMenusunden(elvario, "İade", IadeSihirbaziActivity.class);
        sayfa(s, IslemSecFragment.class).findViewById(R.id.btnBelgeNoIleAra).performClick();
        tusla(s.getSupportFragmentManager(), "Keypad", "000123");
        RecyclerView belgeler = sayfa(s, BelgeSecFragment.class).findViewById(R.id.listview);
        bekleSatir(belgeler, 1);
        satir(belgeler, 0).findViewById(R.id.main).performClick();
        bekleSatir(sayfa(s, UrunSecFragment.class).findViewById(R.id.listview), 2);
        return s;
    }

    @Test
    public void iadeNakitCariDegisim() throws Exception {
        IadeSihirbaziActivity s = urunlereKadar();
        FragmentManager fm = s.getSupportFragmentManager();
        // 3: one of the two teas and the toast
        RecyclerView urunler = sayfa(s, UrunSecFragment.class).findViewById(R.id.listview);
        satir(urunler, 0).findViewById(R.id.chkUrun).performClick();
        satir(urunler, 0).findViewById(R.id.iadeMiktari).performClick();
        tusla(fm, "Adet", "1");
        satir(urunler, 1).findViewById(R.id.chkUrun).performClick();
        // the toast's price typed in again with its VAT (44 at 10%): kept as 40 net
        satir(urunler, 1).findViewById(R.id.fiyat).performClick();
        tusla(fm, "Fiyat", "44");
        sayfa(s, UrunSecFragment.class).findViewById(R.id.btnForward).performClick();

        // 4: 55.00 back: 5 cash, 20 to the account, the rest (30) on an exchange slip
        View islem = sayfa(s, IslemYapFragment.class);
        RecyclerView satirlar = islem.findViewById(R.id.listview);
        islem.findViewById(R.id.btnNakit).performClick();
        satir(satirlar, 0).findViewById(R.id.txtNakitTutar).performClick();
        tusla(fm, "Tutar", "5");
        islem.findViewById(R.id.btnCari).performClick();
        satir(satirlar, 1).findViewById(R.id.txtCariAdi).performClick();
        cariSec(fm, "Yılmaz");
        satir(satirlar, 1).findViewById(R.id.txtCariTutar).performClick();
        tusla(fm, "Tutar", "20");
        islem.findViewById(R.id.btnDegisim).performClick();
        satir(satirlar, 2).findViewById(R.id.txtDegisimHesabi).performClick();
        cariSec(fm, "Yılmaz");
        islem.findViewById(R.id.btnKaydet).performClick();
        bekle("iade", () -> sunucu.iadeler().size() == 1);

        JsonObject iade = sunucu.iadeler().get(0);
        JsonArray secilen = iade.getAsJsonArray("selecteds");
        assertEquals(2, secilen.size());
        assertEquals(1.0, secilen.get(0).getAsJsonObject().get("adet").getAsDouble(), 0.001);
        assertEquals(11.0, secilen.get(0).getAsJsonObject().get("fiyatKdv").getAsDouble(), 0.001);
        assertEquals(40.0, secilen.get(1).getAsJsonObject().get("fiyat").getAsDouble(), 0.001);
        JsonObject nakit = iade.getAsJsonArray("iadeNakit").get(0).getAsJsonObject();
        assertEquals(5.0, nakit.get("tutar").getAsDouble(), 0.001);
        assertEquals("TL", nakit.get("doviz").getAsString());
        JsonObject cari = iade.getAsJsonArray("iadeCari").get(0).getAsJsonObject();
        assertEquals(2, cari.get("cariNo").getAsInt());
        assertEquals(20.0, cari.get("tutar").getAsDouble(), 0.001);
        JsonObject degisim = iade.getAsJsonArray("iadeDegisim").get(0).getAsJsonObject();
        assertEquals(30.0, degisim.get("tutar").getAsDouble(), 0.001);
        assertEquals("Değişim Fişi", degisim.get("aciklama").getAsString());
        bekle("kapanış", s::isFinishing);
        assertEquals("İade İşlemi Başarılı", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fazlaIadeVeSecimsizIlerlemeReddedilir() throws Exception {
        IadeSihirbaziActivity s = urunlereKadar();
        RecyclerView urunler = sayfa(s, UrunSecFragment.class).findViewById(R.id.listview);

        // nothing ticked: the wizard stays
        sayfa(s, UrunSecFragment.class).findViewById(R.id.btnForward).performClick();
        assertEquals("Ürün seçmediniz!", ShadowToast.getTextOfLatestToast());

        // 5 teas of 2: the back office refuses, its message is shown and the wizard closes
        satir(urunler, 0).findViewById(R.id.chkUrun).performClick();
        satir(urunler, 0).findViewById(R.id.iadeMiktari).performClick();
        tusla(s.getSupportFragmentManager(), "Adet", "5");
        sayfa(s, UrunSecFragment.class).findViewById(R.id.btnForward).performClick();
        View islem = sayfa(s, IslemYapFragment.class);
        islem.findViewById(R.id.btnNakit).performClick();
        islem.findViewById(R.id.btnKaydet).performClick();
        bekle("kapanış", s::isFinishing);
        assertEquals("Çay için en fazla 2 iade edilebilir.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sunucu.iadeler().size());
    }
}
