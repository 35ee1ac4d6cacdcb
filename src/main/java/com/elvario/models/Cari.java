/*
 * Loads customer records (tbcari, left-joined to tbcarisube) together with a balance summed from
 * tbcaribakiye, and maps each result row into a Cari object. All four query methods build the same
 * balance subquery from the session values "sube" and "sube_sayi" and from
 * Tools.personelizin(645), then add their own WHERE, ORDER and LIMIT clauses. The two getList
 * methods return pages of up to LIMIT rows; the two get methods return a single record. Each call
 * opens a readable database and closes both the cursor and the database before returning. The same
 * class serves as both the query helper and the row object, so every returned row holds its own
 * Context and Session.
 */
package com.elvario.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class Cari extends DatabaseHelper {

    /**
     * Page size for both getList methods: offset 0 reads rows 0–99 and offset 2 reads rows
     * 200–299.
     */
    private static int LIMIT = 100;
    private static String TAG = "Cari";
    Context mContext;
    Session mSession;
    /**
     * Each public field is copied from the result column of the same name, except cr_bakiye, which
     * comes from the computed "bakiye" alias; cs_sube and cs_id come from the left-joined
     * tbcarisube row.
     */
    public long cr_no;
    public String cr_adi;
    public String cr_kod;
    public String cr_adres;
    public String cr_tel;
    public String cr_cep;
    public String cr_turu;
    public int cr_grup;
    public int cr_sube;
    public String cr_durum;
    public String cr_doviz;
    public double cr_bakiye;
    public int cr_odemesekli;
    public String cs_sube;
    public int cs_id;

    /**
     * Tools.setContext is static, so every construction, including each row object built inside
     * the query methods, sets it to this context again.
     */
    public Cari(Context context) {
        super(context);
        mContext = context;
        mSession = new Session(mContext);
        Tools.setContext(context);
    }

    public List<Cari> getList(int offset) {
        // Builds the "skip, count" form of SQLite LIMIT, e.g. offset 3 gives "300, 100".
        String lim1 = LIMIT * offset + ", " + LIMIT;

        List<Cari> contactList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        // "sube" picks the place id used when the balance is scoped to one SUBE.
        int defSube = mSession.getInt("sube", 0);
        int defSubeSayi;
        // "sube_sayi" may be stored as an int or as a string; on ClassCastException it is read as
        // a string and parsed, and a non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        try {
            defSubeSayi = mSession.getInt("sube_sayi", 0);
        } catch (ClassCastException e) {
            defSubeSayi = Integer.valueOf(mSession.getString("sube_sayi", "0"));
        }

        // COALESCE turns "no balance rows" into 0, and multiplying by 1.0 makes SQLite sum as
        // REAL, so the total comes back as a fractional number even when the stored values are
        // integers.
        String BAKIYE_SORGU_SEKLI = "SELECT *, (SELECT COALESCE(SUM(cb_bakiye * 1.0),0) FROM tbcaribakiye WHERE cb_crid = cr_no AND ";
        // The balance covers only SUBE rows for the current place when personelizin(645) returns 0
        // and there is more than one place; e.g. sube_sayi 3 and sube 5 give "cb_yer = 'SUBE' AND
        // cb_yerid=5". In every other case the GENEL rows are summed.
        if (Tools.personelizin(645) == 0 && defSubeSayi > 1) {
            BAKIYE_SORGU_SEKLI += "cb_yer = 'SUBE' AND cb_yerid=" + defSube;
        } else {
            BAKIYE_SORGU_SEKLI += "cb_yer ='GENEL'";
        }
        // Because of the LEFT JOIN, a customer with several tbcarisube rows appears once per row,
        // each with the same balance, and a customer with none still appears with empty cs_
        // columns.
        BAKIYE_SORGU_SEKLI += ") as bakiye FROM tbcari LEFT JOIN tbcarisube ON (cr_no=cs_crno)";

        String selectQuery = BAKIYE_SORGU_SEKLI + " ORDER BY cr_adi ASC LIMIT " + lim1;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                Cari cari = new Cari(mContext);
                cari.cr_no = cursor.getLong(cursor.getColumnIndex("cr_no"));
                cari.cr_adi = cursor.getString(cursor.getColumnIndex("cr_adi"));
                cari.cr_kod = cursor.getString(cursor.getColumnIndex("cr_kod"));
                cari.cr_adres = cursor.getString(cursor.getColumnIndex("cr_adres"));
                cari.cr_tel = cursor.getString(cursor.getColumnIndex("cr_tel"));
                cari.cr_cep = cursor.getString(cursor.getColumnIndex("cr_cep"));
                cari.cr_turu = cursor.getString(cursor.getColumnIndex("cr_turu"));
                cari.cr_grup = cursor.getInt(cursor.getColumnIndex("cr_grup"));
                cari.cr_durum = cursor.getString(cursor.getColumnIndex("cr_durum"));
                cari.cr_sube = cursor.getInt(cursor.getColumnIndex("cr_sube"));
                cari.cr_doviz = cursor.getString(cursor.getColumnIndex("cr_doviz"));
                cari.cs_sube = cursor.getString(cursor.getColumnIndex("cs_sube"));
                cari.cs_id = cursor.getInt(cursor.getColumnIndex("cs_id"));
                // The "bakiye" alias is read here; it is never NULL because of the COALESCE.
                cari.cr_bakiye = cursor.getDouble(cursor.getColumnIndex("bakiye"));
                cari.cr_odemesekli = cursor.getInt(cursor.getColumnIndex("cr_odemesekli"));
                contactList.add(cari);
            } while (cursor.moveToNext());
        }

        // The database is closed after each call, so the next call reopens it through
        // getReadableDatabase.
        cursor.close();
        db.close();
        return contactList;
    }

    // Sorgulama modülü
    public List<Cari> getList(String sorgu, int offset) {
        // This search variant uses the same paging and balance logic, but keeps only rows whose
        // cr_adi or cr_kod contains sorgu.
        String lim1 = LIMIT * offset + ", " + LIMIT;

        List<Cari> carilist = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        int defSube = mSession.getInt("sube", 0);
        int defSubeSayi;
        try {
            defSubeSayi = mSession.getInt("sube_sayi", 0);
        } catch (ClassCastException e) {
            defSubeSayi = Integer.valueOf(mSession.getString("sube_sayi", "0"));
        }

        String BAKIYE_SORGU_SEKLI = "SELECT *, (SELECT COALESCE(SUM(cb_bakiye * 1.0),0) FROM tbcaribakiye WHERE cb_crid = cr_no AND ";
        if (Tools.personelizin(645) == 0 && defSubeSayi > 1) {
            BAKIYE_SORGU_SEKLI += "cb_yer = 'SUBE' AND cb_yerid=" + defSube;
        } else {
            BAKIYE_SORGU_SEKLI += "cb_yer ='GENEL'";
        }
        BAKIYE_SORGU_SEKLI += ") as bakiye FROM tbcari LEFT JOIN tbcarisube ON (cr_no=cs_crno)";

        String selectQuery = BAKIYE_SORGU_SEKLI + " WHERE cr_adi LIKE ? OR cr_kod LIKE ? ORDER BY cr_adi ASC LIMIT " + lim1;
        // sorgu is wrapped in % and bound as a parameter, so any % or _ it contains still acts as
        // a LIKE wildcard. A null sorgu becomes the literal text "%null%".
        String arama = "%" + sorgu + "%";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{arama, arama});
        if (cursor.moveToFirst()) {
            do {
                Cari cari = new Cari(mContext);
                cari.cr_no = cursor.getLong(cursor.getColumnIndex("cr_no"));
                cari.cr_adi = cursor.getString(cursor.getColumnIndex("cr_adi"));
                cari.cr_kod = cursor.getString(cursor.getColumnIndex("cr_kod"));
                cari.cr_adres = cursor.getString(cursor.getColumnIndex("cr_adres"));
                cari.cr_tel = cursor.getString(cursor.getColumnIndex("cr_tel"));
                cari.cr_cep = cursor.getString(cursor.getColumnIndex("cr_cep"));
                cari.cr_turu = cursor.getString(cursor.getColumnIndex("cr_turu"));
                cari.cr_grup = cursor.getInt(cursor.getColumnIndex("cr_grup"));
                cari.cr_durum = cursor.getString(cursor.getColumnIndex("cr_durum"));
                cari.cr_sube = cursor.getInt(cursor.getColumnIndex("cr_sube"));
                cari.cr_doviz = cursor.getString(cursor.getColumnIndex("cr_doviz"));
                cari.cs_sube = cursor.getString(cursor.getColumnIndex("cs_sube"));
                cari.cs_id = cursor.getInt(cursor.getColumnIndex("cs_id"));
                cari.cr_bakiye = cursor.getDouble(cursor.getColumnIndex("bakiye"));
                cari.cr_odemesekli = cursor.getInt(cursor.getColumnIndex("cr_odemesekli"));
                carilist.add(cari);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return carilist;
    }

    /**
     * Loads one customer by cr_no. If no row matches, it returns a new Cari with default field
     * values (cr_no 0, null strings) rather than null.
     */
    public Cari get(int custNo) {
        SQLiteDatabase db = this.getReadableDatabase();

        int defSube = mSession.getInt("sube", 0);
        int defSubeSayi;
        try {
            defSubeSayi = mSession.getInt("sube_sayi", 0);
        } catch (ClassCastException e) {
            defSubeSayi = Integer.valueOf(mSession.getString("sube_sayi", "0"));
        }
        String BAKIYE_SORGU_SEKLI = "SELECT *, (SELECT COALESCE(SUM(cb_bakiye * 1.0),0) FROM tbcaribakiye WHERE cb_crid = cr_no AND ";
        if (Tools.personelizin(645) == 0 && defSubeSayi > 1) {
            BAKIYE_SORGU_SEKLI += "cb_yer = 'SUBE' AND cb_yerid=" + defSube;
        } else {
            BAKIYE_SORGU_SEKLI += "cb_yer ='GENEL'";
        }
        BAKIYE_SORGU_SEKLI += ") as bakiye FROM tbcari LEFT JOIN tbcarisube ON (cr_no=cs_crno)";

        // If the join yields several rows for this cr_no, only the first one is read below, so
        // cs_sube and cs_id come from whichever tbcarisube row SQLite returns first.
        String selectQuery = BAKIYE_SORGU_SEKLI + " WHERE cr_no=" + custNo + " ORDER BY cr_adi ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        Cari cari = new Cari(mContext);
        // Fields are set only when a row exists; otherwise the Java defaults are kept.
        if (cursor.moveToFirst()) {
            cari.cr_no = cursor.getLong(cursor.getColumnIndex("cr_no"));
            cari.cr_adi = cursor.getString(cursor.getColumnIndex("cr_adi"));
            cari.cr_kod = cursor.getString(cursor.getColumnIndex("cr_kod"));
            cari.cr_adres = cursor.getString(cursor.getColumnIndex("cr_adres"));
            cari.cr_tel = cursor.getString(cursor.getColumnIndex("cr_tel"));
            cari.cr_cep = cursor.getString(cursor.getColumnIndex("cr_cep"));
            cari.cr_turu = cursor.getString(cursor.getColumnIndex("cr_turu"));
            cari.cr_grup = cursor.getInt(cursor.getColumnIndex("cr_grup"));
            cari.cr_durum = cursor.getString(cursor.getColumnIndex("cr_durum"));
            cari.cr_sube = cursor.getInt(cursor.getColumnIndex("cr_sube"));
            cari.cr_doviz = cursor.getString(cursor.getColumnIndex("cr_doviz"));
            cari.cs_sube = cursor.getString(cursor.getColumnIndex("cs_sube"));
            cari.cs_id = cursor.getInt(cursor.getColumnIndex("cs_id"));
            cari.cr_bakiye = cursor.getDouble(cursor.getColumnIndex("bakiye"));
            cari.cr_odemesekli = cursor.getInt(cursor.getColumnIndex("cr_odemesekli"));
        }

        cursor.close();
        db.close();
        return cari;
    }

    /**
     * Like get(custNo), but it can select one specific tbcarisube row through its cs_id.
     */
    public Cari get(int custNo, int csId) {
        SQLiteDatabase db = this.getReadableDatabase();

        int defSube = mSession.getInt("sube", 0);
        int defSubeSayi;
        try {
            defSubeSayi = mSession.getInt("sube_sayi", 0);
        } catch (ClassCastException e) {
            defSubeSayi = Integer.valueOf(mSession.getString("sube_sayi", "0"));
        }
        String BAKIYE_SORGU_SEKLI = "SELECT *, (SELECT COALESCE(SUM(cb_bakiye * 1.0),0) FROM tbcaribakiye WHERE cb_crid = cr_no AND ";
        if (Tools.personelizin(645) == 0 && defSubeSayi > 1) {
            BAKIYE_SORGU_SEKLI += "cb_yer = 'SUBE' AND cb_yerid=" + defSube;
        } else {
            BAKIYE_SORGU_SEKLI += "cb_yer ='GENEL'";
        }
        BAKIYE_SORGU_SEKLI += ") as bakiye FROM tbcari LEFT JOIN tbcarisube ON (cr_no=cs_crno)";

        // When csId is greater than 0, the row with that cs_id is selected. Otherwise "AND 1" is
        // always true, e.g. csId 0 gives "WHERE cr_no=7 AND 1 ...", which behaves exactly like
        // get(7).
        String selectQuery = BAKIYE_SORGU_SEKLI + " WHERE cr_no=" + custNo + " AND " + (csId > 0 ? "cs_id=" + csId : "1") + " ORDER BY cr_adi ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        Cari cari = new Cari(mContext);
        // With a positive csId that does not belong to this customer, no row matches and the
        // default-valued object is returned.
        if (cursor.moveToFirst()) {
            cari.cr_no = cursor.getLong(cursor.getColumnIndex("cr_no"));
            cari.cr_adi = cursor.getString(cursor.getColumnIndex("cr_adi"));
            cari.cr_kod = cursor.getString(cursor.getColumnIndex("cr_kod"));
            cari.cr_adres = cursor.getString(cursor.getColumnIndex("cr_adres"));
            cari.cr_tel = cursor.getString(cursor.getColumnIndex("cr_tel"));
            cari.cr_cep = cursor.getString(cursor.getColumnIndex("cr_cep"));
            cari.cr_turu = cursor.getString(cursor.getColumnIndex("cr_turu"));
            cari.cr_grup = cursor.getInt(cursor.getColumnIndex("cr_grup"));
            cari.cr_durum = cursor.getString(cursor.getColumnIndex("cr_durum"));
            cari.cr_sube = cursor.getInt(cursor.getColumnIndex("cr_sube"));
            cari.cr_doviz = cursor.getString(cursor.getColumnIndex("cr_doviz"));
            cari.cs_sube = cursor.getString(cursor.getColumnIndex("cs_sube"));
            cari.cs_id = cursor.getInt(cursor.getColumnIndex("cs_id"));
            cari.cr_bakiye = cursor.getDouble(cursor.getColumnIndex("bakiye"));
            cari.cr_odemesekli = cursor.getInt(cursor.getColumnIndex("cr_odemesekli"));
        }

        cursor.close();
        db.close();
        return cari;
    }
}
