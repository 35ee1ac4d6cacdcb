package com.elvario.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.elvario.database.DatabaseHelper;
import com.elvario.kullanici.Kullanici;
import com.elvario.serial.UartFtdi;
import com.elvario.utils.Session;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The touch-screen sale (and its automatic send) from the main menu's btnDokunmatik, with its error and permission rules. */
@RunWith(RobolectricTestRunner.class)
public class DokunmatikSatisTest extends UygulamaTesti {

    DokunmatikSatis satisAc() {
        ElvarioActivity elvario = girisVeVeriAl();
        elvario.findViewById(R.id.btnDokunmatik).performClick();
        Intent intent = baslatilan(elvario, DokunmatikSatis.class);
        return ac(DokunmatikSatis.class, intent);
    }

    static List<String> izgara(DokunmatikSatis satis) {
        RecyclerView rv = satis.findViewById(R.id.rvUrun);
        List<String> adlar = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.txtUrunAdi);
            if (t != null) adlar.add(t.getText().toString());
        }
        return adlar;
    }

    static void izgaraTikla(DokunmatikSatis satis, String ad) {
        bekle(ad + " ızgarada", () -> izgara(satis).contains(ad));
        RecyclerView rv = satis.findViewById(R.id.rvUrun);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.txtUrunAdi);
            if (t != null && t.getText().toString().equals(ad)) {
                rv.getChildAt(i).findViewById(R.id.cvUrun).performClick();
                return;
            }
        }
    }

    /** The texts of the text views under v (a popup's list shows its items' titles in them). */
    static List<String> metinler(View v) {
        List<String> metin = new ArrayList<>();
        if (v instanceof TextView) metin.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) metin.addAll(metinler(((ViewGroup) v).getChildAt(i)));
        return metin;
    }

    /** The dialog fragment shown under this tag, after the main looper has run. */
    public static View parca(AppCompatActivity a, String etiket) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(etiket)).getView();
    }

    /** Presses enter on the Numpad shown under this tag. */
    static void numpadEnter(AppCompatActivity a, String etiket) {
        parca(a, etiket).findViewById(R.id.numEnterCols).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the basket line at this position: UrunAyrinti opens with its numpad beside it. */
    static View satirAc(DokunmatikSatis satis, int sira) {
        RecyclerView rv = satis.findViewById(R.id.rvSepet);
        bekle("sepet satırı", () -> rv.getAdapter().getItemCount() > sira);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.findViewHolderForAdapterPosition(sira).itemView.findViewById(R.id.cvSepet).performClick();
        return parca(satis, "Ürün Ayrıntı");
    }

    /** The active document's lines: "name quantity unit netprice". */
    List<String> sepet() {
        long belge = new Session(context).getLong("belgeno", 0);
        List<String> satirlar = new ArrayList<>();
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery(
                "select ur_adi, sp_adet, sp_birim, round(sp_fiyat, 4) from tbsepet join tburun on ur_no=sp_urno where sp_belgeid=? order by sp_id",
                new String[]{String.valueOf(belge)})) {
            while (c.moveToNext())
                satirlar.add(c.getString(0) + " " + c.getDouble(1) + " " + c.getString(2) + " " + c.getDouble(3));
        }
        return satirlar;
    }

    /** Types into the search field and presses Enter, as a keyboard-wedge scanner does. */
    public static void yaz(DokunmatikSatis satis, String metin) {
        EditText arama = satis.findViewById(R.id.txtArama);
        arama.setText(metin);
        arama.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }


    /** Stands for the customer display: takes the form the basket is pushed with. */
    static HttpServer ekranDinle(List<String> alinan) throws IOException {
        HttpServer ekran = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ekran.createContext("/", e -> {
            alinan.add(URLDecoder.decode(new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            e.sendResponseHeaders(200, 2);
            e.getResponseBody().write("{}".getBytes());
            e.close();
        });
        ekran.start();
        return ekran;
    }

    @Test
    public void urunEklemeYollari() {
        UsbDevice terazi = ftdiTak("/dev/bus/usb/001/002");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wp_terazi", "cache").commit();
        DokunmatikSatis satis = satisAc();
        izgaraTikla(satis, "İçecek");
        izgaraTikla(satis, "Çay");
        bekle("çay sepette", () -> sepet().size() == 1);
        yaz(satis, "2*8690000000043");
        bekle("tost sepette", () -> sepet().size() == 2);
        // weight label of the scale-label printer: 27 + code 10001 + 01250 g + EAN check digit
        yaz(satis, "2710001012503");
        bekle("domates sepette", () -> sepet().size() == 3);
        // keypad on: text search, then the GRAMAJ product is weighed on the scale
        ((ToggleButton) satis.findViewById(R.id.klavyeToggle)).setChecked(true);
        yaz(satis, "Dom");
        cihazCevap(terazi.getDeviceName(), "ST,GS,+  0.750kg\r\n");
        izgaraTikla(satis, "Domates");
        bekle("tartılan domates sepette", () -> sepet().size() == 4);
        assertEquals(";001R\r\n", UartFtdi.written.get(terazi.getDeviceName()).toString());
        assertEquals("[Çay 1.0 ADET 10.0, Tost 2.0 ADET 40.0, Domates 1.25 KG 25.0, Domates 0.75 KG 25.0]", sepet().toString());
        TextView toplam = satis.findViewById(R.id.txtToplam);
        bekle("toplam 149.50 ₺", () -> toplam.getText().toString().equals("149.50 ₺"));
    }

    @Test
    public void nakitSatisGonderimVeFis() throws Exception {
        List<String> ekrandaki = new CopyOnWriteArrayList<>();
        HttpServer ekran = ekranDinle(ekrandaki);
        try (YaziciDinleyici yazici = new YaziciDinleyici()) {
            StringBuffer basilan = yazici.gelen;
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("wp_otomatik_veri_gonder", true)
                    .putString("wp_yildiz_secenek", "yazdir")
                    .putString("wp_adisyon1", "127.0.0.1")
                    .putString("wp_slider_ip", "http://127.0.0.1:" + ekran.getAddress().getPort()).commit();
            DokunmatikSatis satis = satisAc();
            yaz(satis, "3*8690000000012");
            bekle("çay sepette", () -> sepet().size() == 1);
            bekle("müşteri ekranı", () -> ekrandaki.stream().anyMatch(f -> f.contains("sepet='[{\"urunAdi\":\"Çay\",\"adet\":3.0,\"tutar\":33.0}]'")));
            satis.findViewById(R.id.btnKaydet).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment bilgi = satis.getSupportFragmentManager().findFragmentByTag("Transfer");
            ((EditText) bilgi.getView().findViewById(R.id.txtOdenen)).setText("50");
            assertEquals("17.00", ((EditText) bilgi.getView().findViewById(R.id.txtParaUstu)).getText().toString());
            bilgi.getView().findViewById(R.id.buttonOK).performClick();
            bekle("sunucuya gönderim", () -> sunucu.faturalar().size() == 1);
            assertEquals(33.0, sunucu.faturalar().get(0).get("st_tutar").getAsDouble(), 0.001);
            bekle("fiş basıldı", () -> basilan.indexOf("TOPLAM: 33.00 TL") >= 0);
            assertTrue(ekrandaki.stream().anyMatch(f -> f.contains("PARA ÜSTÜ: 17.00 ₺")));
            assertTrue(sepet().isEmpty());
        } finally {
            ekran.stop(0);
        }
    }

    @Test
    public void satirDuzenleBekletVeDoviz() {
        DokunmatikSatis satis = satisAc();
        yaz(satis, "8690000000029");
        bekle("su sepette", () -> sepet().size() == 1);
        // unit from the line's popup, quantity with +, committed by the numpad's enter
        View ayrinti = satirAc(satis, 0);
        ayrinti.findViewById(R.id.txtBirim).performClick();
        popupSec("KOLI");
        ayrinti.findViewById(R.id.btnArti).performClick();
        numpadEnter(satis, "Padpad");
        assertEquals("[Su 0.5 L 2.0 KOLI 55.0]", sepet().toString());
        // price (VAT included, perm 777) and a description
        ayrinti = satirAc(satis, 0);
        ((EditText) ayrinti.findViewById(R.id.txtAciklama)).setText("Soğuk");
        ayrinti.findViewById(R.id.txtFiyat).performClick();
        ((EditText) ayrinti.findViewById(R.id.txtFiyat)).setText("66");
        numpadEnter(satis, "Padpad");
        assertEquals("[Su 0.5 L 2.0 KOLI 60.0]", sepet().toString());
        assertEquals("Soğuk", tek("select sp_aciklama from tbsepet"));
        assertEquals("132.00 ₺", ((TextView) satis.findViewById(R.id.txtToplam)).getText().toString());
        long bekleyen = new Session(context).getLong("belgeno", 0);
        // hold it: a new empty document, the held one stays as a tab
        satis.findViewById(R.id.btnBeklet).performClick();
        assertTrue(sepet().isEmpty());
        yaz(satis, "8690000000043");
        bekle("tost sepette", () -> sepet().size() == 1);
        assertEquals(2, satis.tabLayout.getTabCount());
        assertEquals(bekleyen + " (132.00 ₺)", satis.tabLayout.getTabAt(0).getText().toString());
        satis.tabLayout.getTabAt(0).select();
        assertEquals("[Su 0.5 L 2.0 KOLI 60.0]", sepet().toString());
        // the document currency, from the total's menu
        ContextMenuBuilder menu = new ContextMenuBuilder(satis);
        satis.findViewById(R.id.txtToplam).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals("USD")) satis.onContextItemSelected(menu.getItem(i));
        assertEquals("USD", tek("select bl_doviz from tbbelge where bl_id=?", String.valueOf(bekleyen)));
        assertEquals("4.06 $", ((TextView) satis.findViewById(R.id.txtToplam)).getText().toString());
        // the line's price in the product's own currency stays 60 TL
        assertEquals("60", tek("select round(sp_urunfiyat, 2) from tbsepet where sp_belgeid=?", String.valueOf(bekleyen)));
    }

    @Test
    public void hataVeYetkiKurallari() {
        DokunmatikSatis satis = satisAc();
        // an empty basket is not paid
        satis.findViewById(R.id.btnKaydet).performClick();
        assertEquals("Fatura sepeti boşken bekletilemez !", ShadowToast.getTextOfLatestToast());
        // "3*" has no barcode after the star: nothing is searched, the text stays
        yaz(satis, "3*");
        assertEquals("3*", ((EditText) satis.findViewById(R.id.txtArama)).getText().toString());
        // a weight label with a wrong check digit is no product: the code is shown in red
        yaz(satis, "2710001012505");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Ürün bulunamadı.", ((EditText) satis.findViewById(R.id.txtArama)).getHint().toString());
        assertEquals("2710001012505\n", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewUnreadBarcodes)).getText().toString());
        assertTrue(sepet().isEmpty());
        // a weighed product typed without a scale comes in at quantity 0, which stops the save
        yaz(satis, "10001");
        bekle("domates sepette", () -> sepet().size() == 1);
        satis.findViewById(R.id.btnKaydet).performClick();
        parca(satis, "Transfer").findViewById(R.id.buttonOK).performClick();
        assertEquals("Sepetinizde adeti sıfır olan ürün bulunduğu için fatura kaydedilemedi. !", ShadowToast.getTextOfLatestToast());
        assertEquals("P", tek("select bl_durum from tbbelge where bl_id=?", String.valueOf(new Session(context).getLong("belgeno", 0))));
        // without discount (776), price (777), discard (770) and star (1602) permissions
        char[] izin = new Session(context).getString("personelizin", "").toCharArray();
        for (int k : new int[]{770, 776, 777, 1602}) izin[k] = '0';
        Session oturum = new Session(context);
        oturum.putString("personelizin", new String(izin));
        oturum.commit();
        Kullanici.init(context);
        shadowOf(satis).clickMenuItem(R.id.altIskonto);
        assertEquals("İskonto için yetkiniz yok.", ShadowToast.getTextOfLatestToast());
        View ayrinti = satirAc(satis, 0);
        ayrinti.findViewById(R.id.txtFiyat).performClick();
        ((EditText) ayrinti.findViewById(R.id.txtFiyat)).setText("99");
        numpadEnter(satis, "Padpad");
        assertEquals("Fiyat Değiştirme yetkiniz yok.", ShadowToast.getTextOfLatestToast());
        assertEquals("[Domates 0.0 KG 25.0]", sepet().toString());
        satis.findViewById(R.id.btnKaydet).performClick();
        assertEquals(View.GONE, parca(satis, "Transfer").findViewById(R.id.btnYildiz).getVisibility());
        parca(satis, "Transfer").findViewById(R.id.buttonCancel).performClick();
        // (the basket rows have a btnSil too: the one beside Beklet)
        ((View) satis.findViewById(R.id.btnBeklet).getParent()).findViewById(R.id.btnSil).performClick();
        assertEquals("Vazgeç yetkiniz yok.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sepet().size());
    }
}
