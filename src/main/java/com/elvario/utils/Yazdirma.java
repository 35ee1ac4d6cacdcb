/*
 * Renders one sales document into fixed-width text for up to five printers, using layout elements
 * stored in tbduzen, and sends each text to a network or serial printer as an AsyncTask. The
 * constructor reads branch settings and fills the field alias map. onPreExecute loads the design
 * sizes and configures the printer slots. doInBackground calls print(), which fills txt[] per
 * printer slot, and then writes each non-empty text. onPostExecute reports failed field
 * expressions and polls until every printer attempt has reported back before calling the listener.
 * The txt array, the error lists and the two print counters are shared across these steps and
 * across callback threads.
 */
package com.elvario.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elvario.afandaIposPrinter.Constant;
import com.elvario.database.DatabaseHelper;
import com.elvario.models.Belge;
import com.elvario.models.Sepet;
import com.elvario.printer.ESCPos;
import com.elvario.printer.NetworkOutputStream;
import com.elvario.printer.UsbOutpuStream;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.socket.SocketClient;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Result is false only when onPreExecute found no usable printer and set stopPrint. In every
 * other case doInBackground returns true after attempting each printer.
 */
public class Yazdirma extends AsyncTask<Boolean,String, Boolean> {
    private static final String TAG = Yazdirma.class.getSimpleName();
    /**
     * Document-type values passed as belgeturu. belgeControl maps them to a settings column
     * prefix, and bolgeSepet uses them to pick the basket filter and the krl_tur rule filter.
     */
    public static final String HESAP_FISI = "Hesap Fişi";
    public static final String ADISYON = "Adisyon";
    /**
     * Created in onPreExecute only when isProgress is true and printing is not stopped. It is
     * hidden on the main thread once all printers have reported back.
     */
    public ProgressDialog mDialog;
    /**
     * Every data query built in print, bolgeGenel and bolgeSepet goes through queryCache on this
     * instance.
     */
    private CursorCache cursorCache;

    Context mContext;
    private SharedPreferences prefs;
    private Resources resources;
    /**
     * Heights of the five layout regions, in order: report head, page head, detail, page foot,
     * report end. Cumulative sums give each region's dz_ust range. For example, with
     * {40,32,160,32,48} the detail region covers dz_ust 72 to 232.
     */
    int[] bolgeYukseklik = {0,0,0,0,0};
    /**
     * Output text per printer slot 0..4. print() appends lines here, and doInBackground sends each
     * non-empty entry to the printer with the same index.
     */
    String[] txt = {"","","","",""};

    private YazdirmaListener listener;

    private DatabaseHelper dbHelper;
    /**
     * Same indexing as txt and yaziciNetwork. A slot holds a communicator only when its preference
     * type is not Network.
     */
    private SerialCommunicator[] serialPrinters = new SerialCommunicator[5];
    /**
     * A slot stays null when its IP preference is missing or when setHesapPrinters does not
     * configure it (slots 3 and 4).
     */
    private SocketClient[] networkPrinters = new SocketClient[5];
    /**
     * Layout expressions whose query threw SQLiteException. They are listed in a dialog in
     * onPostExecute.
     */
    private List<HataliAlan> hataliAlanlar = new ArrayList<>();
    /**
     * Basket rows that were routed to a printer, one entry per sp_id. The first printer a row was
     * routed to is the one kept. The list is passed to listener.onError.
     */
    private List<SepetSatir> sepetSatirlar;
    /**
     * Zero-based slot indexes whose write failed. These can be added from socket callback threads
     * as well as the background thread.
     */
    private List<Integer> hataliYazicilar;
    private List<CursorCache> cacheList;
    /**
     * Column prefix set by belgeControl. DizaynAl appends mDizaynno to it to form the settings
     * column name, so "adisyon_ayar" with design 2 reads column adisyon_ayar2.
     */
    private String dizaynAyar;
    /**
     * Eighth field of the design settings. The value "Otomatik" switches the page count to a
     * height-based calculation.
     */
    private String belgeSepetAyari;
    /**
     * When greater than 0 for an Adisyon, only the basket row with this sp_id is selected and each
     * printed line is marked #IPTAL.
     */
    private int satircik = 0;
    private boolean isProgress = true;
    /**
     * Alias map from design field names to SQL expressions, consulted by alanKontrol before any
     * format stripping.
     */
    private HashMap<String, String> mHash = new HashMap<>();
    /**
     * Every slot starts as network. Slots that setHesapPrinters leaves untouched therefore keep
     * true and count as empty network slots.
     */
    private boolean[] yaziciNetwork = {true, true, true, true, true};
    int mSubeno;
    int mBelgeNo;
    int mDizaynno;
    /**
     * Characters per printed line. Every line starts as this many spaces, and fields are
     * overwritten into it by column.
     */
    private int mSatirKarakterSayisi;
    private String mBelgeTuru;
    /**
     * Design width in pixels at 96 per inch, converted from millimetres in DizaynAl.
     */
    double dizaynGenislik;
    double dizaynYukseklik;
    /**
     * Tallest basket element height in the detail area, used only for the Otomatik page count.
     */
    int sepetSatirYuk;
    /**
     * Basket rows per page. It is used both as the page size in bolgeSepet's LIMIT and for the
     * manual page count.
     */
    int sepetSatir;
    private int hesapYazici;
    /**
     * Accumulated per-printer failure messages. Both the background thread and socket callbacks
     * append to it; a non-empty value makes onPostExecute report an error instead of completion.
     */
    private String printerErrors = "";
    /**
     * Set by onPreExecute when no slot has a serial communicator or a network IP. doInBackground
     * then returns false without printing.
     */
    private boolean stopPrint = false;
    /**
     * Write timeout in milliseconds applied to each SocketClient.
     */
    private int timeout;
    /**
     * Incremented exactly once per attempted printer when its attempt ends, whether it succeeded
     * or failed. The polling thread in onPostExecute compares it with bePrintedText.
     */
    private final AtomicInteger printedText = new AtomicInteger();
    /**
     * Number of printer slots with non-empty text, counted in doInBackground before each send.
     */
    private int bePrintedText = 0;
    private boolean nwNoError = false;
    /**
     * Branch touch-screen settings split on '|' and ','. Index 25 supplies the default line width
     * when the design gives none.
     */
    private String[] dokunmatikEkranAyarlari;

    public boolean isProgress() {
        return isProgress;
    }

    /**
     * Read in onPreExecute, so it must be set before execute() to have an effect on the dialog.
     */
    public void setProgress(boolean progress) {
        isProgress = progress;
    }

