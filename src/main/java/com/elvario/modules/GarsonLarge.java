/*
 * Shows a waiter's restaurant floor plan. Each salon becomes a tab, and picking a tab starts a
 * SalonAsync task, which calls salonGetir off the UI thread; salonGetir fetches the tables and has
 * setMasalar build one positioned card view per table. The resulting view-to-layout-params map
 * goes back to onPostExecute, which adds the cards to the tutucu container. Tapping a card runs
 * masaGetir, after an optional staff password check against the local tbpersonel table; masaGetir
 * asks the server whether the document is being edited by someone else and, if not, opens
 * GarsonSepetLarge. The tabClick flag is shared by every load path and blocks tab-triggered and
 * menu-triggered loads while one is running.
 */
package com.elvario.modules;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.elvario.R;
import com.elvario.adapters.RestoranSepetAdapter;
import com.elvario.database.DatabaseHelper;
import com.elvario.dialogs.Numpad;
import com.elvario.dialogs.RestoranMasalar;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.Ayarlar;
import com.elvario.models.RestoranMasa;
import com.elvario.models.RestoranTab;
import com.elvario.models.Sepet;
import com.elvario.utils.OkHttpConnect;
import com.elvario.utils.ScreenLock;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GarsonLarge extends AppCompatActivity {
    public TabLayout tabLayout;
    private static String TAG = "GarsonLarge";
    RelativeLayout rlKrediKarti, rlSelect, tutucu;
    LinearLayout tabTutucu;
    TextView txtToplam;
    public ProgressBar prgRestoran;
    public Session session;
    public HashMap<Integer, Sepet> secilenUrunler;
    /**
     * aktifSalon is the salon id that every refresh path reloads. A card whose my_carino equals
     * aktifCari gets a green background; the initial value of -1 matches only a table numbered -1.
     */
    private int aktifSalon = 0, aktifCari = -1;
    private long secilenSiparis;
    /**
     * tabClick is true from SalonAsync.onPreExecute until onPostExecute. created lets onResume
     * skip the resume that directly follows onCreate, because onCreate already starts a load by
     * selecting a tab.
     */
    private boolean tabClick = false, created = false;
    private RelativeLayout rlUyari;
    private ImageButton btnYenile;
    protected RestoranSepetAdapter mSepetAdapter;
    RecyclerView mSepetView;
    SharedPreferences prefs;
    List<Long> eskiUrunler;
    /**
     * Exists only in online mode and is interrupted in onDestroy.
     */
    private Thread yenileThread;

    @Override
    protected void onDestroy() {
        // The interrupt wakes the thread from sleep, and its catch returns, so no further
        // refreshes are posted for a destroyed activity.
        if (yenileThread != null) {
            yenileThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, for example when coming back from the basket screen, reload the active
        // salon after 500 ms so that table states and totals reflect what was done there.
        if (created) {
            new Handler().postDelayed(() -> {
                SalonAsync asyncTask = new SalonAsync();
                asyncTask.setOnline(true);
                asyncTask.execute(aktifSalon);
            }, 500);
        } else {
            created = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restoran);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        rlSelect = findViewById(R.id.rlSelect);
        secilenUrunler = new HashMap<>();
        txtToplam = findViewById(R.id.txtToplam);
        rlUyari = findViewById(R.id.rlUyari);
        btnYenile = findViewById(R.id.btnYenile);
        // Reloads the active salon online. rlUyari, the warning layout, is shown when a load
        // fails.
        btnYenile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalonAsync asyncTask = new SalonAsync();
                asyncTask.setOnline(true);
                asyncTask.execute(aktifSalon);
            }
        });
        tutucu = findViewById(R.id.tutucu);
        rlKrediKarti = findViewById(R.id.rlKrediKarti);

        tabLayout = findViewById(R.id.tabanim_tabs);
        prgRestoran = findViewById(R.id.prgRestoran);

        ImageView imgLogo = findViewById(R.id.imgLogo);
        // The logo closes the screen directly, without the confirmation that back and home go
        // through.
        imgLogo.setOnClickListener(view -> finish());

        boolean online = prefs.getBoolean(WebpossAyar.RESTORAN_ONLINE, false);
        Handler handler = new Handler();
        // Çevrimiçi modda aktif salon dakikada bir yenilenir.
        if (online) {
            // The thread touches no views. It posts each refresh through a Handler created on the
            // main thread, so SalonAsync is created and executed on the UI thread.
            yenileThread = new Thread(() -> {
                while (true) {
                    try {
                        // 60 000 ms, so one refresh per minute. An interruption ends the loop.
                        Thread.sleep(1000 * 60 * 1);

                    } catch (InterruptedException e) {
                        return;
                    }
                    handler.post(() -> {
                        SalonAsync asyncTask = new SalonAsync();
                        asyncTask.setOnline(true);
                        asyncTask.execute(aktifSalon);
                    });
                }
            });
            yenileThread.start();
        }
        TabLayout.Tab varsayilan = null;
        List<RestoranTab> restoranTabList = new RestoranTab(this).getTabs();
        // The stored default salon must be an integer string, or parseInt throws and onCreate
        // fails.
        int varsayilanSalon = Integer.parseInt(new Ayarlar(GarsonLarge.this).getString(WebpossAyar.VARSAYILAN_SALON));
        // Each tab keeps its salon id as its tag. The tab matching the default salon is remembered
        // for selection after the listener is attached.
        for (RestoranTab tab : restoranTabList) {
            TabLayout.Tab yeni = tabLayout.newTab();
            yeni.setText(tab.tab_adi);
            yeni.setTag(tab.tab_id);
            if (tab.tab_id == varsayilanSalon) {
                varsayilan = yeni;
            }
            tabLayout.addTab(yeni);
        }

        // The listener is attached only after every tab is added. Adding the first tab already
        // selects it, and no load starts at that point.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // While a load is running, tab events are ignored, and the tab change does not
                // update aktifSalon.
                if (!tabClick) {
                    // The tag holds tab_id as set above, so converting it to text and back gives
                    // the salon id.
                    int selectedSalon = Integer.valueOf(tab.getTag().toString());
                    aktifSalon = selectedSalon;
                    SalonAsync asyncTask = new SalonAsync();
                    prefs.getBoolean(WebpossAyar.RESTORAN_ONLINE, false);
                    asyncTask.setOnline(true);
                    asyncTask.execute(selectedSalon);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // This is needed for the first load: when the default salon is the first tab,
                // addTab has already selected it, so select() below fires onTabReselected rather
                // than onTabSelected.
                if (!tabClick) {
                    int selectedSalon = Integer.valueOf(tab.getTag().toString());
                    aktifSalon = selectedSalon;
                    SalonAsync asyncTask = new SalonAsync();
                    prefs.getBoolean(WebpossAyar.RESTORAN_ONLINE, false);
                    asyncTask.setOnline(true);
                    asyncTask.execute(selectedSalon);
                }
            }
        });
        // If no tab matches the default salon, the first tab is selected. Either branch starts the
        // first SalonAsync load.
        if (varsayilan != null) {
            varsayilan.select();
        } else {
            tabLayout.getTabAt(0).select();
        }
    }

    /**
     * Runs one salon load in three steps. onPreExecute runs on the UI thread, hides the warning
     * and clears the plan; doInBackground calls salonGetir; onPostExecute attaches the resulting
     * cards.
     */
    public class SalonAsync extends AsyncTask<Integer, String, HashMap<View, RelativeLayout.LayoutParams>> {
        /**
         * Every SalonAsync created in this class sets this to true, so salonGetir uses
         * getMasaListOnline.
         */
        private boolean online = false;

        public void setOnline(boolean opt) {
            online = opt;
        }

        @Override
        protected void onPreExecute() {
            rlUyari.setVisibility(View.GONE);
            tabClick = true;
            Log.d(TAG, "onPreExecute()");
            prgRestoran.setVisibility(View.VISIBLE);
            // The old tables are removed at once so that a stale plan is not shown while the new
            // one loads.
            if (tutucu.getChildCount() > 0) {
                tutucu.removeAllViews();
            }
        }

        @Override
        protected void onPostExecute(HashMap<View, RelativeLayout.LayoutParams> masaList) {
            // A null result comes from a null table list in salonGetir. The container stays empty,
            // and the warning stays visible until a later load succeeds.
            if (masaList == null) {
                Toast.makeText(GarsonLarge.this, "Güncel liste alınamadı...", Toast.LENGTH_SHORT).show();
                tabClick = false;
                rlUyari.setVisibility(View.VISIBLE);
            } else {
                tutucu.removeAllViews();
                // Each entry is removed once its view is added, so the map holds no views
                // afterwards. HashMap order is undefined, so overlapping cards stack in no fixed
                // order.
                for (Iterator<Map.Entry<View, RelativeLayout.LayoutParams>> it = masaList.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<View, RelativeLayout.LayoutParams> entry = it.next();
                    View key = entry.getKey();
                    RelativeLayout.LayoutParams value = entry.getValue();
                    tutucu.addView(key, value);
                    it.remove();
                }
                tabClick = false;
                rlUyari.setVisibility(View.GONE);
            }
            prgRestoran.setVisibility(View.INVISIBLE);
        }

        @Override
        protected HashMap<View, RelativeLayout.LayoutParams> doInBackground(Integer... id) {
            return salonGetir(id[0], this.online);
        }
    }

    /**
     * Returns null only for a null list. An empty list gives an empty map, which onPostExecute
     * treats as a successful load of an empty salon. Each map key is an inflated card, and each
     * value holds its margins inside tutucu.
     */
    private HashMap<View, RelativeLayout.LayoutParams> setMasalar(final List<RestoranMasa> restoranMasaList) {
        // Objeleri bu map içerisine koyup döndüreceğiz.
        HashMap<View, RelativeLayout.LayoutParams> map = new HashMap<>();

        if (restoranMasaList == null) {
            return null;
        }

        for (final RestoranMasa masa : restoranMasaList) {
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            String screenSize = Tools.getScreenSize(GarsonLarge.this);
            Double zoom = 0.0, sol = 0.0, ust = 0.0;
            // A positive RESTORAN_ORAN setting sets the zoom directly. Otherwise the zoom defaults
            // by screen bucket. For example, on a "large" screen with the setting "0", zoom is
            // 1.7, so a table with my_sol 100, my_ust 40 and my_genislik 60 gets margins of 170
            // and 68 and an image width of 102.
            Double oran = Tools.toDouble(WebpossAyar.get(WebpossAyar.RESTORAN_ORAN, "0"));

            // For any size string other than these four, zoom stays 0.0. Every card then sits at
            // margin 0,0 and its image width is 0.
            switch (screenSize) {
                case "xlarge":
                    if (!(oran > 0)) {
                        oran = 1.5;
                    }
                    zoom = oran;
                    break;
                case "large":
                    if (!(oran > 0)) {
                        oran = 1.7;
                    }
                    zoom = oran;
                    break;
                case "normal":
                    if (!(oran > 0)) {
                        oran = 2.0;
                    }
                    zoom = oran;
                    break;
                case "small":
                    if (!(oran > 0)) {
                        oran = 4.0;
                    }
                    zoom = oran;
                    break;
            }

            sol = masa.my_sol * zoom;
            ust = masa.my_ust * zoom;

            // Left and top margins inside the RelativeLayout place each card absolutely from the
            // top-left corner. intValue truncates, so 67.9 becomes 67.
            imgParams.setMargins(sol.intValue(), ust.intValue(), 0, 0);
            final View custom_view = View.inflate(GarsonLarge.this, R.layout.adapter_masayerlesim, null);
            TextView txtMasaAdi = (TextView) custom_view.findViewById(R.id.txtMasaAdi);
            TextView txtToplam = (TextView) custom_view.findViewById(R.id.txtToplam);
            TextView txtGecikme = (TextView) custom_view.findViewById(R.id.txtGecikme);
            TextView txtPersonel = (TextView) custom_view.findViewById(R.id.txtPersonel);
            TextView txtHazirSiparisler = (TextView) custom_view.findViewById(R.id.txtHazirSiparisler);
            RelativeLayout imgTutucu = (RelativeLayout) custom_view.findViewById(R.id.imgTutucu);
            CardView cvRestoran = (CardView) custom_view.findViewById(R.id.cvRestoran);
            if (this.aktifCari == masa.my_carino) {
                cvRestoran.setCardBackgroundColor(getResources().getColor(R.color.md_green_200));
            }

            // A table with an order in state "P" is drawn at half opacity.
            if (masa.siparis_var && (masa.bl_durum.equalsIgnoreCase("P"))) {
                cvRestoran.setAlpha(0.5f);
            }

            // When SIFRE_KONTROL is on, the entered password picks the staff number passed to
            // masaGetir as garson_id. When it is off, garson_id is 0.
            cvRestoran.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean sifreControl = prefs.getBoolean(WebpossAyar.SIFRE_KONTROL, false);
                    if (sifreControl == true) {
                        final Numpad numpad = new Numpad();
                        numpad.setTypePassword(true);
                        numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                            @Override
                            public void onEnter(String res) {
                                SQLiteDatabase db = new DatabaseHelper(GarsonLarge.this).getReadableDatabase();
                                // The password is passed as a bound argument. If several staff
                                // rows share the same password, the first row returned supplies
                                // ps_no.
                                Cursor cursor = db.rawQuery("SELECT ps_no FROM tbpersonel WHERE ps_satissifre = ?", new String[]{res});
                                if (cursor.moveToFirst()) {
                                    int personel_id = cursor.getInt(cursor.getColumnIndex("ps_no"));
                                    masaGetir(masa, personel_id);
                                } else {
                                    Toast.makeText(GarsonLarge.this, "Yanlış şifre girdiniz.", Toast.LENGTH_SHORT).show();
                                }
                                cursor.close();
                                db.close();
                            }

                            @Override
                            public void onClose() {
                            }
                        });
                        numpad.show(getSupportFragmentManager(), "Numpad");
                    } else {
                        masaGetir(masa, 0);
                    }
                }
            });

            ImageView imgMasa = new ImageView(this);
            Drawable res = new RestoranMasa(this).iconSec(masa);
            Drawable d = new RestoranMasa(this).iconSec(masa);
            imgMasa.setImageDrawable(d);
            // The rotation is applied to the whole card, so the name and totals rotate together
            // with the table image.
            cvRestoran.setRotation(masa.my_dondur);
            Log.d(TAG, String.valueOf(res.getMinimumHeight() + "," + res.getMinimumWidth()));

            RelativeLayout.LayoutParams imgMasaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgMasa.setAdjustViewBounds(true);
            imgMasa.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Only the width is scaled. With adjustViewBounds and a WRAP_CONTENT height, the image
            // keeps the drawable's aspect ratio.
            imgMasaParams.width = (int) (masa.my_genislik * zoom);

            imgTutucu.addView(imgMasa, imgMasaParams);

            if (masa.siparis_var) {
                txtToplam.setText(String.format("%s %s", Tools.decimalFormat(masa.toplam, Tools.getFormat(Tools.TUTAR_ONDALIK)), masa.paraSimge));
                // gecikme holds minutes as text and is shown only when it parses to a positive
                // number. Integer.valueOf throws on non-numeric text.
                if (!TextUtils.isEmpty(masa.gecikme) && Integer.valueOf(masa.gecikme) > 0) {
                    txtGecikme.setText(String.format("%s DK", masa.gecikme));
                } else {
                    txtGecikme.setVisibility(View.GONE);
                }
                txtPersonel.setText(masa.personel);
                txtHazirSiparisler.setText(masa.hazirSiparisler);
            } else {
                txtToplam.setVisibility(View.GONE);
                txtGecikme.setVisibility(View.GONE);
                txtPersonel.setVisibility(View.GONE);
            }

            // Move and merge are offered only for tables that have an order.
            if (masa.siparis_var) {
                cvRestoran.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The popup opens if the user has either permission. Each menu item then
                        // checks its own permission again, so a user who has only one of them is
                        // stopped at the other item.
                        if (Tools.personelizin(1591) != 0 || Tools.personelizin(1710) != 0) {
                            final PopupMenu menu = new PopupMenu(GarsonLarge.this, view);
                            menu.getMenuInflater().inflate(R.menu.popup_masa, menu.getMenu());
                            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    // The dialog works on this table's order bl_id. Its listener
                                    // reloads the active salon once the dialog reports back.
                                    RestoranMasalar restoranMasalar = new RestoranMasalar();
                                    restoranMasalar.setSiparisNo(masa.bl_id);
                                    restoranMasalar.setOnline(true);
                                    restoranMasalar.setListener(() -> {
                                        SalonAsync asyncTask = new SalonAsync();
                                        asyncTask.setOnline(true);
                                        asyncTask.execute(aktifSalon);
                                    });
                                    boolean show = false;
                                    // Any item other than tasi is handled as a merge.
                                    if (menuItem.getItemId() == R.id.tasi) {
                                        if (Tools.personelizin(1591) != 0) {
                                            restoranMasalar.setMasaIslem(RestoranMasalar.MasaIslem.TASI);
                                            show = true;
                                        } else {
                                            Toast.makeText(GarsonLarge.this, "Taşıma yetkiniz yok.", Toast.LENGTH_SHORT).show();
                                            show = false;
                                        }
                                    } else {
                                        if (Tools.personelizin(1710) != 0) {
                                            restoranMasalar.setMasaIslem(RestoranMasalar.MasaIslem.BIRLESTIR);
                                            show = true;
                                        } else {
                                            Toast.makeText(GarsonLarge.this, "Birleştirme yetkiniz yok.", Toast.LENGTH_SHORT).show();
                                            show = false;
                                        }
                                    }
                                    if (show) {
                                        restoranMasalar.show(getSupportFragmentManager(), "Masalar");
                                    }

                                    return true;
                                }
                            });
                            menu.show();
                        } else {
                            Toast.makeText(GarsonLarge.this, "Taşıma ve birleştirme yetkiniz yok.", Toast.LENGTH_SHORT).show();
                            // Returning false leaves the long press unconsumed, so lifting the
                            // finger can still run the card's click handler.
                            return false;
                        }
                        return true;
                    }
                });
            }

            txtMasaAdi.setText(masa.my_adi);

            map.put(custom_view, imgParams);
        }
        return map;
    }

    /**
     * A non-cancelable progress dialog blocks input until the lock check for the table's my_carino
     * returns. A response containing "personel" means another user is editing the document, so
     * only a toast is shown. Otherwise the basket screen opens with the server's belgeNo.
     */
    public void masaGetir(final RestoranMasa masa, final int garson_id) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Kontrol ediliyor...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new RestoranMasa(Kullanici.getContext()).masaControlRequest(masa.my_carino, new OkHttpConnect.OnCallback() {
            @Override
            public void onResponse(JSONObject json) {
                progressDialog.dismiss();
                // optInt returns 0 when belgeNo is missing, and that 0 is then passed as bl_id.
                int masaId = json.optInt("belgeNo");
                if (json.has("personel")) {
                    // The toast is posted through runOnUiThread.
                    runOnUiThread(() -> {
                        Toast.makeText(Kullanici.getContext(), "Belge " + json.optString("personel") + " kullanıcısı tarafından düzenlenmektedir.", Toast.LENGTH_SHORT).show();
                    });
                } else {
                    Intent sepetIntent = new Intent(GarsonLarge.this, GarsonSepetLarge.class);
                    sepetIntent.putExtra("bl_id", masaId);
                    sepetIntent.putExtra("garson_id", garson_id);
                    sepetIntent.putExtra("online", masa.online);
                    sepetIntent.putExtra("my_adi", masa.my_adi);
                    sepetIntent.putExtra("my_carino", masa.my_carino);
                    sepetIntent.putExtra("my_id", masa.my_id);
                    startActivity(sepetIntent);
                }
            }

            @Override
            public void onError(IOException e) {
                progressDialog.dismiss();
                Intent sepetIntent = new Intent(GarsonLarge.this, GarsonSepetLarge.class);
                sepetIntent.putExtra("bl_id", masa.bl_id);
                sepetIntent.putExtra("garson_id", garson_id);
                sepetIntent.putExtra("online", masa.online);
                sepetIntent.putExtra("my_adi", masa.my_adi);
                sepetIntent.putExtra("my_carino", masa.my_carino);
                sepetIntent.putExtra("my_id", masa.my_id);
                startActivity(sepetIntent);
            }
        });
    }

    /**
     * Runs on SalonAsync's background thread. The notification sound plays at most once per call,
     * so with the minute refresh it repeats every minute while the user still has a ready order.
     */
    public HashMap<View, RelativeLayout.LayoutParams> salonGetir(int id_salon, boolean online) {
        List<RestoranMasa> masaList;
        RestoranMasa masalar = new RestoranMasa(GarsonLarge.this);
        if (online == true) {
            masaList = masalar.getMasaListOnline(id_salon, RestoranMasa.MasaDurum.TUMU);
        } else {
            masaList = masalar.getMasaList(id_salon, RestoranMasa.MasaDurum.TUMU);
        }
        int personel_id = Kullanici.getNo();
        boolean hasReady = false;
        try {
            // Iterating a null list throws NullPointerException, which is caught here. setMasalar
            // then returns null, and the UI shows the warning.
            for (RestoranMasa masa : masaList) {
                // The first table with ready orders owned by the logged-in staff number is enough,
                // so the loop stops there.
                if ((masa.hazirSiparisSayisi > 0) && (Integer.parseInt(masa.personel_id) == personel_id)) {
                    hasReady = true;
                    break;
                }
            }
        } catch (NullPointerException e) {
            Log.d("***", "masa listesi null");
        }
        // Oturumdaki personelin hazır siparişi varsa bildirim sesi çalınır.
        if (hasReady) {
            // Ringtone failures are only printed, so the table list is still built and returned.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(Kullanici.getContext(), notification);
                r.play();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return setMasalar(masaList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                exit();
                break;
            case R.id.yenile:
                // This is ignored while a load is running. Salon ids are expected to be positive,
                // so aktifSalon of 0 means no salon has been chosen yet.
                if (!tabClick) {
                    if (aktifSalon > 0) {
                        SalonAsync asyncTask = new SalonAsync();
                        asyncTask.setOnline(true);
                        asyncTask.execute(aktifSalon);
                    } else {
                        Toast.makeText(getApplicationContext(), "Salon seçiniz.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.screenSaver:
                // Starts the lock screen with the "garson" marker and closes this screen. As the
                // last case, it needs no break.
                Intent screenLockActivity = new Intent(GarsonLarge.this, ScreenLock.class);
                screenLockActivity.putExtra("screenLockValue", "garson");
                startActivity(screenLockActivity);
                finish();
        }

        // Every item, including the ones handled above, also reaches the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.garson_masa_menu, menu);
        return true;
    }

    /**
     * Back goes through the same confirmation as the home button.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Only "Evet" finishes the activity. "Hayır" has a null listener, so it just dismisses the
     * dialog.
     */
    public void exit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Çıkmak istiyor musunuz?").setTitle("Uyarı");

        dialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        dialog.setNegativeButton("Hayır", null);
        dialog.create().show();
    }

}
