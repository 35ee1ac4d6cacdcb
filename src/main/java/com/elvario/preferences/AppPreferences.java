/*
 * Builds the app's settings screen as a header-based preference activity with one static nested
 * fragment per settings group. Each fragment loads its XML and attaches a static change listener
 * to each of its keys. It then calls that listener once with the stored string, so summaries and
 * dependent rows show saved values as soon as the screen opens. Printer-type lists rebuild their
 * own category on every change, adding either an IP field or a USB port list. Port lists come from
 * usbDevices, which also asks for USB permission on matching devices that lack it. Test dialogs
 * open a SerialCommunicatorJava on the chosen port, write a probe and close it, and the server
 * test runs an AsyncTask.
 */
package com.elvario.preferences;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.elvario.R;
import com.elvario.printer.ESCPos;
import com.elvario.printer.UsbOutpuStream;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorJava;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Host activity for the settings headers. The fragments below reach its shared helpers through
 * static methods, so no fragment holds a reference to the activity instance. Multi-pane layout is
 * only used on large screens, and every fragment named by a header has to appear in
 * isValidFragment.
 */
public class AppPreferences extends AppCompatPreferenceActivity {

    /**
     * Shared by every plain text or list field that is bound through bindPreferenceSummaryToValue.
     * Both visible branches write the same string into the summary. A RingtonePreference keeps the
     * summary it already has. Returning true lets the framework store the new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The summary shows whatever toString gives. At bind time the value is the stored
            // string, or "" when the key has never been saved.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // Set the summary to reflect the new value.
                preference.setSummary(stringValue);

            } else if (!(preference instanceof RingtonePreference)) {
                // For all other preferences except ringtones, set the summary
                // to the value's simple string representation.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Change listener for printer-type lists. For a ListPreference it hands the new value to
     * setAdisyonSelection, which rebuilds the printer's category. Other preference types are
     * accepted without any visible change. Both branches return true, so the new value is always
     * stored.
     */
    private static Preference.OnPreferenceChangeListener andisyonYaziciListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            if (preference instanceof ListPreference) {
                setAdisyonSelection(preference, value.toString());
                return true;
            }

