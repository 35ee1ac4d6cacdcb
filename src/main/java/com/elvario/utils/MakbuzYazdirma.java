/*
 * Builds the plain-text print data for a document as fixed-width lines, running as an AsyncTask.
 * The constructor sets the table and setting names for the document type and reads how many
 * characters a line holds. Callers then set the document number, design number and listener and
 * call yazdir. In the background, dizaynAl reads the page size and page-header height, and print
 * scans layout items from tbduzen2, runs a query for each field and overlays each value at its
 * column. The finished text goes to the listener on the UI thread while a progress dialog is
 * shown.
 */
package com.elvario.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.elvario.database.DatabaseHelper;
import com.elvario.kullanici.Kullanici;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MakbuzYazdirma extends AsyncTask<String,String,String> {
    private Context mContext;
    private Activity mActivity;
    private String mBelgeTuru;
    private int mDizaynNo, mBelgeNo;
    /**
     * mDizaynAyar is the prefix of setting names in tbsubesecenek, such as the column count, width
     * and height keys. mUrunBirim is the unit value put into the tburunbirim join, and it defaults
     * to ur_kullbirim.
     */
    private String mDizaynAyar, mUrunBirim ="ur_kullbirim";
    /**
     * These are the table expression and key column that every field query reads from; only
     * belgeControl sets them, and only for the URUN type.
     */
    private String mFieldBelgeNo, mTabloBelge;
    private String mFieldBelgeOnEk;
    private String mFieldBelgeCariNo;
    private String mFieldBelgeTutarAlan;

    private YazdirmaListener mYazdirmaListener;
    private ProgressDialog mProgressDialog;

    public static final String URUN = "urun";



    /**
     * Page size in pixels from dizaynAl: the height sets how many lines print emits, and the width
     * bounds which layout items fall on the page.
     */
    private double mDizaynYukseklik;
    private double mDizaynGenislik;
    /**
     * Upper limit for the top position of the layout items that print picks up, taken from the
     * page-header region in dizaynYukseklikleri.
     */
    private int mBolgeYukseklik = 0;
    private int mSatirNo;

    /**
     * Characters per printed line, since each line starts as this many spaces; it stays 0 when no
     * setting row is found.
     */
    private int mSatirKarakterSayisi;
    private final static String TAG = MakbuzYazdirma.class.getName();
    private static boolean DEBUG = Tools.DEBUG;

    private int mSubeno;
    private SQLiteDatabase mDb;
    private CursorCache mCache;
    /**
     * Accumulated output: print appends to it and never clears it.
     */
    private String mTxt ="";
    private JsonCache mJsonCahce;

    /**
     * Fields whose query threw an SQLiteException, together with the region and line they belonged
     * to.
     */
    private List<HataliAlan> mHataliAlanlar;

    /**
     * Receives the finished text on the UI thread; it must be set before yazdir, since
     * onPostExecute calls it without a null check.
     */
    public interface YazdirmaListener {
        void onSucces(String veri);
    }

    public void setYazdirmaListener(YazdirmaListener listener){
        mYazdirmaListener = listener;
    }

    /**
     * The constructor reads its settings on the calling thread, and belgeControl runs here with
     * the default unit and a design number of 0.
     */
    public MakbuzYazdirma(Context context, String belgeTuru) {
        mJsonCahce = JsonCache.getInstance();
        mHataliAlanlar = new ArrayList<>();
        mContext = context;
        mProgressDialog = new ProgressDialog(mContext);

        DatabaseHelper databaseHelper = new DatabaseHelper(mContext);

        mBelgeTuru = belgeTuru;
        mSubeno = Kullanici.getSubeNo();

        mDb = databaseHelper.getReadableDatabase();

        mCache = new CursorCache();

        // This must run before the check below because it fills mDizaynAyar; for any type other
        // than URUN that prefix stays null, so the else branch is taken.
        belgeControl();

        if(!TextUtils.isEmpty(mDizaynAyar)){
            // For the urun_ prefix the column count is always read from design 1 (key
            // urun_kolonsayisi1), whatever setDizaynNo later sets.
            if(mDizaynAyar.equalsIgnoreCase("urun_")) mDizaynNo=1;
            String sql = "SELECT ss_ayar FROM tbsubesecenek WHERE ss_adi = '"+ mDizaynAyar +"kolonsayisi" + mDizaynNo +"' AND ss_subeid = " + mSubeno;
            Cursor c = mDb.rawQuery(sql,null);

            try {

                if(c.moveToFirst()){
                    int kolonSayisi = Integer.valueOf(c.getString(0));
                    // A zero or negative count falls back to the shared screen settings below.
                    if(kolonSayisi>0) {
                        mSatirKarakterSayisi = kolonSayisi;
                    }else{

                        String sql2 = "SELECT sa_dokunmatik_ekran_ayarlari FROM tbsubeayar WHERE sa_sube="+ mSubeno;
                        Cursor c2 = mDb.rawQuery(sql2,null);
                        try {
                            if(c2.moveToFirst()){
                                // Pipes are turned into commas, so both act as separators, and the
                                // 26th item becomes the line width.
                                String sa_Kolon = c2.getString(0).replace("|",",");
                                String array_sa_kolon[] = sa_Kolon.split(",");
                                mSatirKarakterSayisi =  Integer.valueOf(array_sa_kolon[25]);
                            }
                        } finally {
                            c2.close();
                        }
                    }
                }

            } finally {
                c.close();
            }
        }else{
            // Same fallback as above, used when the document type has no setting prefix.
            String sql2 = "SELECT sa_dokunmatik_ekran_ayarlari FROM tbsubeayar WHERE sa_sube="+ mSubeno;
            Cursor c2 = mDb.rawQuery(sql2,null);
            try {
                if(c2.moveToFirst()){
                    String sa_Kolon = c2.getString(0).replace("|",",");
                    String array_sa_kolon[] = sa_Kolon.split(",");
                    mSatirKarakterSayisi =  Integer.valueOf(array_sa_kolon[25]);
                }
            } finally {
                c2.close();
            }
        }
    }

    /**
     *Ürün üzerinde yapılacak işlemler için ürün birimi değiştirmek için
     * @param urunBirim > ürün birimi yazmalısınız.
     */
    public void setUrunBirim(String urunBirim){

        // The join only picks up the new unit when belgeControl runs again, which dizaynAl does,
        // so call this before yazdir.
        mUrunBirim = urunBirim;

    }

    /**
     * For the URUN type this sets the document table, key column and setting prefix; other types
     * leave all of them unset. The table joins product units for mUrunBirim and the branch from
     * Kullanici, e.g. bi_birim='ur_kullbirim'.
     */
    private void belgeControl() {
        if(mBelgeTuru.equalsIgnoreCase(URUN)){
            mTabloBelge = "tburun LEFT JOIN tburunbirim ON (bi_urno = ur_no AND bi_birim='"+ mUrunBirim +"' AND bi_sube="+ mSubeno+") " +
                    "LEFT JOIN tbgrup ON (gr_id=ur_grup) " +
                    "LEFT JOIN tbsube ON (sb_id=ur_sube) " +
                    "LEFT JOIN tbsirket ON(si_sube="+mSubeno+")";

            mFieldBelgeNo = "ur_no";
            mFieldBelgeOnEk = "";
            mFieldBelgeCariNo = "";
            mFieldBelgeTutarAlan = "";
            mDizaynAyar = "urun_";

        }
    }

    private void dizaynAl() {
        // Rebuilds the table expression so that a unit given to setUrunBirim after construction is
        // used.
        belgeControl();
        String sql_genislik = "SELECT ss_ayar FROM tbsubesecenek WHERE ss_adi='"+ mDizaynAyar +"genislik" + mDizaynNo +"' AND ss_subeid=" + mSubeno;
        Cursor c =mDb.rawQuery(sql_genislik,null);
        String genislik = "";
        try {
            if(c.moveToFirst()){
                genislik = c.getString(0);
            }
        } finally {
            c.close();
        }

        String sql_yukseklik = "SELECT ss_ayar FROM tbsubesecenek WHERE ss_adi='" + mDizaynAyar + "yukseklik"  + mDizaynNo +"' AND ss_subeid=" + mSubeno;
        Cursor c2 = mDb.rawQuery(sql_yukseklik,null);
        String yukseklik = "";
        try {
            if(c2.moveToFirst()){
                yukseklik = c2.getString(0);
            }
        } finally {
            c2.close();
        }

        // mm -> piksel (96 dpi)
        if(!TextUtils.isEmpty(genislik)) mDizaynGenislik = Math.floor((Integer.valueOf(genislik) * 96) /25.4);
        // The integer multiply happens before the double division. For example, a stored value of
        // 80 gives 7680 / 25.4 = 302.36, floored to 302. An empty or missing setting leaves the
        // size at 0.
        if(!TextUtils.isEmpty(yukseklik)) mDizaynYukseklik = Math.floor((Integer.valueOf(yukseklik) * 96) / 25.4);
        // This must follow the size reads, so that print has both the page size and the header
        // height.
        dizaynYukseklikleri();
        Log.d(TAG, "DizaynAl: ");
    }

    /**
     * Fetches the heights of five layout regions in one row of scalar subqueries, but keeps only
     * yuk2, the page-header height, as mBolgeYukseklik.
     */
    private void dizaynYukseklikleri(){
        String sql = "SELECT (SELECT dz_yukseklik FROM tbduzen2 WHERE dz_alan='1rapor_basi' AND dz_dizaynismi='" + mBelgeTuru + "' AND dz_dizaynno=" + mDizaynNo + " AND dz_subeno=" + mSubeno +" LIMIT 1) as yuk1, " +
                "(SELECT dz_yukseklik FROM tbduzen2 WHERE dz_alan='2sayfa_basi' AND dz_dizaynismi='" + mBelgeTuru + "' AND dz_dizaynno=" + mDizaynNo + " AND dz_subeno=" + mSubeno + " LIMIT 1) as yuk2," +
                "(SELECT dz_yukseklik FROM tbduzen2 WHERE dz_alan='3belge_detay' AND dz_dizaynismi='" + mBelgeTuru + "' AND dz_dizaynno=" + mDizaynNo + " AND dz_subeno=" + mSubeno + " LIMIT 1) as yuk3," +
                "(SELECT dz_yukseklik FROM tbduzen2 WHERE dz_alan='4sayfa_sonu' AND dz_dizaynismi='" + mBelgeTuru + "' AND dz_dizaynno=" + mDizaynNo + " AND dz_subeno=" + mSubeno + " LIMIT 1) as yuk4," +
                "(SELECT dz_yukseklik FROM tbduzen2 WHERE dz_alan='5rapor_sonuc' AND dz_dizaynismi='" + mBelgeTuru + "' AND dz_dizaynno=" + mDizaynNo + " AND dz_subeno=" + mSubeno + " LIMIT 1) as yuk5";
        if(DEBUG) Log.d(TAG,sql);

        Cursor cursor = mDb.rawQuery(sql, null);
        try {
            if(cursor.moveToFirst()){
                mBolgeYukseklik = cursor.getInt(cursor.getColumnIndex("yuk2"));
            }
        } finally {
            cursor.close();
        }
    }

    public String print(){
        String sqlGenel = "SELECT dz_sql,dz_id, dz_alan, dz_sol, dz_sol/5 AS sutun, dz_ust, dz_ust/16 AS satir, dz_genislik, dz_genislik/5 AS genislik," +
                "dz_hizalama, dz_tablo, dz_aciklama,(SELECT dz_sol FROM tbduzen2 WHERE dz_alan='2sayfa_basi' AND dz_dizaynismi='" + mBelgeTuru + "' AND dz_dizaynno='" + mDizaynNo + "' AND dz_subeno='" + mSubeno + "' LIMIT 1) AS sol," +
                "(SELECT dz_sol+" + mDizaynGenislik + " FROM tbduzen2 WHERE dz_alan='2sayfa_basi' AND dz_dizaynismi='" + mBelgeTuru + "' AND dz_dizaynno='" + mDizaynNo + "' AND dz_subeno='" + mSubeno + "' LIMIT 1) AS solplus " +
                "FROM tbduzen2 WHERE dz_ust BETWEEN 0 AND " + mBolgeYukseklik + " AND (dz_tablo='genel' OR dz_tablo='etiket' OR dz_tablo='sql') " +
                "AND dz_sol>0 AND dz_ust>0 AND dz_dizaynismi='" + mBelgeTuru + "' AND dz_dizaynno='" + mDizaynNo + "' AND dz_subeno='" + mSubeno + "' AND dz_alan!='si_logo' " +
                "GROUP BY dz_id HAVING dz_sol BETWEEN sol AND solplus " +
                "ORDER BY dz_sol";

        // bolgeGenel rewinds this one layout cursor for every line.
        Cursor cursorGenel = mCache.queryCache(sqlGenel, mDb);

        // Only one page is emitted.
        double sayfaSayisi = 1;
        if (DEBUG)
            Log.d(TAG, "sayfasayisi:" + (int) sayfaSayisi);


        for (int i = 1; i <= sayfaSayisi; i++) {
            // Lines scanned per page are rounded up; for example, a height of 302 gives 302/16 =
            // 18.875, so 19 lines.
            int tarananSatirSayisi = (int) Math.ceil(mDizaynYukseklik / 16);
            if(DEBUG) Log.d(TAG,"tarananSatirSayisi:" + tarananSatirSayisi);

            for (int sn = 0; sn < tarananSatirSayisi; sn++) {
                // Each line starts blank at full width so that fields can be overlaid at their
                // columns.
                String satir = repeat(" ", mSatirKarakterSayisi);
                satir = bolgeGenel(cursorGenel, sn, satir, "Sayfa Başı");
                // Each finished line ends with a newline and is appended to mTxt.
                mTxt +=  satir +"\n";
            }
        }

        Log.d(TAG, mTxt);

        return mTxt;
    }

    /**
     * Applies the decimal pattern that MysqlParser finds in the field's SQL to the number inside
     * the text; with no pattern, or null text, the value is returned unchanged. A digits-only text
     * is formatted whole. Otherwise the last regex match is used, since each find overwrites
     * number; for example, in "Toplam 12.50" the match 12.50 is replaced by its formatted form.
     */
    private String formatDouble(String sql, String field) {
        String decimalPattern = MysqlParser.findDecimalFormatNumber(sql);
        if(decimalPattern!=null) {
            if(field != null) {
                String number = null;
                if(TextUtils.isDigitsOnly(field))
                    number = field;
                else {
                    Pattern pattern = Pattern.compile("(\\d+(.|,))+(\\d)+");
                    Matcher matcher = pattern.matcher(field);
                    while (matcher.find()) {
                        number = matcher.group(0);
                    }
                }

                if(number != null) {
                    try {
                        field = field.replaceAll(number,Tools.decimalFormat(Double.valueOf(number),decimalPattern));
                    } catch (NumberFormatException e) {
                        // Matched text that is not a plain number is printed unformatted.
                    }
                }
            }
        }

        return field;
    }

    /**
     * Walks every layout item for one line number and returns the line with the matching values
     * written in. Every item's query is built and run, but only items whose satir equals satirNo
     * change the line.
     */
    private String bolgeGenel(Cursor cursor, int satirNo, String satir, String bolge) {
        if(cursor.moveToFirst()){
            do {
                String alan, sqlBelge, sql = "";
                // A label prints its description, with quotes doubled so it stays a valid SQL
                // literal, unless customSql supplies a query for that field name.
                if(cursor.getString(cursor.getColumnIndex("dz_tablo")).equalsIgnoreCase("etiket")){
                    alan = cursor.getString(cursor.getColumnIndex("dz_aciklama"));
                    sqlBelge = customSql(cursor.getString(cursor.getColumnIndex("dz_alan")));
                    if(sqlBelge==null) sqlBelge = "SELECT '"+String.valueOf(alan).replace("'", "''")+"' as data";
                }else{
                    // sql items take their expression from dz_sql and the others from dz_alan.
                    // Either way, the parsed expression with {dönem} removed is selected from the
                    // document table for the row whose key is mBelgeNo.
                    if (cursor.getString(cursor.getColumnIndex("dz_tablo")).equalsIgnoreCase("sql")) {
                        sql = MysqlParser.parse(cursor.getString(cursor.getColumnIndex("dz_sql")));
                        sqlBelge = "SELECT (" + sql.replaceAll("\\{dönem}","") + ") FROM " + mTabloBelge + " WHERE " + mFieldBelgeNo + "=" + mBelgeNo;
                        if (DEBUG) Log.d(TAG, sqlBelge);
                    } else {
                        sql = MysqlParser.parse(cursor.getString(cursor.getColumnIndex("dz_alan")));
                        sqlBelge = "SELECT (" + sql.replaceAll("\\{dönem}","") + ") FROM " + mTabloBelge + " WHERE " + mFieldBelgeNo + "=" + mBelgeNo;
                        if (DEBUG) Log.d(TAG, "bolgeGenel: " + sqlBelge);
                    }

                    // Non-label items record an empty field name in their error entries.
                    alan = "";
                }

                if (DEBUG) Log.d(TAG, "sqlBelge: " + sqlBelge);

                try {
                    Cursor cursorBelge = mCache.queryCache(sqlBelge, mDb);


                    if (cursorBelge.moveToFirst()) {

                        if (satirNo == cursor.getInt(cursor.getColumnIndex("satir"))) {
                            String veri = cursorBelge.getString(0);
                            veri = formatDouble(sql,veri);
                            int genislik = cursor.getInt(cursor.getColumnIndex("genislik"));
                            String hizalama = cursor.getString(cursor.getColumnIndex("dz_hizalama"));
                            if(veri!=null){
                                // A value holding a <barcode> tag replaces the whole line instead
                                // of being placed at a column.
                                if(satirCondition(veri)){
                                    satir = veri;
                                }else{
                                    // Otherwise the value is padded or cut to the item's width and
                                    // written over the line starting at its column.
                                    veri = sinirlama(veri, genislik, hizalama);
                                    satir = str_insert(satir, veri, cursor.getInt(cursor.getColumnIndex("sutun")));
                                }
                            }

                        }
                    }
                }catch (SQLiteException e){
                    // A failed query is recorded only on the line the item belongs to, so it is
                    // not repeated for every scanned line.
                    if (satirNo == cursor.getInt(cursor.getColumnIndex("satir"))) {
                        mHataliAlanlar.add(new HataliAlan(alan,bolge,satirNo));
                    }
                }
            } while (cursor.moveToNext());
        }

        return satir;
    }

    private boolean satirCondition(String veri) {

        boolean result = false;
        if(veri.contains("<barcode>")){
            result= true;
        }

        return result;
    }

    /**
     * Returns str repeated times times. A times of 0 or less returns str unchanged, so repeat(" ",
     * 0) is " "; an empty str gives an empty result.
     */
    public static String repeat(String str, int times) {
        if (times <= 0) return str;
        if (str.length() == 0) return "";
        StringBuilder sb = new StringBuilder(str.length() * times);
        while (times-- > 0) {
            sb.append(str);
        }
        return sb.toString();
    }

    // insertingString, mainString uzerine location konumundan itibaren yazilir; uzunluk mainString ile sinirlidir
    public static String str_insert(String mainString, String insertingString, int location) {
        StringBuilder sb = new StringBuilder();
        sb.append(mainString);
        // Copying stops at the end of mainString or once insertingString is fully copied. For
        // example, ("abcdef", "XY", 2) gives "abXYef", and ("abc", "XYZ", 2) gives "abX".
        for (int i = 0; i < mainString.length() && i - location != insertingString.length(); i++) {
            if (i >= location) {
                sb.setCharAt(i, insertingString.charAt(i - location));
            }
        }
        return sb.toString();
    }

    /**
     * Aligns txt within sinir characters, then cuts it to at most sinir; hizalama must not be
     * null. right pads on the left, and center pads each side with half the gap rounded down, so
     * "ab" in 5 gives " ab " of length 4. Any other alignment leaves txt unpadded.
     */
    public static String sinirlama(String txt, int sinir, String hizalama){
        String ekleme = "";

        if(hizalama.equalsIgnoreCase("right") && sinir>txt.length()){
            txt = repeat(" ", sinir-txt.length()) +  txt;
        } else if(hizalama.equalsIgnoreCase("center") && sinir>txt.length()){
            ekleme = repeat(" ", (sinir-txt.length())/2);
            txt = ekleme + txt + ekleme;
        }

        if(DEBUG) Log.d(TAG,txt);

        if(txt.length()>sinir)
            txt = txt.substring(0,sinir);

        return txt;
    }

    /**
     * Runs on the worker thread; the size and header height must be read before print builds the
     * text.
     */
    @Override
    protected String doInBackground(String... params) {
        dizaynAl();
        return print();
    }

    @Override
    protected void onPreExecute() {
        progressShow(null,"Yazdırma verisi alınıyor.");
    }

    /**
     * The listener gets the text after Tools.ingilizcelestir, and the dialog closes afterwards.
     */
    @Override
    protected void onPostExecute(String sonuc) {
        Log.d(TAG,sonuc);
        mYazdirmaListener.onSucces(Tools.ingilizcelestir(sonuc));
        progressHide();
    }

    private void progressShow(String title, String message){

        if(title!=null)
            mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();

    }

    private void progressHide(){

        mProgressDialog.dismiss();

    }

    /**
     * An AsyncTask can be executed only once, so each print needs a new MakbuzYazdirma.
     */
    public void yazdir(){
        execute();
    }



    /**
     * Read by dizaynAl and print, so set it before yazdir.
     */
    public void setDizaynNo(int dizaynNo){
        mDizaynNo = dizaynNo;
    }

    /**
     * Every field query selects the document row with this key, so set it before yazdir.
     */
    public void setBelgeNo(int belgeNo){
        mBelgeNo = belgeNo;
    }

    /**
     * Returns a ready SELECT for label names that need computed text, matched case-insensitively,
     * or null so that the caller prints the label as it is.
     */
    private String customSql(String alan){
        String sonuc = null;
        switch (alan.toLowerCase()){
            case "tutar yazi ile":
                sonuc = tutarYaziIle();
                break;
            case "cr_bakiye":
                sonuc = mobileBakiye();
                break;
            case "cs_kod":
            case "cs_adres":
            case "cs_sube":
                sonuc = cariSubeBilgi(alan);
                break;
        }
        return sonuc;
    }

    /**
     * Chooses the balance scope from the user's settings. With branch accounting and
     * getPersonelIzin(0) equal to 0, it takes own-branch SUBE rows plus MUHSUBE rows of other
     * branches. Else, with more than one branch and getPersonelIzin(645) equal to 0, it takes
     * own-branch rows only. Otherwise it takes GENEL rows.
     */
    private String mobileBakiye(){
        String subefield = "";
        if(Kullanici.getSubeMuh() && Kullanici.getPersonelIzin(0) == 0){
            subefield = "((cb_yer='SUBE' AND cb_yerid="+ Kullanici.getSubeNo()+") OR (cb_yer='MUHSUBE' AND cb_yerid<>"+Kullanici.getSubeNo()+"))";
        }else if(Kullanici.getSubeSayisi()>1 && Kullanici.getPersonelIzin(645) == 0){
            subefield = "cb_yer='SUBE' AND cb_yerid="+ Kullanici.getSubeNo();
        }else{
            subefield = "cb_yer='GENEL'";
        }

        // Returns null when no customer column is set, as for URUN, so the label text is printed
        // instead.
        if(TextUtils.isEmpty(mFieldBelgeCariNo)) return null;

        double bakiye =0;

        // Sums the customer's balances in the chosen scope for the document whose key is the
        // absolute value of mBelgeNo; COALESCE turns no rows into 0.
        String sqlBakiye = "SELECT COALESCE(SUM(cb_bakiye),0) FROM "+mTabloBelge+", tbcari, tbcaribakiye WHERE cb_crid=cr_no AND " +subefield +" AND cr_no="+mFieldBelgeCariNo+" AND " + mFieldBelgeNo + " = "+ Math.abs(mBelgeNo);
        Cursor cBakiye = mDb.rawQuery(sqlBakiye,null);
        try {
            if(cBakiye.moveToFirst()){
                bakiye = cBakiye.getDouble(0);
            }
        } finally {
            cBakiye.close();
        }
        String cariBakiye;
        // A zero or positive balance gets the A suffix and a negative one the B suffix; for
        // example, -150 prints as the formatted 150 followed by " B (Borç)".
        if(bakiye>=0){
            cariBakiye = " A (Alacak)";
        }else{
            cariBakiye = " B (Borç)";
        }



        String sinir = Tools.decimalFormat(Math.abs(bakiye),null);

        return "SELECT '" + sinir + cariBakiye +"'";
    }

    /**
     * Turns the document total into words with Tools.moneyToText, after formatting the total and
     * removing its commas.
     */
    private String tutarYaziIle(){

        MakbuzTutar tutar = getTutar();
        String sinir = Tools.decimalFormat(tutar.toplam,null).replaceAll(",","");
        String yaziIle = Tools.moneyToText(sinir,2,tutar.birim,"Kr","",null,null,null);


        return "SELECT '" + yaziIle + "'" ;
    }

    /**
     * Reads the amount column and the column with the same name plus birim. The unit starts as the
     * user's default currency and is replaced by the stored one only when a row is found.
     */
    private MakbuzTutar getTutar(){
        String sqlselect = "SELECT `" + mFieldBelgeTutarAlan + "`,`" + mFieldBelgeTutarAlan + "birim` FROM " + mTabloBelge + " WHERE " + mFieldBelgeNo + "=" + mBelgeNo;
        MakbuzTutar tutar = new MakbuzTutar();
        tutar.birim = Kullanici.getVarsayilanParaBirimi();
        Cursor cursorSelect = mDb.rawQuery(sqlselect,null);
        try {
            if(cursorSelect.moveToFirst()){
                tutar.toplam = cursorSelect.getDouble(0);
                tutar.birim = cursorSelect.getString(1);

            }
        } finally {
            cursorSelect.close();
        }
        return tutar;
    }

    /**
     * Holds the total and its currency unit read by getTutar.
     */
    private class MakbuzTutar {
        public double toplam=0;
        public String birim;
    }
    /**
     * Looks up one customer-branch column for the document. No row gives SELECT '', and a null
     * value gives null, which makes the caller print the label text.
     */
    private String cariSubeBilgi(String subealan) {
        String sectionBilgi = "";
        String sqlSubeBilgi = "SELECT " +subealan + " FROM " + mTabloBelge + " LEFT JOIN tbcarisube ON (cs_crno=" + mFieldBelgeOnEk + "carino AND " + mFieldBelgeOnEk + "carisube=cs_id) WHERE " + mFieldBelgeOnEk + "id=" + Math.abs(mBelgeNo) + " LIMIT 1";
        Cursor cursorSubeBilgi = mDb.rawQuery(sqlSubeBilgi,null);
        try {
            if(cursorSubeBilgi.moveToFirst()){
                sectionBilgi = cursorSubeBilgi.getString(0);
            }
        } finally {
            cursorSubeBilgi.close();
        }
        if (sectionBilgi != null)
            sectionBilgi = "SELECT '" + sectionBilgi.replace("'", "''") + "'";

        return sectionBilgi;
    }

    /**
     * One field whose query failed, with its label, region name and line number.
     */
    private class HataliAlan{
        public String alan;
        public String bolge;
        public int satir;
        public HataliAlan(String alan, String bolge, int satir){
            this.alan = alan;
            this.bolge = bolge;
            this.satir = satir;
        }
    }

}
