/*
 * Applies SATIS pricing rules from tbkosul to one document and its basket rows in tbsepet, using
 * rules for the session's branch and rules with no branch. The constructor decides once whether
 * rules apply at all. kosulKontrol collects, for one product, the fixed price, price field, VAT
 * rate and discounts of the matching rules into the public fields. kosulKontrolSepet runs that for
 * each basket row, writes the results back and then resets the fields, and kosulAltIskonto sets
 * the document's footer discount from the first matching total-based rule. All methods share the
 * database handle opened in the constructor until complete closes it.
 */
package com.elvario.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.CursorCache;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Kosullar extends DatabaseHelper {

    private static String TAG = "Kosullar";

    /**
     * Id of the tbbelge document whose customer and basket rows (sp_belgeid) are examined.
     */
    private long belgeId;
    private Context context;
    private Session session;
    private SQLiteDatabase db;
    private CursorCache cache;

    /**
     * Fixed price from the last matching rule with a positive sk_sabitfiyat; 0 means none was
     * found.
     */
    public double sabitFiyat = 0;
    /**
     * VAT rate (kd_kdv) of the last matching rule that has a VAT department; -1 means none, and
     * kosulKontrolSepet writes the rate only when it is above -1.
     */
    public double kosulKdv = -1;
    /**
     * Price field from the last matching rule whose sk_kullfiyat is not BOS; null means the basket
     * price is not rewritten.
     */
    public String kullFiyat = null;
    /**
     * Discounts in the order found: the customer discount first if it is positive, then each
     * nonzero sk_iskonto column of the matching rules. The list is padded with zeros to at least
     * four entries, and only the first four are written to a basket row.
     */
    public List<Double> iskonto;
    /**
     * When false, every public rule method below returns without doing anything.
     */
    private boolean kosulkontrol = true;

    public Kosullar(Context context, long belgeid) {
        super(context);
        this.belgeId = belgeid;
        this.context = context;
        this.db = this.getReadableDatabase();
        this.session = new Session(context);
        this.cache = CursorCache.getInstance();
        // Only counts the rules. An sk_sube of 0 or NULL marks a rule that holds for all branches.
        String selectQuery = "SELECT * FROM tbkosul WHERE (sk_sube = " + session.getInt("sube", 0) + " OR sk_sube = 0 OR sk_sube IS NULL) AND sk_yer='SATIS'";
        Cursor cursor = db.rawQuery(selectQuery, null);
        iskonto = new ArrayList<>();
        // An empty result fails moveToFirst and counts as zero rows. With no SATIS rules for the
        // branch or for all branches, or with rule use switched off in the session, every check
        // below is skipped. In that case iskonto holds four zeros, so indexes 0 to 3 can always be
        // read.
        if ((cursor.moveToFirst() ? cursor.getCount() : 0) == 0) {
            kosulkontrol=false;
            iskontoFix();
        } else
        if (session.getBoolean("kosulUygula", true) == false) {
            kosulkontrol=false;
            iskontoFix();
        }
        cursor.close();
    }

    public boolean isKosulkontrol() {
        return kosulkontrol;
    }

    /**
     * Picks the first rule in sk_no order that has a payment type, footer discount or amount and
     * that matches the customer, date and payment type. That rule's sk_altiskonto becomes
     * bl_altiskonto. If no such rule exists, the document is left unchanged. If such rules exist
     * but none matches, the footer discount is set to 0.
     */
    public void kosulAltIskonto() {
        if (kosulkontrol) {
            int sube = session.getInt("sube", 0);
            // Toplam Fiyat
            String selectQuery = "SELECT SUM((sp_fiyat * ((100.0 + sp_kdv)/100.0)) * sp_adet) as Toplam FROM tbsepet WHERE sp_belgeid=" + belgeId;
            // Gross total is price plus its VAT percent, times quantity, summed over rows. For
            // example, price 100 with VAT 18 and 2 units gives 236. With no rows, SUM is NULL and
            // getDouble reads it as 0.
            Cursor tut = db.rawQuery(selectQuery, null);
            double toplam = 0;
            if (tut.moveToFirst())
                toplam = tut.getDouble(tut.getColumnIndex("Toplam"));
            tut.close();
            // If the document has no customer row, these defaults stay in place.
            long crno = 0;
            String[] ozelkodcari = new String[6];
            int odemesekli = 0;
            // Belge, Cari Bilgileri.
            Cursor BC = cariCursor(belgeId);
            if (BC.moveToFirst()) {
                crno = BC.getLong(BC.getColumnIndex("cr_no"));
                ozelkodcari = fillString(BC, "cr_ozelkod", 6, 0);
                odemesekli = BC.getInt(BC.getColumnIndex("bl_odemesekli"));
            }
            BC.close();
            String SQL = "SELECT * FROM tbkosul WHERE sk_durum='A' AND (sk_odeme<>0 OR sk_altiskonto<>0 OR sk_miktar<>0) AND sk_yer='SATIS' AND (sk_sube = " + sube + " OR sk_sube = 0 OR sk_sube IS NULL) ORDER BY sk_no ASC";
            Cursor kosulC = cache.queryCache(SQL, db);
            if (kosulC.moveToFirst()) {
                // Toplama göre kontrol yapılacak. Toplam, 0'dan büyük ise ve miktar şartıda 0'dan büyük ise. Değer uygunsa, update edilecek.
                // Sabit Fiyat bilgisi gelmeyecek.
                double altisk = 0;
                boolean match = false;
                do {
                    double sk_miktar = kosulC.getDouble(kosulC.getColumnIndex("sk_miktar"));
                    altisk = kosulC.getDouble(kosulC.getColumnIndex("sk_altiskonto"));
                    int odeme = kosulC.getInt(kosulC.getColumnIndex("sk_odeme"));
                    boolean cari = equalsCari(kosulC, crno, ozelkodcari);
                    boolean sk_tarih = equalsDate(kosulC.getString(kosulC.getColumnIndex("sk_bastarih")), kosulC.getString(kosulC.getColumnIndex("sk_sontarih")));
                    boolean mlt = toplam >= sk_miktar; // İŞARETİ KONTROL EDİLMELİ.
                    boolean mlt2 = sk_miktar > 0;
                    boolean od = false;
                    if (odemesekli == odeme || odeme == 0) {
                        od = true;
                    }
                    boolean odtutar = false;
                    // A rule with a positive amount passes when the total reaches that amount; a
                    // rule with amount 0 passes on payment alone; a negative amount never passes.
                    // For example, with total 1180, rule 1 (amount 2000, 5) fails, and rule 2
                    // (amount 1000, 3) passes if the other checks hold.
                    if ((mlt && mlt2) || (od && sk_miktar == 0))
                        odtutar = true;
                    match = cari && odtutar && od && sk_tarih;
                    // Writes the found discount and leaves the loop with the cursor still on the
                    // matching rule.
                    if (match) {
                        db.execSQL("UPDATE tbbelge  SET bl_altiskonto=" + altisk + " WHERE bl_id=" + belgeId);
                        break;
                    }
                } while (kosulC.moveToNext());
                // Because the cursor still points at the matching row, the same discount is read
                // again. When nothing matched, the last rule's value is dropped and 0 is written.
                if (match)
                    altisk = kosulC.getDouble(kosulC.getColumnIndex("sk_altiskonto"));
                else
                    altisk = 0;
                db.execSQL("UPDATE tbbelge  SET bl_altiskonto=" + altisk + " WHERE bl_id=" + belgeId);
            }
        }
    }

    public void kosulKontrol(int urno, boolean topla) {
        // topla = true; Toplu Miktar Kontrolü Yapılacak.
        // topla = false; Toplu Miktar Kontrolü Yapılmayacak.
        // Belgeid'ye karşılık gelen satırlar incelenecek
        // Şubeye göre kontrol yapılacak.
        // Kosul dosyası içerisindeki her bir satır taranacak.
        if (kosulkontrol) {
            String[] cr_ozelkod = new String[6];
            // Belge, Cari Bilgileri.
            Cursor BC = cariCursor(belgeId);
            int sube = session.getInt("sube", 0);
            int odemesekli = 0;
            long crno = 0;
            // The customer's own discount, which is added to iskonto ahead of any rule discounts
            // when it is positive.
            double crcariisk = 0;
            Urun urun = new Urun(context);
            urun.getUrun(urno);
            if (BC.moveToFirst()) {
                crcariisk = BC.getDouble(BC.getColumnIndex("cr_iskonto"));
                crno = BC.getLong(BC.getColumnIndex("cr_no"));
                cr_ozelkod = fillString(BC, "cr_ozelkod", 6, 0);
                odemesekli = BC.getInt(BC.getColumnIndex("bl_odemesekli"));
            }
            BC.close();

            // Sepet Sorgusunun alınması.
            String SQL = "SELECT * FROM tbsepet, tburun, tburunbirim WHERE sp_iskonto<100 AND sp_iskonto2<100 AND sp_iskonto3<100 AND sp_iskonto4<100 AND ur_no=bi_urno AND sp_birim=bi_birim AND "
                    + Tools.SubeFiyat(context) + " AND ur_no=" + urno;
            Cursor sepetC = cache.queryCache(SQL, db);
            // Only the product's special codes are taken, from the first qualifying basket row. If
            // no basket row qualifies, empty codes are compared instead.
            String[] ur_ozelkod = {"","","","","",""};
            if (sepetC.moveToFirst())
                ur_ozelkod = fillString(sepetC, "ur_ozelkod", 6, 0);

            // The left join keeps rules with no VAT department; for those rules kd_id reads as 0,
            // so kosulKdv is not touched.
            SQL = "SELECT * FROM tbkosul LEFT JOIN tbkdvdepartman ON (kd_id = sk_kdv) WHERE sk_durum='A' AND sk_yer='SATIS' AND (sk_sube = " + sube + " OR sk_sube = 0 OR sk_sube IS NULL) ORDER BY sk_no ASC";
            Cursor kosulC = db.rawQuery(SQL, null);
            // Appends to iskonto without clearing it first. kosulKontrolSepet clears the list
            // between rows, so any other caller has to start from a fresh or cleared list.
            if (crcariisk > 0)
                iskonto.add(crcariisk);
            if (kosulC.moveToFirst()) {
                do {
                    double miktar = kosulC.getDouble(kosulC.getColumnIndex("sk_miktar"));
                    double sabit = kosulC.getDouble(kosulC.getColumnIndex("sk_sabitfiyat"));
                    String fiyat = kosulC.getString(kosulC.getColumnIndex("sk_kullfiyat"));
                    double[] iskonti = fillDouble(kosulC, "sk_iskonto", 4, 0, null);
                    int odeme = kosulC.getInt(kosulC.getColumnIndex("sk_odeme"));
                    int kdv = kosulC.getInt(kosulC.getColumnIndex("kd_id"));
                    int kdv_kdv = kosulC.getInt(kosulC.getColumnIndex("kd_kdv"));

                    boolean cari = equalsCari(kosulC, crno, cr_ozelkod);
                    boolean stok = equalsStok(kosulC, urno, ur_ozelkod);
                    // With topla, only rules with amount 0 or below can match; without topla, the
                    // amount is ignored.
                    boolean mlt = topla ? !(miktar > 0) : true; // İŞARETİ KONTROL EDİLMELİ.
                    boolean od = false;
                    if (odemesekli == odeme || odeme == 0)
                        od = true;
                    boolean sk_tarih = equalsDate(kosulC.getString(kosulC.getColumnIndex("sk_bastarih")), kosulC.getString(kosulC.getColumnIndex("sk_sontarih")));
                    boolean match = topla ? ((mlt && stok && sk_tarih && cari && od) ? true : false) : ((cari && stok && sk_tarih && od) ? true : false);
                    // Later matches overwrite the fixed price, price field and VAT, so among
                    // matching rules the highest sk_no wins those. Discounts from all matching
                    // rules accumulate instead. For example, a customer discount of 5 plus
                    // matching rules with discounts (10,0,0,0) and (0,2,0,0) gives [5,10,2,0].
                    if (match) {
                        if (kdv > 0)
                            kosulKdv = kdv_kdv;
                        if (sabit > 0)
                            sabitFiyat = sabit;
                        if (!fiyat.equalsIgnoreCase("BOS"))
                            kullFiyat = fiyat;
                        if (iskonti[0] != 0)
                            iskonto.add(iskonti[0]);
                        if (iskonti[1] != 0)
                            iskonto.add(iskonti[1]);
                        if (iskonti[2] != 0)
                            iskonto.add(iskonti[2]);
                        if (iskonti[3] != 0)
                            iskonto.add(iskonti[3]);
                    }
                } while (kosulC.moveToNext());
            }
            kosulC.close();
            // Padding ensures indexes 0 to 3 exist for kosulKontrolSepet. A list with more than
            // four entries is kept whole, but only four are written.
            iskontoFix();
        }
    }

    /**
     * Handles each basket row of the document whose four discounts are all below 100. For each row
     * it runs kosulKontrol with topla, then writes the price, discounts and VAT into that row.
     */
    public void kosulKontrolSepet() {
        if (kosulkontrol) {
            String SQL = "SELECT * FROM tbbelge, tbsepet WHERE sp_iskonto<100 AND sp_iskonto2<100 AND sp_iskonto3<100 AND sp_iskonto4<100 AND bl_id="
                    + belgeId + " AND sp_belgeid=" + belgeId;
            Cursor sepetC = db.rawQuery(SQL, null);
            if (sepetC.moveToFirst())
            {
                do {
                    kosulKontrol(sepetC.getInt(sepetC.getColumnIndex("sp_urno")), true);
                    // This is the same list object, not a copy, so it must be read before the
                    // clear further down.
                    List<Double> iskontoo = iskonto;
                    String fiyat = kullFiyat;
                    double sabit = sabitFiyat;
                    Sepet sepet = new Sepet(context);
                    sepet = sepet.get(sepetC.getLong(sepetC.getColumnIndex("sp_id")));
                    // The price is rewritten only when a rule chose a price field and satisFiyat
                    // returned prices; element 0 is taken as the new sp_fiyat.
                    double[] fiyatlar = sepet.satisFiyat(sepet.sp_birim, fiyat, sabit);
                    if (fiyat != null && fiyatlar != null)
                        db.execSQL("UPDATE tbsepet SET sp_fiyat=" + fiyatlar[0] + " WHERE sp_id=" + sepet.sp_id);
                    // The update repeats the below-100 filter of the row query, so a row whose
                    // discounts have reached 100 keeps them.
                    SQL = "UPDATE tbsepet SET sp_iskonto=" + iskontoo.get(0) + ", sp_iskonto2=" + iskontoo.get(1) + ", sp_iskonto3=" + iskontoo.get(2) +
                            ", sp_iskonto4=" + iskontoo.get(3) + " WHERE sp_iskonto<100 AND sp_iskonto2<100 AND sp_iskonto3<100 AND sp_iskonto4<100 AND sp_id=" + sepet.sp_id;
                    db.execSQL(SQL);
                    if (kosulKdv > -1)
                        db.execSQL("UPDATE tbsepet SET sp_kdv=" + kosulKdv + " WHERE sp_id=" + sepet.sp_id);
                    // This reset is required because kosulKontrol only appends and overwrites;
                    // without it, the second row would inherit the first row's discounts, price
                    // field and VAT.
                    this.iskonto.clear();
                    sabitFiyat = 0;
                    kullFiyat = null;
                    kosulKdv = -1;
                } while (sepetC.moveToNext());
            }
            sepetC.close();
        }
    }

    /**
     * Pads with zeros up to four entries. For example, [a, b] becomes [a, b, 0, 0]; a list that
     * already has four or more entries is left unchanged.
     */
    private void iskontoFix() {
        if (iskonto.size() < 4) {
            for (int i = iskonto.size(); i < 4; i++) {
                iskonto.add(i, 0.0);
            }
        }
    }
    /**
     * Returns true only when both texts parse as yyyy-MM-dd HH:mm:ss and the current time lies
     * strictly after the start and before the end. A date that fails to parse leaves its side
     * null, and the rule fails.
     */
    private boolean equalsDate(String bastarih, String sontarih) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date bas = null;
        Date son = null;
        try {
            bas = df.parse(bastarih);
            son = df.parse(sontarih);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return bas != null && son != null && bas.before(new Date()) && son.after(new Date());
    }

    /**
     * Replaces nulls in place so later comparisons see empty strings; the same array is returned.
     */
    private String[] clearNULL(String[] str) {
        for(int i = 0; i < str.length; i++) {
            if(str[i] == null)
                str[i] = "";
        }
        return str;
    }

    /**
     * type => sütun ekleri 0: "", 2, 3... 1: "", 1, 2... 2: 1, 2, 3...
     */
    private String[] fillString(Cursor c, String prename, int count, int type) {
        String[] deger = new String[count];
        for (int i = 0; i < count; i++) {
            // Every caller here uses type 0, so with count 6 the columns read are cr_ozelkod, then
            // cr_ozelkod2 up to cr_ozelkod6. These match the aliases built in cariCursor.
            deger[i] = c.getString(c.getColumnIndex(prename + ((type == 0 || type == 1) && i == 0 ? "" : type == 2 && i == 0 ? "1" : type != 0 && type != 2 ? String.valueOf(i) : String.valueOf(i+1))));
        }
        return clearNULL(deger);
    }

    /**
     * Reads the numbered columns the same way fillString does, then appends the named extra
     * columns after them. kosulKontrol reads sk_iskonto and sk_iskonto2 to sk_iskonto4 with no
     * extras.
     */
    private double[] fillDouble(Cursor c, String prename, int count, int type, String[] other) {
        double[] deger = new double[(other != null ? other.length : 0) + count];
        for (int i = 0; i < count; i++) {
            deger[i] = c.getDouble(c.getColumnIndex(prename + ((type == 0 || type == 1) && i == 0 ? "" : type == 2 && i == 0 ? "1" : type != 0 && type != 2 ? String.valueOf(i) : String.valueOf(i+1))));
        }
        if (other != null) {
            for (int i = 0; i < other.length; i++) {
                deger[count+i] = c.getDouble(c.getColumnIndex(other[i]));
            }
        }
        return deger;
    }

    private boolean equalsCari(Cursor KS, long cr_no, String[] _ozelkodcari) {
        // Cari kodu ya da cari özel kodu ile eşleşme olacak.
        long _carino = KS.getLong(KS.getColumnIndex("sk_carino"));
        String[] _cari = fillString(KS, "sk_cari", 6, 0);
        String[] _cariharic = fillString(KS, "sk_cariharic", 6, 0);
        // All six levels must pass. A rule code passes when it is a whole item of the customer's
        // comma list. For example, with list A,B, code B passes but code AB does not. If the
        // excluded code is A, the level then fails.
        for (int i = 0; i < _cari.length; i++) {
            // Özel kod, cari no, "-" ya da "*" eşleşmiyorsa veya hariç özel kod eşleşiyorsa koşul uymaz.
            if (!(("," + _ozelkodcari[i] + ",").contains("," + _cari[i] + ",")
                    || (_cari[i].equalsIgnoreCase("-") && _carino == 0)
                    || _carino == cr_no
                    || _cari[i].equalsIgnoreCase("*"))
                || (("," + _ozelkodcari[i] + ",").contains("," + _cariharic[i] + ",") && !_cariharic[i].equalsIgnoreCase("-")))
                return false;
        }
        return true;
    }

    /**
     * Runs the same six-level test as equalsCari, but the product's code is compared whole and
     * case-insensitively rather than searched as a comma list.
     */
    private boolean equalsStok(Cursor KS, long ur_no, String[] _ozelkod) {
        long _stokno = KS.getLong(KS.getColumnIndex("sk_stokno"));
        String[] _stok = fillString(KS, "sk_stok", 6, 0);
        String[] _stokharic = fillString(KS, "sk_stokharic", 6, 0);
        for (int i = 0; i < _stok.length; i++) {
            if (!(_ozelkod[i].equalsIgnoreCase(_stok[i])
                    || (_stok[i].equalsIgnoreCase("-") && _stokno == 0)
                    || ur_no == _stokno
                    || _stok[i].equalsIgnoreCase("*"))
                    || (_ozelkod[i].equalsIgnoreCase(_stokharic[i]) && !_stokharic[i].equalsIgnoreCase("-")))
                return false;
        }
        return true;
    }

    /**
     * Returns at most one row for the document's customer. cr_ozelkod to cr_ozelkod6 each hold the
     * distinct codes behind that customer's tbcaridetay entries ozelkod1 to ozelkod6, joined with
     * GROUP_CONCAT's default comma. If the document or customer is missing, no row is returned.
     * The caller must close the cursor.
     */
    private Cursor cariCursor(long belgeid){
        String SQL = "SELECT *,GROUP_CONCAT(DISTINCT tokc1.ok_ozelkod) AS cr_ozelkod," +
                "GROUP_CONCAT(DISTINCT tokc2.ok_ozelkod) AS cr_ozelkod2," +
                "GROUP_CONCAT(DISTINCT tokc3.ok_ozelkod) AS cr_ozelkod3," +
                "GROUP_CONCAT(DISTINCT tokc4.ok_ozelkod) AS cr_ozelkod4," +
                "GROUP_CONCAT(DISTINCT tokc5.ok_ozelkod) AS cr_ozelkod5," +
                "GROUP_CONCAT(DISTINCT tokc6.ok_ozelkod) AS cr_ozelkod6 " +
                "FROM tbbelge, tbcari " +
                "LEFT JOIN tbcaridetay AS tcd1 " +
                "ON (tcd1.crdetay_cr_no=cr_no AND tcd1.crdetay_izahat = 'ozelkod1')" +
                "LEFT JOIN tbozelkodcari AS tokc1 " +
                "ON (tcd1.crdetay_deger = tokc1.ok_no)" +
                "LEFT JOIN tbcaridetay AS tcd2 " +
                "ON (tcd2.crdetay_cr_no=cr_no AND tcd2.crdetay_izahat = 'ozelkod2')" +
                "LEFT JOIN tbozelkodcari AS tokc2 " +
                "ON (tcd2.crdetay_deger = tokc2.ok_no)" +
                "LEFT JOIN tbcaridetay AS tcd3 " +
                "ON (tcd3.crdetay_cr_no=cr_no AND tcd3.crdetay_izahat = 'ozelkod3')" +
                "LEFT JOIN tbozelkodcari AS tokc3 " +
                "ON (tcd3.crdetay_deger = tokc3.ok_no)" +
                "LEFT JOIN tbcaridetay AS tcd4 " +
                "ON (tcd4.crdetay_cr_no=cr_no AND tcd4.crdetay_izahat = 'ozelkod4')" +
                "LEFT JOIN tbozelkodcari AS tokc4 " +
                "ON (tcd4.crdetay_deger = tokc4.ok_no)" +
                "LEFT JOIN tbcaridetay AS tcd5 " +
                "ON (tcd5.crdetay_cr_no=cr_no AND tcd5.crdetay_izahat = 'ozelkod5')" +
                "LEFT JOIN tbozelkodcari AS tokc5 " +
                "ON (tcd5.crdetay_deger = tokc5.ok_no)" +
                "LEFT JOIN tbcaridetay AS tcd6 " +
                "ON (tcd6.crdetay_cr_no=cr_no AND tcd6.crdetay_izahat = 'ozelkod6')" +
                "LEFT JOIN tbozelkodcari AS tokc6 " +
                "ON (tcd6.crdetay_deger = tokc6.ok_no)" +
                "WHERE cr_no=bl_crno AND bl_id=" + belgeid + " GROUP BY cr_no";
        return db.rawQuery(SQL, null);
    }

    /**
     * Closes the handle shared by every method, so the rule methods cannot be used after this
     * call.
     */
    public void complete() {
        db.close();
    }

}
