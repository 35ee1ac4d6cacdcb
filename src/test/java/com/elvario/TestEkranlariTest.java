package com.elvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.elvario.afandaIposPrinter.ConsoleIposSeriTest;
import com.elvario.afandaIposPrinter.Printer;
import com.elvario.dialogs.Keypad;
import com.elvario.serial.UartFtdi;
import com.elvario.serial.serialport_api.sample.ConsoleActivity;
import com.elvario.test.Client;
import com.elvario.test.Server;
import com.elvario.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The test screens reached from the main menu and the Client/Server buttons. */
@RunWith(RobolectricTestRunner.class)
public class TestEkranlariTest extends UygulamaTesti {

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    @Test
    public void iposSeriTestYaziciVeKasa() {
        ElvarioActivity elvario = girisYap("100200", "admin", "admin123");
        shadowOf(elvario).clickMenuItem(R.id.IposSeriTest);
        ConsoleIposSeriTest ekran = ac(ConsoleIposSeriTest.class, baslatilan(elvario, ConsoleIposSeriTest.class));
        Printer.written.reset();
        ekran.findViewById(R.id.btnIposSeriTest).performClick();
        bekle("test sayfası", () -> Printer.written.toString(StandardCharsets.ISO_8859_1).contains("\u001dVA"));
        assertTrue(Printer.written.toString(StandardCharsets.ISO_8859_1).contains("Elvario Test Sayfas"));
        Printer.written.reset();
        ekran.findViewById(R.id.btnIposParaKasasiAc).performClick();
        bekle("kasa açma", () -> Printer.written.size() == 12);
        assertEquals("1b7000281b70001c1b46001c", hex(Printer.written.toByteArray()));
    }

    @Test
    public void seriKonsolTartVeYazdir() {
        UsbDevice cihaz = ftdiTak("/dev/bus/usb/001/007");
        ElvarioActivity elvario = girisYap("100200", "admin", "admin123");
        shadowOf(elvario).clickMenuItem(R.id.seritest);
        ConsoleActivity konsol = ac(ConsoleActivity.class, baslatilan(elvario, ConsoleActivity.class));
        Spinner spinner = konsol.findViewById(R.id.spinner);
        assertEquals("cache", spinner.getAdapter().getItem(4));
        spinner.setSelection(4);
        ((Switch) konsol.findViewById(R.id.controller)).setChecked(true);
        konsol.findViewById(R.id.tart).performClick();
        konsol.findViewById(R.id.yazdir).performClick();
        bekle("yazılanlar", () -> UartFtdi.written.containsKey(cihaz.getDeviceName())
                && UartFtdi.written.get(cihaz.getDeviceName()).toString().equals(";001R\r\nExample Test\r\n"));
        ByteArrayOutputStream cevap = UartFtdi.toRead.computeIfAbsent(cihaz.getDeviceName(), k -> new ByteArrayOutputStream());
        synchronized (cevap) {
            cevap.writeBytes("ST,GS,  1.250kg\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        EditText alinan = konsol.findViewById(R.id.EditTextReception);
        bekle("terazi cevabı", () -> alinan.getText().toString().contains("1.250kg"));
        ((Switch) konsol.findViewById(R.id.controller)).setChecked(false);
    }

    @Test
    public void soketIstemciVeSunucu() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wp_test_sunucu_ip", "127.0.0.1").commit();
        ElvarioActivity elvario = girisYap("100200", "admin", "admin123");
        String satir;
        try (ServerSocket sunucuUcu = new ServerSocket(6060)) {
            sunucuUcu.setSoTimeout(30000);
            elvario.findViewById(R.id.btnClient).performClick();
            ActivityController<Client> istemciEkrani = Robolectric.buildActivity(Client.class, baslatilan(elvario, Client.class)).setup();
            Client istemci = istemciEkrani.get();
            try (Socket s = sunucuUcu.accept()) {
                s.setSoTimeout(30000);
                Button gonder = (Button) ((ViewGroup) ((ViewGroup) istemci.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
                gonder.performClick();
                satir = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
            }
            assertEquals(Tools.getIpAddress(), satir);
            try (Socket s = new Socket("127.0.0.1", 5050); PrintWriter w = new PrintWriter(s.getOutputStream(), true)) {
                w.println("Sunucu cevabı");
                bekle("cevap", () -> "Sunucu cevabı".equals(ShadowToast.getTextOfLatestToast()));
            }
            // closing the screen frees its port
            istemciEkrani.pause().stop().destroy();
            new ServerSocket(5050).close();
        }

        elvario.findViewById(R.id.btnServer).performClick();
        Server sunucuEkrani = ac(Server.class, baslatilan(elvario, Server.class));
        try (Socket s = new Socket("127.0.0.1", 6060); PrintWriter w = new PrintWriter(s.getOutputStream(), true)) {
            w.println("{\"ur_adi\":\"Çay\",\"ur_fiyat\":\"11,00\",\"ur_doviz\":\"TL\"}");
            TextView urun = sunucuEkrani.findViewById(R.id.txtUrunAdi);
            bekle("ürün", () -> urun.getText().toString().equals("Çay"));
            assertEquals("11,00 TL", ((TextView) sunucuEkrani.findViewById(R.id.txtFiyat)).getText().toString());
        }
    }

    @Test
    public void argoxKlavye() {
        ElvarioActivity elvario = girisYap("100200", "admin", "admin123");
        shadowOf(elvario).clickMenuItem(R.id.argox);
        bekle("klavye", () -> elvario.getSupportFragmentManager().findFragmentByTag("Test") != null);
        Keypad keypad = (Keypad) elvario.getSupportFragmentManager().findFragmentByTag("Test");
        assertTrue(keypad.isShowing());
        GridLayout tuslar = keypad.getDialog().findViewById(R.id.glKeypad);
        for (String tus : new String[]{"4", "2"})
            for (int i = 0; i < tuslar.getChildCount(); i++)
                if (tuslar.getChildAt(i) instanceof Button && ((Button) tuslar.getChildAt(i)).getText().toString().equals(tus))
                    tuslar.getChildAt(i).performClick();
        assertEquals("42", ((EditText) keypad.getDialog().findViewById(R.id.txtKeypad)).getText().toString());

        // recreated (as on rotation), the screen no longer has a keypad that lost its target
        ActivityController<ElvarioActivity> ekran = Robolectric.buildActivity(ElvarioActivity.class).setup();
        shadowOf(ekran.get()).clickMenuItem(R.id.argox);
        bekle("klavye", () -> ekran.get().getSupportFragmentManager().findFragmentByTag("Test") != null);
        ekran.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ekran.get().getSupportFragmentManager().findFragmentByTag("Test"));
    }
}
