/*
 * Keeps open SQLite cursors keyed by the MD5 of their SQL text, so repeating a statement returns
 * the same cursor instead of querying again. When a miss finds 5000 entries, it closes and drops
 * all of them before caching the new cursor.
 */
package com.elvario.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class CursorCache {
    private static CursorCache mInstance;
    public HashMap<String, Cursor> cacheList;

    /**
     * Each construction replaces the shared instance that getInstance returns.
     */
    public CursorCache() {
        this.cacheList = new HashMap<>();
        mInstance = this;
    }

    public static CursorCache getInstance() {
        if (mInstance == null) {
            mInstance = new CursorCache();
        }
        return mInstance;
    }

    public Cursor queryCache(String statement, SQLiteDatabase db) {
        String id = Tools.md5(statement);

        Cursor cursor = cacheList.get(id);

        if (cursor == null) {
            if (cacheList.size() == 5000) {
                for (Cursor cached : cacheList.values()) {
                    cached.close();
                }
                cacheList.clear();
            }

            // Runs without bind arguments. The cursor is shared by every later caller of the same
            // text, so its position carries over between them.
            cursor = db.rawQuery(statement, null);
            cacheList.put(id, cursor);
            return cursor;
        } else {
            return cursor;
        }
    }

}
