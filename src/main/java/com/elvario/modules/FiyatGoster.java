/*
 * Shows a full-screen price card for one product, chosen by the product number and barcode passed
 * in the intent extras. It shows the price with VAT added, the stock, the product image or the
 * branch's company logo, and a Code 128 image of the barcode. Scanning another barcode and
 * pressing Enter looks it up through UrunBul and opens a new instance of this screen for it. The
 * current instance then closes, and it also closes by itself after one minute. A single Handler
 * runs the delayed closing and the delayed fullscreen setup, and onDestroy clears both.
 */
package com.elvario.modules;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.elvario.R;
import com.elvario.database.DatabaseHelper;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.Urun;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.images.ImageLoad;

public class FiyatGoster extends AppCompatActivity {

    private Urun mUrun;
    private EditText mBarcodeText;
    /**
     * Shared by the one-minute auto-close and the delayed fullscreen call; onDestroy removes both
     * pending callbacks.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fiyat_goster);

        mBarcodeText = findViewById(R.id.barcode);
        TextView txtUrunKodu = findViewById(R.id.txtUrunKodu), txtUrunAdi = findViewById(R.id.txtUrunAdi), txtUrunAciklamasi = findViewById(R.id.txtUrunAciklamasi),
                txtUrunFiyati = findViewById(R.id.txtUrunFiyati), txtUrunBarkod = findViewById(R.id.txtUrunBarkod), txtEnvanter = findViewById(R.id.txtEnvanter);
        NetworkImageView imgUrun = findViewById(R.id.imgUrun);
        ImageView imgBarkod = findViewById(R.id.imgBarkod);
        ProgressBar progressBar = findViewById(R.id.progressBar);

        // The extras must be present, because the bundle is used without a null check; if "urun"
        // is missing, getInt returns 0.
        Bundle bundle = getIntent().getExtras();
        int urunNo = bundle.getInt("urun");
        String barcode = bundle.getString("barcode");
        mUrun = new Urun(this).getUrun(urunNo);
        txtUrunKodu.setText(String.format("Ürün Kodu: %s", mUrun.ur_kod));
        txtUrunAdi.setText(mUrun.ur_adi);
        txtUrunAciklamasi.setText(mUrun.ur_aciklama);
        txtUrunBarkod.setText(barcode);

        // ur_kdv is a percentage turned into a multiplier: 18 gives (18 + 100) / 100 = 1.18, so a
        // stored price of 100 is shown as 118.
        double kdv = (mUrun.ur_kdv + 100.0) / 100.0;
        String[] fiyat = mUrun.urunFiyat;
        // urunFiyat holds the net price as a string at index 0 and a currency code at index 1;
        // Double.valueOf throws if index 0 is not a number.
        double urunFiyati = Double.valueOf(fiyat[0]);
        String dovizSymbol = Tools.dovizSimge(fiyat[1]);
        txtEnvanter.setText(String.format("STOK: %s %s", Tools.decimalFormat(mUrun.envanter, "#,###,###,##0"), mUrun.ur_kullbirim));
        txtUrunFiyati.setText(String.format("%s %s", Tools.decimalFormat(kdv * urunFiyati, null), dovizSymbol));

        Session session = new Session(this);
        String urlString = "", sirketLogo = null, resimLinki = session.getString("resimLink", "");

        // A null reference, the literal text "null", an empty name or the default image name all
        // count as having no product image.
        if (mUrun.ur_resim == null || mUrun.ur_resim.equalsIgnoreCase("urundefault.png") || mUrun.ur_resim.equalsIgnoreCase("null") || TextUtils.isEmpty(mUrun.ur_resim)) {
            // No product image: fall back to the company logo of the current branch
            resimLinki = resimLinki.replaceAll("thumbnail", "sirket");
            SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
            // Only the first logo row for the current user's branch is used.
            Cursor cursor = db.query("tbsirket", new String[]{"si_logo"}, "si_sube= ?", new String[]{String.valueOf(Kullanici.getSubeNo())}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    sirketLogo = cursor.getString(cursor.getColumnIndex("si_logo"));
                }
            } finally {
                // Closing in finally releases the cursor and the database even if reading the
                // column throws.
                cursor.close();
                db.close();
            }
            // If no logo row exists, no image request is made and the image view is left as the
            // layout set it.
            if (sirketLogo != null) {
                urlString = resimLinki + sirketLogo;
                new ImageLoad(this, urlString, imgUrun, progressBar, null);
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            imgUrun.setVisibility(View.VISIBLE);
            String url = resimLinki + "tmb256_";
            // indexOf returns 0 when the link starts with "http", so the test is true only when
            // "http" appears later in the link; in that case the prefix is dropped and ur_resim is
            // used alone.
            if (resimLinki.indexOf("http") > 0) {
                url = "";
            }
            urlString = url + mUrun.ur_resim;
            new ImageLoad(this, urlString, imgUrun, progressBar, null);
        }

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Draws the barcode as a 300 by 100 Code 128 matrix; on WriterException the barcode
            // image simply stays empty.
            BitMatrix bitMatrix = multiFormatWriter.encode(barcode, BarcodeFormat.CODE_128, 300, 100);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            imgBarkod.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        Log.d("urun", mUrun.ur_adi);

        // Every key event closes the soft keyboard, but only Enter on key-down starts a lookup;
        // returning false lets the field handle the key as usual.
        mBarcodeText.setOnKeyListener((v, keyCode, event) -> {
            Tools.klavyeKapat(this, v);
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                Tools.focus(mBarcodeText);
                String zbarcode = mBarcodeText.getText().toString();
                Log.d("barcode", zbarcode);

                UrunBul bul = new UrunBul(this, mBarcodeText.getText().toString());
                Urun urun = bul.ara();
                if (urun != null) {
                    Intent i = new Intent(this, FiyatGoster.class);
                    i.putExtra("urun", urun.ur_no);
                    i.putExtra("barcode", mBarcodeText.getText().toString());
                    startActivity(i);
                }
                // The screen finishes whether or not a product was found, so a miss closes it
                // after UrunBul has shown its notice.
                finish();
            }
            return false;
        });

        // Closes the screen after 60000 ms with no further input.
        mHandler.postDelayed(this::finish, 60000);
        mBarcodeText.setOnFocusChangeListener((v, hasFocus) -> Tools.klavyeKapat(FiyatGoster.this, v));
        mBarcodeText.setOnTouchListener((v, motionEvent) -> {
            Tools.klavyeKapat(FiyatGoster.this, v);
            return false;
        });
        // Applies the fullscreen flags again 500 ms after creation.
        mHandler.postDelayed(() -> onWindowFocusChanged(true), 500);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the status and navigation bars each time window focus changes, whether focus was
        // gained or lost.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Finds a product from a scanned barcode by trying weighted, quantity and price barcode
     * formats in that order before a plain barcode lookup.
     */
    public static class UrunBul {

