package com.elvario.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The user's session values in one private preferences file. put* calls wait in the Editor until
 * commit().
 */
public class Session {

    private static final String NAME = "session";

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public Session(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public Set<String> getStringSet(String key, Set<String> defValues) {
        return mPreferences.getStringSet(key, defValues);
    }

    public void putString(String key, String value) {
        mEditor.putString(key, value);
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
    }

    public void putLong(String key, long value) {
        mEditor.putLong(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    public void putStringSet(String key, Set<String> values) {
        mEditor.putStringSet(key, values);
    }

    public void clear() {
        mEditor.clear();
    }

    public boolean commit() {
        return mEditor.commit();
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public SharedPreferences.Editor getEditor() {
        return mEditor;
    }

    /** Writes all of src to dst as one serialized HashMap<String, Object> (values keep their types). */
    public void saveSessions(File dst, SharedPreferences src) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dst))) {
            out.writeObject(new HashMap<>(src.getAll()));
        }
    }

    /** Reads a file written by saveSessions into dst, each value under its own type, and commits. */
    @SuppressWarnings("unchecked")
    public void loadSessions(File src, SharedPreferences.Editor dst) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(src))) {
            for (Map.Entry<String, ?> e : ((Map<String, ?>) in.readObject()).entrySet()) {
                Object v = e.getValue();
                if (v instanceof Boolean) dst.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof Integer) dst.putInt(e.getKey(), (Integer) v);
                else if (v instanceof Long) dst.putLong(e.getKey(), (Long) v);
                else if (v instanceof Float) dst.putFloat(e.getKey(), (Float) v);
                else if (v instanceof String) dst.putString(e.getKey(), (String) v);
                else if (v instanceof Set) dst.putStringSet(e.getKey(), (Set<String>) v);
            }
        }
        dst.commit();
    }
}
