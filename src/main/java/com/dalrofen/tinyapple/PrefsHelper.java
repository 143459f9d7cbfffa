/*
 * Reads and writes typed values in one private SharedPreferences file named by PREFS_NAME, looked
 * up through the given Context on each call. Getters return the stored value or the given default,
 * and also fall back to the default when the read throws, for example when a key holds another
 * type. Every writer opens an editor, changes one key and calls commit, which writes synchronously
 * and blocks the caller. contains and the put overloads only forward to contains2, putString and
 * putInt.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper 
{
    private static String PREFS_NAME = "co.kr.dalrofen.tinyapple";

    private static SharedPreferences getPrefs(Context context) 
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * defValue is unboxed before the read, so a null default throws and the catch returns null.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defValue) 
    {
        SharedPreferences prefs = getPrefs(context);
        try {
            return prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static Integer getInt(Context context, String key, Integer defValue) 
    {
        SharedPreferences prefs = getPrefs(context);
        try {
            // A null defValue throws at intValue inside the try, so the result is null rather than
            // an exception.
            return Integer.valueOf(prefs.getInt(key, defValue.intValue()));
        }catch(Exception e)
        {
            return defValue;
        }
    }
 
    public static Long getLong(Context context, String key, Long defValue) 
    {
    	SharedPreferences prefs = getPrefs(context);
        try{
            return prefs.getLong(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static String getString(Context context, String prefName, String defValue) 
    {
        SharedPreferences prefs = getPrefs(context);
        try {
            return prefs.getString(prefName, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * remove and every put call commit, so the change is written when the method returns; commit's
     * boolean result is ignored.
     */
    public static void remove(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public static Boolean contains2(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return Boolean.valueOf(prefs.contains(key));
    }
    
    public static void putBoolean(Context context, String key, Boolean val) 
    {
    	SharedPreferences prefs = getPrefs(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean(key, val);
    	editor.commit();
    }

    /**
     * val is unboxed outside any try, so a null val throws to the caller.
     */
    public static void putInt(Context context, String key, Integer val) 
    {
    	SharedPreferences prefs = getPrefs(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(key, val);
    	editor.commit();
    }

    public static void putLong(Context context, String key, Long val) 
    {
    	SharedPreferences prefs = getPrefs(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putLong(key, val);
    	editor.commit();
    }

    public static void putString(Context context, String keyName, String dataString) 
    {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyName, dataString);
        editor.commit();
    }

    public static boolean contains(Context context, String key) {
        return contains2(context, key);
    }

    /**
     * The overload is chosen by the static type of val: a String goes to putString, an Integer to
     * putInt.
     */
    public static void put(Context context, String key, String val) {
        putString(context, key, val);
    }

    public static void put(Context context, String key, Integer val) {
        putInt(context, key, val);
    }
}
