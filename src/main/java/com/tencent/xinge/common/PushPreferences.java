/*
 * Wraps one private SharedPreferences file, cached in a static field after the first lookup. Every
 * key passes through "" + key, so a null key becomes the string "null". Strings are Base64-encoded
 * on write and decoded on read, while numbers and booleans are stored as they are. Each put
 * commits synchronously.
 */
package com.tencent.xinge.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.xinge.core.security.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class PushPreferences {
    private static SharedPreferences instance = null;

    /**
     * Uses the context from the first call only; synchronized so that just one instance is cached.
     */
    static synchronized SharedPreferences getInstance(Context ctx) {
        if (instance == null) {
            instance = ctx.getSharedPreferences("com.tencent.push.pg", Context.MODE_PRIVATE);
        }
        return instance;
    }
    
    public static boolean contains(Context ctx, String key) {
        key = "" + key;
        return getInstance(ctx).contains(key);
    }

    public static long getLong(Context ctx, String key, long defValue) {
        key = "" + key;
        return getInstance(ctx).getLong(key, defValue);
    }
    
    public static void putLong(Context ctx, String key, long value) {
        key = "" + key;
        SharedPreferences.Editor editor = getInstance(ctx).edit();
        editor.putLong(key, value);
        editor.commit();
    }
    
    public static int getInt(Context ctx, String key, int defValue) {
        key = "" + key;
        return getInstance(ctx).getInt(key, defValue);
    }
    public static void putInt(Context ctx, String key, int value) {
        key = "" + key;        
        SharedPreferences.Editor editor = getInstance(ctx).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns defValue untouched when the key is absent. Otherwise it decodes the stored Base64
     * and builds the string with the platform default charset, so only values written by putString
     * read back correctly.
     */
    public static String getString(Context ctx, String key, String defValue) {
        key = "" + key;
        
        if(!getInstance(ctx).contains(key)) {
            return defValue;
        }
        
        String v = getInstance(ctx).getString(key, defValue);
        try {
            return new String(Base64.decode(v.getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException ex) {            
            Logger.e(ex);
        }                
        return v;
    }
    
    /**
     * If UTF-8 encoding throws, the raw value is stored instead of Base64.
     */
    public static void putString(Context ctx, String key, String value) {
        key = "" + key;
        SharedPreferences.Editor editor = getInstance(ctx).edit();
        try {
            value = Base64.encode(value.getBytes("UTF-8"), "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {            
            Logger.e(ex);
        }
        editor.putString(key, value);
        editor.commit();
    }

    public static float getFloat(Context ctx, String key, float defValue) {
        key = "" + key;
        return getInstance(ctx).getFloat(key, defValue);
    }
    
    public static void putFloat(Context ctx, String key, float value) {
        key = "" + key;
        SharedPreferences.Editor editor = getInstance(ctx).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context ctx, String key,
            boolean defValue) {
        key = "" + key;
        return getInstance(ctx).getBoolean(key, defValue);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        key = "" + key;
        SharedPreferences.Editor editor = getInstance(ctx).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns every entry in the file; string values appear in their stored Base64 form, not
     * decoded.
     */
    public static Map<String, ?> getAll(Context ctx,
            String key) {
        return getInstance(ctx).getAll();
    }
}
