package com.elvario.modules;

import static com.elvario.modules.DokunmatikSatisTest.numpadEnter;
import static com.elvario.modules.DokunmatikSatisTest.parca;
import static com.elvario.modules.DokunmatikSatisTest.yaz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.utils.Session;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Card, mixed, meal-voucher and credit sales of the touch-screen sale, and the document label. */
@RunWith(RobolectricTestRunner.class)
public class DokunmatikOdemeTest extends UygulamaTesti {

    private DokunmatikSatis satis;
    private String belge;

    /** Opens the sale from the main menu and puts the given lines in its basket. */
    private void satisVe(String barkod, int satir) {
        ElvarioActivity elvario = girisVeVeriAl();
        elvario.findViewById(R.id.btnDokunmatik).performClick();
        satis = ac(DokunmatikSatis.class, baslatilan(elvario, DokunmatikSatis.class));
        belge = String.valueOf(new Session(context).getLong("belgeno", 0));
        yaz(satis, barkod);
        bekle("sepet", () -> String.valueOf(satir).equals(tek("select count(*) from tbsepet where sp_belgeid=?", belge)));
    }

    /** The row of the list with a text view showing this text, laid out first (spinners report their choice). */
    static View satir(RecyclerView rv, String metin) {
        for (int n = 0; n < 2; n++) {
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < rv.getChildCount(); i++)
            if (DokunmatikSatisTest.metinler(rv.getChildAt(i)).stream().anyMatch(t -> t.contains(metin))) return rv.getChildAt(i);
        throw new AssertionError("listede yok: " + metin);
    }

    static String durum(String belge) {
        return tek("select bl_durum from tbbelge where bl_id=?", belge);
    }

    @Test
    public void kartTaksitli() {
        satisVe("8690000000043", 1);
        satis.findViewById(R.id.btnKrediKarti).performClick();
        RecyclerView rv = satis.findViewById(R.id.rvSepet);
        satir(rv, "Ziraat POS").performClick();
        // the POS has two plans: its plan list replaces it
        satir(rv, "3 Taksit").performClick();
        parca(satis, "Transfer").findViewById(R.id.buttonOK).performClick();
        assertEquals("A", durum(belge));
        assertEquals("44 1 2", tek("select kk_tutar||' '||kk_posid||' '||kk_planid from tbkredikart where kk_belgeid=?", belge));
        assertEquals(View.GONE, satis.findViewById(R.id.rlBankaPos).getVisibility());
    }

    @Test
    public void karisikOdeme() {
        satisVe("3*8690000000043", 1);
        satis.findViewById(R.id.btnKarisik).performClick();
        View odeme = parca(satis, "Odeme");
        RecyclerView liste = odeme.findViewById(R.id.odemeList);
        // 20 TL cash
        odeme.findViewById(R.id.btnNakit).performClick();
        tutarGir(satir(liste, "132.00"), R.id.txtTutar, "20");
        // 2 USD cash: 65 TL at 32.5
        odeme.findViewById(R.id.btnNakit).performClick();
        View usd = satir(liste, "112.00");
        ((Spinner) usd.findViewById(R.id.spinnerDoviz)).setSelection(1);
        satir(liste, "112.00");
        assertEquals("32.5", ((EditText) usd.findViewById(R.id.txtKur)).getText().toString());
        tutarGir(usd, R.id.txtTutar, "2");
        // still short of the total: refused with the code's message
        odeme.findViewById(R.id.btnKaydet).performClick();
        assertEquals("Satış Tutarı İle Ödenen Tutar Eşit Değil! Toplam: 85.0", ShadowToast.getTextOfLatestToast());
        assertEquals("P", durum(belge));
        // the card takes the 47 TL left, on the POS's first plan
        odeme.findViewById(R.id.btnKrediKarti).performClick();
        satir(liste, "47.00");
        odeme.findViewById(R.id.btnKaydet).performClick();
        assertEquals("A", durum(belge));
        assertEquals("47 1 1", tek("select kk_tutar||' '||kk_posid||' '||kk_planid from tbkredikart where kk_belgeid=?", belge));
        // each cash row keeps its own currency and rate
        assertEquals("20 TL 1, 2 USD 32.5", tek("select group_concat(nk_tutar||' '||nk_birim||' '||nk_kur, ', ') from (select * from tbnakit where nk_belgeid=? order by nk_id)", belge));
    }

