/*
 * Static wrapper over one SharedPreferences instance and its Editor for storing boolean, String
 * and int values. Writers create the editor lazily and commit after each single put. Readers load
 * the preferences lazily from the application context. initSharePF opens a file named "video",
 * while the lazy path opens one named "permission", so which file is used depends on whether
 * initSharePF ran first.
 */
package com.velravo.lrls.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velravo.lrls.MyApplication;

public class SharePerFManager {
    /**
     * Shared by all readers and writers; replaced by initSharePF or on first lazy access.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
   
    /**
     * Overwrites both fields, so a call after lazy init switches later reads and writes to this
     * file.
     */
    public static void initSharePF(Context context){
        sharedPreferences = context.getSharedPreferences("video", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }
    
    /**
     * 插入boolean值
     */
    public static void putBoolean(String key, boolean value){
        if(editor == null ){
            // getEditor assigns the editor field itself, so its return value is not needed here.
            getEditor(MyApplication.getContext());
        }
        editor.putBoolean(key, value);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }
    
    /**
     * 插入String值
     */
    public static void putString(String key, String value){
        if(editor==null){
            getEditor(MyApplication.getContext());
        }
        editor.putString(key, value);
        editor.commit();
    }
    
    /**
     * 插入int值
     */
    public static void putInteger(String key, int value){
        if(editor == null){
            getEditor(MyApplication.getContext());  
        }
        editor.putInt(key, value);
        editor.commit();
    }
    
    /**
     * 获取sharePreference中存储的String值
     */
    public static String getString(String key){
        if(sharedPreferences == null ){
            getSharedPreferences(MyApplication.getContext());
        }
        // A missing key gives "" here; getInteger gives 0, and getBoolean gives false unless a
        // default is passed.
        return sharedPreferences.getString(key, "");
    }
    
    /**
     * 获取sharePreference中存储的boolean值，默认值为false
     */
    public static boolean getBoolean(String key){
        if(sharedPreferences == null ){
            getSharedPreferences(MyApplication.getContext());
        }
        return sharedPreferences.getBoolean(key, false);
    }
    
    /**
     * 获取sharePreference中存储的boolean值，值如果没有找到就返回defaultValue的值
     */
    public static boolean getBoolean(String key, boolean defaultValue){
        if(sharedPreferences == null ){
            getSharedPreferences(MyApplication.getContext());
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * 获取sharePreference中存储的int值
     */
    public static int getInteger(String key) {
        if(sharedPreferences == null ){
            getSharedPreferences(MyApplication.getContext());
        }
        return sharedPreferences.getInt(key, 0);
    }
    
    /**
     * 获取editor对象
     */
    private static SharedPreferences.Editor getEditor(Context context){
        if(sharedPreferences == null ){
            getSharedPreferences(context);
        }
        // Takes a new Editor each time, but callers reach this only while editor is null.
        editor = sharedPreferences.edit();
        return editor;
    }
    
    /**
     * 获取sharePreference对象
     */
    private static SharedPreferences getSharedPreferences(Context context){
        sharedPreferences = context.getSharedPreferences("permission", Context.MODE_PRIVATE);
        return sharedPreferences;
    }
}
