/*
 * Keeps two kinds of app-wide settings: server addresses picked once per process for one build
 * environment, and per-user runtime values stored as strings in a single private SharedPreferences
 * file. Each named accessor pair reads or writes one fixed key through get and set, so they all
 * share that file, and a getter returns null for a key that was never written. The userType setter
 * is the only one that changes its input before storing it. Two getFile overloads return either
 * the app's internal files directory or a folder on shared external storage.
 */
package com.obvivio.cn.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class Config {

    static public final int ENV_DEBUG = 0x1;
    static public final int ENV_BETA = 0x2;
    static public final int ENV_PRODUCTION = 0x3;

    /**
     * Cached result of getBuild; the first call fills it and later calls return the same object.
     */
    static public Build currentBuild = null;
    static public Build getBuild(){
        if(currentBuild != null){
            return currentBuild;
        }

        currentBuild = new Build();
        // The switch is on the constant ENV_PRODUCTION, so only the production branch is taken;
        // choosing another environment means changing this constant.
        switch(ENV_PRODUCTION){
            case ENV_DEBUG:
                currentBuild.WEBSITE = "https://primary.example/";
                currentBuild.SERVER = "https://primary.example:2083/app/oc/C-CN";
                currentBuild.IMAGE_SERVER = "https://primary.example:2083/upload";
                break;
            case ENV_BETA:
                currentBuild.WEBSITE = "https://staging.example/";
                currentBuild.SERVER = "https://staging.example:2083/app/oc/C-CN";
                currentBuild.IMAGE_SERVER = "https://staging.example:2083/upload";

                currentBuild.DEFAULT_USER = "";
                currentBuild.DEFAULT_PASS = "";
                break;
            case ENV_PRODUCTION:
                currentBuild.WEBSITE = "https://service.example/";
                currentBuild.SERVER = "https://service.example:2083/app/oc/C-CN";
                currentBuild.IMAGE_SERVER = "https://service.example:2083/upload";

                currentBuild.DEFAULT_USER = "";
                currentBuild.DEFAULT_PASS = "";
                break;
        }
        return currentBuild;
    }

    /**
     * Its fields are static, so the assignments made through currentBuild in getBuild set values
     * shared by every Build instance and by direct static reads.
     */
    static public class Build {

        static public String WEBSITE;
        static public String SERVER;
        static public String IMAGE_SERVER;

        static public String DEFAULT_USER;
        static public String DEFAULT_PASS;
    }


    /**
     * Name of the one private preferences file that all runtime values share; it is not final, so
     * changing it redirects every later read and write.
     */
    static public String SP_RUNTIME = "SP_RUNTIME";

    static public String username(Context context) {
        return get(context, "RT_USERNAME");
    }

    static public void username(Context context, String value) {
        set(context, "RT_USERNAME", value);
    }

    static public String userType(Context context) {
        return get(context, "RT_USERTYPE");
    }

    static public void userType(Context context, String value) {
        // The check ignores case. Any value other than the three accepted ones is stored as
        // "Normal", while an accepted value keeps its own casing, so "supervisor" is stored in
        // lowercase. A null value throws NullPointerException here.
        if(!value.equalsIgnoreCase("Normal") && !value.equalsIgnoreCase("Supervisor") && !value.equalsIgnoreCase("Mommy")){
            value = "Normal";
        }
        set(context, "RT_USERTYPE", value);
    }

    static public String tokenLeft(Context context) {
        return get(context, "RT_TOKEN_LEFT");
    }

    static public void tokenLeft(Context context, String value) {
        set(context, "RT_TOKEN_LEFT", value);
    }

    static public String siteTokenLeft(Context context) {
        return get(context, "RT_SITE_TOKEN_LEFT");
    }

    static public void siteTokenLeft(Context context, String value) {
        set(context, "RT_SITE_TOKEN_LEFT", value);
    }
    static public String siteFreeTokenLeft(Context context) {
        return get(context, "RT_SITE_FREE_TOKEN_LEFT");
    }

    static public void siteFreeTokenLeft(Context context, String value) {
        set(context, "RT_SITE_FREE_TOKEN_LEFT", value);
    }
    static public String girlId(Context context) {
        return get(context, "RT_GIRL_ID");
    }

    static public void girlId(Context context, String value) {
        set(context, "RT_GIRL_ID", value);
    }

    static public String siteId(Context context) {
        return get(context, "RT_SITE_ID");
    }

    static public void siteId(Context context, String value) {
        set(context, "RT_SITE_ID", value);
    }

    static public String sitePaidMonthlyFee(Context context) {
        return get(context, "RT_SITE_FEE");
    }

    static public void sitePaidMonthlyFee(Context context, String value) {
        set(context, "RT_SITE_FEE", value);
    }

    static public String siteName(Context context) {
        return get(context, "RT_SITE_NAME");
    }

    static public void siteName(Context context, String value) {
        set(context, "RT_SITE_NAME", value);
    }
    static public String accesstoken(Context context) {
        return get(context, "RT_ACCESSTOKEN");
    }

    static public void accesstoken(Context context, String value) {
        set(context, "RT_ACCESSTOKEN", value);
    }



    /**
     * commit writes the change to disk synchronously on the calling thread before returning.
     */
    static public void set(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_RUNTIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    static public String get(Context context, String key) {
        return get(context, key, null);
    }

    /**
     * Returns defValue when the key was never written; a key holding a non-string value makes
     * getString throw ClassCastException.
     */
    static public String get(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_RUNTIME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * Files
     */
    static public File getFile(Context context){
        return context.getFilesDir();
    }


    static public File getFile(){
        // Folder named CUCN at the root of shared external storage; mkdir creates only this last
        // level.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "CUCN");
        if( !folder.exists()) folder.mkdir();
        return folder;
    }
}