    public void setListener(YazdirmaListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before execute(), since both the basket count and the basket filter read it.
     */
    public void setSatircik(int satircik) {
        this.satircik = satircik;
    }

    /**
     * Every callback has an empty default body, so a subclass overrides only the events it needs.
     */
    public abstract static class YazdirmaListener{
        /**
         * Posted to the main thread after every printer has reported and no printer error was
         * recorded.
         */
        public void onComplete() {
        }

        /**
         * Called when onPreExecute found no configured printer and doInBackground returned false.
         */
        public void onCompleteWithoutPrint() {

        }

        /**
         * Called with -1 and the failed slots and routed rows after printer errors. It is also
         * called from a serial communicator error with that communicator's error code and null
         * lists.
         */
        public void onError(int _errorNo, List<Integer> listHataliYazicilar, List<SepetSatir> sepetSatir) {

        }
    }

    /**
     * Order matters here. mBelgeNo must be set before hashFill, which computes the document total,
     * and belgeControl must run before DizaynAl in onPreExecute uses dizaynAyar.
     */
    public Yazdirma(Context context, int dizaynno, int subeno, int belgeno, String belgeturu) {
        mContext = context;
        Constant.M_CONTEXT = context;
        mDizaynno = dizaynno;
        mSubeno = subeno;
        mBelgeNo = belgeno;
        mBelgeTuru = belgeturu;
        dbHelper = new DatabaseHelper(mContext);
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        resources = mContext.getResources();
        sepetSatirlar=new ArrayList<SepetSatir>();
        hataliYazicilar=new ArrayList<Integer>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The preference holds seconds as text, so "5" becomes 5000 ms. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        timeout = Integer.valueOf(prefs.getString(WebpossAyar.TIMEOUT_YAZDIRMA , "5")) * 1000;
        cursorCache = new CursorCache();
        String sorgu = "SELECT sa_dokunmatik_ekran_ayarlari FROM tbsubeayar WHERE sa_sube=" + mSubeno;

        Cursor c = db.rawQuery(sorgu, null);
        // When the branch has no settings row, dokunmatikEkranAyarlari stays null.
        if (c.moveToFirst()) {
            dokunmatikEkranAyarlari = c.getString(c.getColumnIndex("sa_dokunmatik_ekran_ayarlari")).replace("|", ",").split(",");
        }
        c.close();
        db.close();

        hashFill();
        belgeControl();
    }

    /**
     * Reads the design settings string, then calls dizaynYukseklikleri and sepetSatirYukseklikAl.
     * The second of those needs dizaynGenislik, so the width must be set first.
     */
    private void DizaynAl() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sorgu = "SELECT " + dizaynAyar + mDizaynno + " AS ayar FROM tbsubeayar WHERE sa_sube=" + mSubeno;
        if (Tools.DEBUG) Log.d(TAG, sorgu);
        Cursor c = db.rawQuery(sorgu, null);
        if (c.moveToFirst()) {
            String ayar = c.getString(c.getColumnIndex("ayar"));
            if (Tools.DEBUG) Log.d(TAG, ayar);
            // '|' and ',' both act as separators. Field 1 is width in mm, field 2 height in mm,
            // field 3 rows per page, field 7 basket mode and field 20 characters per line.
            String[] dizaynAyarlari = ayar.replace("|", ",").split(",");
            // Converts millimetres to 96-per-inch pixels. For example, 80 mm gives
            // floor(80*96/25.4) = floor(302.36) = 302.
            dizaynGenislik = Math.floor(Integer.valueOf(dizaynAyarlari[1]) * 96 / 25.4);
            dizaynYukseklik = Math.floor(Integer.valueOf(dizaynAyarlari[2]) * 96 / 25.4);
            sepetSatir = Integer.valueOf(dizaynAyarlari[3]);
            if (dizaynAyarlari.length > 7) belgeSepetAyari = dizaynAyarlari[7];
            // The design's own character count is used only when there are exactly 21 fields and
            // field 20 is positive. Otherwise index 25 of the branch touch-screen settings is
            // used.
            mSatirKarakterSayisi = (dizaynAyarlari.length == 21 && Integer.valueOf(dizaynAyarlari[20]) > 0) ? Integer.valueOf(dizaynAyarlari[20]) : Integer.valueOf(dokunmatikEkranAyarlari[25]);
        }
        c.close();
        db.close();
        dizaynYukseklikleri();
        sepetSatirYukseklikAl();
    }

    /**
     * Finds the tallest sepet, etiket or sql element lying horizontally between the detail
     * region's left edge and that edge plus the design width. Vertically, it must lie between the
     * page-head height and that height plus the detail height. COALESCE returns 1 when no element
     * matches.
     */
    private void sepetSatirYukseklikAl(){
        //Sepet satır yüksekliğini al
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sorgu = "SELECT COALESCE(MAX(dz_yukseklik),1) as yukseklik FROM tbduzen " +
            "WHERE dz_sol BETWEEN (SELECT dz_sol FROM tbduzen " +
            "WHERE dz_alan='3belge_detay' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AND (SELECT dz_sol+"+dizaynGenislik+" FROM tbduzen " +
            "WHERE dz_alan='3belge_detay' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AND dz_ust BETWEEN (SELECT dz_yukseklik FROM tbduzen " +
            "WHERE dz_alan='2sayfa_basi' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AND (SELECT (SELECT dz_yukseklik FROM tbduzen " +
            "WHERE dz_alan='2sayfa_basi' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) + dz_yukseklik FROM tbduzen " +
            "WHERE dz_alan='3belge_detay' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1)" +
            " AND (dz_tablo='sepet' OR dz_tablo='etiket' OR dz_tablo='sql') AND dz_sol>0 AND dz_ust>0 " +
            "AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " group by dz_yukseklik ORDER BY dz_sol";
        if (Tools.DEBUG) Log.d(TAG, sorgu);
       Cursor c = db.rawQuery(sorgu, null);
        if (c.moveToFirst())
        {
            sepetSatirYuk = c.getInt(c.getColumnIndex("yukseklik"));
        }
        c.close();
        db.close();
    }

