/*
 * Caches the signed-in user's session values in static fields and builds SQL condition fragments
 * from them. init(Context) must run first: it creates the Session and default SharedPreferences
 * and copies each stored value into a field. The getters return that snapshot, so later Session
 * writes are only seen after init runs again; the token, login flag and customer number are the
 * exception and are read from Session on every call. sube, merkezinFiyatlariniKullan and SubeFiyat
 * combine the cached branch number and permission digits with local SQLite lookups to restrict
 * queries by branch.
 */
package com.elvario.kullanici;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.CursorCache;
import com.elvario.utils.Session;

public class Kullanici {

    /**
     * Static fields are shared by the whole process; mContext also opens the DatabaseHelper in the
     * two price methods.
     */
    private static Context mContext;
    private static Session mSession;
    private static SharedPreferences mPreferences;

    /**
     * Fields from here to mTutarOndalik are filled only by init, from the Session keys read there,
     * falling back to 0, null or false when a key is missing.
     */
    private static int    mNo = 0;
    private static String mDonem = null;
    private static String mVarsayilanKur = null;
    private static String mVarsayilanParaBirimi = null;
    private static int    mSubeNo = 0;
    /**
     * Holds one decimal digit per permission position, read back by getPersonelIzin.
     */
    private static String mPersonelIzin = null;
    private static String mModulIzin = null;
    private static String mResimLink = null;
    private static int    mDepo = 0;
    private static int    mKasa = 0;
    private static int    mSubeSayisi = 0;
    private static int    mSubeIslem = 0;
    private static boolean mSubeMuh  = false;
    private static String mFiyatOndalik = null;
    private static String mTutarOndalik = null;

    /**
     * Reads Session on each call, so a value stored by setToken is seen without calling init
     * again; returns "" when nothing was stored.
     */
    public static String getToken(){
        return mSession.getString("token", "");
    }

    /**
     * Writes under the same "token" key that getToken reads, then calls commit on the session.
     */
    public static void setToken(String value){
        mSession.putString("token", value);
        mSession.commit();
    }

    /**
     * Every snapshot field is overwritten here, so calling init again refreshes the getters after
     * Session has changed.
     */
    public static void init(Context c){
        mContext = c;

        mSession = new Session(mContext);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        mNo = mSession.getInt("personel", 0);
        mDonem = mSession.getString("donem", null);
        mVarsayilanKur = mSession.getString("defKur", null);
        mVarsayilanParaBirimi = mSession.getString("defParaBirim", null);
        mSubeNo = mSession.getInt("sube", 0);
        mPersonelIzin = mSession.getString("personelizin", null);
        mModulIzin = mSession.getString("modulizin", null);
        mResimLink = mSession.getString("resimLink", null);
        mDepo = mSession.getInt("personeldepo", 0);
        mKasa = mSession.getInt("kasa", 0);
        mSubeSayisi = mSession.getInt("sube_sayi", 0);
        mSubeIslem = mSession.getInt("sube_islem", 0);
        mSubeMuh = mSession.getBoolean("sube_muh", false);
        mFiyatOndalik = mSession.getString("fiyatOndalik", null);
        mTutarOndalik = mSession.getString("tutarOndalik", null);
    }

    public static Session getSession(){
        return mSession;
    }

    public static int getNo() {
        return mNo;
    }

    public static String getDonem() {
        return mDonem;
    }

    public static String getVarsayilanKur() {
        return mVarsayilanKur;
    }

    public static String getVarsayilanParaBirimi() {
        return mVarsayilanParaBirimi;
    }

    public static int getSubeNo() {
        return mSubeNo;
    }

    public static int getSubeIslem() {
        return mSubeIslem;
    }

    /**
     * Parses the single character at position as a digit, e.g. "0110" at position 1 gives 1. A
     * null string gives 0; a position past the end or a non-digit character throws.
     */
    public static int getPersonelIzin(int position){
        int i = 0;
        if(mPersonelIzin != null){
            char c = mPersonelIzin.charAt(position);
            i = Integer.valueOf(Character.toString(c));
        }
        return i;
    }

    /**
     * Same digit lookup as getPersonelIzin, applied to the module permission string.
     */
    public static int getModulIzin(int position){
        int i = 0;
        if(mModulIzin != null){
            char c = mModulIzin.charAt(position);
            i = Integer.valueOf(Character.toString(c));
        }
        return i;
    }

    public static String getResimLink() {
        return mResimLink;
    }

    public static int getDepo() {
        return mDepo;
    }

    public static int getKasa() {
        return mKasa;
    }

    public static int getSubeSayisi() {
        return mSubeSayisi;
    }