    private void tutarGir(View satir, int alan, String deger) {
        satir.findViewById(alan).performClick();
        ((EditText) parca(satis, "Tutar").findViewById(R.id.txtNumpad)).setText(deger);
        numpadEnter(satis, "Tutar");
    }

    @Test
    public void yemekCeki() {
        satisVe("8690000000043", 1);
        satis.findViewById(R.id.btnDiger).performClick();
        popupSec("Yemek Çeki");
        popupSec("Sodexo");
        parca(satis, "Transfer").findViewById(R.id.buttonOK).performClick();
        assertEquals("A", durum(belge));
        assertEquals("2 44", tek("select ychk_ycid||' '||ychk_tutar from tbyemekcekihareket where ychk_satisid=?", belge));
    }

    @Test
    public void veresiyeCariVeEtiket() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wp_terazi_yazici", "wp_adisyon1").putString("wp_adisyon1", "127.0.0.1").commit();
        satisVe("8690000000043", 1);
        // the retail customer: no credit sale offered, and it can't be chosen by hand
        satis.findViewById(R.id.btnDiger).performClick();
        assertFalse(popupOgeleri().contains("Veresiye"));
        popupSec("Cari Seç");
        satir(((RecyclerView) parca(satis, "Cari Liste").findViewById(R.id.rvCari)), "PERAKENDE MÜŞTERİ")
                .findViewById(R.id.cvCari).performClick();
        assertEquals("Perakende carisi seçilemez!", ShadowToast.getTextOfLatestToast());
        satis.findViewById(R.id.btnDiger).performClick();
        popupSec("Cari Seç");
        satir(((RecyclerView) parca(satis, "Cari Liste").findViewById(R.id.rvCari)), "Karşıyaka Mağaza")
                .findViewById(R.id.cvCari).performClick();
        assertEquals("2 2", tek("select bl_crno||' '||bl_crsube from tbbelge where bl_id=?", belge));
        assertTrue(satis.tabLayout.getTabAt(0).getText().toString().startsWith("Yılmaz Gıda Ltd. [Karşıyaka Mağaza]"));
        // the document's barcode label: series 77 and a new number, printed with the amount (the
        // customer's own 5 % came with the conditions applied on the choice)
        try (YaziciDinleyici yazici = new YaziciDinleyici()) {
            StringBuffer etiket = yazici.gelen;
            satis.findViewById(R.id.btnDiger).performClick();
            popupSec("Belge Etiketi Yazdır");
            String no = tek("select bl_seribelgeno||bl_belgeno from tbbelge where bl_id=?", belge);
            assertTrue(no.startsWith("77"));
            bekle("etiket", () -> etiket.indexOf("Tutar:") >= 0);
            assertTrue(etiket.toString(), etiket.indexOf(no) > 0 && etiket.indexOf("Tutar: 41.80 TL") > 0);
        }
        // credit sale: saved with no payment
        satis.findViewById(R.id.btnDiger).performClick();
        popupSec("Veresiye");
        assertEquals("A", durum(belge));
        assertEquals("0 0", tek("select (select count(*) from tbnakit where nk_belgeid=?)||' '||(select count(*) from tbkredikart where kk_belgeid=?)", belge, belge));
        assertTrue(((TextView) satis.findViewById(R.id.txtToplam)).getText().toString().startsWith("0.00"));
    }

    /** The titles of the popup menu shown last. */
    static java.util.List<String> popupOgeleri() {
        return DokunmatikSatisTest.metinler(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }
}
