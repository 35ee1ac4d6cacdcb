package com.elvario.cashregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.database.DatabaseHelper;
import com.elvario.modules.DokunmatikSatis;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import gmp3.droid.printer.HuginPrinter;

/**
 * Pairing with the Hugin register (menu cashregister_pair) and a touch-screen sale sent to it.
 * The register's link lives on like a device's between the tests: the error paths run first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class YazarKasaTest extends UygulamaTesti {

    /** Stands for the register on the network: the port HuginConnectTask fixes. */
    static ServerSocket kasaDinle() throws Exception {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), 4444));
        return s;
    }

    void ayar(String ip, String sicil) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wp_yazarkasa", ip).putString("wp_yazarkasa_sicilno", sicil).commit();
    }

    static String eslestir(ElvarioActivity elvario) {
        ShadowToast.reset();
        shadowOf(elvario).clickMenuItem(R.id.cashregister_pair);
        bekle("yazarkasa cevabı", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void baglantiHatalari() throws Exception {
        ElvarioActivity elvario = girisVeVeriAl();
        try (ServerSocket kasa = kasaDinle()) {
            ayar("127.0.0.1", null);
            assertEquals("Sicil numarası bulunamadı.", eslestir(elvario));
        }
        ayar("127.0.0.1", "FT40012345");
        assertEquals("Yazarkasaya bağlanılamadı.", eslestir(elvario));
        HuginPrinter.commands.clear();
        ayar(null, "FT40012345");
        assertEquals("Yazarkasa IP'si tanımlanmamış", eslestir(elvario));
        assertFalse(HuginPrinter.commands.stream().anyMatch(k -> k.startsWith("TCPConnect")));
    }

    @Test
    public void eslestirVeNakitSatis() throws Exception {
        try (ServerSocket kasa = kasaDinle()) {
            ElvarioActivity elvario = girisVeVeriAl();
            ayar("127.0.0.1", "FT40012345");
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("wp_yazarkasaanlik", true).commit();
            HuginPrinter.commands.clear();
            assertEquals("Yazarkasaya bağlanıldı.", eslestir(elvario));
            assertTrue(HuginPrinter.commands.containsAll(java.util.Arrays.asList("TCPConnect|127.0.0.1|4444", "Connect|FT40012345|")));

            elvario.findViewById(R.id.btnDokunmatik).performClick();
            Intent intent = baslatilan(elvario, DokunmatikSatis.class);
            DokunmatikSatis satis = ac(DokunmatikSatis.class, intent);
            EditText arama = satis.findViewById(R.id.txtArama);
            arama.setText("8690000000012");
            arama.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            bekle("çay sepette", () -> satirSayisi("select 1 from tbsepet") == 1);
            satis.findViewById(R.id.btnKaydet).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment bilgi = satis.getSupportFragmentManager().findFragmentByTag("Transfer");
            bilgi.getView().findViewById(R.id.buttonOK).performClick();

            bekle("fiş kapandı", () -> HuginPrinter.commands.contains("CloseReceipt|false"));
            String belge = HuginPrinter.commands.stream().filter(k -> k.startsWith("PrintJSONDocumentDeptOnly|"))
                    .findFirst().get().substring("PrintJSONDocumentDeptOnly|".length());
            JSONObject fis = new JSONObject(belge);
            JSONObject kalem = fis.getJSONArray("FiscalItems").getJSONObject(0);
            assertEquals("Cay", kalem.getString("Name"));
            assertEquals(11.0, kalem.getDouble("Price"), 0.001);
            assertEquals(2, kalem.getInt("DeptId"));
            assertEquals(11.0, fis.getJSONArray("Payments").getJSONObject(0).getDouble("PaidTotal"), 0.001);
            bekle("satış kaydedildi", () -> satirSayisi("select 1 from tbnakit where nk_tutar=11") == 1);
        }
    }

    int satirSayisi(String sql) {
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }
}
