/*
 * Keeps small pieces of app state in Android SharedPreferences behind a process-wide singleton:
 * the parked car's coordinates and the phone's own coordinates in the "location" file, and a
 * countdown timestamp in the "countdown" file. init must run before getInstance is used, since
 * getInstance only returns the object init last built and is null before that. Coordinates are
 * written as decimal strings, with longitude under the x key and latitude under the y key, and are
 * parsed back on read. A stored or missing zero on either axis reads back as null.
 */
package com.dortetia.hzparking.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedDataHelper {

    /**
     * Preference file names; the car and phone coordinates share one file under different keys.
     */
    static String SHARED_LOCATION = "location";
    static String SHARED_COUNTDOWN_TIME = "countdown";
    private Context context;

    /**
     * Replaced on each init call, and keeps the Context passed there.
     */
    static SharedDataHelper instance;

    public static void init(Context context) {
        instance = new SharedDataHelper(context);
    }

    public static SharedDataHelper getInstance() {
        return instance;
    }

    private SharedDataHelper(Context context) {
        this.context = context;
    }

    /**
     * 清除停车点的位置数据
     */
    public void clearCarLocation() {
        // commit writes to disk synchronously.
        SharedPreferences settings = context.getSharedPreferences(SHARED_LOCATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only the car keys are removed; the phone coordinates in the same file stay.
        editor.remove("carx");
        editor.remove("cary");
        editor.commit();
    }

    /**
     * 设置停车点的位置数据
     */
    public void setCarLocation(Geometers.Latlng carLocation) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_LOCATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("carx", carLocation.lng + "");
        editor.putString("cary", carLocation.lat + "");
        editor.commit();
    }

    /**
     * 获取停车点的位置数据
     */
    public Geometers.Latlng getCarLocation() {
        SharedPreferences settings = context.getSharedPreferences(SHARED_LOCATION, Context.MODE_PRIVATE);
        // Missing keys default to "0", which the check below turns into null, so an absent
        // location and a cleared one look the same to callers.
        String carx = settings.getString("carx", "0");
        String cary = settings.getString("cary", "0");
        double x = Double.parseDouble(carx);
        double y = Double.parseDouble(cary);
        // Either coordinate being exactly 0 gives null; e.g. stored "120.15" and "30.27" parse to
        // x=120.15, y=30.27 and return a Latlng built with y first.
        if (x != 0 && y != 0) {
            return new Geometers.Latlng(y, x);
        }
        return null;
    }

    /**
     * 设置手机当前位置
     */
    public void setMyLocation(Geometers.Latlng myLocation) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_LOCATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("myx", myLocation.lng + "");
        editor.putString("myy", myLocation.lat + "");
        editor.commit();
    }

    /**
     * 获取手机当前位置
     */
    public Geometers.Latlng getMyLocation() {
        SharedPreferences settings = context.getSharedPreferences(SHARED_LOCATION, Context.MODE_PRIVATE);
        String myx = settings.getString("myx", "0");
        String myy = settings.getString("myy", "0");
        double x = Double.parseDouble(myx);
        double y = Double.parseDouble(myy);
        if (x != 0 && y != 0) {
            return new Geometers.Latlng(y, x);
        }
        return null;
    }


    public void setCountdownTime(long timestamp) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_COUNTDOWN_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("countdown", timestamp);
        editor.commit();
    }

    public long getCountdownTime() {
        SharedPreferences settings = context.getSharedPreferences(SHARED_COUNTDOWN_TIME, Context.MODE_PRIVATE);
        // 0 when no countdown has been stored.
        return settings.getLong("countdown", 0);
    }

}
