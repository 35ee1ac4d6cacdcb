package com.elvario.modules;

import static org.junit.Assert.assertEquals;
import static com.elvario.modules.RestoranYardimci.istek;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kitchen screen lists the open orders from the restaurant server (its printer's groups only) and marks a line ready. */
@RunWith(RobolectricTestRunner.class)
public class MutfakTest extends UygulamaTesti {

    @Test
    public void siparisHazir() throws Exception {
        ElvarioActivity elvario = girisVeVeriAl();
        RestoranYardimci.yazicilariAyarla(context);
        RestoranYardimci.sunucuBizim(context);
        try (YaziciDinleyici yazici = new YaziciDinleyici()) {
            // A waiter's order on table S1: Çay (İçecek, kitchen printer 1) and Tost (Yiyecek, printer 2).
            int belgeNo = istek("request", "control", "masa", "12", "personel", "1", "personel_id", "1").getInt("belgeNo");
            JSONObject belge = istek("request", "belge", "belge_no", String.valueOf(belgeNo), "personel", "1", "personel_id", "1");
            belge.put("Sepet", new JSONArray().put(RestoranServerTest.satir(1, 2, 10)).put(RestoranServerTest.satir(3, 1, 40)));
            assertEquals(belgeNo, istek("request", "insert", "data", belge.toString(), "isGetOnline", "false").getInt("sonuc"));
        }

        RestoranYardimci.restoranMenusu(elvario, "Mutfak");
        Mutfak mutfak = ac(Mutfak.class, baslatilan(elvario, Mutfak.class));
        RecyclerView siparisler = mutfak.findViewById(R.id.rvMutfakSiparis);
        bekle("mutfak listesi", () -> siparisler.getAdapter() != null && siparisler.getChildCount() == 1);
        assertEquals("Masa S1", ((TextView) siparisler.getChildAt(0).findViewById(R.id.siparisMusteri)).getText().toString());
        RecyclerView satirlar = siparisler.getChildAt(0).findViewById(R.id.rvMutfakSiparisSepet);
        assertEquals(1, satirlar.getChildCount());   // only printer 1's group (İçecek)
        assertEquals("Çay", ((TextView) satirlar.getChildAt(0).findViewById(R.id.sepetUrunAd)).getText().toString());

        satirlar.getChildAt(0).findViewById(R.id.btnSepetHazir).performClick();
        bekle("HAZIR", () -> {
            RecyclerView s = siparisler.getChildAt(0).findViewById(R.id.rvMutfakSiparisSepet);
            return s.getChildCount() == 1 && ((TextView) s.getChildAt(0).findViewById(R.id.sepetUrunDurum)).getText().toString().equals("HAZIR");
        });
        JSONObject masa = istek("request", "list", "bolge", "11", "masaDurum", "DOLU").getJSONArray("masalar").getJSONObject(0);
        assertEquals("1/2 Hazır", masa.getString("hazirSiparisler"));
    }
}
