package com.elvario.modules.Urun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvario.modules.RestoranYardimci.izin;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.slider.SliderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the price check, weighing and product screens rest on: permission gates, the product form's checks, the stock-pool errors. */
@RunWith(RobolectricTestRunner.class)
public class UrunKurallariTest extends UygulamaTesti {

    private static void toast(String beklenen) {
        assertEquals(beklenen, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void yetkiler() {
        ElvarioActivity elvario = girisVeVeriAl();
        izin(context, 1702, 0);
        elvario.findViewById(R.id.btnUrun).performClick();
        baslatilan(elvario, UrunList.class);
        izin(context, 1662, 0);
        izin(context, 1702, 1);
        elvario.findViewById(R.id.btnUrun).performClick();
        assertTrue(baslatilan(elvario, SliderActivity.class).getBooleanExtra("fiyatGoster", false));
        izin(context, 1702, 0);
        elvario.findViewById(R.id.btnUrun).performClick();
        toast("Bu işlem için yetkiniz yok.");
        izin(context, 1661, 0);
        elvario.findViewById(R.id.btnTerazi).performClick();
        toast("Bu işlem için yetkiniz yok.");
        assertNull(shadowOf(elvario).getNextStartedActivity());

        UrunList liste = ac(UrunList.class, new Intent(context, UrunList.class));
        RecyclerView rv = liste.findViewById(R.id.urunListView);
        bekle("liste", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 6);
        izin(context, 713, 0);
        UrunTest.ilkSatir(rv);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainContent).performClick();
        toast("Ürün düzenlemek için yetkiniz yok.");
        izin(context, 11, 0);
        shadowOf(liste).clickMenuItem(R.id.urunEkle);
        toast("Ürün eklemek için yetkiniz yok.");
        assertNull(shadowOf(liste).getNextStartedActivity());

        UrunEkle duzenle = ac(UrunEkle.class, new Intent(context, UrunEkle.class).putExtra("ur_no", 1));
        izin(context, 717, 0);
        shadowOf(duzenle).clickMenuItem(R.id.urunEkle);
        toast("Birim eklemek için yetkiniz yok.");
        izin(context, 722, 0);
        duzenle.findViewById(R.id.txtFiyat1).performClick();
        toast("Fiyat için için yetkiniz yok.");
        izin(context, 714, 0);
        ((EditText) duzenle.findViewById(R.id.txtUrunAdi)).setText("Çay Demlik");
        duzenle.findViewById(R.id.btnKaydet).performClick();
        toast("Ürün kaydetmek için yetkiniz yok.");
        assertEquals("Çay", tek("select ur_adi from tburun where ur_no=1"));
    }

    @Test
    public void kayitVeStokHavuzuHatalari() {
        girisVeVeriAl();
        UrunEkle ekle = ac(UrunEkle.class, new Intent(context, UrunEkle.class));
        EditText ad = ekle.findViewById(R.id.txtUrunAdi), kod = ekle.findViewById(R.id.txtUrunKodu);
        ekle.findViewById(R.id.btnKaydet).performClick();
        toast("Ürün adı boş geçilemez!");
        ad.setText("Gazoz");
        kod.setText("");
        ekle.findViewById(R.id.btnKaydet).performClick();
        toast("Ürün kodu boş geçilemez!");
        kod.setText("URN100");
        ((EditText) ekle.findViewById(R.id.txtBarkod)).setText("8690000000012");
        ekle.findViewById(R.id.btnKaydet).performClick();
        toast("Bu barkod daha önce eklenmiş.");
        assertEquals("6", tek("select count(*) from tburun"));

        UrunList liste = ac(UrunList.class, new Intent(context, UrunList.class));
        SearchView arama = (SearchView) ((Toolbar) liste.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wp_stokhavuzu_url", "http://127.0.0.1:" + sunucu.port() + "/").commit();
        arama.setQuery("8690000009999", true);
        bekle("havuzda yok", () -> "Hata oluştu.".equals(ShadowToast.getTextOfLatestToast()));
        sunucu.stop();
        arama.setQuery("8690000000081", true);
        bekle("sunucu yok", () -> "Ürün sunucuda bulunamadı.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", tek("select count(*) from tburun"));
    }
}
