package com.elvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.elvario.preferences.AppPreferences;
import com.elvario.serial.UartFtdi;
import com.elvario.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The settings screens, a setting read back by the code that uses it, and the serial device tests. */
@RunWith(RobolectricTestRunner.class)
public class AyarlarTest extends UygulamaTesti {

    private AppPreferences ayarlar;

    /** Opens Settings from the main menu, then taps the header at the given row. */
    private PreferenceFragment bolumAc(ElvarioActivity elvario, int satir) {
        if (ayarlar == null) {
            shadowOf(elvario).clickMenuItem(R.id.action_settings);
            ayarlar = ac(AppPreferences.class, baslatilan(elvario, AppPreferences.class));
        }
        ListView basliklar = ayarlar.getListView();
        assertEquals(7, basliklar.getAdapter().getCount());
        shadowOf(basliklar).performItemClick(satir);
        int kap = ayarlar.getResources().getIdentifier("prefs", "id", "android");
        bekle("bölüm " + satir, () -> ayarlar.getFragmentManager().findFragmentById(kap) instanceof PreferenceFragment);
        return (PreferenceFragment) ayarlar.getFragmentManager().findFragmentById(kap);
    }

    /** Taps the preference's row in its screen's list. */
    private static void dokun(PreferenceFragment bolum, Preference p) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView liste = bolum.getView().findViewById(android.R.id.list);
        for (int i = 0; i < liste.getAdapter().getCount(); i++)
            if (liste.getAdapter().getItem(i) == p) {
                shadowOf(liste).performItemClick(i);
                return;
            }
        throw new AssertionError("satır yok: " + p.getKey());
    }

    /** Presses "Test Et" on the last "Seri Port Test" question. */
    private static void testEt() {
        List<Dialog> acilanlar = ShadowDialog.getShownDialogs();
        for (int i = acilanlar.size() - 1; i >= 0; i--)
            if (acilanlar.get(i) instanceof AlertDialog && "Seri Port Test".contentEquals(shadowOf((AlertDialog) acilanlar.get(i)).getTitle())) {
                ((AlertDialog) acilanlar.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("test sorusu yok");
    }

    private static String yazilan(String ad) {
        ByteArrayOutputStream b = UartFtdi.written.get(ad);
        return b == null ? "" : b.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void ayarEkranlariVeSunucuAdresi() {
        ElvarioActivity elvario = girisYap("100200", "admin", "admin123");
        String[][] bolumler = {{"wtSunucuIp"}, {"wp_slider_ip"}, {"wp_socket"}, {"wp_adisyon1", "wp_hesap3"},
                {"wp_barcode_okuyucu"}, {"wp_cihaz_tur"}, {"wp_ethernet_dns"}};
        for (int i = bolumler.length - 1; i > 0; i--) {
            PreferenceFragment bolum = bolumAc(elvario, i);
            for (String anahtar : bolumler[i])
                assertNotNull(anahtar, bolum.findPreference(anahtar));
        }

        // Program Ayarları: the server address typed there is what the app's requests go to.
        PreferenceFragment program = bolumAc(elvario, 0);
        EditTextPreference sunucuIp = (EditTextPreference) program.findPreference("wtSunucuIp");
        dokun(program, sunucuIp);
        sunucuIp.getEditText().setText("localhost:" + sunucu.port());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("localhost:" + sunucu.port(), sunucuIp.getSummary());
        assertEquals("http://localhost:" + sunucu.port() + "/", Tools.getUrl(context));
    }

    @Test
    public void seriCihazTestleri() {
        UsbDevice cihaz = ftdiTak("/dev/bus/usb/001/009");
        String ad = cihaz.getDeviceName();
        ElvarioActivity elvario = girisYap("100200", "admin", "admin123");

        // Bill printer 1 switched to serial: its port list offers the USB device, and its test prints.
        PreferenceFragment yazicilar = bolumAc(elvario, 3);
        ListPreference tur = (ListPreference) yazicilar.findPreference("wp_adisyon1_tur");
        tur.getOnPreferenceChangeListener().onPreferenceChange(tur, "Serial");
        tur.setValue("Serial");
        ListPreference port = (ListPreference) yazicilar.findPreference("wp_adisyon1_seri");
        assertEquals("cache", port.getEntryValues()[1].toString());
        port.setValue("cache");
        dokun(yazicilar, port);
        testEt();
        assertTrue(yazilan(ad).contains(" Elvario test page\n"));

        PreferenceFragment seri = bolumAc(elvario, 4);
        for (String anahtar : new String[]{"wp_yazarkasa", "wp_parakasa", "wp_terazi", "wp_barcode_okuyucu"})
            ((ListPreference) seri.findPreference(anahtar)).setValue("cache");

        UartFtdi.written.remove(ad);
        dokun(seri, seri.findPreference("wp_yazarkasa"));
        testEt();
        assertEquals("271234535125,500\n", yazilan(ad));

        UartFtdi.written.remove(ad);
        dokun(seri, seri.findPreference("wp_parakasa"));
        testEt();
        assertEquals("1b401b700060601b70016060", TestEkranlariTest.hex(UartFtdi.written.get(ad).toByteArray()));

        cihazCevap(ad, "ST,GS,  2.500kg\r\n");
        dokun(seri, seri.findPreference("wp_terazi"));
        testEt();
        bekle("terazi", () -> "ST,GS,  2.500kg\r\n".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(yazilan(ad).endsWith(";001R\r\n"));

        dokun(seri, seri.findPreference("wp_barcode_okuyucu"));
        testEt();
        cihazCevap(ad, "8690000000012\r\n");
        bekle("barkod", () -> "8690000000012\r\n".equals(ShadowToast.getTextOfLatestToast()));
    }
}
