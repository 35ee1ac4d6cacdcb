package com.elvario.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.dialogs.Numpad;
import com.elvario.online.sevkiyat.sevketme.SevkEtmeActivity;
import com.elvario.online.sevkiyat.sevketme.SevkEtmeSepetActivity;
import com.elvario.utils.TokenDialogActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Shipments from the main menu: the order list, one order's lines, quantities, total, waybill. */
@RunWith(RobolectricTestRunner.class)
public class SevkEtmeTest extends OnlineTesti {

    private JsonObject satirBul(int belgeId, int sepetNo) {
        for (JsonObject s : sunucu.siparisler())
            if (s.get("belgeId").getAsInt() == belgeId)
                for (JsonElement e : s.getAsJsonArray("satirlar"))
                    if (e.getAsJsonObject().get("sepetNo").getAsInt() == sepetNo)
                        return e.getAsJsonObject();
        return null;
    }

    /** The main menu's "Sevkiyat", then the n-th order of the list. */
    private SevkEtmeSepetActivity siparisAc(int n, int satirSayisi) {
        ElvarioActivity elvario = girisVeVeriAl();
        shadowOf(elvario).clickMenuItem(R.id.sevkiyat);
        SevkEtmeActivity liste = ac(SevkEtmeActivity.class, baslatilan(elvario, SevkEtmeActivity.class));
        RecyclerView lv = liste.findViewById(R.id.listView);
        bekleSatir(lv, 3);
        assertTrue(((TextView) satir(lv, 1).findViewById(R.id.txtTitle)).getText().toString().startsWith("Yılmaz Gıda"));
        // 502 is not approved: it does not open
        satir(lv, 1).performClick();
        assertEquals("Sipariş onaylanmamış!", ShadowToast.getTextOfLatestToast());
        satir(lv, n).performClick();
        SevkEtmeSepetActivity sepet = ac(SevkEtmeSepetActivity.class, baslatilan(liste, SevkEtmeSepetActivity.class));
        bekleSatir(sepet.findViewById(R.id.listView), satirSayisi);
        return sepet;
    }

    private static SearchView arama(SevkEtmeSepetActivity sepet) {
        return (SearchView) shadowOf(sepet).getOptionsMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void sevkiyatIrsaliyelestirme() {
        SevkEtmeSepetActivity sepet = siparisAc(0, 3);
        RecyclerView sv = sepet.findViewById(R.id.listView);
        TextView tutar = sepet.findViewById(R.id.txtTutar);

        // approve all lines: the total is the ordered quantities
        ((CheckBox) sepet.findViewById(R.id.chkOnayTumu)).performClick();
        bekle("onay", () -> tutar.getText().toString().contains("357.50"));
        assertTrue(((CheckBox) satir(sv, 1).findViewById(R.id.chkOnay)).isChecked());

        // Çay by hand: 4, then its barcode adds one
        satir(sv, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Numpad numpad = (Numpad) sepet.getSupportFragmentManager().findFragmentByTag("Numpad");
        ((TextView) numpad.getView().findViewById(R.id.txtNumpad)).setText("4");
        numpad.getView().findViewWithTag("enter").performClick();
        bekle("elle miktar", () -> tutar.getText().toString().contains("297.50"));
        arama(sepet).setQuery("8690000000012", true);
        bekle("barkod", () -> tutar.getText().toString().contains("307.50"));
        assertEquals(5.0, satirBul(501, 2).get("sevk").getAsDouble(), 0.001);

        // waybill: the approved quantities go out, the lines are unticked and reloaded
        shadowOf(sepet).clickMenuItem(R.id.irsaliye);
        bekle("irsaliye", () -> satirBul(501, 2).get("irsaliye").getAsDouble() == 5.0);
        bekleSatir(sv, 3);
        assertFalse(((CheckBox) satir(sv, 1).findViewById(R.id.chkOnay)).isChecked());
        assertEquals(24.0, satirBul(501, 1).get("irsaliye").getAsDouble(), 0.001);
    }

    @Test
    public void barkodYokVeTokenHatasi() {
        SevkEtmeSepetActivity sepet = siparisAc(2, 2);
        RecyclerView sv = sepet.findViewById(R.id.listView);

        // a line not approved takes no quantity by hand; an unknown barcode is reported
        satir(sv, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sepet.getSupportFragmentManager().findFragmentByTag("Numpad"));
        arama(sepet).setQuery("8690000000999", true);
        assertEquals("Barkod bulunamadı.", ShadowToast.getTextOfLatestToast());

        // with the token gone, approving a line is refused and the login is offered
        sunucu.token("100200", "admin");
        satir(sv, 0).findViewById(R.id.chkOnay).performClick();
        bekle("hata", () -> "Token hatası.".equals(ShadowToast.getTextOfLatestToast()));
        baslatilan(sepet, TokenDialogActivity.class);
        assertFalse(satirBul(503, 5).get("onay").getAsBoolean());
    }
}
