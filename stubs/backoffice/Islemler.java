// Stand-in for the app's back-office server, which can't be had: what it works out from the stored
// data - the invoice list and its actions, the print text, the return wizard, the reports and the
// shipments of the seed orders.
package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backoffice.Veri.d;
import static backoffice.Veri.i;
import static backoffice.Veri.para;
import static backoffice.Veri.s;
import static backoffice.Veri.yuvarla;

class Islemler {

    private final Veri veri;

    Islemler(Veri veri) {
        this.veri = veri;
    }

    /** The Result the app's Retrofit calls read: code 1 is success. */
    static JsonObject result(int code, String message, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("data", data);
        return o;
    }

    private String ad(String tablo, String kolon, Object deger, String adKolon) {
        return s(veri.bul(tablo, kolon, deger), adKolon);
    }

    private static String belgeNo(JsonObject f) {
        String no = s(f, "st_seribelgeno") + s(f, "st_belgeno");
        return no.isEmpty() ? String.valueOf(i(f, "st_id")) : no;
    }

    private static String miktar(double adet) {
        return adet == Math.rint(adet) ? String.valueOf((long) adet) : String.format(Locale.US, "%.3f", adet);
    }

    // ---- product groups with their picture path ----

    JsonArray grupListe(JsonObject p) {
        List<JsonObject> gruplar = new ArrayList<>();
        for (JsonObject g : veri.tablolar.get("tbgrup"))
            if (s(g, "gr_izahat").equals("Stok"))
                gruplar.add(g);
        int limit = p.has("limit") ? i(p, "limit") : 999, bas = i(p, "sayfa") * limit;
        JsonArray a = new JsonArray();
        for (int n = bas; n < Math.min(gruplar.size(), bas + limit); n++) {
            JsonObject g = gruplar.get(n), o = new JsonObject();
            o.addProperty("gr_id", i(g, "gr_id"));
            o.addProperty("gr_adi", s(g, "gr_adi"));
            o.addProperty("gr_parent_id", i(g, "gr_parent_id"));
            o.addProperty("gr_sira", i(g, "gr_sira"));
            o.addProperty("gr_alturunvar", veri.bul("tburun", "ur_grup", i(g, "gr_id")) != null ? 1 : 0);
            o.addProperty("gr_izahat", s(g, "gr_izahat"));
            o.addProperty("gr_renk", s(g, "gr_renk"));
            o.addProperty("dy_yol", s(g, "dy_yol"));
            a.add(o);
        }
        return a;
    }

    // ---- invoices uploaded by the app ----

    JsonArray faturaListe(JsonObject p, JsonObject kullanici) {
        int sube = p.has("sube") ? i(p, "sube") : i(kullanici, "sube");
        int limit = p.has("limit") ? i(p, "limit") : 25, bas = i(p, "sayfa") * limit, n = 0;
        JsonArray a = new JsonArray();
        for (int k = veri.faturalar.size() - 1; k >= 0; k--) {
            JsonObject f = veri.faturalar.get(k);
            if (!s(f, "durum").equals("A") || i(f, "st_sube") != sube || n++ < bas || a.size() >= limit)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("st_id", i(f, "st_id"));
            o.addProperty("sb_adi", ad("tbsube", "sb_id", sube, "sb_adi"));
            o.addProperty("cr_adi", ad("tbcari", "cr_no", i(f, "st_carino"), "cr_adi"));
            o.addProperty("ps_adi", ad("tbpersonel", "ps_no", i(f, "st_personel"), "ps_adi"));
            o.addProperty("st_doviz", s(f, "st_doviz"));
            o.addProperty("st_kur", s(f, "st_kur"));
            o.addProperty("st_tutar", para(d(f, "st_tutar")));
            o.addProperty("st_tarih", s(f, "st_tarih"));
            JsonObject cs = veri.bul("tbcarisube", "cs_id", i(f, "st_carisube"));
            o.addProperty("cs_sube", cs == null ? null : s(cs, "cs_sube"));
            a.add(o);
        }
        return a;
    }

