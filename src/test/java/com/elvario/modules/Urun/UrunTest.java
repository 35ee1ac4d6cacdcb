package com.elvario.modules.Urun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Session;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Product list, stock-pool look-up, add/edit with group, upload flags, labels. */
@RunWith(RobolectricTestRunner.class)
public class UrunTest extends UygulamaTesti {

    @Test
    public void urunListesiEkleDuzenleEtiket() throws IOException {
        ElvarioActivity elvario = girisVeVeriAl();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wp_stokhavuzu_url", "http://127.0.0.1:" + sunucu.port() + "/").commit();
        elvario.findViewById(R.id.btnUrun).performClick();
        popupSec("Ürün Listesi");
        UrunList liste = ac(UrunList.class, baslatilan(elvario, UrunList.class));
        RecyclerView rv = liste.findViewById(R.id.urunListView);
        bekle("liste", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 6);

        // a barcode not in the shop: fetched from the stock pool and flagged for upload
        SearchView arama = (SearchView) ((Toolbar) liste.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        arama.setQuery("8690000000074", true);
        bekle("stok havuzu", () -> "Ayran 200 ml|AKTAR".equals(tek("select ur_adi||'|'||ur_transfer from tburun where ur_kod='HVZ001'")));
        bekle("arama sonucu", () -> ilkSatir(rv).getText().toString().startsWith("Ayran 200 ml"));

        // a new product with the next code and a group
        shadowOf(liste).clickMenuItem(R.id.urunEkle);
        UrunEkle ekle = ac(UrunEkle.class, baslatilan(liste, UrunEkle.class));
        assertEquals("HVZ002", ((EditText) ekle.findViewById(R.id.txtUrunKodu)).getText().toString());
        ((EditText) ekle.findViewById(R.id.txtUrunAdi)).setText("Gazoz");
        ((EditText) ekle.findViewById(R.id.txtBarkod)).setText("8690000000098");
        ekle.findViewById(R.id.txtGrup).performClick();
        GrupList grupList = ac(GrupList.class, baslatilan(ekle, GrupList.class));
        RecyclerView grv = grupList.findViewById(R.id.grupListView);
        grv.measure(0, 0);
        grv.layout(0, 0, 1000, 1000);
        grv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainContent).performClick();
        assertEquals("Manav", ((EditText) ekle.findViewById(R.id.txtGrup)).getText().toString());
        ekle.findViewById(R.id.btnCategoryAdd).performClick();
        AddCategory kategori = ac(AddCategory.class, baslatilan(ekle, AddCategory.class));
        assertEquals("Manav", ((EditText) kategori.findViewById(R.id.txtTopCategory)).getText().toString());
        ((EditText) kategori.findViewById(R.id.txtCategoryName)).setText("Kuruyemiş");
        kategori.findViewById(R.id.btnSave).performClick();
        assertEquals("3|Stok|AKTAR", tek("select gr_parent_id||'|'||gr_izahat||'|'||gr_transfer from tbgrup where gr_adi='Kuruyemiş'"));
        ekle.findViewById(R.id.btnKaydet).performClick();
        assertEquals("3|AKTAR|8690000000098", tek("select ur_grup||'|'||ur_transfer||'|'||bi_barkod from tburun join tburunbirim on bi_urno=ur_no where ur_kod='HVZ002'"));
        assertTrue(ekle.isFinishing());

        // a product from the server, edited and given a second unit: flagged UPDATE
        arama.setQuery("URN001", true);
        bekle("arama", () -> ilkSatir(rv).getText().toString().startsWith("Çay [URN001]"));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainContent).performClick();
        UrunEkle duzenle = ac(UrunEkle.class, baslatilan(liste, UrunEkle.class));
        ((EditText) duzenle.findViewById(R.id.txtUrunAdi)).setText("Çay Demlik");
        shadowOf(duzenle).clickMenuItem(R.id.urunEkle);
        assertEquals("KG", ((EditText) duzenle.findViewById(R.id.txtBirimTuru)).getText().toString());
        ((EditText) duzenle.findViewById(R.id.txtBarkod)).setText("8690000000104");
        ((EditText) duzenle.findViewById(R.id.txtFiyat1)).setText("400.00");
        duzenle.findViewById(R.id.btnKaydet).performClick();
        assertEquals("Çay Demlik|UPDATE", tek("select ur_adi||'|'||ur_transfer from tburun where ur_no=1"));
        assertEquals("8690000000104|400.00|TL", tek("select bi_barkod||'|'||printf('%.2f', bi_satisfiyat1)||'|'||bi_satisfiyat1doviz from tburunbirim where bi_urno=1 and bi_birim='KG'"));

