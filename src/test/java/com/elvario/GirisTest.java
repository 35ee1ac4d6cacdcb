package com.elvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

/** Login on the login screen, then the first data download into SQLite. */
@RunWith(RobolectricTestRunner.class)
public class GirisTest extends UygulamaTesti {
    @Test
    public void girisVeIlkVeriAlma() {
        girisVeVeriAl();
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery("select count(*) from tburun", null)) {
            c.moveToFirst();
            assertEquals(6, c.getInt(0));
        }
        // The product search index is rebuilt; tbwebpossayar rows of another staff member are not applied
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery("select ur_no from tburun_fts where tburun_fts match 'Kola'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(6, c.getInt(0));
        }
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("wp_screen_saver", null));
    }

    /** A token service that answers without a token does not stop the login. */
    @Test
    public void tokensizCevaptaGirisSurer() throws Exception {
        HttpServer servis = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servis.createContext("/", e -> {
            e.sendResponseHeaders(200, 2);
            e.getResponseBody().write("{}".getBytes());
            e.close();
        });
        servis.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("wp_token_url", "http://127.0.0.1:" + servis.getAddress().getPort() + "/").commit();
            girisYap("100200", "admin", "admin123");
            assertTrue(new Session(context).getBoolean("login", false));
        } finally {
            servis.stop(0);
        }
    }

    /** A wrong or empty password is refused with the server's message and no session. */
    @Test
    public void yanlisVeBosSifreReddedilir() {
        for (String sifre : new String[]{"yanlis", ""}) {
            ShadowToast.reset();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.txtMno)).setText("100200");
            ((EditText) login.findViewById(R.id.txtUserName)).setText("admin");
            ((EditText) login.findViewById(R.id.txtPassword)).setText(sifre);
            login.findViewById(R.id.btnLogin).performClick();
            bekle("ret", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Hata:2 Kullanıcı Bilgilerinizi Kontrol Ediniz.Token alınamadı: müşteri numarası, kullanıcı adı veya şifre hatalı.",
                    ShadowToast.getTextOfLatestToast());
            assertFalse(new Session(context).getBoolean("login", false));
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }
}