    JsonObject iptal(int stId) {
        JsonObject f = veri.fatura(stId);
        if (!s(f, "durum").equals("A"))
            return result(0, "Belge zaten iptal edilmiş.", String.valueOf(stId));
        f.addProperty("durum", "I");
        veri.hareket(f, -1);
        return result(1, "Belge iptal edildi.", String.valueOf(stId));
    }

    JsonObject yazarKasaGonder(int stId) {
        JsonObject f = veri.fatura(stId);
        if (!s(f, "durum").equals("A"))
            return result(0, "İptal edilmiş belge yazarkasaya gönderilemez.", String.valueOf(stId));
        f.addProperty("yazarkasa", true);
        return result(1, "Belge yazarkasaya gönderildi.", String.valueOf(stId));
    }

    /** The new payment lines replace the old ones; the unpaid rest moves the balance. */
    JsonObject odemeDegis(int stId, JsonArray odemeler) {
        JsonObject f = veri.fatura(stId);
        if (!s(f, "durum").equals("A"))
            return result(0, "İptal edilmiş belgenin ödemesi değiştirilemez.", String.valueOf(stId));
        veri.bakiyeDegis(i(f, "st_carino"), i(f, "st_carisube"), -d(f, "veresiye"));
        f.add("odemeler", odemeler);
        f.addProperty("veresiye", Veri.veresiye(f));
        veri.bakiyeDegis(i(f, "st_carino"), i(f, "st_carisube"), d(f, "veresiye"));
        return result(1, "Ödeme kaydedildi.", para(Veri.odenen(f)));
    }

    /** The print text of a document, "¡" for each new line; "sonbelge" is the staff's last one (sold or uploaded by it). */
    JsonObject yazdir(String yontem, int no, int sube) {
        JsonObject f = null;
        if (yontem.equals("sonbelgeyazdir")) {
            for (JsonObject fat : veri.faturalar)
                if ((i(fat, "st_personel") == no || i(fat, "yukleyen") == no) && i(fat, "st_sube") == sube)
                    f = fat;
            if (f == null)
                throw new Veri.Hata(404, "Personelin yazdırılacak belgesi yok.");
        } else
            f = veri.fatura(no);
        JsonObject sirket = veri.bul("tbsirket", "si_sube", sube);
        List<String> t = new ArrayList<>(Arrays.asList(s(sirket == null ? veri.tablolar.get("tbsirket").get(0) : sirket, "si_unvan"),
                ad("tbsube", "sb_id", i(f, "st_sube"), "sb_adi"),
                "Tarih: " + s(f, "st_tarih"), "Belge No: " + belgeNo(f),
                "Cari: " + ad("tbcari", "cr_no", i(f, "st_carino"), "cr_adi"),
                "Kasiyer: " + ad("tbpersonel", "ps_no", i(f, "st_personel"), "ps_adi"), cizgi()));
        Map<String, Double> kdvler = new TreeMap<>();
        for (JsonElement e : f.getAsJsonArray("satirlar")) {
            JsonObject sp = e.getAsJsonObject();
            if (i(sp, "sp_iptal") != 0)
                continue;
            t.add(s(sp, "ur_adi"));
            t.add(String.format("  %s %s x %s = %s", miktar(d(sp, "sp_adet")), s(sp, "sp_birim"),
                    para(d(sp, "brut") / Math.max(d(sp, "sp_adet"), 0.001)), para(d(sp, "brut"))));
            kdvler.merge(miktar(d(sp, "sp_kdv")), d(sp, "brut") - d(sp, "net"), Double::sum);
        }
        t.add(cizgi());
        t.add("TOPLAM: " + para(d(f, "st_tutar")) + " " + s(f, "st_doviz"));
        kdvler.forEach((oran, tutar) -> t.add("KDV %" + oran + ": " + para(tutar)));
        for (JsonElement e : f.getAsJsonArray("odemeler"))
            t.add(s(e.getAsJsonObject(), "odemeTipi") + ": " + para(d(e.getAsJsonObject(), "tutar")) + " " + s(e.getAsJsonObject(), "birim"));
        if (!s(f, "durum").equals("A"))
            t.add("*** IPTAL ***");
        return result(1, String.join("¡", t), String.valueOf(i(f, "st_id")));
    }

