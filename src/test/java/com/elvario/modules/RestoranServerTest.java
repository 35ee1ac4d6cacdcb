package com.elvario.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elvario.modules.RestoranYardimci.istek;

import com.elvario.UygulamaTesti;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The restaurant server on :7715 answers the waiter's and kitchen's requests from this device's database. */
@RunWith(RobolectricTestRunner.class)
public class RestoranServerTest extends UygulamaTesti {

    /** A basket line as the waiter sends it (net price, VAT 10). */
    static JSONObject satir(int urno, double adet, double fiyat) throws Exception {
        return new JSONObject("{sp_urno:" + urno + ",sp_adet:" + adet + ",sp_birim:ADET,sp_durum:0,sp_fiyat:" + fiyat + ",sp_iskonto:0,"
                + "sp_iskonto2:0,sp_iskonto3:0,sp_iskonto4:0,sp_kdv:10,sp_urunkur:1,sp_urunfiyat:" + fiyat + ",sp_urunparabirimi:TL,sp_satici:1}");
    }

    @Test
    public void garsonVeMutfakIstekleri() throws Exception {
        girisVeVeriAl();
        RestoranYardimci.yazicilariAyarla(context);
        RestoranYardimci.sunucuBizim(context);
        try (YaziciDinleyici yazici = new YaziciDinleyici()) {
            assertEquals(2, istek("request", "list", "bolge", "10", "masaDurum", "TUMU").getJSONArray("masalar").length());

            // control opens the table's document and locks it to the waiter; another waiter is told who holds it.
            int belgeNo = istek("request", "control", "masa", "10", "personel", "1", "personel_id", "1").getInt("belgeNo");
            JSONObject baskasi = istek("request", "control", "masa", "10", "personel", "2", "personel_id", "2");
            assertEquals("Ayşe Demir", baskasi.getString("personel"));
            assertEquals(belgeNo, baskasi.getInt("belgeNo"));

            JSONObject belge = istek("request", "belge", "belge_no", String.valueOf(belgeNo), "personel", "1", "personel_id", "1");
            assertEquals(10, belge.getJSONObject("Belge").getInt("bl_crno"));
            assertTrue(istek("request", "belge", "belge_no", String.valueOf(belgeNo), "personel", "2", "personel_id", "2").has("error"));

            // insert: the order stands on the table and its kitchen ticket is printed.
            belge.getJSONObject("Belge").remove("bl_id");
            belge.put("Sepet", new JSONArray().put(satir(1, 2, 10)));
            JSONObject sonuc = istek("request", "insert", "data", belge.toString(), "isGetOnline", "false");
            assertEquals(belgeNo, sonuc.getInt("sonuc"));
            bekle("mutfak fişi", () -> yazici.isler.size() == 1);
            assertTrue(yazici.isler.get(0).contains("Cay"));
            JSONObject masa = istek("request", "list", "bolge", "10", "masaDurum", "DOLU").getJSONArray("masalar").getJSONObject(0);
            assertEquals(22.0, masa.getDouble("toplam"), 0.001);
            int spId = masa.getJSONArray("sepet").getJSONObject(0).getInt("sp_id");

            // the kitchen marks the line ready.
            assertTrue(istek("request", "siparisDurumUpdate", "sp_id", String.valueOf(spId), "sp_siparisdurum", "HAZIR").has("success"));
            assertEquals("1/1 Hazır", istek("request", "list", "bolge", "-1", "masaDurum", "DOLU").getJSONArray("masalar").getJSONObject(0).getString("hazirSiparisler"));

            // a second table, merged into the first, then moved to S1, released (vazgec) and cancelled.
            int ikinci = istek("request", "control", "masa", "11", "personel", "1", "personel_id", "1").getInt("belgeNo");
            JSONObject belge2 = istek("request", "belge", "belge_no", String.valueOf(ikinci), "personel", "1", "personel_id", "1");
            belge2.getJSONObject("Belge").remove("bl_id");
            belge2.put("Sepet", new JSONArray().put(satir(1, 1, 10)));
            assertEquals(ikinci, istek("request", "insert", "data", belge2.toString(), "isGetOnline", "false").getInt("sonuc"));
            istek("request", "masaBirlestir", "siparisNo", String.valueOf(ikinci), "belgeNo", String.valueOf(belgeNo));
            assertEquals("0", tek("SELECT COUNT(*) FROM tbbelge WHERE bl_id = ?", String.valueOf(ikinci)));
            assertEquals("2", tek("SELECT COUNT(*) FROM tbsepet WHERE sp_belgeid = ?", String.valueOf(belgeNo)));
            istek("request", "masaTasi", "siparisNo", String.valueOf(belgeNo), "cariNo", "12");
            assertEquals("12", tek("SELECT bl_crno FROM tbbelge WHERE bl_id = ?", String.valueOf(belgeNo)));

            // satirIptal prints a cancel ticket and deletes the line.
            int once = yazici.isler.size();
            assertEquals(1, istek("request", "satirIptal", "id", String.valueOf(spId)).getInt("sonuc"));
            bekle("iptal fişi", () -> yazici.isler.size() == once + 1);
            assertTrue(yazici.isler.get(once).contains("#IPTAL"));
            assertEquals("1", tek("SELECT COUNT(*) FROM tbsepet WHERE sp_belgeid = ?", String.valueOf(belgeNo)));

            istek("request", "vazgec", "masa", "12");
            assertEquals("0", tek("SELECT bl_pskull FROM tbbelge WHERE bl_id = ?", String.valueOf(belgeNo)));
            assertEquals(belgeNo, istek("request", "iptal", "masa", "12").getInt("sonuc"));
            assertEquals("0", tek("SELECT COUNT(*) FROM tbbelge WHERE bl_id = ?", String.valueOf(belgeNo)));
            assertEquals(-9999, istek("request", "yok").getInt("sonuc"));
        }
    }
}
