package com.elvario;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.elvario.database.DatabaseHelper;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import com.elvario.serial.UartFtdi;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.elvario.utils.Session;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backoffice.BackOffice;

/**
 * Base of the job tests: starts the back-office stand-in on a free loopback port and points the
 * app's settings at it (wtSunucuIp, wtSunucuHttps), as a user would in Settings > Program.
 */
public abstract class UygulamaTesti {
    protected BackOffice sunucu;
    protected Context context;

    @Before
    public void sunucuyuBaslat() throws Exception {
        sunucu = BackOffice.start(0);
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wtSunucuIp", "127.0.0.1:" + sunucu.port())
                .putBoolean("wtSunucuHttps", false)
                .putString("wp_token_url", "http://127.0.0.1:" + sunucu.port() + "/api/token")
                // The push client joins at every main-menu resume: a closed local port, unless a test starts push.PushSunucu
                .putString("wp_websocket", "ws://127.0.0.1:1").commit();
    }

    /** Retrofit calls back on the main thread only when it sees Android's VM: its platform is chosen as on a device. */
    @Before
    public void retrofitCihazdakiGibi() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @After
    public void sunucuyuDurdur() {
        sunucu.stop();
    }

    /** Runs the main looper (where Volley, Retrofit and AsyncTask deliver) until the condition holds. */
    public static void bekle(String ne, BooleanSupplier kosul) {
        long son = System.currentTimeMillis() + 30000;
        while (!kosul.getAsBoolean()) {
            if (System.currentTimeMillis() > son) fail("beklenmedi: " + ne);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started last, waiting for it; null-safe check of its class. */
    public static Intent baslatilan(Activity activity, Class<? extends Activity> tur) {
        final Intent[] intent = new Intent[1];
        bekle(tur.getSimpleName() + " açılması", () -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(tur.getName()))
                intent[0] = i;
            return intent[0] != null;
        });
        return intent[0];
    }

    public static <T extends Activity> T ac(Class<T> tur, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(tur, intent);
        return controller.setup().get();
    }

    /** Clicks the item titled baslik in the popup menu shown last. */
    public static void popupSec(String baslik) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView liste = bul(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int n = 0; n < liste.getAdapter().getCount(); n++)
            if (liste.getAdapter().getItem(n).toString().equals(baslik)) {
                liste.performItemClick(liste, n, n);
                return;
            }
        throw new AssertionError("menüde yok: " + baslik);
    }

    /** The first view of that type in the tree, depth first. */
    public static <T> T bul(View v, Class<T> tur) {
        if (tur.isInstance(v)) return tur.cast(v);
        if (v instanceof ViewGroup)
            for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
                T t = bul(((ViewGroup) v).getChildAt(n), tur);
                if (t != null) return t;
            }
        return null;
    }

    /** The first column of the first row of a query on the app's database. */
    public static String tek(String sql, String... args) {
        try (SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
             Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** An FTDI USB serial device (VID 1027 / PID 24577) with permission; it has no serial number, so the app names it "cache". */
    public static UsbDevice ftdiTak(String ad) {
        UsbDevice cihaz = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(cihaz, "mName", ad);
        ReflectionHelpers.setField(cihaz, "mVendorId", 1027);
        ReflectionHelpers.setField(cihaz, "mProductId", 24577);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(cihaz, true);
        return cihaz;
    }

    /** What the device sends next: the FTDI stand-in hands it to the app's reads. */
    public static void cihazCevap(String ad, String cevap) {
        ByteArrayOutputStream kuyruk = UartFtdi.toRead.computeIfAbsent(ad, k -> new ByteArrayOutputStream());
        synchronized (kuyruk) {
            kuyruk.writeBytes(cevap.getBytes(StandardCharsets.US_ASCII));
        }
    }

    /** Logs in on the login screen, as a user does, and waits for the main menu to open. */
    protected ElvarioActivity girisYap(String musteriNo, String kullanici, String sifre) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtMno)).setText(musteriNo);
        ((EditText) login.findViewById(R.id.txtUserName)).setText(kullanici);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(sifre);
        login.findViewById(R.id.btnLogin).performClick();
        Intent intent = baslatilan(login, ElvarioActivity.class);
        return ac(ElvarioActivity.class, intent);
    }

    /** Logs in as the seed's manager and waits until the first data download has finished. */
    protected ElvarioActivity girisVeVeriAl() {
        ElvarioActivity elvario = girisYap("100200", "admin", "admin123");
        Session session = new Session(context);
        bekle("ilk veri alma", () -> new Session(context).getBoolean("ilkVeriAl", false));
        assertTrue(session.getBoolean("login", false));
        return elvario;
    }
}