    private static String cizgi() {
        return "----------------------------------------";
    }

    // ---- the return wizard ----

    /** The wizard's date spinner text: "Bugün", "Son 7 Gün", "Son 1 Ay", "Son 1 Yıl", anything else = all. */
    static boolean tarihUygun(String tarih, String secim) {
        String sec = secim.toLowerCase(new Locale("tr"));
        Matcher m = Pattern.compile("(\\d+)").matcher(sec);
        int n = m.find() ? Integer.parseInt(m.group(1)) : 1, gun;
        if (sec.contains("bugün") || sec.contains("bugun"))
            gun = 0;
        else if (sec.contains("hafta"))
            gun = 7 * n;
        else if (sec.contains("gün") || sec.contains("gun"))
            gun = n;
        else if (sec.contains("yıl") || sec.contains("yil"))
            gun = 365 * n;
        else if (sec.contains("ay"))
            gun = 30 * n;
        else
            return true;
        return tarih.length() >= 10 && tarih.substring(0, 10).compareTo(LocalDate.now().minusDays(gun).toString()) >= 0;
    }

    JsonArray iadeBelgeListe(JsonObject p) {
        JsonArray a = new JsonArray();
        for (int k = veri.faturalar.size() - 1; k >= 0; k--) {
            JsonObject f = veri.faturalar.get(k);
            if (!s(f, "durum").equals("A") || !tarihUygun(s(f, "st_tarih"), s(p, "tarih")))
                continue;
            if (p.has("carino") && i(f, "st_carino") != i(p, "carino"))
                continue;
            if (p.has("belgeno") && !belgeNo(f).contains(s(p, "belgeno")) && !String.valueOf(i(f, "st_id")).equals(s(p, "belgeno")))
                continue;
            if (p.has("urno") && satirlar(f, i(p, "urno")).isEmpty())
                continue;
            JsonObject cari = veri.bul("tbcari", "cr_no", i(f, "st_carino")), o = new JsonObject();
            o.addProperty("id", i(f, "st_id"));
            o.addProperty("cariNo", i(f, "st_carino"));
            o.addProperty("cariAdi", s(cari, "cr_adi"));
            o.addProperty("tarih", s(f, "st_tarih"));
            o.addProperty("belgeNo", belgeNo(f));
            o.addProperty("doviz", s(f, "st_doviz"));
            o.addProperty("tutar", para(d(f, "st_tutar")));
            o.addProperty("belgeKur", d(f, "st_kur") == 0 ? 1 : d(f, "st_kur"));
            o.addProperty("cariDoviz", s(f, "st_caridoviz").isEmpty() ? s(cari, "cr_doviz") : s(f, "st_caridoviz"));
            o.addProperty("cariKur", d(f, "st_carikur") == 0 ? 1 : d(f, "st_carikur"));
            a.add(o);
        }
        return a;
    }

