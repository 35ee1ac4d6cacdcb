package com.elvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.elvario.afandaIposPrinter.ConsoleIposSeriTest;
import com.elvario.modules.DokunmatikSatis;
import com.elvario.modules.Garson;
import com.elvario.modules.Mutfak;
import com.elvario.modules.Restoran;
import com.elvario.modules.Terazi;
import com.elvario.modules.Urun.UrunList;
import com.elvario.online.sevkiyat.sevketme.SevkEtmeActivity;
import com.elvario.preferences.AppPreferences;
import com.elvario.serial.serialport_api.sample.ConsoleActivity;
import com.elvario.slider.SliderActivity;
import com.elvario.test.Client;
import com.elvario.test.Server;
import com.elvario.utils.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The main menu: each button and menu item opens its module behind the permission digit the code checks. */
@RunWith(RobolectricTestRunner.class)
public class AnaMenuTest extends UygulamaTesti {

    /** The seed's cashier (reports, 1663, off) logs in; the login applies the settings tbwebpossayar holds for her. */
    @Test
    public void kasiyerMenusu() {
        ElvarioActivity elvario = girisYap("100200", "kasiyer", "1234");
        bekle("ilk veri alma", () -> new Session(context).getBoolean("ilkVeriAl", false));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("1", prefs.getString("wp_screen_saver", null));
        assertTrue(prefs.getBoolean("garson_ekran", false));

        acar(elvario, R.id.btnSlider, SliderActivity.class);
        acar(elvario, R.id.btnTerazi, Terazi.class);
        acar(elvario, R.id.btnDokunmatik, DokunmatikSatis.class);
        acar(elvario, R.id.btnClient, Client.class);
        acar(elvario, R.id.btnServer, Server.class);
        reddeder(elvario, R.id.btnRapor, "Bu işlem için yetkiniz yok.");
        elvario.findViewById(R.id.btnUrun).performClick();
        popupSec("Ürün Listesi");
        assertEquals(UrunList.class.getName(), siradaki(elvario).getComponent().getClassName());
        assertEquals(Arrays.asList("Kasa", "Garson", "Mutfak"), restoranMenusu(elvario, "Mutfak"));
        assertEquals(Mutfak.class.getName(), siradaki(elvario).getComponent().getClassName());
        menuAcar(elvario, R.id.action_settings, AppPreferences.class);
        menuAcar(elvario, R.id.sevkiyat, SevkEtmeActivity.class);
        menuAcar(elvario, R.id.IposSeriTest, ConsoleIposSeriTest.class);
        menuAcar(elvario, R.id.seritest, ConsoleActivity.class);
    }

    /** The digits of the session's permission string decide each gate (codes from ElvarioActivity). */
    @Test
    public void yetkiHaneleri() {
        ElvarioActivity elvario = yetkiyle(1660, 1661, 1580, 1584, 1662);
        reddeder(elvario, R.id.btnSlider, "Bu işlem için yetkiniz yok.");
        reddeder(elvario, R.id.btnTerazi, "Bu işlem için yetkiniz yok.");
        reddeder(elvario, R.id.btnDokunmatik, "Dokunmatik Satış için yetkiniz yok.");
        reddeder(elvario, R.id.btnRestoran, "Restoran modülü için yetkiniz yok.");
        assertTrue(acar(elvario, R.id.btnUrun, SliderActivity.class).getBooleanExtra("fiyatGoster", false));

        elvario = yetkiyle(1603, 1702);
        assertEquals(0, restoranMenusu(elvario, "Kasa").size());
        acar(elvario, R.id.btnRestoran, Garson.class);
        acar(elvario, R.id.btnUrun, UrunList.class);

        elvario = yetkiyle(1588, 1662, 1702);
        acar(elvario, R.id.btnRestoran, Restoran.class);
        reddeder(elvario, R.id.btnUrun, "Bu işlem için yetkiniz yok.");

        elvario = yetkiyle(1588, 1603);
        reddeder(elvario, R.id.btnRestoran, "Garson yada kasa yetkiniz yok.");
    }

    /** The main menu of a logged-in user whose permission string has these digits 0 (all others 1). */
    private ElvarioActivity yetkiyle(int... kapali) {
        char[] izin = new char[2000];
        Arrays.fill(izin, '1');
        for (int k : kapali)
            izin[k] = '0';
        Session s = new Session(context);
        s.putBoolean("login", true);
        s.putBoolean("ilkVeriAl", true);
        s.putString("personelizin", new String(izin));
        s.commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("garson_ekran", true).commit();
        return ac(ElvarioActivity.class, new Intent(context, ElvarioActivity.class));
    }

    static Intent siradaki(ElvarioActivity elvario) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(elvario).getNextStartedActivity();
    }

    static Intent acar(ElvarioActivity elvario, int dugme, Class<?> hedef) {
        elvario.findViewById(dugme).performClick();
        Intent i = siradaki(elvario);
        assertEquals(hedef.getName(), i.getComponent().getClassName());
        return i;
    }

    static void menuAcar(ElvarioActivity elvario, int oge, Class<?> hedef) {
        shadowOf(elvario).clickMenuItem(oge);
        assertEquals(hedef.getName(), siradaki(elvario).getComponent().getClassName());
    }

    static void reddeder(ElvarioActivity elvario, int dugme, String mesaj) {
        ShadowToast.reset();
        elvario.findViewById(dugme).performClick();
        assertEquals(mesaj, ShadowToast.getTextOfLatestToast());
        assertNull(siradaki(elvario));
    }

    /** Builds btnRestoran's context menu as a long press would, picks the item so titled; returns the titles. */
    static List<String> restoranMenusu(ElvarioActivity elvario, String baslik) {
        ContextMenuBuilder menu = new ContextMenuBuilder(elvario);
        elvario.findViewById(R.id.btnRestoran).createContextMenu(menu);
        String[] basliklar = new String[menu.size()];
        for (int i = 0; i < menu.size(); i++) {
            basliklar[i] = menu.getItem(i).getTitle().toString();
            if (basliklar[i].equals(baslik))
                elvario.onContextItemSelected(menu.getItem(i));
        }
        return Arrays.asList(basliklar);
    }

}
