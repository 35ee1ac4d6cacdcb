// Stand-in for the app's back-office server, which can't be had: a small HTTP server on loopback
// that answers the app's calls (login, session, table download, uploads, invoices, returns,
// reports, shipments, designs, pictures, the stock pool) from seed.json and what the app uploads.
// Run: java backoffice.BackOffice [port]   (0 or nothing = a free port)
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backoffice.Veri.i;
import static backoffice.Veri.s;

public class BackOffice {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String TOKEN_HATASI = "Token hatası.";

    private final Veri veri;
    private final Islemler islemler;
    private final HttpServer server;
    private final ExecutorService havuz;
    private final List<Yol> yollar = new ArrayList<>();
    private final SecureRandom rastgele = new SecureRandom();

    public static void main(String[] args) throws IOException {
        BackOffice b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backoffice listening on 127.0.0.1:" + b.port());
    }

    /** Binds 127.0.0.1 on the port (0 = a free one) with a fresh copy of the seed data. */
    public static BackOffice start(int port) throws IOException {
        return new BackOffice(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        havuz.shutdownNow();
    }

    /** A valid token for a seed user, as login issues it (for a test that skips the login screen). */
    public String token(String musteriNo, String kullanici) {
        synchronized (veri) {
            for (JsonElement e : veri.seed.getAsJsonArray("kullanicilar")) {
                JsonObject k = e.getAsJsonObject();
                if (s(k, "musteriNo").equals(musteriNo) && s(k, "kullanici").equals(kullanici))
                    return tokenVer(k);
            }
            return null;
        }
    }

    /** Sales invoices the app uploaded, as stored (copies). */
    public List<JsonObject> faturalar() {
        return kopya(veri.faturalar);
    }

    /** Returns saved through the return wizard (copies). */
    public List<JsonObject> iadeler() {
        return kopya(veri.iadeler);
    }

    /** The seed orders with their shipment state (copies). */
    public List<JsonObject> siparisler() {
        return kopya(veri.siparisler);
    }

    /** The transfer logs the app sent (Tools.transferLogStatus), as stored (copies). */
    public List<JsonObject> loglar() {
        return kopya(veri.loglar);
    }

    /** Rows of one download table as now stored, uploads included (copies). */
    public List<JsonObject> tablo(String ad) {
        return kopya(veri.tablolar.get(ad));
    }

    private List<JsonObject> kopya(List<JsonObject> liste) {
        synchronized (veri) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : liste)
                l.add(o.deepCopy());
            return l;
        }
    }

    private BackOffice(int port) throws IOException {
        InputStream in = BackOffice.class.getResourceAsStream("/backoffice/seed.json");
        if (in == null)
            in = new FileInputStream(new File("stubs/backoffice/seed.json"));
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            veri = new Veri(r);
        }
        islemler = new Islemler(veri);
        yollar();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        havuz = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backoffice");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(havuz);
        server.createContext("/", this::karsila);
        server.start();
    }

    // ---- routes: paths are served at the root, as the app's base URL is "http://host:port/" ----

    private interface Islem {
        Object calistir(Istek ist) throws Exception;
    }

    private static class Yol {
        final Pattern desen;
        final boolean tokenli;
        final Islem islem;

        Yol(String desen, boolean tokenli, Islem islem) {
            this.desen = Pattern.compile(desen);
            this.tokenli = tokenli;
            this.islem = islem;
        }
    }

    private void yol(String desen, Islem islem) {
        yollar.add(new Yol(desen, true, islem));
    }

    private void yollar() {
        yollar.add(new Yol("login", false, this::login));
        yollar.add(new Yol("api/token", false, this::login));  // the push token LoginActivity asks for (wp_token_url)
        yollar.add(new Yol("webservis/restful/api/stockpool/([^/]+)/barcode/([^/]+)", false, this::stokHavuzu));
        yollar.add(new Yol("img/(?:.*/)?([^/]+)", false, this::resim));
        yol("kullanici/session/getSession", this::oturum);
        yol("transfer/transfer/tabloAl", ist -> veri.tabloAl(ist.parametre().getAsJsonObject()));
        yol("transfer/transfer/grup", ist -> veri.grupAl(ist.parametre().getAsJsonArray()));
        yol("transfer/transfer/stok", ist -> veri.stokAl(ist.parametre().getAsJsonArray()));
        yol("transfer/transfer/satisFatura", ist -> veri.faturaAl(ist.parametre().getAsJsonArray(), ist.kullanici));
        yol("transfer/transfer/logStatus", ist -> {
            veri.loglar.add(ist.parametre().getAsJsonObject());
            return Veri.sonuc(1);
        });
        yol("transfer/transfer/webPosSliderAl", ist -> {
            JsonObject o = Veri.sonuc(veri.seed.getAsJsonObject("slider").size() > 0 ? 1 : 0);
            o.add("Base64", veri.seed.getAsJsonObject("slider"));
            if (veri.seed.getAsJsonObject("slider").size() == 0)
                o.addProperty("Hata", "Slider resmi eklenmemiş.");
            return o;
        });
        yol("yazdirma/yazdir/etiketDizaynAlBase64", ist -> {
            JsonObject o = Veri.sonuc(1);
            o.add("data", veri.seed.getAsJsonObject("etiketDizaynlari"));
            return o;
        });
        yol("webposs/urun/grupListe", ist -> islemler.grupListe(ist.parametre().getAsJsonObject()));
        yol("webposs/fatura/liste", ist -> islemler.faturaListe(ist.parametre().getAsJsonObject(), ist.kullanici));
        yol("webposs/faturaiptal/(-?\\d+)", ist -> islemler.iptal(ist.sayi(1)));
        yol("webposs/yazarkasagonder/(-?\\d+)", ist -> islemler.yazarKasaGonder(ist.sayi(1)));
        yol("webposs/odemedegis/(-?\\d+)", ist -> islemler.odemeDegis(ist.sayi(1), ist.govdeJson().getAsJsonArray()));
        yol("(yazdir|sonbelgeyazdir|websocketyazdir)/[^/]+/-?\\d+/(-?\\d+)/(-?\\d+)", ist -> islemler.yazdir(ist.m.group(1), ist.sayi(2), ist.sayi(3)));
        yol("webposs/iade/belgeliste", ist -> islemler.iadeBelgeListe(ist.parametre().getAsJsonObject()));
        yol("webposs/iade/sepet/(-?\\d+)/(-?\\d+)", ist -> islemler.iadeSepet(ist.sayi(1), ist.sayi(2)));
        yol("webposs/iade/kaydet", ist -> islemler.iadeKaydet(ist.govdeJson().getAsJsonObject(), ist.kullanici));
        yol("sevkiyat/sevketme/liste", ist -> islemler.sevkiyatListe(ist.parametre().getAsJsonObject()));
        yol("sevkiyat/sevketme/sepetListe/(-?\\d+)", ist -> islemler.sevkiyatSepet(ist.sayi(1)));
        yol("sevkiyat/sevketme/onay", ist -> islemler.sevkiyatOnay(ist.parametre().getAsJsonObject()));
        yol("sevkiyat/sevketme/adetAl/(-?\\d+)/(-?\\d+)/([-0-9.Ee]+)", ist -> islemler.sevkiyatAdet(ist.sayi(1), ist.sayi(2), Double.parseDouble(ist.m.group(3))));
        yol("sevkiyat/sevketme/tutarHesapla/(-?\\d+)/(true|false)", ist -> islemler.sevkiyatTutar(ist.sayi(1)));
        yol("sevkiyat/sevketme/(depolastir|irsaliyelestir|faturalastir)/(-?\\d+)", ist -> islemler.sevkiyatIslem(ist.m.group(1), ist.sayi(2)));
        yol("raporlar/dokunmatik/(satisRapor|satisPrimRapor|ozetRaporUrun|ozetRapor)", ist -> islemler.rapor(ist.m.group(1), ist.parametre().getAsJsonArray()));
    }

    // ---- one request ----

    private static class Istek {
        final HttpExchange ex;
        final Matcher m;
        final String govde;
        final Map<String, String> form = new HashMap<>();
        JsonObject kullanici;

        Istek(HttpExchange ex, Matcher m) throws IOException {
            this.ex = ex;
            this.m = m;
            govde = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String tur = ex.getRequestHeaders().getFirst("Content-Type");
            if (tur != null && tur.startsWith("application/x-www-form-urlencoded"))
                for (String cift : govde.split("&"))
                    if (!cift.isEmpty()) {
                        int n = cift.indexOf('=');
                        form.put(URLDecoder.decode(n < 0 ? cift : cift.substring(0, n), StandardCharsets.UTF_8),
                                n < 0 ? "" : URLDecoder.decode(cift.substring(n + 1), StandardCharsets.UTF_8));
                    }
        }

        /** The form field "parameters" (JSON when param_type=json); an absent one reads as {}. */
        JsonElement parametre() {
            String p = form.get("parameters");
            return p == null || p.isEmpty() ? new JsonObject() : new JsonParser().parse(p);
        }

        JsonElement govdeJson() {
            return new JsonParser().parse(govde);
        }

        int sayi(int grup) {
            return Integer.parseInt(m.group(grup));
        }

        String baslik(String ad) {
            String b = ex.getRequestHeaders().getFirst(ad);
            return b == null ? "" : b.trim();
        }
    }

    private static class Yanit {
        final int kod;
        final String tur;
        final byte[] govde;

        Yanit(int kod, String tur, byte[] govde) {
            this.kod = kod;
            this.tur = tur;
            this.govde = govde;
        }
    }

    private static Yanit json(int kod, JsonElement e) {
        return new Yanit(kod, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    /** One error body every client stack reads: Volley's Sonuc/Hata, OkHttp's and Retrofit's statusCode/message. */
    private static Yanit hata(int kod, int statusCode, String mesaj) {
        JsonObject o = Veri.sonuc(-1);
        o.addProperty("Hata", mesaj);
        o.addProperty("statusCode", statusCode);
        o.addProperty("message", mesaj);
        return json(kod, o);
    }

    private void karsila(HttpExchange ex) throws IOException {
        Yanit y;
        try {
            String yol = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Yol bulunan = null;
            Matcher m = null;
            for (Yol r : yollar) {
                m = r.desen.matcher(yol);
                if (m.matches()) {
                    bulunan = r;
                    break;
                }
            }
            if (bulunan == null) {
                System.err.println("backoffice: unmatched " + ex.getRequestMethod() + " " + ex.getRequestURI());
                y = hata(404, 404, "Bulunamadı: /" + yol);
            } else {
                Istek ist = new Istek(ex, m);
                synchronized (veri) {
                    ist.kullanici = veri.tokenlar.get(ist.baslik("Authorization"));
                    if (bulunan.tokenli && ist.kullanici == null) {
                        y = hata(401, -1, TOKEN_HATASI);
                    } else {
                        Object sonuc = bulunan.islem.calistir(ist);
                        y = sonuc instanceof Yanit ? (Yanit) sonuc : json(200, (JsonElement) sonuc);
                    }
                }
            }
        } catch (Veri.Hata h) {
            y = hata(h.kod, h.kod, h.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            y = hata(500, 500, "Hata oluştu: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", y.tur);
        ex.sendResponseHeaders(y.kod, y.govde.length == 0 ? -1 : y.govde.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(y.govde);
        }
    }

    // ---- login and session ----

    private String tokenVer(JsonObject kullanici) {
        veri.tokenlar.values().remove(kullanici);
        byte[] b = new byte[24];
        rastgele.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        veri.tokenlar.put(token, kullanici);
        return token;
    }

    /** Basic base64("customerNo@user:password"); a refusal starts with "Token", as LoginActivity tells it apart. */
    private Object login(Istek ist) {
        String b = ist.baslik("Authorization");
        String kimlik = "";
        if (b.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                kimlik = new String(Base64.getMimeDecoder().decode(b.substring(6)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                kimlik = "";
            }
        }
        int at = kimlik.indexOf('@'), iki = kimlik.indexOf(':', Math.max(at, 0));
        if (at > 0 && iki > at)
            for (JsonElement e : veri.seed.getAsJsonArray("kullanicilar")) {
                JsonObject k = e.getAsJsonObject();
                if (s(k, "musteriNo").equals(kimlik.substring(0, at)) && s(k, "kullanici").equals(kimlik.substring(at + 1, iki))
                        && s(k, "sifre").equals(kimlik.substring(iki + 1))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("token", tokenVer(k));
                    return o;
                }
            }
        return hata(401, 401, "Token alınamadı: müşteri numarası, kullanıcı adı veya şifre hatalı.");
    }

    private Object oturum(Istek ist) {
        JsonObject k = ist.kullanici, o = veri.seed.getAsJsonObject("oturum").deepCopy();
        for (String ad : new String[]{"personel", "sube", "kasa"})
            o.addProperty(ad, i(k, ad));
        o.addProperty("personeldepo", i(k, "depo"));
        o.addProperty("personelizin", s(k, "personelizin"));
        o.addProperty("sube_sayi", veri.tablolar.get("tbsube").size());
        o.addProperty("resimLink", "http://" + ist.baslik("Host") + "/img/thumbnail/");
        o.addProperty("apiHttps", false);
        o.addProperty("apiServer", "local");
        JsonObject c = Veri.sonuc(1);
        c.add("Session", o);
        return c;
    }

    // ---- the vendor stock pool and pictures (no token) ----

    private Object stokHavuzu(Istek ist) {
        JsonArray havuz = veri.seed.getAsJsonObject("stokHavuzu").getAsJsonArray(ist.m.group(1));
        JsonArray icerik = new JsonArray();
        if (havuz != null)
            for (JsonElement e : havuz)
                if (s(e.getAsJsonObject(), "bi_barkod").equals(ist.m.group(2)))
                    icerik.add(e);
        JsonObject o = new JsonObject();
        o.add("content", icerik);
        return icerik.size() > 0 ? o : json(404, o);
    }

    /** resimLink + "tmb128_"/"tmb256_" + name, the logo under /img/sirket/, group pictures by name. */
    private Object resim(Istek ist) {
        String ad = ist.m.group(1).replaceFirst("^tmb(128|256)_", "");
        JsonElement e = veri.seed.getAsJsonObject("resimler").get(ad);
        if (e == null)
            throw new Veri.Hata(404, "Resim yok: " + ad);
        return new Yanit(200, ad.endsWith(".png") ? "image/png" : "image/jpeg", Base64.getDecoder().decode(e.getAsString()));
    }
}
