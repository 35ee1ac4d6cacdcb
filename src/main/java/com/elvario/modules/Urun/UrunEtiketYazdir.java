/*
 * Prints a product label. A chained builder collects the product number, unit, design number,
 * printer key, copy count and placeholder values. Then print() has MakbuzYazdirma render the label
 * text and sends it to a serial printer or a network printer, each on its own AsyncTask. Both
 * routes end in parseAndPrint, which fills in placeholders, splits out one optional <barcode>
 * block and writes ESC/POS commands once per copy. One ProgressDialog is shown by print() and
 * dismissed when either route finishes or fails. setYazici and setDizayn must be called before
 * print(), because print() reads the printer key and parses the design number.
 */
package com.elvario.modules.Urun;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.elvario.printer.ESCPos;
import com.elvario.printer.NetworkOutputStream;
import com.elvario.printer.UsbOutpuStream;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.socket.SocketClient;
import com.elvario.utils.MakbuzYazdirma;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class UrunEtiketYazdir {
    private int mUrunNo;
    private Context mContext;
    private String mUrunBirim, mYazici, mDizayn;
    /**
     * Number of copies. The loops in parseAndPrint run while i < mBaskiSayisi, so zero or a
     * negative value prints nothing on the ESC/POS path.
     */
    private int mBaskiSayisi = 1;
    /**
     * Each entry is a pair: element 0 is the placeholder, used as a regex pattern, and element 1
     * is the value put in its place.
     */
    private List<String[]> mDegiskenler = new ArrayList<>();

    private SharedPreferences mSharedPreferences;
    private ProgressDialog mProgressDialog;

    /**
     * Placeholder tokens that callers can pair with values through degiskenEkle. They are
     * substituted only if added that way.
     */
    public static class Degiskenler {
        public static String ADET = "@Adet";
        public static String BARKOD = "@Barkod";
        public static String DOVIZ = "@Doviz";
        public static String FIYAT = "@Fiyat";
        public static String FIYATHANELI = "@HaneliFiyat";
        public static String PARTINO = "@PartiNo";
        public static String SONKULLANMATARIHI = "@SKTarih";
        public static String TUTAR = "@Tutar";
        public static String TUTARHANELI = "@HaneliTutar";
        public static String URETIMTARIHI = "@URTarih";
    }

    public UrunEtiketYazdir(Context context) {
        this.mContext = context;
        this.mProgressDialog = new ProgressDialog(mContext);
        this.mProgressDialog.setCancelable(false);

        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Replacements run in the order added, and each one works on text already changed by the
     * earlier ones.
     */
    public UrunEtiketYazdir degiskenEkle(String[] degisken){
        this.mDegiskenler.add(degisken);
        return this;
    }

    public UrunEtiketYazdir setYazici(String yazici){
        this.mYazici = yazici;
        return this;
    }

    public UrunEtiketYazdir setDizayn(String dizayn){
        this.mDizayn = dizayn;
        return this;
    }


    public UrunEtiketYazdir setUrunNo(int urunNo){
        this.mUrunNo = urunNo;
        return this;
    }

    public UrunEtiketYazdir setUrunBirim(String urunBirim){
        this.mUrunBirim = urunBirim;
        return this;
    }

    public UrunEtiketYazdir setBaskiSayisi(int baskiSayisi){
        this.mBaskiSayisi = baskiSayisi;
        return this;
    }

    public void print(){
        this.mProgressDialog.show();
        this.mProgressDialog.setMessage("Yazdırılıyor...");

        MakbuzYazdirma makbuzYazdirma = new MakbuzYazdirma(this.mContext,"urun");
        makbuzYazdirma.setBelgeNo(this.mUrunNo);
        makbuzYazdirma.setUrunBirim(this.mUrunBirim);
        // Integer.valueOf throws NumberFormatException if the design was never set or is not
        // numeric.
        makbuzYazdirma.setDizaynNo(Integer.valueOf(this.mDizayn));
        // The listener gets the rendered label text. A printer key containing "_seri" or
        // "_comport" selects the serial route; every other key goes to a network printer.
        makbuzYazdirma.setYazdirmaListener(data -> {
            Log.e("YAZDIRMA**", data);
            if(mYazici.contains("_seri") || mYazici.contains("_comport")){
                serialYazdir(data);
            }else{
                new NetworkYazdir().execute(data);
            }
        });
        makbuzYazdirma.execute();
    }

    private void serialYazdir(String data){
        String port = this.mSharedPreferences.getString(WebpossAyar.DEFAULT_SERI_YAZICI,"");
        // A preference stored under the printer key itself overrides the default serial printer.
        // If neither preference exists, the port is an empty string.
        port = this.mSharedPreferences.getString(mYazici,port);

        SerialCommunicatorFactory communicatorFactory = new SerialCommunicatorFactory();
        SerialCommunicator communicator = communicatorFactory.factory(port,null);
        // The port is opened on the calling thread. If it fails to open, the dialog is dismissed
        // here, because no task will run to dismiss it.
        if (communicator.open()) new SerialYazdir().setData(data).execute(communicator);
        else{
            Toast.makeText(this.mContext," Serial yazıcıya veri gönderilemedi.",Toast.LENGTH_SHORT).show();
            this.mProgressDialog.dismiss();
        }
    }


    /**
     * The communicator is passed to execute and returned from doInBackground, so onPostExecute can
     * close it and dismiss the dialog on the UI thread.
     */
    private class SerialYazdir extends AsyncTask<SerialCommunicator,String,SerialCommunicator>{
        private String mData;

        public SerialYazdir setData(String data){
            this.mData = data;
            return this;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Yazdırılıyor...");
        }

        @Override
        protected void onPostExecute(SerialCommunicator yazici) {
            yazici.close();
            mProgressDialog.dismiss();
        }

        @Override
        protected SerialCommunicator doInBackground(SerialCommunicator... yazici) {
            ESCPos escPos = new ESCPos(new UsbOutpuStream(yazici[0]));
            parseAndPrint(escPos,mData);
            return yazici[0];
        }
    }

    /**
     * Sends the label over a socket. The socket callbacks set complete, and onPostExecute starts a
     * thread that waits for that flag before dismissing the dialog and showing any error on the
     * main thread.
     */
    private class NetworkYazdir extends AsyncTask<String,String,Boolean> {
        private String mIp,hata;
        private SocketClient newtrokYazici;
        /**
         * Written by the socket callback and read by the polling thread, so it is volatile to keep
         * the change visible across threads.
         */
        private volatile boolean complete = false;
        private Handler handler;

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Yazdırılıyor...");

            String ip = mSharedPreferences.getString(WebpossAyar.DEFAULT_IP_YAZICI,"");
            // As with the serial route, a per-printer IP overrides the default IP printer.
            mIp = mSharedPreferences.getString(mYazici,ip);

            newtrokYazici = new SocketClient(mIp, 9100, ex -> {

            });


            handler = new Handler(Looper.getMainLooper());

        }

        @Override
        protected void onPostExecute(Boolean data) {

            new Thread(new Runnable() {
                public void run() {

                    // Checks once a second until one of the write callbacks has run.
                    while (!complete) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    handler.post(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                            if(hata != null) Toast.makeText(mContext,hata,Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }).start();
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            // Whether the write succeeds or fails, it is reported only through these callbacks, so
            // the method's return value carries no result.
            newtrokYazici.write(new SocketClient.OnWriteListener() {
                @Override
                public void onConnect(DataOutputStream writer) {
                    ESCPos escPos = new ESCPos(new NetworkOutputStream(writer));
                    parseAndPrint(escPos,params[0]);
                    complete = true;
                }

                @Override
                public void onError(String error) {
                    complete = true;
                    hata =  mIp + " li yazıcıya veri gönderilemedi.";
                }
            });

            return true;
        }
    }

    /**
     * Takes the label text, replaces placeholders, then prints either plain text or text with one
     * CODE128 barcode, repeated mBaskiSayisi times.
     */
    private void parseAndPrint(ESCPos escPos,String data){
        data = replaceVariables(data);
        int barcodeStart = data.indexOf("<barcode>");
        int barcodeEnd = data.indexOf("</barcode>");
        if(barcodeStart > -1 && barcodeEnd > -1){
            String start = barcodeStart == 0 ? "" : data.substring(0,barcodeStart - 1);
            String end = data.substring(Math.min(barcodeEnd + 11,data.length()),data.length());
            // Keeps only the text between the tags. It is split on commas, for example
            // "40,2,1,1,8690001" gives justification 1, HRI code 1 and barcode data "8690001". The
            // first two fields go to printBarcode as numbers.
            data = data.substring(barcodeStart + 9,barcodeEnd);
            String[] barcodeStr = data.split(",");

            int hri = ESCPos.HRI_NO;
            // An HRI code other than 0, 1 or 2 leaves HRI_NO.
            switch (barcodeStr[3]) {
                case "1":   hri = ESCPos.HRI_BELOW;break;
                case "2":   hri = ESCPos.HRI_ABOVE;break;
                case "0":   hri = ESCPos.HRI_NO;break;
            }

            // On an "ipos" device, ESC/POS is skipped. The text around the barcode and the barcode
            // number are sent as one string, printed once whatever the copy count.
            if (mSharedPreferences.getString(WebpossAyar.CIHAZ_TUR, WebpossAyar.CIHAZ_TUR_GENEL_VALUE).equalsIgnoreCase("ipos")){
                String print = start + "\n" + end + "\nBarkod No: " + barcodeStr[4];
                Tools.iposPrint(print);
            }else {
                try {
                    // Each copy reinitialises the printer and resets formatting before the
                    // surrounding text and after the barcode, so the barcode's justification does
                    // not leak into the trailing text. nextLabel then advances to the next label.
                    for (int i = 0; i < mBaskiSayisi; i++) {
                        escPos.escInit();
                        escPos.resetToDefault();
                        escPos.print(start);
                        escPos.setJustification(Integer.valueOf(barcodeStr[2]));
                        escPos.printBarcode(barcodeStr[4], ESCPos.CODE128, Integer.valueOf(barcodeStr[1]), Integer.valueOf(barcodeStr[0]), ESCPos.BARCODE_FONT_B, hri);
                        escPos.resetToDefault();
                        escPos.print(end);
                        escPos.nextLabel();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else {
            try {
                for (int i = 0; i < mBaskiSayisi; i++) {
                    escPos.escInit();
                    escPos.resetToDefault();
                    escPos.print(data);
                    escPos.nextLabel();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String replaceVariables(String data){
        for (String[] variable : this.mDegiskenler){
            // values such as a "$" currency sign must be inserted literally
            data = data.replaceAll(variable[0], Matcher.quoteReplacement(variable[1]));
        }

        return data;
    }
}
