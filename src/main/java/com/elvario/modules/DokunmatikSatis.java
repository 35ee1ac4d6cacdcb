/*
 * Drives a touch-screen sales screen built around one active Belge id, aktifBelge, which is
 * mirrored in the session key "belgeno"; its Sepet rows fill the line list, while products and
 * groups fill a paged grid. Products arrive from taps, typed or scanned codes, the camera scanner
 * or a serial scale, and most of these paths end in urunEkle, whose UrunEkleAsync inserts the row,
 * reloads the list, refreshes the total and pushes the lines to the slider endpoint. Payment
 * buttons build Odeme objects in bilgi and route them, mostly through belgeKaydet and optionally
 * after a cash register prints the sale, to one of five save methods. On success each of those
 * methods resets the session key, opens a fresh Belge with faturaOlustur and rebuilds the tabs.
 * Every pending Belge gets a tab, and selecting a tab, navigating or deleting switches aktifBelge,
 * while the scale flags tartStart, teraziUpdate, teraziliSonUrun and isGramajBarkod are shared
 * between the scale callback and the add and update tasks.
 */
package com.elvario.modules;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.elvario.R;
import com.elvario.adapters.PosAdapter;
import com.elvario.adapters.SepetAdapter;
import com.elvario.adapters.UrunAdapter;
import com.elvario.cashregister.CashRegister;
import com.elvario.cashregister.CashRegisterFactory;
import com.elvario.cashregister.listeners.CashRegisterConnectionListener;
import com.elvario.cashregister.listeners.CashRegisterSaleListener;
import com.elvario.database.DatabaseHelper;
import com.elvario.dialogs.Bilgi;
import com.elvario.dialogs.CariListe;
import com.elvario.dialogs.Iskonto;
import com.elvario.dialogs.KarisikOdeme;
import com.elvario.dialogs.Keypad;
import com.elvario.dialogs.Numpad;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.Ayarlar;
import com.elvario.models.BankaPos;
import com.elvario.models.Belge;
import com.elvario.models.CacheDriver;
import com.elvario.models.Cari;
import com.elvario.models.Doviz;
import com.elvario.models.Grup;
import com.elvario.models.Kosullar;
import com.elvario.models.KrediKarti;
import com.elvario.models.Nakit;
import com.elvario.models.Odeme;
import com.elvario.models.Sepet;
import com.elvario.models.SliderSepet;
import com.elvario.models.Ticket;
import com.elvario.models.TransferModel;
import com.elvario.models.Urun;
import com.elvario.online.fatura.FaturaListaActivity;
import com.elvario.online.fatura.models.FaturaYazdirma;
import com.elvario.online.iade.IadeSihirbaziActivity;
import com.elvario.printer.Printer;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.utils.EndlessScrollListener;
import com.elvario.utils.OkHttpConnect;
import com.elvario.utils.ScreenLock;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class DokunmatikSatis extends AppCompatActivity {

    private static final String TAG = DokunmatikSatis.class.getSimpleName();
    /**
     * Set as the last step of onCreate and returned by getInstance, so it is null until the first
     * onCreate finishes and afterwards refers to the most recently created screen.
     */
    private static DokunmatikSatis mInstance;
    protected PosAdapter mPosAdapter;
    RecyclerView mSepetView, mUrunView;
    RelativeLayout layoutSepet, layoutUrun, rlBarcode;
    Button btnDiger, btnKaydet;
    public TabLayout tabLayout;
    protected SepetAdapter mSepetAdapter;
    private CacheDriver mCacheDriver;
    private ProgressDialog mDialog;
    private PopupMenu mPopUpDiger, mPopupTicket;
    /**
     * Id of the Belge being edited. faturaOlustur loads it from the session, and tab selection,
     * the forward/back buttons and deletion replace it. Most Sepet and Belge queries cast it to
     * int.
     */
    private long aktifBelge;
    private TextView txtToplam;
    private AutoCompleteTextView txtArama;
    private SerialCommunicator mTerazi;
    private SerialCommunicator mBarcodeOkuyucu;
    private LinearLayout llArama;
    /**
     * The selected Sepet row. It is set by row selection, tab changes and each finished add, and a
     * positive scale reading updates this row when teraziUpdate is true.
     */
    private Sepet aktifSepet;
    /**
     * otoGonder makes every successful save call otoGonder(), which sends sales through
     * TransferModel. otoFisYazdir makes bilgi skip its dialog and also forces bl_muhonay to "E" in
     * the save methods.
     */
    private boolean otoGonder, otoFisYazdir;
    private boolean showKlavye = false;
    /**
     * Written by the scale callback and read by the polling thread started in teraziOku; volatile
     * makes a reset seen by that loop on its next pass so the 250 ms polling stops.
     */
    private volatile boolean tartStart = false;
    private Keypad mKeyPad;
    private UrunAdapter mUrunAdapter;
    private TabLayout.Tab activeTab;
    SharedPreferences prefs;
    private LinearLayoutManager mLmUrun;
    /**
     * Item id of the entry picked in the ticket popup; bilgi("Ticket") passes it to ticketOdeme.
     */
    private int mYemekCekiId;
    private KarisikOdeme mKarisikOdeme;
    /**
     * Product waiting for a scale reading. UrunEkleAsync.onPreExecute stores it when a GRAMAJ
     * product arrives without a weight, the scale callback adds it once a value comes back, and
     * onPostExecute clears it.
     */
    private Urun teraziliSonUrun;
    /**
     * When true, the next positive scale value updates aktifSepet through urunGuncelle instead of
     * adding a product. UrunEkleAsync sets it after inserting a scale item with quantity 0, and
     * GuncelleAsync clears it.
     */
    private boolean teraziUpdate;
    private Session mSession;
    private String brand, manufacturer, product;


    boolean isCashRegisterActive = false;
    /**
     * Product grouping source read from settings; "Stok" (any case) selects the ur_grup column
     * below and any other value selects ur_grup2, and both are used in the FTS MATCH filters.
     */
    private String urunGrupIzahat = "Stok";
    private String urunGrupAlan = "ur_grup";
    /**
     * True while the quantity of the item being added already comes from a weighed barcode, or
     * while a scale reading has been requested, so UrunEkleAsync does not ask the scale again. It
     * is copied onto the new Sepet row and reset at the end of every completed add.
     */
    private boolean isGramajBarkod = false;
    private ZBarScannerView mScannerView;
    /**
     * Tabs built by the last tabOlustur call; cleared at the start of each rebuild.
     */
    private ArrayList<TabLayout.Tab> tabids;
    /**
     * Depth of group navigation in the product grid: a group click raises it and the back button
     * lowers it. At 1, back returns to the top-level groups, and above 1 GetUrunList also adds a
     * main button.
     */
    int seviye = 0;
    /**
     * Sales point number from the "psno" intent extra, "0" when there are no extras; btnKaydet
     * parses it with Integer.valueOf.
     */
    private String psno;
    private TextView txtIskonto;
    private BankaPos bankaPos;
    private RelativeLayout rlBankaPos;


    /**
     * These three sequences are written to the iPos printer, in this order, by iposParakasaAc
     * after the cash drawer driver opens.
     */
    byte[] parakasaAc = new byte[]{(byte) 0x1b, (byte) 0x70, (byte) 0x00, (byte) 0x28};
    byte[] parakasaAc2 = new byte[]{(byte) 0x1b, (byte) 0x70, (byte) 0x00, (byte) 0x1c};
    byte[] parakasaAc3 = new byte[]{(byte) 0x1b, (byte) 0x46, (byte) 0x00, (byte) 0x1c};

    public DokunmatikSatis() {
        tabids = new ArrayList<>();
        psno = "0";
        teraziUpdate = false;
    }
    /**
     * WHERE fragment for the next product query. Group clicks, back navigation and text search set
     * it, and GetUrunList.doInBackground passes it to Urun.getUrunList together with the paging
     * clause.
     */
    private String urunWhereSql = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Cash register mode: when on, receipts go to yazarKasaGonder first and the Belge is saved
        // only after the register reports the sale complete.
        isCashRegisterActive = prefs.getBoolean(WebpossAyar.YAZARKASA_ANLIK, false);
        urunGrupIzahat = WebpossAyar.get(WebpossAyar.STOK_GRUP, "Stok");
        urunGrupAlan = urunGrupIzahat.equalsIgnoreCase("Stok") ? "ur_grup" : "ur_grup2";

        // The cash drawer driver exists only when PARAKASASI is on; onResume, onDestroy and
        // cacheDriveOpen check the same preference before touching mCacheDriver, because it stays
        // null otherwise.
        if (prefs.getBoolean(WebpossAyar.PARAKASASI,false) == true){
            mCacheDriver = new CacheDriver(this);
            mCacheDriver.connect();
        }
        // Shown only by GetUrunList runs that keep isProgress true, and hidden when they finish.
        mDialog = new ProgressDialog(this);
        mDialog.setTitle("Yükleniyor...");
        mDialog.setMessage("Lütfen bekleyiniz...");
        mDialog.setCancelable(false);

        setContentView(R.layout.activity_dokunmatik_satis);

        // Popup Menü
        btnDiger = (Button) findViewById(R.id.btnDiger);
        btnKaydet = (Button) findViewById(R.id.btnKaydet);
        mPopUpDiger = new PopupMenu(this, btnDiger);
        // These items are added by title only, and the click listener below switches on the title
        // string, so each title here must match its case label exactly.
        mPopUpDiger.getMenu().add("Yemek Çeki");
        mPopUpDiger.getMenu().add("Cari Seç");
        mPopUpDiger.getMenu().add("Belge Etiketi Yazdır");
        mPopUpDiger.getMenu().add("Satışlar");
        mPopUpDiger.getMenu().add("İade");
        // Adds "Veresiye" under item id 1; kaydetToggle removes it again whenever the active Belge
        // has cari number 1.
        this.popupVeresiyeEkle();

        // Needs btnDiger as the popup anchor, so it must run after the button lookup above.
        this.ticketMenuOlustur();

        // Reads prefs, so it must follow the preference load at the top of onCreate.
        screenLockExecute();



        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            psno = extras.getString("psno");
        }


        mPopUpDiger.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String menuBaslik = menuItem.getTitle().toString();

                switch (menuBaslik) {
                    case "Yemek Çeki":
                        // The ticket popup was filled once in ticketMenuOlustur, so this only
                        // checks that the Ticket list is still non-empty before showing it.
                        if (new Ticket(DokunmatikSatis.this).list().size() > 0) {
                            mPopUpDiger.dismiss();
                            mPopupTicket.show();
                        } else {
                            Toast.makeText(DokunmatikSatis.this, "Tanımlı yemek çeki bulunamadı.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Veresiye":
                        // A Belge with zero Sepet rows is refused here, before btnVeresiye saves
                        // it without any payment.
                        if ((int) new Sepet(DokunmatikSatis.this).count(aktifBelge) == 0) {
                            Toast.makeText(DokunmatikSatis.this, "Fatura sepeti boşken kaydedilemez !", Toast.LENGTH_SHORT).show();
                        } else {
                            btnVeresiye();
                        }
                        break;
                    case "Satışlar":
                        startActivity(new Intent(DokunmatikSatis.this, FaturaListaActivity.class));
                        break;
                    case "İade":
                        startActivity(new Intent(DokunmatikSatis.this, IadeSihirbaziActivity.class));
                        break;
                    case "Cari Seç":
                        final CariListe liste = new CariListe();
                        liste.setOnClickListener(cari -> {
                            // A cari of type "P" is refused. Otherwise the cari number and branch
                            // are written into the Belge, the Kosullar bottom discount and line
                            // checks are run again, and tabs and total are rebuilt so the tab
                            // shows the cari name. "Veresiye" is re-added for any cari other than
                            // number 1.
                            if (cari.cr_turu.equalsIgnoreCase("P")) {
                                Toast.makeText(DokunmatikSatis.this, "Perakende carisi seçilemez!", Toast.LENGTH_SHORT).show();
                            } else {
                                Belge belge = new Belge(DokunmatikSatis.this).get(aktifBelge);
                                belge.bl_crno = (int) cari.cr_no;
                                belge.bl_crsube = cari.cs_id;
                                belge.update();
                                Kosullar mKosullar = new Kosullar(DokunmatikSatis.this, aktifBelge);
                                mKosullar.kosulAltIskonto();
                                mKosullar.kosulKontrolSepet();
                                tabOlustur();
                                updateToplam();
                                if (cari.cr_no != 1) {
                                    popupVeresiyeEkle();
                                }

                            }
                        });
                        liste.show(getSupportFragmentManager(), "Cari Liste");
                        break;
                    case "Belge Etiketi Yazdır":
                        Belge belge = new Belge(DokunmatikSatis.this).get(aktifBelge);
                        // A Belge without a number gets a new one with series "77", so the printed
                        // label carries a code even before the sale is saved.
                        if (TextUtils.isEmpty(belge.bl_belgeno)) {
                            belge.updateBelgeNo(Belge.createBelgeno());
                            belge.updateSeriBelgeNo("77");
                        }
                        String teraziYazici = prefs.getString(WebpossAyar.TERAZI_YAZICI, WebpossAyar.DEFAULT_TERAZI_YAZICI);
                        Printer printer = new Printer(DokunmatikSatis.this);
                        printer.setYazici(teraziYazici);
                        printer.setBarcodes(belge.bl_seribelgeno + belge.bl_belgeno);
                        // The regex keeps only digits and dots; for example "1,234.50 X" becomes
                        // "1234.50".
                        printer.setData("Tutar: " + txtToplam.getText().toString().replaceAll("[^\\d.]", "") + " " + belge.bl_doviz);
                        printer.print();
                        break;
                    case "Koşul Uygula":

                        // Stores the flag and applies the conditions in the order line check,
                        // bottom discount, complete. kosulUygulaKontrol then swaps this menu entry
                        // for "Koşul Kaldır".
                        mSession.putBoolean("kosulUygula", true);
                        mSession.commit();
                        final Kosullar kosul = new Kosullar(DokunmatikSatis.this, aktifBelge);
                        kosul.kosulKontrolSepet();
                        kosul.kosulAltIskonto();
                        kosul.complete();
                        tabOlustur();
                        updateToplam();
                        kosulUygulaKontrol();
                        break;
                    case "Koşul Kaldır":
                        // Only clears the session flag and swaps the menu entry; Sepet rows are
                        // not recalculated here.
                        mSession.putBoolean("kosulUygula", false);
                        mSession.commit();
                        kosulUygulaKontrol();
                        break;
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        ImageView imgLogo = (ImageView) this.findViewById(R.id.imgLogo);
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes directly, without the confirmation that exit() shows.
                DokunmatikSatis.this.finish();
            }
        });
        // The camera view sits in the rlBarcode container and is started only from the barcode
        // menu item.
        mScannerView = new ZBarScannerView(this);
        RelativeLayout rlBarcodeView = (RelativeLayout) this.findViewById(R.id.rlBarcode);
        rlBarcodeView.addView(mScannerView);
        mScannerView.setDrawingCacheEnabled(false);


        this.otoGonder = prefs.getBoolean(WebpossAyar.OTOMATIK_VERI_GONDER, false);
        otoFisYazdir = prefs.getBoolean(this.getResources().getString(R.string.key_otomatik_fis_yazdir), false);
        prefs.getString(WebpossAyar.SLIDER_IP, "192.168.0.15");


        llArama = (LinearLayout) findViewById(R.id.llArama);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }


        // mSession must exist before kosulUygulaKontrol and faturaOlustur, because both read it.
        this.mSession = new Session(this);


        // The session flag defaults to true, so a fresh session shows "Koşul Kaldır".
        kosulUygulaKontrol();
        tabLayout = (TabLayout) findViewById(R.id.satisTabs);
        txtArama = (AutoCompleteTextView) findViewById(R.id.txtArama);
        // On-screen keypad bound to the search field; it replaces the system keyboard whenever
        // showKlavye is on.
        mKeyPad = new Keypad();
        mKeyPad.setTextPadShow(false);
        mKeyPad.setView(txtArama);
        final ImageButton searchClear = (ImageButton) findViewById(R.id.searchClear);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the search also reloads the top-level groups, with no product filter.
                txtArama.setText("");
                getGrupList(0);
            }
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
                // The clear button is visible only while the field holds text.
                if (TextUtils.isEmpty(txtArama.getText().toString())) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }
        });


        txtToplam = (TextView) findViewById(R.id.txtToplam);
        txtIskonto = (TextView) findViewById(R.id.txtIskonto);
        txtToplam.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // One entry per currency, all in group -1; onContextItemSelected treats group -1
                // as a change of the Belge currency.
                Doviz doviz = new Doviz(DokunmatikSatis.this);
                List<Doviz> dsList = doviz.dovizListesi();
                for (Doviz d : dsList) {
                    menu.add(-1, 0, 0, d.kr_adi);
                }
            }
        });
        txtToplam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A plain tap opens the same currency menu that a long press does.
                view.showContextMenu();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DokunmatikSatis.this.finish();
            }
        });


        ToggleButton toggleKlavye = (ToggleButton) findViewById(R.id.klavyeToggle);
        toggleKlavye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // showKlavye also switches arama from barcode handling to text search.
                showKlavye = isChecked;
                if (isChecked) {
                    mKeyPad.show(getSupportFragmentManager(), "Keypad");
                } else {
                    mKeyPad.close();
                }
            }
        });

        txtArama.setOnFocusChangeListener((v, hasFocus) -> {
            // Focus and touch hide the system keyboard and show the custom Keypad instead when
            // showKlavye is on.
            Tools.klavyeKapat(DokunmatikSatis.this, v);
            if (showKlavye) {
                mKeyPad.show(getSupportFragmentManager(), "Keypad");
            }
        });
        txtArama.setOnTouchListener((v, event) -> {
            Tools.klavyeKapat(DokunmatikSatis.this, v);
            if (showKlavye) {
                if (!mKeyPad.isShowing()) {
                    mKeyPad.show(getSupportFragmentManager(), "Keypad");
                }
            }
            return false;
        });

        mKeyPad.setOnKeyPadListener(new Keypad.OnKeyPadListener() {
            @Override
            public void onEnter(String value) {
                // Empty input with the keypad returns to the groups; any other value is searched.
                // When the keypad is off, arama handles the value as a barcode.
                if (showKlavye) {

                    if (value.length() == 0) {
                        getGrupList(0);
                    } else {
                        arama(txtArama);
                    }
                } else {
                    arama(txtArama);
                }
            }
        });
        txtArama.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Tools.klavyeKapat(DokunmatikSatis.this, v);
                if (showKlavye) {
                    if (txtArama.getText().toString().length() == 0) {
                        getGrupList(0);
                    }
                }
                // TAB is handled without checking the action, while ENTER only reacts on
                // ACTION_DOWN.
                if (keyCode == KeyEvent.KEYCODE_TAB) {
                    arama(v);
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    arama(v);
                }
                // Focus goes back to the search field so the next scanner input lands there.
                Tools.focus(txtArama);
                return false;
            }
        });
        ImageButton btnNumpad = (ImageButton) findViewById(R.id.btnNumpad);
        btnNumpad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Numpad mNumPad = new Numpad();
                mNumPad.setView(txtArama);
                // The multiply key lets the user type "quantity*code", which arama splits on '*'.
                mNumPad.setCarpiButton(true);
                mNumPad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                    @Override
                    public void onEnter(String para) {
                        txtArama.setSelection(txtArama.getText().length());
                        arama(txtArama);
                    }

                    @Override
                    public void onClose() {

                    }
                });
                mNumPad.show(getSupportFragmentManager(), "Numpad");
            }
        });


        layoutSepet = (RelativeLayout) findViewById(R.id.layoutSepet);
        layoutUrun = (RelativeLayout) findViewById(R.id.layoutUrun);


        mUrunAdapter = new UrunAdapter(this, new UrunAdapter.urunClickListener() {
            @Override
            public void onUrunClick(Urun urun) {
                // A tapped product is added with quantity 1 and no forced price.
                DokunmatikSatis.this.urunEkle(urun, 1, 0, 0, false);
            }

            @Override
            public void grupMain() {
                // Back to the top: clears the product filter and resets the group depth.
                DokunmatikSatis.this.urunWhereSql = "";
                getGrupList(0);
                seviye = 0;
            }

            @Override
            public void grupGeri(Grup grup) {


                // At depth 1, back returns to the top-level groups; deeper levels reload the
                // product list of the Grup the adapter hands back. The depth is then lowered, e.g.
                // 2 becomes 1.
                if (seviye == 1) {
                    DokunmatikSatis.this.urunWhereSql = "";
                    getGrupList(0);
                } else {
                    DokunmatikSatis.this.urunWhereSql = "tburun_fts MATCH '" + DokunmatikSatis.this.urunGrupAlan + ":" + grup.gr_id + "'";
                    getUrunList(0, grup);
                }
                seviye--;
            }

            @Override
            public void onGrupClick(Grup grup) {

                // Id -1 is the synthetic "FAVORİ" group that GetUrunList puts first when favorites
                // exist.
                if (grup.gr_id == -1) {
                    // favorileri ara
                    DokunmatikSatis.this.urunWhereSql = " (N)ur_favori = 1 ";
                } else {
                    // For example, urunGrupAlan "ur_grup" and gr_id 12 give "tburun_fts MATCH
                    // 'ur_grup:12'".
                    DokunmatikSatis.this.urunWhereSql = "tburun_fts MATCH '" + DokunmatikSatis.this.urunGrupAlan + ":" + grup.gr_id + "'";
                }
                getUrunList(0, grup);
                seviye++;

            }

        });

        mUrunAdapter.setFragmentManager(this.getSupportFragmentManager());
        mUrunView = (RecyclerView) findViewById(R.id.rvUrun);
        // Four-column grid; the same manager also drives the endless-scroll listener created in
        // GetUrunList.
        mLmUrun = new GridLayoutManager(this, 4);
        mUrunView.setAdapter(mUrunAdapter);
        mUrunView.setLayoutManager(mLmUrun);

        // faturaOlustur sets aktifBelge, which fillSepetView and updateToplam both read, so it
        // must run first.
        this.faturaOlustur();


        // fillSepetView creates mSepetAdapter, and the item-count check below depends on it.
        this.fillSepetView();

        if (mSepetAdapter.getItemCount() > 0) {
            aktifSepet = mSepetAdapter.getDatas().get(0);
        }

        this.updateToplam();


        btnKaydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((int) new Sepet(DokunmatikSatis.this).count(aktifBelge) == 0) {
                    Toast.makeText(DokunmatikSatis.this, "Fatura sepeti boşken bekletilemez !", Toast.LENGTH_SHORT).show();
                } else {
                    // In barcode-print mode the button reads "KAYDET" and saves through the
                    // "Veresiye" route, where bilgi adds no Odeme; otherwise a cash payment is
                    // built. The total is read back from the on-screen text with everything except
                    // digits and dots removed.
                    if (WebpossAyar.get(WebpossAyar.SATIS_BARKOD_YAZDIR, false)) {
                        DokunmatikSatis.this.bilgi(Double.valueOf(txtToplam.getText().toString().replaceAll("[^\\d.]", "")), "Veresiye");

                    } else {
                        DokunmatikSatis.this.bilgi(Double.valueOf(txtToplam.getText().toString().replaceAll("[^\\d.]", "")), "Nakit");

                    }
                }
            }
        });
        // Diğer işlemler için popup menü
        btnDiger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopUpDiger.show();
            }
        });


        Button btnKrediKarti = (Button) findViewById(R.id.btnKrediKarti);
        rlBankaPos = (RelativeLayout) findViewById(R.id.rlBankaPos);
        ImageButton btnKapat = (ImageButton) findViewById(R.id.btnKapat);
        btnKapat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives mSepetView back its Sepet adapter, because the card flow replaced it with
                // the POS list.
                DokunmatikSatis.this.fillSepetView();
                rlBankaPos.setVisibility(View.GONE);
            }
        });
        btnKrediKarti.setOnClickListener(v -> {

            if ((int) new Sepet(DokunmatikSatis.this).count(aktifBelge) == 0) {
                Toast.makeText(DokunmatikSatis.this, "Fatura sepeti boşken bekletilemez !", Toast.LENGTH_SHORT).show();
            } else {
                // The POS overlay reuses mSepetView for the bank list, so the lines stay hidden
                // until btnKapat or a successful card save calls fillSepetView.
                rlBankaPos.setVisibility(View.VISIBLE);
                List<BankaPos> liste = new BankaPos(getApplicationContext()).list();
                ArrayList<BankaPos> bankaListesi = new ArrayList<>(liste);
                mPosAdapter = new PosAdapter(getApplicationContext(), bankaListesi, banka -> {
                    // A bank with more than one plan loads its plans for posid into the same
                    // adapter. A single-plan bank is chosen directly, and bankaPos is then read by
                    // kartOdeme and by the slider text in btnKrediKarti.
                    if (banka.planSayisi > 1) {
                        List<BankaPos> liste2 = new BankaPos(getApplicationContext()).list(banka.posid);
                        ArrayList<BankaPos> planListesi = new ArrayList<>(liste2);
                        mSepetView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        mPosAdapter.addAll(planListesi);
                    } else {
                        bankaPos = banka;
                        DokunmatikSatis.this.bilgi(Double.valueOf(txtToplam.getText().toString().replaceAll("[^\\d.]", "")), "Kredi Kartı");
                    }
                });
                mSepetView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                mSepetView.setAdapter(mPosAdapter);

            }

        });

        Button btnBeklet = (Button) findViewById(R.id.btnBeklet);
        btnBeklet.setOnClickListener(v -> {

            if ((int) new Sepet(DokunmatikSatis.this).count(aktifBelge) == 0) {
                Toast.makeText(DokunmatikSatis.this, "Fatura sepeti boşken bekletilemez !", Toast.LENGTH_SHORT).show();
            } else {
                // Parks the Belge: the session id is set to 0, so faturaOlustur checks id 0 and
                // creates a new Belge when aktifBelgeKontrol returns 0. The parked one stays
                // pending and keeps its tab.
                mSession.putLong("belgeno", 0);
                mSession.commit();
                DokunmatikSatis.this.faturaOlustur();
                DokunmatikSatis.this.updateToplam();
                mSepetAdapter.clear();
                mSepetAdapter.notifyDataSetChanged();
                DokunmatikSatis.this.tabOlustur();
                sliderRequest("slider", "", "");
            }
        });
        final String torder = Belge.SATIS_FATURASI;
        // The same pending filter that tabOlustur uses, shared here by deletion and navigation.
        final String durumSorgu = "bl_izahat= '" + torder + "' AND bl_durum= 'P'";
        Button btnSil = (Button) findViewById(R.id.btnSil);
        btnSil.setOnClickListener(v -> {
            // Without permission 770 the Belge is not deleted. After confirmation it is saved with
            // bl_muhonay "H" and a cancel note, sent, and replaced by a new Belge.
            if (Tools.personelizin(770) == 0) {
                Toast.makeText(v.getContext(), "Vazgeç yetkiniz yok.", Toast.LENGTH_SHORT).show();

                AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                alert.setTitle("Belge İptal")
                        .setMessage("Vazgeçme yetkiniz yok. Belge iptal edilecek. Onaylıyor musunuz?")
                        .setPositiveButton("Onayla", (dialog, which) -> {
                            Belge upBelge = new Belge(getApplicationContext());
                            upBelge.bl_muhonay = "H";
                            upBelge.bl_aciklama = "Fatura İptal";
                            upBelge.save(aktifBelge);
                            otoGonder(false, false);
                            mSession.putLong("belgeno", 0);
                            mSession.commit();
                            DokunmatikSatis.this.faturaOlustur();

                            DokunmatikSatis.this.updateToplam();
                            mSepetAdapter.clear();
                            mSepetAdapter.notifyDataSetChanged();
                            DokunmatikSatis.this.tabOlustur();
                        })
                        .setNegativeButton("Vazgeç", null)
                        .create()
                        .show();

            } else {
                // The previous pending Belge must be looked up before the delete, because the
                // navigator starts from aktifBelge. A result above 0 becomes the active Belge;
                // otherwise a new one is created.
                long belgeIleri = new Belge(DokunmatikSatis.this).belgeNavigator(aktifBelge, "geri", durumSorgu);
                new Belge(DokunmatikSatis.this).delete(aktifBelge);
                sliderRequest("slider", "", "");
                if (belgeIleri > 0) {
                    mSession.putLong("belgeno", belgeIleri);
                    mSession.commit();
                    aktifBelge = belgeIleri;
                    DokunmatikSatis.this.updateToplam();
                    DokunmatikSatis.this.updateSepet();

                    if (mSepetAdapter.getItemCount() > 0) {
                        aktifSepet = mSepetAdapter.getDatas().get(0);
                    }
                    // Selects the first row to match the aktifSepet chosen just above.
                    mSepetAdapter.select(0);
                    DokunmatikSatis.this.tabOlustur();
                } else {
                    mSession.putLong("belgeno", 0);
                    mSession.commit();
                    DokunmatikSatis.this.faturaOlustur();
                    DokunmatikSatis.this.updateToplam();
                    mSepetAdapter.clear();
                    mSepetAdapter.notifyDataSetChanged();
                    DokunmatikSatis.this.tabOlustur();
                }
            }


        });


        View.OnClickListener navigatorClick = v -> {
            sliderRequest("slider", "", "");
            long belgeIleri;
            // Both buttons share this listener: belgeNavigator returns the next or previous
            // pending Belge id, and 0 or less means there is none in that direction.
            switch (v.getId()) {
                case R.id.btnIleri:
                    belgeIleri = new Belge(v.getContext()).belgeNavigator(aktifBelge, "ileri", durumSorgu);
                    if (belgeIleri > 0) {
                        mSession.putLong("belgeno", belgeIleri);
                        mSession.commit();
                        aktifBelge = belgeIleri;
                        DokunmatikSatis.this.updateToplam();
                        DokunmatikSatis.this.updateSepet();
                    } else {
                        Toast.makeText(DokunmatikSatis.this, "Son belgedesiniz", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btnGeri:
                    // Id 1 is reported as the first Belge without querying.
                    if (aktifBelge - 1 == 0) {
                        Toast.makeText(DokunmatikSatis.this, "İlk belgedesiniz", Toast.LENGTH_SHORT).show();
                    } else {
                        belgeIleri = new Belge(v.getContext()).belgeNavigator(aktifBelge, "geri", durumSorgu);
                        if (belgeIleri > 0) {
                            mSession.putLong("belgeno", belgeIleri);
                            mSession.commit();
                            aktifBelge = belgeIleri;
                            DokunmatikSatis.this.updateToplam();
                            DokunmatikSatis.this.updateSepet();
                        } else {
                            Toast.makeText(DokunmatikSatis.this, "İlk belgedesiniz", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        };
        Button btnIleri = (Button) findViewById(R.id.btnIleri);
        Button btnGeri = (Button) findViewById(R.id.btnGeri);
        btnIleri.setOnClickListener(navigatorClick);
        btnGeri.setOnClickListener(navigatorClick);

        // Built last, because tab titles and the initial selection depend on aktifBelge and the
        // views set up above.
        this.tabOlustur();


        mTerazi = new SerialCommunicatorFactory().factory(prefs.getString(WebpossAyar.TERAZI, ""), new SerialCommunicator.CommunicatorListener() {
            @Override
            public void onReceive(final String data, final SerialCommunicator communicator) {

                // 0, -1 and -2 count as no valid weight: the waiting product is added with
                // quantity 0 (unless an update is pending) and tartStart stays set, so polling
                // continues. Any other value is a weight.
                double dgr = Tools.densiParse(data);

                if (dgr == 0) {
                    // Scale callbacks are posted to the main looper because urunEkle starts an
                    // AsyncTask and touches views, and both must happen on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!teraziUpdate) {
                            DokunmatikSatis.this.urunEkle(teraziliSonUrun, 0, 0, 0, true);
                        }
                    });
                } else if (dgr == -1) { // Miktar - olarak ölçüldü
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Toast.makeText(DokunmatikSatis.this, "- değer girilemez", Toast.LENGTH_SHORT).show();
                        if (!teraziUpdate) {
                            DokunmatikSatis.this.urunEkle(teraziliSonUrun, 0, 0, 0, true);
                        }
                    });

                } else if (dgr == -2) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!teraziUpdate) {
                            DokunmatikSatis.this.urunEkle(teraziliSonUrun, 0, 0, 0, true);
                        }
                    });

                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                                // With teraziUpdate the weight replaces the quantity of the
                                // selected row; otherwise the waiting product is added with the
                                // weight as its quantity.
                                if (teraziUpdate) {
                                    DokunmatikSatis.this.urunGuncelle(aktifSepet, dgr);
                                } else {
                                    DokunmatikSatis.this.urunEkle(teraziliSonUrun, dgr, 0, 0, true);
                                }


                                try {
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(DokunmatikSatis.this, notification);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    );

                    // A valid weight ends the multi-read loop started by teraziOku(true).
                    tartStart = false;
                }
            }
        });
        // The scale is opened only if the factory returned a closed communicator.
        if (!mTerazi.isOpen()) {
            mTerazi.open();
        }

        mBarcodeOkuyucu = new SerialCommunicatorFactory().factory(prefs.getString(WebpossAyar.BARCODE_OKUYUCU, ""), new SerialCommunicator.CommunicatorListener() {
            @Override
            public void onReceive(final String st, final SerialCommunicator communicator) {
                // The reader's line ending is stripped and the code is appended to the search
                // field, which is searched immediately. Posted to the main looper because this
                // listener is called by the serial communicator.
                new Handler(Looper.getMainLooper()).post(() -> {
                    DokunmatikSatis.this.txtArama.append(st.replace("\r\n", ""));
                    DokunmatikSatis.this.arama(txtArama);
                });
            }
        });
        // The reader's polling loop starts only when this call opens the port.
        if (!mBarcodeOkuyucu.isOpen()) {

            mBarcodeOkuyucu.open();
            mBarcodeOkuyucu.startLoop(1000);
        }

        // Keeps input focus on the search field so serial and keyboard scanners type into it.
        Tools.focus(txtArama);

        final Doviz doviz = new Doviz(this);
        doviz.kurAl("USD", null);


        Button btnKarisik = (Button) findViewById(R.id.btnKarisik);
        btnKarisik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((int) new Sepet(DokunmatikSatis.this).count(aktifBelge) == 0) {
                    Toast.makeText(DokunmatikSatis.this, "Fatura sepeti boşken bekletilemez !", Toast.LENGTH_SHORT).show();
                } else {
                    Tools.focus(txtArama);
                    Belge belge = new Belge(DokunmatikSatis.this).get(aktifBelge);
                    mKarisikOdeme = new KarisikOdeme();
                    // The mixed-payment dialog gets the displayed total, the Belge currency, its
                    // rate and its id.
                    mKarisikOdeme.setTutar(Tools.toDouble(txtToplam.getText().toString()));
                    mKarisikOdeme.setDoviz(belge.bl_doviz);
                    mKarisikOdeme.setBelgeKur(belge.bl_kur);
                    mKarisikOdeme.setBelgeNo(aktifBelge);
                    mKarisikOdeme.setOnOdemeListener((fissiz_satis, odemeler) -> {
                        // With the cash register on and a receipted sale, the register prints
                        // first; otherwise the payments are saved directly and sent when the save
                        // returns an id above 0.
                        if (isCashRegisterActive && fissiz_satis == false) {
                            yazarKasaGonder("KARISIK", odemeler, "");
                        } else {
                            if (DokunmatikSatis.this.btnKarisikKaydet(fissiz_satis,"",odemeler) > 0) {
                                DokunmatikSatis.this.otoGonder(fissiz_satis, true);
                            }
                        }
                    });
                    mKarisikOdeme.show(getSupportFragmentManager(), "Odeme");

                }
            }
        });

        // Fills the grid with the top-level groups on start.
        getGrupList(0);
        mInstance = this;

        // Barcode-print mode hides the card and mixed payment buttons and relabels the save
        // button.
        if (WebpossAyar.get(WebpossAyar.SATIS_BARKOD_YAZDIR,false)){

            btnKrediKarti.setVisibility(View.GONE);
            btnKarisik.setVisibility(View.GONE);
            btnKaydet.setText("KAYDET");

        }

    }

    public void popupVeresiyeEkle() {
        // Removing item id 1 first keeps a second "Veresiye" entry from being added.
        this.popupVeresiyeKaldir();
        mPopUpDiger.getMenu().add(1, 1, 1, "Veresiye");
    }

    public void popupVeresiyeKaldir() {
        mPopUpDiger.getMenu().removeItem(1);
    }

    public static DokunmatikSatis getInstance() {
        return mInstance;
    }

    private void ticketMenuOlustur() {
        // Each ticket uses its id as group, item id and order, so the click handler can read the
        // choice back from getItemId.
        mPopupTicket = new PopupMenu(this, btnDiger);
        Menu menu = mPopupTicket.getMenu();
        Ticket ps = new Ticket(this);
        List<Ticket.YemekCeki> liste = ps.list();
        if (liste != null && liste.size() > 0) {
            for (Ticket.YemekCeki p : liste) {
                menu.add(p.getId(), p.getId(), p.getId(), p.getIsim());
            }
        }

        mPopupTicket.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                mYemekCekiId = menuItem.getItemId();
                if ((int) new Sepet(DokunmatikSatis.this).count(aktifBelge) == 0) {
                    Toast.makeText(DokunmatikSatis.this, "Fatura sepeti boşken bekletilemez !", Toast.LENGTH_SHORT).show();
                } else {
                    bilgi(Double.valueOf(txtToplam.getText().toString().replaceAll("[^\\d.]", "")), "Ticket");
                }
                return true;
            }
        });


    }

    private void kosulUygulaKontrol() {
        // Exactly one of the two entries is kept: id 3 ("Koşul Kaldır") while the flag is true, id
        // 4 ("Koşul Uygula") while it is false.
        boolean kosulUygula = mSession.getBoolean("kosulUygula", true);
        if (kosulUygula) {
            mPopUpDiger.getMenu().removeItem(4);
            mPopUpDiger.getMenu().add(1, 3, 1, "Koşul Kaldır");
        } else {
            mPopUpDiger.getMenu().removeItem(3);
            mPopUpDiger.getMenu().add(1, 4, 1, "Koşul Uygula");
        }
    }

    /**
     * Group drill-down: no progress dialog, and passing grup makes GetUrunList list its subgroups
     * and add a back button.
     */
    private void getUrunList(int sayfa, Grup grup) {
        GetUrunList glist = new GetUrunList();
        glist.setSayfa(sayfa);
        glist.setGrup(grup);
        glist.setProgress(false);
        glist.setUrun(true);
        glist.execute();

    }

    /**
     * Used by search and endless scroll; it keeps the default isProgress true and passes no grup,
     * so no subgroup rows or back button are added.
     */
    private void getUrunList(int sayfa) {
        GetUrunList glist = new GetUrunList();
        glist.setSayfa(sayfa);
        glist.setUrun(true);
        glist.execute();

    }

    /**
     * Top-level groups; the group branch of GetUrunList ignores the page number.
     */
    private void getGrupList(int sayfa) {
        GetUrunList glist = new GetUrunList();
        glist.setSayfa(sayfa);
        glist.setUrun(false);
        glist.setProgress(false);
        glist.execute();

    }


    /**
     * Two modes. With showKlavye on, input is searched as text, except digit-only input of at
     * least five characters, which is looked up as a code. With it off, input is treated as a
     * barcode, optionally written as "quantity*code". Returns false only when a '*' entry cannot
     * be parsed.
     */
    private boolean arama(final View v) {
        if (txtArama.getText().toString().length() > 0) {
            if (showKlavye) {
                String a = txtArama.getText().toString();

                // Code lookup tries weighed, quantity and price barcodes before a plain code. In
                // each case element 0 of the returned array is the product code and element 1 the
                // value.
                if (a.length() >= 5 && TextUtils.isDigitsOnly(a)) {
                    Urun urun = new Urun(this);
                    String[] gramajliBrk = urun.gramajliBarkodOlustur(a);
                    String[] adetliBrk = urun.adetliBarkodOlustur(a);
                    String[] fiyatliBrk = urun.fiyatliBarkodOlustur(a);

                    Urun su;
                    if (gramajliBrk != null) {
                        su = new Urun(getApplicationContext()).getUrun(gramajliBrk[0]);

                    } else if (adetliBrk != null) {

                        su = new Urun(getApplicationContext()).getUrun(adetliBrk[0]);


                    } else if (fiyatliBrk != null) {
                        su = new Urun(getApplicationContext()).getUrun(fiyatliBrk[0]);

                    } else {
                        su = new Urun(getApplicationContext()).getUrun(a);
                    }


                    // Only a product found with ur_no above 0 is added; if none is found the field
                    // is still cleared.
                    if (su.ur_no > 0) {
                        if (gramajliBrk != null) {
                            isGramajBarkod = true;
                            DokunmatikSatis.this.urunEkle(su, Double.valueOf(gramajliBrk[1]), 0, 0, false);
                        } else if (adetliBrk != null) {
                            DokunmatikSatis.this.urunEkle(su, Double.valueOf(adetliBrk[1]), 0, 0, false);
                        } else if (fiyatliBrk != null) {
                            DokunmatikSatis.this.urunEkle(su, 1, 0, Double.valueOf(fiyatliBrk[1]), false);
                        } else {
                            DokunmatikSatis.this.urunEkle(su, 1, 0, 0, false);
                        }

                    }

                    txtArama.setText("");
                    Tools.focus(txtArama);

                    return true;
                } else if (a.contains("*")) {
                    // Each non-empty term must match name, second name or code, and quotes are
                    // doubled. For example "elma*kg" gives " (N)1=1 AND (ur_adi LIKE '%elma%' … )
                    // AND (ur_adi LIKE '%kg%' … )".
                    String[] query = a.replace("*", ",").split(",");
                    String aramaqLike = " (N)1=1";

                    for (String item : query) {
                        if (!TextUtils.isEmpty(item)) {
                            String aranan = item.replace("'", "''");
                            aramaqLike += " AND (ur_adi LIKE '%" + aranan + "%'" +
                                    " OR ur_adi2 LIKE '%" + aranan + "%'" +
                                    " OR ur_kod LIKE '%" + aranan + "%') ";
                        }
                    }


                    DokunmatikSatis.this.urunWhereSql = aramaqLike;


                } else {

                    String aranan = a.replace("'", "''");
                    // Prefix full-text match on name, lowercased name and code; for example "Su"
                    // becomes "ur_adi:Su* OR ur_adi:su* OR ur_kod:Su*".
                    String matchQ = "tburun_fts MATCH 'ur_adi:" + aranan + "* OR ur_adi:" + aranan.toLowerCase() + "* OR ur_kod:" + aranan + "*'";
                    DokunmatikSatis.this.urunWhereSql = matchQ;
                }


                getUrunList(0);
                Tools.klavyeKapat(this, v);
            } else {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_yellow));
                    }
                });

                double adet = 1;
                String barkod;

                String a = txtArama.getText().toString();
                // "3*12345" gives quantity 3 and barcode "12345". A non-numeric quantity or a
                // missing code returns false and leaves the text in the field.
                if (a.contains("*")) {
                    String[] ch = a.replace("*", ",").split(",");

                    try {
                        adet = Double.valueOf(ch[0]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        return false;
                    }
                    if (ch.length > 1) {
                        barkod = ch[1];
                    } else {
                        return false;
                    }
                } else {
                    barkod = a;
                }
                Log.d(TAG, barkod);
                Log.d(TAG, String.valueOf(barkod.indexOf("*")));
                Urun urun = new Urun(getApplicationContext());
                String[] gramajliBrk = urun.gramajliBarkodOlustur(barkod);
                String[] adetliBrk = urun.adetliBarkodOlustur(barkod);
                String[] fiyatliBrk = urun.fiyatliBarkodOlustur(barkod);

                Urun su;
                if (gramajliBrk != null) {
                    su = new Urun(getApplicationContext()).getUrun(gramajliBrk[0]);

                } else if (adetliBrk != null) {

                    su = new Urun(getApplicationContext()).getUrun(adetliBrk[0]);


                } else if (fiyatliBrk != null) {
                    su = new Urun(getApplicationContext()).getUrun(fiyatliBrk[0]);

                } else {
                    su = new Urun(getApplicationContext()).getUrun(barkod);
                }
                String[] birimDonustur = su.kullanilanBirim(su.ur_kullbirim, null, null);
                // Besides needing a product, the barcode must pass Tools.barkodKontrol against the
                // unit type held in element 2 of kullanilanBirim.
                boolean barkodKontrol = Tools.barkodKontrol(barkod, birimDonustur[2]);
                if (su.ur_no > 0 && barkodKontrol) {
                    if (gramajliBrk != null) {
                        isGramajBarkod = true;
                        DokunmatikSatis.this.urunEkle(su, Double.valueOf(gramajliBrk[1]), 0, 0, false);
                    } else if (adetliBrk != null) {
                        DokunmatikSatis.this.urunEkle(su, Double.valueOf(adetliBrk[1]), 0, 0, false);
                    } else if (fiyatliBrk != null) {
                        DokunmatikSatis.this.urunEkle(su, 1, 0, Double.valueOf(fiyatliBrk[1]), false);
                    } else {
                        // For a plain code with a quantity above 1, the quantity already on this
                        // Belge for the same product and unit is read and added in. For example, 2
                        // in the list plus "3*code" calls insert with 5. GRAMAJ units are not
                        // added up this way.
                        double eskiAdet = 0;
                        if (adet > 1) {
                            SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
                            String sepetAdetSorgu = "SELECT sp_adet FROM tbsepet WHERE sp_belgeid = " + aktifBelge + " AND sp_urno = " + su.ur_no + " AND sp_birim = ?";
                            Cursor csp = db.rawQuery(sepetAdetSorgu, new String[]{String.valueOf(su.ur_kullbirim)});
                            if (csp.moveToFirst()) {
                                if (!birimDonustur[2].equalsIgnoreCase("GRAMAJ")) {
                                    eskiAdet = csp.getDouble(csp.getColumnIndex("sp_adet"));
                                }
                            }
                            csp.close();
                            db.close();
                            Log.e(TAG, sepetAdetSorgu);
                        }

                        DokunmatikSatis.this.urunEkle(su, adet, eskiAdet, 0, false);

                    }
                    // Success flashes the field green after 50 ms and resets it after 2 s.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_green));
                        }
                    }, 50);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox));
                        }
                    }, 2000);
                } else {
                    // Failure plays the notification sound, turns the field red, shows the unread
                    // code in a dialog and resets the field after 2 s.
                    try {

                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(this, notification);
                        r.play();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    final String finalBarkod = barkod;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_red));
                            txtArama.setHintTextColor(getResources().getColor(R.color.md_white_1000));
                            txtArama.setTextColor(getResources().getColor(R.color.md_white_1000));
                            txtArama.setHint("Ürün bulunamadı.");
                            if (finalBarkod.length() > 0) {

                                LayoutInflater inflater = getLayoutInflater();
                                View alertLayout = inflater.inflate(R.layout.dialog_unread_barcode, null);
                                TextView dialog_barkod = (TextView) alertLayout.findViewById(R.id.textViewUnreadBarcodes);
                                AlertDialog.Builder alert = new AlertDialog.Builder(DokunmatikSatis.this);
                                alert.setTitle("");
                                String szString = "";
                                szString += finalBarkod + "\n";
                                dialog_barkod.setText(szString);
                                alert.setNegativeButton("KAPAT", new DialogInterface.OnClickListener() { //dismiss

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }

                                });

                                alert.setView(alertLayout);
                                AlertDialog dialog = alert.create();
                                dialog.show();
                            }

                        }
                    }, 50);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox));
                            txtArama.setHintTextColor(getResources().getColor(R.color.md_grey_400));
                            txtArama.setTextColor(getResources().getColor(R.color.md_black_1000));
                            txtArama.setHint("Ürün Arama");
                        }
                    }, 2000);
                }
                txtArama.setText("");

            }
        } else {
            // Empty input with the keypad on brings back the group list.
            if (showKlavye) {
                getGrupList(0);

            }
        }

        Tools.focus(txtArama);
        return true;
    }

    /**
     * Cash save. A non-empty aciklama is a format string whose two placeholders both get the Belge
     * currency symbol. odemeler must hold at least one entry, because only the first is saved.
     * Negative results -1 to -6 each show their own message; any other result opens a new Belge
     * and the cash drawer.
     */
    public long btnKaydet(boolean fissiz_satis, String aciklama,List<Odeme> odemeler) {
        if (!TextUtils.isEmpty(aciklama)){
            Doviz doviz = new Doviz(this);
            String dsm = doviz.kurSimge(new Belge(this).get(aktifBelge).bl_doviz);
            aciklama = String.format(aciklama,dsm,dsm);

        }

        Belge befr = new Belge(getApplicationContext()).get(aktifBelge);
        Belge belge = new Belge(getApplicationContext());
        // "H" only for a sale without receipt while otoFisYazdir is off. For example fissiz true
        // and otoFisYazdir false give "H", and any other combination gives "E".
        belge.bl_muhonay = (fissiz_satis && otoFisYazdir == false) ? "H" : "E";
        // A user note replaces the description only when the stored one is empty or still the
        // default "Dokunmatik Satış" set by faturaOlustur.
        belge.bl_aciklama = (TextUtils.isEmpty(befr.bl_aciklama) || befr.bl_aciklama.equalsIgnoreCase("Dokunmatik Satış")) ? aciklama : befr.bl_aciklama;


        long sid = belge.save(aktifBelge, odemeler.get(0), Integer.valueOf(psno));
        if (sid == -1) {
            Toast.makeText(DokunmatikSatis.this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();

        } else if (sid == -2) {
            Toast.makeText(DokunmatikSatis.this, "Fatura kaydedilemedi !", Toast.LENGTH_SHORT).show();

        } else if (sid == -3) {
            Toast.makeText(DokunmatikSatis.this, "Ödeme alınamadığı için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();

        } else if (sid == -4) {
            Toast.makeText(DokunmatikSatis.this, "Envanter güncellenirken hata oluştu. Fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();

        } else if (sid == -5) {
            Toast.makeText(DokunmatikSatis.this, "Sepetinizde sıfır fiyatlı ürün olduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
        } else if (sid == -6) {
            Toast.makeText(DokunmatikSatis.this, "Sepetinizde adeti sıfır olan ürün bulunduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
        } else {
            String aciklamaKaydet = "SATIŞ TUTARI: " + txtToplam.getText().toString() + "\n";
            // The slider receives the total line and the formatted note before the Belge is reset.
            sliderRequest(aciklamaKaydet, aciklama, "");
            mSession.putLong("belgeno", 0);
            mSession.commit();
            DokunmatikSatis.this.faturaOlustur();
            DokunmatikSatis.this.updateToplam();
            mSepetAdapter.clear();
            mSepetAdapter.notifyDataSetChanged();
            DokunmatikSatis.this.tabOlustur();
            this.cacheDriveOpen();
        }
        return sid;
    }


    /**
     * Mixed payment: every Odeme is saved with the Belge and aciklama is stored as given. On
     * success the payment dialog is dismissed and the cash drawer opened.
     */
    public long btnKarisikKaydet(boolean fissiz_satis, String aciklama, List<Odeme> odemeler) {

        Belge belge = new Belge(getApplicationContext());


        belge.bl_muhonay = (fissiz_satis && otoFisYazdir == false) ? "H" : "E";
        belge.bl_aciklama = aciklama;

        long sid = belge.save(aktifBelge, odemeler);
        if (sid == -1) {
            Toast.makeText(DokunmatikSatis.this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();

        } else if (sid == -2) {
            Toast.makeText(DokunmatikSatis.this, "Fatura kaydedilemedi !", Toast.LENGTH_SHORT).show();

        } else if (sid == -3) {
            Toast.makeText(DokunmatikSatis.this, "Ödeme alınamadığı için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();

        } else if (sid == -4) {
            Toast.makeText(DokunmatikSatis.this, "Envanter güncellenirken hata oluştu. Fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();

        } else if (sid == -5) {
            Toast.makeText(DokunmatikSatis.this, "Sepetinizde sıfır fiyatlı ürün olduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
        } else if (sid == -6) {
            Toast.makeText(DokunmatikSatis.this, "Sepetinizde adeti sıfır olan ürün bulunduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
        } else {
            String aciklamaKaydet = "KARIŞIK ÖDEME";
            sliderRequest(aciklamaKaydet, txtToplam.getText().toString(), "");
            mSession.putLong("belgeno", 0);
            mSession.commit();
            DokunmatikSatis.this.faturaOlustur();
            DokunmatikSatis.this.updateToplam();
            mSepetAdapter.clear();
            mSepetAdapter.notifyDataSetChanged();
            DokunmatikSatis.this.tabOlustur();
            this.cacheDriveOpen();

            if (mKarisikOdeme != null){
                mKarisikOdeme.dismiss();
            }
        }
        return sid;
    }


    /**
     * Ticket save: only the first Odeme is used, no description is set and the cash drawer is not
     * opened.
     */
    public long btnTicket(boolean fissiz_satis, List<Odeme> odemeler) {

        Belge belge = new Belge(getApplicationContext());
        belge.bl_muhonay = (fissiz_satis && otoFisYazdir == false) ? "H" : "E";

        long sid = belge.save(aktifBelge, odemeler.get(0));
        if (sid == -1) {
            Toast.makeText(DokunmatikSatis.this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();

        } else if (sid == -2) {
            Toast.makeText(DokunmatikSatis.this, "Fatura kaydedilemedi !", Toast.LENGTH_SHORT).show();

        } else if (sid == -3) {
            Toast.makeText(DokunmatikSatis.this, "Ödeme alınamadığı için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();

        } else if (sid == -4) {
            Toast.makeText(DokunmatikSatis.this, "Envanter güncellenirken hata oluştu. Fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();

        } else if (sid == -5) {
            Toast.makeText(DokunmatikSatis.this, "Sepetinizde sıfır fiyatlı ürün olduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
        } else if (sid == -6) {
            Toast.makeText(DokunmatikSatis.this, "Sepetinizde adeti sıfır olan ürün bulunduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
        } else {
            String aciklamaKaydet = "ÖDEME NAKİT";
            sliderRequest(aciklamaKaydet, txtToplam.getText().toString(), "");
            mSession.putLong("belgeno", 0);
            mSession.commit();
            DokunmatikSatis.this.faturaOlustur();
            DokunmatikSatis.this.updateToplam();
            mSepetAdapter.clear();
            mSepetAdapter.notifyDataSetChanged();
            DokunmatikSatis.this.tabOlustur();
        }
        return sid;
    }

    /**
     * Card save: bankaPos must already be set, because the success branch reads its name for the
     * slider. Success also restores the Sepet list in mSepetView and hides the POS overlay.
     */
    public long btnKrediKarti(boolean fissiz_satis, List<Odeme> odemeler) {

        Belge belge = new Belge(getApplicationContext());
        belge.bl_muhonay = (fissiz_satis && otoFisYazdir == false) ? "H" : "E";


        long sid = belge.save(aktifBelge, odemeler.get(0));
        if (sid == -1) {
            Toast.makeText(DokunmatikSatis.this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();

        } else if (sid == -2) {
            Toast.makeText(DokunmatikSatis.this, "Fatura kaydedilemedi !", Toast.LENGTH_SHORT).show();

        } else if (sid == -3) {
            Toast.makeText(DokunmatikSatis.this, "Ödeme alınamadığı için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();

        } else if (sid == -4) {
            Toast.makeText(DokunmatikSatis.this, "Envanter güncellenirken hata oluştu. Fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();

        } else if (sid == -5) {
            Toast.makeText(DokunmatikSatis.this, "Sepetinizde sıfır fiyatlı ürün olduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
        } else if (sid == -6) {
            Toast.makeText(DokunmatikSatis.this, "Sepetinizde adeti sıfır olan ürün bulunduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
        } else {
            String aciklamaKaydet = "ÖDEME " + bankaPos.posad.toUpperCase();
            sliderRequest(aciklamaKaydet, txtToplam.getText().toString(), "");
            mSession.putLong("belgeno", 0);
            mSession.commit();
            DokunmatikSatis.this.faturaOlustur();
            DokunmatikSatis.this.updateToplam();
            mSepetAdapter.clear();
            mSepetAdapter.notifyDataSetChanged();
            DokunmatikSatis.this.fillSepetView();
            rlBankaPos.setVisibility(View.GONE);
            DokunmatikSatis.this.tabOlustur();
        }
        return sid;
    }

    public long btnVeresiye() {
        Belge belge = new Belge(getApplicationContext()).get(aktifBelge);
        // In barcode-print mode a number and series "77" are assigned before saving, so the label
        // printed below carries the same code.
        if (WebpossAyar.get(WebpossAyar.SATIS_BARKOD_YAZDIR, false)) {
            if (TextUtils.isEmpty(belge.bl_belgeno)) {
                belge.bl_belgeno = Belge.createBelgeno();
                belge.bl_seribelgeno = "77";
            }
        }

        // Saved without any payment; here -2 is reported as an inventory error.
        long sid = belge.save(aktifBelge);
        if (sid == -1) {
            Toast.makeText(DokunmatikSatis.this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();

        } else if (sid == -2) {
            Toast.makeText(DokunmatikSatis.this, "Envanter güncellenirken hata oluştu. Fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();

        } else if (sid == -5) {
            Toast.makeText(DokunmatikSatis.this, "Sepetinizde sıfır fiyatlı ürün olduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
        } else if (sid == -6) {
            Toast.makeText(DokunmatikSatis.this, "Sepetinizde adeti sıfır olan ürün bulunduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
        } else {

            if (WebpossAyar.get(WebpossAyar.SATIS_BARKOD_YAZDIR, false)) {
                final String teraziYazici = prefs.getString(WebpossAyar.TERAZI_YAZICI, WebpossAyar.DEFAULT_TERAZI_YAZICI);
                Printer printer = new Printer(DokunmatikSatis.this);
                printer.setYazici(teraziYazici);
                printer.setBarcodes(belge.bl_seribelgeno + belge.bl_belgeno);
                // The Belge is read again only to get its currency for the label.
                printer.setData("Tutar: " + txtToplam.getText().toString().replaceAll("[^\\d.]", "") + " " + new Belge(this).get(aktifBelge).bl_doviz);
                printer.print();

            }


            String aciklamaKaydet = "VERESİYE";
            sliderRequest(aciklamaKaydet, txtToplam.getText().toString(), "");
            mSession.putLong("belgeno", 0);
            mSession.commit();
            DokunmatikSatis.this.faturaOlustur();
            DokunmatikSatis.this.updateToplam();
            mSepetAdapter.clear();
            mSepetAdapter.notifyDataSetChanged();
            DokunmatikSatis.this.tabOlustur();
        }
        return sid;
    }

    private void kaydetToggle(int crno) {
        // Cari number 1 hides "Veresiye"; any other cari shows it.
        if (crno == 1) {
            DokunmatikSatis.this.popupVeresiyeKaldir();
        } else {
            DokunmatikSatis.this.popupVeresiyeEkle();
        }
    }

    private void tabOlustur() {
        tabids.clear();
        tabLayout.removeAllTabs();
        List<Belge> liste = new Belge(DokunmatikSatis.this).getList("bl_izahat= '" + Belge.SATIS_FATURASI + "' AND bl_durum= 'P'");
        // Captured before the loop because TabLayout selects the first tab added, which fires the
        // listener and moves aktifBelge. The tab matching the captured id is then selected again;
        // if no tab matches, the first tab's Belge stays active.
        final long finalAktifBelge = aktifBelge;
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab tag holds bl_id, so the session, the Sepet list, the total and the
                // "Veresiye" entry all follow the selected tab.
                final int blid = Integer.valueOf(tab.getTag().toString());
                mSession.putLong("belgeno", blid);
                mSession.commit();
                aktifBelge = blid;
                DokunmatikSatis.this.updateToplam();
                DokunmatikSatis.this.updateSepet();

                if (mSepetAdapter.getItemCount() > 0) {
                    aktifSepet = mSepetAdapter.getDatas().get(0);
                }
                activeTab = tab;

                Belge belge = new Belge(DokunmatikSatis.this).get(blid);
                kaydetToggle(belge.bl_crno);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        for (Belge b : liste) {
            final TabLayout.Tab aTab = tabLayout.newTab();
            Sepet sepetToplam = new Sepet(DokunmatikSatis.this);
            // Each tab shows its own Belge total, formatted with #,###,###,##0.00 and followed by
            // its currency symbol.
            double bToplam = sepetToplam.toplamYeni(b.bl_id).get(Sepet.Toplam.GENELTOPLAM);
            Doviz doviz = new Doviz(DokunmatikSatis.this);
            String dvz = doviz.kurSimge(b.bl_doviz);
            DokunmatikSatis.this.tabSetText(aTab, b.bl_id, Tools.decimalFormat(bToplam, Tools.getFormat("#,###,###,##0.00")) + " " + dvz);
            aTab.setTag(b.bl_id);
            tabids.add(aTab);
            tabLayout.addTab(aTab);
            if (finalAktifBelge == b.bl_id) {
                aTab.select();
            }

        }
        // After 100 ms the strip scrolls to the active tab; an exception, for example while
        // activeTab is still null, is ignored.
        new Handler().postDelayed(() -> {
            try {
                int ltab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(activeTab.getPosition()).getLeft();
                tabLayout.scrollTo(ltab, 0);
            } catch (Exception ignored) {

            }
        }, 100);
    }

    /**
     * The retail cari shows "id (title)", for example "42 (12.50 X)". Any other cari shows its
     * name, plus " [branch] " when cs_sube is not null.
     */
    private void tabSetText(TabLayout.Tab t, int belgeno, String title) {
        Ayarlar ayarlar = new Ayarlar(this);
        int perak = ayarlar.getInt("sabitcari_perakende");

        Belge belge = new Belge(this).get(belgeno);
        if (belge.bl_crno == perak) {
            t.setText(belge.bl_id + " (" + title + ")");
        } else {
            Cari cari = new Cari(this).get(belge.bl_crno, belge.bl_crsube);
            String csub = cari.cs_sube != null ? " [" + cari.cs_sube + "] " : "";
            t.setText(cari.cr_adi + csub + " (" + title + ")");
        }
    }


    /**
     * Builds one Odeme for Nakit, Kredi Kartı or Ticket; Veresiye and other titles leave the list
     * empty. toplam is used only for the dialog text.
     */
    private void bilgi(double toplam, final String izahat) {
        final List<Odeme> odemeler = new ArrayList<>();

        switch (izahat) {
            case "Nakit":
                odemeler.add(nakitOdeme());
                break;
            case "Kredi Kartı":
                odemeler.add(kartOdeme(bankaPos));
                break;
            case "Ticket":
                odemeler.add(ticketOdeme(mYemekCekiId));
                break;
        }
        // With otoFisYazdir on, no dialog appears: the sale is saved with fissiz true, or sent to
        // the cash register when that is on.
        if (otoFisYazdir) {
            if (isCashRegisterActive) {
                yazarKasaGonder(izahat, odemeler, "");
            } else {
                belgeKaydet(true, izahat, odemeler, "");
            }
        } else {
            FragmentManager fm = getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("title", "Satış tamamlandı.");
            args.putString("tutar", Tools.decimalFormat(toplam, Tools.getFormat(Tools.TUTAR_ONDALIK)));
            args.putString("izahat", izahat);

            Bilgi bilgi = new Bilgi();
            bilgi.setListener(new Bilgi.ClickListener() {
                @Override
                public void onClick(boolean fissiz_satis, String aciklama) {
                    // A sale without receipt, or cash register mode off, saves at once; otherwise
                    // the register prints first.
                    if (fissiz_satis || isCashRegisterActive == false) {
                        belgeKaydet(true, izahat, odemeler, aciklama);
                    } else {
                        yazarKasaGonder(izahat, odemeler, aciklama);
                    }
                }

                @Override
                public void onClose() {

                }
            });

            bilgi.setArguments(args);
            bilgi.setCancelable(false);
            bilgi.show(fm, "Transfer");
        }


    }

    /**
     * Dispatches on the title string. An unknown title leaves sid at 0, and only an id above 0
     * triggers sending.
     */
    private void belgeKaydet(boolean fissiz_satis, final String izahat, final List<Odeme> odemeler, String aciklama) {
        long sid = 0;
        switch (izahat) {
            case "Nakit":
                sid = btnKaydet(fissiz_satis, aciklama, odemeler);
                break;

            case "KARISIK":
                sid = btnKarisikKaydet(fissiz_satis, "", odemeler);
                break;
            case "Kredi Kartı":
                sid = btnKrediKarti(fissiz_satis, odemeler);
                break;

            case "Veresiye":
                sid = btnVeresiye();
                break;

            case "Ticket":
                sid = btnTicket(fissiz_satis, odemeler);
                break;
        }

        if (sid > 0) {
            otoGonder(fissiz_satis, true);
        }
    }

    private void yazarKasaGonder(final String izahat, final List<Odeme> odemeler, String aciklama) {

        // The factory is given a fixed register type; when it returns null, nothing happens and
        // nothing is saved.
        final CashRegister cashRegister = CashRegisterFactory.init("HuginT300", this);
        if (cashRegister != null) {
            cashRegister.setConnectionListener(new CashRegisterConnectionListener() {
                @Override
                public void onCashRegisterConnect() {
                    // Once connected, the register prints the current Belge, its Sepet rows and
                    // the payments.
                    Belge fatura = new Belge(DokunmatikSatis.this).get(aktifBelge);
                    List<Sepet> sepetList = new Sepet(DokunmatikSatis.this).getSepetForSatis(aktifBelge);
                    cashRegister.printSale(fatura, sepetList, odemeler);
                }

                @Override
                public void onCashRegisterConnectError(String error) {
                    Tools.bildirim(DokunmatikSatis.this, error, Toast.LENGTH_LONG, 0);
                }
            });

            cashRegister.setSaleListener(new CashRegisterSaleListener() {
                @Override
                public void onSaleComplete() {
                    // Only a completed register sale saves the Belge, with fissiz false.
                    belgeKaydet(false, izahat, odemeler, aciklama);
                }

                @Override
                public void onSaleError(String error) {
                    Tools.bildirim(DokunmatikSatis.this, error, Toast.LENGTH_LONG, 0);
                }
            });
            cashRegister.connect();
        }
    }

    /**
     * Only with the PARAKASASI preference: a failed driver open shows a message, and a successful
     * one also sends the iPos drawer commands.
     */
    private void cacheDriveOpen () {
        if (prefs.getBoolean(WebpossAyar.PARAKASASI, false) == true) {
            if (mCacheDriver.open() == false){
                Toast.makeText(this, "Parakasasının kapağı açılmadı.", Toast.LENGTH_SHORT).show();

            }else{
                iposParakasaAc();
            }
        }
    }



    private void otoGonder(final boolean yildiz, boolean yazdirma) {

        if (otoGonder) {
            // The transfer listener receives the print flag and the receipt flag; the transfer
            // runs without a progress dialog.
            TransferModel connect = new TransferModel(this, new DokunmatikSatisTransferListener(this, yazdirma, yildiz));
            connect.setProgressShow(false);
            connect.SatisFaturaGonder();
        }
    }


    final void yildizYazdir() {
        // The printer setting defaults to the IP or serial default according to ADISYON1_TUR.
        // SECENEK_YAZDIR prints at once, SECENEK_SOR asks first, and any other choice prints
        // nothing, but the toast is shown in every case.
        String ip = prefs.getString(WebpossAyar.FY_YILDIZ_YAZICI, prefs.getString(WebpossAyar.ADISYON1_TUR, "Network").equalsIgnoreCase("Network") ? WebpossAyar.DEFAULT_IP_YAZICI : WebpossAyar.DEFAULT_SERI_YAZICI);
        String secenek = prefs.getString(WebpossAyar.FY_YILDIZ_SECENEK, WebpossAyar.DEFAULT_FY_YILDIZ_SECENEK);
        String dizayn = prefs.getString(WebpossAyar.FY_YILDIZ_DIZAYN, WebpossAyar.DEFAULT_FY_YILDIZ_DIZAYN);
        if (secenek.equalsIgnoreCase(WebpossAyar.SECENEK_YAZDIR)) {
            DokunmatikSatis.this.sonBelgeYazdir(ip, dizayn);
        } else if (secenek.equalsIgnoreCase(WebpossAyar.SECENEK_SOR)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DokunmatikSatis.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            builder.setTitle("Fatura Yazdırma")
                    .setMessage("Fatura yazdırılsın mı?")
                    .setPositiveButton("Yazdır", (dialog, which) -> DokunmatikSatis.this.sonBelgeYazdir(ip, dizayn))
                    .setNegativeButton("Vazgeç", null)
                    .create().show();
        }
        Toast.makeText(DokunmatikSatis.this, "Belge Yazdırıldı... " + ip + ", " + secenek + ", " + dizayn, Toast.LENGTH_SHORT).show();
    }

    final void okYazdir() {
        // Same flow as yildizYazdir, using the FY_OK settings, and the toast here lists only
        // target, option and design.
        String ip = prefs.getString(WebpossAyar.FY_OK_YAZICI, prefs.getString(WebpossAyar.ADISYON1_TUR, "Network").equalsIgnoreCase("Network") ? WebpossAyar.DEFAULT_IP_YAZICI : WebpossAyar.DEFAULT_SERI_YAZICI);
        String secenek = prefs.getString(WebpossAyar.FY_OK_SECENEK, WebpossAyar.DEFAULT_FY_OK_SECENEK);
        String dizayn = prefs.getString(WebpossAyar.FY_OK_DIZAYN, WebpossAyar.DEFAULT_FY_OK_DIZAYN);
        if (secenek.equalsIgnoreCase(WebpossAyar.SECENEK_YAZDIR)) {
            DokunmatikSatis.this.sonBelgeYazdir(ip, dizayn);
        } else if (secenek.equalsIgnoreCase(WebpossAyar.SECENEK_SOR)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DokunmatikSatis.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            builder.setTitle("Fatura Yazdırma")
                    .setMessage("Fatura yazdırılsın mı?")
                    .setPositiveButton("Yazdır", (dialog, which) -> DokunmatikSatis.this.sonBelgeYazdir(ip, dizayn))
                    .setNegativeButton("Vazgeç", null)
                    .create().show();
        }
        Toast.makeText(DokunmatikSatis.this, ip + ", " + secenek + ", " + dizayn, Toast.LENGTH_SHORT).show();

    }


    private void sonBelgeYazdir(String ip, String dizayn) {
        FaturaYazdirma fy = new FaturaYazdirma(DokunmatikSatis.this);
        fy.setDizayn(dizayn);
        fy.setYazici(ip);
        fy.yazdir();
    }

    /**
     * Must be called on the main thread because it starts an AsyncTask. A null urun cancels the
     * task in onPreExecute.
     */
    public void urunEkle(final Urun urun, final double adet, final double eskiadet, final double fiyat, final boolean teraziOkundu) {

        final UrunEkleAsync ua = new UrunEkleAsync();
        ua.setAdet(adet);
        ua.setEskiAdet(eskiadet);
        ua.setUrun(urun);
        ua.setFiyat(fiyat);
        ua.setTeraziOkundu(teraziOkundu);
        ua.execute();

    }

    private void socketGonder(Sepet sepet) {
        Urun u = new Urun(this).getUrun(sepet.sp_urno);
        // Gross line total as quantity × net price × (1 + VAT/100); for example 2 × 10 at 18%
        // gives 23.60. Rows with zero or negative quantity are not sent.
        double dkdv = (sepet.sp_kdv + 100.0) / 100.0;
        String dt = sepet.sp_adet + " " + sepet.sp_birim + " " + Tools.decimalFormat(sepet.sp_adet * sepet.sp_fiyat * dkdv, Tools.getFormat(Tools.TUTAR_ONDALIK));
        if (sepet.sp_adet > 0) {
            Doviz doviz = new Doviz(DokunmatikSatis.this);
            String dsm = doviz.kurSimge(new Belge(this).get(aktifBelge).bl_doviz);
            sliderRequest(u.ur_adi, dt, dsm);
        }
    }

    private void sliderRequest(String ur_adi, String ur_fiyat, String ur_doviz) {
        String sliderIp = PreferenceManager.getDefaultSharedPreferences(this).getString(WebpossAyar.SLIDER_IP, "192.168.0.15");
        // Returns unless the configured address contains "http", so an empty or bare-host setting
        // disables every slider call.
        if (sliderIp != null && (TextUtils.isEmpty(sliderIp) || sliderIp.contains("http") == false)) {
            return;

        }
        List<SliderSepet> liste = new ArrayList<>();
        int i = 0;
        for (Sepet sepet : mSepetAdapter.getDatas()) {
            // At most 1000 non-cancelled rows are sent, each with its gross line total.
            if (i < 1000) {
                if (sepet.sp_iptal == 0) {
                    SliderSepet ss = new SliderSepet();
                    ss.urunAdi = sepet.sp_uradi;
                    ss.adet = sepet.sp_adet;
                    double dkdv = (sepet.sp_kdv + 100.0) / 100.0;
                    ss.tutar = sepet.sp_fiyat * dkdv * sepet.sp_adet;
                    liste.add(ss);
                    i++;
                }
            }
        }
        String sepet = SliderSepet.getJson(liste);
        OkHttpConnect okHttpConnect = new OkHttpConnect(this, 60, 10);
        okHttpConnect.setUrl(sliderIp + "/");
        // Every field is wrapped in single quotes, for example ur_adi "Su" is sent as "'Su'". The
        // response and any error are ignored.
        RequestBody body = new FormBody.Builder()
                .add("ur_adi", String.format("'%s'", ur_adi))
                .add("ur_fiyat", String.format("'%s'", ur_fiyat))
                .add("ur_doviz", String.format("'%s'", ur_doviz))
                .add("sepet", String.format("'%s'", sepet))
                .add("toplam", String.format("'%s'", txtToplam.getText().toString()))
                .build();
        okHttpConnect.setParamas(body);
        okHttpConnect.callJsonAsync(new OkHttpConnect.OnCallback() {
            @Override
            public void onResponse(JSONObject obj) {

            }

            @Override
            public void onError(final IOException e) {

            }
        }, "sliderRequest");
    }


    /**
     * Selects and scrolls to the row whose sp_id equals tag, checking every row.
     */
    private void selectChiledWithTag(long tag) {
        int i = 0;
        for (Sepet sepet : mSepetAdapter.getDatas()) {
            if (sepet.sp_id == tag) {
                mSepetAdapter.select(i);
                mSepetView.scrollToPosition(i);
            }
            i++;
        }
    }

    /**
     * Sets the quantity of an existing row in the background; see GuncelleAsync.
     */
    public void urunGuncelle(Sepet sepet, double adet) {
        GuncelleAsync ga = new GuncelleAsync();
        ga.setAdet(adet);
        ga.execute(sepet);
    }

    public EndlessScrollListener endlesScrollerCreate(LinearLayoutManager mLm) {
        return new EndlessScrollListener(mLm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (mUrunAdapter.getItemCount() > Urun.URUN_LIST_LIMIT - 1) { // 75 = sayfa başına çekilen ürün sayısı

                    // kaydirdikca yani sayfa aşağı gitikce en altta ekstra veri yüklemesi için
                    DokunmatikSatis.this.getUrunList(page);
                }
            }
        };
    }


    private void fillSepetView() {

        // Bottom discount conditions are applied before the rows are loaded, so the list shows
        // discounted values.
        Kosullar mKosullar = new Kosullar(DokunmatikSatis.this, aktifBelge);
        mKosullar.kosulAltIskonto();

        List<Sepet> liste = new Sepet(DokunmatikSatis.this).getSepetForSatis(aktifBelge);
        ArrayList<Sepet> dt = new ArrayList<>(liste);


        mSepetView = (RecyclerView) findViewById(R.id.rvSepet);

        final LinearLayoutManager lm = new LinearLayoutManager(this);
        mSepetView.setLayoutManager(lm);
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        mSepetView.setRecycledViewPool(pool);


        // A new adapter replaces the field each time, and every method that uses mSepetAdapter
        // then works on this instance.
        mSepetAdapter = new SepetAdapter(this, dt, new SepetAdapter.SepetListener() {
            @Override
            public void onDelete() {
                DokunmatikSatis.this.updateToplam();
                DokunmatikSatis.this.tabSetText(activeTab, (int) aktifBelge, txtToplam.getText().toString());
                sliderRequest("TOPLAM", DokunmatikSatis.this.txtToplam.getText().toString(), "");
            }

            @Override
            public void onSelect(Sepet sepet, boolean kapat) {
                // kapat closes the scale while a row dialog is open; dialogClose reopens it.
                if (kapat) {
                    mTerazi.close();
                }
                aktifSepet = sepet;
            }

            @Override
            public void dialogClose() {
                mTerazi.open();
                Tools.klavyeKapat(DokunmatikSatis.this, txtArama);
                DokunmatikSatis.this.updateToplam();
                DokunmatikSatis.this.updateSepet();


                // The selected row is read again after the dialog so the slider receives its
                // updated values.
                Sepet sepet = new Sepet(DokunmatikSatis.this).get(aktifSepet.sp_id);
                new Urun(DokunmatikSatis.this).getUrun(sepet.sp_urno);
                socketGonder(sepet);
            }

            @Override
            public void onTart(Sepet sepet) {
                Urun su = new Urun(DokunmatikSatis.this).getUrun(sepet.sp_urno);
                String[] s = su.kullanilanBirim(su.ur_kullbirim, null, null);
                // Only rows whose unit type is GRAMAJ request a single scale reading.
                if (s[2].equalsIgnoreCase("GRAMAJ")) {
                    DokunmatikSatis.this.teraziOku(false);
                }
            }

            @Override
            public void onIptal(Sepet sepet) {

            }


        });
        mSepetAdapter.setFragmentManager(getSupportFragmentManager());
        mSepetView.setAdapter(mSepetAdapter);

    }

    private void teraziOku(boolean cokluokuma) {
        // cokluokuma: tartStart false olana kadar 250 ms'de bir teraziden okuma ister
        tartStart = true;
        // tartStart is set before this check so the scale callback can clear it; when the scale is
        // missing or closed, it is reset at once.
        if (mTerazi != null && mTerazi.isOpen()) {

            if (cokluokuma) {
                Thread td = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (tartStart && mTerazi != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Writes are posted to the main thread while the background thread
                            // only paces them every 250 ms.
                            handler.post(() -> {
                                        if (mTerazi != null) {
                                            mTerazi.write(";001R\r\n");
                                        }
                                    }
                            );
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                td.start();
            } else {
                mTerazi.write(";001R\r\n");
            }

        } else {
            tartStart = false;
        }

    }

    private Odeme nakitOdeme() {
        Nakit nakit = new Nakit(this);
        nakit.nk_izahat = "Satış Nakit Tahsilat";
        nakit.nk_belgeid = aktifBelge;
        // The payment amount is the current GENELTOPLAM of the active Belge's rows.
        nakit.nk_tutar = new Sepet(getApplicationContext()).toplamYeni((int) aktifBelge).get(Sepet.Toplam.GENELTOPLAM);
        return nakit;
    }

    private Odeme ticketOdeme(int id) {
        Ticket ticket = new Ticket(this);
        ticket.setSatisId((int) aktifBelge);
        ticket.setTutar(new Sepet(getApplicationContext()).toplamYeni((int) aktifBelge).get(Sepet.Toplam.GENELTOPLAM));
        ticket.setYemekCekiId(id);
        return ticket;
    }

    private Odeme kartOdeme(BankaPos pos) {
        KrediKarti kkarti = new KrediKarti(this);
        kkarti.kk_izahat = "Satış Kredi Kartı Tahsilat";
        kkarti.kk_belgeid = aktifBelge;
        kkarti.kk_tutar = new Sepet(getApplicationContext()).toplamYeni((int) aktifBelge).get(Sepet.Toplam.GENELTOPLAM);
        // pos must be non-null; its POS id and plan id go into the card payment.
        kkarti.kk_posid = pos.posid;
        kkarti.kk_planid = pos.bkp_id;
        return kkarti;
    }

    public void updateSepet() {
        // The list is cleared before the rows are reloaded, so it matches the database for
        // aktifBelge.
        mSepetAdapter.clear();
        mSepetAdapter.notifyDataSetChanged();


        List<Sepet> liste = new Sepet(DokunmatikSatis.this).getSepetForSatis(aktifBelge);
        ArrayList<Sepet> dt = new ArrayList<>(liste);
        mSepetAdapter.addAll(dt);
    }

    public void updateToplam() {
        Doviz doviz = new Doviz(DokunmatikSatis.this);
        String dsm = doviz.kurSimge(new Belge(this).get(aktifBelge).bl_doviz);
        double toplam = new Sepet(getApplicationContext()).toplamYeni((int) aktifBelge).get(Sepet.Toplam.GENELTOPLAM);
        double iskonto = new Sepet(getApplicationContext()).toplamYeni((int) aktifBelge).get(Sepet.Toplam.ISKONTO);
        String df = "";
        // The discount label is shown only when the discount is above 0; otherwise it is emptied.
        if (iskonto > 0) {
            df = "(İsk: " + Tools.decimalFormat(iskonto, Tools.getFormat("#,###,###,##0.00")) + ")";
        }

        txtToplam.setText(String.format("%s %s", Tools.decimalFormat(toplam, Tools.getFormat("#,###,###,##0.00")), dsm));
        txtIskonto.setText(df);
        Tools.focus(txtArama);


    }

    public void faturaOlustur() {
        Belge blg = new Belge(this);
        Ayarlar ayar = new Ayarlar(this);
        int perakende = ayar.getInt("sabitcari_perakende");
        blg.bl_aciklama = "Dokunmatik Satış";
        // New Belges are assigned the configured retail cari, or cari 1 when that setting is 0 or
        // less.
        blg.bl_crno = (perakende > 0) ? perakende : 1;
        aktifBelge = mSession.getLong("belgeno", 0);
        // When aktifBelgeKontrol returns 0 for the session id, a new sales Belge is created and
        // stored in the session; otherwise the session id stays active.
        long bno = blg.aktifBelgeKontrol(aktifBelge, Belge.SATIS_FATURASI);
        if (bno == 0) {
            this.aktifBelge = blg.create(Belge.SATIS_FATURASI);
            mSession.putLong("belgeno", aktifBelge);
            mSession.commit();
        }
        kaydetToggle(new Belge(this).get(aktifBelge).bl_crno);
        // Refreshes stock data for the products shown in the grid.
        urunStokGuncelle();
    }

    public void urunStokGuncelle() {
        StokUpdateAsync stokupdate = new StokUpdateAsync();
        stokupdate.execute();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (prefs.getBoolean(WebpossAyar.PARAKASASI, false) == true) {
            // Reconnects the cash drawer driver when returning to the screen.
            if (!mCacheDriver.isConnected()) {
                mCacheDriver.enumerate();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera scanner when leaving the screen.
        mScannerView.stopCamera();


    }

    @Override
    public void onDestroy() {

        // Closing the ports also nulls their references, and a final slider call is sent before
        // the drawer driver closes.
        this.TeraziKapat();
        this.BarcodeKapat();
        this.sliderRequest("slider", "", "");

        if (prefs.getBoolean(WebpossAyar.PARAKASASI, false) == true) {
            mCacheDriver.close();
        }
        super.onDestroy();

    }

    /**
     * Loads either products or groups off the main thread. Groups are shown as Urun items with
     * ur_kod "grup" and ur_no set to the group id.
     */
    private class GetUrunList extends AsyncTask<Grup, String, ArrayList<Urun>> {

        private boolean isUrun;
        private int sayfa;
        private Grup grup = null;
        private boolean isProgress = true;

        public void setProgress(boolean progress) {
            this.isProgress = progress;

        }

        public void setSayfa(int sayfa) {
            this.sayfa = sayfa;
        }

        public void setUrun(boolean u) {
            this.isUrun = u;
        }

        public void setGrup(Grup grup) {
            this.grup = grup;
        }

        @Override
        protected void onPreExecute() {
            if (isProgress) {
                mDialog.show();
            }
            // A null item serves as a loading row while the query runs; onPostExecute removes it
            // first.
            mUrunAdapter.add(null);

        }

        @Override
        protected void onPostExecute(final ArrayList<Urun> result) {


            mUrunAdapter.remove(mUrunAdapter.getItemCount() - 1);

            // With no results a message is shown and the current list is kept.
            if (result == null || result.size() == 0) {

                Toast.makeText(DokunmatikSatis.this, "Ürün bulunamadı.", Toast.LENGTH_SHORT).show();
            } else {
                if (isUrun) {
                    // Page 0 replaces the list and installs a new endless scroll listener; later
                    // pages are appended.
                    if (sayfa == 0) {
                        mUrunAdapter.clear();
                        mUrunAdapter.addAll(result);
                        if (grup != null) {
                            mUrunAdapter.geriButton(grup);

                            if (seviye > 1) {
                                mUrunAdapter.mainButton();
                            }

                        }
                        mUrunView.setOnScrollListener(endlesScrollerCreate(mLmUrun));

                    } else {
                        mUrunAdapter.insert(result);
                    }
                } else {
                    mUrunAdapter.clear();
                    mUrunAdapter.addAll(result);

                }
            }
            if (mDialog.isShowing()) {
                // The dialog is hidden, not dismissed, so later runs can show it again.
                mDialog.hide();
            }

        }

        @Override
        protected ArrayList<Urun> doInBackground(Grup... params) {
            ArrayList<Urun> urunler = new ArrayList<>();
            Urun u;
            if (isUrun) {
                // Subgroups of the chosen group, except for favorites, come first, followed by the
                // products for urunWhereSql.
                if (grup != null && grup.gr_id != -1) {
                    Grup g = new Grup(DokunmatikSatis.this);
                    List<Grup> listeGrup = g.getGrupList(urunGrupIzahat, grup.gr_id);
                    ArrayList<Grup> grupn = new ArrayList<>(listeGrup);
                    Urun grp;
                    for (Grup item : grupn) {
                        grp = new Urun(DokunmatikSatis.this);
                        grp.ur_adi = item.gr_adi;
                        grp.ur_no = item.gr_id;
                        grp.ur_kod = "grup";
                        urunler.add(grp);

                    }
                }
                Urun urun = new Urun(getApplicationContext());
                // The paging clause is "offset, limit"; for example page 2 with a limit of 75
                // gives "150, 75".
                List<Urun> liste = urun.getUrunList(urunWhereSql, sayfa * Urun.URUN_LIST_LIMIT + ", " + Urun.URUN_LIST_LIMIT);
                ArrayList<Urun> artUrun = new ArrayList<>(liste);

                urunler.addAll(artUrun);

            } else {
                ArrayList<Grup> gruplist;
                Grup g = new Grup(DokunmatikSatis.this);
                List<Grup> listeGrup = g.getGrupList(urunGrupIzahat, 0);
                gruplist = new ArrayList<>(listeGrup);
                Urun favori = new Urun(DokunmatikSatis.this);
                int favoriler = favori.getFavoriCount();
                // The synthetic "FAVORİ" group with id -1 is placed first only when there are
                // favorite products.
                if (favoriler > 0) {
                    g = new Grup(DokunmatikSatis.this);
                    g.gr_adi = "FAVORİ";
                    g.gr_id = -1;

                    gruplist.add(0, g);
                }


                for (Grup item : gruplist) {
                    u = new Urun(DokunmatikSatis.this);
                    u.ur_adi = item.gr_adi;
                    u.ur_no = item.gr_id;
                    u.ur_kod = "grup";
                    urunler.add(u);
                }

            }
            return urunler;
        }

    }

    /**
     * Reloads each non-group grid item by ur_no in the background and replaces it at the same
     * index on the main thread; items whose lookup returns ur_no 0 are skipped.
     */
    private class StokUpdateAsync extends AsyncTask<String, String, Map<Integer, Urun>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(final Map<Integer, Urun> uruns) {
            int i;
            Urun urun;
            if (uruns.size() > 0) {
                for (Map.Entry<Integer, Urun> entry : uruns.entrySet()) {
                    i = entry.getKey();
                    urun = entry.getValue();
                    mUrunAdapter.setItem(urun, i);
                }

            }
        }

        @Override
        protected Map<Integer, Urun> doInBackground(String... params) {
            Map<Integer, Urun> mapUrun = new HashMap<>();
            int imax = mUrunAdapter.mDatas.size();
            int i = 0;

            Urun urun;
            if (imax > 0) {
                for (i = 0; i < imax; i++) {
                    if (!mUrunAdapter.mDatas.get(i).ur_kod.contains("grup")) {
                        urun = new Urun(DokunmatikSatis.this).getUrun(mUrunAdapter.mDatas.get(i).ur_no);
                        if (urun.ur_no > 0) {
                            mapUrun.put(i, urun);
                        }
                    }
                }
            }

            return mapUrun;
        }
    }

    /**
     * Sets a row's quantity without repricing (updateAdet with false), then reloads the rows.
     * onPostExecute refreshes the total and tab, selects the row, sends it to the slider and
     * clears teraziUpdate so later readings add new products.
     */
    private class GuncelleAsync extends AsyncTask<Sepet, String, ArrayList<Sepet>> {
        private double mAdet;
        private Sepet mSepet;

        public void setAdet(double adet) {
            this.mAdet = adet;

        }

        @Override
        protected void onPostExecute(ArrayList<Sepet> sepetler) {
            mSepetAdapter.addAll(sepetler);
            DokunmatikSatis.this.updateToplam();
            DokunmatikSatis.this.tabSetText(activeTab, (int) aktifBelge, txtToplam.getText().toString());
            selectChiledWithTag(mSepet.sp_id);



            Sepet sepet = new Sepet(DokunmatikSatis.this).get(mSepet.sp_id);
            socketGonder(sepet);
            teraziUpdate = false;

        }

        @Override
        protected ArrayList<Sepet> doInBackground(Sepet... params) {
            mSepet = params[0];

            mSepet.updateAdet(mAdet, false);


            List<Sepet> liste = new Sepet(DokunmatikSatis.this.getApplicationContext()).getSepetForSatis(aktifBelge);
            return new ArrayList<>(liste);
        }
    }

    /**
     * Adds one product to the active Belge. onPreExecute may divert a GRAMAJ product to the scale
     * and cancel, which stops the insert and onPostExecute from running. A typical weighed flow:
     * tap, reading requested, reading 0, row inserted at 0 with teraziUpdate set, polling starts,
     * and reading 0.5 updates the row through urunGuncelle.
     */
    private class UrunEkleAsync extends AsyncTask<Integer, String, Sepet> {

        private double fiyat = 0;
        private double adet = 0;
        private double eskiAdet = 0;
        private Urun urun;
        private long id = 0;
        private boolean teraziOkundu;

        void setTeraziOkundu(boolean okundu) {
            this.teraziOkundu = okundu;
        }

        void setEskiAdet(double eskiAdet) {
            this.eskiAdet = eskiAdet;
        }

        public void setAdet(double a) {
            this.adet = a;

        }

        public void setUrun(Urun u) {
            this.urun = u;
        }

        public void setFiyat(double f) {

            this.fiyat = f;
        }

        @Override
        protected void onPreExecute() {
            if (urun == null) {
                this.cancel(true);
            } else {
                String[] s = urun.kullanilanBirim(urun.ur_kullbirim, null, null);

                // A GRAMAJ product without a weight from a barcode or the scale requests a single
                // reading while the scale is open and no update is pending, then cancels. If the
                // scale is closed, it is added with the given quantity.
                if (s[2].equalsIgnoreCase("GRAMAJ") && isGramajBarkod == false && teraziOkundu == false) {

                    if (teraziUpdate == false && mTerazi.isOpen()) {
                        teraziliSonUrun = urun;
                        isGramajBarkod = true;
                        DokunmatikSatis.this.teraziOku(false);
                        this.cancel(true);
                    }
                } else {
                    // A scale add with quantity 0 means no valid weight was read, so the inserted
                    // row becomes the update target for the next positive reading.
                    if (s[2].equalsIgnoreCase("GRAMAJ") && teraziOkundu && adet == 0) {
                        teraziUpdate = true;
                        isGramajBarkod = false;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(final Sepet sepet) {

            aktifSepet = sepet;
            List<Sepet> sepetler = new Sepet(DokunmatikSatis.this.getApplicationContext()).getSepetForSatis(aktifBelge);
            ArrayList<Sepet> liste = new ArrayList<>(sepetler);
            mSepetAdapter.addAll(liste);

            DokunmatikSatis.this.selectChiledWithTag(id);
            DokunmatikSatis.this.updateToplam();
            DokunmatikSatis.this.tabSetText(activeTab, (int) aktifBelge, txtToplam.getText().toString());

            String[] s = urun.kullanilanBirim(urun.ur_kullbirim, null, null);

            // After a zero-weight scale add, polling starts and runs until a valid reading updates
            // aktifSepet.
            if (s[2].equalsIgnoreCase("GRAMAJ") && isGramajBarkod == false && teraziUpdate) {
                DokunmatikSatis.this.teraziOku(true);
            }
            isGramajBarkod = false;
            Sepet sepetlir = new Sepet(DokunmatikSatis.this).get(id);
            DokunmatikSatis.this.socketGonder(sepetlir);
            teraziliSonUrun = null;
        }

        @Override
        protected Sepet doInBackground(Integer... params) {

            Sepet sepet = new Sepet(DokunmatikSatis.this.getApplicationContext());
            sepet.sp_belgeid = aktifBelge;
            sepet.setSepet(urun);


            sepet.isGramajBarkod = isGramajBarkod;

            // The id is kept so onPostExecute can select the new row; the quantity stored is adet
            // plus eskiAdet.
            sepet.sp_id = id = sepet.insert(adet + eskiAdet);

            // For a price-coded barcode, the gross price is converted to net and the quantity set
            // to 1; for example 118 at 18% VAT is stored as 100.
            if (fiyat > 0) {
                double dkdv = (urun.ur_kdv + 100.0) / 100.0;
                sepet.updateFiyat(fiyat / dkdv);
                sepet.updateAdet(1, false);
            }


            return sepet;
        }

    }

    public void TeraziKapat() {
        if (mTerazi != null && mTerazi.isOpen()) {
            mTerazi.close();
            // Nulling the reference also ends the polling loop in teraziOku, which checks for
            // null.
            mTerazi = null;
        }

    }

    public void BarcodeKapat() {
        if (mBarcodeOkuyucu != null && mBarcodeOkuyucu.isOpen()) {
            mBarcodeOkuyucu.close();
            mBarcodeOkuyucu = null;
        }

    }

    public void screenLockExecute() {

        double screenSaver = Double.parseDouble(prefs.getString(WebpossAyar.SCREEN_SAVER, "0")); // dakika
        if (screenSaver > 0.0) {


            // The value is in minutes; for example 2.5 gives 150000 ms, after which the lock
            // screen opens and this screen finishes. 0 or less disables it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(DokunmatikSatis.this, ScreenLock.class);
                    intent.putExtra("screenLockValue", "dokunmatik");
                    startActivity(intent);
                    finish();


                }
            }, (long) (screenSaver * 60_000));
        } else {
            Log.d("screenLock", "false");

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dokunmatik_menu, menu);
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group -1 holds the currency entries from txtToplam's menu; the title is the new currency
        // name, after which lines, total and tabs are rebuilt.
        if (item.getGroupId() == -1) {
            // Fatura genel dövizi değişti
            Belge belge = new Belge(this).get(aktifBelge);
            belge.updateDoviz(item.getTitle().toString());
            this.updateSepet();
            this.updateToplam();
            this.tabOlustur();

        } else {
            // Sepet birimi değişti
            Sepet sp = new Sepet(this);
            // For any other group the item id is read as the Sepet row id and the order is passed
            // to updateBirim. A GRAMAJ unit requests a single scale reading.
            Sepet sepet = sp.get(item.getItemId());
            sepet.updateBirim(item.getItemId(), item.getOrder());
            this.updateSepet();
            this.updateToplam();
            Urun urun = new Urun(this).getUrun(sepet.sp_urno);
            String[] s = urun.kullanilanBirim(item.getTitle().toString(), null, null);
            if (s[2].equalsIgnoreCase("GRAMAJ")) {
                this.teraziOku(false);
            }
            double dkdv = (sepet.sp_kdv + 100.0) / 100.0;
            // The slider shows the gross unit price, not the line total; for example 10 at 8% VAT
            // gives 10.80.
            String dt = sepet.sp_adet + " " + sepet.sp_birim + " " + Tools.decimalFormat(sepet.sp_fiyat *  dkdv, Tools.getFormat(Tools.FIYAT_ONDALIK));

            Doviz doviz = new Doviz(DokunmatikSatis.this);
            String dsm = doviz.kurSimge(new Belge(this).get(aktifBelge).bl_doviz);

            sliderRequest(urun.ur_adi, dt, dsm);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {

            case R.id.screenSaver:
                Intent intent = new Intent(DokunmatikSatis.this, ScreenLock.class);
                intent.putExtra("screenLockValue", "dokunmatik");
                startActivity(intent);
                DokunmatikSatis.this.finish();
                break;

            case android.R.id.home:
                exit();
                break;
            case R.id.paraKasa:
                cacheDriveOpen();
                break;
            case R.id.satisListeOnline:
                startActivity(new Intent(this, FaturaListaActivity.class));
                break;
            case R.id.yarimBelgeSil:
                Belge blng = new Belge(this);
                // After the half-finished Belges are removed, faturaOlustur checks the session id
                // and creates a new Belge if aktifBelgeKontrol reports none.
                blng.yarimBelgeSil(Belge.SATIS_FATURASI);
                this.aktifBelge = 0;
                this.faturaOlustur();
                this.updateSepet();
                this.updateToplam();
                this.tabOlustur();
                break;
            case R.id.altIskonto:
                // Bottom discount requires permission 776; after the dialog saves, lines, total
                // and slider are refreshed.
                int iz = Kullanici.getPersonelIzin(776);
                if (iz == 0) {
                    Tools.bildirim(this, "İskonto için yetkiniz yok.", Toast.LENGTH_SHORT, 0);
                } else {
                    FragmentManager fm = getSupportFragmentManager();
                    Iskonto maltiskonto = new Iskonto();
                    Bundle args = new Bundle();
                    args.putLong("belgeId", aktifBelge);
                    maltiskonto.setOnIskontoListener(new Iskonto.OnIskontoListener() {
                        @Override
                        public void onKaydet() {
                            updateSepet();
                            updateToplam();
                            sliderRequest("TOPLAM", txtToplam.getText().toString(), "");
                        }
                    });
                    maltiskonto.setArguments(args);
                    maltiskonto.show(fm, "İskonto");


                }
                break;
            case R.id.barcode:
                rlBarcode = (RelativeLayout) findViewById(R.id.rlBarcode);
                RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.rlMain);
                // Toggles between the camera overlay and the main layout. Each scan looks up the
                // content, beeps and adds quantity 1, or reports no product, then restarts the
                // camera for the next code.
                if (rlBarcode.getVisibility() == View.GONE) {
                    rlBarcode.setVisibility(View.VISIBLE);
                    rlMain.setVisibility(View.GONE);
                    mScannerView.setResultHandler(new ZBarScannerView.ResultHandler() {
                        @Override
                        public void handleResult(Result result) {
                            Urun urun = new Urun(getApplicationContext()).getUrun(result.getContents());
                            if (urun.ur_no > 0) {
                                try {

                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(DokunmatikSatis.this, notification);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                DokunmatikSatis.this.urunEkle(urun, 1, 0, 0, false);
                            } else {
                                Toast.makeText(DokunmatikSatis.this, "Ürün bulunamadı.", Toast.LENGTH_SHORT).show();
                            }
                            mScannerView.stopCamera();
                            mScannerView.startCamera();
                        }
                    });
                    mScannerView.startCamera();

                } else {
                    rlBarcode.setVisibility(View.GONE);
                    rlMain.setVisibility(View.VISIBLE);
                    mScannerView.stopCamera();
                }


                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void iposParakasaAc () {

        // Runs on its own thread; on a successful connection the three byte sequences are written
        // in order, and failures are ignored.
        Thread printerThread = new Thread() {
            @Override
            public void run() {
                new com.elvario.afandaIposPrinter.Printer(2, "19200", new com.elvario.afandaIposPrinter.Printer.CallBack() {
                    @Override
                    public void onSuccess(com.elvario.afandaIposPrinter.Printer printer) {
                        printer.write(parakasaAc);
                        printer.write(parakasaAc2);
                        printer.write(parakasaAc3);
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });

            }
        };
        printerThread.start();
    }


    @Override
    public void onBackPressed() {


        // Back asks for confirmation through exit() instead of closing at once.
        exit();

    }

    public void exit() {
        // Uses the framework AlertDialog; only "Evet" finishes the screen.
        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Çıkmak istiyor musunuz?")
                .setTitle("Uyarı")
                .setPositiveButton("Evet", (dialog, id) -> finish())
                .setNegativeButton("Hayır", null);

        android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}
