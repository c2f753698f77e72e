/*
 * Persists on/off flags in a private SharedPreferences file named app_storage: one for removing
 * ads and one for each unlockable item. Each flag has a getter that reads its key and a setter
 * that writes it. A key that was never written reads as false, so on a fresh install everything
 * starts locked and ads are on.
 */
package com.lanrenor.sleepsound;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStorage {
    private SharedPreferences pref;
    private Context context;

    public AppStorage(Context context){
        // MODE_PRIVATE limits the file to this app, and every instance opened with the same name
        // reads and writes the same stored values.
        pref = context.getSharedPreferences("app_storage", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * These key strings are what is stored on disk; renaming one makes its getter return false for
     * users who had already set the flag.
     */
    private String PURCHASED_REMOVE_ADS = "remove_ads";

    public boolean purchasedRemoveAds(){
        return pref.getBoolean(PURCHASED_REMOVE_ADS, false);
    }

    public void setPurchasedRemoveAds(boolean value){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PURCHASED_REMOVE_ADS, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        editor.apply();
    }

    private String FALL_UNLOCK = "fall_unlock";

    public boolean fallUnlock(){
        return pref.getBoolean(FALL_UNLOCK, false);
    }

    public void setFallUnlock(boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(FALL_UNLOCK, value);
        editor.apply();
    }

    private String AFTER_RAIN_UNLOCK = "after_rain_unlock";

    public boolean afterRainUnlock(){
        return pref.getBoolean(AFTER_RAIN_UNLOCK, false);
    }

    public void setAfterRainUnlock(boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AFTER_RAIN_UNLOCK, value);
        editor.apply();
    }

    private String WATERFALL_UNLOCK = "waterfall_unlock";

    public boolean waterfallUnlock(){
        return pref.getBoolean(WATERFALL_UNLOCK, false);
    }

    public void setWaterfallUnlock(boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(WATERFALL_UNLOCK, value);
        editor.apply();
    }

    private String HIGHWAY_UNLOCK = "highway_unlock";

    public boolean highwayUnlock(){
        return pref.getBoolean(HIGHWAY_UNLOCK, false);
    }

    public void setHighwayUnlock(boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(HIGHWAY_UNLOCK, value);
        editor.apply();
    }

    private String LAKE_UNLOCK = "lake_unlock";

    public boolean lakeUnlock(){
        return pref.getBoolean(LAKE_UNLOCK, false);
    }

    public void setLakeUnlock(boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(LAKE_UNLOCK, value);
        editor.apply();
    }
}
