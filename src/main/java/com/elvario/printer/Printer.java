/*
 * Sends one label or receipt job (barcodes, then text lines) to a printer over a serial port or a
 * network socket, behind a progress dialog. Callers set the fields with the chained setters and
 * then call print(). print() picks the transport from the printer key in mYazici. Both transports
 * build an ESCPos writer over their own stream and run the same sendDataAndBarcode sequence on a
 * background thread. The dialog is dismissed, and any error shown as a Toast, back on the main
 * thread.
 */
package com.elvario.printer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.socket.SocketClient;
import com.elvario.utils.WebpossAyar;

import java.io.DataOutputStream;
import java.io.IOException;

public class Printer {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private SharedPreferences mSharedPreferences;

    private String[] mBarcodes;
    private String mYazici;
    private String[] mData;
    /**
     * Number of lines to feed after the content; it is sent only when above zero.
     */
    private int mFeed = 0;
    /**
     * When true, a next-label command follows the job, but only if some barcode or text line was
     * written.
     */
    private boolean isNextPage = true;
    /**
     * -1 means no table; only values above zero are sent to the printer, so 0 is skipped too.
     */
    private int mCharacterTable = -1;

    public Printer(Context context) {
        this.mContext = context;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public boolean isNextPage() {
        return isNextPage;
    }

    public Printer setNextPage(boolean nextPage) {
        isNextPage = nextPage;
        return this;
    }

    public int getFeed() {
        return mFeed;
    }

    public Printer setFeed(int feed) {
        this.mFeed = feed;
        return this;
    }

    public int getCharacterTable() {
        return mCharacterTable;
    }

    public Printer setCharacterTable(int mCharacterTable) {
        this.mCharacterTable = mCharacterTable;
        return this;
    }

    public String[] getData() {
        return mData;
    }

    public Printer setData(String... mData) {
        this.mData = mData;
        return this;
    }

    public String getYazici() {
        return mYazici;
    }

    public Printer setYazici(String yazici) {
        this.mYazici = yazici;
        return this;
    }

    public String[] getBarcodes() {
        return mBarcodes;
    }

    public Printer setBarcodes(String... mBarcodes) {
        this.mBarcodes = mBarcodes;
        return this;
    }

    /**
     * mYazici must be set before this call, since contains() is called on it. The method returns
     * at once and the dialog stays up until the chosen transport finishes.
     */
    public Printer print() {
        // Progress'i göster
        mProgressDialog.show();
        mProgressDialog.setMessage("Yazdırılıyor...");

        // The transport is chosen by a substring of the printer key: keys with "_seri" or
        // "_comport" go to the serial port, all others go to the network.
        if (mYazici.contains("_seri") || mYazici.contains("_comport")) {
            serialYazdir();
        } else {
            new NetworkYazdir().execute();
        }

        return this;
    }

    /**
     * Writes the whole job in a fixed order: init and reset, centering, an optional character
     * table, all barcodes, all text lines, an optional next label, an optional feed, then init and
     * reset again. Any IOException from the writer stops the sequence and reaches the caller.
     */
    private void sendDataAndBarcode(ESCPos printer) throws IOException {
        printer.escInit();
        printer.resetToDefault();
        printer.setJustification(ESCPos.JUSTIFY_CENTER);
        if (mCharacterTable > 0) {
            printer.setCharaterTable(mCharacterTable);
        }

        boolean icerikYazildiMi = false;

        if (mBarcodes != null && mBarcodes.length > 0) {
            for (String barcode : mBarcodes) {
                printer.printBarcode(
                        // content
                        barcode,
                        // code barcode
                        ESCPos.CODE128,
                        // dikey yükseklik
                        100,
                        // barkod kalınlığı
                        ESCPos.BARCODE_WIDTH2,
                        // barcode font
                        ESCPos.BARCODE_FONT_B,
                        // barcode hri font
                        ESCPos.HRI_NO
                );
            }

            icerikYazildiMi = true;
        }

        if (mData != null && mData.length > 0) {
            for (String satir : mData) {
                printer.print(satir);
            }

            icerikYazildiMi = true;
        }

        // With only barcodes and isNextPage true, nextLabel is sent. If both arrays are null or
        // empty, it is skipped, though the feed below still runs when mFeed is above zero.
        if (icerikYazildiMi && isNextPage) {
            printer.nextLabel();
        }

        if (mFeed > 0) {
            printer.feed(mFeed);
        }

        printer.escInit();
        printer.resetToDefault();
    }

    private void serialYazdir() {
        SerialCommunicator yazici;

        // The port settings are stored under the printer key itself. When that key is missing, the
        // stored default serial printer is used, and when that is missing too, "".
        String defaultYazici = mSharedPreferences.getString(WebpossAyar.DEFAULT_SERI_YAZICI, "");
        String yaziciBilgi = mSharedPreferences.getString(mYazici, defaultYazici);

        // yazıcı bilgileri alındı
        yazici = new SerialCommunicatorFactory().factory(yaziciBilgi, null);
        // bağlantı kuruluysa
        if (yazici.open()) {
            // The opened port is passed to the task, which closes it in onPostExecute.
            new SerialYazdir().execute(yazici);
        }
        // bağlantı kurulamadıysa
        else {
            Toast.makeText(mContext, " Serial yazıcıya veri gönderilemedi.", Toast.LENGTH_SHORT).show();
            mProgressDialog.dismiss();
        }
    }

    /**
     * Writes the job in the background. An IOException is printed and shown as a Toast, and the
     * port is still closed and the dialog dismissed.
     */
    private class SerialYazdir extends AsyncTask<SerialCommunicator, String, SerialCommunicator> {
        /**
         * Set on the worker thread. It is read in onPostExecute, which AsyncTask runs only after
         * doInBackground has returned.
         */
        private boolean yazdirmaHatasi = false;

        @Override
        protected void onPreExecute() {
            // Progress'i guncelle
            mProgressDialog.setMessage("Satış etiketi yazdırılıyor...");
        }

        @Override
        protected SerialCommunicator doInBackground(final SerialCommunicator... sp) {

            try {
                sendDataAndBarcode(new ESCPos(new UsbOutpuStream(sp[0])));
            } catch (IOException e) {
                e.printStackTrace();
                yazdirmaHatasi = true;
            }
            // The port is returned even on failure, so onPostExecute can close it.
            return sp[0];
        }

        @Override
        protected void onPostExecute(final SerialCommunicator yazici) {
            yazici.close();
            mProgressDialog.dismiss();
            if (yazdirmaHatasi) {
                Toast.makeText(mContext, " Serial yazıcıya veri gönderilemedi.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the job to a network printer. Completion is reported through the socket listener, not
     * through the AsyncTask result, so a separate thread waits for it.
     */
    private class NetworkYazdir extends AsyncTask<String, String, Boolean> {
        private SocketClient newtrokYazici;
        /**
         * Written by the write listener callbacks and read by the polling thread, hence volatile.
         */
        private volatile boolean complete = false;
        private String mIp;
        private Handler handler;
        /**
         * Stays null on success; any non-null text is shown as a Toast once the job ends.
         */
        private String hata;

        @Override
        protected void onPreExecute() {
            // Progress'i göster
            mProgressDialog.setMessage("Yazdırılıyor...");

            String defaultIp = mSharedPreferences.getString(WebpossAyar.DEFAULT_IP_YAZICI, "");
            // The printer key maps to an IP address, with the stored default printer IP as the
            // fallback.
            mIp = mSharedPreferences.getString(mYazici, defaultIp);

            // Port 9100 is fixed. This error callback does nothing; failures are reported through
            // onError of the write listener instead.
            newtrokYazici = new SocketClient(mIp, 9100, error -> {
            });

            // Bound to the main looper, so the dialog and the Toast can be touched from the
            // polling thread.
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        protected void onPostExecute(final Boolean data) {
            // Checks complete once a second until a listener callback sets it, then hands
            // dismissal and any error message to the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!complete) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress'i gizle
                            mProgressDialog.dismiss();

                            if (hata != null) {
                                Toast.makeText(mContext, hata, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        protected Boolean doInBackground(final String... param) {
            newtrokYazici.write(new SocketClient.OnWriteListener() {
                @Override
                public void onConnect(DataOutputStream writer) {
                    try {
                        sendDataAndBarcode(new ESCPos(new NetworkOutputStream(writer)));
                    } catch (IOException e) {
                        e.printStackTrace();
                        hata = mIp + " li yazıcıya veri gönderilemedi.";
                    }

                    complete = true;
                }

                @Override
                public void onError(String error) {
                    hata = mIp + " li yazıcıya veri gönderilemedi.";
                    complete = true;
                }
            });

            // The result is not used; onPostExecute waits on complete instead.
            return true;
        }
    }
}
