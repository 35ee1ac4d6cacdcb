package com.elvario.online;

import com.elvario.modules.YaziciDinleyici;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.dialogs.KarisikOdeme;
import com.elvario.online.fatura.FaturaListaActivity;
import com.elvario.utils.TokenDialogActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The online sales list: reprint, send to the cash register, change the payment, cancel. */
@RunWith(RobolectricTestRunner.class)
public class FaturaListaTest extends OnlineTesti {

    @Test
    public void satisListesi() throws Exception {
        com.elvario.ElvarioActivity elvario = girisVeVeriAl();
        satisYukle();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wp_adisyon1", "127.0.0.1").commit();
        FaturaListaActivity liste = digerMenusunden(elvario, "Satışlar", FaturaListaActivity.class);
        RecyclerView lv = liste.findViewById(R.id.faturaListView);
        bekleSatir(lv, 1);
        assertEquals("Yılmaz Gıda Ltd. - 66.00", ((TextView) satir(lv, 0).findViewById(R.id.txtFatura)).getText().toString());

        // reprint: the server's text goes to the network printer
        try (YaziciDinleyici yazici = new YaziciDinleyici()) {
            satir(lv, 0).findViewById(R.id.btnYazdir).performClick();
            bekle("yazdırma", () -> yazici.gelen.indexOf("TOPLAM: 66.00 TL") >= 0);
        }

        // to the cash register
        satir(lv, 0).findViewById(R.id.btnDiger).performClick();
        popupSec("Yazarkasaya Gönder");
        bekle("yazarkasa", () -> sunucu.faturalar().get(0).get("yazarkasa").getAsBoolean());

        // the payment becomes one card payment of the whole amount
        satir(lv, 0).findViewById(R.id.btnOdemeDegistir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KarisikOdeme odeme = (KarisikOdeme) liste.getSupportFragmentManager().findFragmentByTag("Odeme");
        odeme.getView().findViewById(R.id.btnKrediKarti).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        odeme.getView().findViewById(R.id.btnKaydet).performClick();
        bekle("ödeme", () -> sunucu.faturalar().get(0).getAsJsonArray("odemeler").size() == 1);
        JsonObject kart = sunucu.faturalar().get(0).getAsJsonArray("odemeler").get(0).getAsJsonObject();
        assertEquals("Kredi", kart.get("odemeTipi").getAsString());
        assertEquals(66.0, kart.get("tutar").getAsDouble(), 0.001);
        assertEquals(1, kart.get("posid").getAsInt());
        bekle("bildirim", () -> "İşlem tamamlandı.".equals(ShadowToast.getTextOfLatestToast()));

        // cancel (the manager has permission 257): asked, then the row goes
        satir(lv, 0).findViewById(R.id.btnIptal).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bekleSatir(lv, 0);
        assertEquals("I", sunucu.faturalar().get(0).get("durum").getAsString());
    }

    @Test
    public void kasiyerIptalEdemezVeTokenHatasi() throws Exception {
        girisYap("100200", "kasiyer", "1234");
        satisYukle();
        FaturaListaActivity liste = ac(FaturaListaActivity.class, new Intent(context, FaturaListaActivity.class));
        RecyclerView lv = liste.findViewById(R.id.faturaListView);
        bekleSatir(lv, 1);
        // the seed's cashier lacks permission 257
        assertEquals(View.GONE, satir(lv, 0).findViewById(R.id.btnIptal).getVisibility());

        // the session's token is no longer valid: the print text is refused and the login is offered
        sunucu.token("100200", "kasiyer");
        satir(lv, 0).findViewById(R.id.btnYazdir).performClick();
        baslatilan(liste, TokenDialogActivity.class);
        assertEquals("Dizayn alınamadı", ShadowToast.getTextOfLatestToast());
        satir(lv, 0).findViewById(R.id.btnDiger).performClick();
        popupSec("Yazarkasaya Gönder");
        bekle("hata", () -> "Gönderilemedi: Token hatası.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sunucu.faturalar().get(0).get("yazarkasa").getAsBoolean());
    }
}
