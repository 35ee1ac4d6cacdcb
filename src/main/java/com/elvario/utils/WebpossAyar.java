/*
 * Holds the SharedPreferences key names and default values for the app's settings, and offers
 * static get/set helpers over the default SharedPreferences. init must run first, because the
 * preferences, context and session fields stay null until then and every accessor reads them. Two
 * further flags come from the tbayarlar table rather than preferences; each is read on first use
 * and then cached in a static field for the rest of the process.
 */
package com.elvario.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.elvario.database.DatabaseHelper;

public class WebpossAyar {

    /**
     * Stored by init and used to open DatabaseHelper for the tbayarlar lookups.
     */
    public static Context mContext;
    public static Session mSession;
    public static SharedPreferences mSharedPreferences;
    /**
     * Option values, not keys: they are what gets stored under the *_SECENEK keys, as
     * DEFAULT_FY_OK_SECENEK and DEFAULT_FY_YILDIZ_SECENEK show by using SECENEK_YAZDIRMA.
     */
    public static String SECENEK_SOR = "sor";
    public static String SECENEK_YAZDIR = "yazdir";
    public static String SECENEK_YAZDIRMA = "yazdirma";

    public static String TERAZI_DIZAYN = "wp_terazi_dizayn";
    /**
     * Constants named DEFAULT_ give a value to pass as the fallback to get, paired with the key
     * defined next to them.
     */
    public static String DEFAULT_TERAZI_DIZAYN = "1";

    public static String TERAZI = "wp_terazi";
    public static String RESTORAN_ORAN = "wp_restoran_oran";
    public static String RESTORAN_ONLINE = "wp_restoranonline";

    public static String PARAKASA = "wp_parakasa";
    public static String PARAKASA_COMPORT = "wp_parakasa_comport";

    public static String TIMEOUT = "wp_timeout";
    public static String TIMEOUT_YAZDIRMA = "wp_timeout_yazdirma";
    public static String SCREEN_SAVER = "wp_screen_saver";

    public static String PARAKASASI = "wp_parakasasi";
    public static String YAZARKASA = "wp_yazarkasa";
    public static String YAZARKASA_SICIL_NO = "wp_yazarkasa_sicilno";

    /**
     * These defaults hold key names, not values: DEFAULT_IP_YAZICI and DEFAULT_ADISYON_YAZICI
     * equal ADISYON1_IP's key, DEFAULT_SERI_YAZICI equals ADISYON1_SERI, and DEFAULT_HESAP_YAZICI
     * equals HESAP1_IP.
     */
    public static String DEFAULT_IP_YAZICI = "wp_adisyon1";
    public static String DEFAULT_SERI_YAZICI = "wp_adisyon1_seri";
    public static String DEFAULT_HESAP_YAZICI = "wp_hesap1";
    public static String DEFAULT_ADISYON_YAZICI = "wp_adisyon1";

    /**
     * Account printer slots 1 to 3 each have four keys sharing one prefix: IP, COM port, serial
     * and type (_tur).
     */
    public static String HESAP1_IP = "wp_hesap1";
    public static String HESAP2_IP = "wp_hesap2";
    public static String HESAP3_IP = "wp_hesap3";

    public static String HESAP1_COMPORT = "wp_hesap1_comport";
    public static String HESAP2_COMPORT = "wp_hesap2_comport";
    public static String HESAP3_COMPORT = "wp_hesap3_comport";

    public static String HESAP1_SERI = "wp_hesap1_seri";
    public static String HESAP2_SERI = "wp_hesap2_seri";
    public static String HESAP3_SERI = "wp_hesap3_seri";

    public static String HESAP1_TUR = "wp_hesap1_tur";
    public static String HESAP2_TUR = "wp_hesap2_tur";
    public static String HESAP3_TUR = "wp_hesap3_tur";

