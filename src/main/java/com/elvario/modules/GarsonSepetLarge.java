/*
 * An order-basket screen that lets staff browse products in a grid, add them to the basket of one
 * active Belge, and send that Belge to a server. Startup takes one of two paths. With a positive
 * bl_id, it loads an existing Belge, from the server through BelgeOnlineAsync or from the local
 * database through belgeGetir. Otherwise belgeOlustur creates a new local Belge and posts it at
 * once. Product picks, barcode searches and scale readings go through UrunEkleAsync or
 * urunGuncelle, which write basket rows keyed on aktifBelge, then refresh the basket list, the
 * totals and the slider display. Save and update post the Belge JSON and, on a positive server
 * reply, delete the local copy and close the screen.
 */
package com.elvario.modules;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.elvario.models.Belge;
import com.elvario.models.Doviz;
import com.elvario.models.Grup;
import com.elvario.models.RestoranMasa;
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

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding all screen state in fields. aktifBelge must point at the local Belge before any
 * basket query, total or slider update runs, because each of those reads rows by that id.
 */
public class GarsonSepetLarge extends AppCompatActivity {

    private static final String TAG = GarsonSepetLarge.class.getSimpleName();


    /**
     * Grid manager for the product list, also handed to the endless scroll listener so it can tell
     * when the last loaded item is near.
     */
    private LinearLayoutManager mLmUrun;

    RecyclerView mUrunView, mSepetView;
    protected SepetAdapter mSepetAdapter;
    private UrunAdapter mUrunAdapter;


    /**
     * Belge id from the starting intent. A value above 0 opens that Belge; 0 or less creates a new
     * one for my_carino.
     */
    private int bl_id;
    /**
     * Local id of the Belge whose basket is shown. Every Sepet query, total and print job uses it;
     * 0 means no Belge is active.
     */
    private long aktifBelge;
    /**
     * Id of the Belge whose JSON is built and posted by belgeKaydetOnline and belgeGuncelle. Set
     * just before posting and reset to 0 once the server accepts it.
     */
    private long kaydedilenBelge;

    private Session mSession;
    private Button btnYazdir, btnKaydet, btnGuncelle;
    private TextView txtToplam, txtIskonto;

    private ArrayList<Urun> mData;
    /**
     * Full-text MATCH clause passed to Urun.getUrunList; it selects either a group's products or a
     * name/code prefix search.
     */
    private String urunWhereSql = null;
    /**
     * Basket row that the next scale reading writes its weight into; set when a product is added
     * or when a row asks to be weighed.
     */
    private Sepet aktifSepet;
    /**
     * Taken from the intent: when true, an existing Belge is fetched from the server and a new one
     * first clears the account's Belge records through RestoranMasa.
     */
    private boolean online;
    private String  my_adi;
    private  int my_carino ,my_id;

    /**
     * Volatile because the polling thread started by teraziOku reads it while the UI thread may
     * close it and set it to null in TeraziKapat.
     */
    private volatile SerialCommunicator mTerazi;
    /**
     * Row last reported by the basket adapter's onSelect; dialogClose re-reads it from the
     * database to push its fresh values to the slider.
     */
    private Sepet mSelectedSepet;
    /**
     * Keeps the scale polling loop running. Set in teraziOku and cleared when a usable reading
     * arrives, so one weighing stops after its first valid value.
     */
    private volatile boolean tartStart = false;

    private ProgressDialog progressDialog;

    private Keypad mKeyPad;
    private AutoCompleteTextView txtArama;
    /**
     * Group type read from settings; it picks which group list Grup.getGrupList returns and which
     * product column the MATCH clause filters on.
     */
    private String urunGrupIzahat  = "Stok";
    /**
     * Column name in the product full-text table used for group filtering: ur_grup for the "Stok"
     * group type, ur_grup2 for any other.
     */
    private String urunGrupAlan = "ur_grup";
    /**
     * Set when a weighed barcode already carries the quantity, so UrunEkleAsync does not start
     * scale polling for that item; cleared after each add.
     */
    private boolean isGramajBarkod = false;
    /**
     * State of the keypad toggle. When on, the custom keypad replaces the soft keyboard and search
     * text is treated as a barcode only if it is at least five digits, otherwise as a name search.
     */
    private boolean showKlavye = false;
    RelativeLayout layoutSepet, layoutUrun;
    private LinearLayout llArama;
    private int garson_id;
    public String serverIp;
    /**
     * True once the Belge has been fetched from the server. It is sent in the JSON as
     * "isGetOnline" and reset to false when a post fails with an IOException.
     */
    boolean isGetOnline = false;
    /**
     * Depth of group navigation: 0 is the top group list, and each group click adds one. grupGeri
     * at depth 1 returns to the top list.
     */
    int seviye = 0;
    /**
     * Group whose products are shown; set when such a page loads and cleared when navigation
     * returns to the top list.
     */
    private Grup aktifGrup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifting the thread policy lets the synchronous HTTP call in the cancel button handler
        // and the database reads in this class run on the main thread without a StrictMode
        // violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_garson_sepet_large);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The group type defaults to "Stok" when the setting is absent; any value other than
        // "Stok" (case-insensitive) switches filtering to ur_grup2.
        urunGrupIzahat = WebpossAyar.get(WebpossAyar.STOK_GRUP,"Stok");
        urunGrupAlan = urunGrupIzahat.equalsIgnoreCase("Stok") ? "ur_grup" : "ur_grup2";

        llArama = findViewById(R.id.llArama);

        // The starting intent must carry extras: getExtras returns null otherwise and the reads
        // below would throw.
        Bundle bundle = getIntent().getExtras();
        bl_id = bundle.getInt("bl_id");
        garson_id = bundle.getInt("garson_id");
        Log.d("garson_id",String.valueOf(garson_id));
        online = bundle.getBoolean("online");
        my_adi = bundle.getString("my_adi");
        my_carino = bundle.getInt("my_carino");
        my_id = bundle.getInt("my_id");



        SharedPreferences mPreferences =  PreferenceManager.getDefaultSharedPreferences(this);
        // Server address for every Belge request; it is combined with port 7715 into the base URL
        // in the post methods and the cancel handler.
        serverIp = mPreferences.getString(WebpossAyar.SOCKET,"192.168.0.15");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSession = new Session(this);

        txtToplam = (TextView) findViewById(R.id.txtToplam);
        txtIskonto = (TextView) findViewById(R.id.txtIskonto);
        // Each currency name becomes a context-menu item in group -1. onContextItemSelected uses
        // that group id to tell a currency choice from a unit choice.
        txtToplam.setOnCreateContextMenuListener((menu, v, menuInfo) -> {
            Doviz mDoviz = new Doviz(this);
            List<Doviz> List = mDoviz.dovizListesi();
            for (Doviz item : List) {
                menu.add(-1, 0, 0, item.kr_adi);
            }
        });


