/*
 * A screen in a multi-step wizard that builds a list of settlement lines (IadeNakit, IadeCari,
 * IadeUrun, IadeDegisim) against the total of the rows passed in through setUrunler, then posts
 * them in one IadeBody through IadeApi. Each add button creates a line and pre-fills it with the
 * amount still open, which getTutar works out from getToplam. The RecyclerView adapter shows one
 * panel per line type and edits the line object in place through numpad, currency, product and
 * account pickers. The save button groups the lines by runtime type, attaches the selected rows
 * and mBelge, and hands them to kaydet. onCreateView must run before setUrunler, because
 * setUrunler builds the adapter and attaches it to mListView. setUrunler must run before any add
 * or save button is pressed, because they read mListAdapter and mBelge.
 */
package com.elvario.online.iade.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.dialogs.CariListe;
import com.elvario.dialogs.Numpad;
import com.elvario.dialogs.UrunListe;
import com.elvario.models.Doviz;
import com.elvario.online.iade.IadeSihirbaziActivity;
import com.elvario.online.iade.models.IadeBelge;
import com.elvario.online.iade.models.IadeBody;
import com.elvario.online.iade.models.IadeCari;
import com.elvario.online.iade.models.IadeDegisim;
import com.elvario.online.iade.models.IadeIslemleri;
import com.elvario.online.iade.models.IadeNakit;
import com.elvario.online.iade.models.IadeSelected;
import com.elvario.online.iade.models.IadeUrun;
import com.elvario.online.iade.retrofit.IadeApi;
import com.elvario.online.iade.views.IadeIslemlerView;
import com.elvario.retrofit.Result;
import com.elvario.retrofit.RetrofitAPI;
import com.elvario.utils.CustomFragment;
import com.elvario.utils.CustomRecycler;
import com.elvario.utils.CustomSpinner;
import com.elvario.utils.ListUtils;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * mBelge, mListAdapter and mSelectedList stay null until setUrunler is called.
 */
public class IslemYapFragment extends CustomFragment {

    /**
     * Filled from Doviz in onCreateView. The same list backs every cash row's currency spinner,
     * and spinner position i maps straight to mDovizList.get(i).
     */
    List<Doviz> mDovizList = new ArrayList<>();
    private IadeSihirbaziActivity mSihirbaz;
    private List<IadeSelected> mSelectedList;
    private RecyclerView mListView;
    CustomRecycler<IadeIslemleri, IadeIslemlerView> mListAdapter;
    private Button btnNakit, btnCari, btnUrun, btnDegisim, btnKaydet;
    /**
     * Amount to be covered, summed in setUrunler as fiyatKdv times adet over the selected rows.
     * getTutar subtracts the lines already entered from it.
     */
    private double mTutar;
    /**
     * Supplies cariKur for new account and exchange lines, belgeKur as the divisor for every
     * conversion, and the default currency for cash rows.
     */
    IadeBelge mBelge;

    @Override
    public String getName() {
        return "Test";
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_iade_islem_yap, container, false);
        // Comes from the activity's static accessor. kaydet later uses it for the document date
        // and to close the wizard.
        mSihirbaz = IadeSihirbaziActivity.getInstance();
        Doviz doviz = new Doviz(getContext());
        mDovizList = doviz.dovizListesi();


        btnNakit = view.findViewById(R.id.btnNakit);
        btnCari = view.findViewById(R.id.btnCari);
        btnUrun = view.findViewById(R.id.btnUrun);
        btnDegisim = view.findViewById(R.id.btnDegisim);
        btnKaydet = view.findViewById(R.id.btnKaydet);


        // Builds the request body from whatever the adapter holds at the moment of the click, so
        // any edits made through the row pickers are already stored on the line objects.
        btnKaydet.setOnClickListener(v -> {

            List<IadeIslemleri> list = mListAdapter.getDatas();
            IadeBody iadeBody = new IadeBody();
            // Sorts the mixed list into four typed lists by runtime class. An item that matches
            // none of the four types is not added to the body.
            for (IadeIslemleri items : list) {

                if (items instanceof IadeNakit) {
                    iadeBody.iadeNakit.add((IadeNakit) items);
                } else if (items instanceof IadeCari) {

                    iadeBody.iadeCari.add((IadeCari) items);
                } else if (items instanceof IadeUrun) {
                    iadeBody.iadeUrun.add((IadeUrun) items);

                } else if (items instanceof IadeDegisim) {
                    iadeBody.iadeDegisim.add((IadeDegisim) items);

                }
            }


            // The body shares the same list and document objects, so kaydet's date assignment on
            // iadeBody.iadeBelge also writes to mBelge.
            iadeBody.selecteds = mSelectedList;
            iadeBody.iadeBelge = mBelge;

            kaydet(iadeBody);
        });


