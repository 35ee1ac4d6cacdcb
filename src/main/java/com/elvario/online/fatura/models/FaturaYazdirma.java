/*
 * Asks the server for print text through one of three FaturaApi endpoints and sends the result to
 * a printer, either over a serial port or over a TCP socket on port 9100, mostly as ESC/POS
 * output. Callers set the design, printer key, option, method and document number through the
 * setters, then call yazdir. The response message is split on %% into up to three parts, and each
 * part starts its own background print task. The progress dialog built in the constructor is
 * shared by the request and every print task, and any of them can dismiss it.
 */
package com.elvario.online.fatura.models;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.elvario.afandaIposPrinter.Constant;
import com.elvario.online.fatura.retrofit.FaturaApi;
import com.elvario.printer.ESCPos;
import com.elvario.printer.NetworkOutputStream;
import com.elvario.printer.UsbOutpuStream;
import com.elvario.retrofit.Result;
import com.elvario.retrofit.RetrofitAPI;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.socket.SocketClient;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.io.DataOutputStream;
import java.io.IOException;

import retrofit2.Call;

public class FaturaYazdirma {

    /**
     * Compared case-insensitively with mMethod in yazdir to choose the endpoint; any value other
     * than the first two selects FaturaApi.yazdir.
     */
    public static String METHOD_WEBSOCKET = "websocketyazdir";
    public static String METHOD_SONBELGE = "sonbelgeyazdir";
    public static String METHOD_BELGEYAZDIR = "belgeyazdir";

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned by every serial print task in the background just before the device type is read
     * from it.
     */
    SharedPreferences prefs;
    private String mDizayn;
    private String mYazici;
    /**
     * The value "localservis" forces the websocket method in yazdir; any other value leaves
     * mMethod as set.
     */
    private String mSecenek = "standart";
    /**
     * The default endpoint sends the staff number from the session instead of mBelgeNo.
     */
    private String mMethod = METHOD_SONBELGE;
    private int mBelgeNo;
    private Session mSession;
    private int mSube;
    private int mPersonel;


    /**
     * Also stores the context in the static Constant.M_CONTEXT. Branch and staff numbers are read
     * from the session only once, here, each defaulting to 1, so later session changes do not
     * reach this instance.
     */
    public FaturaYazdirma(Context context){

        mContext = context;
        Constant.M_CONTEXT = context;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("Bağlantı");
        mProgressDialog.setMessage("Yazdırma verisi sunucudan alınıyor. Lütfen bekleyiniz...");
        mProgressDialog.setCancelable(false);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSession = new Session(mContext);
        mSube = mSession.getInt("sube", 1);
        mPersonel = mSession.getInt("personel", 1);

    }

    /**
     * The preference key under which the printer's serial path or IP is stored; its name also
     * picks the transport in onComplete.
     */
    public void setYazici(String yazici){
        mYazici = yazici;
    }

    public void setSecenek(String secenek){
        mSecenek = secenek;
    }

    public void setDizayn(String dizayn){
        mDizayn = dizayn;
    }

    public void setMethod(String method){
        mMethod = method;
    }

    public void setBelgeNo(int belge_no){
        mBelgeNo = belge_no;
    }

    /**
     * mDizayn must hold a decimal integer, since every branch passes it through Integer.parseInt,
     * and mYazici must be set unless the websocket method applies. The request runs through
     * RetrofitAPI: onStart shows the dialog, and onComplete or onError handles the outcome.
     */
    public void yazdir(){

        // This overwrite stays in mMethod, so later calls on this instance keep using the
        // websocket endpoint until setMethod changes it.
        if(mSecenek.equalsIgnoreCase("localservis")){
            mMethod = METHOD_WEBSOCKET;
        }

        FaturaApi service = RetrofitAPI.create(FaturaApi.class, mContext);

        Call<Result> call;

        // All three endpoints get the literal "1" as document type plus the session branch; only
        // the sonbelge endpoint takes mPersonel in place of mBelgeNo.
        if(mMethod.equalsIgnoreCase(METHOD_WEBSOCKET)){
            call = service.webSocketYazdir("1", Integer.parseInt(mDizayn), mBelgeNo, mSube);
        }else{

            if(mMethod.equalsIgnoreCase(METHOD_SONBELGE)){
                call = service.sonBelgeYazdir("1", Integer.parseInt(mDizayn), mPersonel, mSube);
            }else{
                call = service.yazdir("1", Integer.parseInt(mDizayn), mBelgeNo, mSube);
            }
        }

        new RetrofitAPI<Result>(call, new RetrofitAPI.OnCallListener<Result>()
        {
            @Override
            public void onStart() {
                mProgressDialog.show();
            }

            @Override
            public void onComplete(Result response) {

                // In websocket mode the response body is not read and this device prints nothing;
                // the notification and the dismissal end the flow.
                if(mMethod.equalsIgnoreCase(METHOD_WEBSOCKET)){
                    Tools.bildirim(mContext, "Yazdırıldı.",0,1);
                    mProgressDialog.dismiss();
                }else{

                    String message = response.getMessage();
                    // Every "¡" in the server text becomes a line break before printing.
                    message = message.replaceAll("¡", "\n");

                    // The banner is prepended only when the text has a separator, so it lands at
                    // the top of the first printed part.
                    if(message.contains("%%")){
                        message = " ****************************** \n" +
                                " *           KONTROL          * \n " +
                                "****************************** \n" + message;
                    }

                    // Limit 3 keeps at most three parts: "A%%B%%C%%D" yields "A", "B" and "C%%D",
                    // and the last one prints its separator as text. Text without %% stays one
                    // part.
                    String[] mMessages = message.split("%%",3);

                    for (String mes: mMessages){

                        // A printer key containing "_seri" or "_comport" goes to the serial port,
                        // and any other key goes to the network. Each part gets its own task, and
                        // each task dismisses the shared dialog when it ends, so the dialog can
                        // close before later parts finish.
                        if (mYazici.contains("_seri") || mYazici.contains("_comport")) {
                            serialYazdir(mes);
                        } else {
                            new NetworkYazdir().execute(mes);
                        }

                        Log.d("Yazdirma***", mes);

                    }

                }

            }

            @Override
            public void onError(com.elvario.retrofit.Error error) {
                Tools.bildirim(mContext, "Dizayn alınamadı",0,0);
                mProgressDialog.dismiss();
            }
        }).call();

    }

