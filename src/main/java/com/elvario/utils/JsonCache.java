/*
 * Runs SQLite queries and keeps their results as JSONArrays, keyed by the MD5 of the query text
 * from Tools.md5. queryCache checks the in-memory map first and then getCache. Only on a miss does
 * it run the query, convert the cursor row by row, put the result in the map and write it to a
 * file named by the key under cache/database/. clearCache deletes those files in bulk, but it does
 * not touch the map.
 */
package com.elvario.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCache {


    /**
     * Creates the shared instance on first use; because the constructor also assigns mInstance,
     * any later new JsonCache() becomes the instance returned here.
     */
    public static JsonCache getInstance() {
        if (mInstance == null)
            mInstance = new JsonCache();
        return mInstance;
    }

    private static JsonCache mInstance;

    public JsonCache() {
        mInstance = this;
    }

    /**
     * Entries are only ever added, never removed, by this class.
     */
    public HashMap<String, JSONArray> cacheList = new HashMap<>();

    public JSONArray queryCache(String query, SQLiteDatabase database) {
        String key = Tools.md5(query);

        JSONArray jsonArray = cacheList.get(key);
        if (jsonArray == null) {
            jsonArray = getCache(key);
            if (jsonArray != null) {
                cacheList.put(key, jsonArray);
            }
            if (jsonArray == null) {
                // clearCache(false) deletes files only when the folder holds exactly 5000 of them.
                clearCache(false);
                // cursorToJsonArray closes the cursor, and a query with no rows gives an empty
                // array that is cached like any other result.
                jsonArray = cursorToJsonArray(database.rawQuery(query, null));
                cacheList.put(key, jsonArray);
                saveCache(key, jsonArray.toString());
            }
        }
        return jsonArray;
    }

    private JSONArray getCache(String _file) {
        return null;
    }

    private JSONArray cursorToJsonArray(Cursor crs) {
        JSONArray mArray = new JSONArray();
        // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop body
        // never runs.
        crs.moveToFirst();
        while (!crs.isAfterLast()) {
            int nColumns = crs.getColumnCount();
            JSONObject mObj = new JSONObject();
            for (int i = 0; i < nColumns; i++) {
                String colName = crs.getColumnName(i);
                if (colName != null) {
                    try {
                        // Each column keeps its SQLite storage type: NULL becomes an empty string,
                        // integers become longs, floats become doubles and blobs become Base64
                        // text without line breaks; a failed put skips only that column.
                        switch (crs.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                mObj.put(colName, "");
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                mObj.put(colName, crs.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                mObj.put(colName, crs.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                mObj.put(colName, crs.getString(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                mObj.put(colName, Base64.encodeToString(crs.getBlob(i), Base64.NO_WRAP));
                                break;
                        }
                    } catch (JSONException ignored) {

                    }
                }
            }
            mArray.put(mObj);
            if (!crs.moveToNext())
                break;
        }
        crs.close();
        return mArray;
    }

    private void createCacheFolder() {
        // mkdirs also creates any missing parent directories.
        File f = Tools.createFile("cache/database/");
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Overwrites any file of the same name, writing in the platform default charset; failures are
     * only printed, and the in-memory entry stays in place.
     */
    private void saveCache(String _file, String _data) {
        createCacheFolder();
        File f = Tools.createFile("cache/database/" + _file);

        try {
            f.createNewFile();
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(_data.getBytes());
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearCache(boolean _import) {
        createCacheFolder();
        File directory = Tools.createFile("cache/database/");
        String[] children = directory.list();
        // Files are deleted only when _import is true or the count is exactly 5000; for example,
        // 4999 files are kept.
        if (children.length == 5000 || _import)
            for (int i = 0; i < children.length; i++) {
                new File(directory, children[i]).delete();
            }
    }
}
