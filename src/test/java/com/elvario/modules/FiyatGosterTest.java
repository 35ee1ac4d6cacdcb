package com.elvario.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.slider.SliderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The price check shows a scanned product's name, VAT-inclusive price and currency symbol. */
@RunWith(RobolectricTestRunner.class)
public class FiyatGosterTest extends UygulamaTesti {

    @Test
    public void fiyatGoster() {
        ElvarioActivity elvario = girisVeVeriAl();
        elvario.findViewById(R.id.btnUrun).performClick();
        popupSec("Fiyat Göster");
        Intent intent = baslatilan(elvario, SliderActivity.class);
        SliderActivity slider = ac(SliderActivity.class, intent);

        FiyatGoster fiyat = okut(slider, "8690000000050");
        assertEquals("Kola 330 ml", ((TextView) fiyat.findViewById(R.id.txtUrunAdi)).getText().toString());
        assertEquals("1.20 $", ((TextView) fiyat.findViewById(R.id.txtUrunFiyati)).getText().toString());

        // a scale label: product code 10001 inside the weight barcode
        fiyat = okut(slider, "2710001012503");
        assertEquals("Domates", ((TextView) fiyat.findViewById(R.id.txtUrunAdi)).getText().toString());
        assertEquals("25.25 ₺", ((TextView) fiyat.findViewById(R.id.txtUrunFiyati)).getText().toString());

        EditText barkod = slider.findViewById(R.id.barcode);
        barkod.setText("1234567");
        barkod.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(shadowOf(slider).getNextStartedActivity());
        assertEquals("Ürün bulunamadı. Lütfen bir yetkili ile iletişime geçiniz", ShadowToast.getTextOfLatestToast());
    }

    private static FiyatGoster okut(SliderActivity slider, String kod) {
        EditText barkod = slider.findViewById(R.id.barcode);
        barkod.setText(kod);
        barkod.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return ac(FiyatGoster.class, baslatilan(slider, FiyatGoster.class));
    }
}
