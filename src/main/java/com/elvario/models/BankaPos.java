/*
 * Loads POS terminals, which are bank card accounts of type 'pos', together with their installment
 * plans. The same class is both the loader, through the inherited DatabaseHelper, and the row
 * model whose public fields each loader fills in. list() returns one entry per terminal with its
 * plan count, and list(long) returns one entry per plan of a single terminal. toString returns
 * posad, so string conversion shows the name.
 */
package com.elvario.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class BankaPos extends DatabaseHelper {

    public static final String SATIS_NAKIT_TAHSILAT = "Satış Nakit Tahsilat";
    private static String TAG = "BankaPos";
    public long posid;
    public String posad;
    public String doviz;
    /**
     * In list() it is the number of plan rows for the card; list(long) fixes it at 1.
     */
    public long planSayisi;
    /**
     * In list(), coalesce turns a missing plan into 0.
     */
    public long bkp_id;

    public long getId()
    {
        return posid;
    }

    public String getValue()
    {
        return posad;
    }

    Context  mContext = null;

    @Override
    public String toString() {
        return posad;
    }

    public BankaPos(Context c) {
        super(c);
        this.mContext = c;
    }

    /**
     * Only 'pos' cards of banks with status 'A' are kept. The branch condition comes from
     * Tools.sube, given Tools.personelizin(514).
     */
    public List<BankaPos> list() {
        List<BankaPos> posList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // The LEFT JOIN keeps cards with no plan, and COUNT(bkp_id) counts only non-null ids. A
        // card with no plan therefore gets planSayisi 0, and one with three plans gets 3.
        Cursor cursor = sqLiteDatabase
                .rawQuery("SELECT kk_no, kk_adi,bn_hesapturu, " +
                                "COUNT(bkp_id) AS planSayisi, " +
                                "coalesce(bkp_id, 0) AS bkp_id " +
                                "FROM tbbanka, tbbankaisim, tbbankakredikarti " +
                                "LEFT JOIN tbbankakredikartiplan ON (bkp_kartid=kk_no) " +
                                "WHERE bn_bankano=bnisim_id AND bn_id=kk_bankaid " +
                                "AND kk_tur= 'pos' AND bn_durum= 'A' AND " + Tools.sube("bn_sube", Tools.personelizin(514)) +
                                " GROUP BY kk_no ORDER BY kk_adi ASC",
                        null
                );

        try {
            if (cursor.moveToFirst())
            {
                do {
                    // Each row becomes a new BankaPos built with the same context.
                    BankaPos model = new BankaPos(mContext);
                    model.posid = cursor.getLong(cursor.getColumnIndex("kk_no"));
                    model.posad = cursor.getString(cursor.getColumnIndex("kk_adi"));
                    model.doviz = cursor.getString(cursor.getColumnIndex("bn_hesapturu"));
                    model.planSayisi = cursor.getLong(cursor.getColumnIndex("planSayisi"));
                    model.bkp_id = cursor.getLong(cursor.getColumnIndex("bkp_id"));
                    posList.add(model);
                }
                while(cursor.moveToNext());
            }
        }

        finally {
            // The cursor and the database are closed even if reading a row throws.
            cursor.close();
            sqLiteDatabase.close();
        }

        return posList;
    }

    /**
     * Rows are ordered by plan id. Because of the LEFT JOIN, a card with no plan still yields one
     * row whose plan columns are NULL.
     */
    public List<BankaPos> list(long pos_id) {
        List<BankaPos> taksitList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        Cursor cursor = sqLiteDatabase
                .rawQuery("SELECT kk_no, bkp_adi, bkp_id " +
                        "FROM tbbankakredikarti " +
                        "LEFT JOIN tbbankakredikartiplan ON (bkp_kartid=kk_no) " +
                        "WHERE kk_no="+pos_id+" ORDER BY bkp_id ASC", null);

        try {
            if (cursor.moveToFirst())
            {
                do {
                    BankaPos model = new BankaPos(mContext);
                    model.posid = cursor.getLong(cursor.getColumnIndex("kk_no"));
                    model.posad = cursor.getString(cursor.getColumnIndex("bkp_adi"));
                    // Each entry here stands for a single plan, so the count is fixed at 1.
                    model.planSayisi = 1;
                    model.bkp_id = cursor.getLong(cursor.getColumnIndex("bkp_id"));
                    taksitList.add(model);
                }
                while(cursor.moveToNext());
            }
        }

        finally {
            cursor.close();
            sqLiteDatabase.close();
        }
        return taksitList;
    }

}