    /** Lines of a document still open for return; urNo 0 means every product. */
    private static List<JsonObject> satirlar(JsonObject f, int urNo) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : f.getAsJsonArray("satirlar")) {
            JsonObject sp = e.getAsJsonObject();
            if (i(sp, "sp_iptal") == 0 && (urNo == 0 || i(sp, "ur_no") == urNo) && d(sp, "sp_adet") - d(sp, "iade") > 1e-9)
                l.add(sp);
        }
        return l;
    }

    JsonArray iadeSepet(int stId, int urNo) {
        JsonArray a = new JsonArray();
        for (JsonObject sp : satirlar(veri.fatura(stId), urNo)) {
            double adet = d(sp, "sp_adet"), birimNet = d(sp, "net") / adet, birimBrut = d(sp, "brut") / adet, kalan = adet - d(sp, "iade");
            JsonObject o = new JsonObject();
            o.addProperty("id", i(sp, "sp_id"));
            o.addProperty("urunKodu", s(sp, "ur_kod"));
            o.addProperty("urunAdi", s(sp, "ur_adi"));
            o.addProperty("birim", s(sp, "sp_birim"));
            o.addProperty("adet", kalan);
            o.addProperty("fiyat", birimNet);
            o.addProperty("kdv", d(sp, "sp_kdv"));
            o.addProperty("sepetFiyat", para(birimBrut));
            o.addProperty("tutar", para(birimBrut * kalan));
            a.add(o);
        }
        return a;
    }

    JsonObject iadeKaydet(JsonObject govde, JsonObject kullanici) {
        JsonObject belge = govde.getAsJsonObject("iadeBelge");
        JsonObject f = veri.fatura(i(belge, "id"));
        JsonArray secilen = govde.has("selecteds") ? govde.getAsJsonArray("selecteds") : new JsonArray();
        if (secilen.size() == 0)
            return result(0, "İade edilecek ürün seçilmedi.", "");
        JsonArray satirlar = new JsonArray();
        for (JsonElement e : secilen) {
            JsonObject sec = e.getAsJsonObject(), sp = null;
            for (JsonObject x : satirlar(f, 0))
                if (i(x, "sp_id") == i(sec, "id"))
                    sp = x;
            if (sp == null)
                return result(0, "Satır belgede yok ya da tamamı iade edilmiş: " + i(sec, "id"), "");
            if (d(sec, "adet") <= 0 || d(sec, "adet") > d(sp, "sp_adet") - d(sp, "iade") + 1e-9)
                return result(0, s(sp, "ur_adi") + " için en fazla " + miktar(d(sp, "sp_adet") - d(sp, "iade")) + " iade edilebilir.", "");
            JsonObject satir = sec.deepCopy();
            satir.addProperty("ur_no", i(sp, "ur_no"));
            satir.addProperty("ur_adi", s(sp, "ur_adi"));
            satir.addProperty("ur_grup", i(sp, "ur_grup"));
            satir.addProperty("sp_birim", s(sp, "sp_birim"));
            satir.addProperty("kdv", d(sp, "sp_kdv"));
            satirlar.add(satir);
        }
        for (JsonElement e : satirlar) {
            JsonObject satir = e.getAsJsonObject();
            JsonObject sp = null;
            for (JsonElement x : f.getAsJsonArray("satirlar"))
                if (i(x.getAsJsonObject(), "sp_id") == i(satir, "id"))
                    sp = x.getAsJsonObject();
            sp.addProperty("iade", d(sp, "iade") + d(satir, "adet"));
            veri.stokDegis(i(sp, "ur_no"), s(sp, "sp_birim"), d(satir, "adet"));
        }
        if (govde.has("iadeCari"))
            for (JsonElement e : govde.getAsJsonArray("iadeCari")) {
                double kur = d(e.getAsJsonObject(), "kur");
                veri.bakiyeDegis(i(e.getAsJsonObject(), "cariNo"), 0, -d(e.getAsJsonObject(), "tutar") * (kur == 0 ? 1 : kur));
            }
        JsonObject iade = govde.deepCopy();
        iade.addProperty("iade_id", veri.iadeler.size() + 1);
        iade.addProperty("st_id", i(f, "st_id"));
        iade.addProperty("tarih", s(belge, "tarih").isEmpty() ? Veri.simdi() : s(belge, "tarih"));
        iade.addProperty("sube", i(f, "st_sube"));
        iade.addProperty("personel", i(kullanici, "personel"));
        iade.addProperty("kur", d(f, "st_kur") == 0 ? 1 : d(f, "st_kur"));
        iade.add("satirlar", satirlar);
        veri.iadeler.add(iade);
        return result(1, "İade kaydedildi.", String.valueOf(veri.iadeler.size()));
    }

    // ---- reports, summed from the uploaded sales and the saved returns ----

    /** The report criteria: a date range or day ("esittir"), a branch, a list of staff ids. */
    private static boolean uygun(JsonArray kriterler, String tarih, int sube, int personel) {
        for (JsonElement e : kriterler) {
            JsonObject k = e.getAsJsonObject();
            String kosul = s(k, "kosul").toLowerCase(Locale.ENGLISH);
            switch (s(k, "olcut")) {
                case "tarih":
                    String t = tarih.length() > 16 ? tarih.substring(0, 16) : tarih, d1 = s(k, "deger1"), d2 = s(k, "deger2");
                    if (kosul.equals("esittir") ? !t.startsWith(d1.length() >= 10 ? d1.substring(0, 10) : d1)
                            : t.compareTo(d1) < 0 || (!d2.isEmpty() && t.compareTo(d2) > 0))
                        return false;
                    break;
                case "sube":
                    if (i(k, "deger1") != sube)
                        return false;
                    break;
                case "kullanici":
                    if (!Arrays.asList(s(k, "deger1").split(",")).contains(String.valueOf(personel)))
                        return false;
                    break;
            }
        }
        return true;
    }

    /** One summed row of a report: quantity, net and gross in TL, tax by rate. */
    private static class Toplam {
        double adet, net, brut;
        final Map<String, Double> kdv = new TreeMap<>();

        void ekle(double adet, double net, double brut, double oran) {
            this.adet += adet;
            this.net += net;
            this.brut += brut;
            kdv.merge(miktar(oran), brut - net, Double::sum);
        }
    }

    JsonObject rapor(String tur, JsonArray kriterler) {
        boolean grupla = tur.equals("ozetRapor");
        Map<String, Toplam> satis = new LinkedHashMap<>(), iade = new LinkedHashMap<>();
        Toplam satisToplam = new Toplam(), iadeToplam = new Toplam();
        double nakit = 0, kart = 0, yemek = 0, veresiye = 0;
        for (JsonObject f : veri.faturalar) {
            if (!s(f, "durum").equals("A"))
                continue;
            for (JsonElement e : f.getAsJsonArray("satirlar")) {
                JsonObject sp = e.getAsJsonObject();
                int satici = i(sp, "sp_satici") > 0 ? i(sp, "sp_satici") : i(f, "st_personel");
                if (i(sp, "sp_iptal") != 0 || !uygun(kriterler, s(f, "st_tarih"), i(f, "st_sube"), satici))
                    continue;
                String anahtar = grupla ? ad("tbgrup", "gr_id", i(sp, "ur_grup"), "gr_adi") : s(sp, "ur_adi");
                double net = Veri.tl(f, d(sp, "net")), brut = Veri.tl(f, d(sp, "brut"));
                satis.computeIfAbsent(anahtar, x -> new Toplam()).ekle(d(sp, "sp_adet"), net, brut, d(sp, "sp_kdv"));
                satisToplam.ekle(d(sp, "sp_adet"), net, brut, d(sp, "sp_kdv"));
            }
            if (!uygun(kriterler, s(f, "st_tarih"), i(f, "st_sube"), i(f, "st_personel")))
                continue;
            for (JsonElement e : f.getAsJsonArray("odemeler")) {
                JsonObject o = e.getAsJsonObject();
                double tutar = d(o, "tutar") * (d(o, "kur") == 0 ? 1 : d(o, "kur"));
                switch (s(o, "odemeTipi")) {
                    case "Nakit": nakit += tutar; break;
                    case "Kredi": kart += tutar; break;
                    case "YemekCeki": yemek += tutar; break;
                }
            }
            veresiye += d(f, "veresiye");
        }
        for (JsonObject r : veri.iadeler) {
            if (!uygun(kriterler, s(r, "tarih"), i(r, "sube"), i(r, "personel")))
                continue;
            for (JsonElement e : r.getAsJsonArray("satirlar")) {
                JsonObject sp = e.getAsJsonObject();
                double brut = d(sp, "fiyatKdv") * d(sp, "adet") * d(r, "kur");
                double net = brut * 100 / (100 + d(sp, "kdv"));
                iade.computeIfAbsent(s(sp, "ur_adi"), x -> new Toplam()).ekle(d(sp, "adet"), net, brut, d(sp, "kdv"));
                iadeToplam.ekle(d(sp, "adet"), net, brut, d(sp, "kdv"));
            }
        }
        JsonObject o = Veri.sonuc(1);
        if (tur.equals("satisRapor")) {
            o.add("satislar", satisBolum(satis, satisToplam));
            o.add("iadeler", satisBolum(iade, iadeToplam));
        } else if (tur.equals("satisPrimRapor")) {
            double oran = d(veri.seed, "satisPrimOrani");
            JsonArray datas = new JsonArray();
            satis.forEach((adi, t) -> {
                JsonObject r = new JsonObject();
                r.addProperty("urunAdi", adi);
                r.addProperty("adet", miktar(t.adet));
                r.addProperty("kdvTutar", para(t.brut));
                r.addProperty("kdvPrimTutar", para(t.brut * oran / 100));
                datas.add(r);
            });
            o.addProperty("miktar", miktar(satisToplam.adet));
            o.addProperty("kdvTutar", para(satisToplam.brut));
            o.addProperty("kdvPrimTutar", para(satisToplam.brut * oran / 100));
            o.add("datas", datas);
        } else {
            JsonArray grupsatis = new JsonArray();
            satis.forEach((adi, t) -> {
                JsonObject r = new JsonObject();
                r.addProperty(grupla ? "gr_adi" : "ur_adi", adi);
                r.addProperty("adet", miktar(t.adet));
                r.addProperty("geneltoplam", para(t.brut));
                grupsatis.add(r);
            });
            JsonObject toplam = new JsonObject(), kasa = new JsonObject();
            toplam.addProperty("topsatis", para(satisToplam.brut));
            kasa.addProperty("nakit", para(nakit));
            kasa.addProperty("yemek", para(yemek));
            kasa.addProperty("odemesiz", para(veresiye));
            kasa.addProperty("kart", para(kart));
            kasa.addProperty("cek", para(0));
            kasa.addProperty("senet", para(0));
            kasa.addProperty("satisToplam", para(satisToplam.brut));
            o.add("grupsatis", grupsatis);
            o.add("grupsatistoplam", toplam);
            o.add("kasa", kasa);
        }
        return o;
    }

    private static JsonObject satisBolum(Map<String, Toplam> satirlar, Toplam toplam) {
        JsonArray urunler = new JsonArray();
        satirlar.forEach((adi, t) -> {
            JsonObject r = new JsonObject();
            r.addProperty("ur_adi", adi);
            r.addProperty("miktar", Math.round(t.adet));
            r.addProperty("kdvtutar", yuvarla(t.brut));
            r.addProperty("ur_doviz", "TL");
            urunler.add(r);
        });
        JsonObject total = new JsonObject(), kdv = new JsonObject();
        toplam.kdv.forEach((oran, tutar) -> kdv.addProperty(oran, yuvarla(tutar)));
        total.addProperty("tmiktar", Math.round(toplam.adet));
        total.addProperty("ttutar", yuvarla(toplam.net));
        total.addProperty("kdvtop", yuvarla(toplam.brut - toplam.net));
        total.add("kdvtutar", kdv);
        total.addProperty("geneltoplam", yuvarla(toplam.brut));
        JsonObject o = new JsonObject();
        o.add("urunler", urunler);
        o.add("total", total);
        return o;
    }

    // ---- shipments of the seed orders ----

    private JsonObject siparis(int belgeId) {
        for (JsonObject s : veri.siparisler)
            if (i(s, "belgeId") == belgeId)
                return s;
        throw new Veri.Hata(404, "Sipariş bulunamadı: " + belgeId);
    }

    private static List<JsonObject> satirlar(JsonObject siparis) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : siparis.getAsJsonArray("satirlar"))
            l.add(e.getAsJsonObject());
        return l;
    }

    /** What is left to ship: each shipment goes out on a waybill or straight on an invoice. */
    private static double kalan(JsonObject satir) {
        return Math.max(0, d(satir, "adet") - d(satir, "irsaliye") - d(satir, "fatura"));
    }

    /** Total of the ticked lines at the quantity to ship. */
    private static String tutar(JsonObject siparis) {
        double t = 0;
        for (JsonObject sat : satirlar(siparis))
            if (sat.get("onay").getAsBoolean())
                t += d(sat, "sevk") * d(sat, "fiyat");
        return para(t);
    }

    JsonArray sevkiyatListe(JsonObject p) {
        String olcut = s(p, "olcut").toLowerCase(new Locale("tr"));
        int limit = p.has("limit") ? i(p, "limit") : 70, bas = i(p, "sayfa") * limit, n = 0;
        JsonArray a = new JsonArray();
        for (JsonObject sip : veri.siparisler) {
            JsonObject cari = veri.bul("tbcari", "cr_no", i(sip, "cariNo"));
            double tutar = 0, acik = 0;
            for (JsonObject sat : satirlar(sip)) {
                tutar += d(sat, "adet") * d(sat, "fiyat");
                acik += kalan(sat);
            }
            boolean eslesir = s(cari, "cr_adi").toLowerCase(new Locale("tr")).contains(olcut) || s(sip, "belgeNo").toLowerCase(new Locale("tr")).contains(olcut);
            if (acik <= 0 || !eslesir || n++ < bas || a.size() >= limit)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("belgeId", i(sip, "belgeId"));
            o.addProperty("belgeNo", s(sip, "belgeNo"));
            o.addProperty("belgeTarih", s(sip, "belgeTarih"));
            o.addProperty("sevkTarih", s(sip, "sevkTarih"));
            o.addProperty("cariAdi", s(cari, "cr_adi"));
            o.addProperty("cariSube", ad("tbcarisube", "cs_id", i(sip, "cariSube"), "cs_sube"));
            o.addProperty("cariDoviz", s(cari, "cr_doviz"));
            o.addProperty("doviz", s(sip, "doviz"));
            o.addProperty("tutar", yuvarla(tutar));
            o.addProperty("onay", sip.get("onay").getAsBoolean());
            a.add(o);
        }
        return a;
    }

    JsonArray sevkiyatSepet(int belgeId) {
        JsonObject sip = siparis(belgeId);
        JsonArray a = new JsonArray();
        int sira = 0;
        for (JsonObject sat : satirlar(sip)) {
            JsonObject urun = veri.bul("tburun", "ur_no", i(sat, "urunNo")), stok = veri.bul("tbstokenvanter", "soen_urunno", i(sat, "urunNo"));
            String birim = s(urun, "ur_kullbirim");
            String barkod = "";
            for (JsonObject b : veri.tablolar.get("tburunbirim"))
                if (i(b, "bi_urno") == i(sat, "urunNo") && s(b, "bi_birim").equals(birim))
                    barkod = s(b, "bi_barkod");
            JsonObject o = new JsonObject();
            o.addProperty("urunKodu", s(urun, "ur_kod"));
            o.addProperty("urunAdi", s(urun, "ur_adi"));
            o.addProperty("paraBirimi", s(sip, "doviz"));
            o.addProperty("urunTipi", s(urun, "ur_tipi"));
            o.addProperty("barkod", barkod);
            o.addProperty("urunBirim", birim);
            o.addProperty("siparisAdet", d(sat, "adet"));
            o.addProperty("envanterAdet", d(stok, "soen_adet"));
            o.addProperty("irsaliyeAdet", d(sat, "irsaliye"));
            o.addProperty("faturaAdet", d(sat, "fatura"));
            o.addProperty("sevkEdilecekAdet", d(sat, "sevk"));
            o.addProperty("fiyat", d(sat, "fiyat"));
            o.addProperty("tutar", yuvarla(d(sat, "sevk") * d(sat, "fiyat")));
            o.addProperty("stokSira", ++sira);
            o.addProperty("sepetNo", i(sat, "sepetNo"));
            o.addProperty("urunNo", i(sat, "urunNo"));
            o.addProperty("onay", sat.get("onay").getAsBoolean());
            a.add(o);
        }
        return a;
    }

    /** Ticks one line (urno = sepetNo) or, with "grup", all; message lists the lines it touched. */
    JsonObject sevkiyatOnay(JsonObject p) {
        JsonObject sip = siparis(i(p, "belgeno"));
        boolean durum = s(p, "durum").equalsIgnoreCase("true") && sip.get("onay").getAsBoolean();
        List<String> nolar = new ArrayList<>();
        for (JsonObject sat : satirlar(sip))
            if (s(p, "grup").equalsIgnoreCase("true") || i(sat, "sepetNo") == i(p, "urno")) {
                sat.addProperty("onay", durum);
                if (!durum)
                    sat.addProperty("sevk", kalan(sat));
                nolar.add(String.valueOf(i(sat, "sepetNo")));
            }
        if (nolar.isEmpty())
            throw new Veri.Hata(404, "Satır bulunamadı: " + i(p, "urno"));
        return result(durum ? 1 : 0, String.join(",", nolar), tutar(sip));
    }

    JsonObject sevkiyatAdet(int belgeId, int sepetNo, double adet) {
        JsonObject sip = siparis(belgeId);
        for (JsonObject sat : satirlar(sip))
            if (i(sat, "sepetNo") == sepetNo) {
                if (!sat.get("onay").getAsBoolean() || adet < 0 || adet > kalan(sat) + 1e-9)
                    return result(0, "Miktar kabul edilmedi.", tutar(sip));
                sat.addProperty("sevk", adet);
                return result(1, String.valueOf(sepetNo), tutar(sip));
            }
        throw new Veri.Hata(404, "Satır bulunamadı: " + sepetNo);
    }

    JsonObject sevkiyatTutar(int belgeId) {
        return result(1, "", tutar(siparis(belgeId)));
    }

    /** The ticked lines leave the depot's stock, or go out on a waybill or an invoice; then they are unticked. */
    JsonObject sevkiyatIslem(String islem, int belgeId) {
        JsonObject sip = siparis(belgeId);
        int sayi = 0;
        for (JsonObject sat : satirlar(sip)) {
            if (!sat.get("onay").getAsBoolean() || d(sat, "sevk") <= 0)
                continue;
            if (islem.equals("depolastir"))
                veri.stokDegis(i(sat, "urunNo"), s(veri.bul("tburun", "ur_no", i(sat, "urunNo")), "ur_kullbirim"), -d(sat, "sevk"));
            else {
                String alan = islem.equals("irsaliyelestir") ? "irsaliye" : "fatura";
                sat.addProperty(alan, d(sat, alan) + d(sat, "sevk"));
            }
            sat.addProperty("onay", false);
            sat.addProperty("sevk", kalan(sat));
            sayi++;
        }
        return result(sayi > 0 ? 1 : 0, sayi > 0 ? sayi + " satır işlendi." : "Onaylı satır yok.", tutar(sip));
    }
}
