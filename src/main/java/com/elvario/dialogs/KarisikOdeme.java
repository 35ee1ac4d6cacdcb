/*
 * Collects a sale's payment as a mix of cash, credit card and meal voucher rows, and passes the
 * list back only when the rows add up to the sale amount. The caller sets the title, listener,
 * document number, amount, currency and document rate before the dialog is shown. onCreateView
 * then loads the currency, bank POS and voucher lists and builds a RecyclerView of Odeme items.
 * Each add button appends a row pre-filled with the unpaid amount from getKalanTutar, and that
 * row's spinners and Numpad fields rewrite the item's amount, rate, currency, POS, installment
 * plan or voucher. getToplam converts every row with its own rate over mBelgeKur, and both save
 * buttons compare that sum with mTutar before calling OnOdemeListener.onKaydet.
 */
package com.elvario.dialogs;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.models.BankaPos;
import com.elvario.models.Doviz;
import com.elvario.models.KrediKarti;
import com.elvario.models.Nakit;
import com.elvario.models.Odeme;
import com.elvario.models.Ticket;
import com.elvario.utils.CustomRecycler;
import com.elvario.utils.CustomSpinner;
import com.elvario.utils.ListUtils;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment holding the payment rows; its setters must be called before the view is created,
 * because onCreateView and the row bindings read the fields directly.
 */
public class KarisikOdeme extends AppCompatDialogFragment {
    private static final String TAG = KarisikOdeme.class.getSimpleName();
    private String mTitle;
    private OnOdemeListener mOnOdemeListener;
    private RecyclerView odemeList;
    private Button btnNakit;
    private Button btnKrediKarti;
    TextView tvUyari;
    /**
     * Currency list shared by every row's currency spinner; a spinner position is used directly as
     * an index into this list, so the list must not change while rows are shown.
     */
    List<Doviz> mDovizList = new ArrayList<>();
    /**
     * Bank POS entries behind the credit card spinner, indexed by spinner position in the same
     * way.
     */
    List<BankaPos> mBankaPos;
    /**
     * Installment list most recently loaded by any row; each row keeps its own copy in its spinner
     * tag, because this field is overwritten whenever another row picks a POS.
     */
    List<BankaPos> mTaksitList;
    List<Ticket.YemekCeki> mYemekCekiList;
    private Button btnYemekCeki;
    /**
     * Document number written into each new cash and card row, and cast to int for voucher rows.
     */
    private long mBelgeNo;
    /**
     * Sale amount that the converted payment total must equal before either save button reports
     * the rows.
     */
    private double mTutar;
    private TextView txtTitle;
    String mDoviz;
    /**
     * Rate of the document currency; it is the divisor in every conversion, so a value of zero
     * makes the totals and foreign amounts non-finite.
     */
    double mBelgeKur;

