package com.elvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elvario.modules.DokunmatikSatis;
import com.elvario.utils.ScreenLock;
import com.elvario.utils.Session;
import com.elvario.utils.TokenDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Logout, an expired token back to login, and the screen lock. */
@RunWith(RobolectricTestRunner.class)
public class OturumTest extends UygulamaTesti {

    @Test
    public void cikisVeTokenHatasi() {
        ElvarioActivity elvario = girisVeVeriAl();
        shadowOf(elvario).clickMenuItem(R.id.logout);
        Session s = new Session(context);
        assertFalse(s.getBoolean("login", true));
        LoginActivity login = ac(LoginActivity.class, baslatilan(elvario, LoginActivity.class));
        assertEquals("100200", ((EditText) login.findViewById(R.id.txtMno)).getText().toString());

        // a login elsewhere makes the app's token stale: the next first download is answered "Token hatası."
        girisVeVeriAl();
        sunucu.token("100200", "admin");
        s = new Session(context);
        s.putBoolean("ilkVeriAl", false);
        s.commit();
        elvario = ac(ElvarioActivity.class, new Intent(context, ElvarioActivity.class));
        TokenDialogActivity tokenDialog = ac(TokenDialogActivity.class, baslatilan(elvario, TokenDialogActivity.class));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tokenDialog.isFinishing());
        assertFalse(new Session(context).getBoolean("login", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(tokenDialog).getNextStartedActivity().getComponent().getClassName());
    }

    /** The cashier's wp_screen_saver (1 minute, from tbwebpossayar) locks the sale screen; a staff sales password opens it. */
    @Test
    public void ekranKilidi() {
        ElvarioActivity elvario = girisYap("100200", "kasiyer", "1234");
        bekle("ilk veri alma", () -> new Session(context).getBoolean("ilkVeriAl", false));
        elvario.findViewById(R.id.btnDokunmatik).performClick();
        DokunmatikSatis satis = ac(DokunmatikSatis.class, baslatilan(elvario, DokunmatikSatis.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertNull(shadowOf(satis).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ScreenLock kilit = ac(ScreenLock.class, baslatilan(satis, ScreenLock.class));
        assertTrue(satis.isFinishing());

        sifreGir(kilit, "9999");
        assertEquals("Yanlış şifre girdiniz.", ShadowToast.getTextOfLatestToast());
        assertFalse(kilit.isFinishing());
        sifreGir(kilit, "9876542222");  // long input: its last 4 digits, Mehmet Kaya's
        Intent geri = baslatilan(kilit, DokunmatikSatis.class);
        assertEquals("2", geri.getStringExtra("psno"));
        assertTrue(kilit.isFinishing());

        // the menu item locks at once
        satis = ac(DokunmatikSatis.class, geri);
        shadowOf(satis).clickMenuItem(R.id.screenSaver);
        assertEquals("dokunmatik", baslatilan(satis, ScreenLock.class).getStringExtra("screenLockValue"));
    }

    private static void sifreGir(ScreenLock kilit, String sifre) {
        kilit.findViewById(R.id.imageViewScreenSaver).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtPassword)).setText(sifre);
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