    public static String TERAZI_YAZICI = "wp_terazi_yazici";
    public static String DEFAULT_TERAZI_SECENEK = "standart";
    /**
     * Printer default given as a key name, matching ADISYON1_SERI, like DEFAULT_BARKOD_YAZICI
     * below.
     */
    public static String DEFAULT_TERAZI_YAZICI = "wp_adisyon1_seri";
    public static String TERAZI_SECENEK = "wp_terazi_secenek";

    public static String ETHERNET_IP = "wp_ethernet_ip";
    public static String ETHERNET_MASKE = "wp_ethernet_maske";
    public static String ETHERNET_DNS = "wp_ethernet_dns";
    public static String ETHERNET_DURUM = "wp_ethernet_durum";
    public static String ETHERNET_GECIT = "wp_ethernet_gecit";
    public static String YAZARKASA_ANLIK = "wp_yazarkasaanlik";

    public static String DEFAULT_FY_OK_DIZAYN = "1";
    public static String FY_OK_DIZAYN = "wp_ok_dizayn";

    public static String FY_OK_SECENEK = "wp_ok_secenek";
    public static String FY_OK_YAZICI = "wp_ok_yazici";
    public static String DEFAULT_FY_OK_YAZICI = "wp_adisyon1";
    /**
     * Initialised from SECENEK_YAZDIRMA, which is declared earlier in the class, so it holds that
     * string at class load.
     */
    public static String DEFAULT_FY_OK_SECENEK = SECENEK_YAZDIRMA;

    public static String FY_YILDIZ_DIZAYN = "wp_yildiz_dizayn";
    public static String DEFAULT_FY_YILDIZ_DIZAYN = "1";

    public static String FY_YILDIZ_SECENEK = "wp_yildiz_secenek";
    public static String FY_YILDIZ_YAZICI = "wp_yildiz_yazici";
    public static String DEFAULT_FY_YILDIZ_YAZICI = "wp_adisyon1";
    public static String DEFAULT_FY_YILDIZ_SECENEK = SECENEK_YAZDIRMA;

    public static String DEFAULT_FY_LISTE_SECENEK = "standart";
    public static String FY_LISTE1_DIZAYN = "wp_liste_yazdir1_dizayn";
    public static String FY_LISTE1_SECENEK = "wp_liste_yazdir1_secenek";
    public static String FY_LISTE1_YAZICI = "wp_liste_yazdir1_yazici";
    public static String FY_LISTE2_DIZAYN = "wp_liste_yazdir2_dizayn";
    public static String FY_LISTE2_SECENEK = "wp_liste_yazdir2_secenek";
    public static String FY_LISTE2_YAZICI = "wp_liste_yazdir2_yazici";
    public static String FY_LISTE3_DIZAYN = "wp_liste_yazdir3_dizayn";
    public static String FY_LISTE3_SECENEK = "wp_liste_yazdir3_secenek";
    public static String FY_LISTE3_YAZICI = "wp_liste_yazdir3_yazici";

    public static String DEFAULT_BARKOD_YAZDIR_DIZAYN = "1";
    public static String BARKOD_YAZDIR_DIZAYN1 = "wp_barkod_yazdir1_dizayn";
    public static String BARKOD_YAZDIR_DIZAYN2 = "wp_barkod_yazdir2_dizayn";
    public static String BARKOD_YAZDIR_DIZAYN3 = "wp_barkod_yazdir3_dizayn";

    public static String BARKOD_YAZDIR_YAZICI1 = "wp_barkod_yazdir1_yazici";
    public static String BARKOD_YAZDIR_YAZICI2 = "wp_barkod_yazdir2_yazici";
    public static String BARKOD_YAZDIR_YAZICI3 = "wp_barkod_yazdir3_yazici";

    public static String DEFAULT_FATURA_DIZAYN = "1";
    public static String RAPOR_YAZICI = "wp_rapor_yazici";
    public static String DEFAULT_BARKOD_YAZICI = "wp_adisyon1_seri";

    public static String SATIS_BARKOD_YAZDIR = "wp_satis_barkod_yazdir";
    public static String BARKOD_YUKSEKLIK = "wp_barkod_yukseklik";

