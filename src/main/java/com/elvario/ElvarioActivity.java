/*
 * Runs the main menu screen of a point-of-sale app. onCreate sends a user without the session
 * "login" flag to LoginActivity. It then wires buttons that check staff permission codes through
 * Tools.personelizin before opening the sales, restaurant, scale, product, slider and report
 * screens, and starts the restaurant and slider servers. Each onResume rescans USB serial adapters
 * and opens a fresh WebSocket client; a "transfer" push from it starts a quiet table download
 * through TransferModel, and onDestroy closes that client. The send button chains three
 * TransferModel uploads (groups, then products, then sales invoices) through their onComplete
 * callbacks, keeping counts in fields that the final report dialog reads.
 */
package com.elvario;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import com.elvario.afandaIposPrinter.ConsoleIposSeriTest;
import com.elvario.cashregister.CashRegister;
import com.elvario.cashregister.CashRegisterFactory;
import com.elvario.cashregister.listeners.CashRegisterConnectionListener;
import com.elvario.database.TS;
import com.elvario.dialogs.Keypad;
import com.elvario.dialogs.Transfer;
import com.elvario.fragments.yedek.YedekleFragment;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.Belge;
import com.elvario.models.KrediKarti;
import com.elvario.models.Nakit;
import com.elvario.models.RestoranServer;
import com.elvario.models.TransferModel;
import com.elvario.modules.DokunmatikSatis;
import com.elvario.modules.Garson;
import com.elvario.modules.GarsonLarge;
import com.elvario.modules.Mutfak;
import com.elvario.modules.Restoran;
import com.elvario.modules.Terazi;
import com.elvario.modules.Urun.UrunList;
import com.elvario.online.sevkiyat.sevketme.SevkEtmeActivity;
import com.elvario.preferences.AppPreferences;
import com.elvario.raporlar.GrupOzetRapor;
import com.elvario.raporlar.OzetRapor;
import com.elvario.raporlar.SatisPrimRapor;
import com.elvario.raporlar.SatisRapor;
import com.elvario.serial.serialport_api.sample.ConsoleActivity;
import com.elvario.slider.SliderActivity;
import com.elvario.slider.SliderServer;
import com.elvario.test.Client;
import com.elvario.test.Server;
import com.elvario.utils.CursorCache;
import com.elvario.utils.JsonCache;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class ElvarioActivity extends AppCompatActivity {
    /**
     * Used both as the action of the PendingIntent passed to requestPermission and as the
     * IntentFilter action that mUsbReceiver is registered with. Both must match, or the permission
     * answer never reaches the receiver.
     */
    public static final String ACTION_USB_PERMISSION = "com.elvario.USB_PERMISSION";
    /**
     * Fifteen minutes in milliseconds: 15 × 60000 = 900000.
     */
    private static final int BACKUP_TIMER = 15 * 60000;

    /**
     * The group and product counterparts of this field hold an import count as text, set by the
     * onComplete callbacks of transferGrup and transferUrun. transferFatura reads them when it
     * builds its report dialog.
     */
    private String aktarilanUrun = "";
    Handler mBackupHandler;

    /**
     * Holds the error text of a failed product or group stage. The "uyari" fields hold the warning
     * text returned with a successful stage, and the invoice error dialog shows it next to the
     * count.
     */
    private String aktarilamayanUrun = "";
    private String uyariUrun = "";
    private String aktarilanGrup = "";
    private String aktarilamayanGrup = "";
    private String uyariGrup = "";
    UsbDevice mDevice;
    /**
     * Set only at the end of onCreate, so getInstance returns null until the first instance has
     * finished creating and afterwards returns the most recently created one.
     */
    private static ElvarioActivity mInstance;
    private SharedPreferences prefs;
    /**
     * Hidden by default in the layout's handling here. It is made visible only when the backup
     * menu item places YedekleFragment into it.
     */
    private FragmentContainerView fragmentContainerView;
    private Button btnVeriGonder;
    private Button btnRestoran;
    /**
     * The model of the latest download, assigned by ilkVeriAl and by the push handler. The push
     * handler calls iptal on the previous model before replacing it.
     */
    private TransferModel transferModel;
    Context mContext;
    /**
     * Created in onCreate and read by webSocketConnect from onResume, so the socket setup depends
     * on onCreate having run first.
     */
    public Session mSession;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elvario);
        // Called here only for its side effect: attached adapters without permission get a
        // permission request. The returned array is discarded.
        usbDevices(this);
       // Logs the current moment in the year-month-day hour:minute:second pattern, formatted with
       // the device locale.
       Calendar now=Calendar.getInstance();

        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String datetime = date_format.format(now.getTime());
        Log.d("NOW*******",datetime);


        // The settings and user holders are initialised before anything below reads from them.
        // Tools gets its context before Tools.getVersion is used for the version label.
        WebpossAyar.init(this);
        Kullanici.init(this);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        TextView txtVersiyon=findViewById(R.id.txtVersiyon);
        Tools.setContext(this);
        txtVersiyon.setText(Tools.getVersion());
        mSession=new Session(this);
        boolean loginState = mSession.getBoolean("login",false);

        // Without the login flag, the login screen is started and finish is requested, but
        // onCreate still runs to its end. The buttons are wired and the servers started, while
        // ilkVeriAl is skipped because loginState is false.
        if (!loginState) {
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
            finish();
        }

        mContext=getApplicationContext();
        fragmentContainerView=findViewById(R.id.fragment_yedekle_tutucu);

        btnVeriGonder=findViewById(R.id.btnVeriGonder);
        btnRestoran = findViewById(R.id.btnRestoran);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Button btnSlider=findViewById(R.id.btnSlider);
        // The slider opens only when permission code 1660 returns 1. Any other value shows the "no
        // authority" toast.
        btnSlider.setOnClickListener((view)->{
            if (Tools.personelizin(1660)==1) {
                startActivity(new Intent(this, SliderActivity.class));
            }
            else
            {
                Toast.makeText(mContext,"Bu işlem için yetkiniz yok.",Toast.LENGTH_SHORT).show();
            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Button btnDokunmatik = findViewById(R.id.btnDokunmatik);
        Button btnVeriAl = findViewById(R.id.btnVeriAl);
        // Opens the Transfer dialog fragment, with no permission check.
        btnVeriAl.setOnClickListener((view)->{
            FragmentManager fragmentManager = getSupportFragmentManager();

            Transfer transfer = new Transfer();
            transfer.show(fragmentManager,"Transfer");
        });
        // The button is disabled before transfer() starts so a second tap cannot launch another
        // upload chain. The transfer methods re-enable it.
        if (btnVeriGonder!=null)
        btnVeriGonder.setOnClickListener((view)->{
            btnVeriGonder.setEnabled(false);
            transfer();
        });
        // The context menu is attached only when both codes 1588 and 1603 are granted. In that
        // case the click handler below calls showContextMenu, and onContextItemSelected handles
        // the choice by item title.
        if (Tools.personelizin(1588)==1 && Tools.personelizin(1603)==1) {
            btnRestoran.setOnCreateContextMenuListener((contextMenu, view, contextMenuInfo) -> {
                contextMenu.add("Kasa");
                contextMenu.add("Garson");
                contextMenu.add("Mutfak");
            });
        }

        Button btnRapor=findViewById(R.id.btnRapor);
        // The null check means the listener is attached only when the inflated layout has this
        // view.
        if (btnRapor!=null)
        {
            btnRapor.setOnClickListener((view)->{
                if (Tools.personelizin(1663)==1) {
                    PopupMenu popupMenu = new PopupMenu(this, view);
                    popupMenu.getMenu().add("Satış Rapor");
                    popupMenu.getMenu().add("X Satış Özet Raporu");
                    popupMenu.getMenu().add("X Satış Grup Özet Raporu");
                    popupMenu.getMenu().add("Satış Prim Raporu");

                    // Items are matched by title text, ignoring case, so each string added above
                    // must stay identical to the one compared here.
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                            if (menuItem.getTitle().toString().equalsIgnoreCase("Satış Rapor"))
                            {
                                SatisRapor satisRapor = new SatisRapor();
                                satisRapor.show(getSupportFragmentManager(),"SatisRapor");
                            }
                            else if (menuItem.getTitle().toString().equalsIgnoreCase("X Satış Özet Raporu"))
                            {
                                GrupOzetRapor grupOzetRapor = new GrupOzetRapor();
                                grupOzetRapor.show(getSupportFragmentManager(),"GrupÖzetRapor");
                            }
                            else if (menuItem.getTitle().toString().equalsIgnoreCase("X Satış Grup Özet Raporu"))
                            {
                                OzetRapor ozetRapor = new OzetRapor();
                                ozetRapor.show(getSupportFragmentManager(),"OzetRapor");
                            }
                            else if (menuItem.getTitle().toString().equalsIgnoreCase("Satış Prim Raporu"))
                            {
                                SatisPrimRapor satisPrimRapor = new SatisPrimRapor();
                                satisPrimRapor.show(getSupportFragmentManager(),"SatisPrimRapor");
                            }

                            return false;
                        }
                    });
                    popupMenu.show();
                }
                else
                {
                    Toast.makeText(mContext,"Bu işlem için yetkiniz yok.",Toast.LENGTH_SHORT).show();
                }
            });
        }

        Button btnTerazi=findViewById(R.id.btnTerazi);
        btnTerazi.setOnClickListener((view)->{
            if (Tools.personelizin(1661)==1) {
                startActivity(new Intent(getApplicationContext(), Terazi.class));
            }
            else
            {
                Toast.makeText(mContext,"Bu işlem için yetkiniz yok.",Toast.LENGTH_SHORT).show();
            }
        });


        Button btnUrun=findViewById(R.id.btnUrun);
        if (btnUrun!=null)
        {
            // Two codes decide the outcome. 1662 alone opens the product list, and 1702 alone
            // opens the slider with the "fiyatGoster" extra set to true. Both granted shows a
            // popup offering either screen, and neither shows a toast. Both intents are built
            // before the check so the popup can reuse them.
            btnUrun.setOnClickListener((view)->{
                Intent intent = new Intent(this,UrunList.class);
                Intent intentSlider = new Intent(this, SliderActivity.class);
                intentSlider.putExtra("fiyatGoster",true);
                if (Tools.personelizin(1662)==1 && Tools.personelizin(1702)==0) {
                    startActivity(intent);
                }
                else if (Tools.personelizin(1662)==0 && Tools.personelizin(1702)==1) {
                    startActivity(intentSlider);
                }
                else if (Tools.personelizin(1662)==1 && Tools.personelizin(1702)==1) {
                    PopupMenu popupMenu = new PopupMenu(this,view);
                    popupMenu.getMenu().add("Ürün Listesi");
                    popupMenu.getMenu().add("Fiyat Göster");
                    popupMenu.setOnMenuItemClickListener((menuItem)->{
                        if (menuItem.getTitle().toString().equalsIgnoreCase("Ürün Listesi")) {
                            startActivity(intent);
                        }
                        else if (menuItem.getTitle().toString().equalsIgnoreCase("Fiyat Göster")) {
                            startActivity(intentSlider);
                        }
                        return false;
                    });
                    popupMenu.show();
                }
                else
                {
                    Toast.makeText(mContext,"Bu işlem için yetkiniz yok.",Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Code 1584 gates the whole module. With both 1588 and 1603 the context menu appears; with
        // only 1588 the waiter screen opens; with only 1603 the Restoran screen opens. The waiter
        // screen uses GarsonLarge when the screen size is neither "small" nor "normal" and the
        // "garson_ekran" preference is false, and Garson otherwise.
        btnRestoran.setOnClickListener((view)->{
            if (Tools.personelizin(1584)==1) {
                if (Tools.personelizin(1588)==1 && Tools.personelizin(1603)==1)
                    view.showContextMenu();
                else if (Tools.personelizin(1588)==1) {
                    if (!Tools.getScreenSize(this).equalsIgnoreCase("small") && !Tools.getScreenSize(this).equalsIgnoreCase("normal") && !prefs.getBoolean("garson_ekran", false))
                        startActivity(new Intent(getApplicationContext(), GarsonLarge.class));
                    else
                        startActivity(new Intent(getApplicationContext(), Garson.class));
                } else if (Tools.personelizin(1603) == 1) {
                    startActivity(new Intent(getApplicationContext(), Restoran.class));
                } else
                    Toast.makeText(this, "Garson yada kasa yetkiniz yok.", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(this,"Restoran modülü için yetkiniz yok.",Toast.LENGTH_SHORT).show();
        });

        btnDokunmatik.setOnClickListener((view)->{
            if (Tools.personelizin(1580)==1) {
                // Started for a result with request code 5.
                startActivityForResult(new Intent(getApplicationContext(), DokunmatikSatis.class), 5);
            }
            else {
                Toast.makeText(this,"Dokunmatik Satış için yetkiniz yok.",Toast.LENGTH_SHORT).show();
            }
        });
        Button btnClient=findViewById(R.id.btnClient);
        Button btnServer=findViewById(R.id.btnServer);
        // The Client and Server screens open with no permission check.
        btnClient.setOnClickListener((view)->{
            startActivity(new Intent(getApplicationContext(), Client.class));
        });
        btnServer.setOnClickListener((view)->{
            startActivity(new Intent(getApplicationContext(), Server.class));
        });

        // Both servers are started here, and RestoranServer is started again in every onResume.
        RestoranServer.getInstance(this).start();
        SliderServer.getInstance(this).start();
        Tools.setContext(this);
        mInstance=this;
        // The first full download runs only for a logged-in session whose "ilkVeriAl" flag is
        // still false. ilkVeriAl sets that flag only on success, so a failed download is tried
        // again on the next creation.
        if (loginState && !mSession.getBoolean("ilkVeriAl",false)) {
            ilkVeriAl();
        }
    }

    public static ElvarioActivity getInstance() {
        return mInstance;
    }
    /**
     * "Kasa" opens Restoran and "Mutfak" opens Mutfak. Any other title, which here means "Garson",
     * opens the waiter screen under the same screen-size and "garson_ekran" rule used by the
     * restaurant button.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        if (item.getTitle().toString().equalsIgnoreCase("Kasa"))
        {
            startActivity(new Intent(getApplicationContext(), Restoran.class));
        }
        else if (item.getTitle().toString().equalsIgnoreCase("Mutfak"))
        {
            startActivity(new Intent(getApplicationContext(), Mutfak.class));
        }
        else
        {
            if (!Tools.getScreenSize(this).equalsIgnoreCase("small") && !Tools.getScreenSize(this).equalsIgnoreCase("normal") && !prefs.getBoolean("garson_ekran",false))
                startActivity(new Intent(getApplicationContext(), GarsonLarge.class));
            else
                startActivity(new Intent(getApplicationContext(), Garson.class));
        }
        return super.onContextItemSelected(item);
    }




    /**
     * Formats the first count bytes as two lowercase hex digits, each followed by a space. For
     * example {0x0A, (byte) 0xFF} with count 2 gives "0a ff ", because the formatter adds 256 to a
     * negative byte. A count larger than the array length throws ArrayIndexOutOfBoundsException.
     */
    private String toHexStr(byte[] bytes, int count) {
        String strRtn = "";
        for (int i = 0; i < count; i++) {
            strRtn += String.format("%02x ", bytes[i]);
        }
        return strRtn;
    }
    @Override
    protected void onResume() {
        super.onResume();
        mDevice=null;
        usbDevices(this);
        webSocketConnect();
        RestoranServer.getInstance(this).start();

    }

    @Override
    protected void onDestroy() {
        // The push client goes with the screen. It is cleared first so that its onClose does not
        // reconnect.
        WebSocketClient client = mWebSocketClient;
        mWebSocketClient = null;
        if (client != null)
            client.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_elvario, menu);
        return true;
    }
    /**
     * The local Session shadows the field and is built on the application context. It is used by
     * the companion-app and logout items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Session mSession = new Session(getApplicationContext());
        switch(id)
        {
            case R.id.IposSeriTest:
                startActivity(new Intent(this, ConsoleIposSeriTest.class));
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, AppPreferences.class));
                break;
            case R.id.cashregister_pair:
                // The factory result is null-checked, and in that case pairing does nothing. The
                // listener is set before connect so both outcomes reach Tools.bildirim, with last
                // argument 1 on connection and 0 on error.
                CashRegister cashRegister=CashRegisterFactory.init("HuginT300",this);
                if (cashRegister!=null)
                {
                    cashRegister.setConnectionListener(new CashRegisterConnectionListener() {
                        @Override
                        public void onCashRegisterConnect() {
                            Tools.bildirim(ElvarioActivity.this,"Yazarkasaya bağlanıldı.",Toast.LENGTH_LONG,1);
                        }

                        @Override
                        public void onCashRegisterConnectError(String message) {
                            Tools.bildirim(ElvarioActivity.this,message,Toast.LENGTH_LONG,0);
                        }
                    });
                    cashRegister.connect();
                }
                break;
            case R.id.sevkiyat:
                startActivity(new Intent(this, SevkEtmeActivity.class));
                break;

            case R.id.cikis:
                finish();
                break;
            case R.id.action_yedekle:


                // The container is made visible and the backup fragment replaces its content on
                // the back stack, so Back pops the fragment.
                fragmentContainerView.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_yedekle_tutucu, YedekleFragment.class, null)
                                .setReorderingAllowed(true)
                        .addToBackStack(null)
                                .commit();

                break;

            case R.id.elvario:
                // Starts the companion app by its custom action, passing the session token. If no
                // activity handles that action, the exception leads to the store's details page by
                // market scheme, and if nothing handles that scheme, to the store's web page.
                try {
                    String token=mSession.getString("token","");
                    Intent intentGaranti = new Intent("com.elvario.mobile.MAIN_ACTIVITY");
                    intentGaranti.putExtra("token",token);
                    intentGaranti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intentGaranti);
                } catch ( Exception ex ) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elvario.mobile")));
                    } catch ( ActivityNotFoundException anfe ) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.elvario.mobile")));
                    }
                }
                break;
            case R.id.logout:
                // The customer number and token validity are read and written back unchanged next
                // to the cleared login flag, all in one commit, before the login screen opens.
                String customerNumber = mSession.getString("customerNumber","");
                boolean tokenValidity = mSession.getBoolean("tokenValidity",false);
                mSession.putString("customerNumber",customerNumber);
                mSession.putBoolean("tokenValidity",tokenValidity);
                mSession.putBoolean("login",false);
                mSession.commit();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

            case R.id.seritest:
                startActivity(new Intent(this,ConsoleActivity.class));
                break;
            case R.id.argox:

                // Opens the Keypad dialog with its text pad enabled.
                final Keypad keypad = new Keypad();
                keypad.setTextPadShow(true);
                keypad.show(getSupportFragmentManager(),"Test");
                break;
        }

        // Reached for every item, after any case above has run.
        return super.onOptionsItemSelected(item);
    }
    /**
     * The current push client. onClose compares itself with this field to decide whether to
     * reconnect, onResume replaces it and onDestroy clears it.
     */
    private WebSocketClient mWebSocketClient;
    /**
     * Builds the server URI from the "wp_websocket" setting, or a built-in default. An unparsable
     * value is logged and the method returns, leaving any previous client untouched.
     */
    public void webSocketConnect() {
        String token = WebpossAyar.get("WebSocketToken","");
        String customerNumber=mSession.getString("customerNumber","");
        int personel=mSession.getInt("personel",0);

        URI uri;
        try {
            uri = new URI(WebpossAyar.get("wp_websocket", "wss://websocket.service.example:1985"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        // The old client is closed and then the field is overwritten. When the old client's
        // onClose runs, it finds another client in the field and does not reconnect.
        if (mWebSocketClient!=null)
        {
            mWebSocketClient.close();
        }
        mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.i("Websocket", "Opened");
                Log.i("Websocket", "Opened");
                Log.i("Websocket", "Opened");

                JSONObject object=new JSONObject();
                try {
                    object.put("token",token);
                    object.put("app","webposs");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("Websocket", "Send "+object.toString());
                mWebSocketClient.send(object.toString());
            }

            @Override
            public void onMessage(String s) {
                final String message = s;
                Log.i("Websocket", "Message "+message);
                try {
                    JSONObject object=new JSONObject(message);
                    if (object.isNull("type")==false && object.optString("type").equalsIgnoreCase("transfer"))
                    {
                        if (!WebpossAyar.get(WebpossAyar.STOKVESATISFIYATOTOGUNCELLE,false)) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A running model is cancelled with iptal before the new one
                                // replaces it in the field.
                                if (transferModel!=null)
                                    transferModel.iptal();
                                transferModel=new TransferModel(ElvarioActivity.this, new TransferModel.TransferListener() {
                                    @Override
                                    public void onComplete(int totalImport, String uyarilar, List<Long> dublicateIds) {
                                        // Both caches are cleared so screens read the refreshed
                                        // tables. An open DokunmatikSatis instance is told to
                                        // refresh its stock.
                                        CursorCache.getInstance().cacheList.clear();
                                        JsonCache.getInstance().cacheList.clear();
                                        JsonCache.getInstance().clearCache(true);
                                        Toast.makeText(ElvarioActivity.this,"Veriler güncellendi.",Toast.LENGTH_SHORT).show();


                                        if (DokunmatikSatis.getInstance()!=null)
                                        {
                                            DokunmatikSatis.getInstance().urunStokGuncelle();
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                    }
                                });
                                // Clears the model's table list before adding tables. With data
                                // "stokenvanter" only the stock inventory table is queued; with
                                // "urunbirim" the stock inventory, product and product unit tables
                                // are queued. Any other value queues no table before veriAl runs.
                                transferModel.clearTables();

                                // Only the tables named in the message are refreshed
                                switch (object.optString("data"))
                                {
                                    case "stokenvanter":
                                        transferModel.addTable(TS.FIELDS_TBSTOKENVANTER);
                                        break;
                                    case "urunbirim":
                                        transferModel.addTable(TS.FIELDS_TBSTOKENVANTER);
                                        transferModel.addTable(TS.FIELDS_TBURUN);
                                        transferModel.addTable(TS.FIELDS_TBURUNBIRIM);
                                        break;
                                }

                                // Quick mode with no progress display, because this download
                                // starts without any user action.
                                transferModel.setHizliVeriAl(true);
                                transferModel.setProgressShow(false);
                                transferModel.veriAl();
                            }
                        });


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onClose(int i, String s, boolean b) {
                Log.i("Websocket", "Closed " + s);
                // A dropped connection is opened again on the same client through reconnect, which
                // must run off the socket's own thread. A client that onResume has already
                // replaced or onDestroy has released, or one that never connected, stays closed.
                if (mWebSocketClient == this && i != CloseFrame.NEVER_CONNECTED)
                    new Thread(this::reconnect).start();


            }

            @Override
            public void onError(Exception e) {
                // Only logged: an error that ends the connection is followed by onClose, which
                // reconnects.
                Log.i("Websocket", "Error " + e.getMessage());
            }
        };
        // connect returns at once; the handshake and callbacks run on the client's own thread.
        mWebSocketClient.connect();
    }

    /**
     * Looks for an adapter with vendor id 1659 and product id 8963. When permission is held, it
     * opens the adapter with PL2303Driver at 9600 baud and writes "Test". Each failed step shows a
     * toast or log and returns, ending the scan. Without permission it requests it, but the
     * receiver then calls usbDevices, not this method.
     */
    public void cacheDrive()
    {
        final UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        final HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        for (UsbDevice item : deviceList.values()) {
            if (item.getVendorId()==1659 && item.getProductId()==8963) {
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
                if(manager.hasPermission(item) ) {
                    UsbManager usbman = (UsbManager) getSystemService(Context.USB_SERVICE);
                    String Action_Usb_Permission = ACTION_USB_PERMISSION;
                    PL2303Driver mSerial = new PL2303Driver(usbman, this,Action_Usb_Permission);
                    if (!mSerial.PL2303USBFeatureSupported()) {
                        Toast.makeText(this, "No Support USB host API", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!mSerial.enumerate()) {
                        Toast.makeText(this, "no more devices found", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.d("asd", "onResume:enumerate succeeded!");

                    if (mSerial.isConnected()) {
                        // On init failure, the toasts separate two causes: no permission, or
                        // permission granted but an unsupported chip.
                        if (!mSerial.InitByBaudRate(PL2303Driver.BaudRate.B9600, 700)) {
                            if (!mSerial.PL2303Device_IsHasPermission()) {
                                Toast.makeText(this, "cannot open, maybe no permission", Toast.LENGTH_SHORT).show();
                            }
                            if (mSerial.PL2303Device_IsHasPermission() && (!mSerial.PL2303Device_IsSupportChip())) {
                                Toast.makeText(this, "cannot open, maybe this chip has no support, please use PL2303HXD / RA / EA chip.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(this, "connected", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (!mSerial.isConnected()) {
                        return;
                    }
                    else {
                        // The length 4 matches the four bytes of "Test" in the platform charset. A
                        // negative result from write is logged and the method returns.
                        int res = 0;
                        String message="Test";
                        int length=4;
                        byte[] buffer = message.getBytes();
                        Log.d("asd", "PL2303Driver Write 2(" + length + ") : " + message);
                        res = mSerial.write(buffer, length);
                        if (res < 0) {
                            Log.d("asd", "setup2: fail to controlTransfer: " + res);
                            return;
                        }
                        Toast.makeText(this, "Write length: " + length + " bytes", Toast.LENGTH_SHORT).show();
                        Log.d("asd", "Leave writeDataToSerial");
                    }
                }
                else
                {
                    manager.requestPermission(item, mPermissionIntent);
                    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                    registerReceiver(mUsbReceiver, filter);
                }
            }
        }
    }

    /**
     * Reacts only to the app's permission action. When permission was granted and a device is
     * attached to the intent, it reruns usbDevices, which can now open that device. A denial is
     * ignored.
     */
    public BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null){
                            usbDevices(ElvarioActivity.this);
                        }
                    }
                }
            }
        }
    };

    // Returns the serial numbers of the attached devices; the first entry is a placeholder prompt
    public CharSequence[] usbDevices(Context mContext) {

        // Works in two passes over the attached devices. The first pass counts those with vendor
        // id 1027 and product id 24577 and sizes the array one larger for the prompt in slot 0.
        // The second pass fills one slot per matching device: the serial number when permission is
        // held, otherwise a permission request that leaves the slot null. For example, two matches
        // with one permitted give the prompt, one serial and one null, in the map's iteration
        // order. No match gives just the prompt.
        HashMap<String, UsbDevice> usbDeviceList;

        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        usbDeviceList = manager.getDeviceList();

        int a = 0;
        for (UsbDevice item : usbDeviceList.values()) {
            if (item.getVendorId()==1027 && item.getProductId()==24577) {
                ++a;
            }
        }
        String[] serialNumber = new String[a+1];
        serialNumber[0]="Cihaz seçiniz.";
        a = 1;
        for (UsbDevice item : usbDeviceList.values()) {
            if (item.getVendorId()==1027 && item.getProductId()==24577) {
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
                if(manager.hasPermission(item)) {
                    UsbDeviceConnection connection = manager.openDevice(item);
                    serialNumber[a]=connection.getSerial();
                }
                else
                {
                    manager.requestPermission(item, mPermissionIntent);
                    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                    registerReceiver(mUsbReceiver, filter);

                }
                // Incremented for every matching device, permitted or not, so slots stay aligned
                // with the count from the first pass.
                a++;
            }

        }
        return serialNumber;
    }

    // Initial data download after the first login
    public void ilkVeriAl() {

        // Performs the full download after the first login. On success it updates settings, logs
        // the transfer and applies stored Ethernet settings when enabled. Only then does it set
        // the session flag that stops onCreate from calling this again.
        transferModel=new TransferModel(this, new TransferModel.TransferListener() {
            @Override
            public void onComplete(int totalImport, String uyarilar, List<Long> dublicateIds) {
                Toast.makeText(ElvarioActivity.this,"Transfer başarılı",Toast.LENGTH_SHORT).show();
                transferModel.updateAyarlar();

                Tools.transferLogStatus(mContext,"Webposs İlk Veri Al", Kullanici.getNo(), Kullanici.getDepo(), Kullanici.getSubeNo());
                SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(ElvarioActivity.this);
                String ip=prefs.getString(WebpossAyar.ETHERNET_IP,"192.168.0.1");
                String maske=prefs.getString(WebpossAyar.ETHERNET_MASKE,"255.255.255.0");
                String gecit=prefs.getString(WebpossAyar.ETHERNET_GECIT,"192.168.0.1");
                String dns=prefs.getString(WebpossAyar.ETHERNET_DNS,"192.168.0.1");
                boolean ethernetChecked=prefs.getBoolean(WebpossAyar.ETHERNET_DURUM,false);
                if (ethernetChecked) {
                    // Shell commands run through Tools.sudo: turn Wi-Fi off, assign the stored
                    // address and mask to eth0, add a default route through the stored gateway,
                    // and set the DNS property.
                    Tools.sudo("svc wifi disable",String.format("ifconfig eth0 %s netmask %s",ip,maske),String.format("route add default gw %s dev eth0",gecit),String.format("setprop net.dns1 %s",dns));
                }
                Log.d("Complete************","compelete");
                mSession.putBoolean("ilkVeriAl",true);
                mSession.commit();
            }

            @Override
            public void onError(String error) {
                Session mSession = new Session(ElvarioActivity.this);
                // Only this exact message, compared ignoring case, triggers the dialog that offers
                // to clear the login flag and reopen the login screen. Any other error is shown as
                // a toast.
                if (error.equalsIgnoreCase("Token hatası.")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ElvarioActivity.this);
                    builder.setTitle("Token Hatası");
                    builder.setMessage("Token süreniz dolmuş. Giriş ekranı açılsın mı ?");
                    builder.setNegativeButton("Hayır", null);
                    builder.setPositiveButton("Evet", (dialogInterface,i)->{
                        mSession.putBoolean("login",false);
                        mSession.commit();
                        Intent loginActivity = new Intent(ElvarioActivity.this,LoginActivity.class);
                        startActivity(loginActivity);
                        finish();
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                else
                {
                    Toast.makeText(ElvarioActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        transferModel.veriAl();

    }

    /**
     * Entry point of the send chain: groups, then products, then invoices. Each stage starts the
     * next only from its onComplete.
     */
    public void transfer() {
        transferGrup();
    }
    /**
     * Uploads categories. Success stores the count and warnings and moves on to products. An error
     * stores the message and ends the chain here, with no dialog.
     */
    public void transferGrup() {
        new TransferModel(this, new TransferModel.TransferListener() {
            @Override
            public void onComplete(int totalImport, String uyarilar, List<Long> dublicateIds) {
                aktarilanGrup = String.valueOf(totalImport);
                uyariGrup = uyarilar;
                transferUrun();

            }

            @Override
            public void onError(String error) {
                aktarilamayanGrup = error;

            }
        }).kategoriGonderBaslat();
        btnVeriGonder.setEnabled(true);
    }
    /**
     * Uploads products in the same pattern. Success records the result and starts the invoice
     * stage, while an error records the message and stops.
     */
    public void transferUrun() {
        new TransferModel(this, new TransferModel.TransferListener() {
            @Override
            public void onComplete(int totalImport, String uyarilar, List<Long> dublicateIds) {
                aktarilanUrun = String.valueOf(totalImport);
                uyariUrun = uyarilar;
                transferFatura();

            }

            @Override
            public void onError(String error) {
                aktarilamayanUrun = error;
            }
        }).urunGonderBaslat();
        btnVeriGonder.setEnabled(true);
    }
    /**
     * Uploads sales invoices with a model built on the application context. The report dialog
     * joins this stage's count with the stored product and group counts. For example, 12 invoices,
     * "30" products and "4" groups give three lines showing 12, 30 and 4.
     */
    public void transferFatura() {
        new TransferModel(getApplicationContext(), new TransferModel.TransferListener() {
            @Override
            public void onComplete(int totalImport, String uyarilar, final List<Long> dublicateIds) {
                String message = " Aktarılan Fatura : " + totalImport + "\nAktarılan Ürün : " + aktarilanUrun + "\nAktarılan Grup : " + aktarilanGrup;

                AlertDialog.Builder builder = new AlertDialog.Builder(ElvarioActivity.this);
                builder.setTitle("Gönderim Raporu");
                builder.setMessage(message);
                Tools.transferLogStatus(mContext,"Webposs Veri Gönder", Kullanici.getNo(), Kullanici.getDepo(), Kullanici.getSubeNo());

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                });

                // Offer to delete invoices that already exist on the server
                if (dublicateIds != null) {
                    if (dublicateIds.size() > 0) {
                        builder.setPositiveButton("Verileri Sil", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ElvarioActivity.this);
                                builder.setTitle("Uyarı!");
                                builder.setMessage("Sunucuya aktarılmış olan faturalar cihazdan silinsin mi?");
                                builder.setNegativeButton("Hayır", null);
                                builder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each duplicate id is deleted from the document, cash and
                                        // credit-card records, each of which receives the same id.
                                        for (Long belgeId : dublicateIds) {
                                            (new Belge(mContext)).delete(belgeId);
                                            (new Nakit(mContext)).delete(belgeId);
                                            (new KrediKarti(mContext)).delete(belgeId);
                                        }
                                        dialog.cancel();
                                        Toast.makeText(ElvarioActivity.this, dublicateIds.size() + " adet belge silindi.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                            }
                        });
                    }
                }
                // The close button is always present, while the delete button exists only when
                // duplicates came back. The send button is re-enabled once the report is shown.
                builder.setNegativeButton("Kapat", null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                btnVeriGonder.setEnabled(true);

            }

            @Override
            public void onError(String error) {
                // On failure, the error text takes the place of the invoice count, and the stored
                // product and group counts are shown with their warnings.
                btnVeriGonder.setEnabled(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(ElvarioActivity.this);
                builder.setTitle("Gönderim Raporu");
                builder.setMessage("Aktarılan Fatura:  " + error + "\nAktarılan Ürün: " + aktarilanUrun + " " + uyariUrun + "\nAktarılan Grup: " + aktarilanGrup + " " + uyariGrup);
                builder.setPositiveButton("Tamam", null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }).SatisFaturaGonder();

    }
}
