package com.elvario.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elvario.modules.RestoranYardimci.barkodOkut;
import static com.elvario.modules.RestoranYardimci.istek;
import static com.elvario.modules.RestoranYardimci.izin;
import static com.elvario.modules.RestoranYardimci.kartTikla;
import static com.elvario.modules.RestoranYardimci.masa;
import static com.elvario.modules.RestoranYardimci.sifreGir;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.utils.Session;
import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The waiter (Garson on a phone, GarsonLarge on a tablet) lists the tables from the restaurant server, opens one
 * (with the staff password when wp_sifrekontrol is set), adds an item and sends the order, which then stands on the
 * server's table.
 */
@RunWith(RobolectricTestRunner.class)
public class GarsonTest extends UygulamaTesti {

    @Test
    public void masaAcSiparisGonder() throws Exception {
        ElvarioActivity elvario = girisVeVeriAl();
        RestoranYardimci.yazicilariAyarla(context);
        Context sunucu = RestoranYardimci.sunucuCihazi(context);
        RestoranYardimci.sunucuBizim(sunucu);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("wp_sifrekontrol", true).commit();
        try (YaziciDinleyici yazici = new YaziciDinleyici()) {
            RestoranYardimci.restoranMenusu(elvario, "Garson");
            Garson garson = ac(Garson.class, baslatilan(elvario, Garson.class));
            RecyclerView masalar = garson.getMasalar().getView().findViewById(R.id.rvMasalar);
            assertTrue(kartTikla(masalar, "Bahçe"));
            bekle("sunucudan masalar", () -> masalar.getAdapter().getItemCount() == 3);   // Geri + B1 + B2
            assertTrue(kartTikla(masalar, "Masa B1"));
            sifreGir(garson.getSupportFragmentManager(), "2222");

            bekle("masa belgesi", () -> garson.getSepet().mAktifBelge > 0 && garson.mViewPager.getCurrentItem() == 1);
            RecyclerView urunler = garson.getSepet().getView().findViewById(R.id.rvUrun);
            bekle("favori ürünler", () -> kartTikla(urunler, "Çay"));   // the favourites group opens by itself
            assertEquals(1, garson.getSepet().mSepetAdapter.getItemCount());
            garson.getSepet().getView().findViewById(R.id.btnKaydet).performClick();

            bekle("mutfak fişi", () -> yazici.isler.size() == 1);
            assertTrue(yazici.isler.get(0).contains("Cay"));
            JSONObject masa = istek("request", "list", "bolge", "10", "masaDurum", "DOLU").getJSONArray("masalar").getJSONObject(0);
            assertEquals("Masa B1", masa.getString("my_adi"));
            assertEquals(11.0, masa.getDouble("toplam"), 0.001);
            assertEquals("A", masa.getString("bl_durum"));
        }
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void genisEkranMasaAcSiparisGonder() throws Exception {
        ElvarioActivity elvario = girisVeVeriAl();
        RestoranYardimci.yazicilariAyarla(context);
        RestoranYardimci.sunucuBizim(RestoranYardimci.sunucuCihazi(context));
        try (YaziciDinleyici yazici = new YaziciDinleyici()) {
            RestoranYardimci.restoranMenusu(elvario, "Garson");
            GarsonLarge garson = ac(GarsonLarge.class, baslatilan(elvario, GarsonLarge.class));
            RelativeLayout tutucu = garson.findViewById(R.id.tutucu);
            bekle("sunucudan masalar", () -> tutucu.getChildCount() == 2);
            masa(tutucu, "Masa B2").performClick();
            GarsonSepetLarge sepet = ac(GarsonSepetLarge.class, baslatilan(garson, GarsonSepetLarge.class));
            bekle("masa belgesi", () -> sepet.findViewById(R.id.btnGuncelle).getVisibility() == View.VISIBLE
                    && tek("select bl_doviz from tbbelge where bl_id=?", String.valueOf(new Session(context).getLong("garsonAktifBelge", 0))) != null);
            barkodOkut(sepet, "8690000000043");
            RecyclerView satirlar = sepet.findViewById(R.id.rvSepet);
            bekle("ürün eklenmesi", () -> satirlar.getAdapter().getItemCount() == 1);
            sepet.findViewById(R.id.btnGuncelle).performClick();

            bekle("mutfak fişi", () -> yazici.isler.size() == 1);
            assertTrue(yazici.isler.get(0).contains("Tost"));
            bekle("sipariş ekranının kapanması", sepet::isFinishing);
            JSONObject masa = istek("request", "list", "bolge", "10", "masaDurum", "DOLU").getJSONArray("masalar").getJSONObject(0);
            assertEquals("Masa B2", masa.getString("my_adi"));
            assertEquals(44.0, masa.getDouble("toplam"), 0.001);
        }
    }

    /** The waiter's refusals: without 1589 no cancel button, without 1590 no bill; a wrong staff password and a table another waiter holds open nothing. */
    @Test
    public void yetkilerSifreVeKilitliMasa() throws Exception {
        ElvarioActivity elvario = girisVeVeriAl();
        RestoranYardimci.yazicilariAyarla(context);
        RestoranYardimci.sunucuBizim(RestoranYardimci.sunucuCihazi(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("wp_sifrekontrol", true).commit();
        istek("request", "control", "masa", "10", "personel", "2", "personel_id", "2");   // Mehmet Kaya holds B1
        izin(context, 1589, 0);
        izin(context, 1590, 0);
        RestoranYardimci.restoranMenusu(elvario, "Garson");
        Garson garson = ac(Garson.class, baslatilan(elvario, Garson.class));
        View sepet = garson.getSepet().getView();
        assertEquals(View.GONE, sepet.findViewById(R.id.btnIptal).getVisibility());
        sepet.findViewById(R.id.btnYazdir).performClick();
        assertEquals("Adisyon yazdırmak için yetkiniz yok.", ShadowToast.getTextOfLatestToast());

        RecyclerView masalar = garson.getMasalar().getView().findViewById(R.id.rvMasalar);
        assertTrue(kartTikla(masalar, "Bahçe"));
        bekle("sunucudan masalar", () -> masalar.getAdapter().getItemCount() == 3);
        assertTrue(kartTikla(masalar, "Masa B1"));
        sifreGir(garson.getSupportFragmentManager(), "9999");
        assertEquals("Yanlış şifre girdiniz", ShadowToast.getTextOfLatestToast());
        assertTrue(kartTikla(masalar, "Masa B1"));
        sifreGir(garson.getSupportFragmentManager(), "2222");
        bekle("kilitli masa uyarısı", () -> "Belge Mehmet Kaya kullanıcısı tarafından düzenlenmektedir.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, garson.getSepet().mAktifBelge);
    }
}