    /**
     * Removes the standard dialog title and applies the app dialog theme before the dialog is
     * created.
     */
    public KarisikOdeme() {
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setOnOdemeListener(OnOdemeListener onOdemeListener) {
        this.mOnOdemeListener = onOdemeListener;
    }

    public void setBelgeNo(long belgeNo) {
        this.mBelgeNo = belgeNo;
    }

    public void setTutar(double tutar) {
        this.mTutar = tutar;
    }

    public void setDoviz(String doviz){
        this.mDoviz = doviz;
    }

    public void setBelgeKur(double belgeKur){
        this.mBelgeKur = belgeKur;
    }

    /**
     * Sizes the window on every resume, before calling super: 65% of the screen width and the full
     * height, for example 832 by 800 pixels on a 1280 by 800 display, with the soft keyboard kept
     * hidden.
     */
    @Override
    public void onResume() {
        getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        params.width = (int) (metrics.widthPixels * 0.65);
        params.height = metrics.heightPixels;
        params.format = PixelFormat.TRANSLUCENT;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_karisik_odeme, container);
        txtTitle = rootView.findViewById(R.id.txtTitle);

        if (mTitle != null) {
            txtTitle.setText(mTitle);
        }

        ImageButton btnGeri = rootView.findViewById(R.id.btnGeri);
        // Cancels the dialog without calling the listener, so none of the rows are reported.
        btnGeri.setOnClickListener(v -> getDialog().cancel());

        Button btnKaydet = rootView.findViewById(R.id.btnKaydet);
        btnKaydet.setOnClickListener(v -> {
            // The rounded total must exactly equal mTutar; an empty list totals 0 and is never
            // reported, even when the amount is 0, because of the size check.
            if (getToplam() != mTutar) {
                Tools.bildirim(getContext(), "Satış Tutarı İle Ödenen Tutar Eşit Değil! Toplam: " + getToplam(), 0, 0);
            } else {
                if (odemeAdapter.getDatas().size() > 0) {
                    mOnOdemeListener.onKaydet(false, odemeAdapter.getDatas());
                }
            }
        });

        ImageButton btnYildiz = rootView.findViewById(R.id.btnYildiz);
        // Same check as the save button, but it reports with the yildiz flag set to true.
        btnYildiz.setOnClickListener(v -> {
            if (getToplam() != mTutar) {
                Tools.bildirim(getContext(), "Satış Tutarı İle Ödenen Tutar Eşit Değil! Tutar: " + mTutar + ", Toplam: " + getToplam(), 0, 0);
            } else {
                if (odemeAdapter.getDatas().size() > 0) {
                    mOnOdemeListener.onKaydet(true, odemeAdapter.getDatas());
                }
            }
        });

        // The star button is shown only when Tools.personelizin(1602) returns 1.
        if (Tools.personelizin(1602) == 1) {
            btnYildiz.setVisibility(View.VISIBLE);
        }

        // Runs after the permission check so that a dialog titled "Ödeme Değiştir" hides the star
        // button even when the permission would show it.
        if (mTitle != null && mTitle.equalsIgnoreCase("Ödeme Değiştir")) {
            btnYildiz.setVisibility(View.GONE);
        }

        // The three lists are reloaded every time the view is created; rows bound later read these
        // fields.
        mDovizList = new Doviz(getContext()).dovizListesi();
        mBankaPos = new BankaPos(getContext()).list();
        mYemekCekiList = new Ticket(getContext()).list();

        getDialog().setTitle("Ödeme");

        btnNakit = rootView.findViewById(R.id.btnNakit);
        btnKrediKarti = rootView.findViewById(R.id.btnKrediKarti);
        btnYemekCeki = rootView.findViewById(R.id.btnYemekCeki);
        tvUyari = rootView.findViewById(R.id.tvUyari);

        btnNakit.setOnClickListener(v -> {
            Nakit nakit = new Nakit(getContext());
            // A new row starts with the unpaid remainder: for an amount of 100 with 60 already
            // entered, the new cash row gets 40. If the rows already exceed the amount, the
            // remainder is negative.
            nakit.setTutar(getKalanTutar());
            nakit.nk_belgeid = mBelgeNo;
            nakit.nk_izahat = "Satış Nakit Tahsilat";
            odemeAdapter.add(nakit);
            // Any added row hides the empty-list warning; the delete handler shows it again when
            // the last row is removed.
            tvUyari.setVisibility(View.GONE);
        });

        btnKrediKarti.setOnClickListener(v -> {
            KrediKarti karti = new KrediKarti(getContext());
            karti.setTutar(getKalanTutar());
            karti.kk_izahat = "Satış Kredi Kartı Tahsilat";
            karti.kk_belgeid = mBelgeNo;
            odemeAdapter.add(karti);
            tvUyari.setVisibility(View.GONE);
        });

        btnYemekCeki.setOnClickListener(v -> {
            Ticket ticket = new Ticket(getContext());
            ticket.setTutar(getKalanTutar());
            ticket.setSatisId((int) mBelgeNo);
            odemeAdapter.add(ticket);
            tvUyari.setVisibility(View.GONE);
        });

        odemeList = rootView.findViewById(R.id.odemeList);
        odemeList.setLayoutManager(new LinearLayoutManager(getContext()));

        // With a very large cache, off-screen rows are seldom rebound, so the spinner adapters and
        // listeners created in onBindViewHolder are seldom rebuilt.
        odemeList.setItemViewCacheSize(9999);
        odemeAdapter = new CustomRecycler<>(new CustomRecycler.Adapter<Odeme, OdemeView>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onBindViewHolder(OdemeView holder, Odeme item, int position) {
                holder.btnSil.setOnClickListener(v -> {
                    // Removes the row by the position captured when this row was bound, then shows
                    // the warning once no rows are left.
                    odemeAdapter.remove(position);
                    if (odemeAdapter.getDatas().size() == 0) {
                        tvUyari.setVisibility(View.VISIBLE);
                    }
                });

                // A fresh currency adapter is built at each bind, and its positions match
                // mDovizList.
                CustomSpinner<Doviz> spinnerDoviz = new CustomSpinner<>(getContext(), mDovizList);
                holder.spinnerDoviz.setAdapter(spinnerDoviz);

                holder.spinnerDoviz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Doviz d = new Doviz(getContext());
                        // Looks up the rate for the chosen currency name and stores both the rate
                        // and the name on the item before any amount is recomputed, because the
                        // formulas below read item.getKur().
                        double kur = d.kurAl(mDovizList.get(position).kr_adi, null);

                        item.setKur(kur);
                        item.setDoviz(mDovizList.get(position).kr_adi);

                        holder.txtKur.setText(String.valueOf(kur));

                        // For card and voucher rows, the stored amount is recomputed in the chosen
                        // currency. Cash rows keep their amount and only refresh the converted
                        // figure.
                        if (item instanceof Ticket || item instanceof KrediKarti) {
                            String sDovizTutar = holder.txtDovizTutar.getText().toString();

                            // Without a usable foreign amount the amount is converted with the new rate
                            if (TextUtils.isEmpty(sDovizTutar) || Tools.toDouble(sDovizTutar) < 1) {
                                // Keeps the document-currency value fixed. With amount 40,
                                // mBelgeKur 1 and a new rate of 20, the amount becomes 2 and the
                                // foreign field shows 2 × 20 / 1 = 40.
                                item.setTutar((item.getTutar() * mBelgeKur) / item.getKur());

                                holder.txtTutar.setText(Tools.decimalFormat(item.getTutar(), null));
                                holder.txtDovizTutar.setText(Tools.decimalFormat(((item.getTutar() * kur) / mBelgeKur), null));
                            } else {
                                double dovizTutar = Tools.toDouble(holder.txtDovizTutar.getText().toString());

                                // The foreign figure the user already typed wins. For example,
                                // 3000 × 1 / 30 gives an amount of 100 at rate 30.
                                item.setTutar((dovizTutar * mBelgeKur) / item.getKur());

                                holder.txtTutar.setText(Tools.decimalFormat(item.getTutar(), null));
                            }
                        } else {
                            holder.txtDovizTutar.setText(Tools.decimalFormat(((item.getTutar() * kur) / mBelgeKur), null));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                holder.spinnerKrediKarti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing a POS moves the currency spinner to that POS's currency,
                        // matched through getId, and records the POS id on the card item.
                        String doviz = mBankaPos.get(position).doviz;
                        holder.spinnerDoviz.setSelection(new ListUtils(mDovizList).findPosition("getId", doviz));
                        KrediKarti k = (KrediKarti) item;
                        k.kk_posid = mBankaPos.get(position).posid;

                        // Installments are offered only for POS entries with more than one plan.
                        // The loaded list is kept in this row's spinner tag so that the
                        // installment listener reads this row's plans.
                        if(mBankaPos.get(position).planSayisi > 1) {
                            mTaksitList = new BankaPos(getContext()).list(mBankaPos.get(position).posid);
                            holder.spinnerTaksit.setTag(mTaksitList);
                            CustomSpinner<BankaPos> spinnerTaksit = new CustomSpinner<>(getContext(), mTaksitList);
                            holder.spinnerTaksit.setAdapter(spinnerTaksit);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                holder.spinnerTaksit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the list from the tag rather than mTaksitList, so a POS picked in
                        // another row cannot change which plan id this row stores.
                        @SuppressWarnings("unchecked")
                        List<BankaPos> taksitList = (List<BankaPos>) parent.getTag();
                        ((KrediKarti) item).kk_planid = taksitList.get(position).bkp_id;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                holder.spinnerYemekCeki.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ((Ticket) item).setYemekCekiId(mYemekCekiList.get(position).getId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Card rows show the POS panel and lock the currency and rate, which then follow
                // the chosen POS. Other rows start on the document currency mDoviz.
                if (item instanceof KrediKarti) {
                    holder.kkView.setVisibility(View.VISIBLE);
                    CustomSpinner<BankaPos> spinnerKrediKarti = new CustomSpinner<>(getContext(), mBankaPos);
                    holder.spinnerKrediKarti.setAdapter(spinnerKrediKarti);
                    holder.spinnerDoviz.setEnabled(false);
                    holder.txtKur.setEnabled(false);
                } else {
                    holder.spinnerDoviz.setEnabled(true);
                    holder.kkView.setVisibility(View.GONE);
                    holder.spinnerDoviz.setSelection(new ListUtils(mDovizList).findPosition("getId", mDoviz));
                }

                // Voucher rows show only the amount and the voucher spinner, because unit, rate
                // and foreign amount fields are hidden.
                if (item instanceof Ticket) {
                    holder.birimLayout.setVisibility(View.GONE);
                    holder.kurLayout.setVisibility(View.GONE);
                    holder.dovizTutarLayout.setVisibility(View.GONE);
                    holder.yemekCekiLayout.setVisibility(View.VISIBLE);
                    CustomSpinner<Ticket.YemekCeki> spinnerYemekCeki = new CustomSpinner<>(getContext(), mYemekCekiList);
                    holder.spinnerYemekCeki.setAdapter(spinnerYemekCeki);
                    // Stores the voucher that is already selected, so the item carries an id even
                    // if the user never touches the spinner. An empty voucher list gives a
                    // negative position, and nothing is set.
                    if (holder.spinnerYemekCeki.getSelectedItemPosition() >= 0) {
                        ((Ticket) item).setYemekCekiId(mYemekCekiList.get(holder.spinnerYemekCeki.getSelectedItemPosition()).getId());
                    }
                } else {
                    holder.birimLayout.setVisibility(View.VISIBLE);
                    holder.kurLayout.setVisibility(View.VISIBLE);
                    holder.dovizTutarLayout.setVisibility(View.VISIBLE);
                    holder.yemekCekiLayout.setVisibility(View.GONE);
                }

                // Card and voucher rows show their amount converted as amount × mBelgeKur / rate,
                // for example 100 × 1 / 20 = 5, without changing the stored amount.
                if (item instanceof Ticket || item instanceof KrediKarti) {
                    holder.txtTutar.setText(Tools.decimalFormat(((item.getTutar() * mBelgeKur) / item.getKur()), null));
                } else {
                    holder.txtTutar.setText(Tools.decimalFormat(item.getTutar(), null));
                }

                // Not focusable, so a tap opens the Numpad instead of the soft keyboard, and the
                // value changes only through onEnter.
                holder.txtTutar.setFocusable(false);
                holder.txtTutar.setOnClickListener(v -> {
                    Numpad numpad = new Numpad();
                    numpad.setView(v);
                    numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onEnter(String value) {
                            // A typed amount updates the foreign figure as amount × rate /
                            // mBelgeKur, for example 50 × 2 / 1 = 100.
                            item.setTutar(Tools.toDouble(value));
                            holder.txtDovizTutar.setText(Tools.decimalFormat(((item.getTutar() * item.getKur()) / mBelgeKur), null));
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    numpad.show(getFragmentManager(), "Tutar");
                });

                holder.txtKur.setFocusable(false);
                holder.txtKur.setOnClickListener(v -> {
                    Numpad numpad = new Numpad();
                    numpad.setView(v);
                    numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onEnter(String value) {
                            // A typed rate keeps the amount and recomputes only the foreign
                            // figure, using the same formula.
                            item.setKur(Tools.toDouble(value));
                            holder.txtDovizTutar.setText(Tools.decimalFormat(((item.getTutar() * item.getKur()) / mBelgeKur), null));
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    numpad.show(getFragmentManager(), "Tutar");
                });

                holder.txtDovizTutar.setFocusable(false);
                holder.txtDovizTutar.setOnClickListener(v -> {
                    Numpad numpad = new Numpad();
                    numpad.setView(v);
                    numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onEnter(String value) {
                            // A typed foreign figure is converted back into the stored amount,
                            // which is the inverse of the formula used by the amount and rate
                            // fields.
                            item.setTutar((Tools.toDouble(value) * mBelgeKur) / item.getKur());
                            holder.txtTutar.setText(Tools.decimalFormat(item.getTutar(), null));
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    numpad.show(getFragmentManager(), "Tutar");
                });
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflates without attaching to the parent, because RecyclerView adds the row view
                // itself.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_karisik_odeme, parent, false);
                return new OdemeView(v);
            }
        });
        odemeList.setAdapter(odemeAdapter);

        return rootView;
    }

    /**
     * Unpaid part of the sale: mTutar minus the rounded converted total. For example, 100 − 60 =
     * 40.
     */
    private double getKalanTutar() {
        double tutar = getToplam();

        Log.d(TAG, "getTutar: " + (mTutar - tutar));

        return mTutar - tutar;
    }

    /**
     * Needs odemeAdapter, so it can run only after onCreateView has created the adapter.
     */
    private double getToplam() {
        List<Odeme> datas = odemeAdapter.getDatas();
        double tutar = 0;

        // Sum of all payments converted to the document currency
        if (datas.size() > 0) {
            for (Odeme o : datas) {
                // Each row contributes amount × rate / mBelgeKur. With mBelgeKur 1, rows of 50 at
                // rate 1 and 10 at rate 5 give 50 + 50 = 100.
                tutar += (o.getTutar() * o.getKur()) / mBelgeKur;
            }
        }

        Log.d(TAG, "getToplam: " + tutar);

        // Rounding through decimalFormat and parsing back makes the exact comparisons with mTutar
        // work at the formatted precision rather than on raw floating-point sums.
        return Tools.toDouble(Tools.decimalFormat(tutar, null));
    }

    /**
     * Receives the adapter's current list of rows, with yildiz true when the star button was used
     * and false when the save button was used.
     */
    public interface OnOdemeListener {
        void onKaydet(boolean yildiz, List<Odeme> odemeList);
    }

    /**
     * Created in onCreateView; the click handlers and the total helpers all read rows through it.
     */
    CustomRecycler<Odeme, OdemeView> odemeAdapter;

    /**
     * Holds one payment row's fields, spinners and the panels that are toggled by payment type.
     */
    public class OdemeView extends RecyclerView.ViewHolder {
        public EditText txtTutar;
        public EditText txtKur;
        public EditText txtDovizTutar;
        public ImageButton btnSil;
        public Spinner spinnerDoviz;
        public Spinner spinnerKrediKarti;
        public Spinner spinnerYemekCeki;
        public Spinner spinnerTaksit;
        public CardView kkView;
        public LinearLayout birimLayout, kurLayout, yemekCekiLayout, dovizTutarLayout;

        public OdemeView(View itemView) {
            super(itemView);
            txtTutar = itemView.findViewById(R.id.txtTutar);
            txtKur = itemView.findViewById(R.id.txtKur);
            txtDovizTutar = itemView.findViewById(R.id.txtDovizTutar);
            btnSil = itemView.findViewById(R.id.btnSil);
            spinnerDoviz = itemView.findViewById(R.id.spinnerDoviz);
            spinnerKrediKarti = itemView.findViewById(R.id.spinnerKrediKarti);
            spinnerYemekCeki = itemView.findViewById(R.id.spinnerYemekCeki);
            spinnerTaksit = itemView.findViewById(R.id.spinnerTaksit);
            kkView = itemView.findViewById(R.id.kkView);
            birimLayout = itemView.findViewById(R.id.birimLayout);
            kurLayout = itemView.findViewById(R.id.kurLayout);
            yemekCekiLayout = itemView.findViewById(R.id.yemekCekiLayout);
            dovizTutarLayout = itemView.findViewById(R.id.dovizTutarLayout);
        }
    }
}
