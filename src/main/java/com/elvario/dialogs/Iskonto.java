/*
 * Edits a document's sub-discount and description. It loads the Belge named by the "belgeId"
 * argument, takes totals for that id from Sepet, and shows the base amount, the discount percent
 * and the discounted total. Editing the percent recomputes the total, while editing the total
 * works back to a percent, then saves and closes at once. btnKaydet saves the typed percent and
 * the description, and btnGeri closes without saving. Every save calls onKaydet on the listener.
 */
package com.elvario.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;

import com.elvario.R;
import com.elvario.models.Belge;
import com.elvario.models.Sepet;
import com.elvario.utils.Tools;

import java.util.Map;

public class Iskonto extends AppCompatDialogFragment {
    private static final String TAG = "Iskonto";
    private OnIskontoListener listener;
    private Toolbar toolbar;
    private EditText txtTutar;
    private EditText txtAltIskonto;
    private EditText txtIskontoluTutar;
    private EditText txtAciklama;
    private ImageButton btnKaydet;
    private ImageButton btnGeri;
    private Keypad mKeyPad;

    // Guards that keep the two text watchers from re-triggering each other
    boolean tutarKontrol = true;
    boolean iskontoKontrol = true;

    public Iskonto() {
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
        setCancelable(false);
    }

    public interface OnIskontoListener {
        void onKaydet();
    }

    public void setOnIskontoListener(OnIskontoListener onIskontoListener) {
        listener = onIskontoListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_iskonto, container);
        Bundle bundle = getArguments();
        long belgeId = bundle.getLong("belgeId");
        Belge belge = new Belge(getContext()).get(belgeId);
        Sepet sepet = new Sepet(getContext());
        // The flag is switched off before toplamYeni, so the totals shown are computed with
        // altIskontoHesapla false.
        sepet.altIskontoHesapla = false;
        Map<Sepet.Toplam, Double> toplamlar = sepet.toplamYeni((int) belgeId);
        // The base amount is the ISKONTO_TOPLAM_TUTAR total plus the ISKONTOSUS_TOPLAM_TUTAR_KDV
        // total; both percent and total edits are measured against it.
        double sb_tutar = toplamlar.get(Sepet.Toplam.ISKONTO_TOPLAM_TUTAR) + toplamlar.get(Sepet.Toplam.ISKONTOSUS_TOPLAM_TUTAR_KDV);
        txtTutar = v.findViewById(R.id.txtTutar);
        txtAltIskonto = v.findViewById(R.id.txtAltIskonto);
        txtIskontoluTutar = v.findViewById(R.id.txtIskontoluTutar);
        txtAciklama = v.findViewById(R.id.txtAciklama);

        // One keypad instance is bound to the description field and shown again on each tap.
        mKeyPad = new Keypad();
        mKeyPad.setTextPadShow(false);
        mKeyPad.setView(txtAciklama);
        mKeyPad.setTextPadShow(true);

        txtAltIskonto.setOnClickListener(Tools.numpadClick(getFragmentManager(), txtAltIskonto));
        txtIskontoluTutar.setOnClickListener(Tools.numpadClick(getFragmentManager(), txtIskontoluTutar));
        txtAciklama.setOnClickListener(v1 -> {
            mKeyPad.show(getFragmentManager(), "Keypad");
        });
        txtAciklama.setText(belge.bl_aciklama);

        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle("İskonto");
        // These fields are filled before their watchers are added, so the initial values trigger
        // neither recalculation nor saving.
        txtAltIskonto.setText(Tools.decimalFormat(belge.bl_altiskonto, null));
        txtTutar.setText(Tools.decimalFormat(sb_tutar, Tools.getFormat("#,###,###,##0.00")));
        txtIskontoluTutar.setText(Tools.decimalFormat(toplamlar.get(Sepet.Toplam.GENELTOPLAM), Tools.getFormat("#,###,###,##0.00")));
        txtAltIskonto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For a percent edit, the new total is sb_tutar × (100 − percent) / 100; for
                // example, 200 at 10 gives 180. tutarKontrol is cleared first so the total's
                // watcher skips this programmatic change and saves nothing.
                if (iskontoKontrol) {
                    double iskonto = Double.valueOf(txtAltIskonto.getText().toString());
                    double yeniTutar = sb_tutar * (100 - iskonto) / 100;
                    tutarKontrol = false;
                    txtIskontoluTutar.setText(String.valueOf(Tools.decimalFormat(yeniTutar, Tools.getFormat("#,###,###,##0.00"))));
                } else {
                    // A skipped event re-arms the flag for the next user edit.
                    iskontoKontrol = true;
                }
            }
        });
        txtIskontoluTutar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Commas are stripped because both amounts were written with the comma-grouped
                // pattern above before being parsed back.
                if (tutarKontrol) {
                    double yeniTutar = Double.valueOf(txtIskontoluTutar.getText().toString().replace(",", ""));
                    double tutar = Double.valueOf(txtTutar.getText().toString().replace(",", ""));
                    // A total above the base is clamped to the base, and clearing the flag first
                    // makes the resulting setText skip this watcher once.
                    if (yeniTutar > tutar) {
                        tutarKontrol = false;
                        txtIskontoluTutar.setText(Tools.decimalFormat(tutar, Tools.getFormat(Tools.TUTAR_ONDALIK)));
                    } else {
                        // Within range, the percent is derived and saved at once; for example,
                        // base 200 and total 150 give 100 − 75 = 25. A zero base keeps the old
                        // percent but still saves the description.
                        iskontoKontrol = false;
                        if (tutar != 0) {
                            belge.bl_altiskonto = 100 - ((yeniTutar / tutar) * 100);
                        }
                        belge.bl_aciklama = txtAciklama.getText().toString();
                        belge.update();
                        listener.onKaydet();
                        getDialog().cancel();
                    }
                } else {
                    tutarKontrol = true;
                }
            }
        });
        btnKaydet = v.findViewById(R.id.btnKaydet);
        btnGeri = v.findViewById(R.id.btnGeri);
        // Saves the percent exactly as typed, not a value derived from the total field.
        btnKaydet.setOnClickListener((v1) -> {
            belge.bl_altiskonto = Double.valueOf(txtAltIskonto.getText().toString());
            belge.bl_aciklama = txtAciklama.getText().toString();
            belge.update();
            listener.onKaydet();
            getDialog().cancel();
        });
        btnGeri.setOnClickListener(view -> {
            getDialog().cancel();
        });
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
