/*
 * Runs a label-printing screen for products sold by weight (GRAMAJ), by count (ADETLI) or by
 * amount (TUTARLI). Products and their groups appear in a six-column grid, and the user can also
 * find them through a full-text search. Picking a product stores it in mUrun and fetches a
 * quantity in one of three ways: the serial scale is polled until it replies, a numpad is shown,
 * or a detail dialog is opened. The quantity is encoded into an EAN-13 barcode, and the label is
 * printed. A "prn" setting sends a text template straight to a serial printer through argoxYazdir;
 * any other setting prints through UrunEtiketYazdir. The shared fields mUrun, baskiSayisi,
 * tartStart and teraziUpdate link these steps, so a product must be chosen before the scale's
 * reply or the numpad's Enter is handled.
 */
package com.elvario.modules;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.adapters.UrunAdapter;
import com.elvario.database.DatabaseHelper;
import com.elvario.database.TS;
import com.elvario.dialogs.Numpad;
import com.elvario.dialogs.TeraziUrunAyrinti;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.Ayarlar;
import com.elvario.models.Doviz;
import com.elvario.models.Grup;
import com.elvario.models.Urun;
import com.elvario.modules.Urun.UrunEtiketYazdir;
import com.elvario.printer.ESCPos;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;
import com.elvario.utils.Yazdirma;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Terazi extends AppCompatActivity {

    /**
     * Grid of groups and products; filGrupView replaces both its layout manager and its adapter.
     */
    private RecyclerView mRecyclerUrun;
    private UrunAdapter mUrunAdapter;
    /**
     * Grid rows built by filGrupView. Each group is wrapped as an Urun whose ur_kod is "grup" and
     * whose ur_no holds the group id.
     */
    private ArrayList<Urun> mData;
    private Context mContext;
    private Session mSession;
    private ESCPos escPos;
    private ProgressDialog mProgressDialog;
    /**
     * Product picked last in urunClick. The scale listener and all three barcode writers read its
     * urunGarantiSure, ur_no and ur_kullbirim, even when a different product is passed to them.
     */
    private Urun mUrun;
    /**
     * Status line showing what is being weighed or entered, and then the computed label values.
     */
    private TextView mSonuc;
    /**
     * mTerazi is the scale connection, opened in onCreate and polled by teraziOku. mYazici is
     * built in onCreate and closed in onDestroy, while labels are written through their own
     * connections.
     */
    private SerialCommunicator mTerazi, mYazici;
    SharedPreferences prefs;
    private AutoCompleteTextView txtArama;
    /**
     * Last WHERE/MATCH clause built by the search, filGrupView or fiilUrunWithGrup; each of them
     * overwrites it.
     */
    private String urunWhereSql = null;
    // tart değişkeninin döngü içinde dönmesi için.
    private volatile boolean tartStart = false;
    /**
     * Kept so teraziOku does not start a second polling thread while one is still alive.
     */
    private Thread tartThread;
    /**
     * Values for the raw template. Each of the three barcode writers puts the same six keys before
     * calling argoxYazdir, so nothing stale from an earlier product is read.
     */
    private Map<String, String> argoxDatas = new HashMap<String, String>();
    /**
     * Parsed in onCreate from a string preference; a non-numeric value makes Integer.valueOf
     * throw.
     */
    private int barkodYukseklik;
    /**
     * Group label passed to Grup.getGrupList; onCreate replaces it with the WebpossAyar.STOK_GRUP
     * setting.
     */
    private String urunGrupIzahat = "Stok";
    /**
     * Product column that fiilUrunWithGrup compares with the group id.
     */
    private String urunGrupAlan = TS.UFTS_GRUP;
    /**
     * Copies per label. It is set from the numpad when TERAZI_ETIKET_MIKTAR_SOR is on, and reset
     * to 1 after a print completes.
     */
    private int baskiSayisi = 1;
    /**
     * While false, replies from the scale are ignored. It is set false when the detail dialog
     * supplies the weight, and true for every other product click.
     */
    private boolean teraziUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terazi);

        // Only the value "Stok", in any letter case, selects UFTS_GRUP; any other group label
        // switches to UFTS_GRUP2.
        urunGrupIzahat = WebpossAyar.get(WebpossAyar.STOK_GRUP, "Stok");
        urunGrupAlan = urunGrupIzahat.equalsIgnoreCase("Stok") ? TS.UFTS_GRUP : TS.UFTS_GRUP2;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSession = new Session(this);
        mProgressDialog = new ProgressDialog(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mProgressDialog.setTitle("Sunucuya Bağlanıyor");
        mProgressDialog.setMessage("Etiket dizaynı alınıyor. Lütfen bekleyiniz.");
        mProgressDialog.setCancelable(false);

        mRecyclerUrun = (RecyclerView) findViewById(R.id.rvUrun);
        txtArama = (AutoCompleteTextView) findViewById(R.id.txtArama);

        mSonuc = (TextView) findViewById(R.id.txtSonuc);

        final ImageButton searchClear = (ImageButton) findViewById(R.id.searchClear);
        // Clearing the search also throws away any group drill-down and rebuilds the top-level
        // group grid.
        searchClear.setOnClickListener(v -> {
            txtArama.setText("");
            filGrupView();
        });

        txtArama.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text.
                if (TextUtils.isEmpty(txtArama.getText().toString())) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }
        });
        txtArama.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // This runs before the key reaches the empty field. A digit is let through so a
                // typed or scanned barcode can start. Any other key, ENTER included, resets the
                // grid to the groups and hides the keyboard.
                if (txtArama.getText().toString().length() == 0) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_0:
                        case KeyEvent.KEYCODE_1:
                        case KeyEvent.KEYCODE_2:
                        case KeyEvent.KEYCODE_3:
                        case KeyEvent.KEYCODE_4:
                        case KeyEvent.KEYCODE_5:
                        case KeyEvent.KEYCODE_6:
                        case KeyEvent.KEYCODE_7:
                        case KeyEvent.KEYCODE_8:
                        case KeyEvent.KEYCODE_9:
                            break;
                        default:
                            filGrupView();
                            Tools.klavyeKapat(Terazi.this, v);
                    }
                }

                // Only the ACTION_DOWN of ENTER searches, so one press runs the query once rather
                // than on both the down and up events.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Tek tırnaklar SQL metni içinde kaçırılır
                    String arananKelime = txtArama.getText().toString().replace("'", "''");

                    // Prefix-matches the text against name, code, lower-cased name and barcode.
                    // For example, "Süt" yields ur_adi:Süt* OR ur_kod:Süt* OR ur_adi:süt* OR
                    // bi_barkod:Süt*. GROUP BY gives one row per product and barcode type, and
                    // HAVING keeps only the three label types.
                    urunWhereSql = "tburun_fts MATCH 'ur_adi:" + arananKelime + "*" +
                            " OR ur_kod:" + arananKelime + "*" +
                            " OR ur_adi:" + arananKelime.toLowerCase() + "*" +
                            " OR bi_barkod:" + arananKelime + "*" +
                            "' GROUP BY ur_no, bi_barkodtur HAVING (bi_barkodtur='ADETLI' OR bi_barkodtur='GRAMAJ' OR bi_barkodtur='TUTARLI')";

                    Urun urun = new Urun(getApplicationContext());
                    List<Urun> urunList = urun.getUrunList(urunWhereSql, null);

                    ArrayList<Urun> data = new ArrayList(urunList);

                    // With no hits the current grid is left as it was, and only a toast is shown.
                    if (data.size() > 0) {
                        mUrunAdapter.clear();
                        mUrunAdapter.addAll(data);
                    } else {
                        Toast.makeText(Terazi.this, "Aradığınız kriterde ürün bulunamadı.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false lets the key still reach the text field, so typing keeps
                // working.
                return false;
            }
        });

        final TextView title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        filGrupView();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SerialCommunicatorFactory factoryTerazi = new SerialCommunicatorFactory();
        // The TERAZI preference gives the scale's connection string; an empty string is passed
        // when it is unset.
        mTerazi = factoryTerazi.factory(prefs.getString(WebpossAyar.TERAZI, ""), new SerialCommunicator.CommunicatorListener() {
            @Override
            public void onReceive(String message, SerialCommunicator self) {
                double _adet = Tools.densiParse(message);

                // Each accepted reply sets tartStart false, which ends the polling loop in
                // teraziOku, so one weighing prints one label. The print and the notification
                // sound follow; a failure of the sound is only logged.
                if (teraziUpdate) {
                    tartStart = false;
                    if (mUrun != null)
                        gramajliBarkodYaz(mUrun, _adet);

                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(Terazi.this, notification);
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Opening is tried only when not already open. A failure just shows a toast, and teraziOku
        // then starts no polling because isOpen stays false.
        if (!mTerazi.isOpen()) {
            if (!mTerazi.open()) {
                Toast.makeText(this, "Teraziye Bağlanılamadı.", Toast.LENGTH_SHORT).show();
            }
        }

        SerialCommunicatorFactory factoryYazici = new SerialCommunicatorFactory();

        // TERAZI_YAZICI holds the name of another preference, and that preference holds the
        // printer's connection string. argoxYazdir resolves the printer through the same two
        // steps.
        final String yaziciKey = prefs.getString(WebpossAyar.TERAZI_YAZICI, WebpossAyar.DEFAULT_TERAZI_YAZICI);
        mYazici = factoryYazici.factory(prefs.getString(yaziciKey, ""), new SerialCommunicator.CommunicatorListener() {
            @Override
            public void onReceive(String message, SerialCommunicator self) {
                // Any reply from the printer closes that connection.
                self.close();
            }

            @Override
            public void onError(int Status, String message) {
                Toast.makeText(Terazi.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        barkodYukseklik = Integer.valueOf(prefs.getString(WebpossAyar.BARKOD_YUKSEKLIK, "87"));

        final ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
        if (imgLogo != null)
            imgLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
    }

    /**
     * Depth of group navigation: 0 at the top-level groups, raised by onGrupClick and lowered by
     * grupGeri.
     */
    int seviye = 0;

    /**
     * Rebuilds the grid from the top-level groups (parent 0) that contain GRAMAJ, ADETLI or
     * TUTARLI barcodes. A new adapter and listener are created on every call, and urunWhereSql is
     * reset to the plain three-type match.
     */
    private void filGrupView() {
        mData = new ArrayList<>();

        Grup grup = new Grup(this);
        grup.setExtraSql("(bi_barkodtur = 'GRAMAJ' OR bi_barkodtur = 'ADETLI' OR bi_barkodtur = 'TUTARLI' )");
        List<Grup> grupList = grup.getGrupList(urunGrupIzahat, 0);
        for (Grup _grup : new ArrayList<Grup>(grupList)) {
            Urun urun1 = new Urun(this);
            urun1.ur_adi = _grup.gr_adi;
            urun1.ur_no = _grup.gr_id;
            urun1.ur_kod = "grup";
            mData.add(urun1);
        }

        urunWhereSql = "tburun_fts MATCH 'bi_barkodtur:GRAMAJ OR bi_barkodtur:ADETLI OR bi_barkodtur:TUTARLI'";

        mRecyclerUrun = (RecyclerView) findViewById(R.id.rvUrun);
        mRecyclerUrun.setLayoutManager(new GridLayoutManager(this, 6));
        mUrunAdapter = new UrunAdapter(this, mData, new UrunAdapter.urunClickListener() {
            @Override
            public void onUrunClick(final Urun urun) {
                // With TERAZI_ETIKET_MIKTAR_SOR on, the number of copies is asked first, and only
                // Enter goes on to urunClick.
                if (WebpossAyar.get(WebpossAyar.TERAZI_ETIKET_MIKTAR_SOR, false)) {
                    mSonuc.setText("BASKI SAYISINI GİRİNİZ");
                    Numpad numpad = new Numpad();
                    numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                        @Override
                        public void onEnter(String value) {
                            try {
                                // On input that is not an integer the click is dropped, and
                                // baskiSayisi keeps its earlier value.
                                baskiSayisi = Integer.valueOf(value);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            urunClick(urun);
                        }

                        @Override
                        public void onClose() {
                            // Element 2 of kullanilanBirim is the barcode type compared in
                            // urunClick. Here it only chooses the status text.
                            String[] birim = new Urun(Terazi.this).getUrun(urun.ur_no).kullanilanBirim(urun.ur_kullbirim, null, null);
                            if (birim[2].equalsIgnoreCase("GRAMAJ")) {
                                mSonuc.setText(String.format("%s tartılıyor...", urun.ur_adi));
                            } else if (birim[2].equalsIgnoreCase("TUTARLI")) {
                                mSonuc.setText(String.format("%s tutar giriliyor...", urun.ur_adi));
                            } else {
                                mSonuc.setText(String.format("%s adet giriliyor...", urun.ur_adi));
                            }
                        }
                    });
                    numpad.show(getSupportFragmentManager(), "Numpad");

                } else {
                    urunClick(urun);
                }
            }

            @Override
            public void grupGeri(Grup grup) {
                // Going back from depth 1 returns to the top-level grid. Deeper levels reload the
                // given group with its back button, plus the main button when seviye is still at
                // least 1. Example: at depth 2, back reloads the group, adds both buttons and
                // leaves seviye at 1.
                if (seviye == 1) {
                    filGrupView();
                } else {
                    fiilUrunWithGrup(grup);
                    mUrunAdapter.geriButton(grup);
                    if (seviye >= 1)
                        mUrunAdapter.mainButton();
                }
                seviye--;
            }

            @Override
            public void grupMain() {
                // filGrupView does not touch seviye, so it is zeroed here.
                filGrupView();
                seviye = 0;
            }

            @Override
            public void onGrupClick(Grup grup) {
                // seviye is tested before the increment. The first click from the top (0) adds
                // only the back button, and a click from depth 1 adds the main button too.
                fiilUrunWithGrup(grup);
                mUrunAdapter.geriButton(grup);
                if (seviye >= 1)
                    mUrunAdapter.mainButton();
                seviye++;
            }
        });
        mRecyclerUrun.setAdapter(mUrunAdapter);
    }

    /**
     * Stores the product first, because the scale reply and the barcode writers read mUrun. The
     * product is reloaded by ur_no to get its unit data, and element 2 of the result is the
     * barcode type that picks the path.
     */
    private void urunClick(Urun urun) {
        mUrun = urun;
        String[] satisBirim = new Urun(Terazi.this).getUrun(mUrun.ur_no).kullanilanBirim(mUrun.ur_kullbirim, null, null);

        // With the menu's "urun_ayrinti_goster" option on, a weighed product takes its weight from
        // TeraziUrunAyrinti instead of the scale. The scale is closed and its replies are ignored;
        // toggling the menu option recreates the activity, whose onCreate opens the scale again.
        if (Kullanici.getPreferences().getBoolean("urun_ayrinti_goster", false) && satisBirim[2].equalsIgnoreCase("GRAMAJ")) {
            teraziUpdate = false;
            if (mTerazi.isOpen())
                mTerazi.close();
            TeraziUrunAyrinti urunAyrinti = new TeraziUrunAyrinti();
            urunAyrinti.setListener(new TeraziUrunAyrinti.ClickListener() {
                @Override
                public void getValue(double adet) {
                    gramajliBarkodYaz(mUrun, adet);
                }
            });
            urunAyrinti.setUrun(urun);
            urunAyrinti.show(getSupportFragmentManager(), "Ürün Ayrıntı");
        } else {
            // Weighed products start scale polling; TUTARLI asks for an amount and anything else
            // asks for a count, both through a numpad.
            teraziUpdate = true;
            if (satisBirim[2].equalsIgnoreCase("GRAMAJ")) {
                mSonuc.setText(String.format("%s tartılıyor...", mUrun.ur_adi));
                teraziOku();
            } else if (satisBirim[2].equalsIgnoreCase("TUTARLI")) {
                mSonuc.setText(String.format("%s tutar giriliyor...", mUrun.ur_adi));
                fiyatliBarkodYaz(mUrun);
            } else {
                mSonuc.setText(String.format("%s adet giriliyor...", mUrun.ur_adi));
                adetliBarkodYaz(mUrun);
            }
        }
    }

    /**
     * Shows a group's products and its subgroups. Subgroups are inserted at index 0 one by one, so
     * they come before the products in reverse order of getGrupList: subgroups A, B give B, A,
     * then the products.
     */
    private void fiilUrunWithGrup(Grup grup) {
        mUrunAdapter.clear();
        // The group id is concatenated into the SQL as a bare value, next to the same three-type
        // MATCH used at the top level.
        urunWhereSql = urunGrupAlan + "=" + grup.gr_id + " AND tburun_fts MATCH 'bi_barkodtur:GRAMAJ OR bi_barkodtur:ADETLI OR bi_barkodtur:TUTARLI'";

        Urun urun = new Urun(getApplicationContext());
        List<Urun> urunList = urun.getUrunList(urunWhereSql, null);

        ArrayList<Urun> data = new ArrayList(urunList);

        // Grup Listesi
        grup.setExtraSql("(bi_barkodtur = 'GRAMAJ' OR bi_barkodtur = 'ADETLI' OR bi_barkodtur = 'TUTARLI' )");
        List<Grup> grupList = grup.getGrupList(urunGrupIzahat, grup.gr_id);
        for (Grup _grup : new ArrayList<Grup>(grupList)) {
            Urun urun1 = new Urun(this);
            urun1.ur_adi = _grup.gr_adi;
            urun1.ur_no = _grup.gr_id;
            urun1.ur_kod = "grup";
            data.add(0, urun1);
        }
        mUrunAdapter.addAll(data);
        // Re-attaching the same adapter makes the grid display it from its start.
        mRecyclerUrun.setAdapter(mUrunAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the flag ends the polling thread's loop after its current sleep.
        tartStart = false;
        // Both connections are closed only when both were created.
        if (mYazici != null && mTerazi != null) {
            mYazici.close();
            mTerazi.close();
        }
    }

    /**
     * tartStart is always set, so a thread that is still alive keeps polling instead of a new one
     * starting. A thread starts only when the scale is open and none is running. It sends
     * ";001R\r\n" every 250 ms until a scale reply or onDestroy clears the flag, and an interrupt
     * is only logged while the loop continues.
     */
    private void teraziOku() {
        tartStart = true;

        if (mTerazi != null && mTerazi.isOpen() && (tartThread == null || !tartThread.isAlive())) {
            final Thread t = new Thread(() -> {
                while (tartStart) {
                    if (mTerazi == null) break;
                    mTerazi.write(";001R\r\n");
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            tartThread = t;
            t.start();
        }
    }

    /**
     * When Tools.merkezinFiyatlariniKullan returns "E" with a non-blank second element, that
     * element is passed to kullanilanBirim as the price to use; otherwise null is passed. Callers
     * read element 0 as the net unit price and element 1 as the currency.
     */
    private String[] getSatisFiyat(Urun urun) {
        String[] merkezFiyatlari = Tools.merkezinFiyatlariniKullan(this);
        String satisFiyat = null;

        if (merkezFiyatlari != null && merkezFiyatlari[0].equalsIgnoreCase("E") && !TextUtils.isEmpty(merkezFiyatlari[1].trim()))
            satisFiyat = merkezFiyatlari[1];

        return urun.kullanilanBirim(urun.ur_kullbirim, satisFiyat, null);
    }

    /**
     * Builds a weighed label. The weight is encoded into the barcode, the unit price and total are
     * computed with tax, and the label goes to the raw template or to UrunEtiketYazdir, depending
     * on TERAZI_SECENEK.
     */
    private void gramajliBarkodYaz(Urun _urun, double _adet) {
        String barcode = _urun.ur_barcode;

        DatabaseHelper databaseHelper = new DatabaseHelper(Terazi.this);
        databaseHelper.getReadableDatabase();
        databaseHelper.close();

        Ayarlar ayarlar = new Ayarlar(Terazi.this);
        // The prefix, decimal count (default 3) and total digit width (default 5) come from
        // settings; zero or negative values fall back to the defaults.
        String prefix = String.valueOf(ayarlar.getInt("pos_gramaj_ayar_1"));
        int ondalik = ayarlar.getInt("pos_gramaj_ondalik");
        if (ondalik <= 0) ondalik = 3;
        int tamsayi = ayarlar.getInt("pos_gramaj_tutar_uzunluk");
        if (tamsayi <= 0) tamsayi = 5;

        // The pattern has tamsayi-ondalik integer zeros and ondalik decimal zeros; with the
        // defaults it is "#00.000". A weight of 1.25 prints as 01.250, and removing both separator
        // kinds leaves 01250 whatever the locale.
        String _fiyat = Tools.decimalFormat(_adet, "#" + Yazdirma.repeat("0", tamsayi - ondalik) + "." + Yazdirma.repeat("0", ondalik));
        _fiyat = _fiyat.replace(",", "");
        _fiyat = _fiyat.replace(".", "");

        // The expiry date is today plus mUrun's warranty days; the production date is today.
        int garantisure = mUrun.urunGarantiSure;

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, garantisure);
        String sonKullanmaTarihi = sdf.format(c.getTime());

        String uretimTarihi = Tools.NOW("dd-MM-yyyy");

        // Prefix, product barcode and weight digits are joined. Only the first 12 characters go to
        // barkodKontrolHesapla for the EAN-13 check digit: prefix 27, barcode 12345 and 01250 give
        // 271234501250.
        String _barcode = prefix + barcode + _fiyat;
        double _kdv = _urun.ur_kdv;
        // A tax rate given as a percentage becomes a multiplier, so 18 becomes 1.18.
        double _kdvli = (_kdv + 100) / 100;

        String[] satisFiyat = getSatisFiyat(_urun);
        double _satis = Double.parseDouble(satisFiyat[0]);
        String _doviz = satisFiyat[1];

        // The total is net price times weight times the tax multiplier, and _tutar keeps it to
        // three decimals.
        double tutar = _satis * _adet * _kdvli;
        String _tutar = Tools.decimalFormat(tutar, "#0." + Yazdirma.repeat("0", 3));
        double _birimFiyat = _satis * _kdvli;
        String _birimFiyatString = Tools.decimalFormat(_birimFiyat, "#0." + Yazdirma.repeat("0", 3));

        // The displayed total uses the unit price already formatted to three decimals, then rounds
        // up to a thousandth with Math.ceil. A net price of 10 at 18% gives 11.800, and 11.800
        // times 1.25 gives 14.75.
        String _toplamString = Tools.decimalFormat(_adet * Double.parseDouble(_birimFiyatString), Tools.getFormat(Tools.FIYAT_ONDALIK));

        double toplam = Math.ceil(Double.valueOf(_toplamString) * (1000.0)) / (1000.0);

        mSonuc.setText(String.format("%s %s %s %s %s", _urun.ur_adi, Tools.decimalFormat(_adet, "#0." + Yazdirma.repeat("0", ondalik)), _urun.ur_kullbirim, Tools.decimalFormat(toplam, null), new Doviz(Terazi.this).kurSimge(_urun.ur_doviz)));

        String secenek = prefs.getString(WebpossAyar.TERAZI_SECENEK, WebpossAyar.DEFAULT_TERAZI_SECENEK);
        barcode = Tools.barkodKontrolHesapla(_barcode.length() > 12 ? _barcode.substring(0, 12) : _barcode, "EAN-13");

        // "prn" fills argoxDatas for the raw template; any other value prints through
        // UrunEtiketYazdir with the preference-selected design and printer.
        if (secenek.equalsIgnoreCase("prn")) {
            argoxDatas.put("barcode", barcode);
            argoxDatas.put("adet", Tools.decimalFormat(_adet, "#0." + Yazdirma.repeat("0", ondalik)));
            argoxDatas.put("doviz", _doviz);
            argoxDatas.put("tutar", Tools.decimalFormat(tutar, null));
            argoxDatas.put("fiyat", Tools.decimalFormat(_birimFiyat, null));
            argoxDatas.put("garantisure", sonKullanmaTarihi);

            argoxYazdir(_urun, argoxDatas, baskiSayisi, false);
        } else {
            String dizayn = prefs.getString(WebpossAyar.TERAZI_DIZAYN, WebpossAyar.DEFAULT_TERAZI_DIZAYN);
            String yazici = prefs.getString(WebpossAyar.TERAZI_YAZICI, WebpossAyar.DEFAULT_TERAZI_YAZICI);

            UrunEtiketYazdir uy = new UrunEtiketYazdir(Terazi.this);
            uy.setUrunNo(mUrun.ur_no)
                    .setUrunBirim(mUrun.ur_kullbirim)
                    .setYazici(yazici)
                    .setDizayn(dizayn)
                    .setBaskiSayisi(baskiSayisi)
                    .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.BARKOD, barcode})
                    .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.ADET, Tools.decimalFormat(_adet, "#0." + Yazdirma.repeat("0", ondalik))})
                    .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.DOVIZ, _doviz})
                    .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.TUTAR, Tools.decimalFormat(tutar, null)})
                    .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.FIYAT, Tools.decimalFormat(_birimFiyat, null)})
                    .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.TUTARHANELI, _tutar})
                    .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.FIYATHANELI, _birimFiyatString})
                    .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.SONKULLANMATARIHI, sonKullanmaTarihi})
                    .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.URETIMTARIHI, uretimTarihi})
                    .print();

            // Only this branch resets the copy count here; argoxYazdir resets it itself, and only
            // after it prints.
            baskiSayisi = 1;
        }
    }

    /**
     * Asks for a count on the numpad, then builds and prints a label the same way as
     * gramajliBarkodYaz, using the pos_adet_* settings.
     */
    private void adetliBarkodYaz(Urun _urun) {
        final Urun urun = _urun;
        Numpad numpad = new Numpad();
        numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
            @Override
            public void onEnter(String value) {
                // Double.valueOf has no catch here, so non-numeric numpad text throws.
                double _adet = Double.valueOf(value);
                String barcode = urun.ur_barcode;

                Ayarlar ayarlar = new Ayarlar(Terazi.this);
                String prefix = String.valueOf(ayarlar.getInt("pos_adet_ayar_1"));
                int ondalik = ayarlar.getInt("pos_adet_ondalik");
                // Decimals default to 0 for counts. The pattern then ends in a bare point, such as
                // "#00000.", and the replace calls strip whatever separator is printed, so a count
                // of 3 encodes as 00003.
                if (ondalik <= 0) ondalik = 0;
                int tamsayi = ayarlar.getInt("pos_adet_tutar_uzunluk");
                if (tamsayi <= 0) tamsayi = 5;

                String _fiyat = Tools.decimalFormat(_adet, "#" + Yazdirma.repeat("0", tamsayi - ondalik) + "." + Yazdirma.repeat("0", ondalik));
                _fiyat = _fiyat.replace(",", "");
                _fiyat = _fiyat.replace(".", "");
                int garantisure = mUrun.urunGarantiSure;

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, garantisure);
                String sonKullanmaTarihi = sdf.format(c.getTime());

                String uretimTarihi = Tools.NOW("dd-MM-yyyy");

                String _barcode = prefix + barcode + _fiyat;
                double _kdv = _urun.ur_kdv;
                double _kdvli = (_kdv + 100) / 100;

                String[] satisFiyat = getSatisFiyat(_urun);

                double _satis = Double.parseDouble(satisFiyat[0]);
                String _doviz = satisFiyat[1];

                double tutar = (_satis * _adet) * _kdvli;
                String _tutar = Tools.decimalFormat(tutar, "#0." + Yazdirma.repeat("0", 3));

                double _birimFiyat = _satis * _kdvli;
                String _birimFiyatString = Tools.decimalFormat(_birimFiyat, "#0." + Yazdirma.repeat("0", 3));

                // The count is shown and stored as a raw double, so 3 appears as "3.0".
                mSonuc.setText(String.format("%s %s %s %s %s", _urun.ur_adi, _adet, _urun.ur_kullbirim, Tools.decimalFormat(tutar, null), new Doviz(Terazi.this).kurSimge(_urun.ur_doviz)));

                String secenek = prefs.getString(WebpossAyar.TERAZI_SECENEK, WebpossAyar.DEFAULT_TERAZI_SECENEK);
                barcode = Tools.barkodKontrolHesapla(_barcode.length() > 12 ? _barcode.substring(0, 12) : _barcode, "EAN-13");

                if (secenek.equalsIgnoreCase("prn")) {
                    argoxDatas.put("barcode", barcode);
                    argoxDatas.put("adet", String.valueOf(_adet));
                    argoxDatas.put("doviz", _doviz);
                    argoxDatas.put("tutar", Tools.decimalFormat(tutar, null));
                    argoxDatas.put("fiyat", Tools.decimalFormat(_birimFiyat, null));
                    argoxDatas.put("garantisure", sonKullanmaTarihi);

                    argoxYazdir(_urun, argoxDatas, baskiSayisi, false);
                } else {
                    String dizayn = prefs.getString(WebpossAyar.TERAZI_DIZAYN, WebpossAyar.DEFAULT_TERAZI_DIZAYN);
                    String yazici = prefs.getString(WebpossAyar.TERAZI_YAZICI, WebpossAyar.DEFAULT_TERAZI_YAZICI);

                    UrunEtiketYazdir uy = new UrunEtiketYazdir(Terazi.this);
                    uy.setUrunNo(mUrun.ur_no)
                            .setUrunBirim(mUrun.ur_kullbirim)
                            .setYazici(yazici)
                            .setDizayn(dizayn)
                            .setBaskiSayisi(baskiSayisi)
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.BARKOD, barcode})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.ADET, String.valueOf(_adet)})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.DOVIZ, _doviz})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.TUTAR, Tools.decimalFormat(tutar, null)})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.FIYAT, Tools.decimalFormat(_birimFiyat, null)})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.TUTARHANELI, _tutar})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.FIYATHANELI, _birimFiyatString})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.SONKULLANMATARIHI, sonKullanmaTarihi})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.URETIMTARIHI, uretimTarihi})
                            .print();
                    baskiSayisi = 1;
                }
            }

            @Override
            public void onClose() {

            }
        });
        numpad.show(getSupportFragmentManager(), "Numpad");
    }

    /**
     * The numpad value is an amount, not a quantity. It is encoded into the barcode using the
     * pos_fiyat_* settings, and the label gets a quantity of "1", the product's own currency, and
     * the entered amount as both price and total, with no tax applied.
     */
    private void fiyatliBarkodYaz(Urun _urun) {
        final Urun urun = _urun;
        Numpad numpad = new Numpad();

        numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
            @Override
            public void onEnter(String value) {
                double _adet = Double.valueOf(value);
                String barcode = urun.ur_barcode;
                new DatabaseHelper(Terazi.this);

                Ayarlar ayarlar = new Ayarlar(Terazi.this);
                String prefix = String.valueOf(ayarlar.getInt("pos_fiyat_ayar_1"));
                int ondalik = ayarlar.getInt("pos_fiyat_ondalik");
                if (ondalik <= 0) ondalik = 3;
                int tamsayi = ayarlar.getInt("pos_fiyat_tutar_uzunluk");
                if (tamsayi <= 0) tamsayi = 5;

                String _fiyat = Tools.decimalFormat(_adet, "#" + Yazdirma.repeat("0", tamsayi - ondalik) + "." + Yazdirma.repeat("0", ondalik));
                _fiyat = _fiyat.replace(",", "");
                _fiyat = _fiyat.replace(".", "");

                String _barcode = prefix + barcode + _fiyat;
                // Here the check digit is computed before the dates; the barcode is built as in
                // the other two writers.
                barcode = Tools.barkodKontrolHesapla(_barcode.length() > 12 ? _barcode.substring(0, 12) : _barcode, "EAN-13");

                int garantisure = mUrun.urunGarantiSure;

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, garantisure);
                String sonKullanmaTarihi = sdf.format(c.getTime());
                String uretimTarihi = Tools.NOW("dd-MM-yyyy");
                String _birim = "1";

                String _doviz = _urun.ur_doviz;

                // _adet holds the entered amount, so the status line shows it as the total after
                // the fixed quantity "1".
                mSonuc.setText(String.format("%s %s %s %s %s", _urun.ur_adi, _birim, _urun.ur_kullbirim, Tools.decimalFormat(_adet, null), new Doviz(Terazi.this).kurSimge(_urun.ur_doviz)));
                String secenek = prefs.getString(WebpossAyar.TERAZI_SECENEK, WebpossAyar.DEFAULT_TERAZI_SECENEK);

                if (secenek.equalsIgnoreCase("prn")) {
                    argoxDatas.put("barcode", barcode);
                    argoxDatas.put("adet", _birim);
                    argoxDatas.put("doviz", _doviz);
                    argoxDatas.put("tutar", Tools.decimalFormat(_adet, null));
                    argoxDatas.put("fiyat", Tools.decimalFormat(_adet, null));
                    argoxDatas.put("garantisure", sonKullanmaTarihi);

                    argoxYazdir(_urun, argoxDatas, baskiSayisi, false);
                } else {
                    String dizayn = prefs.getString(WebpossAyar.TERAZI_DIZAYN, WebpossAyar.DEFAULT_TERAZI_DIZAYN);
                    String yazici = prefs.getString(WebpossAyar.TERAZI_YAZICI, WebpossAyar.DEFAULT_TERAZI_YAZICI);

                    UrunEtiketYazdir uy = new UrunEtiketYazdir(Terazi.this);
                    uy.setUrunNo(mUrun.ur_no)
                            .setUrunBirim(mUrun.ur_kullbirim)
                            .setYazici(yazici)
                            .setDizayn(dizayn)
                            .setBaskiSayisi(baskiSayisi)
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.BARKOD, barcode})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.ADET, _birim})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.DOVIZ, _doviz})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.TUTAR, Tools.decimalFormat(_adet, null)})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.FIYAT, Tools.decimalFormat(_adet, null)})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.TUTARHANELI, Tools.decimalFormat(_adet, null)})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.FIYATHANELI, Tools.decimalFormat(_adet, null)})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.SONKULLANMATARIHI, sonKullanmaTarihi})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.URETIMTARIHI, uretimTarihi})
                            .print();
                    baskiSayisi = 1;
                }
            }

            @Override
            public void onClose() {

            }
        });
        numpad.show(getSupportFragmentManager(), "Numpad");
    }

    private void argoxYazdir(Urun _urun, Map<String, String> datas, final int adet, boolean makro) {
        String dizayn = prefs.getString(WebpossAyar.TERAZI_DIZAYN, WebpossAyar.DEFAULT_TERAZI_DIZAYN);
        String dizaynVal = mSession.getString("dizayn" + dizayn, null);

        // Without a stored template nothing is printed, and baskiSayisi is not reset.
        if (TextUtils.isEmpty(dizaynVal)) {
            Toast.makeText(Terazi.this, "Veri al bölümünden dizaynları alınız.", Toast.LENGTH_SHORT).show();
            return;
        }

        String yazici = prefs.getString(WebpossAyar.TERAZI_YAZICI, WebpossAyar.DEFAULT_TERAZI_YAZICI);

        SerialCommunicatorFactory factory = new SerialCommunicatorFactory();
        // A fresh connection is opened for each label through the two-step printer preference
        // lookup; it is closed after writing or on a query error.
        SerialCommunicator mtYazici = factory.factory(prefs.getString(yazici, ""), new SerialCommunicator.CommunicatorListener() {
            @Override
            public void onError(int Status, String message) {
                Toast.makeText(Terazi.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        if (mtYazici.open()) {
            // The lines are split on the platform line separator and later joined with "\n".
            String[] satirDizi = dizaynVal.split(System.getProperty("line.separator"));
            SQLiteDatabase db = new DatabaseHelper(Terazi.this).getReadableDatabase();

            for (int i = 0; i < satirDizi.length; i++) {
                // Satırdaki |@degisken| alanının adı bulunur
                Matcher m = Pattern.compile("\\|@(.*?)\\|").matcher(satirDizi[i]);
                String degisken = "";
                // Only the last placeholder name on a line survives this loop, but the replaceAll
                // below puts that one value into every placeholder on the line.
                while (m.find()) {
                    degisken = m.group(1);
                }
                Log.d("***KEYS", degisken);

                if (!TextUtils.isEmpty(degisken)) {
                    // Known names become quoted literals that SQLite returns unchanged, such as
                    // '14,75' as fiyat. sktarih is computed in SQL as today plus ur_garantisure
                    // days in dd.mm.yyyy form. Any other name is used as the select expression
                    // itself, so a template can name any column of the two tables.
                    if (degisken.equalsIgnoreCase("fiyat")) {
                        degisken = "'" + datas.get("fiyat") + "' as " + degisken;
                    } else if (degisken.equalsIgnoreCase("barkod")) {
                        degisken = "'" + datas.get("barcode") + "' as " + degisken;
                    } else if (degisken.equalsIgnoreCase("adet")) {
                        degisken = "'" + datas.get("adet") + "' as " + degisken;
                    } else if (degisken.equalsIgnoreCase("tutar")) {
                        degisken = "'" + datas.get("tutar") + "' as " + degisken;
                    } else if (degisken.equalsIgnoreCase("doviz")) {
                        degisken = "'" + datas.get("doviz") + "' as " + degisken;
                    } else if (degisken.equalsIgnoreCase("tarih")) {
                        degisken = "'" + Tools.NOW("dd-MM-yyyy") + "' as " + degisken;
                    } else if (degisken.equalsIgnoreCase("sktarih")) {
                        degisken = "strftime('%d.%m.%Y',date('now', '+'||ur_garantisure||' days')) as " + degisken;
                    } else if (degisken.equalsIgnoreCase("garantisure")) {
                        degisken = "'" + datas.get("garantisure") + "' as " + degisken;
                    } else if (degisken.equalsIgnoreCase("saat")) {
                        degisken = "'" + Tools.NOW("HH:mm") + "' as " + degisken;
                    }

                    // degisken{x,y} biçimi, değerin x ile y arasındaki kısmını alır
                    String degerRegex = "(.*?)\\{(.*?),(.*?)\\}";
                    // A name such as ur_adi{0,7} becomes ur_adi with x=0 and y=7. A known name
                    // with a suffix, such as fiyat{0,5}, does not equal "fiyat" above, so it is
                    // read as a column name instead.
                    Matcher mDeger = Pattern.compile(degerRegex).matcher(degisken);

                    int x = 0, y = 0;
                    boolean ozellik = false;
                    while (mDeger.find()) {
                        degisken = mDeger.group(1);
                        x = Integer.valueOf(mDeger.group(2));
                        y = Integer.valueOf(mDeger.group(3));
                        ozellik = true;
                    }

                    // ur_no is concatenated into the statement, which returns the first matching
                    // row's column 0.
                    String sql = "SELECT " + degisken.replaceAll("\\{" + x + "," + y + "\\}", "") + " FROM tburun LEFT JOIN tburunbirim on bi_urno = ur_no WHERE ur_no = " + _urun.ur_no;

                    Cursor c;
                    try {
                        c = db.rawQuery(sql, null);
                    } catch (SQLiteException sqle) {
                        Toast.makeText(Terazi.this, sqle.getMessage(), Toast.LENGTH_SHORT).show();
                        mtYazici.close();
                        return;
                    }

                    String veri;
                    try {
                        // No matching row gives an empty value.
                        if (c.moveToFirst())
                            veri = c.getString(0);
                        else
                            veri = "";
                    } finally {
                        c.close();
                    }

                    // The cut runs from x to y when the value is longer than y, and otherwise from
                    // x to the end. "Domates Salkım" with {0,7} gives "Domates".
                    if (ozellik) {
                        if (veri.length() > y) {
                            veri = veri.substring(x, y);
                        } else {
                            veri = veri.substring(x, veri.length());
                        }
                    }

                    // quoteReplacement keeps any $ or \ in the data literal in the replacement,
                    // and the value is trimmed and passed through Tools.ingilizcelestir first.
                    satirDizi[i] = satirDizi[i].replaceAll("\\|@(.*?)\\|", Matcher.quoteReplacement(Tools.ingilizcelestir(veri.trim())));
                }
                Log.d("Test***", satirDizi[i].replaceAll("\\|@(.*?)\\|", "repl"));
            }

            String etiket = TextUtils.join("\n", satirDizi);
            // The whole label is written adet times over one connection before it closes, and the
            // copy count goes back to 1.
            for (int i = 0; i < adet; i++) {
                mtYazici.write(etiket);
            }
            mtYazici.close();
            baskiSayisi = 1;
        } else {
            // If the printer cannot be opened, the toast shows its connection string and
            // baskiSayisi keeps its value.
            Toast.makeText(this, prefs.getString(yazici, "") + " yazıcıya bağlanılamadı.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.terazi_menu, menu);
        // The first menu item mirrors the "urun_ayrinti_goster" preference that urunClick reads.
        menu.getItem(0).setChecked(Kullanici.getPreferences().getBoolean("urun_ayrinti_goster", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        switch (id) {
            case R.id.urunAyrintiGoster:
                // The preference flips and the activity is recreated, so onCreate runs again: the
                // screen reloads with the new setting and the scale connection is set up anew.
                if (item.isChecked()) {
                    Kullanici.getPreferences().edit().putBoolean("urun_ayrinti_goster", false).apply();
                    item.setChecked(false);
                    recreate();
                } else {
                    Kullanici.getPreferences().edit().putBoolean("urun_ayrinti_goster", true).apply();
                    item.setChecked(true);
                    recreate();
                }
                break;
            case android.R.id.home:
                this.finish();
                break;
        }
        // Every item is reported as handled, including ids not listed in the switch.
        return true;
    }
}
