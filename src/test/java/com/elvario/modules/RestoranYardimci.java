package com.elvario.modules;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.database.DatabaseHelper;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.RestoranServer;
import com.elvario.utils.Session;

import org.json.JSONObject;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Shared steps of the restaurant tests (cashier, restaurant server, waiter, kitchen). */
public final class RestoranYardimci {
    private RestoranYardimci() {
    }

    /** Kitchen printers 1-2 and bill printer 1 on loopback (network printers, port 9100), the restaurant server on this machine. */
    static void yazicilariAyarla(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wp_adisyon1", "127.0.0.1").putString("wp_adisyon1_tur", "Network")
                .putString("wp_adisyon2", "127.0.0.1").putString("wp_adisyon2_tur", "Network")
                .putString("wp_hesap1", "127.0.0.1").putString("wp_hesap1_tur", "Network")
                .putString("wp_socket", "127.0.0.1").commit();
    }

    /** The btnRestoran context menu (built only with permissions 1588 and 1603): picks the item titled so. */
    static void restoranMenusu(ElvarioActivity elvario, String baslik) {
        ContextMenuBuilder menu = new ContextMenuBuilder(elvario);
        elvario.findViewById(R.id.btnRestoran).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(baslik))
                elvario.onContextItemSelected(menu.getItem(i));
    }

    /** Sets one digit of the logged-in user's permission string (as login stores it) and reloads it. */
    public static void izin(Context context, int kod, int deger) {
        Session session = new Session(context);
        StringBuilder izinler = new StringBuilder(session.getString("personelizin", ""));
        izinler.setCharAt(kod, (char) ('0' + deger));
        session.putString("personelizin", izinler.toString());
        session.commit();
        Kullanici.init(context);
    }

    /** POSTs the form (name, value, ...) to :7715 as the waiter devices do, waiting on the main looper for the reply. */
    static JSONObject istek(String... alanlar) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < alanlar.length; i += 2) form.add(alanlar[i], alanlar[i + 1]);
        AtomicReference<Object> cevap = new AtomicReference<>();
        new Thread(() -> {
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:7715/").post(form.build()).build()).execute()) {
                cevap.set(new JSONObject(r.body().string()));
            } catch (Exception e) {
                cevap.set(e);
            }
        }).start();
        UygulamaTesti.bekle("sunucu cevabı " + alanlar[1], () -> cevap.get() != null);
        if (cevap.get() instanceof Exception) throw new AssertionError(cevap.get());
        return (JSONObject) cevap.get();
    }

    /**
     * Other test runs on this machine start their own RestoranServer on the fixed port 7715. Makes sure the one
     * answering is this run's: while a foreign one holds the port, waits and listens again (as ElvarioActivity.onResume does).
     */
    static void sunucuBizim(Context context) throws Exception {
        RestoranServer server = RestoranServer.getInstance(context);
        AtomicBoolean geldi = new AtomicBoolean();
        server.setListener((istek, cevap) -> geldi.set(true));
        for (int deneme = 0; deneme < 300 && !geldi.get(); deneme++) {
            for (int i = 0; i < 480; i++) {
                try (Socket s = new Socket("127.0.0.1", 7715)) {
                    break;
                } catch (ConnectException e) {
                    server.start();
                    Thread.sleep(500);
                }
            }
            try {
                istek("request", "yok");
            } catch (AssertionError e) {
                // the other run went away meanwhile
            }
            if (!geldi.get()) Thread.sleep(1000);
        }
        server.setListener(null);
        assertTrue("7715 başka bir test koşusunda", geldi.get());
    }

    /**
     * The restaurant server's device, for the waiter tests: a context whose database is a copy of this one's (taken
     * after the first download), so the waiter's own local copies and deletions stay apart from the server's
     * documents, as on two devices.
     */
    static Context sunucuCihazi(Context context) throws Exception {
        File kaynak = context.getDatabasePath("kwebticari");
        File hedef = new File(kaynak.getParentFile(), "sunucu-kwebticari");
        new DatabaseHelper(context).close();
        Files.copy(kaynak.toPath(), hedef.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new ContextWrapper(context) {
            @Override
            public File getDatabasePath(String name) {
                return new File(kaynak.getParentFile(), "sunucu-" + name);
            }
        };
    }

    /** Scans a barcode into the screen's search field (txtArama + Enter), as a keyboard-wedge reader does. */
    static void barkodOkut(Activity ekran, String barkod) {
        EditText arama = ekran.findViewById(R.id.txtArama);
        arama.setText(barkod);
        arama.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The table card named so on a table map (tutucu). */
    static View masa(RelativeLayout tutucu, String adi) {
        for (int i = 0; i < tutucu.getChildCount(); i++)
            if (((TextView) tutucu.getChildAt(i).findViewById(R.id.txtMasaAdi)).getText().toString().equals(adi))
                return tutucu.getChildAt(i);
        throw new AssertionError(adi);
    }

    /** Finds the card whose txtUrunAdi starts with the text (scrolling the list) and clicks it. */
    static boolean kartTikla(RecyclerView liste, String metin) {
        if (liste.getAdapter() == null) return false;
        for (int i = 0; i < liste.getAdapter().getItemCount(); i++) {
            liste.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = liste.findViewHolderForAdapterPosition(i);
            TextView adi = h == null ? null : h.itemView.findViewById(R.id.txtUrunAdi);
            if (adi != null && adi.getText().toString().startsWith(metin)) {
                h.itemView.findViewById(R.id.cvUrun).performClick();
                return true;
            }
        }
        return false;
    }

    /** Types the staff sales password into the Numpad dialog and presses enter. */
    static void sifreGir(FragmentManager fm, String sifre) {
        shadowOf(Looper.getMainLooper()).idle();
        View numpad = ((DialogFragment) fm.findFragmentByTag("Numpad")).getView();
        ((TextView) numpad.findViewById(R.id.txtNumpad)).setText(sifre);
        numpad.findViewById(R.id.numEnter).performClick();
    }
}
