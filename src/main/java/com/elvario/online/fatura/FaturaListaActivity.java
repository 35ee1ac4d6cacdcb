/*
 * Shows a paged list of invoices for the user's branch and lets the user print, send to the cash
 * register, cancel or change the payment of each one. onCreate builds the CustomRecycler adapter
 * and requests page 0. getFaturaList posts limit, branch and page as JSON and shows a null
 * placeholder row while the call runs; on the first page it attaches an endless-scroll listener
 * that asks for later pages. Row buttons lead either to FaturaYazdirma for printing or to
 * FaturaApi calls for register sending, cancelling and payment changes. Those three API actions
 * share one progressDialog field, which is shown in onStart and dismissed in onComplete or
 * onError.
 */
package com.elvario.online.fatura;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.dialogs.KarisikOdeme;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.KrediKarti;
import com.elvario.models.Nakit;
import com.elvario.models.Odeme;
import com.elvario.models.Ticket;
import com.elvario.online.fatura.models.Fatura;
import com.elvario.online.fatura.models.FaturaOdeme;
import com.elvario.online.fatura.models.FaturaYazdirma;
import com.elvario.online.fatura.retrofit.FaturaApi;
import com.elvario.retrofit.Result;
import com.elvario.retrofit.RetrofitAPI;
import com.elvario.utils.CustomRecycler;
import com.elvario.utils.EndlessScrollListener;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaturaListaActivity extends AppCompatActivity {

    private RecyclerView mListView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Holds Fatura rows, plus one null entry while a page request is in flight. It is built in
     * adapterOlustur, which must run before setAdapter and before any getFaturaList call touches
     * it.
     */
    private CustomRecycler<Fatura, FaturaHolder> mListAdapter;
    private SharedPreferences prefs;
    /**
     * Each request's onStart replaces this field with a new dialog, and onComplete or onError
     * dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Page size sent to the server as "limit". It is also the threshold onLoadMore uses to decide
     * whether another page can exist.
     */
    private static int LIMIT = 25;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fatura_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null){
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        mListView = findViewById(R.id.faturaListView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(mLinearLayoutManager);
        // Read later by the row print buttons for printer, design and option settings.
        prefs  = PreferenceManager.getDefaultSharedPreferences(this);

        adapterOlustur();
        mListView.setAdapter(mListAdapter);
        // Page 0 clears the adapter, loads the first rows and installs the scroll listener.
        getFaturaList(0);
    }

    private void adapterOlustur() {
        mListAdapter = new CustomRecycler<>(new CustomRecycler.Adapter<Fatura, FaturaHolder>() {

            @Override
            public void onBindViewHolder(FaturaHolder holder, final Fatura fatura, final int position) {
                // setText runs first so a recycled holder drops its old text before the appends
                // build on it. For example, cr_adi "A", cs_sube "3" and st_tutar "100" give "A",
                // then a bold red " (3) ", then " - 100".
                holder.txtFatura.setText(fatura.cr_adi);
                if (!TextUtils.isEmpty(fatura.cs_sube)){
                    String subeText = "&nbsp;<b><font color=#F44336>(" + fatura.cs_sube + ") </font></b>";
                    holder.txtFatura.append(Html.fromHtml(subeText));
                }
                holder.txtTarih.setText(fatura.st_tarih);
                holder.txtFatura.append(" - " + fatura.st_tutar);
                // The quick print button reads the same LISTE1 keys as the "Yazdırma 1" menu
                // entry, so both print with identical settings.
                holder.btnYazdir.setOnClickListener(v -> {
                    String fyYazici = prefs.getString(WebpossAyar.FY_LISTE1_YAZICI, WebpossAyar.DEFAULT_IP_YAZICI);
                    String fyDizayn = prefs.getString(WebpossAyar.FY_LISTE1_DIZAYN, WebpossAyar.DEFAULT_FY_OK_DIZAYN);
                    String fyListeSecenek = prefs.getString(WebpossAyar.FY_LISTE1_SECENEK, WebpossAyar.DEFAULT_FY_LISTE_SECENEK);
                    FaturaYazdirma mYazdir = new FaturaYazdirma(FaturaListaActivity.this);
                    mYazdir.setDizayn(fyDizayn);
                    mYazdir.setBelgeNo(fatura.st_id);
                    mYazdir.setYazici(fyYazici);
                    mYazdir.setSecenek(fyListeSecenek);
                    mYazdir.setMethod(FaturaYazdirma.METHOD_BELGEYAZDIR);
                    mYazdir.yazdir();
                });

                holder.btnDiger.setOnClickListener(v -> {
                    // Entries carry no ids and are told apart only by their titles, so the strings
                    // added here must match the checks in the click listener.
                    PopupMenu mPopupMenu = new PopupMenu(v.getContext(), v, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    mPopupMenu.getMenu().add("Yazarkasaya Gönder");
                    mPopupMenu.getMenu().add("Yazdırma 1");
                    mPopupMenu.getMenu().add("Yazdırma 2");
                    mPopupMenu.getMenu().add("Yazdırma 3");
                    mPopupMenu.setOnMenuItemClickListener(item -> {
                        if (item.getTitle().toString().equalsIgnoreCase("Yazarkasaya Gönder")){
                            yazarKasaGonder(fatura);
                        }
                        // "Yazarkasaya Gönder" does not contain "Yazdırma", so at most one of the
                        // two branches runs per click.
                        if (item.getTitle().toString().contains("Yazdırma")){
                            FaturaYazdirma mYazdir = new FaturaYazdirma(FaturaListaActivity.this);
                            mYazdir.setBelgeNo(fatura.st_id);
                            mYazdir.setMethod(FaturaYazdirma.METHOD_BELGEYAZDIR);
                            if (item.getTitle().toString().equalsIgnoreCase("Yazdırma 1")){
                                String yazici = prefs.getString(WebpossAyar.FY_LISTE1_YAZICI, WebpossAyar.DEFAULT_IP_YAZICI);
                                String dizayn =  prefs.getString(WebpossAyar.FY_LISTE1_DIZAYN, WebpossAyar.DEFAULT_FY_OK_DIZAYN);
                                String secenek = prefs.getString(WebpossAyar.FY_LISTE1_SECENEK, WebpossAyar.DEFAULT_FY_LISTE_SECENEK);
                                mYazdir.setDizayn(dizayn);
                                mYazdir.setYazici(yazici);
                                mYazdir.setSecenek(secenek);
                            }else if (item.getTitle().toString().equalsIgnoreCase("Yazdırma 2")){
                                String yazici = prefs.getString(WebpossAyar.FY_LISTE2_YAZICI, WebpossAyar.DEFAULT_IP_YAZICI);
                                String dizayn =  prefs.getString(WebpossAyar.FY_LISTE2_DIZAYN, WebpossAyar.DEFAULT_FY_OK_DIZAYN);
                                String secenek = prefs.getString(WebpossAyar.FY_LISTE2_SECENEK, WebpossAyar.DEFAULT_FY_LISTE_SECENEK);
                                mYazdir.setDizayn(dizayn);
                                mYazdir.setYazici(yazici);
                                mYazdir.setSecenek(secenek);
                            }else if (item.getTitle().toString().equalsIgnoreCase("Yazdırma 3")){
                                String yazici = prefs.getString(WebpossAyar.FY_LISTE3_YAZICI, WebpossAyar.DEFAULT_IP_YAZICI);
                                String dizayn =  prefs.getString(WebpossAyar.FY_LISTE3_DIZAYN, WebpossAyar.DEFAULT_FY_OK_DIZAYN);
                                String secenek = prefs.getString(WebpossAyar.FY_LISTE3_SECENEK, WebpossAyar.DEFAULT_FY_LISTE_SECENEK);
                                mYazdir.setDizayn(dizayn);
                                mYazdir.setYazici(yazici);
                                mYazdir.setSecenek(secenek);
                            }

                            mYazdir.yazdir();
                        }
                        // Returns false for every entry, including ones it has just handled.
                        return false;
                    });

                    mPopupMenu.show();
                });

                // 257: permission to cancel documents
                if (Kullanici.getPersonelIzin(257) == 1){
                    // Visibility is set in both branches because a recycled holder may still show
                    // the button from an earlier row.
                    holder.btnIptal.setVisibility(View.VISIBLE);
                    holder.btnIptal.setOnClickListener(v -> new AlertDialog.Builder(v.getContext(),
                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                            .setTitle("Uyarı")
                            .setMessage("Belgeyi iptal etmek üzeresiniz. İptal edilsin mi?")
                            .setPositiveButton("İptal Et", (dialog, which) -> iptal(fatura, position))
                            .setNegativeButton("Vazgeç", null)
                            .create().show());
                }else {
                    holder.btnIptal.setVisibility(View.GONE);
                }
                holder.btnOdemeDegistir.setOnClickListener(v -> karisikOdeme(fatura));
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches row views itself.
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_fatura_list, parent, false);
                return new FaturaHolder(root);
            }
        });
    }

    private void karisikOdeme(final Fatura fatura) {
        KarisikOdeme karisikOdeme = new KarisikOdeme();
        karisikOdeme.setTutar(Tools.toDouble(fatura.st_tutar));
        karisikOdeme.setDoviz(fatura.st_doviz);
        karisikOdeme.setBelgeKur(Tools.toDouble(fatura.st_kur));
        karisikOdeme.setBelgeNo(fatura.st_id);
        karisikOdeme.setTitle("Ödeme Değiştir");
        karisikOdeme.setOnOdemeListener((fissiz_satis, odemeler) -> {
            List<FaturaOdeme> faturaOdemeList = odemelerToJson(odemeler);
            odemeDegistir(fatura.st_id, faturaOdemeList);
            karisikOdeme.dismiss();
        });

        karisikOdeme.show(getSupportFragmentManager(), "Odeme");
    }

    /**
     * Sends the new payment list for invoice st_id. Only result code 1 counts as success; any
     * other code shows the server message. The list is not reloaded afterwards.
     */
    private void odemeDegistir(int st_id, List<FaturaOdeme> faturaOdemeList) {
        FaturaApi faturaApi = RetrofitAPI.create(FaturaApi.class,this);

        new RetrofitAPI<>(faturaApi.odemeDegistir(st_id, faturaOdemeList), new RetrofitAPI.OnCallListener<Result>() {
            @Override
            public void onStart() {
                // onComplete and onError dismiss this dialog, so they depend on onStart having run
                // first.
                progressDialog = new ProgressDialog(FaturaListaActivity.this);
                progressDialog.setTitle("Bağlantı");
                progressDialog.setMessage("Ödeme değiştiriliyor.");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onComplete(Result result) {
                if (result.getCode() == 1){
                    Tools.bildirim(FaturaListaActivity.this, "İşlem tamamlandı.", Toast.LENGTH_SHORT, 1);
                }else {
                    Tools.bildirim(FaturaListaActivity.this, "Ödeme Kaydedilemedi: " + result.getMessage(), Toast.LENGTH_SHORT, 0);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(com.elvario.retrofit.Error error) {
                Tools.bildirim(FaturaListaActivity.this, "Ödeme Kaydedilemedi:" + error.message(), Toast.LENGTH_SHORT, 0);
                progressDialog.dismiss();
            }
        }).call();
    }

    /**
     * Maps each payment by its runtime type to a FaturaOdeme with a type string, amount, rate and
     * currency unit. Credit cards also carry bank, POS and plan ids. Tickets get a fixed "TL" unit
     * and their voucher id. Any other subtype still adds an empty FaturaOdeme, so the output
     * always has as many entries as the input.
     */
    private List<FaturaOdeme> odemelerToJson(List<Odeme> odemeler) {
        List<FaturaOdeme> faturaOdemeList = new ArrayList<>();
        for (Odeme odeme : odemeler){
            FaturaOdeme faturaOdeme = new FaturaOdeme();
            if (odeme instanceof Nakit){
                faturaOdeme.odemeTipi = "Nakit";
                Nakit nakit = ((Nakit) odeme);
                faturaOdeme.tutar = nakit.nk_tutar;
                faturaOdeme.kur = nakit.nk_kur;
                faturaOdeme.birim = nakit.nk_birim;
            }else if (odeme instanceof KrediKarti){
                faturaOdeme.odemeTipi = "Kredi";
                KrediKarti krediKarti = ((KrediKarti) odeme);
                faturaOdeme.tutar = krediKarti.kk_tutar;
                faturaOdeme.kur = krediKarti.kk_kur;
                faturaOdeme.birim = krediKarti.kk_birim;
                faturaOdeme.bankano = krediKarti.kk_bankano;
                faturaOdeme.posid = krediKarti.kk_posid;
                faturaOdeme.planid = krediKarti.kk_planid;
            }else if (odeme instanceof Ticket){
                faturaOdeme.odemeTipi = "YemekCeki";
                // Ticket values come from the Odeme getters rather than from fields, unlike the
                // other two types.
                faturaOdeme.tutar = odeme.getTutar();
                faturaOdeme.kur = odeme.getKur();
                faturaOdeme.birim = "TL";
                faturaOdeme.cekId = ((Ticket) odeme).getYemekCekiId();
            }

            faturaOdemeList.add(faturaOdeme);
        }

        return faturaOdemeList;
    }

    /**
     * Cancels the invoice on the server and, on code 1, drops its row from the list without
     * reloading.
     */
    private void iptal(final Fatura fatura, final int position) {
        FaturaApi faturaApi = RetrofitAPI.create(FaturaApi.class, this);

        new RetrofitAPI<>(faturaApi.iptal(fatura.st_id), new RetrofitAPI.OnCallListener<Result>() {
            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(FaturaListaActivity.this);
                progressDialog.setTitle("Bağlantı");
                progressDialog.setMessage("Belge iptal ediliyor.");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onComplete(Result result) {
                if (result.getCode() == 1){
                    Tools.bildirim(FaturaListaActivity.this, "Belge iptal edildi.", Toast.LENGTH_SHORT, 1);
                    // Removes the index the row had when bound, not a lookup by st_id.
                    mListAdapter.remove(position);
                }else {
                    Tools.bildirim(FaturaListaActivity.this, "Belge iptal edilemedi: " + result.getMessage(), Toast.LENGTH_SHORT, 0);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(com.elvario.retrofit.Error error) {
                Tools.bildirim(FaturaListaActivity.this, "Belge iptal edilemedi: " + error.message(), Toast.LENGTH_SHORT, 0);
                progressDialog.dismiss();
            }
        }).call();
    }

    /**
     * Reports its result with plain Toasts instead of Tools.bildirim, unlike the other two
     * actions.
     */
    private void yazarKasaGonder(Fatura fatura) {
        FaturaApi faturaApi = RetrofitAPI.create(FaturaApi.class, this);

        new RetrofitAPI<>(faturaApi.yazarKasaGonder(fatura.st_id), new RetrofitAPI.OnCallListener<Result>() {
            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(FaturaListaActivity.this);
                progressDialog.setTitle("Bağlantı");
                progressDialog.setMessage("Yazarkasaya gönderiliyor");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onComplete(Result result) {
                // Only result code 1 is shown as sent; any other code shows the server message.
                if (result.getCode() == 1){
                    Toast.makeText(FaturaListaActivity.this, "Yazarkasaya gönderildi.", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(FaturaListaActivity.this, "Gönderilemedi: " + result.getMessage(), Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(com.elvario.retrofit.Error error) {
                Toast.makeText(FaturaListaActivity.this, "Gönderilemedi: " + error.message(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }).call();
    }

    /**
     * Builds parameters such as {"limit":25,"sube":<branch>,"sayfa":2} as a JSON string under
     * "parameters", with param_type "json". If building the JSON throws, the map stays empty and
     * the request is still sent.
     */
    private void getFaturaList(final int sayfa){
        Map<String, String> datas = new HashMap<>();

        try {
            JSONObject json = new JSONObject();
            json.putOpt("limit", LIMIT);
            json.putOpt("sube", Kullanici.getSubeNo());
            json.putOpt("sayfa", sayfa);
            datas.put("parameters", json.toString());
            datas.put("param_type", "json");
        }catch (JSONException e){
            e.printStackTrace();
        }

        FaturaApi faturaApi = RetrofitAPI.create(FaturaApi.class, this);

        new RetrofitAPI<>(faturaApi.list(datas), new RetrofitAPI.OnCallListener<List<Fatura>>() {
            @Override
            public void onStart() {
                // A page 0 request clears old rows so a reload replaces the list instead of adding
                // to it.
                if (sayfa == 0) mListAdapter.clear();
                // null item acts as the loading row
                mListAdapter.add(null);
            }

            @Override
            public void onComplete(List<Fatura> faturas) {
                // Drops the placeholder null added in onStart, so it relies on that entry still
                // being the last row.
                mListAdapter.remove(mListAdapter.getItemCount() - 1);
                if (faturas != null){
                    if (sayfa == 0) {
                        // The first page replaces the data and installs a new scroll listener.
                        // setOnScrollListener replaces any listener set earlier through it, so
                        // paging state starts over with each first-page load.
                        mListAdapter.setDatas(faturas);
                        mListView.setOnScrollListener(endlesScrollerCreate(mLinearLayoutManager));
                    }else {
                        // Later pages are appended after the existing rows.
                        mListAdapter.addAll(faturas);
                    }
                }
            }

            @Override
            public void onError(com.elvario.retrofit.Error error) {
                Toast.makeText(FaturaListaActivity.this, "Error:" + error.message(), Toast.LENGTH_SHORT).show();
                // On error only the placeholder is removed; no retry is made.
                mListAdapter.remove(mListAdapter.getItemCount() -1);
            }
        }).call();
    }

    /**
     * Loads the next page only when the list already holds at least LIMIT - 1 rows, 24 with LIMIT
     * 25. A first page of 10 invoices gives 10 < 24, so no more requests are made. A full page of
     * 25 passes the check and requests current_page.
     */
    public EndlessScrollListener endlesScrollerCreate(LinearLayoutManager lllManager){
        return new EndlessScrollListener(lllManager) {
            @Override
            public void onLoadMore(int current_page, int visible_count) {
                if (mListAdapter.getItemCount() >= LIMIT -1 ){
                    getFaturaList(current_page);
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches the child views of one adapter_fatura_list row so onBindViewHolder can fill them
     * without repeated lookups.
     */
    public static class FaturaHolder extends RecyclerView.ViewHolder{
        private TextView txtFatura;
        private TextView txtTarih;
        private ImageButton btnYazdir;
        private ImageButton btnDiger;
        private ImageButton btnIptal;
        private ImageButton btnOdemeDegistir;
        private CardView mainContent;


        public FaturaHolder(View itemView) {
            super(itemView);
            txtFatura = itemView.findViewById(R.id.txtFatura);
            txtTarih = itemView.findViewById(R.id.txtTarih);
            mainContent = itemView.findViewById(R.id.mainContent);
            btnYazdir = itemView.findViewById(R.id.btnYazdir);
            btnDiger = itemView.findViewById(R.id.btnDiger);
            btnIptal = itemView.findViewById(R.id.btnIptal);
            btnOdemeDegistir = itemView.findViewById(R.id.btnOdemeDegistir);

        }
    }
}
