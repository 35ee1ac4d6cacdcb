package com.elvario.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.modules.DokunmatikSatis;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import retrofit2.Retrofit;

/**
 * Base of the online-document tests. Retrofit hands its callbacks to the main thread only when it
 * sees Android's VM ("Dalvik"); on the JVM it would call them on OkHttp's threads, racing the
 * screens. So its platform is chosen once as on a device, before anything calls it.
 */
public abstract class OnlineTesti extends UygulamaTesti {
    @Before
    public void retrofitAnaIs() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** A sale of customer 2 (Yılmaz Gıda) sent as the app's upload does: 2 Çay (22.00) + 1 Tost (44.00), unpaid. */
    protected void satisYukle() throws Exception {
        String satis = "[{\"Belge\":{\"client_id\":1,\"st_tarih\":\"" + Tools.NOW(null) + "\",\"st_carino\":2,"
                + "\"st_carisube\":0,\"st_doviz\":\"TL\",\"st_kur\":1,\"st_carikur\":1,\"st_caridoviz\":\"TL\",\"st_personel\":1,"
                + "\"st_belgeno\":\"000123\",\"st_seribelgeno\":\"A\",\"st_uuid\":\"u1\"},\"Sepet\":["
                + "{\"ur_kod\":\"URN001\",\"sp_adet\":2,\"sp_birim\":\"ADET\",\"sp_fiyat\":10,\"sp_kdv\":10,\"sp_iptal\":0},"
                + "{\"ur_kod\":\"URN003\",\"sp_adet\":1,\"sp_birim\":\"ADET\",\"sp_fiyat\":40,\"sp_kdv\":10,\"sp_iptal\":0}],\"Ödeme\":[]}]";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + sunucu.port() + "/transfer/transfer/satisFatura").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", new Session(context).getString("token", ""));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("param_type=json&parameters=" + URLEncoder.encode(satis, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200 || sunucu.faturalar().isEmpty())
            throw new AssertionError("satış yüklenemedi");
    }

    /** Opens the touch-screen sale from the main menu and picks this entry of its "Diğer" menu. */
    protected static <T extends Activity> T digerMenusunden(ElvarioActivity elvario, String baslik, Class<T> tur) {
        elvario.findViewById(R.id.btnDokunmatik).performClick();
        DokunmatikSatis satis = ac(DokunmatikSatis.class, baslatilan(elvario, DokunmatikSatis.class));
        satis.findViewById(R.id.btnDiger).performClick();
        popupSec(baslik);
        return ac(tur, baslatilan(satis, tur));
    }

    /** The row at adapter position n, once laid out. */
    static View satir(RecyclerView liste, int n) {
        bekle("satır " + n, () -> liste.findViewHolderForAdapterPosition(n) != null);
        return liste.findViewHolderForAdapterPosition(n).itemView;
    }

    /** Waits until the list holds this many rows and the loading row is gone. */
    static void bekleSatir(RecyclerView liste, int sayi) {
        bekle(sayi + " satır", () -> liste.getAdapter().getItemCount() == sayi && (sayi == 0
                || liste.findViewHolderForAdapterPosition(sayi - 1) != null
                && liste.findViewHolderForAdapterPosition(sayi - 1).itemView.findViewById(R.id.progressCenter) == null));
    }

    /** Clicks the entry of the popup menu shown last (androidx PopupMenu lists it in a window). */
    static void popupSec(String baslik) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> pencereler = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView liste = bul(pencereler.get(pencereler.size() - 1), ListView.class);
        for (int n = 0; n < liste.getAdapter().getCount(); n++)
            if (liste.getAdapter().getItem(n).toString().equals(baslik)) {
                liste.performItemClick(liste, n, n);
                return;
            }
        throw new AssertionError("menüde yok: " + baslik);
    }

    static <T> T bul(View v, Class<T> tur) {
        if (tur.isInstance(v)) return tur.cast(v);
        if (v instanceof ViewGroup)
            for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
                T t = bul(((ViewGroup) v).getChildAt(n), tur);
                if (t != null) return t;
            }
        return null;
    }
}
