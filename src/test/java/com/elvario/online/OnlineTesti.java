package com.elvario.online;


import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.modules.DokunmatikSatis;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;


import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;


/** Base of the online-document tests. */
public abstract class OnlineTesti extends UygulamaTesti {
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

}
