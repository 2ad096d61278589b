/*
 * Answers device and package questions through AppContext's shared resources and context, so no
 * method takes a Context but all of them need AppContext set up first. The display helpers read
 * the current DisplayMetrics on each call. The keyboard helpers go through the input-method system
 * service. The package helpers query the PackageManager for this app's own package.
 */
package com.tallelio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tallelio.AppContext;

/**
 * Facts about the device and the installed app.
 */
public class TDevice {

    /**
     * Read again on every call, so the values follow configuration changes such as rotation.
     */
    private static DisplayMetrics metrics() {
        return AppContext.resources().getDisplayMetrics();
    }

    public static float dpToPixel(float dp) {
        // density is the scale from dp to pixels; at a density of 2.0, 16 dp gives 32 px.
        return dp * metrics().density;
    }

    public static float getScreenWidth() {
        return metrics().widthPixels;
    }

    public static float getScreenHeight() {
        return metrics().heightPixels;
    }

    public static boolean isTablet() {
        // The mask keeps only the size bits of screenLayout. The size constants rise from small to
        // xlarge, so the >= test counts both large and xlarge screens as tablets.
        int size = AppContext.resources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Hiding targets the window the view belongs to, through its window token; a null view
        // returns before the service is looked up.
        InputMethodManager imm = (InputMethodManager) AppContext.context()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(EditText view) {
        // Focus comes first so the input method has a target; SHOW_IMPLICIT asks for the keyboard
        // without forcing it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) AppContext.context()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String getMetaDataValue(String name) {
        try {
            Context context = AppContext.context();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The bundle or the entry may be missing, and either case, like a failed lookup, gives
            // an empty string. Any value type is turned to text with toString, so an integer entry
            // 5 comes back as "5".
            if (info.metaData != null && info.metaData.get(name) != null) {
                return info.metaData.get(name).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static PackageInfo packageInfo() {
        try {
            Context context = AppContext.context();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception in an unchecked one, so the version getters need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode() {
        // Each call queries the PackageManager again; nothing is cached.
        return packageInfo().versionCode;
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static boolean isWifiOpen() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // All three must hold: there is an active network, it is connected, and it is of Wi-Fi
        // type. With no active network the result is false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
