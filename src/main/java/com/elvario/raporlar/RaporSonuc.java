/*
 * Fetches one report from the server and shows it as fixed-width plain text, which the user can
 * also send to a receipt printer. onCreate reads the report key and a JSON filter string from the
 * launching intent, shows a blocking progress dialog and starts a Connect request. Its callback
 * passes the reply to the renderer chosen by the same key. Each renderer appends to the shared
 * text field, and the print menu action later sends that field to a printer. Most renderers build
 * 35-character rows and place each value at a fixed offset with Yazdirma helpers.
 */
package com.elvario.raporlar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elvario.R;
import com.elvario.afandaIposPrinter.Printer;
import com.elvario.utils.Connect;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;
import com.elvario.utils.Yazdirma;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one report per screen. text is filled only by the single renderer that onComplete picks,
 * so the print action prints exactly what is on screen.
 */
public class RaporSonuc extends AppCompatActivity {
    ProgressDialog progressDialog;
    private Context mContext;
    /**
     * Report key from the intent extra "rapor". It picks the toolbar title, is sent with the
     * request, and picks the renderer in onComplete.
     */
    private String rapor;
    /**
     * Raw JSON array string from the intent extra "params". It is sent unchanged with the request,
     * and its first object's deger1, deger2 and kosul fields are read back to build the date line
     * of each formatted report.
     */
    String params;