    /**
     * sart is a permission position. When that digit is 1 the fragment "1=1" matches every row;
     * otherwise rows are limited to the current branch, e.g. alan "bn_sube" with mSubeNo 3 gives
     * "bn_sube=3".
     */
    public static String sube(String alan, int sart) {

		/*
		 * Yetki sahibi kişi şube şartı olmadan sorguları 1=1 şartı ile çalıştır.
		 */
        if (getPersonelIzin(sart) == 1) {
            return "1=1";

        } else {
            return alan + "=" + mSubeNo;
        }
    }

    /**
     * Returns {sa_ortak_fiyat, sa_varsayilan_fiyat} from the current branch's settings row, or
     * null when there is no such row.
     */
    public static String[] merkezinFiyatlariniKullan() {

        SQLiteDatabase sqLiteDatabase = new DatabaseHelper(mContext).getReadableDatabase();

        String [] sonuc = new String[2];
        sonuc[0] = null;
        sonuc[1] = null;

        // Branch numbers of 1 or below skip the lookup and return null, which SubeFiyat handles
        // like the shared-price case.
        if (mSubeNo > 1)
        {
            String query = "SELECT sa_ortak_fiyat, sa_varsayilan_fiyat FROM tbsubeayar WHERE sa_sube= "+mSubeNo;
            Cursor cursor = CursorCache.getInstance().queryCache(query, sqLiteDatabase);

            if (cursor.moveToFirst())
            {
                sonuc[0]= cursor.getString(cursor.getColumnIndex("sa_ortak_fiyat"));
                sonuc[1]= cursor.getString(cursor.getColumnIndex("sa_varsayilan_fiyat"));
                sqLiteDatabase.close();
                return sonuc;
            }
            else
            {
                sqLiteDatabase.close();
                return null;
            }
        }
        else
        {
            sqLiteDatabase.close();
            return null;
        }
    }

    /**
     * Builds a condition on bi_sube. With shared prices ("E", any case) or no branch settings it
     * uses the lowest sb_id, e.g. 1 gives "(bi_sube < 1 OR bi_sube=1)". An empty tbsube gives "1",
     * matching all rows; otherwise it gives e.g. "bi_sube='3'".
     */
    public static String SubeFiyat() {
        SQLiteDatabase sqLiteDatabase = new DatabaseHelper(mContext).getReadableDatabase();

        String query;
        String [] merkez=merkezinFiyatlariniKullan();
        int merkezSube=0;

        // The null check comes first, so merkez[0] is read only when a settings row was found.
        if (merkez==null || merkez[0].equalsIgnoreCase("E"))
        {
            query = "SELECT sb_id FROM tbsube ORDER BY sb_id ASC LIMIT 1";
            Cursor cursor = CursorCache.getInstance().queryCache(query, sqLiteDatabase);
            if (cursor.moveToFirst())
            {
                merkezSube= cursor.getInt(cursor.getColumnIndex("sb_id"));
                query =	"(bi_sube < 1 OR bi_sube="+merkezSube+")";
            }
            else
            {
                query = "1";
            }
        }
        else
        {
            query = "bi_sube='"+mSubeNo+"'";
        }
        sqLiteDatabase.close();
        return query;
    }

    public static Context getContext() {
        return mContext;
    }

    public static SharedPreferences getPreferences(){
        return mPreferences;
    }

    /**
     * Appends the stored suffix to a fixed grouping prefix, e.g. "00" gives "#,###,###,##0.00".
     */
    public static String getFiyatOndalik() {
        return "#,###,###,##0." + mFiyatOndalik;
    }

    public static String getTutarOndalik() {
        return "#,###,###,##0." + mTutarOndalik;
    }

    /**
     * Read from Session on each call; false when the key is missing.
     */
    public static boolean isLogin(){
        return mSession.getBoolean("login", false);
    }

    /**
     * Stored in the default SharedPreferences, not in Session; apply() writes in the background.
     */
    public static void setBluetoothYazici(String adres){
        getPreferences().edit().putString("wtBluetoothYazici", adres).apply();
    }

    public static String getBluetoothYazici(){
        return getPreferences().getString("wtBluetoothYazici", null);
    }

    /**
     * The match is case-sensitive; any other value, including the "GENEL" default for a missing
     * key, maps to GENEL.
     */
    public static CihazTuru getCihazTuru(){
        switch (getPreferences().getString("wtCihazTuru", "GENEL")){
            case "SUNMI":
                return CihazTuru.SUNMI;
            default:
                return CihazTuru.GENEL;
        }
    }

    public enum CihazTuru
    {
        GENEL,
        SUNMI
    }

    public static boolean getSubeMuh() {
        return mSubeMuh;
    }

    /**
     * Read from Session on each call; "" when the key is missing.
     */
    public static String getCustomerNumber(){
        return mSession.getString("customerNumber", "");
    }
}