            return true;
        }
    };

    /**
     * Change listener for the device-type list. It delegates to setCihazTuruSelection for list
     * preferences and always returns true, so every choice is persisted.
     */
    private static Preference.OnPreferenceChangeListener cihazTuruListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            if (preference instanceof ListPreference) {
                setCihazTuruSelection(preference, value.toString());
                return true;
            }

            return true;
        }
    };

    /**
     * Masks the screen-size bits and compares them with LARGE, so both large and extra-large
     * screens count. A LARGE layout gives true, and a NORMAL one gives false, which means
     * single-pane.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Attaches the shared summary listener and then calls it directly with the stored value. This
     * fills in the summary before the user edits anything, and calling the listener by hand stores
     * nothing. The key must hold a string or be absent, because getString is used to read it.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Same two steps as bindPreferenceSummaryToValue, but the first call runs setAdisyonSelection.
     * That call also builds the IP field or port list under the printer's category, so that row
     * exists on first display and not only after a change.
     */
    private static void adisyonYaziciSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(andisyonYaziciListener);

        // Trigger the listener immediately with the preference's
        // current value.
        andisyonYaziciListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Attaches the device-type listener and runs it once with the stored string, so the summary
     * and the ipos log reflect the saved choice when the screen opens.
     */
    private static void cihazTuruSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(cihazTuruListener);

        // Trigger the listener immediately with the preference's
        // current value.
        cihazTuruListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Up button is set up here, so it is shown for the header list and for single-pane
        // fragment screens alike.
        setupActionBar();
    }

    private void setupActionBar() {
        // getSupportActionBar returns null when the theme has no action bar. In that case the Up
        // button is skipped without error.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        // Returns true on large and extra-large screens, where headers and the selected fragment
        // are shown side by side.
        return isXLargeTablet(this);
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // The header XML names the fragment classes to open, and each of them must pass
        // isValidFragment.
        loadHeadersFromResource(R.xml.preferences_header, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // The framework refuses to create a fragment from a header when this returns false. Any
        // new settings fragment class must therefore be added to this chain, or its header cannot
        // be opened.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SatisAyarlari.class.getName().equals(fragmentName)
                || YaziciAyarlari.class.getName().equals(fragmentName)
                || CihazAyarlari.class.getName().equals(fragmentName)
                || SerialCihazAyarlari.class.getName().equals(fragmentName)
                || RestoranAyarlari.class.getName().equals(fragmentName)
                || EthernetAyarlari.class.getName().equals(fragmentName)
                || ProgramAyarlari.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // On the activity itself, Up simply finishes the screen and returns to whatever launched
        // it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Yazıcı Fragment
    public static class YaziciAyarlari extends PreferenceFragment {

        @Override
        public void onStart() {
            super.onStart();
            Log.d("*********Start", "Yazici Ayarlari");
        }

        /**
         * Loads the printer XML, then binds five adisyon and three hesap type lists. Each bind
         * call immediately rebuilds that printer's "cat_" category. The XML must therefore
         * declare, for every one of these keys, a PreferenceCategory whose key is "cat_" plus that
         * key.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The XML must be loaded before any findPreference call, because findPreference only
            // searches preferences that are already inflated.
            addPreferencesFromResource(R.xml.preferences_yazici_ayarlari);
            // Needed so the fragment's onOptionsItemSelected receives the Up item.
            setHasOptionsMenu(true);

            ///////////////////////// Serial Yazici //////////////////////////////

            /* Adisyon */
            adisyonYaziciSummaryToValue(findPreference(WebpossAyar.ADISYON1_TUR));
            adisyonYaziciSummaryToValue(findPreference(WebpossAyar.ADISYON2_TUR));
            adisyonYaziciSummaryToValue(findPreference(WebpossAyar.ADISYON3_TUR));
            adisyonYaziciSummaryToValue(findPreference(WebpossAyar.ADISYON4_TUR));
            adisyonYaziciSummaryToValue(findPreference(WebpossAyar.ADISYON5_TUR));

            /* Hesap */
            adisyonYaziciSummaryToValue(findPreference(WebpossAyar.HESAP1_TUR));
            adisyonYaziciSummaryToValue(findPreference(WebpossAyar.HESAP2_TUR));
            adisyonYaziciSummaryToValue(findPreference(WebpossAyar.HESAP3_TUR));

            ///////////////////////// /Serial Yazici //////////////////////////////
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // Up does not pop back here. It starts a new AppPreferences activity on top of the
            // current one, which opens on the header list. The other fragments handle Up the same
            // way.
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), AppPreferences.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    // Restoran Fragment
    public static class RestoranAyarlari extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads the restaurant XML. Its four keys are text or list fields whose summaries
            // follow their stored values.
            addPreferencesFromResource(R.xml.preferences_restoran_ayarlari);
            setHasOptionsMenu(true);

            bindPreferenceSummaryToValue(findPreference(WebpossAyar.TIMEOUT));
            bindPreferenceSummaryToValue(findPreference(WebpossAyar.TIMEOUT_YAZDIRMA));
            bindPreferenceSummaryToValue(findPreference(WebpossAyar.RESTORAN_ORAN));
            bindPreferenceSummaryToValue(findPreference(WebpossAyar.SOCKET));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), AppPreferences.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    // Etthernet Fragment
    public static class EthernetAyarlari extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads the ethernet XML and binds its four address fields, so each summary shows the
            // saved address text.
            addPreferencesFromResource(R.xml.preferences_ethernet_ayarlari);
            setHasOptionsMenu(true);

            bindPreferenceSummaryToValue(findPreference(WebpossAyar.ETHERNET_DNS));
            bindPreferenceSummaryToValue(findPreference(WebpossAyar.ETHERNET_GECIT));
            bindPreferenceSummaryToValue(findPreference(WebpossAyar.ETHERNET_MASKE));
            bindPreferenceSummaryToValue(findPreference(WebpossAyar.ETHERNET_IP));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), AppPreferences.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    // Cihaz Ayarları Fragement
    public static class CihazAyarlari extends PreferenceFragment {

        @Override
        public void onStart() {
            super.onStart();
            Log.d("*********Start", "Cihaz Ayarlari");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads the device XML. Only the device-type list gets a listener, and that listener
            // also logs when "ipos" is chosen.
            addPreferencesFromResource(R.xml.preferences_cihaz_ayarlari);
            setHasOptionsMenu(true);

            cihazTuruSummaryToValue(findPreference(WebpossAyar.CIHAZ_TUR));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), AppPreferences.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }


    }

    // Satış Ayarları Fragment
    public static class SatisAyarlari extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads the sales XML and binds five fields, among them the screen saver, slider
            // address and three barcode heights, so their summaries show the stored values.
            addPreferencesFromResource(R.xml.preferences_satis_ayarlari);
            setHasOptionsMenu(true);

            bindPreferenceSummaryToValue(findPreference(WebpossAyar.SCREEN_SAVER));
            bindPreferenceSummaryToValue(findPreference(WebpossAyar.SLIDER_IP));
            bindPreferenceSummaryToValue(findPreference(WebpossAyar.BARKOD_YUKSEKLIK));
            bindPreferenceSummaryToValue(findPreference(WebpossAyar.URUN_BARKOD_YUKSEKLIK));
            bindPreferenceSummaryToValue(findPreference(WebpossAyar.RAF_BARKOD_YUKSEKLIK));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), AppPreferences.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }


    // İmplementasyon için fonksiyonlar

    ///////////////////////////// Serial Yazıcı ///////////////////////////////////////////
    public static void setAdisyonSelection(Preference preference, String stringValue) {

        // The summary is set first, so it changes even if the category rebuild below fails.
        preference.setSummary(stringValue);
        String key = preference.getKey();
        // The loop leaves item holding the last run of digits in the key, and temp is the text
        // before the first place those digits occur. For a key "abc2_x", item is "2" and temp is
        // "abc". For "p2x2", item is "2" but indexOf finds the first "2", so temp is "p".
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(key);
        String item = "";
        while (m.find()) {
            item = m.group(0);
            int start = m.end();
        }

        String temp = key.substring(0, key.indexOf(item));

        // Only "Network", in any letter case, selects the IP layout. Every other value selects the
        // serial-port layout, including the default passed when nothing is stored.
        if (stringValue.equalsIgnoreCase("Network")) {
            // The category is found by the key "cat_" plus the full type key. The cast requires
            // that entry to be a PreferenceCategory that the XML declares.
            PreferenceCategory category = (PreferenceCategory) preference.getPreferenceManager().findPreference("cat_" + key);
            ListPreference netLp = (ListPreference) preference;

            //Ip adres için
            EditTextPreference ipPreference = new EditTextPreference(preference.getContext());
            ipPreference.setTitle("İp");
            ipPreference.setDialogTitle("İp Adresi");
            ipPreference.setDefaultValue("0.0.0.0");
            ipPreference.setKey(temp + item);
            ipPreference.getEditText().setTextColor(preference.getContext().getResources().getColor(R.color.md_black_1000));

            //Tanımlanıyor
            category.removeAll();
            // removeAll also drops any IP or port row added by an earlier change, so switching the
            // type back and forth never stacks rows. The type list is re-added first so it stays
            // above its detail row.
            category.addPreference(netLp);
            category.addPreference(ipPreference);

            // Binding shows the stored IP in the summary right away.
            bindPreferenceSummaryToValue(ipPreference);
        } else {
            PreferenceCategory category = (PreferenceCategory) preference.getPreferenceManager().findPreference("cat_" + key);
            ListPreference serLp = (ListPreference) preference;

            ListPreference serialListPreference = new ListPreference(preference.getContext());
            serialListPreference.setTitle("Port");
            // This placeholder text is also the value the click listener checks to tell that no
            // port has been chosen yet.
            serialListPreference.setDefaultValue("Yazıcı seçiniz.");
            serialListPreference.setDialogTitle("Port Listesi");
            // The "_seri" suffix keeps the chosen port apart from the IP key of the same printer.
            // For type key "abc2_x" the port is stored under "abc2_seri".
            serialListPreference.setKey(temp + item + "_seri");

            // usbDevices runs once for the entries and once for the values. Both calls build their
            // arrays in the same slot order, so each displayed serial maps to the same stored
            // serial as long as the devices and permissions do not change between the two calls.
            serialListPreference.setEntries(usbDevices(preference.getContext()));
            serialListPreference.setEntryValues(usbDevices(preference.getContext()));

            //Tanımlanıyor
            category.removeAll();
            category.addPreference(serLp);
            category.addPreference(serialListPreference);

            bindPreferenceSummaryToValue(serialListPreference);

            // Runs when the port row is tapped. A test prompt only appears when a real port is
            // stored, and the tap is never consumed because the listener returns false.
            serialListPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final String prefValue = ((ListPreference) preference).getValue();
                    // The comparison ignores case. While the placeholder is stored, no dialog is
                    // shown.
                    if (!prefValue.equalsIgnoreCase("Yazıcı seçiniz.")) {

                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(preference.getContext());
                        builder.setTitle("Seri Port Test");
                        builder.setMessage(prefValue + " cihazı test etmek istiyor musunuz?");
                        builder.setPositiveButton("Test Et", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen entry value, a serial string taken from usbDevices,
                                // is passed along with the context. Errors from the communicator
                                // are shown to the user as a short toast.
                                SerialCommunicatorJava sc = new SerialCommunicatorJava(preference.getContext(), prefValue, new SerialCommunicator.CommunicatorListener() {
                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Toast.makeText(preference.getContext(), message, Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // The port is only opened when it is not already open, so open is
                                // never called twice on the same communicator.
                                if (!sc.isOpen()) {
                                    sc.open();
                                }

                                // create a new ESC/POS wrapper class and print
                                ESCPos printer = new ESCPos(new UsbOutpuStream(sc));
                                // Sends the ESC/POS init and reset commands and then one text
                                // line. An IOException is only printed, and execution continues to
                                // the close below.
                                try {
                                    printer.escInit();
                                    printer.resetToDefault();
                                    printer.print(" Elvario test page\n");

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Closing comes after the try, so the port is released whether or
                                // not printing threw.
                                sc.close();
                                // Shows the same prompt again once the test is done, so the user
                                // can test again or dismiss with the negative button.
                                builder.create().show();

                            }
                        });
                        // The negative button only closes the prompt and leaves the stored port
                        // unchanged.
                        builder.setNegativeButton("Cihaz Seç", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    }
                    return false;
                }
            });
        }
    }

    public static void setCihazTuruSelection(Preference preference, String stringValue) {
        // Only the summary and, for "ipos" in any case, a debug log line result from the device
        // choice. No rows are added or removed.
        preference.setSummary(stringValue);
        String key = preference.getKey();
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(key);
        String item = "";
        while (m.find()) {
            item = m.group(0);
            int start = m.end();
        }

        String temp = key.substring(0, key.indexOf(item));

        if (stringValue.equalsIgnoreCase("ipos")) {
            Log.d("Cihaz Türü", "Ipos");
        }
    }

    // USB seri cihazların seri numaralarını döner, izni olmayanlar için izin ister
    public static CharSequence[] usbDevices(Context context) {
        // getDeviceList gives the devices attached right now. The two loops below go over the same
        // map: the first one sizes the array and the second one fills it.
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        int ekDeger = 0;

        for (UsbDevice device : deviceList.values()) {
            // Only devices with this exact vendor and product id pair are counted. Every other USB
            // device is ignored in both loops.
            if (device.getVendorId() == 1027 &&
                    device.getProductId() == 24577) {
                ekDeger++;
            }
        }

        // The array holds one slot per matching device plus a blank entry at index 0. Example:
        // three matching devices, one of them already permitted, give length 4: the blank, that
        // device's serial, and two blank slots.
        String[] ports = new String[ekDeger + 1];
        ports[0] = "";

        int i = 1;

        for (UsbDevice device : deviceList.values()) {
            if (device.getVendorId() == 1027 &&
                    device.getProductId() == 24577) {
                // When permission is requested, the system reports the user's answer by sending a
                // broadcast with this action.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.elvario.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
                // A device without permission keeps a blank slot and gets a permission request. i
                // still advances, so there stays exactly one slot per counted device.
                if (manager.hasPermission(device)) {
                    // The device is opened only long enough to read its serial, and it is closed
                    // again right away. For example, a permitted device that reports no serial
                    // gets the entry "cache".
                    UsbDeviceConnection usbConn = manager.openDevice(device);
                    ports[i] = usbConn.getSerial();
                    usbConn.close();
                    if (ports[i] == null) {
                        ports[i] = "cache";
                    }
                } else {
                    ports[i] = "";
                    // requestPermission returns before the user answers, so the slot stays blank
                    // for this call. A later call, such as the one in onResume, reads the serial
                    // once permission has been granted.
                    manager.requestPermission(device, permissionIntent);
                }
                i++;
            }

        }
        return ports;

    }
    //////////////////////////// /Serial Yazıcı ///////////////////////////////////////////

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("*********onResume", "Ayarlar");
        // The returned array is discarded. The call is made so that, each time the screen resumes,
        // permission is requested for any matching device that still lacks it.
        usbDevices(getBaseContext());
    }

    /**
     * Settings and test prompts for four serial devices: cash register, cash drawer, scale and
     * barcode reader. All four lists share one port array.
     */
    public static class SerialCihazAyarlari extends PreferenceFragment {
        /**
         * Shared by the scale and barcode tests. Each test run replaces it, and it is cancelled
         * either by the receive callback or by that run's timer thread.
         */
        ProgressDialog progressDialog = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences_serial_ayarlari);
            setHasOptionsMenu(true);

            // All four keys must be ListPreferences in the XML, because the casts below depend on
            // it.
            Preference yazarKasa = findPreference(WebpossAyar.YAZARKASA);
            Preference paraKasa = findPreference(WebpossAyar.PARAKASA);
            Preference teraziKasa = findPreference(WebpossAyar.TERAZI);
            Preference barcodeKasa = findPreference(WebpossAyar.BARCODE_OKUYUCU);

            bindPreferenceSummaryToValue(yazarKasa);
            bindPreferenceSummaryToValue(paraKasa);
            bindPreferenceSummaryToValue(teraziKasa);
            bindPreferenceSummaryToValue(barcodeKasa);

            // A single usbDevices call feeds all four lists, so they offer identical port choices
            // in the same order.
            CharSequence[] serialDevices = AppPreferences.usbDevices(getActivity());
            ListPreference yazarKasaListPre = (ListPreference) yazarKasa;
            yazarKasaListPre.setEntries(serialDevices);
            yazarKasaListPre.setEntryValues(serialDevices);


            ListPreference paraKasaListPre = (ListPreference) paraKasa;
            paraKasaListPre.setEntries(serialDevices);
            paraKasaListPre.setEntryValues(serialDevices);

            ListPreference teraziKasaListPre = (ListPreference) teraziKasa;
            teraziKasaListPre.setEntries(serialDevices);
            teraziKasaListPre.setEntryValues(serialDevices);

            ListPreference barcodeKasaListPre = (ListPreference) barcodeKasa;
            barcodeKasaListPre.setEntries(serialDevices);
            barcodeKasaListPre.setEntryValues(serialDevices);

            //Fiş basma testi
            yazarKasa.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // The stored port value decides whether the test prompt appears. The
                    // placeholder means that no device has been picked.
                    final String prefValue = ((ListPreference) preference).getValue();
                    //Seri cihaz seçilmiş ise
                    if (!prefValue.equalsIgnoreCase("Yazıcı seçiniz.")) {

                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(preference.getContext());
                        builder.setTitle("Seri Port Test");
                        builder.setMessage(prefValue + " cihazı test etmek istiyor musunuz?");
                        builder.setPositiveButton("Test Et", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SerialCommunicatorJava sc = new SerialCommunicatorJava(preference.getContext(), prefValue, new SerialCommunicator.CommunicatorListener() {
                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Toast.makeText(preference.getContext(), message, Toast.LENGTH_SHORT).show();
                                    }
                                });

                                if (!sc.isOpen()) {
                                    sc.open();
                                }

                                // The fixed text line is written and the port is closed right
                                // away, without waiting for any reply.
                                sc.write("271234535125,500\n");
                                sc.close();
                                builder.create().show();

                            }
                        });
                        builder.setNegativeButton("Cihaz Seç", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    }


                    return false;
                }
            });

            //Para Kasa test
            paraKasa.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Same prompt as the cash register test, but the confirm button writes the raw
                    // byte sequence below instead of text.
                    final String prefValue = ((ListPreference) preference).getValue();
                    //Seri cihaz seçilmiş ise
                    if (!prefValue.equalsIgnoreCase("Yazıcı seçiniz.")) {

                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(preference.getContext());
                        builder.setTitle("Seri Port Test");
                        builder.setMessage(prefValue + " cihazı test etmek istiyor musunuz?");
                        builder.setPositiveButton("Test Et", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SerialCommunicatorJava sc = new SerialCommunicatorJava(preference.getContext(), prefValue, new SerialCommunicator.CommunicatorListener() {
                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Toast.makeText(preference.getContext(), message, Toast.LENGTH_SHORT).show();
                                    }
                                });

                                if (!sc.isOpen()) {
                                    sc.open();
                                }
                                sc.write(new byte[]{
                                        0x1b, 0x40, 0x1b, 0x70, 0x00, 0x60, 0x60,   //initiliaze printer, send pulse to kick printer drawer
                                        0x1b, 0x70, 0x01, 0x60, 0x60});

                                // The port is closed right after the write, and the prompt is
                                // shown again for another try.
                                sc.close();
                                builder.create().show();

                            }
                        });
                        builder.setNegativeButton("Cihaz Seç", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    }


                    return false;
                }
            });

            //Terazi test
            teraziKasa.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // The scale test waits for a reply, so this listener also implements
                    // onReceive.
                    final String prefValue = ((ListPreference) preference).getValue();
                    //Seri cihaz seçilmiş ise
                    if (!prefValue.equalsIgnoreCase("Yazıcı seçiniz.")) {

                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(preference.getContext());
                        builder.setTitle("Seri Port Test");
                        builder.setMessage(prefValue + " cihazı test etmek istiyor musunuz?");
                        builder.setPositiveButton("Test Et", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SerialCommunicatorJava sc = new SerialCommunicatorJava(preference.getContext(), prefValue, new SerialCommunicator.CommunicatorListener() {
                                    @Override
                                    public void onReceive(String receiveText, SerialCommunicator fromSerialCommunicator) {
                                        Toast.makeText(getActivity(), receiveText, Toast.LENGTH_SHORT).show();
                                        fromSerialCommunicator.close();
                                        builder.create().show();
                                        progressDialog.cancel();
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Toast.makeText(preference.getContext(), message, Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // The first probe is only sent when this call opened the port. The
                                // thread below keeps probing either way.
                                if (!sc.isOpen()) {
                                    sc.open();
                                    sc.write(";001R\r\n");
                                }

                                // Stored in the shared field so that onReceive, which is a
                                // different object, can cancel it.
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage("Veri bekleniyor...");
                                progressDialog.show();
                                // Writes the probe once per second for up to ten rounds, but only
                                // while the port is open. For example, if a reply arrives after
                                // three seconds, onReceive closes the port and rounds four to ten
                                // only sleep. After about ten seconds the thread closes the port
                                // and cancels the wait dialog again.
                                new Thread(() -> {
                                    for (int i = 0; i < 10; i++) {
                                        if (sc.isOpen()) {
                                            sc.write(";001R\r\n");
                                        }

                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    sc.close();
                                    progressDialog.cancel();

                                }).start();

                            }
                        });
                        // The negative button only dismisses the prompt.
                        builder.setNegativeButton("Cihaz Seç", (dialog, which) -> dialog.dismiss());

                        builder.create().show();
                    }


                    return false;
                }
            });

            //Barcode test
            barcodeKasa.setOnPreferenceClickListener(preference -> {
                // The barcode test uses the same placeholder check and prompt as the other three
                // devices, but it listens instead of writing.
                final String prefValue = ((ListPreference) preference).getValue();
                //Seri cihaz seçilmiş ise
                if (!prefValue.equalsIgnoreCase("Yazıcı seçiniz.")) {

                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(preference.getContext());
                    builder.setTitle("Seri Port Test");
                    builder.setMessage(prefValue + " cihazı test etmek istiyor musunuz?");
                    builder.setPositiveButton("Test Et", (dialog, which) -> {
                        // A scan reply is handled like the scale's: the text is toasted, the port
                        // is closed, the prompt is reshown and the wait dialog is cancelled.
                        SerialCommunicatorJava sc = new SerialCommunicatorJava(preference.getContext(), prefValue, new SerialCommunicator.CommunicatorListener() {
                            @Override
                            public void onReceive(String receiveText, SerialCommunicator fromSerialCommunicator) {
                                Toast.makeText(getActivity(), receiveText, Toast.LENGTH_SHORT).show();
                                fromSerialCommunicator.close();
                                builder.create().show();
                                progressDialog.cancel();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Toast.makeText(preference.getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Nothing is written here. The reader sends data by itself when a code
                        // is scanned; the port is polled every second for it.
                        if (!sc.isOpen()) {
                            sc.open();
                        }
                        sc.startLoop(1000);

                        // The wait dialog stays up until a scan arrives or the ten-second timer
                        // below ends.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("Veri bekleniyor...");
                        progressDialog.show();
                        // After ten seconds the port is closed and the wait dialog dismissed.
                        new Thread(() -> {
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The timer closes the port even if onReceive has already closed it.
                            sc.close();
                            progressDialog.cancel();
                        }).start();

                    });
                    builder.setNegativeButton("Cihaz Seç", (dialog, which) -> dialog.dismiss());

                    builder.create().show();
                }


                return false;
            });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), AppPreferences.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Server address settings with a test button. The two fields keep the address and HTTPS
     * preferences so that the test click can read their current values.
     */
    public static class ProgramAyarlari extends PreferenceFragment {

        private CheckBoxPreference wtSunucuHttps;
        private EditTextPreference wtSunucuIp;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_program_ayarlari);
            setHasOptionsMenu(true);

            // These keys are literal strings rather than WebpossAyar constants. The casts require
            // the XML to declare them as these exact preference types.
            wtSunucuIp = (EditTextPreference) findPreference("wtSunucuIp");
            wtSunucuHttps = (CheckBoxPreference) findPreference("wtSunucuHttps");
            EditTextPreference sunucuTest = (EditTextPreference) findPreference("wtSunucuIpTest");

            // Copies the new text into the summary. An empty address also clears "programUrl" by
            // writing null through Session and committing it.
            Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String stringValue = value.toString();
                    preference.setSummary(stringValue);

                    if (stringValue.isEmpty()) {
                        Session session = new Session(getActivity());
                        session.putString("programUrl", null);
                        session.commit();
                    }
                    return true;
                }
            };

            // The listener runs once with the stored address before it is attached. If the stored
            // address is empty, "programUrl" is therefore cleared every time this screen is
            // created.
            listener.onPreferenceChange(wtSunucuIp,
                    PreferenceManager.getDefaultSharedPreferences(wtSunucuIp.getContext())
                            .getString(wtSunucuIp.getKey(), ""));

            wtSunucuIp.setOnPreferenceChangeListener(listener);

            // The test row is an EditTextPreference used as a button. Its own edit dialog is
            // cancelled here, and a server check starts with the current address instead.
            sunucuTest.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    sunucuTest.getDialog().cancel();
                    // The address is read from the preference field here, not from shared
                    // preferences directly.
                    String wtSunucuIp = ProgramAyarlari.this.wtSunucuIp.getText();
                    SunucuKontrol sunucuKontrol = new SunucuKontrol();
                    // The HTTPS flag has to be set before execute, because execute starts the
                    // background work.
                    sunucuKontrol.setApiHttps(wtSunucuHttps.isChecked());
                    // A new task is created on every click, since an AsyncTask instance can only
                    // be executed once.
                    sunucuKontrol.execute(wtSunucuIp);
                    return false;
                }
            });

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), AppPreferences.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Background check for the server test. doInBackground decides the result, and
         * onPostExecute reports it on the main thread with a toast.
         */
        private class SunucuKontrol extends AsyncTask<String, String, Boolean> {

            private boolean apiHttps = false;

            void setApiHttps(boolean apiHttps) {
                this.apiHttps = apiHttps;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // true gives a success toast. false, for an empty or missing address, asks the
                // user to check the server address.
                if (aBoolean) {
                    Toast.makeText(getActivity(), "Bağlantı Başarılı.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Sunucu adresini kontrol ediniz!.", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                // The result depends only on whether the address is non-null and non-empty. For
                // example, "" gives false. On Android M and later, Tools.tlsControl is called on
                // the worker thread before true is returned.
                if (strings[0] != null && !strings[0].isEmpty()) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Tools.tlsControl(getContext());
                    }
                    return true;
                }

                return false;
            }
        }


    }
}
