/*
 * Reads and writes string values in the private SharedPreferences file named "user", through the
 * context given at construction. saveToShared writes the entries of one map, saveToSharedSmall
 * writes a single pair, and getValByKeyFromShared reads a value back with an empty-string default.
 * Both writers finish with commit, so the values are on disk when the call returns, and the file
 * is looked up again on every call.
 */
package com.oblavan.fesco.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharedPreUtil {

    private Context context;

    public SharedPreUtil(Context context) {
        this.context = context;
    }

    public void saveToShared(List<Map<String, String>> list) {
        SharedPreferences shared = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        if (list != null) {
            // Only the first map of the list is written; a non-null list must hold at least one
            // map, since get(0) on an empty list throws IndexOutOfBoundsException.
            for (Iterator<Map.Entry<String, String>> it = list.get(0).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                String pKey = entry.getKey();
                String pValue = entry.getValue();
                // Entries with a null key or value are skipped, so any stored values for those
                // keys stay unchanged.
                if (pKey != null && pValue != null) {
                    editor.putString(pKey, pValue);
                }
            }
        }
        // Runs even for a null list, committing an empty edit.
        editor.commit();
    }

    /**
     * 保存到临时Shared
     *
     * @param key
     * @param value
     */
    public void saveToSharedSmall(String key, String value) {
        SharedPreferences shared = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获得临时SharedPre中的值
     *
     * @param key
     * @return
     */
    public String getValByKeyFromShared(String key) {
        String obj = "";
        SharedPreferences shared = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing key yields "", which lets callers call equals on the result without a null
        // check.
        obj = shared.getString(key, "");
        return obj;
    }
}
