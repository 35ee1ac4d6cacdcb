package com.elvario.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.modules.Urun.UrunTest;
import com.elvario.serial.UartFtdi;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Weighing on the FTDI scale, the EAN-13 weight barcode and its label on the serial printer. */
@RunWith(RobolectricTestRunner.class)
public class TeraziTest extends UygulamaTesti {
    static final String TERAZI = "/dev/bus/usb/001/002";

    /** The scale: an FTDI device named "cache" in the settings. */
    static void teraziTak(Context context) {
        UartFtdi.toRead.clear();
        UartFtdi.written.clear();
        ftdiTak(TERAZI);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wp_terazi", "cache").commit();
    }

    static void teraziCevap(String cevap) {
        cihazCevap(TERAZI, cevap);
    }

    @Test
    public void tartVeEtiketYazdir() throws Exception {
        ElvarioActivity elvario = girisVeVeriAl();
        teraziTak(context);
        File yazici = new File(context.getCacheDir(), "COM_terazi_yazici");
        assertTrue(yazici.createNewFile());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wp_adisyon1_seri", yazici.getPath()).putString("wp_terazi_dizayn", "2").commit();
        elvario.findViewById(R.id.btnTerazi).performClick();
        Terazi terazi = ac(Terazi.class, baslatilan(elvario, Terazi.class));
        RecyclerView rv = terazi.findViewById(R.id.rvUrun);
        // the group Manav, then its product Domates (GRAMAJ)
        hucre(rv, "Manav").performClick();
        teraziCevap("ST,GS,+  1.250kg\r\n");
        hucre(rv, "Domates").performClick();
        TextView sonuc = terazi.findViewById(R.id.txtSonuc);
        bekle("tartım", () -> sonuc.getText().toString().equals("Domates 1.250 KG 31.56 ₺"));
        assertTrue(new String(UartFtdi.written.get(TERAZI).toByteArray()).startsWith(";001R\r\n"));
        bekle("etiket", () -> {
            String s = UrunTest.oku(yazici);
            return s.contains("Domates") && s.contains("1.250 x 25.25 = 31.56 TL") && s.contains("2710001012503");
        });
    }

    /** The detail dialog takes only a weight the scale can give: no negative or unreadable reply. */
    @Test
    public void gecersizAgirlikAlinmaz() throws Exception {
        ElvarioActivity elvario = girisVeVeriAl();
        teraziTak(context);
        File yazici = new File(context.getCacheDir(), "COM_terazi_yazici");
        assertTrue(yazici.createNewFile());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("urun_ayrinti_goster", true)
                .putString("wp_adisyon1_seri", yazici.getPath()).putString("wp_terazi_dizayn", "2").commit();
        elvario.findViewById(R.id.btnTerazi).performClick();
        Terazi terazi = ac(Terazi.class, baslatilan(elvario, Terazi.class));
        RecyclerView rv = terazi.findViewById(R.id.rvUrun);
        hucre(rv, "Manav").performClick();
        hucre(rv, "Domates").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View ayrinti = ((DialogFragment) terazi.getSupportFragmentManager().findFragmentByTag("Ürün Ayrıntı")).getView();
        EditText adet = ayrinti.findViewById(R.id.txtAdet);
        for (String cevap : new String[]{"ST,GS,-  0.500kg\r\n", "ERR\r\n"}) {
            teraziCevap(cevap);
            bekle("okuma", () -> UartFtdi.toRead.get(TERAZI).size() == 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals("0.0", adet.getText().toString());
        }
        teraziCevap("ST,GS,+  0.750kg\r\n");
        bekle("tartım", () -> adet.getText().toString().equals("0.75"));
        ayrinti.findViewById(R.id.btnKaydet).performClick();
        assertEquals("Domates 0.750 KG 18.94 ₺", ((TextView) terazi.findViewById(R.id.txtSonuc)).getText().toString());
        bekle("etiket", () -> UrunTest.oku(yazici).contains("2710001007509"));
    }

    /** The cell of the grid showing ad. */
    static View hucre(RecyclerView rv, String ad) {
        rv.measure(0, 0);
        rv.layout(0, 0, 2000, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            TextView t = v.findViewById(R.id.txtUrunAdi);
            if (t != null && t.getText().toString().startsWith(ad)) return v.findViewById(R.id.cvUrun);
        }
        throw new AssertionError("yok: " + ad);
    }
}
