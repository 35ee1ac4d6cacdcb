/*
 * Expands a grouped stock item into a flat list of its component lines, recursing into components
 * that are themselves groups. grupStokDetayBul resets the shared list, multiplier and depth.
 * grupStokDetay then reads the item's tbgrupstok rows, joined with product and unit rows filtered
 * by Kullanici.SubeFiyat, and appends one GrupStokKalem per component with its gs_miktar scaled by
 * the multiplier. For each component of type "GS" it starts a new GrupStok that shares the same
 * list and uses that line's quantity as its multiplier. Lines therefore come out depth-first, with
 * each nested group's components directly after the group's own line.
 */
package com.elvario.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elvario.database.DatabaseHelper;
import com.elvario.kullanici.Kullanici;

import java.util.ArrayList;
import java.util.List;

public class GrupStok {

    private List<GrupStokKalem> arrayGrupStok;
    private double carpan;
    private int seviye;

    public GrupStok() {
    }

    public GrupStok(List<GrupStokKalem> arrayGrupStok, double carpan, int seviye) {
        this.arrayGrupStok = arrayGrupStok;
        this.carpan = carpan;
        this.seviye = seviye;
    }

    /**
     * Each call starts a new list, so a list returned earlier is not changed by later calls. An
     * item with no components gives an empty list.
     */
    public List<GrupStokKalem> grupStokDetayBul(int grupStokUrun) {

        arrayGrupStok = new ArrayList<>();
        carpan = 1;
        seviye = 0;
        grupStokDetay(grupStokUrun);
        return arrayGrupStok;
    }

    private void grupStokDetay(int urun) {
        // Depth goes up by one on entry and down on exit, and nested instances start from the
        // parent's depth.
        seviye++;
        // Each level opens its own helper and cursor, and the outer level's cursor stays open
        // while nested levels run.
        DatabaseHelper dbH = new DatabaseHelper(Kullanici.getContext());
        String q = "SELECT * FROM tburun, tburunbirim, tbgrupstok WHERE gs_stok=ur_no AND gs_grupstok=" + urun + " AND ur_no=bi_urno AND " + Kullanici.SubeFiyat() + " AND ur_kullbirim=bi_birim ORDER BY ur_adi ASC;";
        SQLiteDatabase db = dbH.getReadableDatabase();
        Cursor c = db.rawQuery(q, null);
        try {
            if (c.moveToFirst()) {
                do {
                    String f_ID = c.getString(c.getColumnIndex("gs_fiyat"));
                    String kulFiyat = c.getString(c.getColumnIndex("bi_kullfiyat"));
                    String urtipi = c.getString(c.getColumnIndex("ur_tipi"));
                    int urno = c.getInt(c.getColumnIndex("ur_no"));
                    int grupStokID = c.getInt(c.getColumnIndex("gs_grupstok"));
                    // Example at the top level: carpan is 1 and gs_miktar is 2, giving a quantity
                    // of 2. A nested group's lines are then scaled by miktar = 2.
                    double miktar = c.getDouble(c.getColumnIndex("gs_miktar")) * carpan;

                    // A positive gs_fiyat replaces the unit's bi_kullfiyat with "FİYAT" followed
                    // by that number, so 3 becomes "FİYAT3"; empty or 0 keeps bi_kullfiyat. A
                    // non-numeric value throws, and the catch below ends this level's loop.
                    if (!TextUtils.isEmpty(f_ID) && Integer.valueOf(f_ID) > 0)
                        kulFiyat = "FİYAT" + f_ID;

                    GrupStokKalem grupStokKalem = new GrupStokKalem();
                    grupStokKalem.setGrupStok(grupStokID);
                    grupStokKalem.setKulFiyat(kulFiyat);
                    grupStokKalem.setUr_no(urno);
                    grupStokKalem.setUr_tipi(urtipi);
                    grupStokKalem.setMiktar(miktar);

                    arrayGrupStok.add(grupStokKalem);
                    // The group's own line is added before recursing, so it comes before its
                    // components, and the nested instance appends to this same list object.
                    if (urtipi.equalsIgnoreCase("GS")) {
                        GrupStok grupStok = new GrupStok(arrayGrupStok, miktar, seviye);
                        grupStok.grupStokDetay(urno);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any failure ends this level after logging. Lines already added stay in the list, and
            // finally still closes the cursor.
            e.printStackTrace();
        } finally {
            c.close();
            dbH.close();
        }
        seviye--;
    }

    public List<GrupStokKalem> getArrayGrupStok() {
        return arrayGrupStok;
    }

    public void setArrayGrupStok(List<GrupStokKalem> arrayGrupStok) {
        this.arrayGrupStok = arrayGrupStok;
    }

    public double getCarpan() {
        return carpan;
    }

    public void setCarpan(double carpan) {
        this.carpan = carpan;
    }

    public int getSeviye() {
        return seviye;
    }

    public void setSeviye(int seviye) {
        this.seviye = seviye;
    }

    /**
     * Non-static, so every instance needs an enclosing GrupStok; grupStokDetay creates them from
     * inside one.
     */
    public class GrupStokKalem {
        private int ur_no;
        private int grupStok;
        private int seviye;
        /**
         * Already multiplied by the quantity of every enclosing group line.
         */
        private double miktar;
        private String ur_tipi;
        /**
         * Holds either the unit's bi_kullfiyat value or "FİYAT" followed by the component's
         * gs_fiyat.
         */
        private String kulFiyat;

        public String getKulFiyat() {
            return kulFiyat;
        }

        public void setKulFiyat(String kulFiyat) {
            this.kulFiyat = kulFiyat;
        }

        public int getUr_no() {
            return ur_no;
        }

        public void setUr_no(int ur_no) {
            this.ur_no = ur_no;
        }

        public int getGrupStok() {
            return grupStok;
        }

        public void setGrupStok(int grupStok) {
            this.grupStok = grupStok;
        }

        public double getMiktar() {
            return miktar;
        }

        public void setMiktar(double miktar) {
            this.miktar = miktar;
        }

        public String getUr_tipi() {
            return ur_tipi;
        }

        public void setUr_tipi(String ur_tipi) {
            this.ur_tipi = ur_tipi;
        }

        public int getSeviye() {
            return seviye;
        }

        public void setSeviye(int seviye) {
            this.seviye = seviye;
        }
    }
}