    /**
     * Six receipt printer slots; slot N uses wp_adisyonN for the address and adds _comport, _seri
     * or _tur for the other settings.
     */
    public static String ADISYON1_IP = "wp_adisyon1";
    public static String ADISYON2_IP = "wp_adisyon2";
    public static String ADISYON3_IP = "wp_adisyon3";
    public static String ADISYON4_IP = "wp_adisyon4";
    public static String ADISYON5_IP = "wp_adisyon5";
    public static String ADISYON6_IP = "wp_adisyon6";

    public static String ADISYON1_COMPORT = "wp_adisyon1_comport";
    public static String ADISYON2_COMPORT = "wp_adisyon2_comport";
    public static String ADISYON3_COMPORT = "wp_adisyon3_comport";
    public static String ADISYON4_COMPORT = "wp_adisyon4_comport";
    public static String ADISYON5_COMPORT = "wp_adisyon5_comport";
    public static String ADISYON6_COMPORT = "wp_adisyon6_comport";

    public static String ADISYON1_SERI = "wp_adisyon1_seri";
    public static String ADISYON2_SERI = "wp_adisyon2_seri";
    public static String ADISYON3_SERI = "wp_adisyon3_seri";
    public static String ADISYON4_SERI = "wp_adisyon4_seri";
    public static String ADISYON5_SERI = "wp_adisyon5_seri";
    public static String ADISYON6_SERI = "wp_adisyon6_seri";


    public static String ADISYON1_TUR = "wp_adisyon1_tur";
    public static String ADISYON2_TUR = "wp_adisyon2_tur";
    public static String ADISYON3_TUR = "wp_adisyon3_tur";
    public static String ADISYON4_TUR = "wp_adisyon4_tur";
    public static String ADISYON5_TUR = "wp_adisyon5_tur";
    public static String ADISYON6_TUR = "wp_adisyon6_tur";

    public static String CIHAZ_TUR_GENEL_VALUE = "item_cihaz_genel_value";
    public static String CIHAZ_KONTROL = "wp_cihazkontrol";
    public static String SIFRE_KONTROL = "wp_sifrekontrol";
    public static String SLIDER_IP = "wp_slider_ip";
    public static String KURALSIZ_URUNLERI_YAZDIR = "wp_kuralsiz_urunleri_yazdir";
    public static String CIHAZ_TUR = "wp_cihaz_tur";

    public static String RAF_ETIKET_DIZAYN = "wp_raf_etiketi_dizayn";
    public static String RAF_ETIKET_YAZICI = "wp_raf_etiketi_yazici";
    public static String RAF_BARKOD_YUKSEKLIK = "wp_raf_barkod_yukseklik";
    public static String URUN_ETIKET_DIZAYN = "wp_urun_etiketi_dizayn";
    public static String URUN_ETIKET_YAZICI = "wp_urun_etiketi_yazici";
    public static String URUN_BARKOD_YUKSEKLIK = "wp_urun_barkod_yukseklik";
    public static String MIADLI_ETIKET_DIZAYN = "wp_miadli_etiket_dizayn";
    public static String MIADLI_ETIKET_YAZICI = "wp_miadli_etiket_yazici";

    public static String DEFAULT_CIHAZ_TURU = "genel";

    public static String SOCKET = "wp_socket";

    //Barcode Okuyucu
    public static String BARCODE_OKUYUCU = "wp_barcode_okuyucu";

    //Terazi Etiket Miktar
    public static String TERAZI_ETIKET_MIKTAR_SOR = "wp_terazi_etiket_miktar_sor";
    public static String TERAZI_CARPAN = "wp_terazi_carpan";

    //Printer Font Size
    public static String PRINTER_FONT_SIZE = "wp_printer_font_size";
    /**
     * Has no initialiser, so it holds 0 until some code assigns it.
     */
    public static int DEFAULT_PRINTER_FONT_SIZE;

    // Otomatik Veri Gönder
    public static String OTOMATIK_VERI_GONDER = "wp_otomatik_veri_gonder";

