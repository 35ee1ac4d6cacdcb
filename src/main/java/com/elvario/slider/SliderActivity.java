/*
 * Runs a full-screen customer display that cycles through slide images and, when the local HTTP
 * listener receives a request, swaps the slides for a price panel showing the current item, its
 * price, the basket lines and the total. Slide image strings come from the session cache or, when
 * none are cached or a refresh is asked for, from a remote transfer call. startSlider hands these
 * strings to a ViewPager that mHandler advances every five seconds. Requests reach this screen
 * through the shared SliderServer listener and are posted to the main thread, where a 60-second
 * runnable brings the slides back once updates stop. Leaving the screen requires a staff password
 * checked against the local personnel table.
 */
package com.elvario.slider;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.elvario.LoginActivity;
import com.elvario.R;
import com.elvario.adapters.SliderAdapter;
import com.elvario.database.DatabaseHelper;
import com.elvario.dialogs.Numpad;
import com.elvario.models.SliderSepet;
import com.elvario.models.Urun;
import com.elvario.modules.DokunmatikSatis;
import com.elvario.modules.FiyatGoster;
import com.elvario.modules.Garson;
import com.elvario.modules.GarsonLarge;
import com.elvario.modules.Restoran;
import com.elvario.utils.Connect;
import com.elvario.utils.CustomRecycler;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderActivity extends AppCompatActivity {
    ViewPager mViewPager;
    private TextView txtUrunAdi,txtFiyat,txtToplam;
    private RecyclerView mListView;
    /**
     * Replaced by a new adapter on every incoming basket, so the list always shows only the latest
     * request's lines.
     */
    private CustomRecycler<SliderSepet,SliderSepetView> mAdapter;

    /**
     * Drives the auto-advance loop; startSlider and onDestroy clear it so that at most one loop is
     * pending.
     */
    private Handler mHandler = new Handler();
    /**
     * Last page reported by onPageSelected, whether it came from a swipe or from the auto-advance;
     * the loop reads it to choose the next page.
     */
    private int mActiveSlider = 0;
    private ProgressDialog progressDialog;
    RelativeLayout rlFiyat;

    /**
     * Set to true after a payment request and reset to false by every later request, so a pending
     * 10-second check only returns to the slides if no newer request has cleared it.
     */
    boolean receiveComplete = false;
    private boolean receiveStart = false;

    /*****************************fiyat goster workers**************************************/
    private EditText mBarcodeText;

    private static final int MYPORT = 6060;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slider);
        // Called directly so that the fullscreen flags apply at once instead of waiting for the
        // first focus event.
        onWindowFocusChanged(true);

        boolean fiyatGoster=false;
        Bundle extra = getIntent().getExtras();
        // With no extras, or without the flag, the barcode field stays hidden.
        if(extra!=null) {
            if(extra.getBoolean("fiyatGoster",false)) {
                fiyatGoster=true;
            }
        }
        mViewPager = findViewById(R.id.container);
        mBarcodeText = (EditText) findViewById(R.id.barcode);
        if(fiyatGoster) {
            mBarcodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    Tools.klavyeKapat(SliderActivity.this,view);
                }
            });
            mBarcodeText.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Tools.klavyeKapat(SliderActivity.this,v);
                    // Only the key-down of Enter triggers a lookup, so one scan ending in Enter
                    // gives one lookup, not two.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        Tools.focus(mBarcodeText);
                        Log.d("barcode",mBarcodeText.getText().toString());

                        FiyatGoster.UrunBul mBulUrun = new FiyatGoster.UrunBul(SliderActivity.this, mBarcodeText.getText().toString());
                        Urun mUrun;
                        // A null result opens no screen; the field is cleared either way so the
                        // next scan starts empty.
                        if( (mUrun = mBulUrun.ara())!=null){
                            Intent intent = new Intent(SliderActivity.this, FiyatGoster.class);
                            intent.putExtra("urun", mUrun.ur_no);
                            intent.putExtra("barcode", mBarcodeText.getText().toString());
                            startActivity(intent);
                        }
                        mBarcodeText.setText("");
                    }
                    // Returning false lets other keys still reach the field, so scanned characters
                    // are typed into it.
                    return false;
                }
            });
            mBarcodeText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Tools.klavyeKapat(SliderActivity.this,view);
                    return false;
                }
            });
            Tools.klavyeKapat(SliderActivity.this,mBarcodeText);

        }else{
            mBarcodeText.setVisibility(View.GONE);
        }

        // r returns the display to the slides; each request removes it and posts it again 60
        // seconds later, so the price panel stays up until a full minute passes with no request.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                rlFiyat.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
                receiveStart = false;
            }
        };
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Yükleniyor");

        txtUrunAdi = (TextView) findViewById(R.id.txtUrunAdi);
        txtFiyat = (TextView) findViewById(R.id.txtFiyat);
        txtToplam = (TextView) findViewById(R.id.txtToplam);
        mListView  = (RecyclerView) findViewById(R.id.listView);
        rlFiyat = findViewById(R.id.rlFiyat);
        final Handler socketHandler = new Handler();
        // Replaces any listener set earlier on the singleton; on first use getInstance also
        // creates and starts the server.
        SliderServer.getInstance(this).setListener(new SliderServer.OnSliderServerListener() {
            @Override
            public void onResponse(final JsonObject request, AsyncHttpServerResponse response) {
                // socketHandler was created on the thread running onCreate, so posting to it moves
                // every view change onto the main looper.
                socketHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each request must carry ur_adi, ur_fiyat, ur_doviz, sepet and toplam;
                        // the values are read as strings.
                        String urunAdi = request.get("ur_adi").getAsString();
                        String urunFiyat = request.get("ur_fiyat").getAsString();
                        String urunDoviz = request.get("ur_doviz").getAsString();
                        // sepet may come as a JSON array, which is turned back into text, or as a
                        // plain string, so SliderSepet.getList always receives a string.
                        String sepet = request.get("sepet").isJsonArray() ? request.get("sepet").getAsJsonArray().toString() : request.get("sepet").getAsString();
                        String toplam = request.get("toplam").getAsString();
                        // The total is updated for every request, including ones that only switch
                        // back to the slides.
                        txtToplam.setText(String.format("%s", toplam));
                        receiveComplete = false;
                        handler.removeCallbacks(r);
                        // The item name "slider", in any case, is a command to show the slides
                        // rather than a product.
                        if (urunAdi.equalsIgnoreCase("slider")) {
                            rlFiyat.setVisibility(View.GONE);
                            mViewPager.setVisibility(View.VISIBLE);
                        } else {
                            rlFiyat.setVisibility(View.VISIBLE);
                            mViewPager.setVisibility(View.GONE);

                            txtUrunAdi.setText(urunAdi);
                            txtFiyat.setText(String.format("%s %s", urunFiyat, urunDoviz));
                            adapterOlustur(SliderSepet.getList(sepet));
                            // A name containing "ÖDEME" marks a payment step: the panel returns to
                            // the slides after 10 seconds unless a newer request arrives first.
                            // Example: a payment request at t=0 sets the flag; a normal item at
                            // t=4 clears it, so the check at t=10 leaves the panel shown.
                            if(urunAdi.indexOf("ÖDEME")>=0){
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if(receiveComplete){
                                                    rlFiyat.setVisibility(View.GONE);
                                                    mViewPager.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        },
                                        10000);
                                // Setting the flag after posting is enough, because the delayed
                                // check runs later on this same thread.
                                receiveComplete = true;
                            }
                        }
                        // Posted again on every request, after the earlier copy was removed above,
                        // so only one timeout is pending.
                        handler.postDelayed(r, 60000);
                    }
                });
            }
        });

        // false prefers the cached slide list, so the network is used only when nothing has been
        // cached yet.
        createSlider(false);
        progressDialog.setCancelable(false);
    }
    /**
     * Builds a new adapter and layout manager on each call, so rows from an earlier basket are
     * never kept.
     */
    private void adapterOlustur(List<SliderSepet> list) {
        mAdapter = new CustomRecycler<SliderSepet, SliderSepetView>(new CustomRecycler.Adapter<SliderSepet, SliderSepetView>() {
            @Override
            public void onBindViewHolder(SliderSepetView mTransactionView, SliderSepet mData, int position) {
                // The model object itself is shortened to 15 characters. Example: "Karışık Pizza
                // Büyük" becomes "Karışık Pizza B".
                if(mData.urunAdi.length()>15)mData.urunAdi=mData.urunAdi.substring(0,15);
                mTransactionView.txtUrun.setText(mData.urunAdi+" x "+mData.adet);
                mTransactionView.txtTutar.setText(Tools.decimalFormat(mData.tutar,null));
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_slider_sepet_list, parent, false);
                return new SliderSepetView(view);
            }
        });

        mListView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setDatas(list);
        mListView.setAdapter(mAdapter);
    }

    /**
     * guncelle=true forces a server fetch even when a cache exists; the dialog shown first is
     * hidden on every success and failure path.
     */
    public void createSlider(boolean guncelle) {
        progressDialog.show();
        final List<String> datas = new ArrayList<>();
        final Session mSession = new Session(this);

        // A null default means nothing has been cached yet.
        Set<String> hashSet = mSession.getStringSet("sliders", null);

        if (hashSet != null && !guncelle) {
            // A set has no defined order and merges duplicates, so cached slides can play in a
            // different order from the fetched list.
            ArrayList<String> list = new ArrayList<>(hashSet);
            startSlider(list);
            progressDialog.hide();
        } else {
            Connect mConnect = new Connect(this, new Connect.ConnectInterface() {
                @Override
                public void onComplete(JSONObject cikis) {

                    // Sonuc is parsed as an integer, and any value above zero counts as success.
                    if (Integer.parseInt(Tools.jsonGet("Sonuc", cikis)) > 0) {
                        try {
                            // Base64 holds JSON text whose keys are file names; only keys
                            // containing ".jpg" or ".png" are kept, and their values become the
                            // slide strings. Example: "kampanya.png" is kept and "liste.txt" is
                            // skipped.
                            final JSONObject json = new JSONObject(Tools.jsonGet("Base64", cikis));
                            Iterator<?> keys = json.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                if (key.contains(".jpg") || key.contains(".png")) {
                                    String deger = json.getString(key);
                                    datas.add(deger);
                                }
                            }

                            // The set is only for storage; this session's slides use the list in
                            // the order it was parsed.
                            Set<String> set = new HashSet<>(datas);
                            mSession.putStringSet("sliders", set);
                            mSession.commit();
                            startSlider(datas);
                            progressDialog.hide();

                        } catch (JSONException e) {
                            Toast.makeText(SliderActivity.this, "Slider yüklenemedi. Resimler eklenmemiş olabilir.", Toast.LENGTH_LONG).show();
                            progressDialog.hide();
                        }

                    } else {
                        Toast.makeText(SliderActivity.this, "Slider yüklenemedi. Resimler eklenmemiş olabilir.", Toast.LENGTH_LONG).show();
                        progressDialog.hide();
                    }

                }

                @Override
                public void onError(String error) {
                    Toast.makeText(SliderActivity.this, "Slider yüklenemedi. " + error, Toast.LENGTH_LONG).show();
                    progressDialog.hide();
                }
            });
            mSession.getString("token", "");
            // The reply arrives later through onComplete or onError above, and both hide the
            // dialog.
            mConnect.setParams("transfer", "transfer", "webPosSliderAl", null, null);
            mConnect.requestStart();
        }
    }

    public void startSlider(List<String> datas) {

        // Clears any earlier advance loop so that a refresh does not make the pages advance twice
        // as often.
        mHandler.removeCallbacksAndMessages(null);
        final SliderAdapter mSliderAdapter = new SliderAdapter(this, datas, mViewPager);
        mViewPager.setPageTransformer(true, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.DEPTH));
        mViewPager.setAdapter(mSliderAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mActiveSlider = position;
                // Reapplies the fullscreen flags on every page change.
                onWindowFocusChanged(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Every five seconds this moves to the next page and wraps to page 0 after the last one.
        // Example: with 3 slides on page 2, 2 < 2 is false, so it jumps to 0.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int getCount = mSliderAdapter.getCount();
                if (mActiveSlider < getCount - 1)
                    mViewPager.setCurrentItem(mActiveSlider + 1, true);
                else
                    mViewPager.setCurrentItem(0, true);
                // Reposts itself, so the loop runs until mHandler's callbacks are removed.
                mHandler.postDelayed(this, 5 * 1000);
            }
        }, 5 * 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Overwrites _satir with _gelen starting at index _baslangic without changing its length, and
     * drops characters past the end. Example: ("ABCDEF","xy",2) gives "ABxyEF", and
     * ("ABCD","xyz",2) gives "ABxy".
     */
    public String str_insert(String _satir, String _gelen, int _baslangic) {
        StringBuilder sb = new StringBuilder();
        sb.append(_satir);
        for (int i = 0; i < _satir.length() && i - _baslangic != _gelen.length(); i++) {
            if (i >= _baslangic) {
                char c = _gelen.charAt(i - _baslangic);
                sb.setCharAt(i, c);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        // Stops the advance loop so it cannot move a pager that belongs to a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // The server outlives the screen; its listener set in onCreate is released here.
        SliderServer.getInstance(this).setListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Menu choices are matched by their title text, so each title must equal one of these
        // strings exactly.
        if (item.getTitle().equals("Güncelle")) {
            createSlider(true);
        } else if (item.getTitle().equals("Yeniden Başlat")) {
            // The replacement instance is started 2 seconds after this one finishes, through a
            // Handler posted from here.
            finish();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent starter = new Intent(SliderActivity.this, SliderActivity.class);
                    startActivity(starter);
                }
            }, 2000);
        } else if (item.getTitle().equals("Kasa")) {
            // The screen opens only when Tools.personelizin returns 1 for the given code; any
            // other value shows a toast.
            if (Tools.personelizin(1603)==1) {
                Intent intent = new Intent(getApplicationContext(), Restoran.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Kasa yetkiniz yok.", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getTitle().equals("Garson")) {
            if (Tools.personelizin(1588)==1) {
                // Small and normal screens get Garson, and every other size gets GarsonLarge.
                if(Tools.getScreenSize(this).equalsIgnoreCase("small") || Tools.getScreenSize(this).equalsIgnoreCase("normal")) {
                    Intent intent = new Intent(getApplicationContext(), Garson.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getApplicationContext(), GarsonLarge.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, "Garson yetkiniz yok.", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getTitle().equals("Kullanıcı Değiştir")) {
            // Clears the stored session before going back to the login screen.
            Session session = new Session(getApplicationContext());
            session.clear();
            session.commit();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (item.getTitle().equals("Dokunmatik Satış")) {
            if (Tools.personelizin(1580)==1) {
                Intent intent = new Intent(getApplicationContext(), DokunmatikSatis.class);
                startActivityForResult(intent, 5);
            } else {
                Toast.makeText(this, "Dokunmatik Satış için yetkiniz yok.", Toast.LENGTH_SHORT).show();
            }
        }

        // Every path also passes the item on to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; a password numpad opens, and the activity finishes only
        // when some personnel row has a matching ps_satissifre.
        Numpad mNumpad = new Numpad();
        mNumpad.setTypePassword(true);
        mNumpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
            @Override
            public void onEnter(String passs) {
                DatabaseHelper mHelper = new DatabaseHelper(SliderActivity.this);
                SQLiteDatabase mDB = mHelper.getReadableDatabase();
                // The entered text is passed as a bound argument, not joined into the SQL.
                Cursor cursor = mDB.rawQuery("SELECT ps_no FROM tbpersonel WHERE ps_satissifre = ?", new String[]{passs});
                if (cursor.moveToFirst()) {
                    finish();
                } else {
                    Toast.makeText(SliderActivity.this, "Yanlış şifre girdiniz.", Toast.LENGTH_SHORT).show();
                }
                // The cursor and the helper are closed whether or not the password matched.
                cursor.close();
                mHelper.close();
            }

            @Override
            public void onClose() {

            }
        });
        mNumpad.show(getSupportFragmentManager(), "Numpad");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The platform clears HIDE_NAVIGATION on user interaction, so setting the flags again here
        // and on each page change hides the bars once more.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }
    /**
     * Holds the name and amount views of one basket row for the adapter built in adapterOlustur.
     */
    public class SliderSepetView extends RecyclerView.ViewHolder{
        public TextView txtUrun;
        public TextView txtTutar;
        public SliderSepetView(View itemView){
            super(itemView);
            txtUrun = (TextView) itemView.findViewById(R.id.txtUrun);
            txtTutar = (TextView) itemView.findViewById(R.id.txtTutar);
        }
    }
}