    /**
     * The port path is read from preferences under the mYazici key, falling back to the default
     * serial printer setting and then to an empty string. The port is opened here, before the task
     * starts, and SerialYazdir.onPostExecute closes it.
     */
    private void serialYazdir(String data){

        String mSerilYazici = this.mSharedPreferences.getString(WebpossAyar.DEFAULT_SERI_YAZICI,"");
        String mPath = this.mSharedPreferences.getString(mYazici, mSerilYazici);
        SerialCommunicator port = new SerialCommunicatorFactory().factory(mPath, null);

        if (port.open()) {
            new SerialYazdir().setData(data).execute(port);
        }else{
            Toast.makeText(mContext," Serial yazıcıya veri gönderilemedi.",Toast.LENGTH_SHORT).show();
            mProgressDialog.dismiss();
        }

    }

    /**
     * Returns the port from the background step so that onPostExecute can close it on the main
     * thread.
     */
    private class SerialYazdir extends AsyncTask<SerialCommunicator, String, SerialCommunicator> {

        private String mData;
        /**
         * Set only when an ESC/POS write throws IOException; onPostExecute reads it to decide
         * whether to show the failure toast.
         */
        private boolean mHata = false;


        public SerialYazdir setData(String data){
            this.mData = data;
            return this;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Yazdırılıyor...");
        }

        @Override
        protected void onPostExecute(final SerialCommunicator port) {

            port.close();

            if(mHata){
                Toast.makeText(mContext," Serial yazıcıya veri gönderilemedi.",Toast.LENGTH_SHORT).show();
            }
            mProgressDialog.dismiss();

        }

        @Override
        protected SerialCommunicator doInBackground(final SerialCommunicator... params) {

            UsbOutpuStream out = new UsbOutpuStream(params[0]);
            ESCPos escpos = new ESCPos(out);
            try {
                prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // When the device type setting is "ipos", the text goes to Tools.iposPrint on a
                // separate thread that this task does not wait for, so the port can be closed and
                // the dialog dismissed before that print ends.
                if(prefs.getString(WebpossAyar.CIHAZ_TUR, WebpossAyar.CIHAZ_TUR_GENEL_VALUE )
                        .equalsIgnoreCase("ipos")){

                    new Thread() {
                        public void run() {
                            Tools.iposPrint(mData);
                        }
                    }.start();

                }else {
                    // Initialise and reset the printer before the text, then feed one line; unlike
                    // the network path, this path sends no cut and no beep.
                    escpos.escInit();
                    escpos.resetToDefault();
                    escpos.print(mData);
                    escpos.feed(1);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mHata = true;
            }

            return params[0];
        }
    }

    /**
     * Writes one text part to a raw TCP printer on port 9100. doInBackground returns without
     * checking the outcome, and onPostExecute waits for the write listener to report it.
     */
    private class NetworkYazdir extends AsyncTask<String, String, Boolean> {

        private String mIp;
        /**
         * Volatile because the write listener sets these fields while a separate polling thread
         * reads them.
         */
        private volatile boolean complete = false;
        private volatile String hata;
        private SocketClient newtrokYazici;
        private Handler handler;

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Yazdırılıyor...");
            String ip = mSharedPreferences.getString(WebpossAyar.DEFAULT_IP_YAZICI, "");
            // The IP is read from preferences under the mYazici key, falling back to the default
            // network printer setting and then to an empty string.
            mIp = mSharedPreferences.getString(mYazici, ip);

            // Errors from this listener are ignored; failures are reported through the
            // OnWriteListener passed to write.
            newtrokYazici = new SocketClient(mIp, 9100, new SocketClient.SocketListener() {
                @Override
                public void onError(String message) {
                }
            });

            // Bound to the main looper so that the polling thread can dismiss the dialog and show
            // the toast on the UI thread.
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The polling thread checks complete once a second, with no time limit. Only after one
            // of the write callbacks sets it does the dialog close and any hata message appear.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!complete){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if(hata != null){
                                Toast.makeText(mContext, hata,Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            }).start();
        }

        /**
         * Always returns true; the result of the print travels through complete and hata instead.
         */
        @Override
        protected Boolean doInBackground(final String... params) {

            // complete is set even when printing throws IOException. In that case hata is also set
            // so a toast appears.
            newtrokYazici.write(new SocketClient.OnWriteListener() {
                @Override
                public void onConnect(DataOutputStream out) {

                    // The network path prints, feeds one line, cuts and beeps, without the escInit
                    // and reset that the serial path sends first.
                    ESCPos escpos = new ESCPos(new NetworkOutputStream(out));
                    try {
                        escpos.print(params[0]);
                        escpos.feed(1);
                        escpos.cut();
                        escpos.beep();
                    } catch (IOException e) {
                        e.printStackTrace();
                        hata = mIp +" li yazıcıya veri gönderilemedi.";
                    }

                    complete = true;

                }

                @Override
                public void onError(String message) {
                    // A connection failure uses the same message as a write failure and also ends
                    // the polling.
                    hata = mIp +" li yazıcıya veri gönderilemedi.";
                    complete = true;
                }
            });

            return true;
        }
    }
    
}
