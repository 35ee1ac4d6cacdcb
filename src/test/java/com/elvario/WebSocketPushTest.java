package com.elvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;

import com.elvario.database.DatabaseHelper;

import org.java_websocket.WebSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import push.PushSunucu;

/** The main menu joins the push server, a "transfer" message refreshes products from the back office, and the link closes with the menu. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketPushTest extends UygulamaTesti {

    double cayFiyati() {
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery(
                "select bi_satisfiyat1 from tburunbirim where bi_barkod='8690000000012'", null)) {
            c.moveToFirst();
            return c.getDouble(0);
        }
    }

    @Test
    public void urunbirimGuncellemesi() throws Exception {
        PushSunucu push = PushSunucu.baslat(0);
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("wp_websocket", "ws://127.0.0.1:" + push.getPort())
                    .putBoolean("wp_stoksatis_guncelle", true).commit();
            ElvarioActivity elvario = girisVeVeriAl();
            bekle("kimlik mesajı", () -> !push.gelenler.isEmpty());
            // the token that the login asked the token service for
            String token = PreferenceManager.getDefaultSharedPreferences(context).getString("WebSocketToken", "");
            assertTrue(token.length() > 0);
            assertEquals("{\"token\":\"" + token + "\",\"app\":\"webposs\"}", push.gelenler.get(0));

            new DatabaseHelper(context).getWritableDatabase().execSQL(
                    "update tburunbirim set bi_satisfiyat1=99 where bi_barkod='8690000000012'");
            ShadowToast.reset();
            push.gonder("{\"type\":\"transfer\",\"data\":\"urunbirim\"}");
            bekle("güncelleme", () -> "Veriler güncellendi.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(10.0, cayFiyati(), 0.001);

            // the server drops the link: the app opens it again and sends its token once more
            int once = push.gelenler.size();
            push.getConnections().forEach(WebSocket::close);
            bekle("yeniden bağlanma", () -> push.gelenler.size() > once);

            // the main menu closes (exit or logout): its link closes and stays closed
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(elvario);
            bekle("bağlantının kapanması", () -> push.getConnections().isEmpty());
            Thread.sleep(1000);
            assertTrue(push.getConnections().isEmpty());
        } finally {
            push.stop();
        }
    }
}
