/*
 * Dialog that prints a product unit's label on a serial Argox printer a chosen number of times.
 * setUrun, setYazici and setUrunBirim are expected before the dialog shows: the printer slot picks
 * the label design in onCreateView and the printer key inside the task. Both buttons parse the
 * count and start an ArgoxAsync, which fills the stored design template with values queried from
 * tburun and tburunbirim for that product and unit, opens the serial port, writes the label in the
 * background and reports the result. Printer keys that are not serial are refused with a notice.
 */
package com.elvario.dialogs;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;

import com.elvario.R;
import com.elvario.database.DatabaseHelper;
import com.elvario.models.Cari;
import com.elvario.models.Urun;
import com.elvario.models.UrunBirim;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArgoxYazdir extends AppCompatDialogFragment {
    private static final String TAG = "ArgoxYazdir";

    private EditText txtBaskiAdedi;
    private Button btnYazdir, btnIndir;

    /**
     * Kept when the printer slot is none of "1", "2" or "3".
     */
    private String mDizayn = WebpossAyar.DEFAULT_BARKOD_YAZDIR_DIZAYN;
    private String mYazici = "";

    private Urun mUrun;
    private UrunBirim mUrunBirim;
    private Toolbar mToolbar;

    private Session mSession;


    private Calendar mCalendar;

    private ProgressDialog mProgressDialog;

    public ArgoxYazdir() {
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
    }

    public void setUrun(Urun mUrun) {
        this.mUrun = mUrun;
    }

    public void setYazici(String yazici) {
        this.mYazici = yazici;
    }

    public void setUrunBirim(UrunBirim urunBirim) {
        this.mUrunBirim = urunBirim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_argox_yazdir, container);

        Bundle bundle = getArguments();

        txtBaskiAdedi = view.findViewById(R.id.txtBaskiAdedi);
        btnYazdir = view.findViewById(R.id.btnYazdir);
        btnIndir = view.findViewById(R.id.btnIndir);

        // Tapping the count field opens a Numpad bound to it instead of typing.
        txtBaskiAdedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Numpad numpad = new Numpad();
                numpad.setView(txtBaskiAdedi);
                numpad.setCarpiButton(true);
                numpad.show(getFragmentManager(), "Numpad");
            }
        });

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle("Argox Etiket Yazdır");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        mSession = new Session(getContext());

        // This dialog is replaced by a new one in ArgoxAsync.onPreExecute before anything is
        // shown.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setTitle("Sunucuya Bağlanıyor");
        mProgressDialog.setMessage("Etiket dizaynı alınıyor. Lütfen bekleyiniz.");
        mProgressDialog.setCancelable(false);

        btnYazdir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer adet = baskiAdedi();
                if (adet != null)
                    yazdir(mUrun, adet, false);
            }
        });

        btnIndir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer adet = baskiAdedi();
                if (adet != null)
                    yazdir(mUrun, adet, true);
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Slot "1" to "3" reads that slot's design preference, defaulting to "1".
        switch (mYazici) {
            case "1":
                mDizayn = prefs.getString(WebpossAyar.BARKOD_YAZDIR_DIZAYN1, "1");
                break;
            case "2":
                mDizayn = prefs.getString(WebpossAyar.BARKOD_YAZDIR_DIZAYN2, "1");
                break;
            case "3":
                mDizayn = prefs.getString(WebpossAyar.BARKOD_YAZDIR_DIZAYN3, "1");
                break;
        }


        return view;
    }

    /**
     * The count field as an integer for both buttons. Empty or non-numeric text gives a notice and
     * null, since parseInt throws on it.
     */
    private Integer baskiAdedi() {
        try {
            return Integer.parseInt(txtBaskiAdedi.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "Geçerli bir baskı adedi giriniz.", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * A new ArgoxAsync is built on every call because an AsyncTask instance can execute only once.
     */
    private void yazdir(final Urun urun, final int adet, final boolean indir) {
        ArgoxAsync argoxAsync = new ArgoxAsync();
        argoxAsync.setAdet(adet);
        argoxAsync.setUrun(urun);

        argoxAsync.execute();
    }

    /**
     * Template filling and opening the port happen in onPreExecute; doInBackground only writes
     * veri through argox, and onPostExecute closes it. When onPreExecute returns early, argox
     * stays null and the run ends with the failure notice.
     */
    private class ArgoxAsync extends AsyncTask<String, String, Boolean> {
        private String etiketDizayn;
        private String veri;
        private String yazici;
        private String yaziciSeriOrIp;
        private SerialCommunicator argox;
        private int adet;
        private Urun urun;

        public void setAdet(int adet) {
            this.adet = adet;
        }

        public void setUrun(Urun urun) {
            this.urun = urun;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setTitle("Etiketler yazdırılıyor..");
            mProgressDialog.setMessage("Lütfen bekleyiniz.");
            mProgressDialog.setCancelable(false);

            mProgressDialog.show();

            // Design text is stored in the session under "dizayn" plus the design number, e.g.
            // "dizayn2"; without it the user is told to fetch designs first.
            etiketDizayn = mSession.getString("dizayn" + mDizayn, null);

            if (TextUtils.isEmpty(etiketDizayn)) {
                Toast.makeText(getContext(), "Veri al bölümünden dizaynları alınız.", Toast.LENGTH_SHORT).show();
                return;
            }

            UrunBirim urunBirim = mUrunBirim;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            yazici = "";

            String etiketYaziciDefault = prefs.getString(WebpossAyar.DEFAULT_BARKOD_YAZICI, "");
            // yazici holds the name of a preference key, not the port itself; the port value is
            // read through that key further down, falling back to etiketYaziciDefault.
            switch (mYazici) {
                case "1":
                    yazici = prefs.getString(WebpossAyar.BARKOD_YAZDIR_YAZICI1, WebpossAyar.DEFAULT_BARKOD_YAZICI);
                    break;
                case "2":
                    yazici = prefs.getString(WebpossAyar.BARKOD_YAZDIR_YAZICI2, WebpossAyar.DEFAULT_BARKOD_YAZICI);
                    break;
                case "3":
                    yazici = prefs.getString(WebpossAyar.BARKOD_YAZDIR_YAZICI3, WebpossAyar.DEFAULT_BARKOD_YAZICI);
                    break;
            }

            // Lines are split on the platform separator and joined back with "\n" once filled.
            String split[] = etiketDizayn.split(System.getProperty("line.separator"));

            String sutunAdi;
            String deger = "";
            DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // Column names of both tables, lowercased, act as the allow-list for placeholders
            // before any name reaches the SQL text.
            Set<String> sutunlar = tabloSutunlari(db, "tburun", "tburunbirim");

            for (int i = 0; i < split.length; i++) {
                Pattern p = Pattern.compile("\\|@(.*?)\\|");
                Matcher m = p.matcher(split[i]);

                // Only the last |@column| placeholder of the line is looked up
                sutunAdi = "";
                while (m.find()) {
                    sutunAdi = m.group(1);
                }

                if (!TextUtils.isEmpty(sutunAdi)) {

                    // Matched case-insensitively, since both sides are lowercased with the English
                    // locale.
                    boolean sutunVar = sutunlar.contains(sutunAdi.toLowerCase(Locale.ENGLISH));

                    // Price columns with the _kdv suffix are read with VAT included
                    if(sutunAdi.equalsIgnoreCase("bi_satisfiyat1_kdv") || sutunAdi.equalsIgnoreCase("bi_satisfiyat2_kdv")
                        || sutunAdi.equalsIgnoreCase("bi_satisfiyat3_kdv")){

                        // Turns bi_satisfiyat1_kdv into round(bi_satisfiyat1*(100+ur_kdv)/100,2):
                        // a price of 100 with ur_kdv 18 reads as 118.0. The expression is no
                        // column name, so it is let through explicitly.
                        sutunAdi = "round(" + sutunAdi.replaceAll("_kdv","") + "*(100+ur_kdv)/100,2)";
                        sutunVar = true;

                    }

                    // Joins the product row with its unit row through bi_urno = ur_no, narrowed to
                    // this product and unit.
                    String sql = "SELECT " + sutunAdi + " FROM tburun, tburunbirim WHERE ur_no = " + urun.ur_no + " AND bi_no = " + urunBirim.getNo() + " AND bi_urno = ur_no";

                    Cursor cursor = null;
                    try {
                        // A name outside the allow-list goes to the catch below: its message is
                        // shown and the placeholder becomes empty.
                        if (!sutunVar) {
                            throw new IllegalArgumentException("no such column: " + sutunAdi);
                        }
                        cursor = db.rawQuery(sql, null);
                        if (cursor.moveToFirst()) {
                            // Floating values are formatted with Tools.decimalFormat; other types
                            // are read as text. No row gives an empty value.
                            if (cursor.getType(cursor.getColumnIndex(sutunAdi)) == Cursor.FIELD_TYPE_FLOAT) {
                                deger = Tools.decimalFormat(cursor.getDouble(cursor.getColumnIndex(sutunAdi)), null);
                            } else {
                                deger = cursor.getString(cursor.getColumnIndex(sutunAdi));
                            }
                        }else{
                            deger = "";
                        }
                    } catch (Exception e) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        onCancelled();
                        deger = "";
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Every placeholder on the line gets this one value, so "|@a| |@b|" becomes
                    // b's value twice; quoteReplacement keeps $ and backslashes in the value
                    // literal.
                    split[i] = split[i].replaceAll("\\|@(.*?)\\|", Matcher.quoteReplacement(Tools.ingilizcelestir(deger.trim())));
                }


                Log.d("Test***", split[i].replaceAll("\\|@(.*?)\\|", "repl"));
            }

            databaseHelper.close();

            veri = TextUtils.join("\n", split);

            yaziciSeriOrIp = prefs.getString(yazici, etiketYaziciDefault);

            // Only keys containing "_seri" or "_comport" continue; any other printer gets a notice
            // and the task goes on with no open port.
            if (yazici.contains("_seri") || yazici.contains("_comport")) {

            } else {
                Toast.makeText(ArgoxYazdir.this.getContext(), "Network yazıcı desteklememektedir. Lütfen yazıcı ayarlarından seri yazıcı seçiniz.",
                        Toast.LENGTH_SHORT).show();

                onCancelled();
                return;
            }

            // An error with event 1 shows its message and dismisses the whole dialog.
            argox = new SerialCommunicatorFactory().factory(yaziciSeriOrIp, new SerialCommunicator.CommunicatorListener() {
                @Override
                public void onError(int event, String error) {
                    if (event == 1) {
                        Toast.makeText(ArgoxYazdir.this.getContext(),
                                error, Toast.LENGTH_SHORT).show();

                        ArgoxYazdir.this.dismiss();
                    }
                }
            });

            argox.open();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // True means the port was open and every copy was written, so the port is closed
            // before the success notice.
            if (aBoolean) {
                argox.close();
                Tools.bildirim(getContext(), "Etiketler yaızıcıya gönderildi.", Toast.LENGTH_SHORT, 1);
            } else {
                Tools.bildirim(getContext(), "Hata:Yazdırma tamamlanamadı. Lütfen cihaz bağlantılarını kontrol ediniz.", Toast.LENGTH_SHORT, 0);
            }

            mProgressDialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Writes the filled label adet times; a count of 0 or less writes nothing but still
            // returns true.
            if (argox != null && argox.isOpen()) {
                for (int i = 0; i < adet; i++) {
                    argox.write(veri);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Opens the port, writes the label adet times and closes it, all on the calling thread, with
     * the same error handling as ArgoxAsync.
     */
    private void seriYazdir(String yaziciSeriOrIp, String veri, int adet) {

        SerialCommunicator argox = new SerialCommunicatorFactory().factory(yaziciSeriOrIp, new SerialCommunicator.CommunicatorListener() {
            @Override
            public void onError(int event, String error) {
                if (event == 1) {
                    Toast.makeText(ArgoxYazdir.this.getContext(),
                            error, Toast.LENGTH_SHORT).show();

                    ArgoxYazdir.this.dismiss();
                }
            }
        });

        argox.open();

        for (int i = 0; i < adet; i++) {
            argox.write(veri);
        }
        argox.close();
    }

    private void networkYazdir(String yaziciSeriOrIp, String veri, int adet) {

    }

    private static Set<String> tabloSutunlari(SQLiteDatabase db, String... tablolar) {
        Set<String> sutunlar = new HashSet<>();
        for (String tablo : tablolar) {
            Cursor c = db.rawQuery("PRAGMA table_info(" + tablo + ")", null);
            try {
                int idx = c.getColumnIndex("name");
                while (c.moveToNext()) {
                    sutunlar.add(c.getString(idx).toLowerCase(Locale.ENGLISH));
                }
            } finally {
                c.close();
            }
        }
        return sutunlar;
    }

    public interface OnClickListener {
        public void onClick(Cari cari);
    }
}