        btnNakit.setOnClickListener(v -> {


            // A new cash line starts with the open amount. With mTutar 150 and lines worth 100
            // already entered, it gets 50.
            IadeNakit nakit = new IadeNakit();

            nakit.tutar = getTutar();
            mListAdapter.add(nakit);
        });


        btnCari.setOnClickListener(v -> {


            IadeCari cari = new IadeCari();

            cari.tutar = getTutar();
            // Account lines take the document's account rate at creation. Picking an account in
            // the row later resets kur to 1.
            cari.kur = mBelge.cariKur;
            mListAdapter.add(cari);
        });


        btnUrun.setOnClickListener(v -> {


            IadeUrun urun = new IadeUrun();


            // A product line starts with kur 1 and no amount. Its tutar is set only when a product
            // is chosen in its row.
            urun.kur = 1;

            mListAdapter.add(urun);
        });


        btnDegisim.setOnClickListener(v -> {


            IadeDegisim degisim = new IadeDegisim();

            degisim.tutar = getTutar();
            degisim.kur = mBelge.cariKur;

            mListAdapter.add(degisim);


        });


        mListView = view.findViewById(R.id.listview);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Keeps up to 9999 off-screen item views cached instead of handing them back for
        // rebinding.
        mListView.setItemViewCacheSize(9999);// Önbellek


