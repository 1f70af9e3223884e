/*
 * Thin wrapper over the app's private SharedPreferences file, named after the package, so every
 * instance on any screen reads and writes the same keys. MainActivity and RecyclerAdapter use it
 * to hand image bytes to ImageUploader. Each write opens an editor, changes one key and commits
 * it.
 */
package com.garlevan.pictureit;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareInfo {

    private Context _context;
    private SharedPreferences _sharedPreferences;

    private String _preference = "";

    ShareInfo(Context context){
        _context = context;
        _sharedPreferences = _context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns a success flag, which is ignored here, so the
        // value is stored before the call returns; the other setters behave the same way.
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return _sharedPreferences.getBoolean(key, defaultVal);
    }

    /**
     * Returns defaultVal when the key is absent; ImageUploader passes null here and then skips
     * decoding.
     */
    public String getString(String key, String defaultVal) {
        return _sharedPreferences.getString(key, defaultVal);
    }

    public int getInt(String key, int defaultVal) {
        return _sharedPreferences.getInt(key, defaultVal);
    }

    public long getLong(String key, long defaultVal) {
        return _sharedPreferences.getLong(key, defaultVal);
    }

    public float getFloat(String key, float defaultVal) {
        return _sharedPreferences.getFloat(key, defaultVal);
    }

    public void RemoveParam(String key) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