        private Context mContext;

        private String mBarcode;

        public UrunBul(Context c, String barcode) {
            mContext = c;
            mBarcode = barcode;
        }

        public Urun ara() {
            Urun urun;
            Urun urunSorgu = new Urun(mContext);
            // Each parser returns null when the barcode does not match its format; otherwise
            // element 0 holds the product code used for the lookup.
            String[] gramajli = urunSorgu.gramajliBarkodOlustur(mBarcode);
            String[] adetli = urunSorgu.adetliBarkodOlustur(mBarcode);
            String[] fiyatli = urunSorgu.fiyatliBarkodOlustur(mBarcode);
            if (gramajli != null) {
                urun = new Urun(mContext).getUrun(gramajli[0]);
            } else if (adetli != null) {
                urun = new Urun(mContext).getUrun(adetli[0]);
            } else if (fiyatli != null) {
                urun = new Urun(mContext).getUrun(fiyatli[0]);
            } else {
                urun = new Urun(mContext).getUrun(mBarcode);
            }

            // ur_no 0 means no product matched, and the user sees a notice; any ur_no that is not
            // positive leads to a null return.
            if (urun.ur_no == 0) {
                Tools.bildirim(mContext, "Ürün bulunamadı. Lütfen bir yetkili ile iletişime geçiniz", 1, 0);
            }

            if (urun.ur_no > 0) {
                return urun;
            } else {
                return null;
            }
        }
    }
}
