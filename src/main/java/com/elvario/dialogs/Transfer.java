/*
 * A dialog that pulls data from the server into the device, with one action per button. Three
 * transfer buttons share the veriAl listener. It tells them apart by view id, fills a
 * TransferModel with table definitions, and starts it one second later. The design button
 * downloads six Base64 label designs and stores them in the Session. The group picture button
 * fetches the group list through Retrofit, saves each group's picture path, and then downloads
 * every stored picture. onCreateView must run first, because it creates mSession and
 * mProgressDialog, which the design handler uses.
 */
package com.elvario.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elvario.LoginActivity;
import com.elvario.R;
import com.elvario.database.TS;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.Grup;
import com.elvario.models.Gruplar;
import com.elvario.models.TransferModel;
import com.elvario.retrofit.RetrofitAPI;
import com.elvario.utils.Connect;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class Transfer extends AppCompatDialogFragment {

    private static final String TAG = "Transfer";
    private Button btnAyarAl, btnVeriAl, btnYeniVeriAl, btnVazgec, btnDizaynlAl, btnGrupResimAl;
    /**
     * Created in onCreateView and used by the design download handler to store and commit the six
     * decoded designs.
     */
    Session mSession;
    /**
     * Holds the model built by the latest transfer click; its success listener reads it back
     * through this field to call updateAyarlar.
     */
    private TransferModel transferModel;
    private ArrayList<Grup> grupArrayList;
    /**
     * Shown only while label designs download; it is not cancelable, so the user cannot close it
     * before the server answers.
     */
    ProgressDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_transfer, container);
        getDialog().setTitle("Transfer");
        mSession = new Session(getContext());
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setTitle("Sunucuya Bağlanıyor");
        mProgressDialog.setMessage("Etiket dizaynı alınıyor. Lütfen bekleyiniz.");
        mProgressDialog.setCancelable(false);

        btnYeniVeriAl = view.findViewById(R.id.btnYeniVeriAl);
        btnVeriAl = view.findViewById(R.id.btnVeriAl);
        btnAyarAl = view.findViewById(R.id.btnAyarAl);
        btnVazgec = view.findViewById(R.id.btnVazgec);
        btnDizaynlAl = view.findViewById(R.id.btnDizaynAl);
        btnGrupResimAl = view.findViewById(R.id.btnGrupResimAl);

        // One listener serves all three transfer buttons; it picks the table set from the clicked
        // view's id.
        btnVeriAl.setOnClickListener(veriAl);
        btnYeniVeriAl.setOnClickListener(veriAl);
        btnAyarAl.setOnClickListener(veriAl);

        // Downloads the label designs: shows the progress dialog, then sends a request whose
        // callbacks close it.
        btnDizaynlAl.setOnClickListener((View view1) -> {
            mProgressDialog.show();
            Connect connect = new Connect(getContext(), new Connect.ConnectInterface() {
                @Override
                public void onComplete(JSONObject output) {
                    mProgressDialog.dismiss();
                    // A non-numeric Sonuc makes parseInt throw NumberFormatException; only a value
                    // above zero counts as success.
                    int sonuc = Integer.parseInt(Tools.jsonGet("Sonuc", output));
                    // Every "¡" in the payload is turned into a newline before the text is parsed
                    // as a JSON object.
                    String data = Tools.jsonGet("data", output).replaceAll("¡", "\n");
                    if (sonuc > 0) {
                        try {
                            JSONObject obj = new JSONObject(data);
                            // On API 26 and above, java.util.Base64 decodes each value; older
                            // devices use Tools.decodeBase64 instead. Both branches read keys
                            // dizayn1 to dizayn6 and store each under the same key. A missing key
                            // makes getString throw JSONException, which skips the commit and
                            // shows the error notice.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
                                // new String(byte[]) decodes the bytes with the platform's default
                                // charset.
                                String dizayn1 = new String(decoder.decode(obj.getString("dizayn1")));
                                mSession.putString("dizayn1", dizayn1);
                                String dizayn2 = new String(decoder.decode(obj.getString("dizayn2")));
                                mSession.putString("dizayn2", dizayn2);
                                String dizayn3 = new String(decoder.decode(obj.getString("dizayn3")));
                                mSession.putString("dizayn3", dizayn3);
                                String dizayn4 = new String(decoder.decode(obj.getString("dizayn4")));
                                mSession.putString("dizayn4", dizayn4);
                                String dizayn5 = new String(decoder.decode(obj.getString("dizayn5")));
                                mSession.putString("dizayn5", dizayn5);
                                String dizayn6 = new String(decoder.decode(obj.getString("dizayn6")));
                                mSession.putString("dizayn6", dizayn6);
                            }else {
                                String dizayn1 = Tools.decodeBase64(obj.getString("dizayn1"));
                                mSession.putString("dizayn1", dizayn1);
                                String dizayn2 = Tools.decodeBase64(obj.getString("dizayn2"));
                                mSession.putString("dizayn2", dizayn2);
                                String dizayn3 = Tools.decodeBase64(obj.getString("dizayn3"));
                                mSession.putString("dizayn3", dizayn3);
                                String dizayn4 = Tools.decodeBase64(obj.getString("dizayn4"));
                                mSession.putString("dizayn4", dizayn4);
                                String dizayn5 = Tools.decodeBase64(obj.getString("dizayn5"));
                                mSession.putString("dizayn5", dizayn5);
                                String dizayn6 = Tools.decodeBase64(obj.getString("dizayn6"));
                                mSession.putString("dizayn6", dizayn6);
                            }

                            // Persists all six designs together after every put has succeeded.
                            mSession.commit();
                            Tools.bildirim(getContext(), "Dizaynlar başarıyla alındı.", 0, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tools.bildirim(getContext(), "Hata:Etiket Dizaynları Alınamadı!", 0, 0);
                        }
                    } else {
                        Tools.bildirim(getContext(), "Hata:Etiket Dizaynları Alınamadı!", 0, 0);
                    }
                }

                @Override
                public void onError(String output) {
                    // Hides the progress dialog so a failed request does not leave it blocking the
                    // screen.
                    mProgressDialog.hide();
                    Toast.makeText(getContext(), "Hata:Etiket Dizaynları Alınamadı...", Toast.LENGTH_SHORT).show();
                }
            });
            connect.setParams("yazdirma", "yazdir", "etiketDizaynAlBase64", null);
            // Allows the design request 30000 ms, that is 30 seconds.
            connect.setTimeout(30000);
            connect.requestStart();
        });

        btnGrupResimAl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests group picture paths starting from page 0.
                getProductGrupListOnline(0);
            }
        });

        btnVazgec.setOnClickListener((view1) -> getDialog().cancel());

        return view;
    }

    public View.OnClickListener veriAl = new View.OnClickListener() {
        @Override
        public void onClick(final View output) {
            // Builds a new model on every click; both callbacks re-enable the clicked button
            // (output), which was disabled before the transfer started.
            transferModel = new TransferModel(getContext(), new TransferModel.TransferListener() {
                @Override
                public void onComplete(int aktarilan, String stringHatali, List<Long> hataliKayitlar) {
                    // Closes this dialog first, then applies the received settings and logs the
                    // transfer with the user, depot and branch numbers.
                    getDialog().cancel();
                    Toast.makeText(getContext(), "Transfer başarılı", Toast.LENGTH_SHORT).show();
                    transferModel.updateAyarlar();
                    Tools.transferLogStatus(getContext(), "Webposs Veri Al", Kullanici.getNo(), Kullanici.getDepo(), Kullanici.getSubeNo());
                    // Reads the saved ethernet settings; any key that is missing falls back to the
                    // literal default given here.
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    String ip = sharedPref.getString(WebpossAyar.ETHERNET_IP, "192.168.0.1");
                    String mask = sharedPref.getString(WebpossAyar.ETHERNET_MASKE, "255.255.255.0");
                    String gateway = sharedPref.getString(WebpossAyar.ETHERNET_GECIT, "192.168.0.1");
                    String dns = sharedPref.getString(WebpossAyar.ETHERNET_DNS, "192.168.0.1");
                    boolean ethernetDurum = sharedPref.getBoolean(WebpossAyar.ETHERNET_DURUM, false);
                    // Reapply the stored static ethernet configuration
                    if (ethernetDurum && ipAdresiMi(ip) && ipAdresiMi(mask) && ipAdresiMi(gateway) && ipAdresiMi(dns)) {
                        // Runs only when ethernet is enabled and all four values pass ipAdresiMi.
                        // It passes four shell commands: turn off wifi, set eth0's address and
                        // mask, add the default route, and set the DNS property.
                        Tools.sudo("svc wifi disable", "ifconfig eth0 " + ip + " netmask " + mask, "route add default gw " + gateway + " dev eth0", "setprop net.dns1 " + dns);
                    }
                    output.setEnabled(true);
                    Log.d("Complete************", "compelete");

                }

                @Override
                public void onError(String error) {
                    // A local Session that shadows the field; the Yes button uses it to clear the
                    // login flag.
                    Session mSession = new Session(getContext());
                    // A token error, matched ignoring case, asks whether to log in again. Yes
                    // saves login=false, opens LoginActivity and finishes the host activity. Any
                    // other error is shown as a toast.
                    if (error.equalsIgnoreCase("Token hatası.")) {
                        AlertDialog.Builder onay = new AlertDialog.Builder(getContext());
                        onay.setTitle("Token Hatası");
                        onay.setMessage("Token süreniz dolmuş. Giriş ekranı açılsın mı ?");
                        onay.setNegativeButton("Hayır", null);
                        onay.setPositiveButton("Evet", (dialog, which) -> {
                            mSession.putBoolean("login", false);
                            mSession.commit();
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        });
                        onay.create().show();
                    } else {
                        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                    }
                    output.setEnabled(true);
                }
            });
            // Fast data fetch: clears the table list, turns on the fast flag, then queues six
            // tables for accounts, branches, balances, products, units and stock.
            if (output.getId() == R.id.btnYeniVeriAl) {
                transferModel.clearTables();
                transferModel.setHizliVeriAl(true);
                transferModel.addTable(TS.FIELDS_TBCARI);
                transferModel.addTable(TS.FIELDS_TBCARISUBE);
                transferModel.addTable(TS.FIELDS_TBCARIBAKIYE);
                transferModel.addTable(TS.FIELDS_TBURUN);
                transferModel.addTable(TS.FIELDS_TBURUNBIRIM);
                transferModel.addTable(TS.FIELDS_TBSTOKENVANTER);
            } else if (output.getId() == R.id.btnAyarAl) {
                transferModel.clearTables();
                transferModel.addTable(TS.FIELDS_TBDOVIZ);
                transferModel.addTable(TS.FIELDS_TBKURLAR);
                transferModel.addTable(TS.FIELDS_TBBANKA);
                transferModel.addTable(TS.FIELDS_TBBANKAISIM);
                transferModel.addTable(TS.FIELDS_TBBANKAKKPLAN);
                transferModel.addTable(TS.FIELDS_TBBANKAKK);
                transferModel.addTable(TS.FIELDS_TBMASAYERLESIM);
                transferModel.addTable(TS.FIELDS_TBSUBEAYAR);
                transferModel.addTable(TS.FIELDS_TBPERSONEL);
                transferModel.addTable(TS.FIELDS_TBSIRKET);
                transferModel.addTable(TS.FIELDS_KDVDEPARTMAN);
                transferModel.addTable(TS.FIELDS_TBGRUP);
                transferModel.addTable(TS.FIELDS_TBDUZEN);
                transferModel.addTable(TS.FIELDS_TBDUZEN2);
                transferModel.addTable(TS.FIELDS_TBOZELKODCARI);
                transferModel.addTable(TS.FIELDS_TBOZELKODSTOK);
                transferModel.addTable(TS.FIELDS_TBCARIDETAY);
                transferModel.addTable(TS.FIELDS_TBKOSUL);
                transferModel.addTable(TS.FIELDS_TBODEMESEKLI);
                transferModel.addTable(TS.FIELDS_TBSUBE);
                transferModel.addTable(TS.FIELDS_TBAYARLAR);
                transferModel.addTable(TS.FIELDS_TBURUNMUADILBARKOD);
                transferModel.addTable(TS.FIELDS_TBPERSONELSECENEKLER);
                transferModel.addTable(TS.FIELDS_TBRESYAZDIRMAKURAL);
                transferModel.addTable(TS.FIELDS_TBALANTANIM);
                transferModel.addTable(TS.FIELDS_TBWEBPOSSAYAR);
                transferModel.addTable(TS.FIELDS_TBBIRIMTUR);
                transferModel.addTable(TS.FIELDS_TBYEMEKCEKI);
                transferModel.addTable(TS.FIELDS_TBYEMEKCEKIAD);
                transferModel.addTable(TS.FIELDS_TBSUBESECENEK);
            }
            // With no queued tables, only a toast is shown. Otherwise the button is disabled so
            // repeated taps cannot start a second transfer before a callback re-enables it.
            if (transferModel.tablesCount() > 0) {
                output.setEnabled(false);
                // Handler() binds to the current thread's looper, the UI thread for a click, so
                // veriAl starts there after 1000 ms.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        transferModel.veriAl();

                    }
                }, 1000);

            } else {
                Toast.makeText(getContext(), "Seçim yapmalısınız.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private static boolean ipAdresiMi(String deger) {
        return deger != null && Patterns.IP_ADDRESS.matcher(deger).matches();
    }

    /**
     * Retrofit interface: a form-encoded POST to webposs/urun/grupListe, with each map entry sent
     * as one form field and a list of Gruplar returned.
     */
    public interface UrunAPI {
        @FormUrlEncoded
        @POST("webposs/urun/grupListe")
        Call<List<Gruplar>> productGrupList(@FieldMap Map<String, String> object);
    }

    /**
     * Sends the JSON as the single form field "parameters", with limit 999, the user's branch
     * number and the page, plus param_type=json. A JSONException is only printed, and the request
     * is still sent with whatever map entries were added.
     */
    public void getProductGrupListOnline(final int sayfa) {
        Map<String, String> data = new HashMap<>();
        JSONObject parametreler;
        try {
            parametreler = new JSONObject();
            parametreler.putOpt("limit", 999);
            parametreler.putOpt("sube", Kullanici.getSubeNo());
            parametreler.putOpt("sayfa", sayfa);

            data.put("parameters", parametreler.toString());
            data.put("param_type", "json");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        UrunAPI service = RetrofitAPI.create(UrunAPI.class, getContext());

        new RetrofitAPI<>(service.productGrupList(data), new RetrofitAPI.OnCallListener<List<Gruplar>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(List<Gruplar> gruplar) {

                // Stores each returned group's picture path wrapped in single quotes, keyed by the
                // group id.
                for (Gruplar gruplar1 : gruplar) {
                    Grup grup = new Grup(getContext());
                    grup.setGrupResimYol(gruplar1.getGr_id(), "'" + gruplar1.getDy_yol() + "'");
                }

                // The pictures folder is made on first use; the group paths stored above are
                // kept even if it cannot be made.
                File resimKlasor = Tools.createFile("pictures");

                // Downloading starts only when the pictures folder exists or can be created.
                if (resimKlasor.exists() || resimKlasor.mkdirs()) {
                    Grup grup = new Grup(getContext());
                    // Reads back the stored "Stok" groups. It skips paths that are empty or the
                    // literal text "null" and passes each other path to Tools.getPictures.
                    List<Grup> grupList = grup.getGrupList("Stok");
                    for (int j = 0; j < grupList.size(); j++) {
                        if (!grupList.get(j).gr_resim_yolu.equals("null") && !grupList.get(j).gr_resim_yolu.equals("")) {
                            Tools.getPictures(grupList.get(j).gr_resim_yolu);
                        }
                    }
                }

            }

            @Override
            public void onError(com.elvario.retrofit.Error error) {
                // Any Retrofit failure is shown as a short toast with the error's text.
                Toast.makeText(getContext(), "Error:" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }).call();
    }
}
