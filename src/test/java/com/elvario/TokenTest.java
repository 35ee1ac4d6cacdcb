package com.elvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.elvario.utils.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The token hand-off with the companion app, and the main menu's servers for waiters and the customer display. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest extends UygulamaTesti {

    @Test
    public void tokenIleGirisVeMobilUygulama() throws Exception {
        String token = sunucu.token("100200", "admin");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context, LoginActivity.class).putExtra("token", token)).setup().get();
        ElvarioActivity elvario = ac(ElvarioActivity.class, baslatilan(login, ElvarioActivity.class));
        Session s = new Session(context);
        assertEquals(token, s.getString("token", null));
        assertEquals(1, s.getInt("personel", 0));
        assertTrue(s.getBoolean("tokenLogin", false));
        bekle("ilk veri alma", () -> new Session(context).getBoolean("ilkVeriAl", false));
        // the next start goes straight to the main menu
        baslatilan(Robolectric.buildActivity(LoginActivity.class).setup().get(), ElvarioActivity.class);

        // no companion app and no store app: the store's web page opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.elvario.mobile");
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), uygulama("tarayici"));
        shadowOf(elvario).clickMenuItem(R.id.elvario);
        assertEquals(web, shadowOf(elvario).getNextStartedActivity().getData());
        // with the companion app: its action, with the session's token
        pm.addResolveInfoForIntent(new Intent("com.elvario.mobile.MAIN_ACTIVITY"), uygulama("com.elvario.mobile"));
        shadowOf(elvario).clickMenuItem(R.id.elvario);
        Intent mobil = shadowOf(elvario).getNextStartedActivity();
        assertEquals("com.elvario.mobile.MAIN_ACTIVITY", mobil.getAction());
        assertEquals(token, mobil.getStringExtra("token"));

        // logging out of a handed-over session shows the login form (no bounce back to the menu)
        shadowOf(elvario).clickMenuItem(R.id.logout);
        assertFalse(ac(LoginActivity.class, baslatilan(elvario, LoginActivity.class)).isFinishing());

        // the restaurant server (:7715) and the customer-display server (:7716) answer on loopback
        assertEquals("{sonuc: -9999}", gonder(7715, "request=yok"));
        assertEquals("{'SONUC':'Parametre Göndermediniz'}", gonder(7716, "a=1"));
    }

    /** Started by another app without a usable token, the login screen still offers its form. */
    @Test
    public void tokensizBaslatmadaGirisFormu() {
        LoginActivity bos = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context, LoginActivity.class).putExtra("kaynak", "mobil")).setup().get();
        assertNotNull(shadowOf((View) bos.findViewById(R.id.btnLogin)).getOnClickListener());

        // a token the server does not know: after the refusal a fresh screen shows the form
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context, LoginActivity.class).putExtra("token", "gecersiz")).setup().get();
        Intent yeni = baslatilan(login, LoginActivity.class);
        assertTrue(login.isFinishing());
        LoginActivity form = ac(LoginActivity.class, yeni);
        assertNotNull(shadowOf((View) form.findViewById(R.id.btnLogin)).getOnClickListener());
        assertFalse(new Session(context).getBoolean("login", false));
    }

    private static ResolveInfo uygulama(String paket) {
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = paket;
        r.activityInfo.name = paket + ".Ana";
        return r;
    }

    private static String gonder(int port, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
