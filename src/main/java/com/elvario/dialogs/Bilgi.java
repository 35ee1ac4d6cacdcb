/*
 * Shows a payment dialog where the user sees the amount due, enters the cash handed over on a
 * numpad or with the buttons in glParalar, and sees the change recomputed on each edit. The paid
 * and change rows appear only when the "izahat" argument is "Nakit" or "Karışık Ödeme". Closing
 * through btnKapat, buttonOK or btnYildiz passes the caller a text summary built by paraUstu and a
 * flag that is true only for btnYildiz. The back, cancel and toolbar buttons just close the
 * dialog. The listener is also told onClose when the fragment is destroyed.
 */
package com.elvario.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;

import com.elvario.R;
import com.elvario.utils.Tools;

public class Bilgi extends AppCompatDialogFragment {
    private static final String TAG = "Bilgi";
    private ClickListener listener;
    private Toolbar toolbar;
    private TextView txtSubTitle;

    /**
     * Receives the closing result: isYildiz is true only when btnYildiz closed the dialog, and
     * text is the paraUstu summary; onClose follows from onDestroy however the dialog ended.
     */
    public interface ClickListener {
        void onClick(boolean isYildiz, String text);

        void onClose();
    }

    private EditText txtOdenen;
    private EditText txtParaUstu;
    private EditText txtTutar;
    private LinearLayout llOdenen;
    private LinearLayout llParaUstu;
    private Button btnKapat;
    private Button buttonOK;
    private ImageButton btnClear;
    private ImageButton btnGeri;
    private ImageButton btnYildiz;
    private GridLayout glParalar;
    private Button buttonCancel;
    private RelativeLayout rlBilgi;
    /**
     * Turning cancelable off stops the back key and outside taps from dismissing the dialog, so it
     * closes only through the buttons below, which call cancel directly.
     */
    public Bilgi() {
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
        setCancelable(false);
    }

    public void setListener(Bilgi.ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_bilgi, container);
        Bundle bundle = getArguments();
        getDialog().setCancelable(false);
        // Shared by btnKapat and buttonOK: it reports the summary with isYildiz false and then
        // cancels, so the listener has to be set before either is tapped.
        View.OnClickListener kapat = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(false, paraUstu());
                getDialog().cancel();
            }
        };
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        rlBilgi = v.findViewById(R.id.rlBilgi);
        glParalar = v.findViewById(R.id.glParalar);
        btnClear = v.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing txtOdenen fires its watcher, which on empty text only hides btnClear,
                // so txtParaUstu has to be cleared here explicitly.
                txtOdenen.setText("");
                txtParaUstu.setText("");
            }
        });
        btnGeri = v.findViewById(R.id.btnGeri);
        buttonCancel = v.findViewById(R.id.buttonCancel);
        btnYildiz = v.findViewById(R.id.btnYildiz);
        btnYildiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(true, paraUstu());
                getDialog().cancel();
            }
        });
        // btnYildiz is shown only when Tools.personelizin(1602) returns 1; otherwise it keeps the
        // visibility given in the layout.
        if (Tools.personelizin(1602) == 1) {
            btnYildiz.setVisibility(View.VISIBLE);
        }
        btnGeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
        // The arguments must hold "title", "izahat" and "tutar" before the dialog is shown,
        // because all three are read without a fallback.
        toolbar.setTitle(bundle.getString("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();

            }
        });

        txtSubTitle = v.findViewById(R.id.txtSubTitle);
        txtOdenen = (EditText) v.findViewById(R.id.txtOdenen);
        txtParaUstu = (EditText) v.findViewById(R.id.txtParaUstu);
        txtTutar = (EditText) v.findViewById(R.id.txtTutar);
        llOdenen = v.findViewById(R.id.llOdenen);
        llParaUstu = v.findViewById(R.id.llParaUstu);
        // Any other izahat value, compared ignoring case, hides the paid and change rows and the
        // cash buttons, so only the amount due stays visible.
        if (!bundle.getString("izahat").equalsIgnoreCase("Nakit") && !bundle.getString("izahat").equalsIgnoreCase("Karışık Ödeme")) {
            llOdenen.setVisibility(View.GONE);
            llParaUstu.setVisibility(View.GONE);
            glParalar.setVisibility(View.GONE);
        }
        txtOdenen.setOnClickListener(Tools.numpadClick(getFragmentManager(), txtOdenen));
        txtOdenen.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input only hides btnClear and leaves the last change value in place.
                if (TextUtils.isEmpty(txtOdenen.getText().toString())) {
                    btnClear.setVisibility(View.INVISIBLE);
                } else {
                    btnClear.setVisibility(View.VISIBLE);
                    // Change is paid minus due, read fresh from both fields but recomputed only
                    // when txtOdenen changes. For example, tutar 37.5 and paid 50 give 12.5 before
                    // formatting with TUTAR_ONDALIK, and underpayment gives a negative value.
                    double tutar = Tools.toDouble(txtTutar.getText().toString());
                    double paraustu = Tools.toDouble(txtOdenen.getText().toString()) - tutar;
                    txtParaUstu.setText(Tools.decimalFormat(paraustu, Tools.getFormat(Tools.TUTAR_ONDALIK)));
                }
            }
        });

        btnKapat = v.findViewById(R.id.btnKapat);
        buttonOK = v.findViewById(R.id.buttonOK);

        // Setting the amount due here does not recompute change, since the watcher listens only to
        // txtOdenen.
        txtTutar.setText(bundle.getString("tutar"));
        btnKapat.setOnClickListener(kapat);
        buttonOK.setOnClickListener(kapat);
        // Only Button children of glParalar get the cash handler; other children are left as they
        // are.
        for (int i = 0; i < glParalar.getChildCount(); i++) {
            if (glParalar.getChildAt(i) instanceof Button) {
                ((Button) glParalar.getChildAt(i)).setOnClickListener(numClick);
            }
        }
        return v;
    }

    /**
     * Adds the tapped button's label, read as a number, to the paid amount, with an empty field
     * counting as 0. Tapping a 20 button twice from empty gives 40, and each setText triggers the
     * watcher that recomputes change.
     */
    public View.OnClickListener numClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button btn = (Button) v;
            double odenen = txtOdenen.getText().toString().equalsIgnoreCase("") ? 0 : Tools.toDouble(txtOdenen.getText().toString());
            double paradeger = Tools.toDouble(btn.getText().toString());

            txtOdenen.setText(Tools.decimalFormat(odenen + paradeger, Tools.getFormat(Tools.TUTAR_ONDALIK)));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onClose runs on every destroy, whichever button closed the dialog.
        listener.onClose();
    }

    /**
     * Builds the closing text: a cash-paid line and a change line, each added only when its field
     * is non-empty and each ending in a literal " %s" placeholder that is not filled here. trim
     * drops the joining newline when one line is missing, and when both fields are empty the
     * result is an empty string.
     */
    private String paraUstu() {
        String pu = "";
        String od = "";
        if (!TextUtils.isEmpty(txtOdenen.getText().toString())) {
            od = "ÖDEME NAKİT: " + Tools.decimalFormat(Tools.toDouble(txtOdenen.getText().toString()), null) + " %s";
        }
        if (!TextUtils.isEmpty(txtParaUstu.getText().toString())) {
            pu = "PARA ÜSTÜ: " + Tools.decimalFormat(Tools.toDouble(txtParaUstu.getText().toString()), null) + " %s";
        }
        return (od + "\n" + pu).trim();
    }
}
