/*
 * Drives a touch ordering screen for one active document (aktifBelge): a four-column grid of
 * groups and products on one side, the document's rows on the other, plus search, scale reading,
 * discounts, printing and document navigation. onCreate resolves or creates the document through
 * faturaOlustur, builds both lists, wires every button and opens the serial scale. Product taps,
 * searches and scale readings all go through urunEkle, whose UrunEkleAsync inserts a row in the
 * background and then reloads the row list and totals. Weighed products use the shared flags
 * teraziUpdate, isGramajBarkod, tartStart and teraziliSonUrun to pass a pending product between
 * the add task, the scale listener and the polling thread. Group browsing keeps its state in
 * urunWhereSql and seviye, which GetUrunList reads when it loads a page.
 */
package com.elvario.modules;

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
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.adapters.SepetAdapter;
import com.elvario.adapters.UrunAdapter;
import com.elvario.database.DatabaseHelper;
import com.elvario.dialogs.Iskonto;
import com.elvario.dialogs.Keypad;
import com.elvario.dialogs.Numpad;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.Belge;
import com.elvario.models.Doviz;
import com.elvario.models.Grup;
import com.elvario.models.Sepet;
import com.elvario.models.SliderSepet;
import com.elvario.models.Urun;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.utils.EndlessScrollListener;
import com.elvario.utils.OkHttpConnect;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;
import com.elvario.utils.Yazdirma;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONObject;

public class DokunmatikSiparis extends AppCompatActivity {

