/*
 * Runs the login screen, which on start either opens the main screen at once, signs in with a
 * token passed in the launch intent, or shows a customer number, user name and password form. A
 * form login takes three chained steps: a websocket token request through Connect, then connect(),
 * which calls the login API with the typed credentials, then sessionAl(), which fetches session
 * settings, stores them in the Session and opens ElvarioActivity. The Session keys "login",
 * "tokenLogin" and "token" carry state between these steps and between launches, and every failed
 * session fetch clears them. A demo path copies a bundled zip for a chosen sector out of the
 * assets, unpacks it to external storage, and loads preferences and a database from it.
 */
package com.elvario;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.elvario.database.DatabaseHelper;
import com.elvario.dialogs.Keypad;
import com.elvario.kullanici.Login;
import com.elvario.kullanici.LoginApi;
import com.elvario.preferences.AppPreferences;
import com.elvario.retrofit.RetrofitAPI;
import com.elvario.utils.Connect;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    public static String TAG = LoginActivity.class.getName();
    /**
     * Filled from the Session only to prefill the form; null when no earlier successful login
     * stored them.
     */
    String customerNumber = null;
    String userName = null;
    EditText txtMno, txtKullaniciAdi, txtSifre;
    Button btnLogin, btnDemo;
    Session mSession;
    /**
     * Shared by all login steps; it is dismissed on each end path of connect() and sessionAl(),
     * and it cannot be cancelled, so the user cannot interrupt a running login.
     */
    ProgressDialog mProgressDialog;
    private TextView txtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Initialised before the login click handler reads the token URL from WebpossAyar and
        // stores the websocket token in it.
        WebpossAyar.init(LoginActivity.this);
        mSession = new Session(getApplicationContext());
        /** Progress Dialog **/
        mProgressDialog = new ProgressDialog(LoginActivity.this);
        mProgressDialog.setMessage("Giriş yapılıyor");
        mProgressDialog.setCancelable(false);
        /** Progress Dialog **/
        if (mSession.getBoolean("tokenLogin", false) && mSession.getBoolean("login", false)) {
            Intent intent = new Intent(getApplicationContext(), ElvarioActivity.class);
            startActivity(intent);
            finish();
        } else {
            Bundle extras = getIntent().getExtras();
            // Missing extras and a missing key both give "", which the next check treats as no
            // token.
            String token = extras != null ? extras.getString("token", "") : "";
            if (!TextUtils.isEmpty(token)) {
                mSession.putString("token", token);
                mSession.putBoolean("login", true);
                mSession.putBoolean("tokenLogin", true);
                // The flags are committed before the session fetch, and sessionAl clears them
                // again on any failure, so a failed token launch does not skip the form on the
                // next start.
                mSession.commit();
                mProgressDialog.show();
                sessionAl();
            } else if (mSession.getBoolean("login", false)) {
                Intent intent = new Intent(getApplicationContext(), ElvarioActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Views are bound only in this branch, so btnLogin stays null for token launches,
                // and girisFormuAc relies on that.
                btnLogin = findViewById(R.id.btnLogin);
                btnDemo = findViewById(R.id.btnDemo);
                txtVersion = findViewById(R.id.txtVersiyon);
                txtVersion.setText(Tools.getVersion());
                txtMno = findViewById(R.id.txtMno);
                txtKullaniciAdi = findViewById(R.id.txtUserName);
                txtSifre = findViewById(R.id.txtPassword);
                customerNumber = mSession.getString("customerNumber", null);
                userName = mSession.getString("userName", null);
                if (customerNumber != null) {
                    txtMno.setText(customerNumber);
                }
                if (userName != null) {
                    txtKullaniciAdi.setText(userName);
                }
                txtMno.setOnClickListener(v -> {
                    Tools.klavyeAc(this, v);
                });
                btnLogin.setOnClickListener(v -> {
                    mProgressDialog.show();
                    // Clearing drops any token and flags of a previous user before the new login;
                    // it also drops the stored customer number and user name until connect()
                    // succeeds and saves them again.
                    mSession.clear();
                    mSession.commit();
                    // Both outcomes of the websocket token request go on to connect(), so the
                    // login never stops at this step.
                    Connect connect = new Connect(LoginActivity.this, new Connect.ConnectInterface() {
                        @Override
                        public void onComplete(JSONObject output) {
                            if (!output.isNull("token")) {
                                Log.d("**LOGIN**", "WebSocketToken alındı");
                                WebpossAyar.set("WebSocketToken", output.optString("token"));
                            }
                            // The login goes on without a websocket token too, as after an error.
                            connect(txtMno.getText().toString(), txtKullaniciAdi.getText().toString(), txtSifre.getText().toString());
                        }

                        @Override
                        public void onError(String output) {
                            // If connect() throws here, the websocket error text and the exception
                            // are shown together in one toast.
                            try {
                                connect(txtMno.getText().toString(), txtKullaniciAdi.getText().toString(), txtSifre.getText().toString());
                            } catch (Exception e) {
                                Toast.makeText(LoginActivity.this, "Uyarı! Websocket hatası oluştu. " + output + e, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The user name sent is customer number and user name joined by "@", for
                    // example 12345 and "kasa" give "12345@kasa".
                    connect.setAuthUserName(txtMno.getText().toString() + "@" + txtKullaniciAdi.getText().toString());
                    connect.setAuthPassowrd(txtSifre.getText().toString());
                    connect.setUrl(WebpossAyar.get("wp_token_url", "https://websocket.pos-service.example/api/token"));
                    connect.requestStart();
                });
                // Read again with an empty default: with no stored number, or with "300200", the
                // demo button stays visible; any other stored number hides it.
                String customerNumber = mSession.getString("customerNumber", "");
                if (!TextUtils.isEmpty(customerNumber) && !customerNumber.equalsIgnoreCase("300200")) {
                    btnDemo.setVisibility(View.GONE);
                }
                // The first click asks for storage permission and lets demoGiris replace this
                // listener, so the sector menu opens from the next click on.
                btnDemo.setOnClickListener(v -> {
                    checkPermission();
                    demoGiris();
                });

            }
        }

    }

    /**
     * Each time the context menu is built, checkPermission runs again; without the permission no
     * sector items are added and the permission is requested once more.
     */
    private void demoGiris() {
        btnDemo.setOnClickListener(view -> {
        btnDemo.showContextMenu();
        });
        btnDemo.setOnCreateContextMenuListener((menu, view1, contextMenuInfo) -> {
            if (checkPermission()) {
                menu.add("RESTORAN");
                menu.add("MARKET");
                menu.add("FIRIN");
            }
        });
    }


    Keypad pad = null;

    /**
     * Keeps at most one keypad: a keypad already showing for the same field is left open, any
     * other one is dismissed before a new one is shown.
     */
    private void keyPad(EditText editText) {
        if (pad != null && pad.getSettedView() == editText && pad.isShowing())
            return;
        if (pad != null) {
            pad.dismiss();
            pad = null;
        }
        pad = new Keypad();
        pad.setTextPadShow(false);
        pad.setView(editText);
        pad.show(getSupportFragmentManager(), "Keypad");//dialog show olunca çoklama ıslemını onler
    }

    /**
     * The chosen sector title selects the asset folder, for example "RESTORAN" gives
     * "demo/restoran/data.zip"; Locale.ENGLISH keeps "FIRIN" as "firin" instead of the Turkish
     * dotless form.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        mProgressDialog.show();
        // Copying, unzipping and importing are file work, so they run on a new thread while this
        // method returns at once.
        Thread thread = new Thread(() -> {
            try {
                AssetManager assetManager = getAssets();
                DatabaseHelper databaseHelper = new DatabaseHelper(LoginActivity.this);
                Intent intent = new Intent(getApplicationContext(), ElvarioActivity.class);
                File file_zip = Tools.createFileFromAsset(assetManager.open("demo/" + item.getTitle().toString().toLowerCase(Locale.ENGLISH) + "/data.zip"), Environment.getExternalStorageDirectory() + "/Elvario/Yedek/data.zip");
                String str = Environment.getExternalStorageDirectory() + "/Elvario/Yedek";
                File destDir = new File(str);
                // The destination folder must resolve under /storage/emulated and under the built
                // path; otherwise the SecurityException ends in the catch below.
                if (!destDir.getCanonicalPath().startsWith("/storage/emulated")) {
                    throw new SecurityException();
                }
                // A missing copy ends the demo load with the message "Dosya bulunamadı." in the
                // notice.
                if (file_zip == null) {
                    throw new Exception("Dosya bulunamadı.");
                }
                if (!destDir.getCanonicalPath().startsWith(str)) {
                    throw new SecurityException();
                }
                // The unzipped folder has to hold the files webpos_preferences and mSession, which
                // the next two steps read.
                Tools.unzip(Environment.getExternalStorageDirectory() + "/Elvario/Yedek/data.zip", str);
                SharedPreferences.Editor webposEditor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                // The first file fills the default shared preferences, the second the Session's
                // own store, before the database import.
                mSession.loadSessions(new File(Environment.getExternalStorageDirectory() + "/Elvario/Yedek/webpos_preferences"), webposEditor);
                mSession.loadSessions(new File(Environment.getExternalStorageDirectory() + "/Elvario/Yedek/mSession"), mSession.getEditor());
                databaseHelper.importDatabase();
                mProgressDialog.dismiss();
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
                Tools.bildirim(LoginActivity.this, "Demo verileri yüklenemedi. " + e, Toast.LENGTH_LONG, 0);
            }
        });
        thread.start();
        // The result of the parent class is returned; the loading itself finishes later on the
        // thread.
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled; other items go to the parent class.
        if (item.getItemId() == R.id.ayarlar) {
            Intent intent = new Intent(LoginActivity.this, AppPreferences.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On success the token, flags and the typed customer number and user name are stored before
     * sessionAl runs, and the progress dialog stays up until sessionAl ends; on error the dialog
     * is dismissed and the message prefix chooses the toast.
     */
    public void connect(String customerNumber, String userName, String userPassowrd) {
        mProgressDialog.show();
        LoginApi api = RetrofitAPI.createWithAuth(LoginApi.class, this, customerNumber, userName, userPassowrd);
        RetrofitAPI retrofitAPI = new RetrofitAPI<Login>(api.login(), new RetrofitAPI.OnCallListener<Login>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(Login login) {
                Log.d("**LOGIN**", "TOKEN alındı");
                mSession.putString("token", login.getToken());
                mSession.putBoolean("login", true);
                mSession.putBoolean("tokenValidity", true);
                // These are the method parameters, not the fields; stored so the next start can
                // prefill the form.
                mSession.putString("customerNumber", customerNumber);
                mSession.putString("userName", userName);
                mSession.commit();
                sessionAl();
            }

            @Override
            public void onError(com.elvario.retrofit.Error error) {
                mProgressDialog.dismiss();
                // A message starting with "Hata" gets the connection toast, one starting with
                // "Token" the credentials toast; any other message is only logged, so the user
                // sees the dialog close with no text.
                if (error.message().startsWith("Hata")) {
                    Toast.makeText(getApplicationContext(), "Hata:1 İnternet Bağlantınızı Kontrol Ediniz." + error.message(), Toast.LENGTH_SHORT).show();
                } else if (error.message().startsWith("Token")) {
                    Toast.makeText(getApplicationContext(), "Hata:2 Kullanıcı Bilgilerinizi Kontrol Ediniz." + error.message(), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Hata:", error.message());
                }
            }
        });
        retrofitAPI.call();
    }

    /**
     * Requests the session settings with Connect; a "Sonuc" value above zero counts as success,
     * while zero, a negative value or a request error clears the Session and shows a toast.
     */
    public void sessionAl() {
        Connect con = new Connect(getApplicationContext(), new Connect.ConnectInterface() {
            @Override
            public void onComplete(JSONObject output) {
                if (Integer.parseInt(Tools.jsonGet("Sonuc", output)) > 0) {
                    try {
                        // Every key read with a get method is required: if any one is missing, a
                        // JSONException leads to the toast and a cleared Session below.
                        JSONObject jsonSession = Tools.stringToJson(Tools.jsonGet("Session", output));
                        mSession.putInt("personel", jsonSession.getInt("personel"));
                        mSession.putString("donem", jsonSession.getString("donem"));
                        mSession.putString("defKur", jsonSession.getString("defKur"));
                        mSession.putString("defParaBirim", jsonSession.getString("defParaBirim"));
                        mSession.putInt("sube", jsonSession.getInt("sube"));
                        mSession.putString("personelizin", jsonSession.getString("personelizin"));
                        mSession.putString("resimLink", jsonSession.getString("resimLink"));
                        mSession.putString("tutarOndalik", jsonSession.getString("tutarOndalik"));
                        mSession.putString("fiyatOndalik", jsonSession.getString("fiyatOndalik"));
                        mSession.putString("stokBirimOndalik", jsonSession.getString("stokBirimOndalik"));
                        mSession.putInt("personeldepo", jsonSession.getInt("personeldepo"));
                        mSession.putInt("kasa", jsonSession.getInt("kasa"));
                        mSession.putInt("sube_sayi", jsonSession.getInt("sube_sayi"));
                        mSession.putString("sektor", jsonSession.getString("sektor"));
                        mSession.putString("sektorId", jsonSession.getString("sektorId"));
                        // Only when no user name is stored, as on a token launch on a device with
                        // no earlier form login, is "transfer" set to false.
                        if (mSession.getString("userName", null) == null) {
                            mSession.putBoolean("transfer", false);
                        }
                        mSession.commit();
                        // "apiServer" is optional, and "apiHttps" is taken as true when absent.
                        boolean apiServerTrue = jsonSession.has("apiServer");
                        boolean apiHttps = jsonSession.optBoolean("apiHttps", true);

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                        editor.putBoolean("wtSunucuHttps", apiHttps);
                        editor.apply();
                        // The value "local", in any letter case, keeps the stored server address;
                        // any other value replaces it.
                        if (apiServerTrue) {
                            String apiServer = jsonSession.getString("apiServer");
                            if (!apiServer.equalsIgnoreCase("local")) {
                                SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                                editor2.putString("wtSunucuIp", apiServer);
                                editor2.apply();
                            }
                        }
                        // The main screen opens only after all session values have been committed.
                        Intent intent = new Intent(getApplicationContext(), ElvarioActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "Kullanıcı bilgileri alınırken hata oluştu.", Toast.LENGTH_SHORT).show();
                        mSession.clear();
                        mSession.commit();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Kullanıcı bilgileri alınırken hata oluştu..", Toast.LENGTH_SHORT).show();
                    mSession.clear();
                    mSession.commit();
                }
                // Runs on every path, including success; girisFormuAc then does nothing because
                // finish() was already called.
                mProgressDialog.dismiss();
                girisFormuAc();
            }

            @Override
            public void onError(String output) {
                Toast.makeText(getApplicationContext(), "Kullanıcı bilgileri alınırken hata oluştu...", Toast.LENGTH_SHORT).show();
                mSession.clear();
                mSession.commit();
                mProgressDialog.dismiss();
                girisFormuAc();

            }
        });
        con.setParams("kullanici", "session", "getSession", "", "string");
        con.requestStart();
    }

    /**
     * Started with a token, this screen has no login form, so after a failed session fetch a fresh
     * login screen shows it. After a success the screen is already finishing.
     */
    private void girisFormuAc() {
        // A null btnLogin marks a launch that never built the form, so only token launches are
        // restarted here.
        if (btnLogin == null && !isFinishing()) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    // Uygulamaya Dosya Oluşturma Yetkisi Verilmesi Durumu İçin Kontrol Metotları
    //--------------------------------------------------------------------------------------------------------------

    public boolean checkPermission() {
        // Below Android M storage permission is granted at install time, so the check passes
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request code 1 matches the check in onRequestPermissionsResult; false is
                // returned at once, and the answer arrives there later.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is cancelled, shows no notice; the
        // denied branch does not look at the request code.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Tools.bildirim(this, " Depolama izni verildi.", Toast.LENGTH_SHORT, 1);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Tools.bildirim(this, " Depolama izni reddedildi.", Toast.LENGTH_SHORT, 2);
        }
    }

}
