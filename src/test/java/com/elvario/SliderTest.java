package com.elvario;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvario.modules.DokunmatikSatis;
import com.elvario.slider.SliderActivity;
import com.elvario.utils.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** btnSlider's customer display: the slider images, then the basket a sale pushes to it on :7716. */
@RunWith(RobolectricTestRunner.class)
public class SliderTest extends UygulamaTesti {

    @Test
    public void resimlerVeSatisSepeti() throws Exception {
        for (int i = 0; i < 60; i++)  // the main menu listens on :7716; another test run may hold it for a moment
            try (ServerSocket bos = new ServerSocket(7716)) {
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(1000);
            }
        ElvarioActivity elvario = girisVeVeriAl();
        elvario.findViewById(R.id.btnSlider).performClick();
        ActivityController<SliderActivity> ekranKontrol = Robolectric.buildActivity(SliderActivity.class, baslatilan(elvario, SliderActivity.class)).setup();
        SliderActivity ekran = ekranKontrol.get();
        ViewPager resimler = ekran.findViewById(R.id.container);
        bekle("slider resimleri", () -> resimler.getAdapter() != null);
        assertEquals(2, resimler.getAdapter().getCount());
        assertEquals(2, new Session(context).getStringSet("sliders", null).size());

        // The sale screen on this machine pushes its basket to the display's address.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wp_slider_ip", "http://127.0.0.1:7716").commit();
        elvario.findViewById(R.id.btnDokunmatik).performClick();
        DokunmatikSatis satis = ac(DokunmatikSatis.class, baslatilan(elvario, DokunmatikSatis.class));
        EditText arama = satis.findViewById(R.id.txtArama);
        arama.setText("2*8690000000012");
        arama.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        TextView urun = ekran.findViewById(R.id.txtUrunAdi);
        bekle("müşteri ekranında ürün", () -> urun.getText().toString().equals("Çay"));
        assertEquals(View.VISIBLE, ekran.findViewById(R.id.rlFiyat).getVisibility());
        assertEquals(View.GONE, resimler.getVisibility());
        RecyclerView sepet = ekran.findViewById(R.id.listView);
        assertEquals(1, sepet.getAdapter().getItemCount());
        assertEquals(((TextView) satis.findViewById(R.id.txtToplam)).getText().toString(),
                ((TextView) ekran.findViewById(R.id.txtToplam)).getText().toString());

        // once the display is closed, its server no longer hands requests to the closed screen
        ekranKontrol.pause().stop().destroy();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7716/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write("a=1".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("{'SONUC':'Parametre Göndermediniz'}", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
