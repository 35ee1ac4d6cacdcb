/*
 * Runs the restaurant floor screen. Each salon is a tab, and its tables are placed as cards at
 * scaled positions; picking a table with an open order shows that order's basket so it can be paid
 * in full or in part. Tab selection runs SalonAsync, which calls salonGetir, setMasalar and
 * masaView to build the cards, and yenile later rebinds those same views in place. Payments go
 * from bilgi or the mixed-payment dialog, optionally through the cash register (yazarKasaGonder),
 * to belgeKaydet and one of btnKaydet, btnKarisikKaydet or btnKrediKarti. Those three then save
 * the document, refresh, open the drawer where they do so, and auto-send. secilenSiparis,
 * secilenUrunler and aktifMasa are the shared selection state. RestoranServer callbacks reach the
 * main thread through commHandler, which calls yenile.
 */
package com.elvario.modules;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.elvario.R;
import com.elvario.adapters.PosAdapter;
import com.elvario.adapters.RestoranSepetAdapter;
import com.elvario.afandaIposPrinter.Printer;
import com.elvario.cashregister.CashRegister;
import com.elvario.cashregister.CashRegisterFactory;
import com.elvario.cashregister.listeners.CashRegisterConnectionListener;
import com.elvario.cashregister.listeners.CashRegisterSaleListener;
import com.elvario.dialogs.Bilgi;
import com.elvario.dialogs.CariListe;
import com.elvario.dialogs.KarisikOdeme;
import com.elvario.dialogs.RestoranMasalar;
import com.elvario.models.Ayarlar;
import com.elvario.models.BankaPos;
import com.elvario.models.Belge;
import com.elvario.models.CacheDriver;
import com.elvario.models.Doviz;
import com.elvario.models.KrediKarti;
import com.elvario.models.Nakit;
import com.elvario.models.Odeme;
import com.elvario.models.RestoranMasa;
import com.elvario.models.RestoranServer;
import com.elvario.models.RestoranTab;
import com.elvario.models.Sepet;
import com.elvario.models.Ticket;
import com.elvario.models.TransferModel;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.utils.ListUtils;
import com.elvario.utils.ScreenLock;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;
import com.elvario.utils.Yazdirma;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Restoran extends AppCompatActivity {
    /**
     * Id of the salon whose tables are shown. It is set from the selected tab's tag, and yenile
     * uses it to reload table data.
     */
    private int aktifSalon = 0;

    /**
     * bl_id of the order document behind the selected table. It is set when an open table is
     * tapped and read by the basket, printing and payment code. masaSecimIptal does not reset it,
     * so it keeps its last value.
     */
    private long secilenSiparis;
    RelativeLayout rlSelect;
    TextView txtToplam;
    private Menu mMenu;
    /**
     * Customer number to highlight, or -1 for none. yeniBelgeOlustur sets it from the order's
     * bl_crno, and masaView paints any table whose my_carino matches it green.
     */
    private int aktifCari = -1;
    /**
     * Basket lines ticked for partial payment, keyed by sp_id, with quantities the user may lower.
     * When it is empty, the whole order is being paid.
     */
    public HashMap<Long, Sepet> secilenUrunler;
    /**
     * Lines moved into the copied document by the last yeniBelgeOlustur. It is replaced on each
     * call and stays null until the first call.
     */
    public HashMap<Long, Sepet> eskiUrunler;
    public TabLayout tabLayout;
    /**
     * True while SalonAsync is building a salon. The tab listener ignores selections during that
     * time, so a second build cannot start over the first.
     */
    private boolean tabClick = false;
    /**
     * Lets the first onResume after onCreate skip the refresh, because onCreate already loads the
     * default tab.
     */
    private boolean created = false;

    RelativeLayout tutucu;

    public ProgressBar prgRestoran;
    private static String TAG = "Restoran";

    /**
     * When true, a sale that wants a receipt is sent to the cash register first, and the document
     * is saved only once the sale completes.
     */
    boolean isCashRegisterActive = false;
    RelativeLayout rlKrediKarti;
    /**
     * Both flags are read once in onCreate. otoGonder triggers a sales-invoice transfer after each
     * save, and otoFisYazdir skips the confirmation dialog in bilgi.
     */
    private boolean otoGonder;
    private boolean otoFisYazdir;

    RecyclerView mSepetView;
    RecyclerView mKrediPosView;

    protected PosAdapter mPosAdapter;
    protected RestoranSepetAdapter mSepetAdapter;

    SharedPreferences prefs;

    private BankaPos bankaPos;

    /**
     * Serial link that onCreate opens if it is not already open and onDestroy closes.
     */
    private SerialCommunicator mYazarKasa;

    private PopupMenu popup;

    /**
     * Table whose order is selected, or null for none. yenile uses it to choose between masaSec
     * and masaSecimIptal.
     */
    private RestoranMasa aktifMasa;

    /**
     * Last mixed-payment dialog shown. It is dismissed after btnKarisikKaydet saves successfully.
     */
    private KarisikOdeme mKarisikOdeme;

    // Para kasası açma komutları
    byte[] parakasaAc = {27, 112, 0, 40};
    /**
     * iposParakasaAc writes parakasaAc, parakasaAc2 and parakasaAc3 one after another on the same
     * printer connection.
     */
    byte[] parakasaAc2 = {27, 112, 0, 28};
    byte[] parakasaAc3 = {27, 70, 0, 28};

    @Override
    protected void onResume() {
        super.onResume();

        if (prefs.getBoolean(WebpossAyar.PARAKASASI, false)) {
            if (!mCacheDriver.isConnected()) {
                mCacheDriver.enumerate();
            }
        }
        if (!created) {
            created = true;
        } else {
            masaSecimIptal();
            yenile();
        }
    }

    /**
     * Created only when the PARAKASASI preference is on at onCreate. Each later use checks the
     * same preference before touching it.
     */
    private CacheDriver mCacheDriver;
    /**
     * Created on the main thread, so messages posted from server callbacks are handled there. A
     * message with arg1 of 1 means the table data changed and triggers yenile.
     */
    private Handler commHandler;
    /**
     * Kept so onDestroy can drop the pending screen-lock runnable.
     */
    private Handler screenLockHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restoran);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isCashRegisterActive = prefs.getBoolean(WebpossAyar.YAZARKASA_ANLIK, false);
       // The drawer driver connects here and is enumerated again in onResume if it is not
       // connected.
       if (prefs.getBoolean(WebpossAyar.PARAKASASI, false)) {
           mCacheDriver = new CacheDriver(this);
           mCacheDriver.connect();
            }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(Restoran.this);
        commHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    yenile();
                }
            }

        };

        // The three display flags are read once, so a settings change takes effect only on the
        // next onCreate.
        garsonGoster = new Ayarlar(this).getBoolean(WebpossAyar.GARSON_GOSTER);
        fiyatGoster = new Ayarlar(this).getBoolean(WebpossAyar.FIYAT_GOSTER);
        sureGoster = new Ayarlar(this).getBoolean(WebpossAyar.SURE_GOSTER);
        screenLockExecute();
        otoGonder = pref.getBoolean(WebpossAyar.OTOMATIK_VERI_GONDER, false);
        otoFisYazdir = pref.getBoolean(getResources().getString(R.string.key_otomatik_fis_yazdir), false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mKrediPosView = (RecyclerView) findViewById(R.id.viewKredi);

        rlSelect = (RelativeLayout) findViewById(R.id.rlSelect);

        secilenUrunler = new HashMap<>();
        txtToplam = (TextView) findViewById(R.id.txtToplam);
        tutucu = (RelativeLayout) findViewById(R.id.tutucu);
        rlKrediKarti = (RelativeLayout) findViewById(R.id.rlKrediKarti);
        // Tapping the empty floor area clears the table selection.
        tutucu.setOnClickListener(view -> masaSecimIptal());

        tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        prgRestoran = (ProgressBar) findViewById(R.id.prgRestoran);
        RestoranTab restoranTab = new RestoranTab(this);
        List<RestoranTab> tabs = restoranTab.getTabs();

        TabLayout.Tab defaultTab = null;

        // Stays 0 if the setting is missing or not an integer. If no tab has that id either, the
        // first tab is selected instead.
        int varsayilanSalon = 0;
        try {
            varsayilanSalon = Integer.parseInt(new Ayarlar(this).getString(WebpossAyar.VARSAYILAN_SALON));
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Tabs are added before the listener is attached, so adding them loads nothing. The load
        // starts when a tab is selected further down.
        for (RestoranTab tab : tabs) {
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(tab.tab_adi);
            newTab.setTag(tab.tab_id);

            if (tab.tab_id == varsayilanSalon) {
                defaultTab = newTab;
            }

            tabLayout.addTab(newTab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Ignored while a salon build is running. Otherwise the selection is cleared and
                // the tab's salon is loaded in the background.
                if (!tabClick) {
                    masaSecimIptal();
                    // The tag holds tab_id as set when the tab was built, and it is parsed back
                    // from its string form.
                    aktifSalon = Integer.valueOf(tab.getTag().toString());
                    new SalonAsync().execute(aktifSalon);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // TabLayout marks the first added tab as selected, so calling select on it fires a
            // reselect instead of a select. This handler therefore loads the salon the same way.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (!tabClick) {
                    masaSecimIptal();
                    aktifSalon = Integer.valueOf(tab.getTag().toString());
                    new SalonAsync().execute(aktifSalon);
                }
            }
        });

        if (defaultTab != null) {
            defaultTab.select();
        } else {
            // getTabAt returns null when there are no salons. The resulting exception is caught
            // and logged, and the screen stays empty.
            try {
                tabLayout.getTabAt(0).select();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.d("NPE", "NPE" + e);
            }
        }
        Button btnSiparis = (Button) findViewById(R.id.btnSipariseGit);
        // Blocked when Tools.personelizin returns 0 for this code. Otherwise the order editor
        // opens for the selected order, and onResume refreshes the tables on return.
        btnSiparis.setOnClickListener(view -> {
            if (Tools.personelizin(1586) == 0) {
                Toast.makeText(Restoran.this, "Düzenleme yetkiniz yok.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Restoran.this, DokunmatikSiparis.class);
            intent.putExtra("siparisno", secilenSiparis);
            startActivityForResult(intent, 1);
        });

        Button btnOdenmez = (Button) findViewById(R.id.btnOdenmez);
        btnOdenmez.setOnClickListener(v -> btnOdenmez());

        ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
        imgLogo.setOnClickListener(v -> finish());

        Button btnNakit = (Button) findViewById(R.id.btnNakit);
        btnNakit.setOnClickListener(view -> {
            // Strips everything except digits and dots from the shown total, so "125.50 ₺" becomes
            // 125.50, and pays that amount in cash.
            double toplam = Double.valueOf(txtToplam.getText().toString().replaceAll("[^\\d.]", ""));

            bilgi(toplam, "Nakit");
        });

        ImageButton btnKapat = (ImageButton) findViewById(R.id.btnKapat);
        btnKapat.setOnClickListener(v -> rlKrediKarti.setVisibility(View.GONE));

        Button btnKrediKarti = (Button) findViewById(R.id.btnKrediKarti);

        // Shows the POS list. A POS with more than one plan loads its plans (list(posid)) into the
        // same adapter so the user can pick one. A single-plan entry is stored in bankaPos, where
        // kartOdeme reads it, and starts the card payment.
        btnKrediKarti.setOnClickListener(v -> {
            rlKrediKarti.setVisibility(View.VISIBLE);
            List<BankaPos> posList = new BankaPos(getApplicationContext()).list();
            ArrayList<BankaPos> pos = new ArrayList<>(posList);
            mPosAdapter = new PosAdapter(getApplicationContext(), pos, pos1 -> {
                List<BankaPos> posListTaksit;
                if (pos1.planSayisi > 1) {
                    posListTaksit = new BankaPos(getApplicationContext()).list(pos1.posid);
                    ArrayList<BankaPos> posTaksit = new ArrayList<>(posListTaksit);
                    mKrediPosView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    mPosAdapter.addAll(posTaksit);
                } else {
                    bankaPos = pos1;
                    bilgi(Double.valueOf(txtToplam.getText().toString().replaceAll("[^\\d.]", "")), "Kredi Kartı");
                }
            });
            mKrediPosView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            mKrediPosView.setAdapter(mPosAdapter);
        });

        Button btnYazdir = (Button) findViewById(R.id.btnYazdir);
        final Session session = new Session(Restoran.this);
        // Prints the bill for the selected order in the session's branch ("sube", default 0), with
        // the order id cast to int.
        btnYazdir.setOnClickListener(view -> new Yazdirma(Restoran.this, 1, session.getInt("sube", 0), (int) secilenSiparis, "Hesap Fişi").execute());

        SerialCommunicatorFactory serialCommunicatorFactory = new SerialCommunicatorFactory();
        mYazarKasa = serialCommunicatorFactory.factory("yazarKasa", null);

        if (!mYazarKasa.isOpen()) {
            mYazarKasa.open();
        }
        RestoranServer server = RestoranServer.getInstance(this);
        // On a move or merge, the previous table's delay timer is dropped and aktifMasa is
        // cleared, so the refresh that follows leaves no selection. Each listed request type then
        // posts the refresh message, and any other request is ignored.
        server.setListener((arg, response) -> {
            final String request = arg.get("request").getAsString();

            if (request.equalsIgnoreCase("masaTasi") || request.equalsIgnoreCase("masaBirlestir")) {
                removeGecikmeGoster(arg.get("oncekiMasa").getAsInt());
                aktifMasa = null;
            }
            switch (request) {
                case "insert":
                case "update":
                case "iptal":
                case "siparisDurumUpdate":
                case "satirIptal":
                case "vazgec":
                case "control":
                case "belge":
                case "masaTasi":
                case "masaBirlestir":
                    // Posting the message instead of calling yenile directly keeps the view
                    // updates on the main thread.
                    Message message = commHandler.obtainMessage();
                    message.arg1 = 1;
                    commHandler.sendMessage(message);
                    break;
            }

        });

        // Despite the variable's name, this is the mixed-payment button. Its handler is attached
        // only if the layout has it.
        Button masalar = (Button) findViewById(R.id.btnKarisik);

        // Menu for moving or merging the selected order. The tasi item chooses TASI and any other
        // item chooses BIRLESTIR. When the dialog finishes, the selection is cleared and the
        // tables are rebound.
        popup = new PopupMenu(this, btnSiparis);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_masa, popup.getMenu());
        popup.setOnMenuItemClickListener(loMenuItem -> {
            RestoranMasalar rm = new RestoranMasalar();
            rm.setSiparisNo(secilenSiparis);
            rm.setListener(() -> {
                masaSecimIptal();
                yenile();
            });
            if (loMenuItem.getItemId() == R.id.tasi) {
                rm.setMasaIslem(RestoranMasalar.MasaIslem.TASI);
            } else {
                rm.setMasaIslem(RestoranMasalar.MasaIslem.BIRLESTIR);
            }
            rm.show(getSupportFragmentManager(), "Masalar");

            return true;
        });

       // Chooses a copied document for partial payment, or the order itself otherwise, and opens
       // the mixed-payment dialog with the shown total and the document's currency and rate. The
       // register is used only when it is active and the dialog's fissiz_satis is false. Otherwise
       // the payments are saved directly, and a positive result triggers auto-send.
       if (masalar != null) {
            masalar.setOnClickListener(v -> {
                Belge belge;
                if (isParcaliOdeme()) {
                    belge = yeniBelgeOlustur();
                } else {
                    belge = new Belge(getApplicationContext()).get(secilenSiparis);
                }
                mKarisikOdeme = new KarisikOdeme();
                mKarisikOdeme.setTutar(Tools.toDouble(txtToplam.getText().toString()));
                mKarisikOdeme.setDoviz(belge.bl_doviz);
                mKarisikOdeme.setBelgeKur(belge.bl_kur);
                mKarisikOdeme.setBelgeNo(secilenSiparis);
                // Copied into an effectively final variable so the dialog's lambda can capture it.
                Belge finalBelge = belge;
                mKarisikOdeme.setOnOdemeListener((fissiz_satis, odemeler) -> {
                    if (isCashRegisterActive && !fissiz_satis) {
                        yazarKasaGonder("Karışık Ödeme", odemeler, "", finalBelge);
                    } else {
                        if (btnKarisikKaydet(fissiz_satis, "", odemeler, finalBelge) > 0) {
                            otoGonder(fissiz_satis);
                        }
                    }
                });
                mKarisikOdeme.show(getSupportFragmentManager(), "Odeme");
            });
        }
    }
    /**
     * Does nothing unless the drawer preference is on. If the driver's open fails, a toast is
     * shown. If it succeeds, the drawer commands are also sent through the iPOS printer.
     */
    private void cacheDriveOpen() {
        if (prefs.getBoolean(WebpossAyar.PARAKASASI, false)) {
            if (!mCacheDriver.open()) {
                Toast.makeText(Restoran.this, "Parakasasının kapağı açılmadı.", Toast.LENGTH_SHORT).show();
            } else {
                iposParakasaAc();
            }
        }
    }
    /**
     * Partial means items are ticked and the selection differs from the basket: either the line
     * count differs, or a ticked line's quantity differs from the stored one. For a 3-line basket,
     * ticking all 3 unchanged gives false, ticking 2 gives true, and all 3 with one line cut from
     * 2 to 1 gives true. No selection always gives false.
     */
    private boolean isParcaliOdeme() {
        boolean parcali = false;
        Sepet sepet = new Sepet(this);
        List<Sepet> sepets = sepet.getSepet(secilenSiparis);
        if (secilenUrunler.size() > 0) {
            if (sepets.size() == secilenUrunler.size()) {
                for (Sepet sep : sepets) {
                    // Stops the outer loop once a quantity difference has been found.
                    if (parcali) {
                        break;
                    }
                    for (Map.Entry<Long, Sepet> entry : secilenUrunler.entrySet()) {
                        Sepet value = entry.getValue();
                        if (value.sp_id == sep.sp_id) {
                            if (value.sp_adet != sep.sp_adet) {
                                parcali = true;
                                break;
                            }
                        }
                    }
                }
            } else {
                parcali = true;
            }
        } else {
            return false;
        }
        return parcali;
    }

    /**
     * Builds a cash payment for the given document, with the amount parsed from txtToplam. That is
     * the ticked-items total or the whole order total, whichever is shown.
     */
    private Odeme nakitOdeme(long belgeid) {
        Odeme odemeNk = new Nakit(getApplicationContext());
        ((Nakit) odemeNk).nk_belgeid = belgeid;
        ((Nakit) odemeNk).nk_tutar = Double.valueOf(txtToplam.getText().toString().replaceAll("[^\\d.]", ""));
        ((Nakit) odemeNk).nk_izahat = "Satış Nakit Tahsilat";
        return odemeNk;
    }

    /**
     * Builds a card payment using the POS and plan saved in bankaPos by the POS list click, so
     * that click must happen first.
     */
    private Odeme kartOdeme(long belgeid) {
        Odeme odemeKk = new KrediKarti(this);
        ((KrediKarti) odemeKk).kk_belgeid = belgeid;
        ((KrediKarti) odemeKk).kk_izahat = "Satış Kredi Kartı Tahsilat";
        ((KrediKarti) odemeKk).kk_tutar = Double.valueOf(txtToplam.getText().toString().replaceAll("[^\\d.]", ""));
        ((KrediKarti) odemeKk).kk_posid = bankaPos.posid;
        ((KrediKarti) odemeKk).kk_planid = bankaPos.bkp_id;
        return odemeKk;
    }

    /**
     * Points every Nakit, KrediKarti and Ticket payment in the list at belgeId, with the Ticket id
     * narrowed to int. Other payment types are left as they are, and the same list is returned.
     */
    private List<Odeme> updateKarisikOdemeIds(List<Odeme> odemeler, long belgeId) {
        // Ödeme işlemlerindeki belgeNo düzenleniyor.
        for (Odeme o : odemeler) {
            if (o instanceof Nakit) {
                ((Nakit) o).nk_belgeid = belgeId;
            }
            if (o instanceof KrediKarti) {
                ((KrediKarti) o).kk_belgeid = belgeId;
            }
            if (o instanceof Ticket) {
                ((Ticket) o).setSatisId((int) belgeId);
            }
        }
        return odemeler;
    }

    /**
     * In the partial case, it saves the copied document with the first payment. A result of -1, -2
     * or -3 shows the matching toast. A positive result clears both selections, rebinds the
     * tables, shows the shrunken original again and opens the drawer. Any result below 1 deletes
     * the copy. In the full case, it saves the order itself, and on failure it only shows a toast.
     */
    private long btnKaydet(boolean fissiz_satis, String aciklama, List<Odeme> odemeler, Belge belge) {
        long result = 0;
        if (isParcaliOdeme()) {
            // bl_muhonay is "E" unless fissiz_satis is true and otoFisYazdir is false, in which
            // case it is "H". The same rule is repeated in each save path below.
            if (!fissiz_satis) {
                belge.bl_muhonay = "E";
            } else {
                if (otoFisYazdir) {
                    belge.bl_muhonay = "E";
                } else {
                    belge.bl_muhonay = "H";
                }
            }
            belge.bl_aciklama = aciklama;
            // Only the first payment is passed, so the list must hold at least one. bilgi adds
            // exactly one for cash.
            result = belge.save(belge.bl_id, odemeler.get(0));
            if (result == -1) {
                Toast.makeText(this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();
            } else if (result == -2) {
                Toast.makeText(this, "Fatura kaydedilemedi !", Toast.LENGTH_SHORT).show();
            } else if (result == -3) {
                Toast.makeText(this, "Ödeme alınamadığı için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
            } else {
                secilenUrunler.clear();
                eskiUrunler.clear();
                yenile();
                // secilenSiparis and aktifMasa still point at the original order. Reselecting it
                // shows the lines that yeniBelgeOlustur left behind.
                masaSec();
                cacheDriveOpen();
            }
            // Removes the copied document when the save did not produce a positive id, so no empty
            // copy stays behind.
            if (result < 1) {
                new Belge(this).delete(belge.bl_id);
            }

        } else {
            if (!fissiz_satis) {
                belge.bl_muhonay = "E";
            } else {
                if (otoFisYazdir) {
                    belge.bl_muhonay = "E";
                } else {
                    belge.bl_muhonay = "H";
                }
            }
            result = belge.save(belge.bl_id, odemeler.get(0));

            if (result > 0) {
                masaSecimIptal();
                yenile();
                cacheDriveOpen();
            } else {
                Toast.makeText(this, "Ödeme alınamadı", Toast.LENGTH_SHORT).show();
            }

        }
        return result;
    }
    /**
     * Works like btnKaydet but saves the full payment list, after first binding each payment to
     * the target document. The branch depends only on whether items are ticked, not on
     * isParcaliOdeme. A successful save also dismisses the mixed-payment dialog.
     */
    private long btnKarisikKaydet(boolean fissiz_satis, String aciklama, List<Odeme> odemeler, Belge belge) {
        long result = 0;
        if (secilenUrunler.size() > 0) {
            if (!fissiz_satis) {
                belge.bl_muhonay = "E";
            } else {
                if (otoFisYazdir) {
                    belge.bl_muhonay = "E";
                } else {
                    belge.bl_muhonay = "H";
                }
            }
            belge.bl_aciklama = aciklama;
            for (Odeme o : odemeler) {
                if (o instanceof Nakit) {
                    ((Nakit) o).nk_belgeid = belge.bl_id;
                }
                if (o instanceof KrediKarti) {
                    ((KrediKarti) o).kk_belgeid = belge.bl_id;
                }
                if (o instanceof Ticket) {
                    ((Ticket) o).setSatisId(belge.bl_id);
                }
            }
            result = belge.save(belge.bl_id, odemeler);
            if (result == -1) {
                Toast.makeText(this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();
            } else if (result == -2) {
                Toast.makeText(this, "Fatura kaydedilemedi !", Toast.LENGTH_SHORT).show();
            } else if (result == -3) {
                Toast.makeText(this, "Ödeme alınamadığı için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
            } else {
                secilenUrunler.clear();
                if (eskiUrunler != null) {
                    eskiUrunler.clear();
                }
                yenile();
                masaSec();
                cacheDriveOpen();
                if (mKarisikOdeme != null){
                    mKarisikOdeme.dismiss();
                }
            }
            // With items ticked but no partial difference, belge is the original order, so it is
            // deleted only when it is a copy (bl_id differs from secilenSiparis).
            if (result < 1 && belge.bl_id != secilenSiparis) {
                new Belge(this).delete(belge.bl_id);
            }
        } else {
            if (!fissiz_satis) {
                belge.bl_muhonay = "E";
            } else {
                if (otoFisYazdir) {
                    belge.bl_muhonay = "E";
                } else {
                    belge.bl_muhonay = "H";
                }
            }
            // With nothing ticked, the whole order is paid, so every payment is bound to
            // secilenSiparis and that document is saved.
            for (Odeme o : odemeler) {
                if (o instanceof Nakit) {
                    ((Nakit) o).nk_belgeid = secilenSiparis;
                }
                if (o instanceof KrediKarti) {
                    ((KrediKarti) o).kk_belgeid = secilenSiparis;
                }
                if (o instanceof Ticket) {
                    ((Ticket) o).setSatisId((int) secilenSiparis);
                }
            }
            result = belge.save(secilenSiparis, odemeler);

            if (result > 0) {
                masaSecimIptal();
                yenile();
                cacheDriveOpen();
                if (mKarisikOdeme != null){
                    mKarisikOdeme.dismiss();
                }
            } else {
                Toast.makeText(this, "Ödeme alınamadı", Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    /**
     * Card version of the save. It uses the first payment only, and on success it hides the card
     * panel. It does not open the drawer.
     */
    private long btnKrediKarti(boolean fissiz_satis, final List<Odeme> odemeler, Belge belge) {
        long result = 0;
        if (secilenUrunler.size() > 0) {

            if (!fissiz_satis) {
                belge.bl_muhonay = "E";
            } else {
                if (otoFisYazdir) {
                    belge.bl_muhonay = "E";
                } else {
                    belge.bl_muhonay = "H";
                }
            }
            result = belge.save(belge.bl_id, odemeler.get(0));
            if (result == -1) {
                Toast.makeText(this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();
            } else if (result == -2) {
                Toast.makeText(this, "Fatura kaydedilemedi !", Toast.LENGTH_SHORT).show();
            } else if (result == -3) {
                Toast.makeText(this, "Ödeme alınamadığı için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
            } else {
                secilenUrunler.clear();
                if (eskiUrunler != null) {
                    eskiUrunler.clear();
                }
                yenile();
                // Closes the POS panel that was opened for this payment.
                rlKrediKarti.setVisibility(View.GONE);
                masaSec();
            }
            if (result < 1 && belge.bl_id != secilenSiparis) {
                new Belge(this).delete(belge.bl_id);
            }
        } else {

            if (!fissiz_satis) {
                belge.bl_muhonay = "E";
            } else {
                if (otoFisYazdir) {
                    belge.bl_muhonay = "E";
                } else {
                    belge.bl_muhonay = "H";
                }
            }
            result = belge.save(belge.bl_id, odemeler.get(0));

            if (result > 0) {
                masaSecimIptal();
                yenile();
                rlKrediKarti.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, "Ödeme alınamadı", Toast.LENGTH_SHORT).show();
            }

        }
        return result;
    }

    /**
     * Records the order as unpaid by setting a 100 percent overall discount and saving a cash
     * record for the discounted grand total. With items ticked, a copy is always made, even when
     * every line is ticked. The discount is stored with update before toplamYeni runs, so the
     * total is computed with it.
     */
    private void btnOdenmez() {
        if (secilenUrunler.size() > 0) {
            Belge newBelge = yeniBelgeOlustur();
            // 100 is written to bl_altiskonto, the overall discount field.
            newBelge.bl_altiskonto = 100d;
            newBelge.update();

            long belgeId = newBelge.bl_id;

            Nakit nakit = new Nakit(getApplicationContext());
            nakit.nk_belgeid = belgeId;
            Sepet sepet = new Sepet(getApplicationContext());
            Map<Sepet.Toplam, Double> map = sepet.toplamYeni((int) belgeId);

            nakit.nk_tutar = map.get(Sepet.Toplam.GENELTOPLAM);
            nakit.nk_izahat = "Satış Nakit Tahsilat";

            // Same result codes as the other saves. A failure deletes the copy.
            long result = newBelge.save(belgeId, nakit);

            if (result == -1) {
                Toast.makeText(this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();
            } else if (result == -2) {
                Toast.makeText(this, "Fatura kaydedilemedi !", Toast.LENGTH_SHORT).show();
            } else if (result == -3) {
                Toast.makeText(this, "Ödeme alınamadığı için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
            } else {
                secilenUrunler.clear();
                eskiUrunler.clear();
                yenile();
                masaSec();
            }
            if (result < 1) {
                new Belge(this).delete(belgeId);
            }

        } else {

            // Nothing ticked: the discount goes on the order itself, and only the cash record is
            // saved, not the document.
            Nakit nakit = new Nakit(getApplicationContext());
            Belge belge = new Belge(this).get(secilenSiparis);
            belge.bl_altiskonto = 100d;
            belge.update();
            secilenSiparis = belge.bl_id;
            nakit.nk_belgeid = secilenSiparis;
            Sepet sepet = new Sepet(getApplicationContext());
            Map<Sepet.Toplam, Double> map = sepet.toplamYeni((int) secilenSiparis);
            nakit.nk_tutar = map.get(Sepet.Toplam.GENELTOPLAM);
            nakit.nk_izahat = "Satış Nakit Tahsilat";


            if (nakit.save() > 0) {
                masaSecimIptal();
                yenile();
            } else {
                Toast.makeText(this, "Ödeme alınamadı", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dispatches by payment label. An unknown label leaves the result at 0, so nothing is saved or
     * sent. Auto-send runs only after a positive result.
     */
    private void belgeKaydet(boolean fissiz_satis, final String izahat, final List<Odeme> odemeler, String aciklama, Belge belge) {
        long kaydedildi = 0;
        switch (izahat) {
            case "Nakit":
                kaydedildi = btnKaydet(fissiz_satis, aciklama, odemeler, belge);
                break;
            case "Karışık Ödeme":
                kaydedildi = btnKarisikKaydet(fissiz_satis, aciklama, odemeler, belge);
                break;
            case "Kredi Kartı":
                kaydedildi = btnKrediKarti(fissiz_satis, odemeler, belge);
                break;
        }
        if (kaydedildi > 0) {
            otoGonder(fissiz_satis);
        }
    }

    /**
     * Picks the target document the same way as the mixed payment and builds one payment for
     * "Kredi Kartı" or "Nakit". Any other label leaves the list empty. With otoFisYazdir on, it
     * skips the dialog and goes to the register if active, or saves directly with fissiz_satis
     * true.
     */
    private void bilgi(final double tutar, final String izahat) {
        Belge belge;
        if (isParcaliOdeme()) {
            belge = yeniBelgeOlustur();
        } else {
            belge = new Belge(getApplicationContext()).get(secilenSiparis);
        }
        final List<Odeme> odemeler = new ArrayList<>();
        switch (izahat) {
            case "Kredi Kartı":
                odemeler.add(kartOdeme(belge.bl_id));
                break;
            case "Nakit":
                odemeler.add(nakitOdeme(belge.bl_id));
                break;
        }

        final Belge belge2 = belge;

        if (otoFisYazdir) {
            if (isCashRegisterActive) {
                yazarKasaGonder(izahat, odemeler, "", belge2);
            } else {
                belgeKaydet(true, izahat, odemeler, "", belge2);
            }
        } else {
            // Confirmation dialog that receives the title, the amount as a string and the payment
            // label.
            FragmentManager fm = getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putString("title", "Satış tamamlandı.");
            bundle.putString("tutar", String.valueOf(tutar));
            bundle.putString("izahat", izahat);
            Bilgi bilgi = new Bilgi();
            bilgi.setListener(new Bilgi.ClickListener() {
                @Override
                public void onClick(boolean fissiz_satis, String aciklama) {
                    // The register is used only when a receipt is wanted and the register is
                    // active. The direct save in this branch always passes true for fissiz_satis.
                    if (!fissiz_satis && isCashRegisterActive) {
                        yazarKasaGonder(izahat, odemeler, aciklama, belge2);
                    } else {
                        belgeKaydet(true, izahat, odemeler, aciklama, belge2);
                    }
                }

                @Override
                public void onClose() {

                }
            });
            bilgi.setArguments(bundle);
            bilgi.show(fm, "Transfer");
        }
    }
    /**
     * Sends the sale to a "HuginT300" register and saves only after it reports completion, passing
     * fissiz_satis false. Listeners are set before connect, so the connect callback prints the
     * document's current basket lines with the payments. If init returns null, nothing happens.
     * Connection or sale errors show a notification and save nothing.
     */
    private void yazarKasaGonder(final String izahat, final List<Odeme> odemeler, final String aciklama, final Belge belge) {

        final CashRegister cashRegister = CashRegisterFactory.init("HuginT300", this);

        if (cashRegister != null) {
            cashRegister.setConnectionListener(new CashRegisterConnectionListener() {
                @Override
                public void onCashRegisterConnect() {
                    Sepet sepet = new Sepet(Restoran.this);
                    List<Sepet> sepetList = sepet.getSepet(belge.bl_id);
                    cashRegister.printSale(belge, sepetList, odemeler);
                }

                @Override
                public void onCashRegisterConnectError(String message) {
                    Tools.bildirim(Restoran.this, message, 1, 0);
                }
            });

            cashRegister.setSaleListener(new CashRegisterSaleListener() {
                @Override
                public void onSaleComplete() {
                    belgeKaydet(false, izahat, odemeler, aciklama, belge);
                }

                @Override
                public void onSaleError(String message) {
                    Tools.bildirim(Restoran.this, message, 1, 0);
                }
            });
            cashRegister.connect();
        }
    }

    /**
     * Runs only when auto-send is enabled. It transfers sales invoices without a progress dialog
     * and reports the count, "none found" for 0, or a send failure.
     */
    private void otoGonder(final boolean yildiz) {
        if (otoGonder) {
            TransferModel transfer = new TransferModel(Restoran.this, new TransferModel.TransferListener() {
                @Override
                public void onComplete(int islem, String msg, List<Long> id) {
                    if (islem == 0) {
                        Tools.bildirim(Restoran.this, "Aktarılacak belge bulunamadı.", 0, 2);
                    } else {
                        Tools.bildirim(Restoran.this, islem + " Belge Gönderildi...", 0, 1);
                    }
                }

                @Override
                public void onError(String message) {
                    Tools.bildirim(Restoran.this, "Gönderilemedi...", 0, 0);
                }
            });
            transfer.setProgressShow(false);
            transfer.SatisFaturaGonder();
        }
    }
    /**
     * Splits the ticked lines into a copy of the selected order. The copy's id is returned from
     * copy() and narrowed to int, and each ticked line is re-homed to it and copied. In the
     * original, a fully taken line is deleted and a partly taken one is reduced: a line of 3 with
     * 1 ticked stays as 2, and the copy gets 1. The returned object keeps the original's other
     * fields with bl_id set to the copy. The order's customer becomes aktifCari.
     */
    private Belge yeniBelgeOlustur() {
        Iterator<Map.Entry<Long, Sepet>> s = secilenUrunler.entrySet().iterator();
        Belge belge = new Belge(this).get(secilenSiparis);
        aktifCari = belge.bl_crno;
        long copy = belge.copy();
        belge.bl_id = (int) copy;
        eskiUrunler = new HashMap<>();
        Sepet sepet = new Sepet(this);
        // The original basket is read once before the loop, so each ticked line is matched against
        // the quantities stored at that point.
        List<Sepet> sepetList = sepet.getSepet(secilenSiparis);
        while (s.hasNext()) {
            Sepet next = s.next().getValue();
            next.sp_belgeid = copy;
            next.copy();
            eskiUrunler.put(next.sp_id, next);
            Log.d("epet", "asdasd");
            for (Sepet snext : sepetList) {
                Log.d("epet", "asdasd");
                if (snext.sp_id == next.sp_id) {
                    if (snext.sp_adet == next.sp_adet) {
                        snext.delete(next.sp_id);
                    } else {
                        // The remaining quantity is the stored quantity minus the ticked quantity.
                        snext.updateAdet(snext.sp_adet - next.sp_adet, false);
                    }
                }
            }
        }
        return belge;
    }

    /**
     * Stops the pending screen lock and every delay timer, then closes the drawer driver and the
     * serial link, before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (screenLockHandler != null) {
            screenLockHandler.removeCallbacksAndMessages(null);
        }
        for (Gecikme g : gecikmeGosterList) {
            g.timer.cancel();
        }
        gecikmeGosterList.clear();
        if (prefs.getBoolean(WebpossAyar.PARAKASASI, false)) {
            mCacheDriver.close();
        }
        if (mYazarKasa != null && mYazarKasa.isOpen()) {
            mYazarKasa.close();
            mYazarKasa = null;
        }
        super.onDestroy();
    }

    /**
     * Finds the Gecikme whose getId equals the table id, cancels its timer and removes it. Nothing
     * happens if none matches.
     */
    private void removeGecikmeGoster(Integer id) {
        Gecikme gecikme = new ListUtils<Gecikme>(gecikmeGosterList).findObject("getId", id);

        if (gecikme != null) {
            gecikme.timer.cancel();
            gecikmeGosterList.remove(gecikme);
        }
    }

    /**
     * Gives each table at most one timer. An existing one is replaced first. The first tick comes
     * after 60 s and then every 60 s. Each tick posts to the main thread, recomputes the minutes
     * since bl_tarih, and, when that is above 0 and the table has basket lines, updates the label
     * and rebuilds the icon.
     */
    private void gecikmeGoster(final View view, final RestoranMasa masa) {
        removeGecikmeGoster(masa.my_id);
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer runs on its own thread, so the view work is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (view != null) {
                        Date date = Tools.stringToDate("yyyy-MM-dd HH:mm:ss", masa.bl_tarih);
                        Calendar calendar = Calendar.getInstance();
                        // Elapsed milliseconds become whole minutes: 150000 ms / 60 / 1000 = 2.5,
                        // stored as "2".
                        double diff = calendar.getTimeInMillis() - date.getTime();
                        masa.gecikme = String.valueOf((int) (diff / 60 / 1000));

                        // Imageview ayarla çünkü değişiyor.
                        if (Integer.valueOf(masa.gecikme) > 0 && masa.belgeSepet.size() > 0) {
                            TextView img = (TextView) view.findViewById(R.id.txtGecikme);
                            RelativeLayout tutucu = (RelativeLayout) view.findViewById(R.id.imgTutucu);

                            if (sureGoster) {
                                img.setText(String.format("%s DK", masa.gecikme));
                                img.setVisibility(View.VISIBLE);
                            } else {
                                img.setVisibility(View.GONE);
                            }

                            String ekran = Tools.getScreenSize(Restoran.this);
                            double oran = 0;
                            oran = Tools.toDouble(WebpossAyar.get(WebpossAyar.RESTORAN_ORAN, "0"));

                            // Same scaling rule as masaView. A positive RESTORAN_ORAN wins,
                            // otherwise the per-size default applies, and an unrecognised size
                            // gives 0.
                            switch (ekran) {
                                case "small":
                                    if (oran <= 0) {
                                        oran = 4;
                                    }
                                    break;
                                case "normal":
                                    if (oran <= 0) {
                                        oran = 2;
                                    }
                                    break;
                                case "large":
                                    if (oran <= 0) {
                                        oran = 1.7;
                                    }
                                    break;
                                case "xlarge":
                                    if (oran <= 0) {
                                        oran = 1.5;
                                    }
                                    break;
                                default:
                                    oran = 0;
                                    break;
                            }


                            ImageView imageView = new ImageView(Restoran.this);
                            Drawable drawable = new RestoranMasa(Restoran.this).iconSec(masa);
                            imageView.setImageDrawable(drawable);

                            CardView cardView = (CardView) view.findViewById(R.id.cvRestoran);
                            cardView.setRotation(masa.my_dondur);

                            Log.d(TAG, String.valueOf(drawable.getMinimumHeight() + "," + drawable.getMinimumWidth()));

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            imageView.setAdjustViewBounds(true);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // For example, my_genislik 80 on a "normal" screen with no override
                            // gives 80 * 2 = 160.
                            params.width = (int) (masa.my_genislik * oran);
                            tutucu.removeAllViews();
                            tutucu.addView(imageView, params);
                        }
                    }else {
                        // Inside the task, cancel() stops only this TimerTask.
                        cancel();
                    }
                });
            }
        }, 60000, 60000);

        // Registered so that setMasalar, masaSecimIptal, removeGecikmeGoster and onDestroy can
        // cancel it.
        gecikmeGosterList.add(new Gecikme(masa, timer));
    }

    /**
     * restoranViews links each table id to its inflated card so yenile can rebind in place.
     * gecikmeGosterList holds the live delay timers.
     */
    private List<RestoranView> restoranViews = new ArrayList<>();
    private List<Gecikme> gecikmeGosterList = new ArrayList<>();

    /**
     * Rebuilds all table cards for a salon. Old views and their timers are dropped first, because
     * the old cards are about to be removed. Each result maps a new view to its layout params.
     * Being a HashMap, it adds the views in no fixed order.
     */
    private HashMap<View, RelativeLayout.LayoutParams> setMasalar(List<RestoranMasa> masaList) {
        HashMap<View, RelativeLayout.LayoutParams> viewList = new HashMap<>();
        restoranViews.clear();
        for (Gecikme g : gecikmeGosterList) {
            g.timer.cancel();
        }
        gecikmeGosterList.clear();
        for (RestoranMasa masa : masaList) {
            View rootView = View.inflate(this, R.layout.adapter_masayerlesim, null);
            restoranViews.add(new RestoranView(rootView, masa));
            viewList.put(rootView, masaView(rootView, masa));
        }

        return viewList;
    }

    /**
     * Loads every table of the salon (MasaDurum.TUMU) and returns the cards with their positions.
     */
    public HashMap<View, RelativeLayout.LayoutParams> salonGetir(int salonId) {
        RestoranMasa restoranMasa = new RestoranMasa(this);
        restoranMasa.setHandler(commHandler);
        List<RestoranMasa> masaList = restoranMasa.getMasaList(salonId, RestoranMasa.MasaDurum.TUMU);
        return setMasalar(masaList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.dokunmatikSatis:
                startActivity(new Intent(Restoran.this, DokunmatikSatis.class));
                break;
            case R.id.cariSec:
                final CariListe cariListe = new CariListe();
                // Moves the selected order to the chosen customer and branch, marks it as a sales
                // invoice with status "P" and saves it. It then clears the selection and rebinds,
                // so the card shows dimmed and a tap now opens the order editor.
                cariListe.setOnClickListener(cari -> {
                    final Belge belge = new Belge(Restoran.this).get(secilenSiparis);
                    belge.bl_crno = (int) cari.cr_no;
                    belge.bl_crsube = cari.cs_id;
                    belge.bl_izahat = Belge.SATIS_FATURASI;
                    belge.bl_durum = "P";
                    belge.update();

                    masaSec();
                    masaSecimIptal();
                    yenile();
                });
                cariListe.show(getSupportFragmentManager(), "Cari Liste");
                break;
            case R.id.paraKasa:
                cacheDriveOpen();
                break;
            case R.id.screenSaver:
                // Opens the lock screen the same way the screen-saver timer does, then finishes
                // this activity.
                Intent ıntent = new Intent(this, ScreenLock.class);
                ıntent.putExtra("screenLockValue", "restoran");
                startActivity(ıntent);
                finish();
                break;
            case android.R.id.home:
                exit();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the selection panel, refills the basket list and shows the order's full total with its
     * currency symbol, where "TL" is shown as ₺. The customer menu item appears only once the
     * options menu exists.
     */
    public void masaSec() {
        rlSelect.setVisibility(View.VISIBLE);
        fillSepetView();
        String doviz = new Belge(this).get(secilenSiparis).bl_doviz;
        String kurSimge = new Doviz(this).kurSimge(doviz);
        if (kurSimge.equalsIgnoreCase("TL")) {
            kurSimge = "₺";
        }
        txtToplam.setText(String.format("%s %s", updateToplam(), kurSimge));

        if (mMenu != null) {
            mMenu.findItem(R.id.cariSec).setVisible(true);
        }
    }

    /**
     * Drops the active table's delay timer, clears the selection, ticked items and highlighted
     * customer, and hides the panel and the customer item. secilenSiparis is left unchanged.
     */
    public void masaSecimIptal() {
        if (aktifMasa != null) {
            removeGecikmeGoster(aktifMasa.my_id);
        }
        aktifMasa = null;

        rlSelect.setVisibility(View.GONE);

        deselectAll();

        secilenUrunler.clear();
        aktifCari = -1;

        if (mMenu != null) {
            mMenu.findItem(R.id.cariSec).setVisible(false);
        }
    }

    /**
     * Paints every card on the floor white again and clears the ticked items.
     */
    private void deselectAll() {
        for (int i = 0; i < tutucu.getChildCount(); i++) {
            CardView cardView = (CardView) tutucu.getChildAt(i);
            cardView.setCardBackgroundColor(getResources().getColor(R.color.md_white_1000));
        }
        secilenUrunler.clear();
    }

    /**
     * Rebuilds the basket adapter for secilenSiparis on each call. Its callbacks keep
     * secilenUrunler in step with the ticks and recompute the shown total as price × (1 + VAT/100)
     * × quantity. For example, price 10, VAT 18 and quantity 2 give 10 × 1.18 × 2 = 23.6.
     */
    private void fillSepetView() {
        Belge belge = new Belge(this);
        Belge belge2 = belge.get(secilenSiparis);
        String doviz = belge2.bl_doviz;
        String kurSimge = new Doviz(this).kurSimge(doviz);
        if (kurSimge.equalsIgnoreCase("TL")) {
            kurSimge = "₺";
        }
        final String finalKurSimge = kurSimge;

        Sepet sepet = new Sepet(this);
        List<Sepet> listSepet = sepet.getSepet(secilenSiparis);
        ArrayList<Sepet> sepetList = new ArrayList<>(listSepet);

        mSepetView = (RecyclerView) findViewById(R.id.rvSepet);
        mSepetView.setLayoutManager(new LinearLayoutManager(this));

        mSepetAdapter = new RestoranSepetAdapter(this, sepetList, getSupportFragmentManager(), new RestoranSepetAdapter.RestoranListener() {
            @Override
            public void onAdetChange(Sepet item, double adet) {
                // Expects the line to be ticked already, since it updates the stored entry for
                // that sp_id.
                secilenUrunler.get(item.sp_id).sp_adet = adet;
                double toplam = 0;
                for (Map.Entry<Long, Sepet> entry : secilenUrunler.entrySet()) {
                    Sepet value = entry.getValue();
                    double kdv = ((value.sp_kdv + 100) / 100);
                    toplam += value.sp_fiyat * kdv * value.sp_adet;
                }
                txtToplam.setText(String.format("%s %s", Tools.decimalFormat(toplam, Tools.getFormat(Tools.TUTAR_ONDALIK)), finalKurSimge));
            }

            @Override
            public void onChecked(Sepet item) {
                // Stores item.clone() under sp_id, so ticking the same line again replaces its
                // entry.
                secilenUrunler.put(item.sp_id, item.clone());
                double toplam = 0;
                for (Map.Entry<Long, Sepet> entry : secilenUrunler.entrySet()) {
                    Sepet value = entry.getValue();
                    double kdv = ((value.sp_kdv + 100) / 100);
                    toplam += value.sp_fiyat * kdv * value.sp_adet;
                }
                txtToplam.setText(String.format("%s %s", Tools.decimalFormat(toplam, Tools.getFormat(Tools.TUTAR_ONDALIK)), finalKurSimge));
            }

            @Override
            public void onUnChecked(Sepet item) {
                // When the last tick is removed, the total falls back to the whole order's total.
                if (secilenUrunler.get(item.sp_id) != null) {
                    secilenUrunler.remove(item.sp_id);
                    if (secilenUrunler.size() > 0) {
                        double toplam = 0;
                        for (Map.Entry<Long, Sepet> entry : secilenUrunler.entrySet()) {
                            Sepet value = entry.getValue();
                            double kdv = ((value.sp_kdv + 100) / 100);
                            toplam += value.sp_fiyat * kdv * value.sp_adet;
                        }
                        txtToplam.setText(String.format("%s %s", Tools.decimalFormat(toplam, Tools.getFormat(Tools.TUTAR_ONDALIK)), finalKurSimge));
                    } else {
                        txtToplam.setText(String.format("%s %s", updateToplam(), finalKurSimge));
                    }
                }
            }
        });

        mSepetView.setAdapter(mSepetAdapter);
    }

    /**
     * Returns the order's grand total (GENELTOPLAM) formatted with the configured decimals.
     */
    public String updateToplam() {
        final Sepet sepet = new Sepet(getApplicationContext());
        Map<Sepet.Toplam, Double> map = sepet.toplamYeni((int) secilenSiparis);
        return Tools.decimalFormat(map.get(Sepet.Toplam.GENELTOPLAM), Tools.getFormat(Tools.TUTAR_ONDALIK));
    }

    boolean garsonGoster = false;
    boolean fiyatGoster = false;
    boolean sureGoster = false;

    /**
     * The customer item stays hidden until a table is selected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_restoran, mMenu);
        mMenu.findItem(R.id.cariSec).setVisible(false);
        return true;
    }

    /**
     * Rebinds the existing cards of the current salon with fresh table data, matched by table id.
     * A table with no card yet is skipped until the salon is rebuilt. It then keeps or clears the
     * selection depending on aktifMasa.
     */
    public void yenile() {
        RestoranMasa restoranMasa = new RestoranMasa(this);
        List<RestoranMasa> masaList = restoranMasa.getMasaList(aktifSalon, RestoranMasa.MasaDurum.TUMU);

        for (RestoranMasa masa : masaList) {
            ListUtils<RestoranView> listUtils = new ListUtils<>(restoranViews);

            RestoranView restoranView = listUtils.findObject("getId", masa.my_id);
            if (restoranView != null) {
                masaView(restoranView.getView(), masa);
            }
        }

        if (aktifMasa != null) {
            masaSec();
        } else {
            masaSecimIptal();
        }
    }


    /**
     * Binds one table's card, including its listeners, and returns its position as left and top
     * margins. The position is my_sol and my_ust times the scale: my_sol 100 on a "normal" screen
     * with no override gives a left margin of 200. An unrecognised screen size places the card at
     * 0,0 with a zero-width icon.
     */
    public RelativeLayout.LayoutParams masaView(View rootView, final RestoranMasa masa) {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        String ekran = Tools.getScreenSize(this);
        double oran = 0;
        oran = Tools.toDouble(WebpossAyar.get(WebpossAyar.RESTORAN_ORAN, "0"));
        double x = 0, y = 0;
        switch (ekran) {
            case "small":
                if (oran <= 0) {
                    oran = 4;
                }
                x = masa.my_sol * oran;
                y = masa.my_ust * oran;
                break;
            case "normal":
                if (oran <= 0) {
                    oran = 2;
                }
                x = masa.my_sol * oran;
                y = masa.my_ust * oran;
                break;
            case "large":
                if (oran <= 0) {
                    oran = 1.7;
                }
                x = masa.my_sol * oran;
                y = masa.my_ust * oran;
                break;
            case "xlarge":
                if (oran <= 0) {
                    oran = 1.5;
                }
                x = masa.my_sol * oran;
                y = masa.my_ust * oran;
                break;
            default:
                oran = 0;
                break;
        }

        params.setMargins((int) x, (int) y, 0, 0);

        TextView txtMasaAdi = (TextView) rootView.findViewById(R.id.txtMasaAdi);
        TextView txtMasaToplam = (TextView) rootView.findViewById(R.id.txtToplam);
        TextView txtGecikme = (TextView) rootView.findViewById(R.id.txtGecikme);
        TextView txtPersonel = (TextView) rootView.findViewById(R.id.txtPersonel);
        TextView txtHazirSiparisler = (TextView) rootView.findViewById(R.id.txtHazirSiparisler);
        RelativeLayout tutucu = (RelativeLayout) rootView.findViewById(R.id.imgTutucu);

        final CardView cardView = (CardView) rootView.findViewById(R.id.cvRestoran);

        // Highlights this table when its customer is aktifCari. Every other card is reset first.
        if (aktifCari == masa.my_carino) {
            deselectAll();
            cardView.setCardBackgroundColor(getResources().getColor(R.color.md_green_200));
        }

        // An order in status "P" is shown at half opacity.
        if (masa.siparis_var && masa.bl_durum.equalsIgnoreCase("P")) {
            cardView.setAlpha((float) 0.5);
        } else {
            cardView.setAlpha((float) 1.0);
        }

        // An open order (status "A") selects the table and shows its basket. A "P" order opens the
        // order editor for it. A table with no order opens the editor for a new order using the
        // table's customer number.
        cardView.setOnClickListener(view -> {
            if (masa.siparis_var && masa.bl_durum.equalsIgnoreCase("A")) {
                deselectAll();
                cardView.setCardBackgroundColor(getResources().getColor(R.color.md_green_200));
                secilenSiparis = masa.bl_id;
                aktifMasa = masa;
                masaSec();
            } else if (masa.siparis_var && masa.bl_durum.equalsIgnoreCase("P")) {
                Intent intent = new Intent(Restoran.this, DokunmatikSiparis.class);
                intent.putExtra("siparisno", masa.bl_id);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(Restoran.this, DokunmatikSiparis.class);
                intent.putExtra("crno", masa.my_carino);
                startActivityForResult(intent, 1);
            }
        });

        ImageView imageView = new ImageView(this);
        Drawable drawable = new RestoranMasa(this).iconSec(masa);
        imageView.setImageDrawable(drawable);

        cardView.setRotation(masa.my_dondur);

        Log.d(TAG, String.valueOf(drawable.getMinimumHeight() + "," + drawable.getMinimumWidth()));


        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params2.width = (int) (masa.my_genislik * oran);

        // The icon is replaced rather than added, so rebinding does not stack images.
        tutucu.removeAllViews();
        tutucu.addView(imageView, params2);

        if (masa.siparis_var) {
            if (fiyatGoster) {
                txtMasaToplam.setVisibility(View.VISIBLE);
                txtMasaToplam.setText(String.format("%s %s", Tools.decimalFormat(masa.toplam, Tools.getFormat(Tools.TUTAR_ONDALIK)), masa.paraSimge));
            } else {
                txtMasaToplam.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(masa.gecikme) && Integer.valueOf(masa.gecikme) > 0) {
                if (sureGoster) {
                    txtGecikme.setVisibility(View.VISIBLE);
                    txtGecikme.setText(String.format("%s DK", masa.gecikme));
                } else {
                    txtGecikme.setVisibility(View.GONE);
                }
            } else {
                txtGecikme.setVisibility(View.GONE);
            }
            // Restarts this table's timer on every bind, so each yenile restarts the 60-second
            // wait.
            gecikmeGoster(rootView, masa);
            if (garsonGoster) {
                txtPersonel.setVisibility(View.VISIBLE);
                txtPersonel.setText(masa.personel);
            } else {
                txtPersonel.setVisibility(View.GONE);
            }

            txtHazirSiparisler.setVisibility(View.VISIBLE);
            txtHazirSiparisler.setText(masa.hazirSiparisler);
        } else {
            txtMasaToplam.setVisibility(View.GONE);
            txtGecikme.setVisibility(View.GONE);
            txtPersonel.setVisibility(View.GONE);
            txtHazirSiparisler.setVisibility(View.GONE);
        }
        txtMasaAdi.setText(masa.my_adi);


        // Long press applies only to tables with an order. It sets aktifMasa before the permission
        // check, and the menu needs at least one of the two permissions, with each item then
        // checking its own.
        if (masa.siparis_var) {
            cardView.setOnLongClickListener(view -> {

                aktifMasa = masa;

                if (Tools.personelizin(1591) == 0 && Tools.personelizin(1710) == 0) {
                    Toast.makeText(Restoran.this, "Taşıma ve birleştirme yetkiniz yok.", Toast.LENGTH_SHORT).show();
                    return false;
                }

                PopupMenu popup = new PopupMenu(Restoran.this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_masa, popup.getMenu());
                popup.setOnMenuItemClickListener(loMenuItem -> {
                    RestoranMasalar rm = new RestoranMasalar();
                    rm.setSiparisNo(masa.bl_id);
                    rm.setListener(() -> {
                        masaSecimIptal();
                        yenile();
                    });
                    boolean izin = false;
                    if (loMenuItem.getItemId() == R.id.tasi) {
                        if (Tools.personelizin(1591) == 0) {
                            Toast.makeText(Restoran.this, "Taşıma yetkiniz yok.", Toast.LENGTH_SHORT).show();
                        } else {
                            rm.setMasaIslem(RestoranMasalar.MasaIslem.TASI);
                            izin = true;
                        }
                    } else {
                        if (Tools.personelizin(1710) == 0) {
                            Toast.makeText(Restoran.this, "Birleştirme yetkiniz yok.", Toast.LENGTH_SHORT).show();
                        } else {
                            rm.setMasaIslem(RestoranMasalar.MasaIslem.BIRLESTIR);
                            izin = true;
                        }
                    }
                    if (izin) {
                        rm.show(getSupportFragmentManager(), "Masalar");
                    }
                    return true;
                });
                popup.show();


                return true;
            });
        }
        return params;
    }

    /**
     * Opens a Printer on a background thread. On success it writes the three drawer commands in
     * order. A failure is ignored.
     */
    public void iposParakasaAc() {
        new Thread() {
            public void run() {
                Printer printer = new Printer(2, "19200", new Printer.CallBack() {
                    @Override
                    public void onSuccess(Printer printer1) {
                        printer1.write(parakasaAc);
                        printer1.write(parakasaAc2);
                        printer1.write(parakasaAc3);
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
            }
        }.start();
    }

    /**
     * Builds a salon's cards off the main thread and adds them in onPostExecute. tabClick stays
     * true from onPreExecute until the views are attached.
     */
    public class SalonAsync extends AsyncTask<Integer, String, HashMap<View, RelativeLayout.LayoutParams>> {
        private boolean isProgress = true;

        @Override
        protected void onPreExecute() {
            // Setting this first makes the tab listener ignore clicks for the whole build.
            tabClick = true;
            Log.d(TAG, "onPreExecute()");
            if (isProgress) {
                prgRestoran.setVisibility(View.VISIBLE);
                if (tutucu.getChildCount() > 0) {
                    tutucu.removeAllViews();
                }
            }
        }

        @Override
        protected void onPostExecute(HashMap<View, RelativeLayout.LayoutParams> list) {
            for (Iterator<Map.Entry<View, RelativeLayout.LayoutParams>> it = list.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<View, RelativeLayout.LayoutParams> entry = it.next();

                tutucu.addView(entry.getKey(), entry.getValue());
                // Each entry is removed after its view is added, so the map is empty at the end.
                it.remove();
            }
            tabClick = false;
            if (isProgress) {
                prgRestoran.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected HashMap<View, RelativeLayout.LayoutParams> doInBackground(Integer... salonIds) {
            // With the progress indicator off, the old cards are not cleared in onPreExecute, so
            // the clearing is posted to the main thread here instead.
            if (!isProgress) {
                if (tutucu.getChildCount() > 0) {
                    new Handler(Looper.getMainLooper()).post(() -> tutucu.removeAllViews());
                }
            }
            // salonGetir inflates one layout per table and rebuilds restoranViews and
            // gecikmeGosterList. Those lists then belong to the salon passed in salonIds[0].
            return salonGetir(salonIds[0]);
        }

        /**
         * Chooses between the two clearing paths. Call it before execute.
         */
        public void setProgress(boolean progress) {
            isProgress = progress;
        }
    }

    /**
     * SCREEN_SAVER holds minutes as a decimal string. For example, "1.5" gives 1.5 × 60000 = 90000
     * ms, after which the lock screen opens and this activity finishes. A value of 0 or less
     * schedules nothing.
     */
    public void screenLockExecute(){
        double screenlockDoubleValue=Double.parseDouble(prefs.getString(WebpossAyar.SCREEN_SAVER,"0"));
        if(screenlockDoubleValue>0){
            final Handler handler=new Handler();
            screenLockHandler = handler;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent ıntent = new Intent(Restoran.this, ScreenLock.class);
                    ıntent.putExtra("screenLockValue","restoran");
                    startActivity(ıntent);
                    finish();
                }
            },(long)( screenlockDoubleValue*60000));
        }else{
            Log.d("screenLock","false");
        }
    }


    /**
     * Back asks for confirmation instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        exit();
    }
    /**
     * Finishes the activity only when the user confirms. The negative button just closes the
     * dialog.
     */
    public void exit() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage("Çıkmak istiyor musunuz?")
                .setTitle("Uyarı")
                .setPositiveButton("Evet", (dialog, which) -> finish())
                .setNegativeButton("Hayır", null);

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Pairs a table with its delay Timer. getId returns the table id, which removeGecikmeGoster
     * uses for its lookup.
     */
    private class Gecikme {
        private RestoranMasa masa;
        private Timer timer;

        public Gecikme(RestoranMasa masa, Timer timer) {
            this.masa = masa;
            this.timer = timer;
        }

        public RestoranMasa getMasa() {
            return masa;
        }

        public Timer getTimer() {
            return timer;
        }

        public int getId() {
            return masa.my_id;
        }
    }

    /**
     * Pairs an inflated card with its table. getId returns the table id, which yenile uses to find
     * the card to rebind.
     */
    private class RestoranView {
        private View view;
        private RestoranMasa masa;

        public RestoranView(View view, RestoranMasa masa) {
            this.view = view;
            this.masa = masa;
        }

        public View getView() {
            return view;
        }

        public RestoranMasa getMasa() {
            return masa;
        }

        public int getId() {
            return masa.my_id;
        }
    }
}
