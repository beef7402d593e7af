/*
 * Two private SharedPreferences files of string values, named by str_user and str_name, each with
 * a save, read and clean method. The save methods write every map entry and commit synchronously,
 * keeping keys absent from the map. The reads return an empty string for a missing key, and clean
 * removes every key.
 */
package com.cyrerel.shequ.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharePreferenceUtils {
    /**
     * These names are public and not final, so reassigning either one makes later calls use a
     * different preference file.
     */
    public static String str_user = "str_user";
    public static String str_name = "str_name";

    public static void saveUser(Map<String, String> map, Context context) {
        SharedPreferences sdOne = context.getSharedPreferences(str_user, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sdOne.edit();
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            edit.putString(key, map.get(key));
        }
        edit.commit();
    }

    public static String readUser(String str, Context context) {
        SharedPreferences sd = context.getSharedPreferences(str_user, Context.MODE_PRIVATE);
        return sd.getString(str, "");
    }

    public static void cleanUser(Context context) {
        SharedPreferences sd = context.getSharedPreferences(str_user,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sd.edit();
        edit.clear().commit();
    }

    public static void save(Map<String, String> map, Context context) {
        SharedPreferences sdOne = context.getSharedPreferences(str_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sdOne.edit();
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            edit.putString(key, map.get(key));
        }
        edit.commit();
    }

    public static String read(String str, Context context) {
        SharedPreferences sd = context.getSharedPreferences(str_name, Context.MODE_PRIVATE);
        return sd.getString(str, "");
    }

    public static void clean(Context context) {
        SharedPreferences sd = context.getSharedPreferences(str_name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sd.edit();
        edit.clear().commit();
    }
}