    /**
     * Report text that the renderers append to and that onOptionsItemSelected prints. It starts
     * empty, so printing before the reply arrives prints nothing.
     */
    private String text = "";
    private String baslik= "";
    /**
     * Scratch buffer that satisRapor uses to collect the amount, tax and grand-total lines of one
     * section before adding them to text.
     */
    private String satisTotal= "";
    /**
     * The launching intent must carry extras with a non-null "rapor", because switching on a null
     * String throws NullPointerException. An unknown key still runs the request, with the title
     * "Raporlar".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapor_sonuc);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle bulunan = this.getIntent().getExtras();
        rapor = bulunan.getString("rapor");
        params = bulunan.getString("params");

        String tas = "";
        switch (rapor){
            case "satisRapor": tas="Satış Raporu"; break;
            case "satisPrimRapor": tas="Satış Prim Raporu"; break;
            case "ozetRaporUrun": tas="X Satış Özet Raporu"; break;
            case "ozetRapor": tas="X Satış Grup Özet Raporu"; break;
            case "kasaRapor": tas="Kasa Raporu"; break;
            default:tas="Raporlar";
        }
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(tas);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Rapor alınıyor. Bekleyiniz!");
        // The dialog cannot be dismissed by the user. Only the dismiss() calls in onComplete and
        // onError remove it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The callback runs after the request started below finishes. Both onComplete and onError
        // dismiss the dialog shown above, which is the only way to close it.
        Connect c = new Connect(this, new Connect.ConnectInterface() {
            @Override
            public void onComplete(JSONObject json) {
                // The reply must carry Sonuc as an integer string, since parseInt is applied to it
                // before anything else. If that throws, the rest of onComplete, including the
                // dismiss, does not run.
                int sonuc = Integer.parseInt(Tools.jsonGet("Sonuc", json));
                // A -1 result only shows the server's Hata message. Rendering still goes ahead
                // with whatever fields the reply has.
                if(sonuc == -1){
                    Toast.makeText(RaporSonuc.this, Tools.jsonGet("Hata", json), Toast.LENGTH_SHORT).show();
                }
                Log.d("Rapor", json.toString());
                // Uses the same keys as the title switch. For any other key no renderer runs and
                // the text view keeps its layout content.
                switch (rapor){
                    case "satisRapor": satisRapor(json);break;
                    case "satisPrimRapor": satisPrimRapor(json);break;
                    case "ozetRaporUrun": ozetRaporUrun(json);break;
                    case "ozetRapor": ozetRapor(json);break;
                    case "kasaRapor": kasaRapor(json);break;

                }
                progressDialog.dismiss();
            }
            @Override
            public void onError(String error) {
                Log.d("Rapor", "error");
                Toast.makeText(RaporSonuc.this, "Rapor Alınamadı.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        // The report key and the raw params string go to the server together, so one key selects
        // both the server report and the local renderer.
        c.setParams("raporlar", "dokunmatik", rapor, this.params, "json");
        c.setTimeout(99999);
        c.requestStart();

    }
    /**
     * Builds a prim table: a title, a date line, a header, one row per entry in "datas", and a
     * total row from the top-level miktar, kdvTutar and kdvPrimTutar. The columns are name at 0
     * (up to 9 characters), count at 10 (width 3), amount at 16 (width 9) and prim at 26 (width
     * 9). The last column covers offsets 26 to 34, which fills the 35-wide row exactly.
     */
    public void satisPrimRapor(JSONObject json){
        String baslangic = null;
        String bitis = null;
        try {
            // Only the first filter object is read. If params is not a JSON array, or lacks the
            // fields, the catch leaves both dates null.
            JSONObject f = new JSONArray(params).getJSONObject(0);
            SimpleDateFormat dt = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
            SimpleDateFormat dt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                // Converts the request format yyyy-MM-dd HH:mm into dd.MM.yyyy HH:mm for display.
                // If deger1 parses but deger2 throws, bitis stays null and only the start date is
                // shown.
                baslangic =  dt.format(dt2.parse(f.getString("deger1")).getTime());
                bitis =  dt.format(dt2.parse(f.getString("deger2")).getTime());
                // An "esittir" condition means a single point rather than a range, so the end date
                // is dropped even though it was parsed.
                if(f.getString("kosul").equalsIgnoreCase("esittir"))
                    bitis = null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TextView txtRaporSonuc = findViewById(R.id.txtRaporSonuc);
        try {
            String miktar = json.getString("miktar");
            String kdvTutar = json.getString("kdvTutar");
            String kdvPrimTutar = json.getString("kdvPrimTutar");
            JSONArray urunler = json.getJSONArray("datas");
            text += "SATIŞ PRİM RAPORU\n";
            // A null bitis prints only the start. If parsing failed entirely, baslangic is null
            // too, and Java string concatenation writes the word null on this line.
            if(bitis == null)
                text += "\n"+baslangic+"\n";
            else
                text += "\n"+baslangic+" - "+bitis+"\n";
            // The header uses the same offsets and widths as the data rows below, so its labels
            // line up with the values.
            String baslik = Yazdirma.str_insert(Yazdirma.repeat(" ", 35), "Stok", 0);
            baslik = Yazdirma.str_insert(baslik, Yazdirma.sinirlama("Miktar", 3, "right"), 10);
            baslik = Yazdirma.str_insert(baslik, Yazdirma.sinirlama("Tutar", 9, "right"), 16);
            baslik = Yazdirma.str_insert(baslik, Yazdirma.sinirlama("Prim", 9, "right"), 26);
            text += "\n" + baslik;
            text += "\n" + Yazdirma.repeat("-", 35);
            for (int i = 0; i < urunler.length(); i++) {
                String satir = Yazdirma.repeat(" ", 35);
                JSONObject urun = urunler.getJSONObject(i);
                String urunAdi = urun.getString("urunAdi");
                // Names are cut to 9 characters so they end at offset 8, leaving offset 9 blank
                // before the count at 10.
                if(urunAdi.length() > 9)
                    urunAdi = urunAdi.substring(0, 9);
                satir = Yazdirma.str_insert(satir, urunAdi, 0);
                satir = Yazdirma.str_insert(satir, Yazdirma.sinirlama(urun.getString("adet"), 3, "right"), 10);
                satir = Yazdirma.str_insert(satir, Yazdirma.sinirlama(urun.getString("kdvTutar"), 9, "right"), 16);
                satir = Yazdirma.str_insert(satir, Yazdirma.sinirlama(urun.getString("kdvPrimTutar"), 9, "right"), 26);
                text += "\n" + satir;
            }
            // The totals come from the reply's own fields, not from adding up the rows.
            text += "\n" + Yazdirma.repeat("-", 35);
            String toplamSatir = "";
            toplamSatir = Yazdirma.str_insert(Yazdirma.repeat(" ", 35), "Toplam", 0);
            toplamSatir = Yazdirma.str_insert(toplamSatir, Yazdirma.sinirlama(miktar, 3, "right"), 10);
            toplamSatir = Yazdirma.str_insert(toplamSatir, Yazdirma.sinirlama(kdvTutar, 9, "right"), 16);
            toplamSatir = Yazdirma.str_insert(toplamSatir, Yazdirma.sinirlama(kdvPrimTutar, 9, "right"), 26);
            text += "\n" + toplamSatir;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        txtRaporSonuc.setText(text);
        Log.d("Rapor**", text);
    }
    /**
     * Builds the sales report in two parts. The first covers sales ("satislar"), with item rows, a
     * Toplam row, then amount, per-rate tax and grand-total lines. The second covers returns
     * ("iadeler") in the same shape. Row columns are name at 0 (up to 15), quantity at 16 (width
     * 3), amount at 22 (width 9) and currency at 32. A missing key throws JSONException, which
     * stops the text at the point reached; whatever was appended so far is still shown.
     */
    public void satisRapor(JSONObject json){
        String baslangic = null;
        String bitis = null;
        try {
            // Same date handling as satisPrimRapor. The filter's first object gives the start and
            // end, and "esittir" keeps only the start.
            JSONObject f = new JSONArray(params).getJSONObject(0);
            SimpleDateFormat dt = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
            SimpleDateFormat dt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            baslangic =  dt.format(dt2.parse(f.getString("deger1")).getTime());
            bitis =  dt.format(dt2.parse(f.getString("deger2")).getTime());
            if(f.getString("kosul").equalsIgnoreCase("esittir"))
                bitis = null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TextView txtRaporSonuc = findViewById(R.id.txtRaporSonuc);
        try {
            // "urunler" and "total" are read before the heading is appended. If either is missing,
            // no sales text is added at all.
            JSONObject satislar = json.getJSONObject("satislar");
            JSONArray satisUrunler = satislar.getJSONArray("urunler");
            JSONObject satisToplamlar = satislar.getJSONObject("total");
            text += "SATIŞ RAPORU\n";
            if(bitis == null)
                text += "\n"+baslangic+"\n";
            else
                text += "\n"+baslangic+" - "+bitis+"\n";
            // The row buffer is reused by the returns loop further down.
            String satir = "";
            for (int i = 0; i < satisUrunler.length(); i++) {
                satir = Yazdirma.repeat(" ", 35);
                JSONObject urun = satisUrunler.getJSONObject(i);
                String urAdi = urun.getString("ur_adi");
                // A 15-character name covers offsets 0 to 14. Offset 15 stays blank, so it cannot
                // touch the quantity at 16.
                if(urAdi.length() > 15)
                    urAdi = urAdi.substring(0, 15);
                satir = Yazdirma.str_insert(satir, urAdi, 0);
                satir = Yazdirma.str_insert(satir, Yazdirma.sinirlama(String.valueOf(urun.getInt("miktar")), 3, "right"), 16);
                satir = Yazdirma.str_insert(satir, Yazdirma.sinirlama(Tools.decimalFormat(urun.getDouble("kdvtutar"), "#,###,###,##0.00"), 9, "right"), 22);
                // Each item prints its own currency code from ur_doviz, while the total rows below
                // always print TL.
                satir = Yazdirma.str_insert(satir, urun.getString("ur_doviz"), 32);
                text+="\n"+satir;
            }
            String satisToplam = "";
            satisToplam = Yazdirma.str_insert(Yazdirma.repeat(" ", 35), "Toplam", 0);
            satisToplam = Yazdirma.str_insert(satisToplam, Yazdirma.sinirlama(String.valueOf(satisToplamlar.getInt("tmiktar")), 3, "right"), 16);
            satisToplam = Yazdirma.str_insert(satisToplam, Yazdirma.sinirlama(Tools.decimalFormat(satisToplamlar.getDouble("ttutar"), "#,###,###,##0.00"), 9, "right"), 22);
            satisToplam = Yazdirma.str_insert(satisToplam, "TL", 32);
            text += "\n" + satisToplam;
            // The summary lines start their labels at 9 and their amounts at 22, the same amount
            // column as the item rows, so the figures stack under one another.
            String satisTutar =Yazdirma.repeat(" ", 35);
            satisTutar = Yazdirma.str_insert(satisTutar, "Tutar:", 9);
            satisTutar = Yazdirma.str_insert(satisTutar, Yazdirma.sinirlama(Tools.decimalFormat(satisToplamlar.getDouble("ttutar"), "#,###,###,##0.00"), 9, "right"), 22);
            satisTutar = Yazdirma.str_insert(satisTutar, "TL", 32);
            // This line starts the satisTotal block with a blank line. The whole block is copied
            // into text only after the tax and grand-total lines have been added.
            this.satisTotal += "\n\n"+satisTutar;
            // Tax lines appear only when the sales total has a "kdvtop" key. The per-rate amounts
            // themselves are read from the "kdvtutar" object, whose keys are rates.
            if(satisToplamlar.has("kdvtop")){
                JSONObject kdv = satisToplamlar.getJSONObject("kdvtutar");
                Iterator<?> keys = kdv.keys();
                while( keys.hasNext() ) {
                    String key = (String) keys.next();
                    // The rate "0" is skipped, so tax-free sales get no tax line.
                    if(key.equalsIgnoreCase("0")) continue;
                    String kdvTutar = Yazdirma.repeat(" ", 35);
                    // The label is placed so that it ends at 22, where the amount starts. A
                    // one-digit rate such as "%8 Kdv Tutar:" (13 characters) goes at 9.
                    kdvTutar = Yazdirma.str_insert(kdvTutar, "%"+key+" Kdv Tutar:", 22 - ("%"+key+" Kdv Tutar:").length());
                    kdvTutar = Yazdirma.str_insert(kdvTutar, Yazdirma.sinirlama(Tools.decimalFormat(kdv.getDouble(key), "#,###,###,##0.00"), 9, "right"), 22);
                    kdvTutar = Yazdirma.str_insert(kdvTutar, "TL", 32);
                    this.satisTotal += "\n"+kdvTutar;
                }
            }
            // The grand total comes from the reply's geneltoplam. It is not computed from the
            // lines above.
            String genToplam = Yazdirma.repeat(" ", 35);
            genToplam = Yazdirma.str_insert(genToplam, "Genel Toplam:", 9);
            genToplam = Yazdirma.str_insert(genToplam, Yazdirma.sinirlama(Tools.decimalFormat(satisToplamlar.getDouble("geneltoplam"), "#,###,###,##0.00"), 9, "right"), 22);
            genToplam = Yazdirma.str_insert(genToplam, "TL", 32);
            this.satisTotal += "\n"+genToplam;
            // The buffer is flushed into text and then emptied. The returns section below can then
            // build its own block in the same field without repeating the sales lines.
            text+=this.satisTotal+"\n\n";
            this.satisTotal = "";
            //End Satışlar
            // iadeler
            JSONObject iadeler = json.getJSONObject("iadeler");
            // The returns heading and rows follow the sales block. They use the same column layout
            // as the sales rows above.
            if(iadeler != null) {
                text+="İADELER\n";
                JSONArray iadeUrunler = iadeler.getJSONArray("urunler");
                JSONObject iadeToplamlar = iadeler.getJSONObject("total");
                for (int i = 0; i < iadeUrunler.length(); i++) {
                    satir = Yazdirma.repeat(" ", 35);
                    JSONObject urun = iadeUrunler.getJSONObject(i);
                    String urAdi = urun.getString("ur_adi");
                    if(urAdi.length() > 15)
                        urAdi = urAdi.substring(0, 15);
                    satir = Yazdirma.str_insert(satir, urAdi, 0);
                    satir = Yazdirma.str_insert(satir, Yazdirma.sinirlama(String.valueOf(urun.getInt("miktar")), 3, "right"), 16);
                    satir = Yazdirma.str_insert(satir, Yazdirma.sinirlama(Tools.decimalFormat(urun.getDouble("kdvtutar"), "#,###,###,##0.00"), 9, "right"), 22);
                    satir = Yazdirma.str_insert(satir, urun.getString("ur_doviz"), 32);
                    text+="\n"+satir;
                }
                String iadeToplam = "";
                iadeToplam = Yazdirma.str_insert(Yazdirma.repeat(" ", 35), "Toplam", 0);
                iadeToplam = Yazdirma.str_insert(iadeToplam, Yazdirma.sinirlama(String.valueOf(iadeToplamlar.getInt("tmiktar")), 3, "right"), 16);
                iadeToplam = Yazdirma.str_insert(iadeToplam, Yazdirma.sinirlama(Tools.decimalFormat(iadeToplamlar.getDouble("ttutar"), "#,###,###,##0.00"), 9, "right"), 22);
                iadeToplam = Yazdirma.str_insert(iadeToplam, "TL", 32);
                text += "\n" + iadeToplam;
                // In the returns summary, the amounts are placed at 23 instead of the 22 used for
                // sales.
                String iadeTutar =Yazdirma.repeat(" ", 35);
                iadeTutar = Yazdirma.str_insert(iadeTutar, "Tutar:", 9);
                iadeTutar = Yazdirma.str_insert(iadeTutar, Yazdirma.sinirlama(Tools.decimalFormat(iadeToplamlar.getDouble("ttutar"), "#,###,###,##0.00"), 9, "right"), 23);
                iadeTutar = Yazdirma.str_insert(iadeTutar, "TL", 32);
                // The returns summary goes into the emptied satisTotal buffer and is added to text
                // after its grand total.
                this.satisTotal += "\n\n"+iadeTutar;
                if(satisToplamlar.has("kdvtop")){
                    JSONObject kdv = iadeToplamlar.getJSONObject("kdvtutar");
                    Iterator<?> keys = kdv.keys();
                    while( keys.hasNext() ) {
                        String key = (String) keys.next();
                        if(key.equalsIgnoreCase("0")) continue;
                        String kdvTutar = Yazdirma.repeat(" ", 35);
                        // In the returns section, tax labels start at a fixed 9 instead of being
                        // right-aligned. For example, "%18 Kdv Tutar:" is 14 characters and covers
                        // 9 to 22, right before the amount at 23.
                        kdvTutar = Yazdirma.str_insert(kdvTutar, "%"+key+" Kdv Tutar:", 9);
                        kdvTutar = Yazdirma.str_insert(kdvTutar, Yazdirma.sinirlama(Tools.decimalFormat(kdv.getDouble(key), "#,###,###,##0.00"), 9, "right"), 23);
                        kdvTutar = Yazdirma.str_insert(kdvTutar, "TL", 32);
                        this.satisTotal += "\n"+kdvTutar;
                    }
                }
                genToplam = Yazdirma.repeat(" ", 35);
                genToplam = Yazdirma.str_insert(genToplam, "Genel Toplam:", 9);
                genToplam = Yazdirma.str_insert(genToplam, Yazdirma.sinirlama(Tools.decimalFormat(iadeToplamlar.getDouble("geneltoplam"), "#,###,###,##0.00"), 9, "right"), 23);
                genToplam = Yazdirma.str_insert(genToplam, "TL", 32);
                this.satisTotal += "\n"+genToplam;
                // The returns block ends the text without the trailing blank lines that follow the
                // sales block.
                text+= this.satisTotal;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Rapor", text);
        txtRaporSonuc.setText(text);
        Log.d("Rapor**", text);
    }
    /**
     * Builds the group summary. It lists one row per group from "grupsatis" with its count and
     * total, then the overall sales total from "grupsatistoplam", then one line per payment type
     * from "kasa", then kasa's own satisToplam. Labels start at 0 and amounts are right-aligned in
     * 13 characters from offset 18, so they end at 30. The date line is derived from params as in
     * the other reports.
     */
    public void ozetRapor(JSONObject json){
        String baslangic = null;
        String bitis = null;
        try {
            JSONObject f = new JSONArray(params).getJSONObject(0);
            SimpleDateFormat dt = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
            SimpleDateFormat dt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            baslangic =  dt.format(dt2.parse(f.getString("deger1")).getTime());
            bitis =  dt.format(dt2.parse(f.getString("deger2")).getTime());
            if(f.getString("kosul").equalsIgnoreCase("esittir"))
                bitis = null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // All three objects are read before the heading is appended. If any one is missing, no
            // group summary text is added.
            JSONArray satisGrup = json.getJSONArray("grupsatis");
            JSONObject kasa = json.getJSONObject("kasa");
            JSONObject satisToplamlar = json.getJSONObject("grupsatistoplam");
            text += "SATIŞ GRUP ÖZET RAPORU\n";
            if(bitis == null)
                text += "\n"+baslangic+"\n";
            else
                text += "\n"+baslangic+" - "+bitis+"\n";
            String satir = "";
            for (int i = 0; i < satisGrup.length(); i++) {
                satir = Yazdirma.repeat(" ", 35);
                JSONObject urun = satisGrup.getJSONObject(i);
                String urAdi = urun.getString("gr_adi");
                // A name is cut to 13 characters and then trimmed before its count is added. For
                // example, a 13-character name with "(123)" takes offsets 0 to 17, right before
                // the amount column at 18.
                if(urAdi.length() > 13)
                    urAdi = urAdi.substring(0, 13);
                satir = Yazdirma.str_insert(satir, urAdi.trim()+"("+urun.getString("adet")+")", 0);
                satir = Yazdirma.str_insert(satir, Yazdirma.sinirlama(urun.getString("geneltoplam"), 13, "right"), 18);
                text+="\n"+satir;
            }
            text+="\n"+Yazdirma.repeat("-", 35);
            // "Satislar Top." comes from grupsatistoplam.topsatis. The final "Toplam" row comes
            // from kasa.satisToplam instead, so the two totals are taken from the server
            // separately.
            String satisToplam = Yazdirma.repeat(" ", 35);
            satisToplam = Yazdirma.str_insert(satisToplam, "Satislar Top.", 0);
            satisToplam = Yazdirma.str_insert(satisToplam, Yazdirma.sinirlama(satisToplamlar.getString("topsatis"), 13, "right"), 18);
            text+="\n"+satisToplam;
            text+="\n"+Yazdirma.repeat("-", 35);
            // All seven kasa fields are read before any payment line is written. If one is
            // missing, none of the payment block appears.
            String nakit = kasa.getString("nakit"),
            yemek = kasa.getString("yemek"),
            odemesiz = kasa.getString("odemesiz"),
            kart = kasa.getString("kart"),
            cek = kasa.getString("cek"),
            senet = kasa.getString("senet"),
            satisToplams = kasa.getString("satisToplam");
            // The payment lines are printed in a fixed order: Nakit, K.Kart, Çek, Senet, Yemek
            // Çeki, Veresiye. The Veresiye line shows the odemesiz field.
            String odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "Nakit", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(nakit, 13, "right"), 18);
            text += "\n" + odeme;
            odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "K.Kart", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(kart, 13, "right"), 18);
            text += "\n" + odeme;
            odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "Çek", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(cek, 13, "right"), 18);
            text += "\n" + odeme;
            odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "Senet", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(senet, 13, "right"), 18);
            text += "\n" + odeme;
            odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "Yemek Çeki", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(yemek, 13, "right"), 18);
            text += "\n" + odeme;
            odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "Veresiye", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(odemesiz, 13, "right"), 18);
            text += "\n" + odeme;
            text+="\n"+Yazdirma.repeat("-", 35);
            satisToplam = Yazdirma.repeat(" ", 35);
            satisToplam = Yazdirma.str_insert(satisToplam, "Toplam", 0);
            satisToplam = Yazdirma.str_insert(satisToplam, Yazdirma.sinirlama(satisToplams, 13, "right"), 18);
            text+="\n"+satisToplam;
            text+="\n"+Yazdirma.repeat("-", 35);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView txtRaporSonuc = findViewById(R.id.txtRaporSonuc);
        txtRaporSonuc.setText(text);
    }
    /**
     * Same layout and kasa block as ozetRapor. Each row, however, shows an item name (ur_adi) read
     * from the same "grupsatis" array, under a different heading.
     */
    public void ozetRaporUrun(JSONObject json){
        String baslangic = null;
        String bitis = null;
        try {
            JSONObject f = new JSONArray(params).getJSONObject(0);
            SimpleDateFormat dt = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
            SimpleDateFormat dt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            baslangic =  dt.format(dt2.parse(f.getString("deger1")).getTime());
            bitis =  dt.format(dt2.parse(f.getString("deger2")).getTime());
            if(f.getString("kosul").equalsIgnoreCase("esittir"))
                bitis = null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The rows are read from the same "grupsatis" key as in the group report. Only the
            // name field differs.
            JSONArray satisUrun = json.getJSONArray("grupsatis");
            JSONObject kasa = json.getJSONObject("kasa");
            JSONObject satisToplamlar = json.getJSONObject("grupsatistoplam");
            text += "SATIŞ ÖZET RAPORU\n";
            if(bitis == null)
                text += "\n"+baslangic+"\n";
            else
                text += "\n"+baslangic+" - "+bitis+"\n";
            String satir = "";
            for (int i = 0; i < satisUrun.length(); i++) {
                satir = Yazdirma.repeat(" ", 35);
                JSONObject urun = satisUrun.getJSONObject(i);
                String urAdi = urun.getString("ur_adi");
                if(urAdi.length() > 13)
                    urAdi = urAdi.substring(0, 13);
                satir = Yazdirma.str_insert(satir, urAdi.trim()+"("+urun.getString("adet")+")", 0);
                satir = Yazdirma.str_insert(satir, Yazdirma.sinirlama(urun.getString("geneltoplam"), 13, "right"), 18);
                text+="\n"+satir;
            }
            text+="\n"+Yazdirma.repeat("-", 35);
            String satisToplam = Yazdirma.repeat(" ", 35);
            satisToplam = Yazdirma.str_insert(satisToplam, "Satislar Top.", 0);
            satisToplam = Yazdirma.str_insert(satisToplam, Yazdirma.sinirlama(satisToplamlar.getString("topsatis"), 13, "right"), 18);
            text+="\n"+satisToplam;
            text+="\n"+Yazdirma.repeat("-", 35);
            String nakit = kasa.getString("nakit"),
            yemek = kasa.getString("yemek"),
            odemesiz = kasa.getString("odemesiz"),
            kart = kasa.getString("kart"),
            cek = kasa.getString("cek"),
            senet = kasa.getString("senet"),
            satisToplams = kasa.getString("satisToplam");
            String odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "Nakit", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(nakit, 13, "right"), 18);
            text += "\n" + odeme;
            odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "K.Kart", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(kart, 13, "right"), 18);
            text += "\n" + odeme;
            odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "Çek", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(cek, 13, "right"), 18);
            text += "\n" + odeme;
            odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "Senet", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(senet, 13, "right"), 18);
            text += "\n" + odeme;
            odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "Yemek Çeki", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(yemek, 13, "right"), 18);
            text += "\n" + odeme;
            odeme = Yazdirma.repeat(" ", 35);
            odeme = Yazdirma.str_insert(odeme, "Veresiye", 0);
            odeme = Yazdirma.str_insert(odeme, Yazdirma.sinirlama(odemesiz, 13, "right"), 18);
            text += "\n" + odeme;
            text+="\n"+Yazdirma.repeat("-", 35);
            satisToplam = Yazdirma.repeat(" ", 35);
            satisToplam = Yazdirma.str_insert(satisToplam, "Toplam", 0);
            satisToplam = Yazdirma.str_insert(satisToplam, Yazdirma.sinirlama(satisToplams, 13, "right"), 18);
            text+="\n"+satisToplam;
            text+="\n"+Yazdirma.repeat("-", 35);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView txtRaporSonuc = findViewById(R.id.txtRaporSonuc);
        txtRaporSonuc.setText(text);
    }
    /**
     * Shows the reply object as raw JSON text without formatting, so the printed output is that
     * same JSON string.
     */
    public void kasaRapor(JSONObject json){
        TextView txtRaporSonuc = findViewById(R.id.txtRaporSonuc);
        text += json.toString();
        txtRaporSonuc.setText(text);
    }

    /**
     * The inflated menu supplies the yazdir item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.raporsonuc_menu, menu);
        return true;
    }

    /**
     * Up navigation closes the screen. The yazdir item prints the current text with the printer
     * and device type stored in the default shared preferences.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }else if(item.getItemId() == R.id.yazdir){
            // The printer name defaults to the adisyon printer when no report printer is set.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String yaziciAdi = sharedPref.getString(WebpossAyar.RAPOR_YAZICI, WebpossAyar.DEFAULT_ADISYON_YAZICI);
            String CIHAZ_TUR_VALUE = sharedPref.getString(WebpossAyar.CIHAZ_TUR, WebpossAyar.CIHAZ_TUR_GENEL_VALUE);
            // An "ipos" device writes raw bytes to the built-in printer in this order: reset,
            // character set, text, line feed, cut. A failure is not reported to the user.
            if(CIHAZ_TUR_VALUE.equalsIgnoreCase("ipos")){
                new Printer(2, "19200", new Printer.CallBack() {
                    @Override
                    public void onSuccess(Printer printer) {
                        printer.writeHex("1B40");//yazdırma işlemi başlıyor
                        printer.writeHex("1C5701");//Türkçe karakter seti yükleniyor.
                        printer.write(Tools.ingilizcelestir(text));
                        // The line feed pushes the last text line out before the cut command.
                        printer.writeHex("0A");
                        printer.writeHex("1D564100");//Kağıt kesme komutu
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });
            }else if(CIHAZ_TUR_VALUE.equalsIgnoreCase("Genel")){
                // Both remaining branches build the same print job, so any device type other than
                // ipos prints the same way as Genel.
                new com.elvario.printer.Printer(this)
                    .setYazici(yaziciAdi)
                    .setData(Tools.ingilizcelestir(text))
                    .setFeed(3)
                    .setCharacterTable(1)
                    .setNextPage(false)
                    .print();
            }else{
                new com.elvario.printer.Printer(this)
                        .setYazici(yaziciAdi)
                        .setData(Tools.ingilizcelestir(text))
                        .setFeed(3)
                        .setCharacterTable(1)
                        .setNextPage(false)
                        .print();
            }
        }
        // Every item, including home and yazdir, falls through to the superclass, and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }
}