        txtArama = findViewById(R.id.txtArama);
        // The keypad writes straight into txtArama, and its text-pad view is turned off, so it
        // behaves as a key grid on the search field.
        mKeyPad = new Keypad();
        mKeyPad.setTextPadShow(false);
        mKeyPad.setView(txtArama);
        ImageButton searchClear = (ImageButton) findViewById(R.id.searchClear);
        // Clearing the search also resets the product area to the top group list, whatever group
        // or search was showing.
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtArama.setText("");
                getGrupList(0);
            }
        });

        txtArama.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The clear button is shown only while the search field holds text.
            @Override
            public void afterTextChanged(Editable editable) {
                if(TextUtils.isEmpty(txtArama.getText().toString())){
                    searchClear.setVisibility(View.GONE);
                }
                else{
                    searchClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same currency list as above, built with this activity as context; the item title is what
        // onContextItemSelected later passes to updateDoviz.
        txtToplam.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                Doviz mDoviz = new Doviz(GarsonSepetLarge.this);
                List<Doviz> dovizList = mDoviz.dovizListesi();
                for (Doviz item:dovizList){
                    contextMenu.add(-1, 0, 0, item.kr_adi);
                }
            }
        });
        // A tap on the total opens the currency menu, so the Belge currency can be changed with a
        // single touch.
        txtToplam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });
        ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
        imgLogo.setOnClickListener(v ->{
            finish();
        });
        txtToplam.setOnClickListener(v -> {
            v.showContextMenu();
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(v -> {
            finish();
        });

        // The soft keyboard is hidden on every focus change; the custom keypad opens only when the
        // toggle is on.
        txtArama.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Tools.klavyeKapat(GarsonSepetLarge.this, v);
                if (showKlavye) {
                    mKeyPad.show(getSupportFragmentManager(), "Keypad");
                }
            }
        });
        // Returning false lets the field still handle the touch, such as placing the cursor. The
        // keypad opens only if it is not already showing, so repeated touches do not stack
        // dialogs.
        txtArama.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                Tools.klavyeKapat(GarsonSepetLarge.this, v);
                if (showKlavye && !mKeyPad.isShowing()) {
                    mKeyPad.show(getSupportFragmentManager(), "Keypad");
                }
                return false;
            }
        });
        // With the toggle on, Enter on empty text goes back to the group list; any other Enter
        // runs arama on the field's text.
        mKeyPad.setOnKeyPadListener(new Keypad.OnKeyPadListener() {
            @Override
            public void onEnter(String text) {
                if (showKlavye) {
                    if (text.length() == 0) {
                        getGrupList(0);
                    } else {
                        arama(txtArama);
                    }
                } else {
                    arama(txtArama);
                }

            }
        });

        // Every key event hides the soft keyboard. Only an ACTION_DOWN of Enter runs the search,
        // so the key-up of the same press does not search twice. Returning false leaves the key to
        // the field.
        txtArama.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Tools.klavyeKapat(GarsonSepetLarge.this, v);
                // Empty text with the toggle on reloads the top groups on any key event, before
                // the Enter check below.
                if (showKlavye && txtArama.getText().toString().length() == 0) {
                    getGrupList(0);
                }
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    arama(v);
                }
                return false;
            }
        });

        // The toggle state decides how arama reads the text, and it opens or closes the keypad
        // right away.
        ToggleButton toggle = (ToggleButton) findViewById(R.id.klavyeToggle);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showKlavye = isChecked;

                if (isChecked) {
                    mKeyPad.show(getSupportFragmentManager(), "Keypad");
                } else {
                    mKeyPad.close();
                }
            }
        });

        // The numpad offers a multiply key, so a quantity can be typed as "3*barcode"; arama
        // splits it at the star.
        ImageButton btnNumpad = (ImageButton) findViewById(R.id.btnNumpad);
        btnNumpad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Numpad dialog = new Numpad();
                dialog.setView(txtArama);
                dialog.setCarpiButton(true);
                dialog.setOnNumpadListener(new Numpad.OnNumpadListener() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onEnter(String text) {
                        // The caret moves to the end of the typed text before the search runs.
                        txtArama.setSelection(txtArama.getText().length());
                        arama(txtArama);
                    }
                });
                dialog.show(getSupportFragmentManager(), "Numpad");

            }
        });

        layoutSepet = (RelativeLayout)findViewById(R.id.layoutSepet);
        layoutUrun = (RelativeLayout)findViewById(R.id.layoutUrun);

        // Navigation callbacks from the product grid. They keep seviye and urunWhereSql in step
        // with what the grid shows; groups appear as items whose ur_kod is "grup".
        mUrunAdapter = new UrunAdapter(this, new UrunAdapter.urunClickListener() {
            @Override
            public void grupMain() {
                // The main button jumps from any depth to the top group list and resets the depth
                // to 0.
                urunWhereSql = "";
                getGrupList(0);
                seviye = 0;
            }

            @Override
            public void onUrunClick(Urun urun) {
                // A plain product tap adds one unit with no earlier quantity and no price
                // override.
                urunEkle(urun, 1, 0, 0);
            }

            @Override
            public void grupGeri(Grup grup) {
                // Back from depth 1 leaves the group view for the top list. From a deeper level it
                // reloads the group passed in by the adapter. For example, depth 2 goes back to
                // depth 1 showing that group's products and subgroups.
                if (seviye == 1) {
                    urunWhereSql = "";
                    getGrupList(0);
                    aktifGrup = null;
                }else{
                    // For example, group id 12 with the "Stok" type gives the clause tburun_fts
                    // MATCH 'ur_grup:12'.
                    urunWhereSql = "tburun_fts MATCH '" + urunGrupAlan + ":" + grup.gr_id + "'";
                    getUrunList(0,grup);
                }
                seviye--;
            }

            @Override
            public void onGrupClick(Grup grup) {
                // Opening a group loads page 0 of its subgroups and products and goes one level
                // deeper; the back and main buttons are added once the page arrives.
                urunWhereSql = "tburun_fts MATCH '" + urunGrupAlan + ":" + grup.gr_id + "'";
                getUrunList(0,grup);
                seviye++;
            }
        });
        mUrunAdapter.setFragmentManager(getSupportFragmentManager());
        mUrunView = (RecyclerView) findViewById(R.id.rvUrun);

        // Products are laid out four per row.
        mLmUrun = new GridLayoutManager(this, 4);

        mUrunView.setAdapter(mUrunAdapter);
        mUrunView.setLayoutManager(mLmUrun);


        // At this point aktifBelge is still 0, so the basket is built for id 0; belgeGetir or
        // belgeOlustur below rebuild or clear it for the real Belge.
        fillSepetView();

        if(mSepetAdapter.getItemCount() > 0 ){
            aktifSepet =  mSepetAdapter.getDatas().get(0);
        }

        updateToplam();


        btnKaydet = (Button)findViewById(R.id.btnKaydet);
        // Belge.save reports -1 for an empty basket and -6 for a row with zero quantity. Any other
        // result posts the Belge with isNew false, so a positive server reply deletes the local
        // copy and closes the screen.
        btnKaydet.setOnClickListener(v ->{

            Belge belge = new Belge(this);
            long kaydet = belge.save(aktifBelge);
            if (kaydet == -1) {
                Toast.makeText(this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();
            } else if(kaydet == -6){
                Toast.makeText(this, "Sepetinizde adeti sıfır olan ürün bulunduğu için fatura kaydedilemedi. !", Toast.LENGTH_SHORT).show();
            }
            else {
                // The stored active-Belge key is cleared before posting, so the saved Belge is not
                // reopened as active.
                mSession.putLong("restoranAktifBelge",0);
                mSession.commit();
                kaydedilenBelge = aktifBelge;
                belgeKaydetOnline(false);
            }

        });

        btnGuncelle = (Button) findViewById(R.id.btnGuncelle);
        // Same as save, but only the empty-basket result is checked before belgeGuncelle posts the
        // changes.
        btnGuncelle.setOnClickListener(v ->{

            Belge belge = new Belge(this);
            long kaydet = belge.save(aktifBelge);
            if (kaydet == -1) {
                Toast.makeText(this, "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();
            } else {
                mSession.putLong("restoranAktifBelge",0);
                mSession.commit();
                kaydedilenBelge = aktifBelge;
                belgeGuncelle();
            }
        });

        Button btnVazgec = (Button) findViewById(R.id.btnVazgec);
        btnVazgec.setOnClickListener(v ->{
            // The Belge is read before the request so its account number and state are at hand for
            // the request and the delete below.
            Belge belge = new Belge(this).get(aktifBelge);
            // Tells the server to abandon the order for this account with the "vazgec" request.
            // run() executes it on the UI thread and waits for the reply, whose result is not
            // read.
            Runnable runnable = () -> {
                String ip = mPreferences.getString(WebpossAyar.SOCKET,"192.168.0.15");
                OkHttpConnect mConnect = new OkHttpConnect(getBaseContext(), Integer.valueOf(mPreferences.getString(WebpossAyar.TIMEOUT,"5")));
                mConnect.setUrl("http://"+ip+":7715/");
                FormBody formBody = new FormBody.Builder()
                        .add("masa", String.valueOf(belge.bl_crno))
                        .add("request", "vazgec")
                        .build();
                mConnect.setParamas(formBody);
                mConnect.callJsonSync();
            };

            runnable.run();
            // Only a Belge fetched from the server or one in state "P" is deleted locally; any
            // other local Belge stays in the database when the screen closes.
            if (belge.bl_online == Belge.BELGE_ONLINE || belge.bl_durum.equalsIgnoreCase("P")) {
                new Belge(this).delete(aktifBelge);
            }

            finish();

        });

        Button btnIptal = findViewById(R.id.btnIptal);
        btnIptal.setOnClickListener(v ->{
            Toast.makeText(this, "Belge iptalini kasadan yapınız.", Toast.LENGTH_SHORT).show();
        });

        btnYazdir = (Button) findViewById(R.id.btnYazdir);
        btnYazdir.setOnClickListener(v ->{

           // Printing is blocked when the staff permission check for code 1590 returns 0.
           if(Tools.personelizin(1590) == 0){
               Toast.makeText(this, "Adisyon yazdırmak için yetkiniz yok.", Toast.LENGTH_SHORT).show();
               return;
           }
           Session mSession = new Session(this);
           // Prints the active Belge as a "Hesap Fişi" with print type 1 and the branch stored in
           // the session (0 if none).
           Yazdirma mYazdirma = new Yazdirma(this, 1, mSession.getInt("sube", 0), (int)aktifBelge, "Hesap Fişi");
           mYazdirma.execute();


        });


        // Startup branch. An existing Belge is loaded from the server or from local storage. A new
        // one first clears the account's Belge records when online, then is created and posted at
        // once.
        if(bl_id > 0){
            if(online){
                BelgeAsync(bl_id);
            } else {
                belgeGetir(bl_id);
            }
        } else{
            isGetOnline = false;
            if(online){
                RestoranMasa restoranMasa = new RestoranMasa(this);
                restoranMasa.removeAllBelge(my_carino);
            }
            belgeOlustur(my_carino);
        }
        SerialCommunicatorFactory mFactory = new SerialCommunicatorFactory();
        // Scale readings are parsed by Tools.densiParse. 0 is ignored, -1 shows a warning, -2 is
        // ignored, and any other value becomes the quantity of aktifSepet. For example, a parsed
        // 0.25 calls urunGuncelle(aktifSepet, 0.25), plays the notification sound and stops
        // polling.
        mTerazi = mFactory.factory(mPreferences.getString(WebpossAyar.TERAZI,""),new SerialCommunicator.CommunicatorListener() {
            @Override
            public void onReceive(String data, SerialCommunicator serialCommunicator) {
                double netAgHesapla = Tools.densiParse(data);
                if (netAgHesapla != 0) {
                    if (netAgHesapla == -1) {
                        Toast.makeText(GarsonSepetLarge.this, "- değer girilemez", Toast.LENGTH_SHORT).show();
                    } else if (netAgHesapla != -2) {
                        urunGuncelle(aktifSepet, netAgHesapla);

                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            RingtoneManager.getRingtone(GarsonSepetLarge.this, notification).play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stopping the flag ends the polling loop in teraziOku after its current
                        // sleep.
                        tartStart = false;
                    }
                }
            }
        });
        // The port is opened only if the factory returned one that is not already open.
        if (!mTerazi.isOpen()) {
            mTerazi.open();
        }

        // The product area starts on the top group list with focus in the search field and the
        // soft keyboard hidden.
        getGrupList(0);
        Tools.focus(txtArama);
        Tools.klavyeKapat(GarsonSepetLarge.this, txtArama);
    }

    /**
     * Starts weighing: sends one read request at once, then, if the port is open, a background
     * thread repeats the request each second until tartStart is cleared by a valid reading or the
     * port reference becomes null.
     */
    private void teraziOku() {
        tartStart = true;

        mTerazi.write(";001R\r\n");
        if(mTerazi!=null && mTerazi.isOpen()) {

            Runnable runnable = () ->{
                while (tartStart) {
                    // The volatile field is copied once per loop pass so the null check and the
                    // write use the same object even if TeraziKapat runs between them.
                    SerialCommunicator terazi = mTerazi;
                    if (terazi != null) {
                        terazi.write(";001R\r\n");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {
                        break;
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * Writes a scale or edited quantity into one row, reloads the rows, sends the row to the
     * slider, then refreshes the list and total and selects the row. The slider price includes
     * VAT: sp_fiyat 100 with sp_kdv 18 gives 100 × 1.18 = 118.
     */
    public void urunGuncelle(Sepet sepet, double adet) {
        sepet.updateAdet(adet, false);
        Sepet mSepet = new Sepet(getApplicationContext());
        List<Sepet> sepetList = mSepet.getSepet(aktifBelge);
        ArrayList<Sepet> mData = new ArrayList<>(sepetList);
        double kdv = (100.0 + sepet.sp_kdv) / 100.0;
        String msg = String.format("%s %s %s",adet,sepet.sp_birim,
                Tools.decimalFormat(sepet.sp_fiyat * kdv, Tools.getFormat(Tools.FIYAT_ONDALIK)));
        String mDoviz = new Belge(this).get(aktifBelge).bl_doviz;
        String mDovizSimge  = new Doviz(this).kurSimge(mDoviz);
        sliderRequest(sepet.sp_uradi,msg,mDovizSimge);

        mSepetAdapter.addAll(mData);
        updateToplam();
        selectChiledWithTag((int) sepet.sp_id);
    }

    /**
     * Fetches the Belge from the server in the background; on success BelgeOnlineAsync hands the
     * local id to belgeGetir, and on failure the screen closes.
     */
    public void BelgeAsync(int bl_id){
        BelgeOnlineAsync belgeOnlineAsync = new BelgeOnlineAsync();
        belgeOnlineAsync.execute(bl_id);
    }

    /**
     * Makes belge_id the active Belge. Server-fetched Belges show the update button, local ones
     * the save button. The id is stored under "garsonAktifBelge", and the basket view is rebuilt
     * with a new adapter for that id.
     */
    public void belgeGetir(long belge_id) {
        Belge mBelge = new Belge(this).get(belge_id);
        if(mBelge.bl_online == Belge.BELGE_ONLINE){
            btnGuncelle.setVisibility(View.VISIBLE);
            btnKaydet.setVisibility(View.GONE);
        } else {
            btnGuncelle.setVisibility(View.GONE);
            btnKaydet.setVisibility(View.VISIBLE);
        }
        mSepetAdapter.clear();
        aktifBelge = belge_id;
        mSession.putLong("garsonAktifBelge", belge_id);
        mSession.commit();
        updateToplam();
        fillSepetView();
    }

    /**
     * Creates a new local Belge for the account, tagged with the staff id when one was passed, and
     * posts it at once as a new Belge. A positive server id then leads to BelgeAsync, which
     * replaces aktifBelge with the id that fetch returns.
     */
    public void belgeOlustur(int cariNo) {

        btnGuncelle.setVisibility(View.GONE);
        btnKaydet.setVisibility(View.VISIBLE);
        mSepetAdapter.clear();


        Belge belge = new Belge(getApplicationContext());
        belge.bl_crno = cariNo;

        belge.bl_aciklama = "Restoran Ekran";

        if(garson_id > 0){
            belge.bl_psno = garson_id;
        }

        // Both ids point at the new Belge so belgeKaydetOnline builds its JSON from it.
        aktifBelge =  belge.create(Belge.RESTORAN_SATIS);
        kaydedilenBelge = aktifBelge;
        belgeKaydetOnline(true);
    }

    /**
     * Adds a basket row in the background. The inserted quantity is adet plus eskiAdet, and a
     * fiyat above 0 is a VAT-inclusive price override that also forces the quantity to 1.
     */
    public void urunEkle(final Urun urun, double adet, double eskiAdet, double fiyat) {

        UrunEkleAsync urunEkleAsync = new UrunEkleAsync();
        urunEkleAsync.setAdet(adet);
        urunEkleAsync.setEskiAdet(eskiAdet);
        urunEkleAsync.setUrun(urun);
        urunEkleAsync.setFiyat(fiyat);
        urunEkleAsync.execute();
    }

    /**
     * Scans the adapter rows and selects and scrolls to each row whose sp_id equals tag; with no
     * match, selection and scroll position are left as they were.
     */
    private void selectChiledWithTag(long tag){
        int i = 0 ;
        for (Sepet mList :mSepetAdapter.getDatas() ) {
            if(mList.sp_id == tag){
                mSepetAdapter.select(i);
                mSepetView.scrollToPosition(i);
            }
            i++;
        }
    }


    @Override
    protected void onDestroy() {

        // The scale port is closed before the activity goes away; closing also sets the reference
        // to null, which stops a running polling thread.
        TeraziKapat();

        super.onDestroy();
    }


    /**
     * Does nothing when the port is already closed or missing, so it can be called more than once.
     */
    public void TeraziKapat(){
        if(mTerazi!=null && mTerazi.isOpen()){
            mTerazi.close();
            mTerazi = null;
        }

    }


    /**
     * Further pages load only when the grid already holds at least URUN_LIST_LIMIT items, meaning
     * the first page came back full. Later pages use the current urunWhereSql without a group, so
     * no back or main buttons are added.
     */
    public EndlessScrollListener endlesScrollerCreate(LinearLayoutManager lllManager){

        return new EndlessScrollListener(lllManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(mUrunAdapter.getItemCount() > Urun.URUN_LIST_LIMIT - 1){
                    getUrunList(page);
                }

            }
        };
    }


    /**
     * Builds a new basket adapter for aktifBelge each time it is called, replacing the old one on
     * the RecyclerView. The listeners keep totals, rows, scale port and slider in step with edits
     * made in the row dialogs.
     */
    private void fillSepetView() {
        Sepet mSepet = new Sepet(this);
        List<Sepet> sepetList = mSepet.getSepet(aktifBelge);
        ArrayList<Sepet> mData = new ArrayList<>(sepetList);
        mSepetView = (RecyclerView) findViewById(R.id.rvSepet);
        mSepetView.setLayoutManager(new LinearLayoutManager(this));
        mSepetAdapter = new SepetAdapter(this, mData, new SepetAdapter.SepetListener() {
            @Override
            public void onIptal(Sepet mData) {
                updateToplam();
                updateSepet();
            }

            @Override
            public void onDelete() {
                updateToplam();
                tabToplam();
            }

            // A status of true closes the scale port while the row's dialog is open; dialogClose
            // reopens it.
            @Override
            public void onSelect(Sepet sepet, boolean status) {
                if(status){
                    mTerazi.close();
                }
                mSelectedSepet = sepet;
            }

            @Override
            public void onTart(Sepet sepet) {
                Urun urun = new Urun(GarsonSepetLarge.this).getUrun(sepet.sp_urno);
                String[] birim = urun.kullanilanBirim(urun.ur_kullbirim, null, null);
                if(birim[2].equalsIgnoreCase("GRAMAJ")){
                    aktifSepet = sepet;
                    teraziOku();
                }

            }

            @Override
            public void dialogClose() {
                mTerazi.open();
                Tools.klavyeKapat(GarsonSepetLarge.this, txtArama);
                if(mSelectedSepet != null){
                    // The row is re-read by id so the slider gets values saved by the dialog, not
                    // the adapter's older copy.
                    Sepet sepet = new Sepet(GarsonSepetLarge.this).get(mSelectedSepet.sp_id);
                    double kdv = (100.0 + sepet.sp_kdv) / 100.0;
                    String msg = String.format("%s %s %s",sepet.sp_adet,sepet.sp_birim,
                            Tools.decimalFormat(sepet.sp_fiyat * kdv, Tools.getFormat(Tools.FIYAT_ONDALIK)));
                    String mDoviz = new Belge(GarsonSepetLarge.this).get(aktifBelge).bl_doviz;
                    String mDovizSimge  = new Doviz(GarsonSepetLarge.this).kurSimge(mDoviz);
                    sliderRequest(sepet.sp_uradi,msg,mDovizSimge);
                }
                updateToplam();
                updateSepet();
            }
        });
        mSepetAdapter.setFragmentManager(getSupportFragmentManager());
        mSepetView.setAdapter(mSepetAdapter);
    }


    /**
     * Shows the grand total from Sepet.toplamYeni with the Belge currency symbol after it. The
     * discount line is filled only when the discount is above 0, as "(İsk: amount)", and is
     * emptied otherwise.
     */
    public void updateToplam() {
        Belge mBelge = new Belge(this);
        String bl_simge = new Doviz(this).kurSimge(mBelge.get(aktifBelge).bl_doviz);

        Sepet mSepet = new Sepet(getApplicationContext());
        double toplam = (double) mSepet.toplamYeni((int)aktifBelge).get(Sepet.Toplam.GENELTOPLAM);
        double iskonto = mSepet.iskonto(aktifBelge);
        String sIskonto = "";
        if (iskonto > 0) {
            sIskonto = "(İsk: " + Tools.decimalFormat(iskonto, Tools.getFormat(Tools.TUTAR_ONDALIK)) + ")";
        }
        txtToplam.setText(String.format("%s %s", Tools.decimalFormat(toplam, Tools.getFormat(Tools.TUTAR_ONDALIK)), bl_simge));
        txtIskonto.setText(sIskonto);

    }


    /**
     * Looks up the account name for the active Belge's account number from tbcari; the cursor and
     * database are closed before the method returns.
     */
    public void tabToplam() {
        String cari = "";
        Belge mBelge = new Belge(this);
        Belge belge = mBelge.get(aktifBelge);
        DatabaseHelper mdb = new DatabaseHelper(this);
        SQLiteDatabase sq = mdb.getReadableDatabase();
        String sqlCR = "SELECT cr_adi FROM tbcari WHERE cr_no = " + belge.bl_crno;
        Cursor c = sq.rawQuery(sqlCR, null);
        if (c.moveToFirst()) {
            cari = c.getString(c.getColumnIndex("cr_adi"));
        }
        c.close();
        sq.close();

    }

    /**
     * Empties the adapter and redraws, then reloads every row of aktifBelge from the database.
     */
    public void updateSepet() {
        mSepetAdapter.clear();
        mSepetAdapter.notifyDataSetChanged();

        Sepet mSepet = new Sepet(this);
        List<Sepet> sepetList = mSepet.getSepet(aktifBelge);
        ArrayList<Sepet> mData = new ArrayList<>(sepetList);
        mSepetAdapter.addAll(mData);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group -1 items come from the currency menu, so their title is applied as the Belge
        // currency. Any other item is treated as a unit choice, with its id and order passed to
        // Sepet.updateBirim. Rows and total are reloaded either way.
        if (item.getGroupId() == -1) {
            Belge mBelge = new Belge(this);
            Belge mAktifBelge = mBelge.get(aktifBelge);
            mAktifBelge.updateDoviz(item.getTitle().toString());
            updateSepet();
            updateToplam();
        } else {
            Sepet mSepet = new Sepet(this);
            mSepet.updateBirim(item.getItemId(), item.getOrder());
            updateSepet();
            updateToplam();
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dokunmatik_menu, menu);
        // The two menu entries for partial-Belge delete and barcode are hidden on this screen.
        menu.findItem(R.id.yarimBelgeSil).setVisible(false);
        menu.findItem(R.id.barcode).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through the same exit confirmation as the back key.
            exit();
        } else if (item.getItemId() == R.id.altIskonto) {
            // The discount dialog opens only when the permission check for code 776 does not
            // return 0; a saved discount reloads rows and total.
            if(Tools.personelizin(776) == 0){
                Tools.bildirim(this, "İskonto için yetkiniz yok.", 0, 0);
            }
            else {
                FragmentManager fm = getSupportFragmentManager();
                Iskonto dialogFragment = new Iskonto();
                Bundle args = new Bundle();
                args.putLong("belgeId", aktifBelge);
                dialogFragment.setOnIskontoListener(new Iskonto.OnIskontoListener() {
                    @Override
                    public void onKaydet() {
                        updateSepet();
                        updateToplam();
                    }
                });
                dialogFragment.setArguments(args);
                dialogFragment.show(fm, "İskonto");
            }

        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Posts the Belge in kaydedilenBelge as an "insert" request and handles the reply on the main
     * looper. A sonuc of -1 shows the printer error and closes the screen once confirmed. A
     * positive sonuc either deletes the local copy and closes (isNew false) or fetches the server
     * Belge by that id (isNew true). Anything else offers a resend, which tekrarGonderConfirm
     * skips for a new Belge.
     */
    private void belgeKaydetOnline(boolean isNew){

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Belge gönderiliyor...");
        progressDialog.show();

        SharedPreferences mPreferences =  PreferenceManager.getDefaultSharedPreferences(this);
        Belge mBelge = new Belge(this);
        JSONObject mBelgeJson;
        try {
            // The JSON is built from the local rows with BELGE_OFFLINE, then tagged with
            // isGetOnline so the reply can distinguish a server-fetched Belge from a new one.
            mBelgeJson = mBelge.getBelgeJsonObjet((int) kaydedilenBelge, Belge.BELGE_OFFLINE);
            mBelgeJson.put("isGetOnline",isGetOnline);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Belge Kaydedilemedi", Toast.LENGTH_SHORT).show();
            return;
        }

        // The OkHttp callback arrives off the main thread, so every dialog, toast and finish is
        // posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        OkHttpConnect mHttpConnect = new OkHttpConnect(getBaseContext(), Integer.valueOf(mPreferences.getString(WebpossAyar.TIMEOUT,"5")));
        mHttpConnect.setUrl("http://"+serverIp+":7715/");
        FormBody formBody = new FormBody.Builder()
                .add("data", mBelgeJson.toString())
                .add("request","insert")
                .build();
        mHttpConnect.setParamas(formBody);
        mHttpConnect.callJsonAsync(new OkHttpConnect.OnCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                handler.post(() -> {
                    if (obj != null) {
                        try {
                            String sonuc = obj.getString("sonuc");
                            // For example, sonuc "57" parses to 57, takes the positive branch, and
                            // for a new Belge starts BelgeAsync(57).
                            if(Long.valueOf(sonuc) == -1){
                                String yaziciHata = obj.getString("yaziciHata");
                                AlertDialog.Builder builder = new AlertDialog.Builder(GarsonSepetLarge.this);
                                builder.setTitle("Yazdırma Hatası");
                                builder.setMessage(yaziciHata);
                                builder.setCancelable(false);
                                builder.setPositiveButton("Tamam", (dialog, which) -> {
                                    // On a printer error the ids and stored key are cleared and
                                    // the screen closes, but the local Belge is not deleted here.
                                    kaydedilenBelge = 0;
                                    mSession.putLong("garsonAktifBelge", 0);
                                    aktifBelge=0;
                                    mSession.commit();
                                    finish();
                                });
                                builder.create().show();
                            }
                            else if(Long.valueOf(sonuc) > 0){
                                if(!isNew){
                                    Belge mBelge = new Belge(GarsonSepetLarge.this);
                                    mBelge.delete(kaydedilenBelge);
                                    kaydedilenBelge = 0;
                                    mSession.putLong("garsonAktifBelge", 0);
                                    aktifBelge=0;
                                    mSession.commit();
                                    finish();
                                } else {
                                    BelgeAsync(Integer.valueOf(sonuc));
                                }
                            } else {
                                Toast.makeText(GarsonSepetLarge.this, "Belge gönderilemedi. Tekrar deneyiniz...", Toast.LENGTH_SHORT).show();
                                tekrarGonderConfirm("guncelle",isNew);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // A missing "sonuc" or "yaziciHata" key raises JSONException and leads
                            // to the same resend prompt as a failed post.
                            tekrarGonderConfirm("guncelle",isNew);
                        }
                    }
                    else {

                        Toast.makeText(GarsonSepetLarge.this, "Belge gönderilemedi. Tekrar deneyiniz...", Toast.LENGTH_SHORT).show();
                        tekrarGonderConfirm("guncelle",isNew);

                    }
                    progressDialog.dismiss();
                });
            }

            @Override
            public void onError(IOException e) {
                // A network failure clears isGetOnline, so a resend reports the Belge as not
                // server-fetched.
                isGetOnline = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(GarsonSepetLarge.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        tekrarGonderConfirm("guncelle",isNew);
                    }
                });

            }
        },"garsonBelgeKaydetOnline");

    }

    /**
     * Same post as belgeKaydetOnline for an existing Belge. A positive sonuc here deletes the
     * local copy and closes the screen in every case, and failures offer a resend through
     * belgeGuncelle.
     */
    private void belgeGuncelle(){

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Belge gönderiliyor...");
        progressDialog.show();

        SharedPreferences mPreferences =  PreferenceManager.getDefaultSharedPreferences(this);
        Belge mBelge = new Belge(this);
        JSONObject mBelgeJson;
        try {
            mBelgeJson = mBelge.getBelgeJsonObjet((int) kaydedilenBelge, Belge.BELGE_OFFLINE);
            mBelgeJson.put("isGetOnline",isGetOnline);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Belge güncellenemedi", Toast.LENGTH_SHORT).show();
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        OkHttpConnect mHttpConnect = new OkHttpConnect(this, Integer.valueOf(mPreferences.getString(WebpossAyar.TIMEOUT,"5")));
        mHttpConnect.setUrl("http://"+serverIp+":7715/");
        FormBody formBody = new FormBody.Builder()
                .add("data", mBelgeJson.toString())
                .add("request","insert")
                .build();
        mHttpConnect.setParamas(formBody);
        mHttpConnect.callJsonAsync(new OkHttpConnect.OnCallback() {
            @Override
            public void onResponse(JSONObject obj) {
               handler.post(()->{
                   if (obj != null) {
                       try {
                           String sonuc = obj.getString("sonuc");
                           if(Long.valueOf(sonuc) == -1){
                               String yaziciHata = obj.getString("yaziciHata");
                               AlertDialog.Builder builder = new AlertDialog.Builder(GarsonSepetLarge.this);
                               builder.setTitle("Yazdırma Hatası");
                               builder.setMessage(yaziciHata);
                               builder.setCancelable(false);
                               builder.setPositiveButton("Tamam", (dialog, which) -> {
                                   kaydedilenBelge = 0;
                                   mSession.putLong("garsonAktifBelge", 0);
                                   aktifBelge=0;
                                   mSession.commit();
                                   finish();
                               });
                               builder.create().show();
                           }
                           else if(Long.valueOf(sonuc) > 0){
                               Belge mBelge = new Belge(GarsonSepetLarge.this);
                               mBelge.delete(kaydedilenBelge);
                               kaydedilenBelge = 0;
                               mSession.putLong("garsonAktifBelge", 0);
                               aktifBelge=0;
                               mSession.commit();
                               finish();
                           } else {
                               Toast.makeText(GarsonSepetLarge.this, "Belge gönderilemedi. Tekrar deneyiniz...", Toast.LENGTH_SHORT).show();
                               tekrarGonderConfirm("guncelle",false);
                           }
                       } catch (JSONException ex) {
                           ex.printStackTrace();
                           tekrarGonderConfirm("guncelle",false);
                       }
                   }
                   else {

                       Toast.makeText(GarsonSepetLarge.this, "Belge gönderilemedi. Tekrar deneyiniz...", Toast.LENGTH_SHORT).show();
                       tekrarGonderConfirm("guncelle",false);

                   }
                   progressDialog.dismiss();
               });

            }

            @Override
            public void onError(IOException e) {
                isGetOnline = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(GarsonSepetLarge.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        tekrarGonderConfirm("guncelle",false);
                    }
                });

            }
        },"garsonBelgeGuncelle");

    }

    /**
     * Shows a resend prompt except for a new Belge, where it returns at once. "kaydet" repeats
     * belgeKaydetOnline and any other type repeats belgeGuncelle; the callers in this class pass
     * "guncelle".
     */
    public void tekrarGonderConfirm(String type, boolean isNew){
        if(isNew){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Belge gönderimedi.")
                .setPositiveButton("Tekrar Gönder", (dialog, which)->{
                    if(type.equalsIgnoreCase("kaydet")){
                        belgeKaydetOnline(isNew);
                    } else {
                        belgeGuncelle();
                    }
                })
                .setNegativeButton("Vazgeç", null);
        builder.create().show();
    }


    /**
     * Marks each printed row's state unless its printer number is in the failed list. For example,
     * rows on printers 1, 2 and 2 with failed list [2] update only the row on printer 1.
     */
    public void updateSepetDurum(List<Yazdirma.SepetSatir> sepetSatirList, List<Integer> hataliYazici) {

        for (Yazdirma.SepetSatir satir: sepetSatirList) {
            boolean isTrue = true;
            for (int hataliYaziciNo : hataliYazici){
               if(satir.mYaziciNo == hataliYaziciNo){
                   isTrue = false;
               }
            }
            if (isTrue) {
                Sepet sepet = new Sepet(this);
                sepet.updateSatirDurum(satir.mSepetId);
            }
        }
    }

    /**
     * Pushes the last change and a short basket summary to the slider display. It is sent only
     * when the SLIDER_IP setting contains "http"; the reply and any error are ignored.
     */
    private void sliderRequest(String ur_adi, String ur_fiyat, String ur_doviz){
        SharedPreferences mPreferences =  PreferenceManager.getDefaultSharedPreferences(this);
        String ip = mPreferences.getString(WebpossAyar.SLIDER_IP,"192.168.0.15");
        if(TextUtils.isEmpty(ip) || !ip.contains("http")){
            return;
        }
        List<SliderSepet> mData = new ArrayList<>();
        int i = 0;
        for (Sepet mList:mSepetAdapter.getDatas()){
            // Only the first 8 rows that are not cancelled are sent. Each amount includes VAT:
            // price 50, VAT 8 and quantity 2 give 50 × 1.08 × 2 = 108.
            if(i < 8 && mList.sp_iptal == 0){
                SliderSepet mSliderSepet = new SliderSepet();
                mSliderSepet.urunAdi = mList.sp_uradi;
                mSliderSepet.adet = mList.sp_adet;
                double kdv = (100.0+mList.sp_kdv)/100.0;
                mSliderSepet.tutar = (mList.sp_fiyat * kdv) * mList.sp_adet;
                mData.add(mSliderSepet);
                i++;
            }
        }
        String mSepetJson;
        mSepetJson = SliderSepet.getJson(mData);
        Handler handler = new Handler();
        OkHttpConnect mHttpConnect = new OkHttpConnect(this, 60,10);
        mHttpConnect.setUrl(ip +"/");
        // Every field is wrapped in single quotes before sending, including the JSON basket and
        // the total text as shown on screen.
        FormBody formBody = new FormBody.Builder()
                .add("ur_adi",String.format("'%s'",ur_adi))
                .add("ur_fiyat",String.format("'%s'",ur_fiyat))
                .add("ur_doviz",String.format("'%s'",ur_doviz))
                .add("sepet",String.format("'%s'",mSepetJson))
                .add("toplam",String.format("'%s'",txtToplam.getText().toString()))
                .build();
        mHttpConnect.setParamas(formBody);
        mHttpConnect.callJsonAsync(new OkHttpConnect.OnCallback() {
            @Override
            public void onResponse(JSONObject obj) {

            }

            @Override
            public void onError(final IOException e) {

            }
        },"sliderRequest");

    }

    /**
     * Loads a page of one group's subgroups and products; the group is kept so the result adds
     * back and main buttons.
     */
    private void getUrunList(int sayfa, Grup grup) {
        GetUrunList mGetUrunList = new GetUrunList();
        mGetUrunList.setSayfa(sayfa);
        mGetUrunList.setGrup(grup);
        mGetUrunList.setProgress(false);
        mGetUrunList.setUrun(true);
        mGetUrunList.execute();
    }
    /**
     * Loads a page for the current urunWhereSql with no group, used for name searches and endless
     * scrolling.
     */
    private void getUrunList(int sayfa) {
        GetUrunList mGetUrunList = new GetUrunList();
        mGetUrunList.setSayfa(sayfa);
        mGetUrunList.setUrun(true);
        mGetUrunList.execute();
    }

    /**
     * Loads the top-level group list; the page number is not used by that query.
     */
    private void getGrupList(int sayfa) {
        GetUrunList mGetUrunList = new GetUrunList();
        mGetUrunList.setSayfa(sayfa);
        mGetUrunList.setUrun(false);
        mGetUrunList.setProgress(false);
        mGetUrunList.execute();
    }


    /**
     * Background loader for the product grid. It runs in product mode or group mode and shows a
     * loading row while it works. Each call uses a new instance, because an AsyncTask executes
     * only once.
     */
    private class GetUrunList extends AsyncTask<Grup, String, ArrayList<Urun>> {
        private int sayfa;
        private boolean isUrun;
        private Grup grup = null;
        private boolean isProgress = true;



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
            // A null item is added as a loading row; onPostExecute removes the last item first, so
            // the two must stay paired.
            mUrunAdapter.add(null);
        }

        @Override
        protected void onPostExecute(final ArrayList<Urun> _list) {

            mUrunAdapter.remove(mUrunAdapter.getItemCount() - 1);

            // An empty or null result leaves the grid as it was (minus the loading row) and shows
            // a toast.
            if (_list != null && _list.size() != 0) {
                if (isUrun) {
                    // Page 0 replaces the grid. With a group, a back button is added, plus a main
                    // button from depth 2 on. A new endless scroll listener is installed so paging
                    // restarts from this list.
                    if (sayfa == 0) {
                        mUrunAdapter.clear();
                        mUrunAdapter.addAll(_list);
                        if(grup != null){
                            aktifGrup = grup;
                            mUrunAdapter.geriButton(grup);
                            if(seviye > 1) {
                                mUrunAdapter.mainButton();
                            }
                        }
                        mUrunView.setOnScrollListener(endlesScrollerCreate(mLmUrun));
                    } else {
                        // Pages after 0 are appended to the items already shown.
                        mUrunAdapter.insert(_list);
                    }
                } else {
                    mUrunAdapter.clear();
                    mUrunAdapter.addAll(_list);
                }

            } else {
                Toast.makeText(GarsonSepetLarge.this, "Ürün bulunamadı.", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected ArrayList<Urun> doInBackground(Grup... grup) {
            ArrayList<Urun> data  = new ArrayList<>();
            if (isUrun) {
                // Subgroups come first, turned into product items whose ur_kod is "grup" and whose
                // ur_no holds the group id, so the adapter can show them in the same grid.
                if(this.grup !=null){
                    List<Grup> list = new Grup(GarsonSepetLarge.this).getGrupList(urunGrupIzahat, this.grup.gr_id);
                    ArrayList<Grup> mGrupList  = new ArrayList<>(list);
                    for (Grup mGrup:mGrupList){
                        Urun urun = new Urun(GarsonSepetLarge.this);
                        urun.ur_adi = mGrup.gr_adi;
                        urun.ur_no = mGrup.gr_id;
                        urun.ur_kod = "grup";
                        data.add(urun);
                    }
                }

                Urun u = new Urun(getApplicationContext());
                // The limit text is "offset, count". With a limit of 40, page 2 gives "80, 40".
                List<Urun> list = u.getUrunList(urunWhereSql, sayfa * Urun.URUN_LIST_LIMIT + ", " + Urun.URUN_LIST_LIMIT);
                data.addAll(new ArrayList<>(list));

            } else {
                // Group mode lists only top-level groups (parent 0) of the chosen group type.
                List<Grup> list = new Grup(GarsonSepetLarge.this).getGrupList(urunGrupIzahat, 0);
                ArrayList<Grup> mGrupList  = new ArrayList<>(list);
                for (Grup mGrup:mGrupList){
                    Urun urun = new Urun(GarsonSepetLarge.this);
                    urun.ur_adi = mGrup.gr_adi;
                    urun.ur_no = mGrup.gr_id;
                    urun.ur_kod = "grup";
                    data.add(urun);
                }
            }
            return data;
        }
    }

    /**
     * Runs a search from the field's text. With the toggle on, five or more digits are read as a
     * barcode and anything else as a name or code prefix search. With it off, the text is read as
     * a scanned barcode with an optional "n*" quantity prefix, and success or failure is shown by
     * coloring the field. It returns false only when the quantity prefix cannot be read.
     */
    private boolean arama(View view) {
        if (txtArama.getText().toString().length() > 0) {
            if (showKlavye) {
                final String barkod = txtArama.getText().toString();
                // The weighed, quantity and priced barcode parsers are tried in that order. The
                // first one that returns non-null gives the product code in [0] and its value in
                // [1]; if none does, the whole text is looked up as a code.
                if (barkod.length() >= 5 && TextUtils.isDigitsOnly(barkod)) {
                    Urun barkodUrun = new Urun(this);
                    final String[] gramaj = barkodUrun.gramajliBarkodOlustur(barkod);
                    final String[] adetli = barkodUrun.adetliBarkodOlustur(barkod);
                    final String[] fiyatli = barkodUrun.fiyatliBarkodOlustur(barkod);
                    Urun urun;
                    if (gramaj != null) {
                        urun = new Urun(getApplicationContext()).getUrun(gramaj[0]);
                    } else if (adetli != null) {
                        urun = new Urun(getApplicationContext()).getUrun(adetli[0]);
                    } else if (fiyatli != null) {
                        urun = new Urun(getApplicationContext()).getUrun(fiyatli[0]);
                    } else {
                        urun = new Urun(getApplicationContext()).getUrun(barkod);
                    }
                    // An unknown product is dropped with no message, and the field is still
                    // cleared.
                    if (urun.ur_no > 0) {
                        if (gramaj != null) {
                            isGramajBarkod = true;
                            urunEkle(urun, Double.valueOf(gramaj[1]), 0, 0);

                        } else if (adetli != null) {
                            urunEkle(urun, Double.valueOf(adetli[1]), 0, 0);
                        } else if (fiyatli != null) {
                            urunEkle(urun, 1, 0, Double.valueOf(fiyatli[1]));
                        } else {
                            urunEkle(urun, 1, 0, 0);
                        }
                    }
                    txtArama.setText("");
                    Tools.focus(txtArama);
                    return true;
                }
                // the search text is embedded in a quoted SQL literal, so single quotes are doubled
                String aranan = barkod.replace("'", "''");
                // For example, "cola" gives tburun_fts MATCH 'ur_adi:cola* OR ur_kod:cola*',
                // matching names or codes that start with it.
                urunWhereSql = "tburun_fts MATCH 'ur_adi:" + aranan + "* OR ur_kod:" + aranan + "*'";
                getUrunList(0);
                Tools.klavyeKapat(GarsonSepetLarge.this, view);
            } else {

                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The field turns yellow while the scan is handled, then green or red
                        // below, and back to plain after 2 seconds.
                        llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_yellow));
                    }
                });

                double carpan = 1;
                String barkod = txtArama.getText().toString();
                // A quantity prefix is split off at the star. For example, "3*12345" becomes
                // multiplier 3 and barcode "12345". "3*" alone yields one part and returns false
                // without clearing the field. An empty or non-numeric part before the star also
                // returns false without clearing the field.
                if (barkod.indexOf("*") > -1) {
                    barkod = barkod.replace("*", ",");
                    String[] dizi = barkod.split(",");
                    try {
                        carpan = Double.valueOf(dizi[0]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        return false;
                    }
                    if (dizi.length > 1) {
                        barkod = dizi[1];
                    } else {
                        return false;
                    }
                }
                Log.d(TAG, barkod);
                Log.d(TAG, String.valueOf(barkod.indexOf("*")));
                Urun barkodUrun = new Urun(getApplicationContext());
                final String[] gramaj = barkodUrun.gramajliBarkodOlustur(barkod);
                final String[] adetli = barkodUrun.adetliBarkodOlustur(barkod);
                final String[] fiyatli = barkodUrun.fiyatliBarkodOlustur(barkod);
                Urun urun;
                if (gramaj != null) {
                    urun = new Urun(getApplicationContext()).getUrun(gramaj[0]);
                } else if (adetli != null) {
                    urun = new Urun(getApplicationContext()).getUrun(adetli[0]);
                } else if (fiyatli != null) {
                    urun = new Urun(getApplicationContext()).getUrun(fiyatli[0]);
                } else {
                    urun = new Urun(getApplicationContext()).getUrun(barkod);
                }

                String[] bir = urun.kullanilanBirim(urun.ur_kullbirim, null, null);

                // The product must exist and the barcode must pass Tools.barkodKontrol for its
                // unit type; otherwise the failure branch plays a sound and shows the red hint.
                if (urun.ur_no > 0 && Tools.barkodKontrol(barkod,bir[2])) {
                    if (gramaj != null) {
                        isGramajBarkod = true;
                        urunEkle(urun, Double.valueOf(gramaj[1]), 0, 0);

                    } else if (adetli != null) {
                        urunEkle(urun, Double.valueOf(adetli[1]), 0, 0);
                    } else if (fiyatli != null) {
                        urunEkle(urun, 1, 0, Double.valueOf(fiyatli[1]));
                    } else {
                        // With a multiplier above 1, the quantity already in the basket for this
                        // product and unit is read and passed as eskiAdet. For example, 2 in the
                        // basket and "3*code" insert with 3 + 2 = 5. GRAMAJ units are left at 0.
                        double eski = 0;
                        if (carpan > 1) {
                            DatabaseHelper mdb = new DatabaseHelper(this);
                            SQLiteDatabase sq = mdb.getReadableDatabase();
                            String sqlCR = "SELECT sp_adet FROM tbsepet WHERE sp_belgeid = " + aktifBelge + " AND sp_urno = " + urun.ur_no + " AND sp_birim = '" + urun.ur_kullbirim+"'";
                            Cursor c = sq.rawQuery(sqlCR, null);
                            if (c.moveToFirst()) {
                                if(!bir[2].equalsIgnoreCase("GRAMAJ")){
                                    eski = c.getDouble(c.getColumnIndex("sp_adet"));
                                }
                            }
                            c.close();
                            sq.close();
                            Log.e(TAG, sqlCR);
                        }
                        urunEkle(urun, carpan, eski, 0);

                    }
                    // The green color is applied 50 ms later so it follows the yellow post, and
                    // the plain look returns after 2 seconds.
                    Handler handler0 = new Handler();
                    handler0.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_green));
                        }
                    }, 50);
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox));
                        }
                    }, 2000);
                } else {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        RingtoneManager.getRingtone(this, notification).play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The red color and "Ürün bulunamadı." hint last 2 seconds, then the normal
                    // colors and the "Ürün Arama" hint return.
                    Handler handler0 = new Handler();
                    handler0.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_red));
                            txtArama.setHintTextColor(getResources().getColor(R.color.md_white_1000));
                            txtArama.setTextColor(getResources().getColor(R.color.md_white_1000));
                            txtArama.setHint("Ürün bulunamadı.");
                        }
                    }, 50);
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            llArama.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox));
                            txtArama.setHintTextColor(getResources().getColor(R.color.md_grey_400));
                            txtArama.setTextColor(getResources().getColor(R.color.md_black_1000));
                            txtArama.setHint("Ürün Arama");
                        }
                    }, 2000);
                }
                // The field is cleared after any scan that got past the quantity prefix, whether
                // or not a product was found.
                txtArama.setText("");
            }
        } else {
            // Empty text reloads the top groups only when the toggle is on; otherwise nothing
            // changes except focus.
            if (showKlavye) {
                getGrupList(0);
            }
        }
        Tools.focus(txtArama);
        return true;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Closes the screen only after the user confirms; choosing "Hayır" just dismisses the dialog.
     */
    public void exit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Çıkmak istiyor musunuz?")
                .setTitle("Uyarı")
                .setPositiveButton("Evet", (dialog, which) -> {
                    finish();


                })
                .setNegativeButton("Hayır", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Background insert of one basket row. The inserted id is kept in a field because
     * onPostExecute uses it to select the row and re-read it for the slider.
     */
    private class UrunEkleAsync extends AsyncTask<Integer, String, Sepet>{

        private Urun urun;
        private double fiyat = 0;
        private double adet = 0;
        private double eskiAdet = 0;
        private long id = 0;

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
        protected void onPostExecute(final Sepet mSepet) {
            // The row is handed its id and the requested quantity, then becomes the scale target
            // before the list is reloaded.
            mSepet.getBarcode(mSepet.sp_id, adet);
            aktifSepet = mSepet;
            List<Sepet> sepetList = new Sepet(getApplicationContext()).getSepet(aktifBelge);
            ArrayList<Sepet> mData = new ArrayList<>(sepetList);
            mSepetAdapter.addAll(mData);
            selectChiledWithTag(id);
            updateToplam();
            // A GRAMAJ product added by tap or plain barcode starts scale polling; a weighed
            // barcode already set the quantity and skips it.
            if(urun.kullanilanBirim(urun.ur_kullbirim, null, null)[2].equalsIgnoreCase("GRAMAJ") && !isGramajBarkod){
                teraziOku();
            }
            Sepet sepet = new Sepet(GarsonSepetLarge.this).get(id);
            double kdv = (100.0 + sepet.sp_kdv) / 100.0;
            String msg = String.format("%s %s %s",sepet.sp_adet,sepet.sp_birim,
                    Tools.decimalFormat(sepet.sp_fiyat * kdv, Tools.getFormat(Tools.FIYAT_ONDALIK)));
            String mDoviz = new Belge(GarsonSepetLarge.this).get(aktifBelge).bl_doviz;
            String mDovizSimge  = new Doviz(GarsonSepetLarge.this).kurSimge(mDoviz);
            sliderRequest(urun.ur_adi,msg,mDovizSimge);
            // Cleared after each add so the next product decides for itself whether to weigh.
            isGramajBarkod = false;
        }

        @Override
        protected Sepet doInBackground(Integer... integers) {
            Sepet mSepet = new Sepet(getApplicationContext());
            mSepet.sp_belgeid = aktifBelge;
            mSepet.setSepet(urun);
            // The inserted quantity is the new amount plus any earlier amount passed in from
            // arama.
            id = mSepet.insert(adet + eskiAdet);
            mSepet.sp_id = id;
            // A priced barcode carries a VAT-inclusive price, so it is divided by the VAT factor
            // before being stored and the quantity is set to 1. For example, 59 with VAT 18 stores
            // 59 / 1.18 = 50.
            if (fiyat > 0) {
                double kdv = (100.0 + urun.ur_kdv) / 100.0;
                mSepet.updateFiyat(fiyat / kdv);
                mSepet.updateAdet(1, false);
            }
            return mSepet;
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Fetches a server-held Belge into local storage. The local id it returns becomes the active
     * Belge. A zero id shows the server error, or a default message, and closes the screen.
     */
    public class BelgeOnlineAsync extends AsyncTask<Integer, Integer, RestoranMasa.BelgeMasaOnline>{

        @Override
        protected void onPreExecute() {

            Tools.klavyeKapat(GarsonSepetLarge.this, txtArama);

            // The dialog is kept in the field so onPostExecute can dismiss it on both the success
            // and failure paths.
            progressDialog = new ProgressDialog(GarsonSepetLarge.this);
            progressDialog.setMessage("Belge alınıyor...");
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(RestoranMasa.BelgeMasaOnline mBelge) {
            if(mBelge.id > 0){

                // The local id from the fetch becomes the active Belge, and isGetOnline marks it
                // as server-fetched for later posts.
                belgeGetir(mBelge.id);
                isGetOnline = true;
                progressDialog.dismiss();
                // The keyboard is hidden again after 250 ms and 1000 ms so it stays closed once
                // the Belge view has settled.
                Tools.klavyeKapat(GarsonSepetLarge.this, txtArama, 250);
                Tools.klavyeKapat(GarsonSepetLarge.this, txtArama, 1000);
            } else {
                if(mBelge.error != null){
                    Toast.makeText(getApplicationContext(), mBelge.error, Toast.LENGTH_SHORT).show();
                } else{
                    Toast.makeText(getApplicationContext(), "Belge Alınamadı...", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();

                finish();
            }
        }

        @Override
        protected RestoranMasa.BelgeMasaOnline doInBackground(Integer... params) {
            RestoranMasa mMasa = new RestoranMasa(getApplicationContext());
            // The first parameter is the server Belge id passed to execute by BelgeAsync.
            return mMasa.getMasaBelgeOnline(params[0]);
        }
    }

}
