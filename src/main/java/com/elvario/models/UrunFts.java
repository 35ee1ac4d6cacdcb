/*
 * Rebuilds the tburun_fts full-text table from product and unit data. initialize drops the table,
 * creates it again as an fts4 virtual table, and fills it from a join limited to one branch.
 */
package com.elvario.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.WebpossAyar;

public class UrunFts extends DatabaseHelper {
    public UrunFts(Context _context) {
        super(_context);
    }

    /**
     * Must be called only when tburun_fts already exists, because the DROP statement has no IF
     * EXISTS and execSQL throws before the table is rebuilt.
     */
    public void initialize() {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("DROP TABLE tburun_fts");

        db.execSQL("CREATE VIRTUAL TABLE tburun_fts USING fts4(\n" +
                "\t`ur_no`\tINTEGER,\n" +
                "\t`bi_birim`\tINTEGER,\n" +
                "\t`ur_adi`\tTEXT,\n" +
                "\t`ur_kod`\tTEXT,\n" +
                "\t`bi_barkod`\tTEXT,\n" +
                "\t`mb_barkod`\tTEXT,\n" +
                "\t`ur_grup`\tINTEGER,\n" +
                "\t`ur_grup2`\tINTEGER,\n" +
                "\t`bi_barkodtur`\tTEXT,\n" +
                ");");

        Log.e("URUNFTS****", "CREATE VIRTUAL TABLE tburun_fts USING fts4(\n" +
                "\t`ur_no`\tINTEGER,\n" +
                "\t`bi_birim`\tINTEGER,\n" +
                "\t`ur_adi`\tTEXT,\n" +
                "\t`ur_kod`\tTEXT,\n" +
                "\t`bi_barkod`\tTEXT,\n" +
                "\t`mb_barkod`\tTEXT,\n" +
                "\t`ur_grup`\tINTEGER,\n" +
                "\t`ur_grup2`\tINTEGER,\n" +
                "\t`bi_barkodtur`\tTEXT,\n" +
                ");");

        // Joins each product to its unit rows through ur_no = bi_urno. The left join keeps units
        // that have no alternate barcode, with mb_barkod NULL, and writes one row per alternate
        // barcode. The branch comes from WebpossAyar's session "sube" value, which defaults to 1.
        String query = "INSERT INTO tburun_fts " +
                "SELECT " +
                "ur_no, " +
                "bi_birim, " +
                "ur_adi, " +
                "ur_kod, " +
                "bi_barkod, " +
                "mb_barkod, " +
                "ur_grup, " +
                "ur_grup2, " +
                "bi_barkodtur " +
                "FROM " +
                "tburun," +
                "tburunbirim " +
                "LEFT JOIN " +
                "tburunmuadilbarkod " +
                "ON (mb_urno = bi_urno AND mb_birim=bi_birim) " +
                "WHERE " +
                "ur_no = bi_urno " +
                "AND bi_sube="+ WebpossAyar.getSession().getInt("sube", 1);

        // The filled table holds only the selected branch's units, so initialize has to run again
        // after the branch or the unit data changes.
        db.execSQL(query);

        Log.e("URUNFTS****", query);
    }
}