        return view;
    }


    /**
     * Creates the adapter that binds each line to a shared item layout and attaches it to
     * mListView. Called from setUrunler, so each call replaces the previous adapter and its lines.
     */
    private void adapterOlustur() {


        mListAdapter = new CustomRecycler<>(new CustomRecycler.Adapter<IadeIslemleri, IadeIslemlerView>() {
            @Override
            public void onBindViewHolder(IadeIslemlerView holder, IadeIslemleri item, int position) {


                // One layout holds all four panels. Each branch shows its own panel and hides the
                // other three, because a recycled view may still show another type's panel.
                if (item instanceof IadeNakit) {

                    holder.nakit.setVisibility(View.VISIBLE);
                    holder.urun.setVisibility(View.GONE);
                    holder.cari.setVisibility(View.GONE);
                    holder.degisim.setVisibility(View.GONE);

                    holder.txtNakitTutar.setText(Tools.decimalFormat(item.getTutar(), null));
                    holder.txtNakitTutar.setOnClickListener(v -> {

                        Numpad numpad = new Numpad();
                        numpad.setView(v);
                        numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                            @Override
                            public void onEnter(String number) {

                                ((IadeNakit) item).tutar = Tools.toDouble(number);

                                // Converts the line into document currency as tutar × kur ÷
                                // belgeKur. For example, 10 at kur 30 with belgeKur 1 gives 300.
                                holder.txtDovizTutar.setText(Tools.decimalFormat((item.getTutar() * item.getKur()) / mBelge.belgeKur, null));

                            }

                            @Override
                            public void onClose() {
                            }
                        });
                        numpad.show(getFragmentManager(), "Tutar");


                    });

                    CustomSpinner<Doviz> adapter = new CustomSpinner<>(getContext(), mDovizList);
                    holder.spinnerDoviz.setAdapter(adapter);
                    holder.spinnerDoviz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            Doviz doviz = new Doviz(getContext());
                            // Looks up the rate for the chosen currency name, then stores both the
                            // rate and the name on the line so that getToplam and the request both
                            // see them.
                            double kur = doviz.kurAl(mDovizList.get(i).kr_adi, null);
                            item.setKur(kur);
                            item.setDoviz(mDovizList.get(i).kr_adi);
                            holder.txtKur.setText(String.valueOf(kur));
                            holder.txtDovizTutar.setText(Tools.decimalFormat((item.getTutar() * kur) / mBelge.belgeKur, null));

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // Preselects the entry whose getId matches the document currency. That
                    // selection fires the listener above, which fills kur and doviz.
                    holder.spinnerDoviz.setSelection(new ListUtils(mDovizList).findPosition("getId", mBelge.doviz));


                    // The position is captured when the row is bound.
                    holder.btnNakitSil.setOnClickListener(v -> mListAdapter.remove(position));


                } else if (item instanceof IadeUrun) {
                    holder.nakit.setVisibility(View.GONE);
                    holder.urun.setVisibility(View.VISIBLE);
                    holder.cari.setVisibility(View.GONE);
                    holder.degisim.setVisibility(View.GONE);

                    holder.txtUrunAdi.setOnClickListener(v -> {

                        UrunListe urunListe = new UrunListe();
                        urunListe.setOnClickListener(urun -> {


                            // The product price arrives as a string array: index 0 is the amount
                            // and index 1 is the currency. The VAT factor adds ur_kdv percent, so
                            // ur_kdv 18 and price 100 give 1.18 × 100 = 118.
                            String[] fiyatlar = urun.urunFiyat;
                            double kdv = (urun.ur_kdv + 100) / 100.0d;
                            double fiyat = Double.valueOf(fiyatlar[0]);
                            String doviz = fiyatlar[1];

                            ((IadeUrun) item).tutar = fiyat * kdv;
                            ((IadeUrun) item).urunId = urun.ur_no;

                            // The amount is shown with the symbol of the product's own price
                            // currency. The line's kur is not changed here.
                            holder.txtUrunTutar.setText(Tools.decimalFormat(((IadeUrun) item).tutar, null) + " " + new Doviz(getContext()).kurSimge(doviz));
                            holder.txtUrunAdi.setText(urun.ur_adi);

                        });
                        urunListe.show(getFragmentManager(), "Ürün Liste");

                    });
                    holder.btnUrunSil.setOnClickListener(v -> mListAdapter.remove(position));


                } else if (item instanceof IadeCari) {

                    holder.nakit.setVisibility(View.GONE);
                    holder.urun.setVisibility(View.GONE);
                    holder.cari.setVisibility(View.VISIBLE);
                    holder.degisim.setVisibility(View.GONE);

                    holder.txtCariTutar.setText(Tools.decimalFormat(item.getTutar(), null));
                    holder.txtCariTutar.setOnClickListener(v -> {

                        Numpad numpad = new Numpad();
                        numpad.setView(v);
                        numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                            @Override
                            public void onEnter(String number) {

                                ((IadeCari) item).tutar = Tools.toDouble(number);

                                // Shows the amount with the symbol of the line's stored currency,
                                // which stays unset until an account is picked.
                                holder.txtCariTutar.setText(Tools.decimalFormat(item.getTutar(), null) + " " + new Doviz(getContext()).kurSimge(item.getDoviz()));

                            }

                            @Override
                            public void onClose() {
                            }
                        });
                        numpad.show(getFragmentManager(), "Tutar");


                    });
                    holder.txtCariAdi.setOnClickListener(v -> {


                        CariListe cariListe = new CariListe();
                        // Choosing an account copies its currency and number onto the line and
                        // resets kur to 1. From then on getToplam counts the amount unconverted,
                        // apart from the division by belgeKur.
                        cariListe.setOnClickListener(cari -> {

                            ((IadeCari) item).doviz = cari.cr_doviz;
                            ((IadeCari) item).kur = 1;
                            ((IadeCari) item).cariNo = (int) cari.cr_no;
                            holder.txtCariAdi.setText(cari.cr_adi);

                            holder.txtCariTutar.setText(String.format("%s %s",
                                    Tools.decimalFormat(((IadeCari) item).tutar, null),
                                    new Doviz(getContext()).kurSimge(cari.cr_doviz)
                            ));

                        });
                        cariListe.show(getFragmentManager(), "Cari Liste");


                    });

                    holder.btnCariSil.setOnClickListener(v -> mListAdapter.remove(position));


                } else if (item instanceof IadeDegisim) {

                    holder.nakit.setVisibility(View.GONE);
                    holder.urun.setVisibility(View.GONE);
                    holder.cari.setVisibility(View.GONE);
                    holder.degisim.setVisibility(View.VISIBLE);

                    // The exchange panel uses the same numpad and account-picker flow as the
                    // account panel, but stores into IadeDegisim.
                    holder.txtFisTutar.setText(Tools.decimalFormat(item.getTutar(), null));

                    holder.txtFisTutar.setOnClickListener(v -> {

                        Numpad numpad = new Numpad();
                        numpad.setView(v);
                        numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                            @Override
                            public void onEnter(String number) {

                                ((IadeDegisim) item).tutar = Tools.toDouble(number);

                                holder.txtFisTutar.setText(Tools.decimalFormat(item.getTutar(), null) + " " + new Doviz(getContext()).kurSimge(item.getDoviz()));

                            }

                            @Override
                            public void onClose() {
                            }
                        });
                        numpad.show(getFragmentManager(), "Tutar");


                    });

                    holder.txtDegisimHesabi.setOnClickListener(v -> {


                        CariListe cariListe = new CariListe();
                        cariListe.setOnClickListener(cari -> {

                            ((IadeDegisim) item).doviz = cari.cr_doviz;
                            ((IadeDegisim) item).kur = 1;
                            ((IadeDegisim) item).cariNo = (int) cari.cr_no;
                            holder.txtDegisimHesabi.setText(cari.cr_adi);

                            // Redraws the amount with the chosen account's currency symbol, since
                            // the line's currency has just changed.
                            holder.txtFisTutar.setText(String.format("%s %s",
                                    Tools.decimalFormat(((IadeDegisim) item).tutar, null),
                                    new Doviz(getContext()).kurSimge(cari.cr_doviz)
                            ));


                        });
                        cariListe.show(getFragmentManager(), "Cari Liste");
                    });
                    holder.btnDegisimSil.setOnClickListener(v -> mListAdapter.remove(position));

                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup holder, int layout) {

                // Every line type inflates the same layout. The layout argument is ignored.
                View view = LayoutInflater.from(holder.getContext()).inflate(R.layout.view_iade_islem_items, holder, false);
                return new IadeIslemlerView(view);
            }
        });


        mListView.setAdapter(mListAdapter);


    }


    /**
     * Resets the line list by building a new adapter, then recomputes mTutar from scratch. Two
     * rows with fiyatKdv 25 and adet 2 give mTutar 100.
     */
    public void setUrunler(List<IadeSelected> selectedList, IadeBelge belge) {


        mBelge = belge;
        adapterOlustur();

        mTutar = 0;
        mSelectedList = selectedList;
        for (IadeSelected selected : selectedList) {
            mTutar += selected.fiyatKdv * selected.adet;
        }

    }


    /**
     * Returns what is left to cover, mTutar minus getToplam. The result is negative once the
     * entered lines exceed the total, for example −20 when 120 is entered against 100.
     */
    private double getTutar() {


        double toplam = getToplam();

        double tutar = mTutar - toplam;
        if (tutar < 0) return tutar;
        return Math.abs(tutar);
    }


    /**
     * Sums every line converted to document currency. It returns 0 for an empty list.
     */
    private double getToplam() {

        List<IadeIslemleri> list = mListAdapter.getDatas();
        double topTutar = 0;
        if (list.size() > 0) {

            for (IadeIslemleri liste : list) {

                // Each line adds tutar × kur ÷ belgeKur. A line of 50 at kur 1 with belgeKur 1
                // adds 50.
                topTutar += (liste.getTutar() * liste.getKur()) / mBelge.belgeKur;

            }
        }


        // Passes the sum through Tools.decimalFormat and back to a double, so the result carries
        // only the precision that formatting keeps.
        return Tools.toDouble(Tools.decimalFormat(topTutar, null));
    }


    /**
     * Sends the body through the API wrapper. The dialog cannot be dismissed by the user, so it
     * stays up until one of the callbacks closes it.
     */
    public void kaydet(IadeBody iadeBody) {

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Bağlantı");
        progressDialog.setMessage("İade işlemi gerçekleştiriliyor. Lütfen bekleyiniz!");
        progressDialog.setCancelable(false);

        IadeApi iadeApi = RetrofitAPI.create(IadeApi.class, getContext());

        // Stamps the wizard's date onto the document just before sending. iadeBody.iadeBelge must
        // not be null here.
        iadeBody.iadeBelge.tarih = mSihirbaz.getTarih();

        RetrofitAPI<Result> retrofitAPI = new RetrofitAPI<>(iadeApi.kaydet(iadeBody), new RetrofitAPI.OnCallListener<Result>() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onComplete(Result data) {

                // Code 1 is reported as success. Any other code shows the server's message. In
                // both cases the dialog closes and the wizard finishes.
                if (data.getCode() == 1) {
                    Tools.bildirim(getContext(), "İade İşlemi Başarılı", 0, 1);
                } else {
                    Tools.bildirim(getContext(), data.getMessage(), 0, 0);
                }

                progressDialog.dismiss();
                mSihirbaz.finish();

            }

            @Override
            public void onError(com.elvario.retrofit.Error error) {

                // On a transport error only the dialog closes, so the lines stay on screen and the
                // save can be tried again.
                Tools.bildirim(getContext(), error.message(), 0, 0);
                progressDialog.dismiss();

            }

        });
        retrofitAPI.call();
    }
}