        // labels: product label, dated label and Argox label, on a serial printer
        File yazici = new File(context.getCacheDir(), "COM_etiket");
        assertTrue(yazici.createNewFile());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wp_adisyon1_seri", yazici.getPath())
                .putString("wp_urun_etiketi_yazici", "wp_adisyon1_seri")
                .putString("wp_miadli_etiket_yazici", "wp_adisyon1_seri").putString("wp_miadli_etiket_dizayn", "3")
                .putString("wp_barkod_yazdir1_dizayn", "6").commit();
        Session session = new Session(context);
        session.putString("dizayn6", new String(Base64.getDecoder().decode(
                "AkwKRDExCkgxNApQRwoxOTExQTEwMDA0MDAwMTB8QHVyX2tvZHwKMTkxMUExMDAwNDAwMTYwfEB1cl9hZGl8CjFlMjIwMzAwMDEwMDAyMHxAYmlfYmFya29kfApFCg==")));
        session.commit();
        // MySQL fields in the product label's design: IF, GROUP_CONCAT and a lowercase date_format
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        db.execSQL("UPDATE tbduzen2 SET dz_alan = ? WHERE dz_id = ?", new Object[]{"if(ur_adi <> '', ur_adi, group_concat(ur_kod))", 2});
        db.execSQL("UPDATE tbduzen2 SET dz_alan = ? WHERE dz_id = ?", new Object[]{"group_concat(bi_barkod)", 3});
        db.execSQL("INSERT INTO tbduzen2 (dz_id, dz_alan, dz_tablo, dz_aciklama, dz_sol, dz_ust, dz_genislik, dz_yukseklik, dz_hizalama, dz_dizaynismi, dz_subeno, dz_dizaynno)"
                + " VALUES (?, ?, 'genel', '', 5, 68, 150, 16, 'left', 'urun', 1, 1)", new Object[]{99, "date_format('now','%d.%m.%Y')"});
        SimpleDateFormat gun = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        gun.setTimeZone(TimeZone.getTimeZone("UTC"));
        String bugun = gun.format(new Date());
        UrunEkle etiket = ac(UrunEkle.class, new Intent(context, UrunEkle.class).putExtra("ur_no", 1));
        etiket.findViewById(R.id.btnYazdir).performClick();
        popupSec("Ürün Etiketi");
        bekle("ürün etiketi", () -> oku(yazici).contains(" Cay Demlik ") && oku(yazici).contains(" 8690000000012 ") && oku(yazici).contains(" " + bugun));

        etiket.findViewById(R.id.btnYazdir).performClick();
        popupSec("Miadlı Ürün Etiketi");
        shadowOf(Looper.getMainLooper()).idle();
        View miadli = ((DialogFragment) etiket.getSupportFragmentManager().findFragmentByTag("Ürün Yazdır")).getView();
        miadli.findViewById(R.id.txtOmur).performClick();
        numpadGir(etiket, "30");
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        String skt = f.format(new Date(System.currentTimeMillis() + 30L * 86400000));
        miadli.findViewById(R.id.btnYazdir).performClick();
        bekle("miadlı etiket", () -> oku(yazici).contains("URT:" + f.format(new Date()) + " SKT:" + skt));

        etiket.findViewById(R.id.btnYazdir).performClick();
        popupSec("Barkod Yazıcı 1 (Prn)");
        shadowOf(Looper.getMainLooper()).idle();
        View argox = ((DialogFragment) etiket.getSupportFragmentManager().findFragmentByTag("Ürün Yazdır")).getView();
        argox.findViewById(R.id.btnYazdir).performClick();
        bekle("argox etiket", () -> oku(yazici).contains("1e22030001000208690000000012"));
        // one field a line: the code and the name each on its own line (the seed's design 6)
        assertTrue(oku(yazici), oku(yazici).contains("1911A1000400010URN001\n1911A1000400160Cay Demlik\n"));
    }

    /** Types deger into the Numpad shown last and presses its enter key. */
    public static void numpadGir(AppCompatActivity a, String deger) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Numpad")).getView();
        ((EditText) v.findViewById(R.id.txtNumpad)).setText(deger);
        v.findViewById(R.id.numEnter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The name view of the list's first row, laid out. */
    static TextView ilkSatir(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtUrunAdi);
    }

    public static String oku(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
