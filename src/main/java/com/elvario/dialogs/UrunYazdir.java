/*
 * Shows a dialog that gathers label values for one product and sends them to UrunEtiketYazdir for
 * printing. txtSkTarihi is derived by gunEkle as txtUretimTarihi plus the number of days in
 * txtOmur: once on creation, using today's date, and again whenever txtOmur is entered through its
 * Numpad. Numeric fields are edited through Numpad dialogs, and the production date through
 * Tools.datePicker. The printer and design are read from default shared preferences at print time.
 * setUrun and setUrunBirim must be called before the print button is pressed, because their values
 * are read there without null checks.
 */
package com.elvario.dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;

import com.elvario.R;
import com.elvario.models.Cari;
import com.elvario.models.Urun;
import com.elvario.models.UrunBirim;
import com.elvario.modules.Urun.UrunEtiketYazdir;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UrunYazdir extends AppCompatDialogFragment {

    private static final String TAG = "UrunYazdir";

    private Toolbar mToolbar;
    private EditText txtUretimTarihi;
    private EditText txtOmur;
    private EditText txtSkTarihi;
    private EditText txtBaskiAdedi;
    private EditText txtPartiNo;
    private Button btnYazdir;
    /**
     * Set to the current time in onCreateView and read only by updateLabel.
     */
    private Calendar mCalendar;
    private Urun mUrun;
    private UrunBirim mUrunBirim;

    public UrunYazdir() {
        // Required empty public constructor
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
    }

    /**
     * Supplies ur_no and ur_fiyat at print time.
     */
    public void setUrun(Urun urun) {
        this.mUrun = urun;
    }

    /**
     * Supplies the unit passed to setUrunBirim at print time.
     */
    public void setUrunBirim(UrunBirim urunBirim) {
        this.mUrunBirim = urunBirim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_urun_yazdir, container);
        getArguments();

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle("Etiket Yazdır");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
        mCalendar = Calendar.getInstance();

        txtUretimTarihi = view.findViewById(R.id.txtUretimTarihi);
        txtOmur = view.findViewById(R.id.txtOmur);
        txtSkTarihi = view.findViewById(R.id.txtSkTarihi);
        txtBaskiAdedi = view.findViewById(R.id.txtBaskiAdedi);
        txtPartiNo = view.findViewById(R.id.txtPartiNo);
        btnYazdir = view.findViewById(R.id.btnYazdir);

        getDialog().setCancelable(true);
        // Today's date is written first so the gunEkle call below computes the expiry from it.
        txtUretimTarihi.setText(Tools.NOW("dd.MM.yyyy"));
        // Unlike the Numpad path, this parse is not guarded, so txtOmur's initial layout text must
        // be an integer.
        gunEkle(Integer.parseInt(txtOmur.getText().toString()));

        txtUretimTarihi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the picker from the field's current text; a picked date updates only
                // txtUretimTarihi, and txtSkTarihi changes only when gunEkle runs again.
                Tools.datePicker(getContext(), txtUretimTarihi.getText().toString(), new Tools.OnPickerListener() {
                    @Override
                    public void onSet(String _data) {
                        txtUretimTarihi.setText(_data);
                    }
                });
            }
        });

        txtOmur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Numpad numpad = new Numpad();
                numpad.setView(txtOmur);
                numpad.setCarpiButton(true);
                numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                    @Override
                    public void onEnter(String text) {
                        try {
                            // Non-numeric text is caught and logged, leaving the previous expiry
                            // date in place.
                            gunEkle(Integer.parseInt(txtOmur.getText().toString()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClose() {

                    }
                });
                numpad.show(getFragmentManager(), "Numpad");
            }
        });

        txtBaskiAdedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edits this field's text only; its value is read when printing.
                Numpad numpad = new Numpad();
                numpad.setView(txtBaskiAdedi);
                numpad.setCarpiButton(true);
                numpad.show(getFragmentManager(), "Numpad");
            }
        });

        txtPartiNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Numpad numpad = new Numpad();
                numpad.setView(txtPartiNo);
                numpad.setCarpiButton(true);
                numpad.show(getFragmentManager(), "Numpad");
            }
        });

        btnYazdir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or non-numeric count prints nothing.
                int baskiAdedi;
                try {
                    baskiAdedi = Integer.parseInt(txtBaskiAdedi.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }

                // The design falls back to "1" and the printer to WebpossAyar.DEFAULT_SERI_YAZICI
                // when no preference is stored.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                String dizayn = sharedPreferences.getString(WebpossAyar.MIADLI_ETIKET_DIZAYN, "1");
                String yazici = sharedPreferences.getString(WebpossAyar.MIADLI_ETIKET_YAZICI, WebpossAyar.DEFAULT_SERI_YAZICI);

                // Each degiskenEkle call takes a two-element array of variable key and value; both
                // price variables get ur_fiyat in the same three-decimal grouped pattern.
                new UrunEtiketYazdir(getContext())
                        .setUrunNo(mUrun.ur_no).setUrunBirim(mUrunBirim.getBirim()).setYazici(yazici).setDizayn(dizayn).setBaskiSayisi(baskiAdedi)
                        .degiskenEkle(new String[] {UrunEtiketYazdir.Degiskenler.PARTINO, txtPartiNo.getText().toString()})
                        .degiskenEkle(new String[] {UrunEtiketYazdir.Degiskenler.URETIMTARIHI, txtUretimTarihi.getText().toString()})
                        .degiskenEkle(new String[] {UrunEtiketYazdir.Degiskenler.SONKULLANMATARIHI, txtSkTarihi.getText().toString()})
                        .degiskenEkle(new String[] {UrunEtiketYazdir.Degiskenler.TUTARHANELI, Tools.decimalFormat(mUrun.ur_fiyat, "#,###,###,##0.000")})
                        .degiskenEkle(new String[] {UrunEtiketYazdir.Degiskenler.FIYATHANELI, Tools.decimalFormat(mUrun.ur_fiyat, "#,###,###,##0.000")})
                        .print();
            }
        });

        return view;
    }

    /**
     * Parses txtUretimTarihi as dd.MM.yyyy, adds omur days with Calendar.add, which carries into
     * the next month or year as needed, and writes the result to txtSkTarihi in the same format.
     */
    private void gunEkle(int omur) {
        SimpleDateFormat inputSDF = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(inputSDF.parse(txtUretimTarihi.getText().toString()));
            date.add(Calendar.DATE, omur);
            Date skTarihi = new Date(date.getTimeInMillis());
            txtSkTarihi.setText(inputSDF.format(skTarihi));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes mCalendar's time into the given field as dd.MM.yyyy.
     */
    private void updateLabel(EditText field) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        field.setText(sdf.format(mCalendar.getTime()));
    }


    public interface OnClickListener {
        void onClick(Cari cari);
    }
}
