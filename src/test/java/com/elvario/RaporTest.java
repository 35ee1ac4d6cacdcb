package com.elvario;

import com.elvario.modules.DokunmatikSatis;
import com.elvario.modules.YaziciDinleyici;
import com.elvario.utils.Session;
import static com.elvario.modules.DokunmatikSatisTest.parca;
import static com.elvario.modules.DokunmatikSatisTest.yaz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.elvario.afandaIposPrinter.Printer;
import com.elvario.raporlar.RaporSonuc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** btnRapor's four reports computed from the sales uploaded from the sale screen, shown and printed. */
@RunWith(RobolectricTestRunner.class)
public class RaporTest extends UygulamaTesti {

    private static ListView liste(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = liste(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** Picks a report in btnRapor's menu, presses "Süz" in its criteria dialog (after ayar) and returns the shown text. */
    private RaporSonuc rapor(ElvarioActivity elvario, int sira, String etiket, Consumer<View> ayar) {
        elvario.findViewById(R.id.btnRapor).performClick();
        ListView secenekler = liste(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        secenekler.performItemClick(secenekler.getAdapter().getView(sira, null, secenekler), sira, sira);
        bekle(etiket, () -> elvario.getSupportFragmentManager().findFragmentByTag(etiket) != null);
        View form = ((DialogFragment) elvario.getSupportFragmentManager().findFragmentByTag(etiket)).getView();
        ayar.accept(form);
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.suz, 0);
        RaporSonuc sonuc = ac(RaporSonuc.class, baslatilan(elvario, RaporSonuc.class));
        bekle("rapor", () -> metin(sonuc).length() > 0);
        return sonuc;
    }

    private static String metin(RaporSonuc r) {
        return ((TextView) r.findViewById(R.id.txtRaporSonuc)).getText().toString();
    }

    @Test
    public void dortRaporGosterVeYazdir() throws Exception {
        ElvarioActivity elvario = girisVeVeriAl();
        // 2 Çay and a Tost sold for cash on the sale screen, paid 70
        elvario.findViewById(R.id.btnDokunmatik).performClick();
        DokunmatikSatis ekran = ac(DokunmatikSatis.class, baslatilan(elvario, DokunmatikSatis.class));
        String belge = String.valueOf(new Session(context).getLong("belgeno", 0));
        yaz(ekran, "2*8690000000012");
        yaz(ekran, "8690000000043");
        bekle("sepet", () -> "2".equals(tek("select count(*) from tbsepet where sp_belgeid=?", belge)));
        ekran.findViewById(R.id.btnKaydet).performClick();
        ((EditText) parca(ekran, "Transfer").findViewById(R.id.txtOdenen)).setText("70");
        parca(ekran, "Transfer").findViewById(R.id.buttonOK).performClick();
        assertEquals("A", tek("select bl_durum from tbbelge where bl_id=?", belge));
        VeriGonderTest.gonder(elvario).dismiss();

        RaporSonuc satis = rapor(elvario, 0, "SatisRapor", f -> { });
        String s = metin(satis);
        assertTrue(s, s.startsWith("SATIŞ RAPORU") && s.contains("Çay") && s.contains("Tost") && s.contains("Genel Toplam:    66.00 TL"));

        // Printed to wp_rapor_yazici (by default the first bill printer's address) on port 9100.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wp_adisyon1", "127.0.0.1").commit();
        try (YaziciDinleyici yazici = new YaziciDinleyici()) {
            shadowOf(satis).clickMenuItem(R.id.yazdir);
            bekle("yazdırma", () -> yazici.gelen.indexOf("SATIS RAPORU") >= 0);
        }

        // On an iPOS device the built-in printer prints it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wp_cihaz_tur", "ipos").commit();
        Printer.written.reset();
        shadowOf(satis).clickMenuItem(R.id.yazdir);
        assertTrue(Printer.written.toString(StandardCharsets.ISO_8859_1).contains("SATIS RAPORU"));

        s = metin(rapor(elvario, 1, "GrupÖzetRapor", f -> { }));
        assertTrue(s, s.startsWith("SATIŞ ÖZET RAPORU") && s.contains("Çay(2)") && s.contains("Tost(1)") && s.matches("(?s).*\nNakit +66\\.00.*"));
        s = metin(rapor(elvario, 2, "OzetRapor", f -> { }));
        assertTrue(s, s.startsWith("SATIŞ GRUP ÖZET RAPORU") && s.contains("İçecek(2)") && s.contains("Yiyecek(1)") && s.matches("(?s).*\nNakit +66\\.00.*"));
        s = metin(rapor(elvario, 3, "SatisPrimRapor", f -> { }));
        assertTrue(s, s.startsWith("SATIŞ PRİM RAPORU") && s.contains("Çay"));

        // Criteria: branch 2 (Karşıyaka) has no sales.
        s = metin(rapor(elvario, 0, "SatisRapor", f -> ((Spinner) f.findViewById(R.id.selectSubeDeger)).setSelection(2)));
        assertTrue(s, s.startsWith("SATIŞ RAPORU") && !s.contains("Çay"));
    }
}