    //Stok Envanter
    public static String STOK_ENVANTER = "wp_stokenvanter";

    //Stok Fiyat
    public static String STOKFIYAT = "wp_stokfiyat";

    //Ekle Ürün Seçenekleri
    public static String EKLE_URUN_AYRINTI = "wp_ekle_urun_ayrinti";

    //Stok Seçenekleri
    public static String STOK_GRUP = "wp_stok_grup";

    public static String STOKVESATISFIYATOTOGUNCELLE="wp_stoksatis_guncelle";

    //Restoran
    public static String SURE_GOSTER = "restoran_sure_goster";
    /**
     * Restaurant keys use a restoran_ prefix instead of wp_.
     */
    public static String GARSON_GOSTER = "restoran_garson_goster";
    public static String FIYAT_GOSTER = "restoran_fiyat_goster";
    public static String MASA_SURE = "restoran_masa_sure";
    public static String VARSAYILAN_SALON = "restoran_varsayilan_salon";

    /**
     * Null means not loaded yet; once a tbayarlar row is found, the value stays cached. If the row
     * is missing, it stays null and the query runs again on the next call.
     */
    private static String mSifirFiyat;//Sıfır Fiyat Zorunlu Ayarı
    private static String mEnterOnayi;//Enter Onayı Zorunlu Ayarı

    /**
     * Sets all three shared fields; every get/set and getSession depend on it having run.
     */
    public static void init(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSession = new Session(mContext);
    }

    /**
     * Returns the stored string, or the given fallback when the key is absent.
     */
    public static String get(String key, String defalut) {
        return mSharedPreferences.getString(key, defalut);
    }

    public static boolean get(String key, boolean defalut) {
        return mSharedPreferences.getBoolean(key, defalut);
    }

    /**
     * Handles int settings saved either as strings or as ints. If the key is absent with default
     * 5, getString returns "5" and the method returns 5. A stored string "12" gives 12. If the
     * value was saved with set(key, int), getString throws ClassCastException and the catch reads
     * it with getInt.
     */
    public static int get(String key, int defaultValue){
        try{
            return Integer.parseInt(mSharedPreferences.getString(key,String.valueOf(defaultValue)));
        }catch (ClassCastException e){
            return mSharedPreferences.getInt(key, defaultValue);
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void set(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Stores a real int; get(key, int) reads such values through its ClassCastException branch.
     */
    public static void set(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * True only when the cached ay_degerstr equals E, ignoring case: "e" gives true, any other
     * text or a missing sifir_fiyat_zorunlu row gives false.
     */
    public static boolean isSifirFiyatAyar(){
        if(mSifirFiyat==null){
            Cursor cursor = new DatabaseHelper( mContext ).getReadableDatabase().rawQuery("SELECT ay_degerstr FROM tbayarlar WHERE ay_alan='sifir_fiyat_zorunlu'",null);
            try{
                if(cursor.moveToFirst()){
                    mSifirFiyat=cursor.getString(0);
                }
            }finally {
                cursor.close();
            }
        }

        return "E".equalsIgnoreCase(mSifirFiyat);
    }
    /**
     * Same lazy read-and-cache pattern as isSifirFiyatAyar, using the BelgeNoOnayGerekli row and
     * true only for E or e.
     */
    public static boolean enterOnayiGerekli(){
        if(mEnterOnayi==null){
            Cursor cursor = new DatabaseHelper( mContext ).getReadableDatabase().rawQuery("SELECT ay_degerstr FROM tbayarlar WHERE ay_alan='BelgeNoOnayGerekli'",null);
            try{
                if(cursor.moveToFirst()){
                    mEnterOnayi=cursor.getString(0);
                }
            }finally {
                cursor.close();
            }
        }

        return "E".equalsIgnoreCase(mEnterOnayi);
    }

    /**
     * Returns the Session built in init, or null if init has not run.
     */
    public static Session getSession(){
        return mSession;
    }

}
