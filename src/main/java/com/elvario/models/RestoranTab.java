/*
 * Builds one RestoranTab per cari group that has at least one table placed on the layout of the
 * current branch. The branch number comes from the session key "sube". Each entry carries the
 * group id and name read from tbgrup.
 */
package com.elvario.models;

import android.content.Context;
import android.database.Cursor;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Session;

import java.util.ArrayList;
import java.util.List;

public class RestoranTab extends DatabaseHelper {

    private static String TAG = "RestoranTab";
    Context mContext;
    Session mSession;

    public int tab_id;
    public String tab_adi;

    public RestoranTab(Context context) {
        super(context);
        this.mContext = context;
        this.mSession = new Session(context);
    }

    public List<RestoranTab> getTabs() {

        // When no sube is stored, -1 is used in the filter.
        int subeNo = mSession.getInt("sube", -1);
        List<RestoranTab> list = new ArrayList<>();

        // my_sol > -1 and my_ust > -1 keep only tables that have a position. GROUP BY gr_adi gives
        // one row per group name, so two groups with the same name come back as one tab.
        String sql = "SELECT gr_adi,gr_id FROM tbmasayerlesim, tbcari, tbgrup WHERE gr_id=cr_grup AND gr_izahat='Cari' AND cr_no=my_carino AND my_sol > -1 AND my_ust> -1 AND my_subeno=" + subeNo + " GROUP BY gr_adi";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                RestoranTab tab = new RestoranTab(mContext);
                tab.tab_id = cursor.getInt(cursor.getColumnIndex("gr_id"));
                tab.tab_adi = cursor.getString(cursor.getColumnIndex("gr_adi"));
                list.add(tab);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }
}
