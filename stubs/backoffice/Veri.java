// Stand-in for the app's back-office server, which can't be had: the data it keeps. It starts from
// seed.json (users, the 39 download tables, orders, designs, images) and takes in what the app
// uploads (groups, products, sales invoices).
package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Veri {

    /** An error the HTTP layer answers with the given status and message. */
    static class Hata extends RuntimeException {
        final int kod;

        Hata(int kod, String mesaj) {
            super(mesaj);
            this.kod = kod;
        }
    }

    final JsonObject seed;
    /** Table name -> columns as {name, type}, in the order of the app's download list. */
    final Map<String, String[][]> kolonlar = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> tablolar = new HashMap<>();
    final Map<String, JsonObject> tokenlar = new HashMap<>();
    final List<JsonObject> faturalar = new ArrayList<>();
    final List<JsonObject> iadeler = new ArrayList<>();
    final List<JsonObject> siparisler = new ArrayList<>();
    final List<JsonObject> loglar = new ArrayList<>();
    int stSayac = 0, spSayac = 0;

    Veri(Reader seedOkuyucu) {
        seed = new JsonParser().parse(seedOkuyucu).getAsJsonObject();
        JsonObject seedTablolar = seed.getAsJsonObject("tablolar");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("kolonlar").entrySet()) {
            String[] parcalar = e.getValue().getAsString().split(" ");
            String[][] kolon = new String[parcalar.length][];
            for (int n = 0; n < parcalar.length; n++)
                kolon[n] = parcalar[n].split(":");
            kolonlar.put(e.getKey(), kolon);
            List<JsonObject> satirlar = new ArrayList<>();
            if (seedTablolar.has(e.getKey()))
                for (JsonElement s : seedTablolar.getAsJsonArray(e.getKey()))
                    satirlar.add(s.getAsJsonObject());
            tablolar.put(e.getKey(), satirlar);
        }
        for (JsonElement s : seed.getAsJsonArray("siparisler")) {
            JsonObject siparis = s.getAsJsonObject();
            for (JsonElement sat : siparis.getAsJsonArray("satirlar")) {
                JsonObject satir = sat.getAsJsonObject();
                satir.addProperty("onay", false);
                satir.addProperty("sevk", d(satir, "adet"));
                satir.addProperty("irsaliye", 0);
                satir.addProperty("fatura", 0);
            }
            siparisler.add(siparis);
        }
    }

    // ---- value helpers: the app sends numbers both as JSON numbers and as strings ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k).replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static double yuvarla(double x) {
        return Math.round(x * 100) / 100.0;
    }

    static String para(double x) {
        return String.format(Locale.US, "%.2f", x);
    }

    static String simdi() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static boolean ayni(JsonObject satir, String kolon, Object deger) {
        String a = s(satir, kolon), b = String.valueOf(deger);
        if (a.equals(b))
            return true;
        try {
            return Double.parseDouble(a) == Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    JsonObject bul(String tablo, String kolon, Object deger) {
        for (JsonObject satir : tablolar.get(tablo))
            if (ayni(satir, kolon, deger))
                return satir;
        return null;
    }

    private int sonNo(String tablo, String kolon) {
        int en = 0;
        for (JsonObject satir : tablolar.get(tablo))
            en = Math.max(en, i(satir, kolon));
        return en;
    }

    static JsonObject sonuc(int sonuc) {
        JsonObject o = new JsonObject();
        o.addProperty("Sonuc", sonuc);
        return o;
    }

    // ---- tabloAl, one page of a table with every column the app reads ----

    JsonObject tabloAl(JsonObject p) {
        String tablo = s(p, "table");
        String[][] kolon = kolonlar.get(tablo);
        if (kolon == null) {
            JsonObject o = sonuc(-1);
            o.addProperty("Hata", "Tablo bulunamadı: " + tablo);
            return o;
        }
        List<JsonObject> satirlar = tablolar.get(tablo);
        long sayfa = Math.max(0, i(p, "sayfa")), limit = i(p, "limit");
        if (limit < 1)
            limit = Math.max(1, satirlar.size());
        JsonArray transfer = new JsonArray();
        for (long n = sayfa * limit; n < Math.min(satirlar.size(), (sayfa + 1) * limit); n++)
            transfer.add(satir(kolon, satirlar.get((int) n)));
        JsonObject o = sonuc(1);
        o.addProperty("Toplam", satirlar.size());
        o.addProperty("sayfa", sayfa);
        o.addProperty("position", i(p, "position"));
        o.add("Transfer", transfer);
        return o;
    }

    /** Texts always as strings, numbers 0 when absent: a missing or null text spoils the app's row. */
    private static JsonObject satir(String[][] kolon, JsonObject kaynak) {
        JsonObject o = new JsonObject();
        for (String[] k : kolon) {
            JsonElement e = kaynak.get(k[0]);
            boolean bos = e == null || e.isJsonNull() || !e.isJsonPrimitive();
            if (k[1].equals("text"))
                o.addProperty(k[0], bos ? "" : e.getAsString());
            else
                o.add(k[0], bos ? new JsonPrimitive(0) : e);
        }
        return o;
    }

    // ---- uploads ----

    private static JsonObject cevap(JsonArray aktarilan, JsonArray aktarilamayan, JsonArray mukerrer) {
        JsonObject o = sonuc(1);
        o.add("transferreds", aktarilan);
        o.add("transpossed", aktarilamayan);
        o.add("duplicates", mukerrer);
        return o;
    }

    private static JsonObject aktarilamadi(long clientId, int no, String mesaj) {
        JsonObject o = new JsonObject();
        o.addProperty("client_id", clientId);
        o.addProperty("errorno", no);
        o.addProperty("errormessage", mesaj);
        return o;
    }

    /** Groups made on the device keep their id; a group without a name is refused, every other one is transferred. */
    JsonObject grupAl(JsonArray liste) {
        JsonArray aktarilan = new JsonArray(), aktarilamayan = new JsonArray();
        for (JsonElement e : liste) {
            JsonObject g = e.getAsJsonObject();
            int id = i(g, "gr_id");
            if (s(g, "gr_adi").isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("gr_id", id);
                o.addProperty("errorno", 1);
                o.addProperty("errormessage", "Grup adı boş olamaz.");
                aktarilamayan.add(o);
                continue;
            }
            JsonObject grup = bul("tbgrup", "gr_id", id);
            if (grup == null) {
                grup = new JsonObject();
                grup.addProperty("gr_id", id);
                tablolar.get("tbgrup").add(grup);
            }
            for (String k : new String[]{"gr_adi", "gr_diagram", "gr_izahat"})
                grup.addProperty(k, s(g, k));
            grup.addProperty("gr_parent_id", i(g, "gr_parent_id"));
            grup.addProperty("gr_sira", i(g, "gr_sira"));
            JsonObject o = new JsonObject();
            o.addProperty("gr_id", id);
            aktarilan.add(o);
        }
        return cevap(aktarilan, aktarilamayan, new JsonArray());
    }

    /** Products keyed by (ur_sube, ur_kod); a known code without "update" is a duplicate. */
    JsonObject stokAl(JsonArray liste) {
        JsonArray aktarilan = new JsonArray(), aktarilamayan = new JsonArray(), mukerrer = new JsonArray();
        for (JsonElement e : liste) {
            JsonObject u = e.getAsJsonObject();
            long clientId = (long) d(u, "client_id");
            String kod = s(u, "ur_kod"), sube = s(u, "ur_sube");
            if (kod.isEmpty() || s(u, "ur_adi").isEmpty()) {
                aktarilamayan.add(aktarilamadi(clientId, 1, "Ürün kodu ve adı boş olamaz."));
                continue;
            }
            JsonObject urun = null;
            for (JsonObject r : tablolar.get("tburun"))
                if (ayni(r, "ur_kod", kod) && ayni(r, "ur_sube", sube))
                    urun = r;
            if (urun != null && !s(u, "update").equalsIgnoreCase("TRUE")) {
                JsonObject o = new JsonObject();
                o.addProperty("client_id", clientId);
                o.addProperty("ur_adi", s(urun, "ur_adi"));
                o.addProperty("ur_kod", kod);
                mukerrer.add(o);
                continue;
            }
            int urNo = urun != null ? i(urun, "ur_no") : sonNo("tburun", "ur_no") + 1;
            List<JsonObject> birimler = new ArrayList<>();
            if (!s(u, "bi_birim").isEmpty())
                birimler.add(u);
            if (u.has("birimler"))
                for (JsonElement b : u.getAsJsonArray("birimler"))
                    birimler.add(b.getAsJsonObject());
            String cakisan = null;
            for (JsonObject b : birimler)
                for (JsonObject r : tablolar.get("tburunbirim"))
                    if (!s(b, "bi_barkod").isEmpty() && ayni(r, "bi_barkod", s(b, "bi_barkod")) && i(r, "bi_urno") != urNo)
                        cakisan = s(b, "bi_barkod");
            if (cakisan != null) {
                aktarilamayan.add(aktarilamadi(clientId, 2, "Barkod başka bir üründe kayıtlı: " + cakisan));
                continue;
            }
            if (urun == null) {
                urun = new JsonObject();
                urun.addProperty("ur_no", urNo);
                urun.addProperty("ur_depo", 1);
                tablolar.get("tburun").add(urun);
                JsonObject stok = new JsonObject();
                stok.addProperty("soen_urunno", urNo);
                stok.addProperty("soen_yer", "ANA");
                stok.addProperty("soen_adet", 0);
                stok.addProperty("soen_no", 1);
                stok.addProperty("soen_tarih", simdi());
                stok.addProperty("soen_id", sonNo("tbstokenvanter", "soen_id") + 1);
                tablolar.get("tbstokenvanter").add(stok);
            }
            for (String k : new String[]{"ur_kod", "ur_sube", "ur_adi", "ur_doviz"})
                urun.addProperty(k, s(u, k));
            urun.addProperty("ur_grup", i(u, "ur_grup"));
            urun.addProperty("ur_kdv", d(u, "ur_kdv"));
            if (!s(u, "bi_birim").isEmpty()) {
                urun.addProperty("ur_kullbirim", s(u, "bi_birim"));
                urun.addProperty("ur_fiyat", d(u, "bi_satisfiyat1"));
            }
            for (JsonObject b : birimler) {
                JsonObject birim = null;
                for (JsonObject r : tablolar.get("tburunbirim"))
                    if (i(r, "bi_urno") == urNo && ayni(r, "bi_birim", s(b, "bi_birim")))
                        birim = r;
                if (birim == null) {
                    birim = new JsonObject();
                    birim.addProperty("bi_no", sonNo("tburunbirim", "bi_no") + 1);
                    birim.addProperty("bi_urno", urNo);
                    birim.addProperty("bi_kullfiyat", "FİYAT1");
                    tablolar.get("tburunbirim").add(birim);
                }
                for (String k : new String[]{"bi_birim", "bi_barkod", "bi_barkodtur", "bi_satisfiyat1doviz"})
                    birim.addProperty(k, s(b, k));
                birim.addProperty("bi_carpan", d(b, "bi_carpan"));
                birim.addProperty("bi_satisfiyat1", d(b, "bi_satisfiyat1"));
                birim.addProperty("bi_sube", (int) d(u, "ur_sube"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("client_id", clientId);
            aktarilan.add(o);
        }
        return cevap(aktarilan, aktarilamayan, mukerrer);
    }

    /** Each sale is kept with a server st_id; the same st_uuid twice is a duplicate. */
    JsonObject faturaAl(JsonArray liste, JsonObject kullanici) {
        JsonArray aktarilan = new JsonArray(), aktarilamayan = new JsonArray(), mukerrer = new JsonArray();
        for (JsonElement e : liste) {
            JsonObject f = e.getAsJsonObject(), belge = f.getAsJsonObject("Belge");
            long clientId = (long) d(belge, "client_id");
            String uuid = s(belge, "st_uuid");
            JsonObject onceki = null;
            for (JsonObject fat : faturalar)
                if (!uuid.isEmpty() && uuid.equals(s(fat, "st_uuid")))
                    onceki = fat;
            if (onceki != null) {
                JsonObject cari = bul("tbcari", "cr_no", i(onceki, "st_carino"));
                JsonObject o = new JsonObject();
                o.addProperty("client_id", clientId);
                o.addProperty("cr_kod", s(cari, "cr_kod"));
                o.addProperty("cr_adi", s(cari, "cr_adi"));
                o.addProperty("st_tarih", s(onceki, "st_tarih"));
                mukerrer.add(o);
                continue;
            }
            JsonArray satirlar = new JsonArray();
            String hata = null;
            double tutar = 0, altIskonto = d(belge, "st_altiskonto");
            for (JsonElement se : f.has("Sepet") ? f.getAsJsonArray("Sepet") : new JsonArray()) {
                JsonObject sp = se.getAsJsonObject().deepCopy();
                JsonObject urun = bul("tburun", "ur_kod", s(sp, "ur_kod"));
                if (urun == null) {
                    hata = "Ürün bulunamadı: " + s(sp, "ur_kod");
                    break;
                }
                double net = d(sp, "sp_fiyat") * d(sp, "sp_adet") * (100 - altIskonto) / 100;
                for (String k : new String[]{"sp_iskonto", "sp_iskonto2", "sp_iskonto3", "sp_iskonto4"})
                    net = net * (100 - d(sp, k)) / 100;
                sp.addProperty("sp_id", ++spSayac);
                sp.addProperty("ur_no", i(urun, "ur_no"));
                sp.addProperty("ur_adi", s(urun, "ur_adi"));
                sp.addProperty("ur_grup", i(urun, "ur_grup"));
                sp.addProperty("net", net);
                sp.addProperty("brut", net * (100 + d(sp, "sp_kdv")) / 100);
                sp.addProperty("iade", 0);
                if (i(sp, "sp_iptal") == 0)
                    tutar += net * (100 + d(sp, "sp_kdv")) / 100;
                satirlar.add(sp);
            }
            if (hata != null) {
                aktarilamayan.add(aktarilamadi(clientId, 1, hata));
                continue;
            }
            JsonObject fat = belge.deepCopy();
            fat.addProperty("st_id", ++stSayac);
            fat.addProperty("st_sube", i(kullanici, "sube"));
            fat.addProperty("yukleyen", i(kullanici, "personel"));
            fat.addProperty("st_tutar", yuvarla(tutar));
            fat.addProperty("durum", "A");
            fat.addProperty("yazarkasa", false);
            fat.add("satirlar", satirlar);
            JsonElement odeme = f.get("\u00d6deme");
            fat.add("odemeler", odeme != null && odeme.isJsonArray() ? odeme : new JsonArray());
            faturalar.add(fat);
            hareket(fat, 1);
            JsonObject o = new JsonObject();
            o.addProperty("client_id", clientId);
            aktarilan.add(o);
        }
        return cevap(aktarilan, aktarilamayan, mukerrer);
    }

    // ---- what a sale moves: stock and the customer's balance ----

    /** Sign 1 books the sale, -1 takes it back (cancel). */
    void hareket(JsonObject fat, int yon) {
        for (JsonElement e : fat.getAsJsonArray("satirlar")) {
            JsonObject sp = e.getAsJsonObject();
            if (i(sp, "sp_iptal") == 0)
                stokDegis(i(sp, "ur_no"), s(sp, "sp_birim"), -yon * (d(sp, "sp_adet") - d(sp, "iade")));
        }
        if (yon > 0)
            fat.addProperty("veresiye", veresiye(fat));
        bakiyeDegis(i(fat, "st_carino"), i(fat, "st_carisube"), yon * d(fat, "veresiye"));
    }

    /** Amount of a document in TL. */
    static double tl(JsonObject fat, double tutar) {
        double kur = d(fat, "st_kur");
        return tutar * (kur == 0 ? 1 : kur);
    }

    /** The unpaid rest of a document in TL (cash handed back as change leaves none). */
    static double veresiye(JsonObject fat) {
        return Math.max(0, yuvarla(tl(fat, d(fat, "st_tutar")) - odenen(fat)));
    }

    /** Payments of a document in TL; meal vouchers come with rate 0. */
    static double odenen(JsonObject fat) {
        double toplam = 0;
        for (JsonElement e : fat.getAsJsonArray("odemeler")) {
            double kur = d(e.getAsJsonObject(), "kur");
            toplam += d(e.getAsJsonObject(), "tutar") * (kur == 0 ? 1 : kur);
        }
        return toplam;
    }

    /** The quantity in the sold unit is divided by that unit's multiplier, as the app's Belge does. */
    void stokDegis(int urNo, String birimAdi, double adet) {
        JsonObject birim = null;
        for (JsonObject r : tablolar.get("tburunbirim"))
            if (i(r, "bi_urno") == urNo && ayni(r, "bi_birim", birimAdi))
                birim = r;
        double carpan = birim == null || d(birim, "bi_carpan") == 0 ? 1 : d(birim, "bi_carpan");
        JsonObject stok = bul("tbstokenvanter", "soen_urunno", urNo);
        if (stok != null) {
            stok.addProperty("soen_adet", d(stok, "soen_adet") + adet / carpan);
            stok.addProperty("soen_tarih", simdi());
        }
    }

    /** Unpaid sales raise a customer's GENEL balance; the retail customer keeps none. */
    void bakiyeDegis(int crNo, int csId, double tutar) {
        JsonObject cari = bul("tbcari", "cr_no", crNo);
        if (Math.abs(tutar) < 0.005 || cari == null || s(cari, "cr_turu").equalsIgnoreCase("P"))
            return;
        JsonObject bakiye = null;
        for (JsonObject r : tablolar.get("tbcaribakiye"))
            if (i(r, "cb_crid") == crNo && i(r, "cb_carisube") == csId && ayni(r, "cb_yer", "GENEL"))
                bakiye = r;
        if (bakiye == null) {
            bakiye = new JsonObject();
            bakiye.addProperty("cb_id", sonNo("tbcaribakiye", "cb_id") + 1);
            bakiye.addProperty("cb_crid", crNo);
            bakiye.addProperty("cb_carisube", csId);
            bakiye.addProperty("cb_yer", "GENEL");
            bakiye.addProperty("cb_yerid", 0);
            tablolar.get("tbcaribakiye").add(bakiye);
        }
        bakiye.addProperty("cb_bakiye", yuvarla(d(bakiye, "cb_bakiye") + tutar));
        bakiye.addProperty("cb_tarih", simdi());
    }

    JsonObject fatura(int stId) {
        for (JsonObject f : faturalar)
            if (i(f, "st_id") == stId)
                return f;
        throw new Hata(404, "Belge bulunamadı: " + stId);
    }
}