    /**
     * Fetches all five region heights in one row, using one scalar subquery per dz_alan region
     * name.
     */
    private void dizaynYukseklikleri() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sorgu = "SELECT (SELECT dz_yukseklik FROM tbduzen " +
            "WHERE dz_alan='1rapor_basi' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno="+mDizaynno+" AND dz_subeno=" + mSubeno+
            " LIMIT 1) as yuk1, (SELECT dz_yukseklik FROM tbduzen " +
            "WHERE dz_alan='2sayfa_basi' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno="+mDizaynno+" AND dz_subeno=" + mSubeno+
            " LIMIT 1) as yuk2," +
            "(SELECT dz_yukseklik FROM tbduzen " +
            "WHERE dz_alan='3belge_detay' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno="+mDizaynno+" AND dz_subeno=" + mSubeno+
            " LIMIT 1) as yuk3," +
            "(SELECT dz_yukseklik FROM tbduzen " +
            "WHERE dz_alan='4sayfa_sonu' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno="+mDizaynno+" AND dz_subeno=" + mSubeno+
            " LIMIT 1) as yuk4," +
            "(SELECT dz_yukseklik FROM tbduzen " +
            "WHERE dz_alan='5rapor_sonuc' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno="+mDizaynno+" AND dz_subeno=" + mSubeno+
            " LIMIT 1) as yuk5";
        if (Tools.DEBUG) Log.d(TAG, sorgu);
        Cursor c = db.rawQuery(sorgu, null);
        if (c.moveToFirst()) {
            bolgeYukseklik[0] = c.getInt(c.getColumnIndex("yuk1"));
            bolgeYukseklik[1] = c.getInt(c.getColumnIndex("yuk2"));
            bolgeYukseklik[2] = c.getInt(c.getColumnIndex("yuk3"));
            bolgeYukseklik[3] = c.getInt(c.getColumnIndex("yuk4"));
            bolgeYukseklik[4] = c.getInt(c.getColumnIndex("yuk5"));
        }
        c.close();
        db.close();
    }

    /**
     * A type other than the two constants leaves dizaynAyar null. A null mBelgeTuru makes the
     * string switch throw NullPointerException.
     */
    private void belgeControl(){
        switch (mBelgeTuru) {
            case HESAP_FISI:
                dizaynAyar = "hesapfisi_ayar";
                break;
            case ADISYON:
                dizaynAyar = "adisyon_ayar";
                break;
        }
    }

    /**
     * Builds one cursor of layout elements per region and computes the page count. It then scans
     * every text row of every page, composing each row from all five regions into txt per printer.
     * All five cursors and the database are closed before returning.
     */
    public String[] print() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // dz_sol/5 gives the character column, dz_ust/16 the text row and dz_genislik/5 the field
        // width in characters. For example, dz_sol 60 and dz_ust 48 place a field at column 12 of
        // row 3. BETWEEN is inclusive, so an element exactly on a region boundary matches both
        // adjacent regions.
        String sqlRaporBasi = "SELECT dz_sql,dz_id, dz_alan, dz_sol, dz_sol/5 AS sutun, dz_ust, dz_ust/16 AS satir, " +
            "dz_genislik, dz_genislik/5 AS genislik," +
            "dz_hizalama, dz_tablo, dz_aciklama," +
            "(SELECT dz_sol FROM tbduzen " +
            "WHERE dz_alan='1rapor_basi' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AS sol," +
            "(SELECT dz_sol+" + dizaynGenislik + " FROM tbduzen " +
            "WHERE dz_alan='1rapor_basi' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AS solplus " +
            "FROM tbduzen " +
            "WHERE dz_ust BETWEEN 0 AND " + bolgeYukseklik[0] +
            " AND (dz_tablo='genel' OR dz_tablo='etiket' OR dz_tablo='sql') AND dz_sol>0 AND dz_ust>0" +
            " AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " AND dz_alan!='si_logo' " +
            "GROUP BY dz_id " +
            "HAVING dz_sol BETWEEN sol AND solplus " +
            "ORDER BY dz_sol";

        Cursor cursorRaporBasi = db.rawQuery(sqlRaporBasi, null);
        if (Tools.DEBUG) Log.d(TAG, sqlRaporBasi);

        String sqlSayfaBasi = "SELECT dz_sql,dz_id, dz_alan, dz_sol, dz_sol/5 AS sutun, dz_ust, dz_ust/16 AS satir, " +
            "dz_genislik, dz_genislik/5 AS genislik," +
            "dz_hizalama, dz_tablo, dz_aciklama," +
            "(SELECT dz_sol FROM tbduzen " +
            "WHERE dz_alan='2sayfa_basi' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AS sol," +
            "(SELECT dz_sol+" + dizaynGenislik + " FROM tbduzen " +
            "WHERE dz_alan='2sayfa_basi' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AS solplus " +
            "FROM tbduzen "+
            "WHERE dz_ust BETWEEN " + bolgeYukseklik[0] + " AND ("+bolgeYukseklik[0]+"+"+bolgeYukseklik[1]+
            ") AND (dz_tablo='genel' OR dz_tablo='etiket' OR dz_tablo='sql') AND dz_sol>0 AND dz_ust>0" +
            " AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " AND dz_alan!='si_logo' " +
            "GROUP BY dz_id " +
            "HAVING dz_sol BETWEEN sol AND solplus " +
            "ORDER BY dz_sol";

        Cursor cursorSayfaBasi = db.rawQuery(sqlSayfaBasi, null);
        if (Tools.DEBUG) Log.d(TAG, sqlSayfaBasi);

        String sqlBelgeDetay = "SELECT dz_sql,dz_id, dz_alan, dz_sol, dz_sol/5 AS sutun, dz_ust, dz_ust/16 AS satir, " +
            "dz_genislik, dz_genislik/5 AS genislik," +
            "dz_hizalama, dz_tablo, dz_aciklama," +
            "(SELECT dz_sol FROM tbduzen " +
            "WHERE dz_alan='3belge_detay' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AS sol," +
            "(SELECT dz_sol+" + dizaynGenislik + " FROM tbduzen " +
            "WHERE dz_alan='3belge_detay' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AS solplus " +
            "FROM tbduzen "+
            "WHERE dz_ust BETWEEN ("+ bolgeYukseklik[0]+"+"+bolgeYukseklik[1]+") AND ("+
            bolgeYukseklik[0]+"+ "+ bolgeYukseklik[1]+"+ "+bolgeYukseklik[2]+
            ") AND (dz_tablo='sepet' OR dz_tablo='etiket' OR dz_tablo='sql') AND dz_sol>0 AND dz_ust>0" +
            " AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='"+mSubeno+"'" +
            " AND dz_alan!='si_logo' " +
            "GROUP BY dz_id " +
            "HAVING dz_sol BETWEEN sol AND solplus " +
            "ORDER BY dz_sol";
        Cursor cursorBelgeDetay = db.rawQuery(sqlBelgeDetay, null);
        if (Tools.DEBUG) Log.d(TAG, sqlBelgeDetay);

        String sqlSayfaSonu = "SELECT dz_sql,dz_id, dz_alan, dz_sol, dz_sol/5 AS sutun, dz_ust, dz_ust/16 AS satir, " +
            "dz_genislik, dz_genislik/5 AS genislik," +
            "dz_hizalama, dz_tablo, dz_aciklama," +
            "(SELECT dz_sol FROM tbduzen " +
            "WHERE dz_alan='4sayfa_sonu' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AS sol," +
            "(SELECT dz_sol+" + dizaynGenislik + " FROM tbduzen " +
            "WHERE dz_alan='4sayfa_sonu' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AS solplus " +
            "FROM tbduzen "+
            "WHERE dz_ust BETWEEN ("+
            bolgeYukseklik[0]+"+"+bolgeYukseklik[1]+"+"+bolgeYukseklik[2]+") AND ("+
            bolgeYukseklik[0]+"+"+bolgeYukseklik[1]+"+"+bolgeYukseklik[2]+"+"+bolgeYukseklik[3]+
            ") AND (dz_tablo='genel' OR dz_tablo='etiket' OR dz_tablo='sql') AND dz_sol>0 AND dz_ust>0" +
            " AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " AND dz_alan!='si_logo' " +
            "GROUP BY dz_id " +
            "HAVING dz_sol BETWEEN sol AND solplus " +
            "ORDER BY dz_sol";
        Cursor cursorSayfaSonu = db.rawQuery(sqlSayfaSonu, null);
        if (Tools.DEBUG) Log.d(TAG, sqlSayfaSonu);

        String sqlRaporSonuc = "SELECT dz_sql,dz_id, dz_alan, dz_sol, dz_sol/5 AS sutun, dz_ust, dz_ust/16 AS satir, " +
            "dz_genislik, dz_genislik/5 AS genislik," +
            "dz_hizalama, dz_tablo, dz_aciklama," +
            "(SELECT dz_sol FROM tbduzen " +
            "WHERE dz_alan='5rapor_sonuc' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AS sol," +
            "(SELECT dz_sol+" + dizaynGenislik + " FROM tbduzen " +
            "WHERE dz_alan='5rapor_sonuc' AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " LIMIT 1) AS solplus " +
            "FROM tbduzen "+
            "WHERE dz_ust BETWEEN ("+
            bolgeYukseklik[0]+"+"+bolgeYukseklik[1]+"+"+bolgeYukseklik[2]+"+"+bolgeYukseklik[3]+") AND ("+
            bolgeYukseklik[0]+"+"+bolgeYukseklik[1]+"+"+bolgeYukseklik[2]+"+"+bolgeYukseklik[3]+"+"+bolgeYukseklik[4]+
            ") AND (dz_tablo='genel' OR dz_tablo='etiket' OR dz_tablo='sql') AND dz_sol>0 AND dz_ust>0" +
            " AND dz_dizaynismi='"+mBelgeTuru+"' AND dz_dizaynno='"+mDizaynno+"' AND dz_subeno='" + mSubeno + "'" +
            " AND dz_alan!='si_logo' " +
            "GROUP BY dz_id " +
            "HAVING dz_sol BETWEEN sol AND solplus " +
            "ORDER BY dz_sol";
        Cursor cursorRaporSonuc = db.rawQuery(sqlRaporSonuc, null);
        if (Tools.DEBUG) Log.d(TAG, sqlRaporSonuc);
        // The count is truncated to int and then held as double, so the page divisions below are
        // floating-point before Math.ceil.
        double sepetAdedi=(int) new Sepet(mContext).countForYazdirma(mBelgeNo,satircik);
        double sayfaSayisi=0;
        // For example, 10 rows × 16 + 40 + 48 = 248, and 248 / (1123 − (32 + 32)) = 0.23, which
        // ceil makes 1 page. The report head and end are always added, so even zero rows yield at
        // least one page here.
        if ("Otomatik".equals(belgeSepetAyari)){
            //Otomatik işlemi için sayfa sayısı hesaplama
            sayfaSayisi= Math.ceil((
                (sepetAdedi * sepetSatirYuk) +
                    bolgeYukseklik[0] +
                    bolgeYukseklik[4]) /
                    (dizaynYukseklik - (bolgeYukseklik[1] + bolgeYukseklik[3])));
        }
        else {
            // For example, 25 rows with 10 per page gives ceil(2.5) = 3 pages. With no basket rows
            // this is 0, and nothing is appended to txt.
            sayfaSayisi=Math.ceil(sepetAdedi/sepetSatir);
        }

        if (Tools.DEBUG) Log.d(TAG, "sayfasayisi:" + (int) sayfaSayisi);
        for (int i = 1; i <= sayfaSayisi; i++) {
            //Yukseliği tara
            int tarananSatirSayisi = (int) dizaynYukseklik / 16;
            if (Tools.DEBUG) Log.d(TAG, "tarananSatirSayisi:" + tarananSatirSayisi);
            for (int j = 0; j < tarananSatirSayisi; j++) {

                //return texte ekle
                String[][] satirlar = bolgeSepet(cursorBelgeDetay, db, i, j,
                    bolgeGenel(cursorSayfaBasi, db, i, j,
                        bolgeGenel(cursorRaporBasi, db, i, j,
                            repeat(" ", mSatirKarakterSayisi), "Rapor Başı"),
                        "Sayfa Başı"),
                    "Sepet");
                // bolgeSepet returns an entry for every printer that received at least one basket
                // row on this page, even when the scanned row has no detail element. That is how
                // head and foot rows reach each printer.
                for (String[] yazdir: satirlar) {
                    if (yazdir!=null)
                        {
                            // Page-foot and report-end fields for the same scanned row are
                            // overlaid on the entry's text. This is the first line plus any basket
                            // lines joined with '\n'.
                            yazdir[0] = bolgeGenel(cursorSayfaSonu, db, i, j,
                                    yazdir[0], "Sayfa Sonu");
                            yazdir[0] = bolgeGenel(cursorRaporSonuc, db, i, j,
                                    yazdir[0], "Rapor Sonu");

                            // Element 1 carries the slot index as text, so the composed block is
                            // appended to that printer's output.
                            txt[Integer.valueOf(yazdir[1])] += yazdir[0] + "\n";
                        }
                }
            }
        }
        cursorRaporBasi.close();
        cursorSayfaBasi.close();
        cursorBelgeDetay.close();
        cursorSayfaSonu.close();
        cursorRaporSonuc.close();
        db.close();

        return txt;
    }

    /**
     * Evaluates each element of one region against the whole document, and writes its value into
     * the line only when the element's row equals the scanned row. Queries run for every element
     * on every call; only the placement depends on the row.
     */
    private String bolgeGenel(Cursor cursor, SQLiteDatabase db, int sayfa, int tarananSatirNo, String yaziyaEklenecek, String bolge) {
        if (cursor.moveToFirst()) {
            do {
                String alan = "";
                String sql = "";
                String alanBaslik = "";
                // Labels become a constant query. Any single quote is doubled so the literal stays
                // valid SQL.
                if (cursor.getString(cursor.getColumnIndex("dz_tablo")).equalsIgnoreCase("etiket")) {
                    alanBaslik = cursor.getString(cursor.getColumnIndex("dz_aciklama"));
                    sql = "SELECT '" + String.valueOf(alanBaslik).replace("'", "''") + "' as data";

                }
                else if (cursor.getString(cursor.getColumnIndex("dz_tablo")).equalsIgnoreCase("sql")) {
                        // alan is set only for sql elements, so format() applies decimal
                        // formatting only to dz_sql expressions in this method.
                        alan = cursor.getString(cursor.getColumnIndex("dz_sql"));
                        alanBaslik = alanKontrol(alan);
                        // Only the first result row is used, even though the join can yield one
                        // row per basket line.
                        sql = "SELECT (" + alanBaslik + ") as data " +
                                "FROM tbbelge, tbsepet, tburun " +
                                "WHERE bl_id=sp_belgeid AND ur_no = sp_urno " +
                                "AND sp_durum<2 AND bl_id=" + mBelgeNo;
                            if (Tools.DEBUG) Log.d(TAG, sql);

                    }
                    else {
                        // Plain fields are resolved through alanKontrol and selected from the
                        // document joined with customer, staff, company, currency and basket.
                        alanBaslik = alanKontrol(cursor.getString(cursor.getColumnIndex("dz_alan")));
                        sql = "SELECT (" + alanBaslik + ") as data " +
                                "FROM tbbelge,tbcari,tbpersonel,tbsirket,tbkurlar, tbsepet " +
                                "WHERE cr_no=bl_crno AND si_sube=" + mSubeno + " AND ps_no=bl_psno " +
                                "AND bl_id=" + mBelgeNo+" AND bl_doviz=kr_adi " +
                                "AND sp_belgeid = bl_id";
                    }
                    if (Tools.DEBUG) Log.d(TAG, "sqlBelge: " + sql);
                    try {
                        Cursor cursorData = cursorCache.queryCache(sql, db);
                        if (cursorData.moveToFirst()) {
                            // The value is cut or padded to the element width with sinirlama, then
                            // overwritten at the element's column without changing the line
                            // length.
                            if (tarananSatirNo ==cursor.getInt(cursor.getColumnIndex("satir"))) {
                                yaziyaEklenecek = str_insert(yaziyaEklenecek,
                                    sinirlama(format(cursorData.getString(cursorData.getColumnIndex("data")),alan),
                                        cursor.getInt(cursor.getColumnIndex("genislik")),
                                        cursor.getString(cursor.getColumnIndex("dz_hizalama"))),
                                    cursor.getInt(cursor.getColumnIndex("sutun")));
                            }


                        }
                    } catch (SQLiteException e) {
                        // Unlike bolgeSepet, an entry is added without checking for an existing
                        // one, so the same failing field can be listed once per page.
                        if (tarananSatirNo ==cursor.getInt(cursor.getColumnIndex("satir"))) {
                            hataliAlanlar.add(new HataliAlan(alanBaslik, bolge, tarananSatirNo));
                        }
                    }



            } while (cursor.moveToNext());
        }
        return yaziyaEklenecek;
    }

    /**
     * Builds this page's basket lines, each routed to a printer by the print rules. It returns
     * five slots, each null or {text, slot index}, where the text is the header line followed by
     * '\n'-joined basket lines.
     */
    private String[][] bolgeSepet(Cursor cursor, SQLiteDatabase db, int sayfa, int tarananSatirNo, String yaziyaEklenecek, String bolge) {

        String[][] yaziyaEklenecekler = {null, null, null, null, null};
        String belgeAciklama = new Belge(mContext).get(mBelgeNo).bl_aciklama;
        // For an Adisyon, the filter is: satircik > 0 selects that single row, a document
        // description of "İptal" selects all rows, and otherwise only sp_durum = 0. A Hesap Fişi
        // takes sp_durum < 2, and any other type takes every row.
        String sqlBlAciklamaWhere = mBelgeTuru.equalsIgnoreCase(ADISYON) ? (satircik > 0 ? "sp_id = " + satircik : belgeAciklama.equalsIgnoreCase("İptal") ? "1 = 1" : "sp_durum = 0") :
                mBelgeTuru.equalsIgnoreCase(HESAP_FISI) ? "sp_durum < 2" : "1";
        String sqlSepet = "SELECT *,urunGrup.gr_id as urungrup_id,cariGrup.gr_id as carigrup_id" +
            " FROM tbbelge, tbsepet LEFT JOIN tburun ON(ur_no=sp_urno) " +
            "LEFT JOIN tbgrup as urunGrup ON (urunGrup.gr_id = ur_grup AND urunGrup.gr_izahat='Stok')," +
            "tbcari LEFT JOIN tbgrup as cariGrup ON (cariGrup.gr_id = cr_grup AND cariGrup.gr_izahat='Cari') " +
            "WHERE cr_no = bl_crno AND bl_id=" + mBelgeNo + " AND " + sqlBlAciklamaWhere + " AND bl_id=sp_belgeid ORDER BY sp_id " +
            "ASC LIMIT " + ((sayfa * sepetSatir) - sepetSatir) + "," + sepetSatir;


        if (Tools.DEBUG) Log.d(TAG, "sqlSepet:" + sqlSepet);

        Cursor cursorSepet = cursorCache.queryCache(sqlSepet, db);

        String krlTurKosul = "";
        // Rules are limited to the matching krl_tur only for the two known document types. Other
        // types consider all rules.
        if (mBelgeTuru.equalsIgnoreCase(HESAP_FISI) || mBelgeTuru.equalsIgnoreCase(ADISYON)) {
            krlTurKosul = mBelgeTuru.equalsIgnoreCase(HESAP_FISI) ? "AND krl_tur = 'hesap' " : "AND krl_tur = 'adisyon' ";
        }

        if (cursorSepet.moveToFirst()) {
            do {
                // With the setting on, a row with no matching rule goes to slot 0. With it off,
                // the row gets -1 and is skipped.
                int kuralsiz_urun_yazici = WebpossAyar.get(WebpossAyar.KURALSIZ_URUNLERI_YAZDIR, true) ? 0 : -1;
                int urun_grup = cursorSepet.getInt(cursorSepet.getColumnIndex("urungrup_id"));
                int cari_grup = cursorSepet.getInt(cursorSepet.getColumnIndex("carigrup_id"));

                // The first branch matches the exact product group and salon. The second also
                // accepts 0 as a wildcard for either one. The first row of the combined result is
                // used.
                String sqlKurallar = "SELECT krl_yazici FROM tbresyazdirmakural " +
                    "WHERE (krl_urungrup='" + urun_grup + "') AND (krl_salon='" + cari_grup + "') " + krlTurKosul +
                    "UNION " +
                    "SELECT krl_yazici FROM tbresyazdirmakural " +
                    "WHERE (krl_urungrup='" + urun_grup + "' OR krl_urungrup=0) AND (krl_salon='" + cari_grup + "' OR krl_salon=0) " + krlTurKosul +
                    " LIMIT 1";

                Log.d(TAG, "sqlSepet:" + sqlKurallar);

                Cursor cursorKurallar = cursorCache.queryCache(sqlKurallar, db);

                // krl_yazici is one-based. For example, 3 maps to slot 2, and a stored 0 becomes
                // -1, which skips the row.
                int yaziciNo = cursorKurallar.getCount() > 0 && cursorKurallar.moveToFirst() ? cursorKurallar.getInt(cursorKurallar.getColumnIndex("krl_yazici")) - 1 : kuralsiz_urun_yazici;

                if (yaziciNo!=-1) {
                    // The first basket row routed to a printer seeds that printer's entry with the
                    // header line built by print().
                    if (yaziyaEklenecekler[yaziciNo] == null) {
                        yaziyaEklenecekler[yaziciNo] = new String[]{yaziyaEklenecek, String.valueOf(yaziciNo)};
                    }
                    // Records the row once per sp_id, so a row seen again on later scanned rows is
                    // not duplicated.
                    SepetSatir sepetSatir=new SepetSatir(yaziciNo,cursorSepet.getInt(cursorSepet.getColumnIndex("sp_id")));
                    if (sepetSatir.ListKontrol(sepetSatirlar,sepetSatir)) {
                        sepetSatirlar.add(sepetSatir);
                    }
                    // Each basket row gets its own blank line, filled by the detail elements that
                    // sit on the scanned row.
                    String satirYazi = repeat(" ", mSatirKarakterSayisi);
                    if (cursor.moveToFirst()) {
                        do {
                            String alan = "";
                            String sql = "";
                            String alanBaslik = "";
                            if (cursor.getString(cursor.getColumnIndex("dz_tablo")).equalsIgnoreCase("etiket")) {
                                alanBaslik = cursor.getString(cursor.getColumnIndex("dz_aciklama"));
                                sql = "SELECT '" + alanBaslik + "' as data";
                            } else if (cursor.getString(cursor.getColumnIndex("dz_tablo")).equalsIgnoreCase("sql")) {
                                alan = cursor.getString(cursor.getColumnIndex("dz_sql"));
                                alanBaslik = alanKontrol(alan);
                                sql = "SELECT (" + alanBaslik + ") as data " +
                                    "FROM tbbelge, tbsepet, tburun " +
                                    "WHERE bl_id=sp_belgeid AND ur_no = sp_urno " +
                                    "AND sp_id=" + cursorSepet.getInt(cursorSepet.getColumnIndex("sp_id")) + " LIMIT 1";
                                if (Tools.DEBUG) Log.d(TAG, sql);
                            } else {
                                alan = cursor.getString(cursor.getColumnIndex("dz_alan"));
                                alanBaslik = alanKontrol(alan);
                                // Here dz_alan is also passed as alan, so format() can apply
                                // decimals to plain fields as well as sql ones.
                                sql = "SELECT (" + alanBaslik + ") as data " +
                                    "FROM tbbelge, tbsepet, tburun " +
                                    "WHERE bl_id=sp_belgeid AND ur_no = sp_urno " +
                                    "AND sp_id=" + cursorSepet.getInt(cursorSepet.getColumnIndex("sp_id")) + " LIMIT 1";
                                if (Tools.DEBUG) Log.d(TAG, sql);
                            }
                            try {
                                Cursor cursorData = cursorCache.queryCache(sql, db);
                                if (cursorData.moveToFirst()) {
                                    if (tarananSatirNo == cursor.getInt(cursor.getColumnIndex("satir"))) {
                                        satirYazi = str_insert(satirYazi,
                                            sinirlama(format(cursorData.getString(cursorData.getColumnIndex("data")), alan),
                                                cursor.getInt(cursor.getColumnIndex("genislik")),
                                                cursor.getString(cursor.getColumnIndex("dz_hizalama"))),
                                            cursor.getInt(cursor.getColumnIndex("sutun")));
                                    }
                                }
                            } catch (SQLiteException e) {
                                // Skips adding when the same field, region and row are already
                                // recorded, so each scanned row lists a failing detail field once.
                                if (tarananSatirNo == cursor.getInt(cursor.getColumnIndex("satir"))) {
                                    boolean add = true;
                                    for (HataliAlan item : hataliAlanlar) {
                                        if (item.satir == tarananSatirNo && item.bolge.equalsIgnoreCase(bolge) && item.alan.equalsIgnoreCase(alanBaslik)) {
                                            add = false;
                                            break;
                                        }
                                    }
                                    if (add) {
                                        hataliAlanlar.add(new HataliAlan(alanBaslik, bolge, tarananSatirNo));
                                    }
                                }
                            }
                        } while (cursor.moveToNext());

                        // A line left entirely blank means no detail element sits on this scanned
                        // row, and nothing is appended for this basket row.
                        if (!satirYazi.equalsIgnoreCase(repeat(" ", mSatirKarakterSayisi))) {
                            if (satircik > 0 || belgeAciklama.equalsIgnoreCase("İptal")) {
                                // Overwrites the last six columns. For example, a 42-character
                                // line gets #IPTAL at columns 36 to 41.
                                satirYazi = str_insert(satirYazi, sinirlama("#IPTAL", 6, "left"), mSatirKarakterSayisi - 6);
                            }
                            // Each basket row adds its own line, so one scanned row can produce
                            // several printed lines for one printer.
                            yaziyaEklenecekler[yaziciNo][0] += "\n" + satirYazi;

                            String sp_aciklama = cursorSepet.getString(cursorSepet.getColumnIndex("sp_aciklama"));

                            // The row's note follows on its own line, prefixed with ***, for
                            // Adisyon and Hesap Fişi unless the whole document is marked İptal.
                            if ((mBelgeTuru.equalsIgnoreCase(ADISYON) || mBelgeTuru.equalsIgnoreCase(HESAP_FISI)) && !belgeAciklama.equalsIgnoreCase("İptal")) {
                                if (sp_aciklama != null && !TextUtils.isEmpty(sp_aciklama)) {
                                    yaziyaEklenecekler[yaziciNo][0] += "\n***" + sp_aciklama;
                                }
                            }

                        }

                    }
                }
            } while (cursorSepet.moveToNext());
        }
        return yaziyaEklenecekler;
    }

    /**
     * A null expression yields "" regardless of the value. An expression containing "format"
     * formats the value with a decimal count taken from the expression; anything else returns the
     * value unchanged.
     */
    private String format(String param, String sql) {
        if (sql==null){
            return "";
        }
        if (sql.contains("format")) {
            // Reads the single character after the first comma as the decimal count. For example,
            // "format(sp_tutar,2)" gives "2" and the pattern "#,###,###,##0.00". Only one digit is
            // read, so at most 9 decimals.
            String decimamls = sql.substring(sql.indexOf(",")+1, sql.indexOf(",") + 2);
            String format = "#,###,###,##0.";
            for (int j = 0; j < Integer.valueOf(decimamls); j++) {
                format += "0";
            }
            return Tools.decimalFormat(Double.valueOf(param),format);
        }
        return param;
    }

    /**
     * Overwrites ins_str into str starting at pos without changing str's length. Characters that
     * would fall past the end are dropped. For example, inserting "AB" at 9 into ten spaces sets
     * only index 9 to 'A'.
     */
    public static String str_insert(String str, String ins_str, int pos) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        int ins_pos =0;
        int i=str.length();
        // The loop runs at most str.length() times and stops early once every character of ins_str
        // has been copied.
        while (i>0 ) {
            if ((ins_pos-pos) == ins_str.length())
                break;
            if (ins_pos >= pos) {
                sb.setCharAt(ins_pos, ins_str.charAt(ins_pos-pos));
            }
            ins_pos++;i--;
        }
        return sb.toString();
    }

    /**
     * Right alignment pads on the left up to limit. Every alignment then truncates to limit. For
     * example, "12,50" with limit 8 right-aligned gives "   12,50", and "Margherita Pizza" with
     * limit 10 gives "Margherita".
     */
    public static String sinirlama(String txt, int limit, String hizalama) {
        if (hizalama.equalsIgnoreCase("right")) {
            if(limit > txt.length())
                txt = repeat(" ", limit - txt.length()) + txt;
        }
        if (Tools.DEBUG) Log.d(TAG, txt);
        return txt.length() > limit ? txt.substring(0, limit) : txt;
    }

    /**
     * A zero count gives "". A negative count with a non-empty val makes the StringBuilder
     * capacity negative, which throws.
     */
    public static String repeat(String val, int times) {
        StringBuilder output = new StringBuilder(val.length() * times);
        while (times-- > 0)
            output.append(val);
        return output.toString();
    }

    /**
     * Returns "" for null, the mHash alias if one exists, and otherwise the expression with any
     * format wrapper removed.
     */
    private String alanKontrol(String dz_alan){
        if (dz_alan==null){
            return "";
        }
        if (mHash.get(dz_alan) != null) {
            return mHash.get(dz_alan);
        }
        else{
            if (dz_alan.contains("format")) {
                // Removes the three characters starting at the first comma, then "format(" and any
                // remaining commas. For example, "format(sp_tutar,2)" becomes "format(sp_tutar"
                // and then "sp_tutar".
                dz_alan = dz_alan.replace(dz_alan.substring(dz_alan.indexOf(",") , dz_alan.indexOf(",")+3),"");
                dz_alan = dz_alan.replace("format(","");
                dz_alan = dz_alan.replace(",","");
                Log.d(TAG,dz_alan);
            }
            return dz_alan;
        }
    }

    /**
     * Keys are matched before format stripping, so "format(sipsatsp_adet,1)" maps directly to
     * sp_adet while format() still reads its ",1".
     */
    private void hashFill(){
        mHash.put("sipsatsp_urunadi", "ur_adi");
        mHash.put("format(sipsatsp_adet,1)", "sp_adet");
        mHash.put("sipsat_tarih", "bl_tarih");
        mHash.put("sipsatsp_birim", "sp_birim");
        // The grand total is computed once here, in the constructor, not each time the field is
        // printed.
        mHash.put("Tutar", "'" + Tools.decimalFormat(new Sepet(mContext).toplamYeni(mBelgeNo).get(Sepet.Toplam.GENELTOPLAM),null) + "'"); // Tutar, sorguya tırnak içinde metin olarak verilir
        mHash.put("sipsat_aciklama", "bl_aciklama");
    }

    @Override
    protected void onPreExecute() {
        DizaynAl();

        // A Hesap Fişi uses the three hesap printer slots; every other type uses the five adisyon
        // slots.
        if(!mBelgeTuru.equalsIgnoreCase(HESAP_FISI)){
            setPrinters();
        }else{
            setHesapPrinters();
        }
        int serialPrinterCount = 0;
        int networkPrinterCount = 0;
        for (SerialCommunicator serialPrinter : serialPrinters)
            if (serialPrinter != null)
                serialPrinterCount++;
        // Network slots are counted only when no serial communicator exists, so any serial printer
        // keeps networkPrinterCount below 5 and printing goes ahead.
        if(serialPrinterCount == 0) {
            for (SocketClient networkPrinter : networkPrinters)
                if (networkPrinter == null || TextUtils.isEmpty(networkPrinter.getServerIp()))
                    networkPrinterCount++;
        }
        // Printing stops only when all five network slots are null or have an empty server IP.
        if(networkPrinterCount == networkPrinters.length)
            stopPrint = true;
        else if (isProgress) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setCancelable(false);
            mDialog.setMessage("Yazdırılıyor...");
        }
    }

    @Override
    protected void onPostExecute(Boolean isWrite) {
        if(!isWrite){
            if (listener != null)
                listener.onCompleteWithoutPrint();
            return;
        }
        // Field errors are shown as soon as doInBackground ends, independently of the printer
        // outcome.
        if(hataliAlanlar.size()>0) {
            AlertDialog.Builder msj = new AlertDialog.Builder(mContext);
            String txt="";
            for(HataliAlan h:hataliAlanlar){
                txt+=h.alan+" ("+h.bolge+" "+h.satir+". satır)\n";
            }
            msj.setTitle("Hatalı Alanlar");
            msj.setMessage(txt);
            msj.setPositiveButton("Tamam",null);
            AlertDialog al = msj.create();
            al.show();
        }
        // Created in onPostExecute, so its posts run on the main thread where dialogs and listener
        // calls can touch the UI.
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                // Polls once per second until each attempted printer has incremented printedText.
                while(bePrintedText!=printedText.get()){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Any recorded printer failure produces the error dialog and onError; only a fully
                // clean run reaches onComplete.
                if(!TextUtils.isEmpty(printerErrors)){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder msj = new AlertDialog.Builder(mContext);
                            msj.setTitle("Hatalı Yazıcılar");
                            msj.setMessage(printerErrors);
                            msj.setPositiveButton("Tamam", null);
                            AlertDialog alertDialog = msj.create();
                            alertDialog.show();
                            if (isProgress)
                                mDialog.hide();
                            if (listener != null)
                                listener.onError(-1, hataliYazicilar, sepetSatirlar);
                        }
                    });
                }
                else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isProgress)
                                mDialog.hide();

                            if (listener != null)
                                listener.onComplete();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected Boolean doInBackground(Boolean... booleans) {
        if(stopPrint)
            return false;
        print();

        Log.d("xxxx",txt[0]);


        if(Tools.DEBUG)
            Log.d(TAG,"Alanlar:"+hataliAlanlar.size());
        int i = 0;
        for (boolean isNetwork : yaziciNetwork) {
            if (!TextUtils.isEmpty(txt[i])) {
                // Counted before sending, so the polling thread waits for this slot's single
                // printedText increment on whichever path it takes.
                bePrintedText++;
                if (isNetwork) {
                    // A slot marked network but without a client, because no IP was set, is
                    // recorded as failed without any connection attempt.
                    if (networkPrinters[i] != null) {
                        final int yaziciNo = i;
                        try {
                            networkPrinters[i].write(new SocketClient.OnWriteListener() {
                                @Override
                                public void onConnect(DataOutputStream out) {
                                    int printerSize = WebpossAyar.get(WebpossAyar.PRINTER_FONT_SIZE, WebpossAyar.DEFAULT_PRINTER_FONT_SIZE);
                                    ESCPos oztPrn = new ESCPos(new NetworkOutputStream(out));
                                    try {

                                        oztPrn.escInit();
                                        oztPrn.resetToDefault();
                                        if (printerSize > 0)
                                            oztPrn.setBoldByte(printerSize);
                                        // indexOf > 0 ignores a match at position 0, so underline
                                        // is applied only when "İptal" appears after the first
                                        // character.
                                        if(txt[yaziciNo].indexOf("İptal") > 0 )
                                            oztPrn.setUnderline(ESCPos.UNDERLINE);
                                        oztPrn.print(Tools.ingilizcelestir(txt[yaziciNo]));
                                        oztPrn.feedAndCut(2);
                                        oztPrn.beep();
                                        oztPrn.setUnderline(ESCPos.UNDERLINE_NO);
                                        Log.d("****YAZICI "+yaziciNo+"****",txt[yaziciNo]);

                                        // The socket is closed inside the callback after the data
                                        // and cut commands have been written.
                                        networkPrinters[yaziciNo].close();

                                    } catch (IOException e) {

                                        e.printStackTrace();
                                        Log.d("YAZDIRMA***","Errrror");
                                        printerErrors += (yaziciNo + 1) + ". Network yazıcıya veri gönderilemedi.\n";
                                        hataliYazicilar.add(yaziciNo);
                                        try {
                                            networkPrinters[yaziciNo].close();
                                        } catch (Exception closeError) {
                                            closeError.printStackTrace();
                                        }


                                    }
                                    // Reached after both success and IOException, so each
                                    // connected write counts once.
                                    printedText.incrementAndGet();
                                }

                                @Override
                                public void onError(String error) {

                                    printerErrors += (yaziciNo + 1) + ". Network yazıcıya veri gönderilemedi.\n";
                                    hataliYazicilar.add(yaziciNo);
                                    // A connection failure reported by the client counts as this
                                    // slot's finished attempt.
                                    printedText.incrementAndGet();

                                }
                            });
                        } catch (Exception e) {
                            // Uses i rather than yaziciNo because this handler runs synchronously
                            // in the loop, where i still holds the current slot.
                            printerErrors += (i + 1) + ". Network yazıcıya veri gönderilemedi.\n";
                            hataliYazicilar.add(i);
                            Log.d(TAG,"catch");
                            Log.d("YAZDIRMA***","Errrror");
                            e.printStackTrace();
                            printedText.incrementAndGet();
                        }
                    } else {
                        printerErrors += (i + 1) + ". Network yazıcıya veri gönderilemedi.\n";
                        hataliYazicilar.add(i);
                        printedText.incrementAndGet();
                    }
                } else {
                    // A port that fails to open is recorded as failed, and the counter is still
                    // incremented below.
                    if (serialPrinters[i].open()) {
                        int printerSize = WebpossAyar.get(WebpossAyar.PRINTER_FONT_SIZE, WebpossAyar.DEFAULT_PRINTER_FONT_SIZE);
                        ESCPos oztPrn = new ESCPos(new UsbOutpuStream(serialPrinters[i]));
                        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        String cihazTuru=prefs.getString(WebpossAyar.CIHAZ_TUR, WebpossAyar.CIHAZ_TUR_GENEL_VALUE);
                         try {

                             // For the ipos device type, the text goes through Tools.iposPrint on
                             // a new thread instead of ESC/POS. The counter below is incremented
                             // without waiting for that thread.
                             if (cihazTuru.equalsIgnoreCase("ipos")){

                                     final int yaziciNo = i;
                                 Thread thread = new Thread() {
                                     @Override
                                     public void run() {
                                         Tools.iposPrint(txt[yaziciNo]);
                                     }
                                 };
                                 thread.start();

                             }
                             else {
                                 oztPrn.escInit();
                                 oztPrn.resetToDefault();
                                 if (printerSize > 0)
                                     oztPrn.setBoldByte(printerSize);
                                 if(txt[i].indexOf("İptal") > 0 )
                                     oztPrn.setUnderline(ESCPos.UNDERLINE);

                                 oztPrn.print(Tools.ingilizcelestir(txt[i]));
                                 Log.d("****YAZICI "+i+"****",txt[i]);
                                 oztPrn.feedAndCut(2);

                                 oztPrn.beep();
                                 oztPrn.setUnderline(ESCPos.UNDERLINE_NO);

                                 serialPrinters[i].close();
                             }

                        } catch (IOException e) {
                            e.printStackTrace();
                            printerErrors += (i + 1) + ". Serial yazıcıya veri gönderilemedi.\n";
                            hataliYazicilar.add(i);
                            try {
                                serialPrinters[i].close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                        }
                    } else {
                        printerErrors += (i + 1) + ". Serial yazıcıya veri gönderilemedi.\n";
                        hataliYazicilar.add(i);
                    }
                    // Serial slots are counted here once per slot, after success, failure or a
                    // failed open.
                    printedText.incrementAndGet();
                }
            }
            i++;
        }
        return true;
    }


    /**
     * Preference keys use one-based slot numbers ("wp_adisyon1" to "wp_adisyon5"); the arrays use
     * zero-based indexes. The default type is Network. "Serial" reads the _seri key, and any other
     * type reads the _comport key.
     */
    private void setPrinters() {
        for (int i = 0; i <= 4; i++) {
            String yaziciTuru = prefs.getString("wp_adisyon" + (i+1) + "_tur", "Network");
            if (yaziciTuru.equalsIgnoreCase("Network")) {
                String printerIP = prefs.getString("wp_adisyon" + (i+1), null);
                yaziciNetwork[i] = true;
                networkPrinters[i] = setNetworkPrinter(printerIP);
            } else if(yaziciTuru.equalsIgnoreCase("Serial")) {
                yaziciNetwork[i] = false;
                serialPrinters[i] = setSerialPrinter(prefs.getString("wp_adisyon" + (i+1) + "_seri", "" ));
            } else{
                yaziciNetwork[i] = false;
                serialPrinters[i] = setSerialPrinter(prefs.getString("wp_adisyon" + (i+1) + "_comport", "" ));
            }
        }
    }

    /**
     * Configures only slots 0 to 2 with the same scheme and the "wp_hesap" key prefix. Slots 3 and
     * 4 keep their defaults.
     */
    private void setHesapPrinters() {
        for (int i = 0; i <= 2; i++) {
            String yaziciTuru = prefs.getString("wp_hesap" + (i+1) + "_tur", "Network");
            if (yaziciTuru.equalsIgnoreCase("Network")) {
                String printerIP = prefs.getString("wp_hesap" + (i+1), null);
                yaziciNetwork[i] = true;
                networkPrinters[i] = setNetworkPrinter(printerIP);
            } else if(yaziciTuru.equalsIgnoreCase("Serial")) {
                yaziciNetwork[i] = false;
                serialPrinters[i] = setSerialPrinter(prefs.getString("wp_hesap" + (i+1) + "_seri", "" ));
            } else {
                yaziciNetwork[i] = false;
                serialPrinters[i] = setSerialPrinter(prefs.getString("wp_hesap" + (i+1) + "_comport", "" ));
            }
        }
    }

    /**
     * Returns null when no IP is stored. An empty string still creates a client, which
     * onPreExecute then treats as an empty slot.
     */
    private SocketClient setNetworkPrinter(final String ipAdress){
        if(ipAdress == null)
            return null;
        // Connects on port 9100, and any connection error shows a short Toast naming the IP.
        SocketClient socketClient = new SocketClient(ipAdress, 9100, error -> Toast.makeText(mContext, ipAdress + " li yazıcıya bağlanılamadı.", Toast.LENGTH_SHORT).show());
        socketClient.setTimeout(timeout);
        return socketClient;
    }

    /**
     * Communicator errors are forwarded to listener.onError with null lists, separately from the
     * per-printer failure reporting in doInBackground.
     */
    private SerialCommunicator setSerialPrinter(String comPort) {
        return new SerialCommunicatorFactory().factory(comPort, new SerialCommunicator.CommunicatorListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (listener != null)
                    listener.onError(errorCode, null, null);

            }
        });
    }

    /**
     * Holds a failed field expression, the region name it came from and the scanned row.
     * onPostExecute shows these as "alan (bolge satir. satır)".
     */
    private class HataliAlan {
        public String alan;
        public String bolge;
        public int satir;
        public HataliAlan(String _alan, String _bolge, int _satir) {
            alan = _alan;
            bolge = _bolge;
            satir = _satir;
        }
    }

    /**
     * Pairs a basket row id with the zero-based printer slot it was routed to.
     */
    public class SepetSatir{
        public int mSepetId;
        public int mYaziciNo;

        public SepetSatir(int yazici_no,int sp_id)
        {
            mYaziciNo=yazici_no;
            mSepetId=sp_id;
        }

        /**
         * Returns true when no entry with the same sp_id exists. The printer index and this
         * instance are not compared.
         */
        public boolean ListKontrol(List<SepetSatir> sepetSatirs,SepetSatir sepetSatir) {
            for (SepetSatir satir: sepetSatirs) {
                if (satir.mSepetId==sepetSatir.mSepetId)
                    return false;
            }
            return true;
        }
    }
}
