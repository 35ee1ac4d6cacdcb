/*
 * Drives the work screen for one document passed in the intent: it loads that document's basket
 * rows from the server, lets the user confirm rows, and sets quantities by numpad, barcode text,
 * or a serial scale. Each confirmation or quantity change is sent through the SevkEtme API, and
 * the data string in the reply is shown as the total via setTutar. Barcode text submitted in the
 * search field runs adetArttir, then barkodOnay, then barcodeAdetArttir. Scale readings arrive on
 * the serial listener and update the row held in mUrun. mSevkiyatSepetList, mUrun, mArti and
 * tartStart are shared by these paths, and mSearchView exists only after onCreateOptionsMenu has
 * run.
 */
package com.elvario.online.sevkiyat.sevketme;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.dialogs.Numpad;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.Urun;
import com.elvario.online.sevkiyat.model.Sevkiyat;
import com.elvario.online.sevkiyat.model.SevkiyatSepet;
import com.elvario.online.sevkiyat.sevketme.adapter.SevkEtmeSepetAdapter;
import com.elvario.online.sevkiyat.sevketme.retrofit.SevkEtme;
import com.elvario.retrofit.Error;
import com.elvario.retrofit.Result;
import com.elvario.retrofit.RetrofitAPI;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.utils.CustomRecycler;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SevkEtmeSepetActivity extends AppCompatActivity {

    private static final String TAG = SevkEtmeSepetActivity.class.getName();

    /**
     * Assigned only in onCreateOptionsMenu. Code that changes its hint or focus, such as onTart,
     * the scale listener and onay's completion, relies on the menu having been created first.
     */
    private SearchView mSearchView;
    private CheckBox mChkOnayTumu;
    /**
     * Read from the intent extras under Sevkiyat.KEY. It supplies the document id for every server
     * request, plus the header texts and the currency shown next to the total.
     */
    private Sevkiyat mSevkiyat;
    private SevkEtme mSevkEtme;
    
    private SevkEtmeSepetAdapter mListAdapter;
    private RecyclerView mListView;
    private LinearLayoutManager mLinearLayoutManager;
    private ProgressDialog mProgressDialog;
    private TextView mTxtTutar, mTxtSevkTarihi, mTxtCari;
    private String mOlcut = "";
    /**
     * Full basket from the last successful load, while the adapter may show only a search subset.
     * It is null until the first load, and urunAra and adetArttir then return without doing
     * anything. It is put back into the adapter on close, collapse with an empty query, onayTumu
     * and barkodOnay.
     */
    private List<SevkiyatSepet> mSevkiyatSepetList;
    /**
     * Built from the TERAZI preference, which defaults to an empty string. It is opened in
     * onCreate and closed in onDestroy.
     */
    private SerialCommunicator mTerazi;
    /**
     * Volatile because the polling thread started by teraziOku reads it, while the UI and scale
     * listener clear it. Clearing it ends every polling loop.
     */
    private volatile boolean tartStart = false;

    /**
     * Row that the next positive scale reading is written to. onTart and adetArttir set it, and
     * nothing clears it, so later readings keep updating the same row.
     */
    private SevkiyatSepet mUrun;
    /**
     * Set by onTart. When true, the next non-reset barcodeAdetArttir adds the amount to the
     * current quantity instead of replacing it, and then clears the flag.
     */
    private boolean mArti = false;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sevk_etme_sepet);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Precondition: the launching intent must carry extras with a Sevkiyat under Sevkiyat.KEY;
        // this line reads them without any check.
        mSevkiyat = (Sevkiyat) getIntent().getExtras().getSerializable(Sevkiyat.KEY);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Sevketme");
        }

        mSevkEtme = RetrofitAPI.create(SevkEtme.class, this);

        // The adapter's binding callback hands each row straight back to the adapter's own
        // bindViewHolder. Only view creation, with its row layout, is defined here.
        mListAdapter = new SevkEtmeSepetAdapter(new CustomRecycler.Adapter<SevkiyatSepet, SevkEtmeSepetAdapter.SevkEtmeView>() {
            @Override
            public void onBindViewHolder(SevkEtmeSepetAdapter.SevkEtmeView holder, SevkiyatSepet item, int position) {
                mListAdapter.bindViewHolder(holder, item, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_sevketme_sepet_liste, parent, false);

                return new SevkEtmeSepetAdapter.SevkEtmeView(view);
            }
        });

        // Starts with an empty list, so that the null placeholder added by getSepetList has a list
        // to join.
        mListAdapter.setDatas(new ArrayList<>());

        mListView = (RecyclerView) findViewById(R.id.listView);
        // Caches up to 9999 off-screen row views, so scrolling back to a row normally reuses its
        // view instead of binding it again.
        mListView.setItemViewCacheSize(9999);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mListView.setAdapter(mListAdapter);
        mListView.setLayoutManager(mLinearLayoutManager);

        mTxtTutar = (TextView) findViewById(R.id.txtTutar);
        mTxtSevkTarihi = (TextView) findViewById(R.id.txtSevkTarihi);
        mTxtCari = (TextView) findViewById(R.id.txtCari);

        mTxtSevkTarihi.setText(Html.fromHtml(String.format("<b>Sevk Tarihi: </b>%s", mSevkiyat.getSevkTarih())));
        mTxtCari.setText(mSevkiyat.getCariAdi());
        if (!TextUtils.isEmpty(mSevkiyat.getCariSube())) {
            mTxtCari.append(Html.fromHtml(String.format("<b><font color=#EF9A9A>&nbsp;(%s)</font></b>", mSevkiyat.getCariSube())));
        }
        // The basket load and the total request are separate server calls; each updates its own
        // part of the screen when it completes.
        getSepetList(mSevkiyat);

        tutarHesapla();

        mListAdapter.setOnClickListener(new SevkEtmeSepetAdapter.OnClickListener() {

            @Override
            public void onReset(SevkiyatSepet _sekiyatSepet, int position) {
                // Reset sets the quantity to 0 locally first, then sends 0 to the server. The
                // total is refreshed only when the reply code is 1.
                _sekiyatSepet.setSevkEdilecekAdet(0.00);
                mListAdapter.set(position, _sekiyatSepet);

                Call call = mSevkEtme.adetAl(mSevkiyat.getBelgeId(), _sekiyatSepet.getSepetNo(), 0.00);
                new RetrofitAPI<Result>(call, new RetrofitAPI.OnCallListener<Result>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(Result data) {
                        if (data.getCode() == 1) {
                            setTutar(data.getData());
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        Tools.bildirim(SevkEtmeSepetActivity.this, "Hata oluştu.", Toast.LENGTH_SHORT, 0);
                    }
                }).call();
            }

            @Override
            public void onTart(SevkiyatSepet _sekiyatSepet, int position, boolean arti) {

                // Only confirmed rows can be weighed. The row and the add flag are stored so that
                // the scale listener knows which row to update and how.
                if (!_sekiyatSepet.isOnay())
                    return;

                mListAdapter.set(position, _sekiyatSepet);

                mUrun = _sekiyatSepet;
                mSearchView.setQueryHint("Tartılıyor...");

                mArti = arti;
                teraziOku();
            }

            @Override
            public void onClick(SevkiyatSepet _sekiyatSepet, int position) {
                adetAl(_sekiyatSepet, position);
            }

            @Override
            public void onChecked(SevkEtmeSepetAdapter.SevkEtmeView holder) {
                onay(holder);
            }
        });

        mChkOnayTumu = (CheckBox) findViewById(R.id.chkOnayTumu);
        mChkOnayTumu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read after the click, so it is the new state that gets sent for the
                // whole basket.
                onayTumu(mChkOnayTumu.isChecked());
            }
        });

        mProgressDialog = new ProgressDialog(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SerialCommunicatorFactory factory = new SerialCommunicatorFactory();
        // Scale callback. It parses each received string with Tools.densiParse and ignores
        // readings of zero or less, so polling continues until a positive weight arrives.
        mTerazi = factory.factory(prefs.getString(WebpossAyar.TERAZI,""), new SerialCommunicator.CommunicatorListener() {
            @Override
            public void onReceive(String data, SerialCommunicator communicator) {

                final double miktar = Tools.densiParse(data);

                if (miktar > 0) {

                    if (mUrun != null) {

                        // The position is looked up again on each reading because a search filter
                        // may have changed the list since the row was chosen.
                        int position = mListAdapter.getPosition(mUrun);

                        // With mArti false, a reading of 0.750 sets the row to 0.750. With mArti
                        // true and a current quantity of 1.5, it sets 2.25.
                        barcodeAdetArttir(mUrun, miktar, position);
                    }

                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(SevkEtmeSepetActivity.this, notification);
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clearing the flag stops the polling loop in teraziOku, and the search hint
                    // goes back from the weighing hint.
                    tartStart = false;
                    mSearchView.setQueryHint("Arama...");
                }
            }
        });

        // The port is opened only if it is not already open. On failure only a toast is shown;
        // teraziOku then never starts polling because isOpen is false.
        if (!mTerazi.isOpen())
            if (!mTerazi.open()) {
                Toast.makeText(this, "Teraziye Bağlanılamadı.", Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Loads the basket rows for the given document. While the request runs, a null item is
     * appended as a placeholder row, and it is removed as the last item on both completion and
     * error.
     */
    private void getSepetList(Sevkiyat _sevkiyat) {

        Call<List<SevkiyatSepet>> call = mSevkEtme.sepetListe(_sevkiyat.getBelgeId());
        new RetrofitAPI<List<SevkiyatSepet>>(call, new RetrofitAPI.OnCallListener<List<SevkiyatSepet>>() {
            @Override
            public void onStart() {
                mListAdapter.add(null);
            }

            @Override
            public void onComplete(List<SevkiyatSepet> data) {
                mListAdapter.remove(mListAdapter.getItemCount() - 1);
                if (data != null) {
                    // The loaded list becomes the full basket that searches and filter resets
                    // refer back to.
                    mSevkiyatSepetList = data;
                    mListAdapter.setDatas(data);
                    tumuCheckKontrol(data);
                }
            }

            @Override
            public void onError(Error error) {
                // Error status 1 closes the screen; any other error is shown as a toast and the
                // screen stays open.
                if (error.status() == 1) {
                    finish();
                }
                else {
                    Toast.makeText(SevkEtmeSepetActivity.this, error.message(), Toast.LENGTH_SHORT).show();
                }
                mListAdapter.remove(mListAdapter.getItemCount() - 1);
            }
        }).call();
    }

    /**
     * Sets the select-all box from the given rows. It is checked only when every row is confirmed,
     * so an empty list (0 of 0) also leaves it checked.
     */
    private void tumuCheckKontrol(List<SevkiyatSepet> _list) {

        int onayli = 0;

        for (SevkiyatSepet sevkiyat : _list) {
            if (sevkiyat.isOnay())
                onayli++;
        }

        if (onayli == _list.size()) {
            mChkOnayTumu.setChecked(true);
        }
        else {
            mChkOnayTumu.setChecked(false);
        }
    }

    /**
     * Sends one row's new confirmation state, taken from its checkbox, and swaps the checkbox for
     * a progress view until the reply or error arrives.
     */
    private void onay(final SevkEtmeSepetAdapter.SevkEtmeView holder) {

        String json = "";
        Map<String,String> body = new HashMap<>();

        try {
            // The request body carries the JSON under "parameters" with "param_type" set to json.
            // The row is found from the holder's current adapter position.
            json = new JSONObject()
                    .putOpt("belgeno", mSevkiyat.getBelgeId())
                    .putOpt("durum", holder.chkOnay.isChecked())
                    .putOpt("urno", mListAdapter.getItem(holder.getAdapterPosition()).getSepetNo()).toString();
            body.put("parameters", json);
            body.put("param_type","json");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call call = mSevkEtme.onay(body);
        new RetrofitAPI<Result>(call, new RetrofitAPI.OnCallListener<Result>() {
            @Override
            public void onStart() {
                holder.chkProg.setVisibility(View.VISIBLE);
                holder.chkOnay.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onComplete(Result data) {
                if (data.getCode() == 1) {
                    // The reply's message is passed to checkAll on code 1 and to unCheckAll
                    // otherwise. The total and the select-all box are then refreshed from the
                    // adapter's rows.
                    mListAdapter.checkAll(data.getMessage());
                }
                else {
                    mListAdapter.unCheckAll(data.getMessage());
                }

                setTutar(data.getData());
                tumuCheckKontrol(mListAdapter.getDatas());

                holder.chkProg.setVisibility(View.INVISIBLE);
                holder.chkOnay.setVisibility(View.VISIBLE);

                // Focus goes back to the search field, so the next barcode text is typed there.
                mSearchView.requestFocusFromTouch();
            }

            @Override
            public void onError(Error error) {
                Toast.makeText(SevkEtmeSepetActivity.this, error.message(), Toast.LENGTH_SHORT).show();
                holder.chkProg.setVisibility(View.INVISIBLE);
                holder.chkOnay.setVisibility(View.VISIBLE);
            }
        }).call();
    }

    /**
     * Sets the confirmation of the whole basket with one request, with grup true and the document
     * id sent as urno.
     */
    private void onayTumu(boolean _durum) {

        // The full basket is shown again before the request, so the reply's checkAll or unCheckAll
        // acts on all rows rather than a search subset.
        mListAdapter.setDatas(mSevkiyatSepetList);

        String json = "";
        Map<String, String> body = new HashMap<>();
        try {
            json = new JSONObject()
                    .putOpt("durum", _durum)
                    .putOpt("belgeno", mSevkiyat.getBelgeId())
                    .putOpt("grup", true)
                    .putOpt("urno", mSevkiyat.getBelgeId()).toString();
            body.put("parameters", json);
            body.put("param_type","json");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call call = mSevkEtme.onay(body);
        new RetrofitAPI<Result>(call, new RetrofitAPI.OnCallListener<Result>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(Result data) {
                if (data.getCode() == 1) {
                    mListAdapter.checkAll(data.getMessage());
                }
                else {
                    mListAdapter.unCheckAll(data.getMessage());
                }

                setTutar(data.getData());
            }

            @Override
            public void onError(Error error) {
                Toast.makeText(SevkEtmeSepetActivity.this, error.message(), Toast.LENGTH_SHORT).show();
            }
        }).call();
    }

    /**
     * Opens a numpad for a confirmed row, prefilled with the current quantity at three decimals,
     * for example 1234.5 as 1,234.500.
     */
    private void adetAl(final SevkiyatSepet _sekiyatSepet, final int position) {

        if (!_sekiyatSepet.isOnay())
            return;

        Numpad numpad = new Numpad();
        numpad.setDefaultText(Tools.decimalFormat(_sekiyatSepet.getSevkEdilecekAdet(),"#,###,###,##0.000"));
        numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
            @Override
            public void onEnter(String result) {

                // An empty entry, or one above the ordered amount, is dropped silently. With an
                // ordered amount of 10, entering 12 changes nothing, while 10 is accepted.
                if (TextUtils.isEmpty(result))
                    return;

                final double adet = Tools.toDouble(result);
                if (adet > _sekiyatSepet.getSiparisAdet())
                    return;

                // The row is updated on screen before the server call. The reply only refreshes
                // the total, on code 1.
                _sekiyatSepet.setSevkEdilecekAdet(adet);
                mListAdapter.set(position, _sekiyatSepet);

                Call call = mSevkEtme.adetAl(mSevkiyat.getBelgeId(), _sekiyatSepet.getSepetNo(), adet);
                new RetrofitAPI<Result>(call, new RetrofitAPI.OnCallListener<Result>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(Result data) {
                        if (data.getCode() == 1) {
                            setTutar(data.getData());
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        Tools.bildirim(SevkEtmeSepetActivity.this,"Hata oluştu.", Toast.LENGTH_SHORT, 0);
                    }
                }).call();
            }

            @Override
            public void onClose() {

            }
        });
        numpad.show(getSupportFragmentManager(), "Numpad");
    }

    /**
     * Asks the server to run this operation for the whole document behind a non-cancelable
     * progress dialog. The total is updated from the reply's data whatever its code, and the
     * basket is reloaded after both success and error.
     */
    private void depolastir() {

        Call call = mSevkEtme.depolastir(mSevkiyat.getBelgeId());
        new RetrofitAPI<Result>(call, new RetrofitAPI.OnCallListener<Result>() {
            @Override
            public void onStart() {
                mProgressDialog.setMessage("Depo hareketleri oluşturuluyor...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            @Override
            public void onComplete(Result data) {
                if (data.getCode() == 1)
                    Tools.bildirim(SevkEtmeSepetActivity.this, "Depo hareket işlemi tamamlandı.", Toast.LENGTH_SHORT, 1);
                else
                    Tools.bildirim(SevkEtmeSepetActivity.this, "Depo hareket işlemi tamamlanamadı.", Toast.LENGTH_SHORT, 0);

                setTutar(data.getData());
                getSepetList(mSevkiyat);
                mProgressDialog.hide();
            }

            @Override
            public void onError(Error error) {
                Tools.bildirim(SevkEtmeSepetActivity.this, "Hata oluştu.", Toast.LENGTH_SHORT, 0);
                getSepetList(mSevkiyat);
                mProgressDialog.hide();
            }
        }).call();
    }

    /**
     * Same flow as depolastir, using the faturalastir endpoint with its own messages.
     */
    private void faturalastir() {
        Call call = mSevkEtme.faturalastir(mSevkiyat.getBelgeId());
        new RetrofitAPI<Result>(call, new RetrofitAPI.OnCallListener<Result>() {
            @Override
            public void onStart() {
                mProgressDialog.setMessage("Faturalaştırılıyor...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            @Override
            public void onComplete(Result data) {
                if (data.getCode() == 1)
                    Tools.bildirim(SevkEtmeSepetActivity.this,"Faturalaştırma işlemi tamamlandı.", Toast.LENGTH_SHORT, 1);
                else
                    Tools.bildirim(SevkEtmeSepetActivity.this,"Faturalaştırma işlemi tamamlanamadı.", Toast.LENGTH_SHORT, 0);

                setTutar(data.getData());
                getSepetList(mSevkiyat);
                mProgressDialog.hide();
            }

            @Override
            public void onError(Error error) {
                Tools.bildirim(SevkEtmeSepetActivity.this,"Hata oluştu.", Toast.LENGTH_SHORT, 0);
                getSepetList(mSevkiyat);
                mProgressDialog.hide();
            }
        }).call();
    }

    /**
     * Same flow as depolastir, using the irsaliyelestir endpoint with its own messages.
     */
    private void irsaliyelestir() {
        Call call = mSevkEtme.irsaliyelestir(mSevkiyat.getBelgeId());
        new RetrofitAPI<Result>(call, new RetrofitAPI.OnCallListener<Result>() {
            @Override
            public void onStart() {
                mProgressDialog.setMessage("İrsaliyeleştiriliyor...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            @Override
            public void onComplete(Result data) {
                if (data.getCode() == 1)
                    Tools.bildirim(SevkEtmeSepetActivity.this, "İrsaliyeleştirme işlemi tamamlandı.", Toast.LENGTH_SHORT, 1);
                else
                    Tools.bildirim(SevkEtmeSepetActivity.this, "İrsaliyeleştirme işlemi tamamlanamadı.", Toast.LENGTH_SHORT, 0);

                setTutar(data.getData());
                getSepetList(mSevkiyat);
                mProgressDialog.hide();
            }

            @Override
            public void onError(Error error) {
                Tools.bildirim(SevkEtmeSepetActivity.this, "Hata oluştu.", Toast.LENGTH_SHORT, 0);
                getSepetList(mSevkiyat);
                mProgressDialog.hide();
            }
        }).call();
    }

    /**
     * Fetches the current total for the document at startup. Replies with a code other than 1, and
     * errors, leave the total text unchanged.
     */
    private void tutarHesapla() {
        Call call = mSevkEtme.tutarHesapla(mSevkiyat.getBelgeId(), true);
        new RetrofitAPI<Result>(call, new RetrofitAPI.OnCallListener<Result>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(Result data) {
                if (data.getCode() == 1) {
                    setTutar(data.getData());
                }
            }

            @Override
            public void onError(Error error) {

            }
        }).call();
    }

    /**
     * Parses the server's data string with Tools.parseDouble and shows it, formatted by
     * Tools.decimalFormat, followed by the currency of the document's account.
     */
    private void setTutar(String _data) {
        double tutar = Tools.parseDouble(_data);
        mTxtTutar.setText(Html.fromHtml(String.format("<b>Tutar:</b> %s %s",Tools.decimalFormat(tutar, null), mSevkiyat.getCariDoviz())));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sevkiyat, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Every later use of mSearchView depends on this assignment.
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setFocusable(true);

        // When the field loses focus it asks for focus again, so text entered for barcode lookup
        // keeps landing in the query.
        mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus) {
                    Toast.makeText(SevkEtmeSepetActivity.this, "fcs", Toast.LENGTH_SHORT).show();
                } else {
                    mSearchView.requestFocusFromTouch();
                    Toast.makeText(SevkEtmeSepetActivity.this, "lost", Toast.LENGTH_SHORT).show();
                }
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding the search closes the soft keyboard instead of opening it.
                Tools.klavyeKapat(getBaseContext(), mSearchView);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing with an empty query brings back the full basket. A non-empty query
                // leaves the current subset shown.
                if (mSearchView.getQuery().toString().isEmpty()) {
                    mListAdapter.setDatas(mSevkiyatSepetList);
                }

                return true;
            }
        });


        // The search field is opened as soon as the menu is built, so it is ready for input
        // without a tap.
        searchItem.expandActionView();
        mSearchView.setQueryHint("Arama...");
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                String barkod = Tools.barcodeFix(s);
                // Text becomes a barcode only if, after Tools.barcodeFix, it is all digits and at
                // least 5 long. For example, 12345 is looked up as a barcode, while 1234 or ABC12
                // are searched as names.
                if (TextUtils.isDigitsOnly(barkod) && barkod.length() > 4) {
                    adetArttir(barkod);
                    // The query is cleared after a barcode lookup, so the next barcode starts in
                    // an empty field.
                    mSearchView.setQuery("", false);
                }
                else {
                    List<SevkiyatSepet> result = urunAra(s);
                    // A name search with no match keeps the current list rather than showing an
                    // empty one.
                    if (result != null && result.size() > 0) {
                        mListAdapter.setDatas(result);
                    }
                }
                // Returning false lets the SearchView carry out its default submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Closing the search clears both the hint and the query, and restores the full basket.
        ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.setQueryHint("");
                mSearchView.setQuery("", false);

                mListAdapter.setDatas(mSevkiyatSepetList);
            }
        });

        mSearchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, handled or not, is reported as consumed. Home goes through the same
        // exit confirmation as the back key.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                kapat();
                break;
            case R.id.depolastir:
                depolastir();
                break;
            case R.id.fatura:
                faturalastir();
                break;
            case R.id.irsaliye:
                irsaliyelestir();
                break;
        }

        return true;
    }

    /**
     * Returns rows whose name contains the query, using a case-sensitive substring match. An empty
     * query matches every row, and a null basket gives an empty list.
     */
    public List<SevkiyatSepet> urunAra(String _query) {
        List<SevkiyatSepet> search = new ArrayList<>();
        if (mSevkiyatSepetList == null)
            return search;

        for (SevkiyatSepet s : mSevkiyatSepetList) {
            if (s.getUrunAdi().indexOf(_query) > -1) {
                search.add(s);
            }
        }

        return search;
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag ends any polling thread before the scale is closed, and the progress
        // dialog is dismissed so it does not outlive the activity.
        super.onDestroy();
        tartStart = false;
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        mTerazi.close();
    }

    /**
     * Sets the weighing flag and, if the scale is open, starts a thread that writes a fixed
     * request to the scale every 250 ms until the flag is cleared. Each call starts its own
     * thread, and all such loops end together when the flag is cleared.
     */
    private void teraziOku() {
        tartStart = true;
        if (mTerazi != null && mTerazi.isOpen()) {
            // Poll the scale until a weight is received
            new Thread(() -> {
                while (tartStart) {
                    // The field is copied into a local variable, so that the null check and the
                    // write in one pass use the same object.
                    SerialCommunicator terazi = mTerazi;
                    if (terazi == null)
                        break;
                    terazi.write(";001R\r\n");
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Finds the first basket row whose barcode equals the given code, ignoring case, and stores it
     * as mUrun. Rows without a barcode are skipped, and if nothing matches a notification is
     * shown.
     */
    public void adetArttir(String _barkod) {

        if (mSevkiyatSepetList == null)
            return;

        for (SevkiyatSepet s : mSevkiyatSepetList) {
            if (s.getBarkod() != null && s.getBarkod().equalsIgnoreCase(_barkod)) {
                mUrun = s;
                barkodOnay(mUrun);

                // For rows whose unit is GRAMAJ, scale polling starts right away, and the row's
                // quantity then comes from the next positive reading.
                if (isBarcodeTypeGramaj(mUrun)) {
                    mSearchView.setQueryHint("Tartılıyor...");
                    teraziOku();
                }

                return;
            }
        }

        Tools.bildirim(this, "Barkod bulunamadı.", Toast.LENGTH_SHORT, 0);
    }

    /**
     * Brings the scanned row into view, confirms it on the server if needed, and then applies the
     * quantity rule or opens the numpad depending on the ua_barkod_pencere preference.
     */
    private void barkodOnay(final SevkiyatSepet _sepet) {

        // A negative position means the row is not in the shown list. The full basket is restored
        // and the position looked up again.
        int pos = mListAdapter.getPosition(_sepet);
        if (pos < 0) {
            // The scanned row is hidden by a filter, so the full basket is shown again.
            mListAdapter.setDatas(mSevkiyatSepetList);
            pos = mListAdapter.getPosition(_sepet);
        }
        final int position = pos;
        mListView.smoothScrollToPosition(position);

        // An unconfirmed row is first confirmed on the server, and the quantity step runs only
        // after the reply. In that case a non-GRAMAJ row is started at 1 rather than incremented.
        if (_sepet.isOnay() == false) {
            String json = "";
            Map<String, String> body = new HashMap<>();

            try {
                json = new JSONObject()
                        .putOpt("belgeno", mSevkiyat.getBelgeId())
                        .putOpt("durum", true)
                        .putOpt("urno", _sepet.getSepetNo()).toString();
                body.put("parameters", json);
                body.put("param_type", "json");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Call call = mSevkEtme.onay(body);
            new RetrofitAPI<Result>(call, new RetrofitAPI.OnCallListener<Result>() {
                @Override
                public void onStart() {
                    mProgressDialog.setMessage("Kontrol ediliyor.");
                    mProgressDialog.show();
                }

                @Override
                public void onComplete(Result data) {
                    if (data.getCode() == 1) {
                        mListAdapter.checkAll(data.getMessage());
                    }
                    else {
                        mListAdapter.unCheckAll(data.getMessage());
                    }

                    setTutar(data.getData());
                    tumuCheckKontrol(mListAdapter.getDatas());

                    if (Kullanici.getPreferences().getBoolean("ua_barkod_pencere", false)) {
                        adetAl(_sepet, position);
                    }
                    else {
                        if (isBarcodeTypeGramaj(_sepet))
                            barcodeAdetArttir(_sepet, -1, position);
                        else
                            barcodeAdetArttir(_sepet, 1, position);
                    }

                    mProgressDialog.hide();
                }

                @Override
                public void onError(Error error) {
                    Toast.makeText(SevkEtmeSepetActivity.this, error.message(), Toast.LENGTH_SHORT).show();
                    mProgressDialog.hide();
                }
            }).call();
        }
        else {
            if (Kullanici.getPreferences().getBoolean("ua_barkod_pencere", false)) {
                adetAl(_sepet, position);
            }
            else {
                if (isBarcodeTypeGramaj(_sepet))
                    barcodeAdetArttir(_sepet, -1, position);
                else
                    barcodeAdetArttir(_sepet, 0, position);
            }
        }
    }

    /**
     * True when the third entry returned by kullanilanBirim for the row's product and unit equals
     * GRAMAJ, ignoring case. Such rows take their quantity from the scale instead of counting by
     * one.
     */
    private boolean isBarcodeTypeGramaj(SevkiyatSepet _sepet) {
        Urun urunClass = new Urun(this);
        String[] prmUrun = urunClass.getUrun(_sepet.getUrunNo()).kullanilanBirim(_sepet.getUrunBirim(), null, null);
        return (prmUrun[2].equalsIgnoreCase("GRAMAJ"));
    }

    /**
     * Works out the new quantity for a row, shows it, marks the row active, and sends it to the
     * server. ilkAdet -1 skips the calculation, so the quantity becomes 0 and mArti is left
     * unchanged.
     */
    private void barcodeAdetArttir(final SevkiyatSepet _sekiyatSepet, double ilkAdet, final int position) {

        double yeniAdet = 0;

        // -1 resets the quantity to 0 while waiting for a weight from the scale
        if (ilkAdet != -1) {
            // Increment rule: below the ordered amount it adds one, at the ordered amount it
            // stays, and above it drops to 1. With 5 ordered, 2 becomes 3, 5 stays 5, and 6
            // becomes 1.
            double islemAdet = _sekiyatSepet.getSevkEdilecekAdet() < _sekiyatSepet.getSiparisAdet() ? _sekiyatSepet.getSevkEdilecekAdet() + 1 : (_sekiyatSepet.getSevkEdilecekAdet() == _sekiyatSepet.getSiparisAdet() ? _sekiyatSepet.getSevkEdilecekAdet() : 1);

            // With mArti set, the amount is added to the current quantity. Otherwise a positive
            // amount replaces it, and 0 falls back to the increment rule. For example, ilkAdet 1
            // with a current 3 gives 1, not 4.
            yeniAdet = mArti == true ? _sekiyatSepet.getSevkEdilecekAdet() + ilkAdet : (ilkAdet > 0 ? ilkAdet : islemAdet);

            // Adding applies to one update only, so the next scan or reading replaces the quantity
            // again.
            mArti = false;
        }

        _sekiyatSepet.setSevkEdilecekAdet(yeniAdet);

        mListAdapter.setActivePosition(position);
        mListAdapter.set(position, _sekiyatSepet);

        // The server gets the same quantity shown on screen. Only the total is refreshed from the
        // reply, and only on code 1.
        Call call = mSevkEtme.adetAl(mSevkiyat.getBelgeId(), _sekiyatSepet.getSepetNo(), yeniAdet);
        new RetrofitAPI<Result>(call, new RetrofitAPI.OnCallListener<Result>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(Result data) {
                if (data.getCode() == 1) {
                    setTutar(data.getData());
                }
            }

            @Override
            public void onError(Error error) {
                Tools.bildirim(SevkEtmeSepetActivity.this,"Hata oluştu.", Toast.LENGTH_SHORT, 0);
            }
        }).call();
    }

    @Override
    public void onBackPressed() {
        kapat();
    }

    /**
     * Asks for confirmation before leaving. The negative button only closes the dialog, and the
     * positive button finishes the activity.
     */
    private void kapat() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        alert.setTitle("Uyarı");
        alert.setMessage("Sevkiyattan çıkmak üzeresiniz. Çıkmak istiyor musunuz?");
        alert.setNegativeButton("Hayır", null);
        alert.setPositiveButton("Evet", (dialog, which) -> {
            finish();
        });
        alert.create().show();
    }
}
