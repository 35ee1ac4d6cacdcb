package com.elvario.modules;

import static com.elvario.modules.DokunmatikSatisTest.numpadEnter;
import static com.elvario.modules.DokunmatikSatisTest.parca;
import static com.elvario.modules.DokunmatikSatisTest.yaz;
import static com.elvario.modules.DokunmatikOdemeTest.satir;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.utils.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sub-total discount (percent and amount) and the sales conditions of the touch-screen sale. */
@RunWith(RobolectricTestRunner.class)
public class IskontoKosulTest extends UygulamaTesti {

    private DokunmatikSatis satis;

    private String toplam() {
        return ((TextView) satis.findViewById(R.id.txtToplam)).getText().toString();
    }

    /** Opens the discount dialog from the menu, taps the field and enters the value on its numpad ("" keeps the text). */
    private View iskonto(int alan, String deger) {
        shadowOf(satis).clickMenuItem(R.id.altIskonto);
        View iskonto = parca(satis, "İskonto");
        iskonto.findViewById(alan).performClick();
        if (!deger.isEmpty()) ((EditText) parca(satis, "Numpad").findViewById(R.id.txtNumpad)).setText(deger);
        numpadEnter(satis, "Numpad");
        return iskonto;
    }

    @Test
    public void altIskontoVeKosullar() {
        ElvarioActivity elvario = girisVeVeriAl();
        elvario.findViewById(R.id.btnDokunmatik).performClick();
        satis = ac(DokunmatikSatis.class, baslatilan(elvario, DokunmatikSatis.class));
        String belge = String.valueOf(new Session(context).getLong("belgeno", 0));
        yaz(satis, "25*8690000000043");
        bekle("tost", () -> "1,100.00 ₺".equals(toplam()));
        // amount: the total shown (grouped, 1,100.00) confirmed as it is changes nothing
        iskonto(R.id.txtIskontoluTutar, "");
        assertEquals("1,100.00 ₺", toplam());
        // percent: the discounted total follows, Kaydet stores it
        View dialog = iskonto(R.id.txtAltIskonto, "10");
        assertEquals("990.00", ((EditText) dialog.findViewById(R.id.txtIskontoluTutar)).getText().toString());
        dialog.findViewById(R.id.btnKaydet).performClick();
        assertEquals("990.00 ₺", toplam());
        // (the basket rows have a txtIskonto too: the one beside the total)
        View toplamSatiri = (View) satis.findViewById(R.id.txtToplam).getParent();
        assertEquals("(İsk: 100.00)", ((TextView) toplamSatiri.findViewById(R.id.txtIskonto)).getText().toString());
        // amount: a new total gives the percent
        iskonto(R.id.txtIskontoluTutar, "880");
        assertEquals("880.00 ₺", toplam());
        assertEquals("20", tek("select round(bl_altiskonto) from tbbelge where bl_id=?", belge).replace(".0", ""));
        // conditions: the seed's rule gives Deniz Otel 10 % on each line once the customer is chosen
        satis.findViewById(R.id.btnDiger).performClick();
        popupSec("Cari Seç");
        satir((RecyclerView) parca(satis, "Cari Liste").findViewById(R.id.rvCari), "Deniz Otel").findViewById(R.id.cvCari).performClick();
        assertEquals("10", tek("select group_concat(sp_iskonto) from tbsepet where sp_belgeid=?", belge).replace(".0", ""));
        assertEquals("792.00 ₺", toplam());
        // "Koşul Kaldır": a line added now gets none; "Koşul Uygula" applies them again
        satis.findViewById(R.id.btnDiger).performClick();
        popupSec("Koşul Kaldır");
        yaz(satis, "8690000000012");
        bekle("çay", () -> "2".equals(tek("select count(*) from tbsepet where sp_belgeid=?", belge)));
        assertEquals("10,0", tek("select group_concat(sp_iskonto) from tbsepet where sp_belgeid=? order by sp_id", belge).replace(".0", ""));
        satis.findViewById(R.id.btnDiger).performClick();
        popupSec("Koşul Uygula");
        assertEquals("10,10", tek("select group_concat(sp_iskonto) from tbsepet where sp_belgeid=? order by sp_id", belge).replace(".0", ""));
        assertEquals("799.92 ₺", toplam());
        // the discount dialog starts from the total after the line discounts (909 net + 90.90 VAT)
        shadowOf(satis).clickMenuItem(R.id.altIskonto);
        assertEquals("999.90", ((TextView) parca(satis, "İskonto").findViewById(R.id.txtTutar)).getText().toString());
    }
}
