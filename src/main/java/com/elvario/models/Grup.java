/*
 * Reads and writes rows of the tbgrup table as Grup objects, each of which is itself a
 * DatabaseHelper holding one row's columns in public fields. get and control fill a fresh Grup
 * from a single row. The getGrupList overloads join tbgrup with tburun and tburunbirim and filter
 * by the gr_izahat type, the branch clause from Tools.sube, the clause from setExtraSql and,
 * optionally, a parent id; they read rows through the shared JsonCache. getAll reads tbgrup
 * directly and also counts child groups. save and update write rows with a gr_transfer flag and
 * then clear CursorCache and JsonCache so later list queries see the change, and getNewGrupList
 * and listToJson read the flagged rows back as a JSON array.
 */
package com.elvario.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.CursorCache;
import com.elvario.utils.JsonCache;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Grup extends DatabaseHelper {

    public int gr_id;
    public String gr_adi;
    public String gr_diagram;
    public int gr_parent_id;
    public int gr_sira;
    public String gr_izahat;
    private static String TAG = "Grup";
    /**
     * Placed verbatim into the WHERE clause of both getGrupList overloads and getNewGrupList. The
     * default "1" is always true in SQLite, so nothing is filtered until setExtraSql replaces it.
     */
    private String mExtraSql = "1";
    Context mContext;
    Session mSession;
    /**
     * Set only by getAll, to the number of distinct gr_diagram values among same-type rows whose
     * parent is this group. It stays 0 on objects built by the other methods.
     */
    public int altGrupSayisi;
    public String gr_resim_yolu = "";
    /**
     * Objects built by getNewGrupList keep this empty default, which gives the equalsIgnoreCase
     * check in listToJson a non-null string to test.
     */
    public String gr_transfer = "";
    private CursorCache cache;
    private JsonCache jsonCache;

    /**
     * Every Grup, including each one created per query row, builds its own Session and points
     * Tools at this context. The two caches are shared singletons.
     */
    public Grup(Context c) {
        super(c);
        mContext = c;
        mSession = new Session(c);
        Tools.setContext(mContext);
        cache = CursorCache.getInstance();
        jsonCache = JsonCache.getInstance();
    }

    /**
     * Copies id, name, parent and image path from the row with this gr_id. When no row matches,
     * the returned object keeps its defaults (gr_id 0, gr_adi null), so gr_id 0 signals a miss.
     * The cursor and database are closed before returning.
     */
    public Grup get(long _id) {
        Grup grup = new Grup(mContext);
        String q = "SELECT * FROM tbgrup WHERE gr_id=" + _id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(q, null);
        if (c.moveToFirst()) {
            grup.gr_id = c.getInt(c.getColumnIndex("gr_id"));
            grup.gr_adi = c.getString(c.getColumnIndex("gr_adi"));
            grup.gr_parent_id = c.getInt(c.getColumnIndex("gr_parent_id"));
            grup.gr_resim_yolu = c.getString(c.getColumnIndex("gr_resim_yolu"));
        }
        c.close();
        db.close();
        return grup;
    }

    /**
     * Matches the name exactly through a bound parameter and takes the first matching row. A
     * result with gr_id 0 means no group has that name.
     */
    public Grup control(String _adi) {
        Grup grup = new Grup(mContext);
        String q = "SELECT * FROM tbgrup WHERE gr_adi=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(q, new String[]{_adi});

        if (c.moveToFirst()) {
            grup.gr_id = c.getInt(c.getColumnIndex("gr_id"));
            grup.gr_adi = c.getString(c.getColumnIndex("gr_adi"));
            grup.gr_parent_id = c.getInt(c.getColumnIndex("gr_parent_id"));
        }
        c.close();
        db.close();
        return grup;
    }

    public List<Grup> getGrupList(String grup_tipi, int grup_parent_id) {
        List<Grup> gruplar = new ArrayList<Grup>();
        // A positive parent id limits rows to that parent's children. Zero or a negative id
        // becomes the always-true "1", so groups at every level are read.
        String grupIDSorgu = (grup_parent_id > 0) ? "gr_parent_id=" + grup_parent_id : "1";
        // Type "Stok2", in any case, joins groups on the product's ur_grup2 column; every other
        // type uses ur_grup.
        String ekSorgu = (grup_tipi.equalsIgnoreCase("Stok2")) ? "gr_id=ur_grup2" : "gr_id=ur_grup";
        // Only groups with at least one product whose in-use unit row exists and whose ur_sube
        // passes the Tools.sube clause are returned. GROUP BY gr_diagram keeps one row per diagram
        // value.
        String q = "SELECT gr_id,gr_adi,gr_diagram,gr_parent_id,gr_sira,gr_izahat FROM tburunbirim,tburun, tbgrup WHERE " + mExtraSql + " AND ur_kullbirim=bi_birim AND ur_no = bi_urno AND " + ekSorgu + " AND 1 = 1 AND gr_izahat = " + DatabaseUtils.sqlEscapeString(grup_tipi) + " AND " + grupIDSorgu + " AND " + Tools.sube("ur_sube", Tools.personelizin(511)) + " GROUP BY gr_diagram ORDER BY gr_adi";
        Log.d(TAG, q);
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows are read through the shared JsonCache for this SQL text. save and update clear that
        // cache after writing, which is how a new group shows up here.
        JSONArray data = jsonCache.queryCache(q, db);
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject object = data.getJSONObject(i);

                // With no parent given, a group is skipped when its own parent passes the same
                // filters, so roots and groups whose parent has no matching products remain. For
                // example, a group with gr_parent_id 7 is dropped if group 7 itself matches.
                // Because of GROUP BY, the count query returns no rows at all when nothing
                // matches, so the row count decides here, not the Toplam value.
                if (grup_parent_id == 0) {
                    String qCount = "SELECT count(*) as Toplam FROM tburunbirim,tburun, tbgrup WHERE " + mExtraSql + " AND ur_kullbirim=bi_birim  AND ur_no = bi_urno AND " + ekSorgu + " AND 1 = 1 AND gr_izahat = " + DatabaseUtils.sqlEscapeString(grup_tipi) + " AND gr_id=" + object.getInt("gr_parent_id") + " AND " + grupIDSorgu + " AND " + Tools.sube("ur_sube", Tools.personelizin(511)) + " GROUP BY gr_diagram ORDER BY gr_adi";
                    Log.d(TAG, qCount);
                    JSONArray result = jsonCache.queryCache(qCount, db);
                    if (result.length() > 0) {
                        continue;
                    }
                    // gelen sonuç 0 sa ekle
                }

                Grup grup = new Grup(mContext);
                grup.gr_id = object.getInt("gr_id");
                grup.gr_adi = object.getString("gr_adi");
                grup.gr_diagram = object.getString("gr_diagram");
                grup.gr_parent_id = object.getInt("gr_parent_id");
                grup.gr_sira = object.getInt("gr_sira");
                grup.gr_izahat = object.getString("gr_izahat");
                gruplar.add(grup);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return gruplar;
    }

    /**
     * Uses the same join and filters as the two-argument form, but over all parents and without
     * skipping children. It also reads gr_resim_yolu.
     */
    public List<Grup> getGrupList(String grup_tipi) {
        List<Grup> gruplar = new ArrayList<Grup>();

        String ekSorgu = (grup_tipi.equalsIgnoreCase("Stok2")) ? "gr_id=ur_grup2" : "gr_id=ur_grup";
        String q = "SELECT gr_id,gr_adi,gr_diagram,gr_parent_id,gr_sira,gr_izahat,gr_resim_yolu FROM tburunbirim,tburun, tbgrup WHERE " + mExtraSql + " AND ur_kullbirim=bi_birim AND ur_no = bi_urno AND " + ekSorgu + " AND 1 = 1 AND gr_izahat = " + DatabaseUtils.sqlEscapeString(grup_tipi) + " AND " + Tools.sube("ur_sube", Tools.personelizin(511)) + " GROUP BY gr_diagram ORDER BY gr_adi";
        Log.d(TAG, q);
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray data = jsonCache.queryCache(q, db);
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject object = data.getJSONObject(i);
                Grup grup = new Grup(mContext);
                grup.gr_id = object.getInt("gr_id");
                grup.gr_adi = object.getString("gr_adi");
                grup.gr_diagram = object.getString("gr_diagram");
                grup.gr_parent_id = object.getInt("gr_parent_id");
                grup.gr_sira = object.getInt("gr_sira");
                grup.gr_izahat = object.getString("gr_izahat");
                grup.gr_resim_yolu = object.getString("gr_resim_yolu");
                gruplar.add(grup);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return gruplar;
    }

    /**
     * Reads tbgrup directly, without the product join or the caches, so groups with no products
     * are listed too; the type is bound as a parameter. With parent 0 it skips groups whose parent
     * has the same type, as getGrupList does.
     */
    public List<Grup> getAll(String grup_tipi, int grup_parent_id) {
        List<Grup> gruplar = new ArrayList<Grup>();
        String grupIDSorgu = (grup_parent_id > 0) ? "gr_parent_id=" + grup_parent_id : "1";
        String q = "SELECT * FROM tbgrup WHERE gr_izahat = ? AND " + grupIDSorgu + " GROUP BY gr_diagram ORDER BY gr_adi";
        Log.d(TAG, q);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(q, new String[]{grup_tipi});
        if (c.moveToFirst()) {
            do {
                if (grup_parent_id == 0) {
                    String qCount = "SELECT count(*) as Toplam FROM tbgrup WHERE gr_izahat = ? AND gr_id=" + c.getInt(c.getColumnIndex("gr_parent_id")) + " AND " + grupIDSorgu + " GROUP BY gr_diagram ORDER BY gr_adi";
                    Log.d(TAG, qCount);
                    // The continue below still runs the finally block, so this cursor is closed
                    // before the loop moves to the next row.
                    Cursor cCountParent = db.rawQuery(qCount, new String[]{grup_tipi});
                    try {
                        if (cCountParent.getCount() > 0) {
                            continue;
                        }
                    } finally {
                        cCountParent.close();
                    }
                }
                // Stays 0 when the group has no children.
                int altgrup = 0;
                // Counts distinct gr_diagram values among direct children, which matches the
                // per-diagram grouping of the list itself. For example, three child rows sharing
                // two diagram values give 2.
                String qCountAlt = "SELECT count(DISTINCT gr_diagram) as Toplam FROM tbgrup WHERE gr_izahat = ? AND gr_parent_id=" + c.getInt(c.getColumnIndex("gr_id"));
                Cursor cCountAlt = db.rawQuery(qCountAlt, new String[]{grup_tipi});
                try {
                    if (cCountAlt.moveToFirst()) {
                        altgrup = cCountAlt.getInt(cCountAlt.getColumnIndex("Toplam"));
                    }
                } finally {
                    cCountAlt.close();
                }
                Grup grup = new Grup(mContext);
                grup.gr_id = c.getInt(c.getColumnIndex("gr_id"));
                grup.gr_adi = c.getString(c.getColumnIndex("gr_adi"));
                grup.gr_diagram = c.getString(c.getColumnIndex("gr_diagram"));
                grup.gr_parent_id = c.getInt(c.getColumnIndex("gr_parent_id"));
                grup.gr_sira = c.getInt(c.getColumnIndex("gr_sira"));
                grup.gr_izahat = c.getString(c.getColumnIndex("gr_izahat"));
                grup.altGrupSayisi = altgrup;
                gruplar.add(grup);

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return gruplar;
    }

    /**
     * The new group gets the next diagram number: the largest gr_diagram, read as a number, plus
     * one, or 1 on an empty table. For example, existing values "9" and "10" sort numerically, so
     * 10 is read and 11 is stored, whereas text order would have picked "9". Returns the insert's
     * row id, or -1 if the insert fails.
     */
    public long save(String adi, int parent_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String q = "SELECT gr_diagram FROM tbgrup ORDER BY CAST (gr_diagram as decimal) DESC LIMIT 1 ";
        Log.d(TAG, q);
        Cursor cLast = db.rawQuery(q, null);
        int lastDiagram = 0;
        // LIMIT 1 gives at most one row. With no rows, lastDiagram stays 0.
        while (cLast.moveToNext()) {
            lastDiagram = cLast.getInt(cLast.getColumnIndex("gr_diagram"));
        }
        cLast.close();
        ContentValues values = new ContentValues();
        values.put("gr_adi", adi);
        // Every new group is stored with type "Stok", sort order 0 and transfer flag "AKTAR", and
        // that flag is what getNewGrupList selects.
        values.put("gr_izahat", "Stok");
        values.put("gr_parent_id", parent_id);
        values.put("gr_sira", 0);
        values.put("gr_diagram", lastDiagram + 1);
        values.put("gr_transfer", "AKTAR");
        long grup_id = db.insert("tbgrup", null, values);
        // Clearing both caches makes the next getGrupList run its SQL again instead of returning
        // rows cached before this insert.
        CursorCache.getInstance().cacheList.clear();
        JsonCache.getInstance().cacheList.clear();
        JsonCache.getInstance().clearCache(true);
        db.close();
        return grup_id;
    }

    /**
     * The string must be a complete SQL condition, because it is inserted unchanged. It stays in
     * effect for every later query on this object.
     */
    public void setExtraSql(String _sql) {
        this.mExtraSql = _sql;
    }

    /**
     * Binds the path as a parameter. Unlike save and update, this leaves the caches untouched, so
     * a cached getGrupList(String) result keeps the old path until the caches are cleared.
     */
    public void setGrupResimYol(int grup_id, String resimYol) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("UPDATE tbgrup SET gr_resim_yolu = ? WHERE gr_id=" + grup_id, new Object[]{resimYol});
        db.close();
    }

    /**
     * Reads tbgrup directly, without the caches. The try/finally closes the cursor and database
     * even if a read throws.
     */
    public List<Grup> getNewGrupList() {
        List<Grup> gruplar = new ArrayList<Grup>();
        // Returns the rows flagged by save that pass setExtraSql; gr_transfer itself is not loaded
        // into the objects.
        String q = "SELECT gr_id,gr_adi,gr_diagram,gr_parent_id,gr_sira,gr_izahat FROM tbgrup WHERE gr_transfer= 'AKTAR' AND " + mExtraSql;
        Log.d(TAG, q);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(q, null);
        try {
            if (c.moveToFirst()) {

                do {
                    Grup grup = new Grup(mContext);
                    grup.gr_id = c.getInt(c.getColumnIndex("gr_id"));
                    grup.gr_adi = c.getString(c.getColumnIndex("gr_adi"));
                    grup.gr_diagram = c.getString(c.getColumnIndex("gr_diagram"));
                    grup.gr_parent_id = c.getInt(c.getColumnIndex("gr_parent_id"));
                    grup.gr_sira = c.getInt(c.getColumnIndex("gr_sira"));
                    grup.gr_izahat = c.getString(c.getColumnIndex("gr_izahat"));
                    gruplar.add(grup);

                } while (c.moveToNext());
            }
        } finally {
            c.close();
            db.close();
        }
        return gruplar;
    }

    /**
     * Serialises the result of getNewGrupList, passing the text fields through Tools.clearText. If
     * a JSONException occurs, the loop stops and the objects added so far are still returned; an
     * empty list gives "[]".
     */
    public String listToJson() {

        List<Grup> grups = getNewGrupList();
        JSONArray array = new JSONArray();
        try {
            for (Grup grup : grups) {
                JSONObject object = new JSONObject();
                object.put("gr_id", grup.gr_id);
                object.put("gr_adi", Tools.clearText(grup.gr_adi));
                object.put("gr_diagram", Tools.clearText(grup.gr_diagram));
                object.put("gr_izahat", Tools.clearText(grup.gr_izahat));
                object.put("gr_parent_id", grup.gr_parent_id);
                object.put("gr_sira", grup.gr_sira);
                if (grup.gr_transfer.equalsIgnoreCase("UPDATE")) {
                    object.put("update", "TRUE");
                }
                array.put(object);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Writes this object's gr_adi and gr_transfer to the row with its gr_id and returns the number
     * of rows changed, which is 0 when no row has that id. gr_transfer is written as it stands,
     * including the empty default.
     */
    public long update() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("gr_adi", gr_adi);
        values.put("gr_transfer", gr_transfer);

        // updating row
        long guncellenenSatir = db.update("tbgrup", values, "gr_id = " + gr_id, null);

        //güncellenen veri için cache'leri temizliyoruz
        CursorCache.getInstance().cacheList.clear();
        JsonCache.getInstance().cacheList.clear();
        JsonCache.getInstance().clearCache(true);

        return guncellenenSatir;
    }
}