    private static final String TAG = "DokunmatikSiparis";
    private TextView txtToplam, txtIskonto;
    AutoCompleteTextView txtArama;
    private ArrayList<Urun> mData;
    RecyclerView mSepetView;
    RecyclerView mUrunView;
    /**
     * Id of the document whose rows are shown. It comes from the siparisno extra or from a new
     * document made in faturaOlustur, and the navigator buttons change it. Every row, total and
     * currency query in this class filters by it.
     */
    long aktifBelge;
    private LinearLayoutManager mLmUrun;
    protected SepetAdapter mSepetAdapter;
    private Sepet aktifSepet;
    private Session mSession;
    SharedPreferences prefs;
    /**
     * Filter handed to Urun.getUrunList by GetUrunList. Group clicks, back navigation and text
     * search assign it before they start a product load, so it must be set before the task
     * executes.
     */
    private String urunWhereSql = null;
    private Keypad mKeyPad;
    private UrunAdapter mUrunAdapter;
    RelativeLayout layoutSepet;
    RelativeLayout layoutUrun;
    /**
     * Volatile because the polling thread in teraziOku reads it in its loop while the main thread
     * sets and clears it.
     */
    private volatile boolean tartStart = false;
    /**
     * Column name placed inside the MATCH filter for group browsing. urunGrupIzahat is the group
     * type passed to Grup.getGrupList. onCreate sets both from the STOK_GRUP setting.
     */
    private String urunGrupAlan = "ur_grup", urunGrupIzahat = "Stok";
    /**
     * Mirrors the keypad toggle. When true, search text is a name or code search shown in the
     * grid. When false, it is treated as a scanned code and added straight to the document.
     */
    private boolean showKlavye = false;
    /**
     * Set when the added quantity already carries a weight (a gram barcode) or a scale read is
     * pending. It is copied onto the new row and stops UrunEkleAsync from starting another read.
     * It is cleared at the end of every completed add.
     */
    private boolean isGramajBarkod = false;
    /**
     * Depth of group navigation: 0 is the top group list. Each group click adds one and each back
     * click removes one. GetUrunList shows the main button only when the depth is above 1.
     */
    int seviye = 0;
    private Sepet mSelectedSepet;
    /**
     * Product waiting for a weight. The scale listener passes it to urunEkle when a reading
     * arrives, and the add task clears it afterwards.
     */
    private Urun teraziliSonUrun;
    /**
     * When true, positive scale readings change the quantity of aktifSepet through urunGuncelle
     * instead of adding a new row. UrunEkleAsync sets it for a zero-weight row, and GuncelleAsync
     * clears it.
     */
    private boolean teraziUpdate = false;
    private Grup aktifGrup = null;
    private SerialCommunicator mTerazi;
    private LinearLayout llArama;
    private int crno;
    private long siparisno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dokunmatik_siparis);

        // Example: a setting of "Stok" in any letter case gives the ur_grup column. Any other
        // value gives ur_grup2.
        urunGrupIzahat = WebpossAyar.get(WebpossAyar.STOK_GRUP, "Stok");
        urunGrupAlan = urunGrupIzahat.equalsIgnoreCase("Stok") ? "ur_grup" : "ur_grup2";
        llArama = findViewById(R.id.llArama);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Bundle extras = getIntent().getExtras();
        // crno and siparisno are read from the launching intent and consumed by faturaOlustur just
        // below.
        crno = extras.getInt("crno");
        siparisno = extras.getInt("siparisno");
        // The order number is first read as an int. If that yields 0, the same key is read as a
        // long, so either extra type works. A Bundle returns the default 0 when the stored type
        // does not match.
        siparisno = siparisno == 0 ? extras.getLong("siparisno") : siparisno;
        ImageView logo = findViewById(R.id.imgLogo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSession = new Session(this);
        // Must run after mSession is built, because it writes the new id to the session. It must
        // also run before fillSepetView and updateToplam, which both read aktifBelge.
        faturaOlustur();
        txtToplam = findViewById(R.id.txtToplam);
        txtIskonto = findViewById(R.id.txtIskonto);
        txtArama = (AutoCompleteTextView) findViewById(R.id.txtArama);
        mKeyPad = new Keypad();
        mKeyPad.setTextPadShow(false);
        mKeyPad.setView(txtArama);

        final ImageButton searchClear = findViewById(R.id.searchClear);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The clear button is shown only while the search box holds text.
                if (TextUtils.isEmpty(txtArama.getText().toString())) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }
        });

        txtToplam.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Each currency becomes a menu item in group -1. onContextItemSelected uses that
                // group to tell a currency choice apart from a unit choice.
                Doviz doviz = new Doviz(DokunmatikSiparis.this);
                List<Doviz> dovizL = doviz.dovizListesi();
                for (Doviz kr : dovizL) {
                    menu.add(-1, 0, 0, kr.kr_adi);
                }
            }
        });

        txtToplam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap on the total opens the same currency menu as a long press.
                v.showContextMenu();
            }
        });

        TextView title = findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ToggleButton klavyeToggle = findViewById(R.id.klavyeToggle);
        klavyeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Remembers the toggle state so the focus, touch and key handlers know whether to
                // show the custom keypad.
                showKlavye = isChecked;
                if (isChecked) {
                    mKeyPad.show(getSupportFragmentManager(), "Keypad");
                } else {
                    mKeyPad.close();
                }
            }
        });

        txtArama.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The system keyboard is always hidden here. The custom keypad replaces it only
                // while the toggle is on.
                Tools.klavyeKapat(DokunmatikSiparis.this, v);
                if (showKlavye) {
                    mKeyPad.show(getSupportFragmentManager(), "Keypad");
                }
            }
        });

        txtArama.setOnTouchListener((v, event) -> {
            Tools.klavyeKapat(DokunmatikSiparis.this, v);
            if (showKlavye && !mKeyPad.isShowing()) {
                mKeyPad.show(getSupportFragmentManager(), "Keypad");
            }
            return false;
        });

        mKeyPad.setOnKeyPadListener(text -> {
            // With the keypad on, clearing the text returns the grid to the top group list. Any
            // other keypad input runs a search.
            if (showKlavye && text.length() == 0) {
                getGrupList(0);
            } else {
                arama(txtArama);
            }
        });


        txtArama.setOnKeyListener((v, keyCode, event) -> {
            Tools.klavyeKapat(DokunmatikSiparis.this, v);
            if (showKlavye && txtArama.getText().toString().length() == 0) {
                getGrupList(0);
            }
            // TAB triggers a search on any key action. ENTER triggers only on ACTION_DOWN, so one
            // press does not search twice.
            if (keyCode == KeyEvent.KEYCODE_TAB) {
                arama(v);
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                arama(v);
            }
            Tools.focus(txtArama);
            // Returning false lets the text field still handle the key normally.
            return false;
        });

        ImageButton btnNumpad = findViewById(R.id.btnNumpad);
        btnNumpad.setOnClickListener(v -> {
            Numpad numpad = new Numpad();
            numpad.setView(txtArama);
            // The multiply button lets the user type the "quantity*code" form that arama parses.
            numpad.setCarpiButton(true);
            numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                @Override
                public void onEnter(String text) {
                    // Moves the cursor to the end before searching, so text typed on the numpad is
                    // taken whole.
                    txtArama.setSelection(txtArama.getText().length());
                    arama(txtArama);
                }

                @Override
                public void onClose() {

                }
            });
            numpad.show(getSupportFragmentManager(), "Numpad");
        });

        layoutSepet = findViewById(R.id.layoutSepet);
        layoutUrun = findViewById(R.id.layoutUrun);

        mUrunAdapter = new UrunAdapter(DokunmatikSiparis.this, new UrunAdapter.urunClickListener() {

            @Override
            public void grupMain() {
                // The main button resets the filter and depth and shows the top groups.
                urunWhereSql = "";
                getGrupList(0);
                seviye = 0;
            }

            @Override
            public void onUrunClick(Urun urun) {
                urunEkle(urun, 1, 0, 0, false);
            }

            @Override
            public void grupGeri(Grup grup) {
                // At depth 1, back leaves group browsing entirely. Deeper, the grid reloads the
                // products of the group the adapter passes in. The depth drops by one in both
                // cases.
                if (seviye == 1) {
                    urunWhereSql = "";
                    getGrupList(0);
                    aktifGrup = null;
                } else {
                    urunWhereSql = "tburun_fts MATCH '" + urunGrupAlan + ":" + grup.gr_id + "'";
                    getUrunList(0, grup);
                }
                seviye--;
            }

            @Override
            public void onGrupClick(Grup grup) {
                // Id -1 is the favourites pseudo-group that GetUrunList puts first, so it filters
                // by the favourite flag. Example for other groups: with urunGrupAlan "ur_grup" and
                // gr_id 12, the filter is tburun_fts MATCH 'ur_grup:12'.
                if (grup.gr_id == -1) {
                    urunWhereSql = " (N)ur_favori = 1 ";
                } else {
                    urunWhereSql = "tburun_fts MATCH '" + urunGrupAlan + ":" + grup.gr_id + "'";
                }
                getUrunList(0, grup);
                seviye++;
            }
        });
        mUrunAdapter.setFragmentManager(getSupportFragmentManager());

        mUrunView = findViewById(R.id.rvUrun);
        // Four-column grid. The layout manager is kept in a field so endlesScrollerCreate can
        // attach paging to it.
        mLmUrun = new GridLayoutManager(this, 4);
        mUrunView.setAdapter(mUrunAdapter);
        mUrunView.setLayoutManager(mLmUrun);
        fillSepetView();


        // The first loaded row becomes the active row that scale updates target. With no rows,
        // aktifSepet stays null.
        if (mSepetAdapter.getItemCount() > 0) {
            aktifSepet = mSepetAdapter.getDatas().get(0);
        }
        updateToplam();

        final Button kaydet = findViewById(R.id.btnKaydet);
        kaydet.setOnClickListener(v -> {
            Belge belge = new Belge(getApplicationContext());
            // save reports failures as negative codes: -1 empty document, -5 a zero-priced row, -6
            // a zero-quantity row. Any other value counts as saved.
            long result = belge.save(aktifBelge);
            if (result == -1) {
                Toast.makeText(DokunmatikSiparis.this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();
            } else if (result == -5) {
                Toast.makeText(DokunmatikSiparis.this, "Sepetinizde sıfır fiyatlı ürün olduğu için sipariş keydedilemedi. !", Toast.LENGTH_SHORT).show();
            } else if (result == -6) {
                Toast.makeText(DokunmatikSiparis.this, "Sepetinizde adeti sıfır olan ürün bulunduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
            } else {
                // Clears the remembered active document and prints the document. Every print
                // outcome closes the screen.
                mSession.putLong("restoranAktifBelge", 0);
                mSession.commit();
                Yazdirma yazdirma = new Yazdirma(DokunmatikSiparis.this, 1, mSession.getInt("sube", 0), (int) aktifBelge, "Adisyon");
                yazdirma.execute();
                yazdirma.setListener(new Yazdirma.YazdirmaListener() {
                    @Override
                    public void onError(int errorCode, List<Integer> hataliYazicilar, List<Yazdirma.SepetSatir> temizYaziciSatir) {
                        Log.d(TAG, "onSaleError");
                        // On a printer error, only rows whose printer is not in the failed list
                        // get their status updated.
                        updateSepetDurum(temizYaziciSatir, hataliYazicilar);
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        Sepet mSepet = new Sepet(getApplicationContext());
                        mSepet.updateDurum((int) aktifBelge);
                        Log.d(TAG, "onSaleComplete");
                        finish();
                    }

                    @Override
                    public void onCompleteWithoutPrint() {
                        finish();
                    }
                });
            }
        });

        // Navigation only visits documents with this izahat value and bl_odeme = 0.
        String durumSorgu = "bl_izahat= '" + Belge.RESTORAN_SATIS + "' AND bl_odeme= 0";
        //NavigatorButton Click Listener
        View.OnClickListener navigatorClick = v -> {
            v.getId();
            switch (v.getId()) {
                case R.id.btnIleri:
                    Belge mBelge = new Belge(v.getContext());
                    long id = mBelge.belgeNavigator(aktifBelge, "ileri", durumSorgu);
                    // A positive id becomes the active document. It is stored in the session and
                    // both the total and the rows are reloaded. Otherwise no later document
                    // matches the filter.
                    if (id > 0) {
                        mSession.putLong("restoranAktifBelge", id);
                        mSession.commit();
                        aktifBelge = id;
                        updateToplam();
                        updateSepet();
                    } else {
                        Toast.makeText(DokunmatikSiparis.this, "Son belgedesiniz", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btnGeri:
                    // When the active id is 1, id - 1 is 0, so the backward lookup is skipped and
                    // the first-document message shows.
                    if ((aktifBelge - 1) == 0) {
                        Toast.makeText(DokunmatikSiparis.this, "İlk belgedesiniz", Toast.LENGTH_SHORT).show();
                    } else {
                        Belge geriBelge = new Belge(v.getContext());
                        long geriId = geriBelge.belgeNavigator(aktifBelge, "geri", durumSorgu);
                        if (geriId > 0) {
                            mSession.putLong("restoranAktifBelge", geriId);
                            mSession.commit();
                            aktifBelge = geriId;
                            updateToplam();
                            updateSepet();
                        } else {
                            Toast.makeText(DokunmatikSiparis.this, "İlk belgedesiniz", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        };

        Button ileri = findViewById(R.id.btnIleri);
        ileri.setOnClickListener(navigatorClick);
        Button geri = findViewById(R.id.btnGeri);
        geri.setOnClickListener(navigatorClick);

        Button vazgec = findViewById(R.id.btnVazgec);
        vazgec.setOnClickListener(v -> {
            Belge belge = new Belge(getApplicationContext());
            // Deletes the current document outright and closes the screen.
            belge.delete(aktifBelge);
            finish();
        });

        Button iptal = findViewById(R.id.btnIptal);
        iptal.setOnClickListener(v -> {

            // Permission code 1585. A result of 0 means the user may not cancel.
            if (Tools.personelizin(1585) == 0) {
                Toast.makeText(DokunmatikSiparis.this, "İptal yetkiniz yok.", Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(DokunmatikSiparis.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                    .setTitle("Uyarı").setMessage("Belgeyi iptal etmek istiyor musunuz?")
                    .setPositiveButton("Evet", (dialogInterface, i) -> {

                        // Marks the document cancelled, then prints it. The outcome of the print
                        // decides what happens next.
                        new Belge(DokunmatikSiparis.this).iptal(aktifBelge);

                        Yazdirma yazdirma = new Yazdirma(DokunmatikSiparis.this, 1, mSession.getInt("sube", 0), (int) aktifBelge, "Adisyon");
                        yazdirma.execute();
                        yazdirma.setListener(new Yazdirma.YazdirmaListener() {
                            @Override
                            public void onError(int errorCode, List<Integer> hataliYazicilar, List<Yazdirma.SepetSatir> temizYaziciSatir) {
                                //Hatalı yazıcıdan farklı yazıcıya ait satırları iptal et
                                for (Yazdirma.SepetSatir result : temizYaziciSatir) {
                                    boolean iptalEt = true;
                                    for (int id2 : hataliYazicilar) {
                                        if (result.mYaziciNo == id2) {
                                            iptalEt = false;
                                        }
                                    }
                                    if (iptalEt) {
                                        new Sepet(DokunmatikSiparis.this).iptal(result.mSepetId);
                                    }
                                }

                                //Belgeyi geri al
                                new Belge(DokunmatikSiparis.this).geriAl(aktifBelge);
                                finish();
                            }

                            @Override
                            public void onComplete() {
                                // A complete print, or one with nothing to print, deletes the
                                // document.
                                new Belge(DokunmatikSiparis.this).delete(aktifBelge);
                                finish();

                            }

                            @Override
                            public void onCompleteWithoutPrint() {
                                new Belge(DokunmatikSiparis.this).delete(aktifBelge);
                                finish();
                            }
                        });
                    }).setNegativeButton("Hayır", null);
            dialog.create().show();
        });

        Belge mBelge = new Belge(DokunmatikSiparis.this);
        // A document in status "P" offers only the discard button; any other status offers only
        // cancel. Exactly one of the two is visible.
        if (mBelge.get(aktifBelge).bl_durum.equalsIgnoreCase("P")) {
            iptal.setVisibility(View.GONE);
            vazgec.setVisibility(View.VISIBLE);
        } else {
            iptal.setVisibility(View.VISIBLE);
            vazgec.setVisibility(View.GONE);
        }

        SerialCommunicatorFactory factory = new SerialCommunicatorFactory();
        // The factory picks a communicator type from the TERAZI preference. Every reading goes
        // through onReceive below.
        mTerazi = factory.factory(prefs.getString(WebpossAyar.TERAZI, ""), new SerialCommunicator.CommunicatorListener() {
            @Override
            public void onReceive(String msg, SerialCommunicator com) {

                // densiParse reduces the message to a number. The values 0.0, -1.0 and -2.0 each
                // add the pending product with quantity 0 unless update mode is on. Any other
                // value is treated as a weight.
                double result = Tools.densiParse(msg);
                if (result == 0.0) {
                    // Each branch posts to the main looper so that adapter and view changes run on
                    // the main thread.
                    new Handler(getMainLooper()).post(() -> {
                        if (!teraziUpdate) {
                            // If no product is pending, teraziliSonUrun is null and UrunEkleAsync
                            // cancels itself in onPreExecute.
                            urunEkle(teraziliSonUrun, 0, 0, 0, true);
                        }
                    });
                } else if (result == -1.0) {
                    new Handler(getMainLooper()).post(() -> {
                        Toast.makeText(DokunmatikSiparis.this, "- değer girilemez", Toast.LENGTH_SHORT).show();
                        if (!teraziUpdate) {
                            urunEkle(teraziliSonUrun, 0, 0, 0, true);
                        }
                    });
                } else if (result == -2.0) {
                    new Handler(getMainLooper()).post(() -> {
                        if (!teraziUpdate) {
                            urunEkle(teraziliSonUrun, 0, 0, 0, true);
                        }
                    });
                } else {
                    new Handler(getMainLooper()).post(() -> {

                        // In update mode the weight replaces the active row's quantity. Otherwise
                        // it becomes the quantity of the pending product's new row.
                        if (teraziUpdate) {
                            urunGuncelle(aktifSepet, result);
                        } else {
                            urunEkle(teraziliSonUrun, result, 0, 0, true);
                        }
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(DokunmatikSiparis.this, notification);
                            r.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });
                    // Only a usable weight clears tartStart, which ends the polling loop started
                    // by teraziOku(true).
                    tartStart = false;
                }
            }
        });

        // The port is opened once here. Row dialogs close and reopen it through the adapter
        // listener.
        if (!mTerazi.isOpen()) {
            mTerazi.open();
        }

        // The screen starts on the top group list with focus in the search box.
        getGrupList(0);
        Tools.focus(txtArama);
    }

    /**
     * Sets the quantity of an existing row off the main thread. This is used when a scale reading
     * arrives in update mode.
     */
    public void urunGuncelle(Sepet sepet, double adet) {
        GuncelleAsync guncelle = new GuncelleAsync();
        guncelle.setAdet(adet);
        guncelle.execute(sepet);
    }

    private class GuncelleAsync extends AsyncTask<Sepet, String, ArrayList<Sepet>> {

        private double mAdet;
        private Sepet mSepet;


        public void setAdet(double adet) {
            mAdet = adet;
        }

        @Override
        protected void onPostExecute( ArrayList<Sepet> sepetList) {
            mSepetAdapter.addAll(sepetList);
            updateToplam();
            selectChiledWithTag(mSepet.sp_id);
            Sepet sepet = new Sepet(DokunmatikSiparis.this).get(mSepet.sp_id);
            teraziUpdate = false;
        }

        @Override
        protected ArrayList<Sepet> doInBackground(Sepet... sepets) {
            // Keeps the row so onPostExecute can reselect it by id. It writes the new quantity,
            // then reloads every row of the document.
            mSepet = sepets[0];
            mSepet.updateAdet(mAdet, false);
            List<Sepet> sepetList = new Sepet(getApplicationContext()).getSepetForSatis(aktifBelge);
            return new ArrayList<Sepet>(sepetList);
        }
    }

    /**
     * Loads a group's products synchronously on the calling thread. It then puts the group's
     * sub-groups at the front of mList, each as an Urun with ur_kod "grup" and ur_no set to the
     * group id, the same form GetUrunList uses.
     */
    private void fillUrunWithGrup(Grup grup) {

        mUrunAdapter.clear();
        urunWhereSql = "tburun_fts MATCH '" + urunGrupAlan + ":" + grup.gr_id + "'";
        Urun urun = new Urun(getApplicationContext());
        List<Urun> urunler = urun.getUrunList(urunWhereSql, null);
        ArrayList<Urun> mList = new ArrayList<Urun>(urunler);
        mUrunAdapter.addAll(mList);
        Grup mGrup = new Grup(this);
        List<Grup> grpList = mGrup.getGrupList(urunGrupIzahat, grup.gr_id);
        ArrayList<Grup> subGrup = new ArrayList<Grup>(grpList);
        for (Grup g : subGrup) {
            urun = new Urun(this);
            urun.ur_adi = g.gr_adi;
            urun.ur_no = g.gr_id;
            urun.ur_kod = "grup";
            mList.add(0, urun);
        }

        mUrunView.setAdapter(mUrunAdapter);

    }

    /**
     * Single entry point for adding a row. adet is the new quantity, eskiAdet an existing quantity
     * to add to it, fiyat a gross price from a price barcode (0 for none), and teraziOkundu
     * whether adet came from the scale.
     */
    public void urunEkle(Urun urun, double adet, double eskiAdet, double fiyat, boolean teraziOkundu) {
        UrunEkleAsync urunEkleAsync = new UrunEkleAsync();
        urunEkleAsync.setAdet(adet);
        urunEkleAsync.setEskiAdet(eskiAdet);
        urunEkleAsync.setUrun(urun);
        urunEkleAsync.setFiyat(fiyat);
        urunEkleAsync.setTeraziOkundu(teraziOkundu);
        urunEkleAsync.execute();
    }

    private class UrunEkleAsync extends AsyncTask<Integer, String, Sepet> {

        private Urun urun;
        private double fiyat = 0;
        private double adet = 0;
        private double eskiAdet = 0;
        private long id = 0;
        private boolean teraziOkundu;

        void setTeraziOkundu(boolean teraziOkundu) {
            this.teraziOkundu = teraziOkundu;
        }

        public void setEskiAdet(double eskiAdet) {
            this.eskiAdet = eskiAdet;
        }

        public void setAdet(double adet) {
            this.adet = adet;
        }

        public void setUrun(Urun urun) {
            this.urun = urun;
        }

        public void setFiyat(double fiyat) {
            this.fiyat = fiyat;
        }

        @Override
        protected void onPreExecute() {

            // A null product cancels the task, so neither doInBackground nor onPostExecute runs.
            if (urun == null) {
                cancel(true);
                return;
            }

            String[] birim = urun.kullanilanBirim(urun.ur_kullbirim, null, null);
            // A product whose unit type is GRAMAJ and has no weight yet is held back while the
            // scale is open. Its product is stored, a single read is requested and this add is
            // cancelled. The scale listener later calls urunEkle again with teraziOkundu true.
            if (birim[2].equalsIgnoreCase("GRAMAJ") && !isGramajBarkod && !teraziOkundu && !teraziUpdate && mTerazi.isOpen()) {
                teraziliSonUrun = urun;
                isGramajBarkod = true;
                teraziOku(false);
                cancel(true);
            } else if (birim[2].equalsIgnoreCase("GRAMAJ") && teraziOkundu && adet == 0) {
                teraziUpdate = true;
                isGramajBarkod = false;
            }

        }

        @Override
        protected void onPostExecute(Sepet mSepet) {
            mSepet.getBarcode(mSepet.sp_id, adet);
            // The new row becomes the active row, so scale updates in update mode target it.
            aktifSepet = mSepet;
            List<Sepet> sepetList = new Sepet(getApplicationContext()).getSepetForSatis(aktifBelge);
            ArrayList<Sepet> sepetArr = new ArrayList<Sepet>(sepetList);
            mSepetAdapter.addAll(sepetArr);
            selectChiledWithTag(id);
            updateToplam();

            String[] birim = urun.kullanilanBirim(urun.ur_kullbirim, null, null);
            // Trace: a tap on a weighed product → single read → reading 0.0 → zero row added with
            // teraziUpdate true → here polling starts every 250 ms → a positive weight goes to
            // urunGuncelle and stops polling. A first reading of 1.25 instead adds the row with
            // 1.25 and starts no polling.
            if (birim[2].equalsIgnoreCase("GRAMAJ") && !isGramajBarkod && teraziUpdate) {
                teraziOku(true);
            }
            // Clearing both flags ends the pending weighed add, so the next tap starts a fresh
            // scale read.
            isGramajBarkod = false;
            teraziliSonUrun = null;
        }

        @Override
        protected Sepet doInBackground(Integer... args) {
            Sepet mSepet = new Sepet(getApplicationContext());
            mSepet.sp_belgeid = aktifBelge;
            mSepet.setSepet(urun);
            mSepet.isGramajBarkod = isGramajBarkod;

            // Example: "3*code" where the row already holds 2 passes 3 + 2 = 5 to insert. The id
            // is kept for selecting the row afterwards.
            id = mSepet.insert(adet + eskiAdet);
            mSepet.sp_id = id;
            // A price barcode holds a VAT-inclusive price. It is divided by (100 + ur_kdv) / 100
            // to store a net price, and the quantity is forced to 1. Example: 118 at 18% VAT → 118
            // / 1.18 = 100.
            if (fiyat > 0) {
                double kdv = (100.0 + urun.ur_kdv) / 100.0;
                mSepet.updateFiyat(fiyat / kdv);
                mSepet.updateAdet(1, false);
            }
            return mSepet;
        }
    }

    /**
     * With cokluOkuma false, one request is written. With true, a background thread posts a
     * request to the main thread every 250 ms until tartStart is cleared or mTerazi becomes null.
     * If the scale is missing or closed, tartStart is reset at once.
     */
    private void teraziOku(boolean cokluOkuma) {
        tartStart = true;
        if (mTerazi != null && mTerazi.isOpen()) {
            if (cokluOkuma) {
                final Handler handler = new Handler(Looper.getMainLooper());
                // Tartım bitene kadar teraziyi periyodik olarak sorgula
                new Thread(() -> {
                    while (tartStart) {
                        if (mTerazi != null) {
                            handler.post(() -> {
                                if (mTerazi != null) {
                                    // The write runs on the main thread through the handler. The
                                    // null check is repeated because the scale may have been
                                    // closed between posting and running.
                                    mTerazi.write(";001R\r\n");
                                }
                            });
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }
                }).start();
            } else {
                mTerazi.write(";001R\r\n");
            }
        } else {
            tartStart = false;
        }
    }

    /**
     * Scans the adapter rows linearly and selects and scrolls to each row whose id equals tag. If
     * no row matches, nothing changes.
     */
    private void selectChiledWithTag(long tag) {
        int idx = 0;
        for (Sepet sepet : mSepetAdapter.getDatas()) {
            if (sepet.sp_id == tag) {
                mSepetAdapter.select(idx);
                mSepetView.scrollToPosition(idx);
            }
            idx++;
        }
    }

    public EndlessScrollListener endlesScrollerCreate(LinearLayoutManager llm) {
        return new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore(int current_page, int sayi) {
                // The next page loads only when the grid holds at least URUN_LIST_LIMIT items,
                // that is, when the first page came back full. The page number comes from
                // EndlessScrollListener.
                if (mUrunAdapter.getItemCount() > Urun.URUN_LIST_LIMIT - 1) {
                    getUrunList(current_page);
                }
            }
        };
    }

    /**
     * Closing also sets mTerazi to null, which makes the polling thread in teraziOku leave its
     * loop.
     */
    public void TeraziKapat() {
        if (mTerazi != null && mTerazi.isOpen()) {
            mTerazi.close();
            mTerazi = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the serial port before the activity is torn down.
        TeraziKapat();
        super.onDestroy();
    }

    private void fillSepetView() {
        // Loads the rows of aktifBelge synchronously. It must run after faturaOlustur has set the
        // document id.
        Sepet sepet = new Sepet(this);
        List<Sepet> sepetList = sepet.getSepetForSatis(aktifBelge);
        ArrayList<Sepet> mSepetList = new ArrayList<Sepet>(sepetList);
        mSepetView = findViewById(R.id.rvSepet);
        mSepetView.setLayoutManager(new LinearLayoutManager(this));
        mSepetAdapter = new SepetAdapter(this, mSepetList, new SepetAdapter.SepetListener() {
            @Override
            public void onIptal(Sepet sepet) {
                updateToplam();
                updateSepet();
            }

            @Override
            public void onDelete() {
                updateToplam();
                tabToplam();
            }

            @Override
            public void onSelect(Sepet sepet, boolean popup) {
                // A row popup closes the scale, so readings cannot change rows while the dialog is
                // open. dialogClose reopens it.
                if (popup) {
                    mTerazi.close();
                }
                mSelectedSepet = sepet;
            }

            @Override
            public void dialogClose() {
                mTerazi.open();
                Tools.klavyeKapat(DokunmatikSiparis.this, txtArama);
                if (mSelectedSepet != null) {
                    // The row is re-read from the database so the display text reflects changes
                    // made in the dialog. The unit price is shown with VAT. Example: sp_fiyat 10
                    // at 20% VAT shows 12.
                    Sepet sepet = new Sepet(DokunmatikSiparis.this).get(mSelectedSepet.sp_id);
                    double kdv = (100.0 + sepet.sp_kdv) / 100.0;
                    String subText = sepet.sp_adet + " " + sepet.sp_birim + " " + Tools.decimalFormat(sepet.sp_fiyat * kdv, Tools.getFormat(Tools.FIYAT_ONDALIK));
                    String simge = new Doviz(DokunmatikSiparis.this).kurSimge(new Belge(DokunmatikSiparis.this).get(aktifBelge).bl_doviz);
                    sliderRequest(sepet.sp_uradi, subText, simge);
                }
                updateToplam();
                updateSepet();
            }

            @Override
            public void onTart(Sepet sepet) {

            }
        });
        mSepetAdapter.setFragmentManager(getSupportFragmentManager());
        mSepetView.setAdapter(mSepetAdapter);
    }

    /**
     * Shows the grand total with the document's currency symbol. The discount line is filled only
     * when the discount is above 0 and is emptied otherwise.
     */
    public void updateToplam() {
        String doviz = new Doviz(this).kurSimge(new Belge(this).get(aktifBelge).bl_doviz);
        // Totals come back as a map keyed by Sepet.Toplam, and only GENELTOPLAM is used here.
        Map toplamMap = new Sepet(getApplicationContext()).toplamYeni((int) aktifBelge);
        double toplam = (double) toplamMap.get(Sepet.Toplam.GENELTOPLAM);
        double iskonto = new Sepet(getApplicationContext()).iskonto(aktifBelge);
        String iskontoYazi = iskonto > 0 ? "(İsk: " + Tools.decimalFormat(iskonto, Tools.getFormat(Tools.TUTAR_ONDALIK)) + ")" : "";
        txtToplam.setText(String.format("%s %s", Tools.decimalFormat(toplam, Tools.getFormat(Tools.TUTAR_ONDALIK)), doviz));
        txtIskonto.setText(iskontoYazi);
    }

    public void tabToplam() {
        String cariAdi = "";
        Belge mBelge = new Belge(this);
        Belge mMasterBelge = mBelge.get(aktifBelge);
        SQLiteDatabase database = new DatabaseHelper(this).getReadableDatabase();
        // Looks up the account name of the document's cr_no. Only the first row is read, and the
        // cursor and database are closed afterwards.
        String query = "SELECT cr_adi FROM tbcari WHERE cr_no = " + mMasterBelge.bl_crno;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            cariAdi = cursor.getString(cursor.getColumnIndex("cr_adi"));
        }
        cursor.close();
        database.close();
    }

    public void updateSepet() {
        // Empties the adapter and notifies it before reloading, so the old rows disappear before
        // the new list is added.
        mSepetAdapter.clear();
        mSepetAdapter.notifyDataSetChanged();

        List<Sepet> sepetList = new Sepet(this).getSepetForSatis(aktifBelge);
        ArrayList<Sepet> mSepetList = new ArrayList<Sepet>(sepetList);
        mSepetAdapter.addAll(mSepetList);
    }

    /*AÇIK İSE AKTİF BELGEYE*/
    public void faturaOlustur() {
        Belge mBelge = new Belge(this);
        // A positive order number reopens that document. Otherwise a positive account number
        // creates a new document of type RESTORAN_SATIS and remembers its id in the session. With
        // both 0, aktifBelge stays 0.
        if (siparisno > 0) {
            aktifBelge = siparisno;
        } else {
            if (crno > 0) {
                mBelge.bl_crno = crno;
                mBelge.bl_aciklama = "Restoran Ekran";
                aktifBelge = mBelge.create(Belge.RESTORAN_SATIS);
                mSession.putLong("restoranAktifBelge", aktifBelge);
                mSession.commit();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group -1 marks the currency items built on txtToplam, whose title is the currency name.
        // Other items change a row's unit, with the item id and order passed to updateBirim.
        if (item.getGroupId() == -1) {
            new Belge(this).get(aktifBelge).updateDoviz(item.getTitle().toString());
            updateSepet();
            updateToplam();
        } else {
            Sepet sepet = new Sepet(this);
            sepet.updateBirim(item.getItemId(), item.getOrder());
            updateSepet();
            updateToplam();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dokunmatik_menu, menu);
        // Two menu items are hidden on this screen.
        menu.findItem(R.id.yarimBelgeSil).setVisible(false);
        menu.findItem(R.id.barcode).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow asks for confirmation like the back key instead of closing at once.
            exit();
        } else if (item.getItemId() == R.id.altIskonto) {
            // Permission code 776. A result of 0 blocks the discount dialog.
            if (Kullanici.getPersonelIzin(776) == 0) {
                Tools.bildirim(this, "İskonto için yetkiniz yok.", 0, 0);
            } else {
                FragmentManager fm = getSupportFragmentManager();
                Iskonto dialog = new Iskonto();
                Bundle args = new Bundle();
                // The dialog gets the document id and refreshes rows and total after it saves.
                args.putLong("belgeId", aktifBelge);
                dialog.setOnIskontoListener(new Iskonto.OnIskontoListener() {
                    @Override
                    public void onKaydet() {
                        updateSepet();
                        updateToplam();
                    }
                });
                dialog.setArguments(args);
                dialog.show(fm, "İskonto");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateSepetDurum(List<Yazdirma.SepetSatir> temizYaziciSatir, List<Integer> hataliYazicilar) {

        // A null list shows a port message. The toast is sent through a main-looper Handler so it
        // can be shown from a print callback.
        if (temizYaziciSatir == null) {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Toast.makeText(DokunmatikSiparis.this, "Seçilen COM portunda cihaz yok !", Toast.LENGTH_SHORT).show();
                }
            }.sendEmptyMessage(0);
        } else {
            // Example: failed printers [4], rows on printers 4 and 5 → only the row on 5 gets
            // updateSatirDurum.
            for (Yazdirma.SepetSatir result : temizYaziciSatir) {
                boolean iptal = true;
                for (int id : hataliYazicilar) {
                    if (result.mYaziciNo == id) {
                        iptal = false;
                    }
                }
                if (iptal) {
                    new Sepet(this).updateSatirDurum(result.mSepetId);
                }
            }
        }

    }

    private void sliderRequest(String ur_adi, String ur_fiyat, String ur_doviz) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String url = prefs.getString(WebpossAyar.SLIDER_IP, "192.168.0.15");
        // Nothing is sent unless the configured address contains "http". The default value has no
        // scheme, so the slider stays off until it is configured.
        if (TextUtils.isEmpty(url) || !url.contains("http")) {
            return;
        }
        int count = 0;
        List<SliderSepet> list = new ArrayList<>();
        for (Sepet sepet : mSepetAdapter.getDatas()) {
            // At most 8 rows are sent, and cancelled rows are skipped. Each amount is gross price
            // times quantity. Example: price 10 at 18% VAT with quantity 2 → 10 × 1.18 × 2 = 23.6.
            if (count < 8 && sepet.sp_iptal == 0) {
                SliderSepet slSepet = new SliderSepet();
                slSepet.urunAdi = sepet.sp_uradi;
                slSepet.adet = sepet.sp_adet;
                double kdv = (100.0 + sepet.sp_kdv) / 100.0;
                slSepet.tutar = sepet.sp_fiyat * kdv * sepet.sp_adet;
                list.add(slSepet);
                count++;
            }
        }
        String json = SliderSepet.getJson(list);
        new Handler();
        OkHttpConnect mGonder = new OkHttpConnect(this, 60, 10);
        mGonder.setUrl(url + "/");
        // Every form value is wrapped in single quotes before sending.
        mGonder.setParamas(new FormBody.Builder()
                .add("ur_adi", String.format("'%s'", ur_adi))
                .add("ur_fiyat", String.format("'%s'", ur_fiyat))
                .add("ur_doviz", String.format("'%s'", ur_doviz))
                .add("sepet", String.format("'%s'", json))
                .add("toplam", String.format("'%s'", txtToplam.getText().toString()))
                .build());

        // Both callbacks are empty, so the response and any network error are ignored.
        mGonder.callJsonAsync(new OkHttpConnect.OnCallback() {

            @Override
            public void onError(final IOException e) {
            }

            @Override
            public void onResponse(JSONObject obj) {
            }
        }, "sliderRequest");
    }

    /**
     * Handles the search box in two modes set by showKlavye. Both modes clear the entry after a
     * barcode attempt and give focus back to the box. It returns false only when a "quantity*code"
     * entry cannot be parsed.
     */
    final boolean arama(final View v) {
        if (txtArama.getText().toString().length() > 0) {
            if (showKlavye) {

                final String key = txtArama.getText().toString();
                // Digits-only text of 5 or more characters is tried as a barcode. Gram, quantity
                // and price barcodes are checked in that order before falling back to a plain code
                // lookup. A product is added only when ur_no is above 0.
                if (key.length() >= 5 && TextUtils.isDigitsOnly(key)) {
                    Urun urun = new Urun(DokunmatikSiparis.this);
                    String[] barkodG = urun.gramajliBarkodOlustur(key);
                    String[] barkodA = urun.adetliBarkodOlustur(key);
                    String[] barkodF = urun.fiyatliBarkodOlustur(key);
                    urun = barkodG != null ? new Urun(getApplicationContext()).getUrun(barkodG[0]) : (barkodA != null ? new Urun(getApplicationContext()).getUrun(barkodA[0]) : (barkodF != null ? new Urun(getApplicationContext()).getUrun(barkodF[0]) : new Urun(getApplicationContext()).getUrun(key)));
                    if (urun.ur_no > 0) {
                        if (barkodG != null) {
                            isGramajBarkod = true;
                            urunEkle(urun, Double.valueOf(barkodG[1]), 0, 0, false);
                        } else if (barkodA != null) {
                            urunEkle(urun, Double.valueOf(barkodA[1]), 0, 0, false);
                        } else if (barkodF != null) {
                            urunEkle(urun, 1, 0, Double.valueOf(barkodF[1]), false);
                        } else {
                            urunEkle(urun, 1, 0, 0, false);
                        }
                    }
                    txtArama.setText("");
                    Tools.focus(txtArama);

                    return true;
                }

                // Tek tırnak sorgu metnini bozmasın diye kaçışla
                String aranan = key.replace("'", "''");
                urunWhereSql = "tburun_fts MATCH 'ur_adi:" + aranan + "* OR ur_kod:" + aranan + "*'";
                getUrunList(0);

                Tools.klavyeKapat(DokunmatikSiparis.this, v);
            } else {
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Yellow marks the entry as being processed. The green or red feedback
                        // below replaces it.
                        llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_yellow));
                    }
                });
                String key = txtArama.getText().toString();
                double adet = 1;
                // "adet*barkod" biçimi
                if (key.indexOf("*") > -1) {
                    // Example: "3*869123" gives adet 3 and key 869123. "*12" fails to parse "" and
                    // returns false. "3*" splits to just ["3"] because trailing empty parts are
                    // dropped, and returns false.
                    String[] ars = key.replace("*", ",").split(",");
                    try {
                        adet = Double.valueOf(ars[0]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        return false;
                    }
                    if (ars.length > 1) {
                        key = ars[1];
                    } else {
                        return false;
                    }
                }
                Log.d(TAG, key);
                Log.d(TAG, String.valueOf(key.indexOf("*")));
                Urun urun = new Urun(getApplicationContext());
                String[] barkodG = urun.gramajliBarkodOlustur(key);
                String[] barkodA = urun.adetliBarkodOlustur(key);
                String[] barkodF = urun.fiyatliBarkodOlustur(key);
                urun = barkodG != null ? new Urun(getApplicationContext()).getUrun(barkodG[0]) : (barkodA != null ? new Urun(getApplicationContext()).getUrun(barkodA[0]) : (barkodF != null ? new Urun(getApplicationContext()).getUrun(barkodF[0]) : new Urun(getApplicationContext()).getUrun(key)));
                String[] b = urun.kullanilanBirim(urun.ur_kullbirim, null, null);

                // The product must exist and the code must pass barkodKontrol for its unit type
                // from b[2]. Otherwise the failure sound and red feedback follow.
                if (urun.ur_no > 0 && Tools.barkodKontrol(key, b[2])) {

                    if (barkodG != null) {
                        isGramajBarkod = true;
                        urunEkle(urun, Double.valueOf(barkodG[1]), 0, 0, false);
                    } else if (barkodA != null) {
                        urunEkle(urun, Double.valueOf(barkodA[1]), 0, 0, false);
                    } else if (barkodF != null) {
                        urunEkle(urun, 1, 0, Double.valueOf(barkodF[1]), false);
                    } else {
                        double eskiAdet = 0;
                        // When a quantity above 1 is typed for a plain code, the quantity of the
                        // existing row with the same product and unit is read and added. GRAMAJ
                        // rows keep eskiAdet 0.
                        if (adet > 1) {
                            SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
                            String q = "SELECT sp_adet FROM tbsepet WHERE sp_belgeid = " + aktifBelge + " AND sp_urno = " + urun.ur_no + " AND sp_birim = '" + urun.ur_kullbirim + "'";
                            Cursor c = db.rawQuery(q, null);
                            if (c.moveToFirst()) {
                                if (!b[2].equalsIgnoreCase("GRAMAJ")) {
                                    eskiAdet = c.getDouble(c.getColumnIndex("sp_adet"));
                                }
                            }
                            Log.e(TAG, q);
                            c.close();
                            db.close();
                        }
                        urunEkle(urun, adet, eskiAdet, 0, false);
                    }
                    // Green after 50 ms marks success, and the normal background returns after 2
                    // seconds.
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
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(DokunmatikSiparis.this, notification);
                        r.play();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Red with a white "not found" hint after 50 ms. Colors and hint are
                            // restored after 2 seconds.
                            llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_red));
                            txtArama.setHintTextColor(getResources().getColor(R.color.md_white_1000));
                            txtArama.setTextColor(getResources().getColor(R.color.md_white_1000));
                            txtArama.setHint("Ürün bulunamadı.");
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
                // The entry is cleared after every attempt in this mode, found or not.
                txtArama.setText("");
            }
        } else if (showKlavye) {
            // With the keypad on, an empty search returns to the top group list.
            getGrupList(0);
        }
        Tools.focus(txtArama);

        return true;
    }

    /**
     * Loads a product page for a clicked group. Passing the group lets GetUrunList show its
     * sub-groups and the back and main buttons.
     */
    private void getUrunList(int sayfa, Grup grup) {
        GetUrunList getUrunList = new GetUrunList();
        getUrunList.setSayfa(sayfa);
        getUrunList.setGrup(grup);
        getUrunList.setProgress(false);
        getUrunList.setUrun(true);
        getUrunList.execute();
    }

    /**
     * Paging and text search call this variant. With no group, only products matching urunWhereSql
     * are loaded.
     */
    private void getUrunList(int sayfa) {
        GetUrunList getUrunList = new GetUrunList();
        getUrunList.setSayfa(sayfa);
        getUrunList.setUrun(true);
        getUrunList.execute();
    }

    /**
     * Loads the top-level group list instead of products.
     */
    private void getGrupList(int sayfa) {
        GetUrunList getUrunList = new GetUrunList();
        getUrunList.setSayfa(sayfa);
        getUrunList.setUrun(false);
        getUrunList.setProgress(false);
        getUrunList.execute();
    }

    private class GetUrunList extends AsyncTask<Grup, String, ArrayList<Urun>> {

        private boolean isProgress = true;
        private int sayfa;
        private boolean isUrun;
        private Grup grup = null;

        public void setProgress(boolean progress) {
            isProgress = progress;
        }

        public void setSayfa(int sayfa) {
            this.sayfa = sayfa;
        }

        public void setUrun(boolean grup) {
            isUrun = grup;
        }

        public void setGrup(Grup grup) {
            this.grup = grup;
        }

        @Override
        protected void onPreExecute() {
            // A null item is added to the end of the grid while loading. onPostExecute removes the
            // last item, so nothing else may be appended in between.
            mUrunAdapter.add(null);
        }

        @Override
        protected void onPostExecute(final ArrayList<Urun> _list) {
            mUrunAdapter.remove(mUrunAdapter.getItemCount() - 1);

            // An empty result keeps the current grid and only shows a message.
            if (_list == null || _list.size() == 0) {
                Toast.makeText(DokunmatikSiparis.this, "Ürün bulunamadı.", Toast.LENGTH_SHORT).show();
            } else {
                if (isUrun) {
                    // Page 0 replaces the grid and re-attaches a fresh scroll listener. Later
                    // pages are inserted after the existing items.
                    if (sayfa == 0) {
                        mUrunAdapter.clear();
                        mUrunAdapter.addAll(_list);
                        if (grup != null) {
                            aktifGrup = grup;
                            mUrunAdapter.geriButton(grup);
                            // The main button appears only below depth 1, because at depth 1 the
                            // back button already leads to the top list.
                            if (seviye > 1) {
                                mUrunAdapter.mainButton();
                            }
                        }
                        mUrunView.setOnScrollListener(endlesScrollerCreate(mLmUrun));
                    } else {
                        mUrunAdapter.insert(_list);
                    }
                } else {
                    mUrunAdapter.clear();
                    mUrunAdapter.addAll(_list);
                }
            }
        }

        @Override
        protected ArrayList<Urun> doInBackground(Grup... args) {

            ArrayList<Urun> mList = new ArrayList<Urun>();
            if (isUrun) {
                if (grup != null) {
                    // Sub-groups come first, as Urun entries with ur_kod "grup". The favourites
                    // pseudo-group (-1) has none.
                    if (grup.gr_id != -1) {
                        Grup mGrup = new Grup(DokunmatikSiparis.this);
                        List<Grup> grpList = mGrup.getGrupList(urunGrupIzahat, grup.gr_id);
                        ArrayList<Grup> subGrup = new ArrayList<Grup>(grpList);
                        for (Grup g : subGrup) {
                            Urun urun = new Urun(DokunmatikSiparis.this);
                            urun.ur_adi = g.gr_adi;
                            urun.ur_no = g.gr_id;
                            urun.ur_kod = "grup";
                            mList.add(urun);
                        }
                    }
                }
                // The limit string is "offset, count". Example: page 2 gives start 2 ×
                // URUN_LIST_LIMIT followed by URUN_LIST_LIMIT.
                int startList = sayfa * Urun.URUN_LIST_LIMIT;
                Urun urun = new Urun(getApplicationContext());
                List<Urun> urunler = urun.getUrunList(urunWhereSql, startList + ", " + Urun.URUN_LIST_LIMIT);
                mList.addAll(new ArrayList<Urun>(urunler));
            } else {
                Grup mGrup = new Grup(DokunmatikSiparis.this);
                // Parent id 0 gives the top-level groups of the configured group type.
                List<Grup> grpList = mGrup.getGrupList(urunGrupIzahat, 0);
                ArrayList<Grup> subGrup = new ArrayList<Grup>(grpList);

                int favoriCounter = new Urun(DokunmatikSiparis.this).getFavoriCount();
                // The favourites pseudo-group with id -1 is put first only when at least one
                // favourite product exists.
                if (favoriCounter > 0) {
                    Grup mFavGrup = new Grup(DokunmatikSiparis.this);
                    mFavGrup.gr_adi = "FAVORİ";
                    mFavGrup.gr_id = -1;
                    subGrup.add(0, mFavGrup);
                }

                for (Grup g : subGrup) {
                    Urun urun = new Urun(DokunmatikSiparis.this);
                    urun.ur_adi = g.gr_adi;
                    urun.ur_no = g.gr_id;
                    urun.ur_kod = "grup";
                    mList.add(urun);
                }
            }
            return mList;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation as the home arrow.
        exit();
    }

    public void exit() {
        // Only a "yes" answer finishes the activity. The document is left as it is.
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setMessage("Çıkmak istiyor musunuz?").setTitle("Uyarı")
                .setPositiveButton("Evet", (dialog, which) -> finish())
                .setNegativeButton("Hayır", null);
        alert.create().show();
    }
}
