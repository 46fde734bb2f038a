/*
 * Keeps app center data in one private SharedPreferences file. It holds per-app catalog strings,
 * per-app "seen" flags, id sets for the my-apps, popular and recommended lists, and each my-apps
 * entry serialized to JSON with Gson. Per-app keys come from buildKey as a prefix, an underscore
 * and the app name. Serialized apps, however, are stored under their bare id, so an app id must
 * not equal one of the fixed key names or a built key. Every write uses apply(), which updates
 * memory at once and writes to disk asynchronously.
 */
package com.solvidor.timetocall.apps_center;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.apps_center.app_center_manager.CatalogData;
import com.solvidor.timetocall.apps_center.network.AOSApp;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * Singleton over one private SharedPreferences file, fetched from SolvidorMobile on every call.
 */
public class ValnoRiaSharedPreferences {
    /**
     * This is the name of the preferences file, not a key inside it.
     */
    private static final String SHARED_PREFERENCES_KEY = "APPS_CENTER_SHARED_PREFERENCES";
    private static ValnoRiaSharedPreferences instance;
    private static final Object lock = new Object();

    private static final String MY_APPS_KEY = "MY_APPS_KEY";
    private static final String POPULAR_APPS_KEY = "POPULAR_APPS_KEY";
    private static final String RECOMMENDED_APPS_KEY = "RECOMMENDED_APPS_KEY";
    private static final String APPS_IN_LOCALE = "APPS_IN_LOCALE";
    private static final String APP_DATA_SEEN = "APP_DATA_SEEN";

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static ValnoRiaSharedPreferences getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ValnoRiaSharedPreferences();
                }
            }
        }
        return instance;
    }

    /**
     * For example, prefKey "APP_DATA_SEEN" and appName "Notes" give "APP_DATA_SEEN_Notes".
     */
    private String buildKey(String prefKey, String appName) {
        return prefKey + '_' + appName;
    }

    /**
     * Each constant's string is the key prefix for one catalog field, stored once per app.
     */
    public enum CatalogDataAttribute {
        APP_CATALOG_DATA_PRICE("APP_CATALOG_DATA_PRICE"),
        APP_CATALOG_DATA_MODAL_DESCRIPTION("APP_CATALOG_DATA_MODAL_DESCRIPTION"),
        APP_CATALOG_DATA_MODAL_OVERVIEW("APP_CATALOG_DATA_MODAL_OVERVIEW"),
        APP_CATALOG_DATA_MODAL_FEATURES("APP_CATALOG_DATA_MODAL_FEATURES");

        String name;
        CatalogDataAttribute(String name) {this.name = name;}
        public String getName() { return name; }
    }

    private ValnoRiaSharedPreferences() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "ValnoRiaSharedPreferences:ValnoRiaSharedPreferences()");
    }

    private SharedPreferences getPreferences() {
        return SolvidorMobile.getInstance().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the file, including the id sets, catalog strings, seen flags and
     * serialized apps.
     */
    public void clearAll() {
        getPreferences().edit().clear().apply();
    }

    public String getCatalogValue(CatalogDataAttribute attribute, String appName) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "ValnoRiaSharedPreferences:getAppCatalogDataByAttribute() appCatalogDataAttribute = " + attribute + "appId = " + appName);
        // A missing entry reads as an empty string, not null.
        return getPreferences().getString(buildKey(attribute.getName(), appName), "");
    }

    /**
     * All puts go through one editor and a single apply(). Entries with a null name are skipped.
     * Duplicate names are overwritten by the later entry. A null getUiFeatures() throws before
     * apply(), so nothing from the batch is saved. Catalog keys for apps that are absent from the
     * array remain in the file; only the APPS_IN_LOCALE set is replaced as a whole.
     */
    public void saveCatalogData(CatalogData[] catalogDataArray) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "ValnoRiaSharedPreferences:saveApplicationsCatalogData()");
        Set<String> appsInLocale = new HashSet<>();
        SharedPreferences.Editor editor = getPreferences().edit();

        for (CatalogData catalogData : catalogDataArray) {
            if (catalogData.getName() != null) {
                appsInLocale.add(catalogData.getName());
                editor.putString(buildKey(CatalogDataAttribute.APP_CATALOG_DATA_PRICE.getName(), catalogData.getName()), catalogData.getPrice());
                editor.putString(buildKey(CatalogDataAttribute.APP_CATALOG_DATA_MODAL_DESCRIPTION.getName(), catalogData.getName()), catalogData.getUiFeatures().getModalDescription());
                editor.putString(buildKey(CatalogDataAttribute.APP_CATALOG_DATA_MODAL_FEATURES.getName(), catalogData.getName()), catalogData.getUiFeatures().getModalFeatures());
                editor.putString(buildKey(CatalogDataAttribute.APP_CATALOG_DATA_MODAL_OVERVIEW.getName(), catalogData.getName()), catalogData.getUiFeatures().getModalOverview());
            }
        }

        editor.putStringSet(APPS_IN_LOCALE, appsInLocale);
        editor.apply();
    }

    public Set<String> getAppsInLocale() {
        // Returns null, not an empty set, until saveCatalogData has run.
        return getPreferences().getStringSet(APPS_IN_LOCALE, null);
    }

    public @Nullable AOSApp getApp(String appId) {
        String serialized = getPreferences().getString(appId, null);
        // When the id is missing, serialized is null and Gson returns null, which is why the
        // method is @Nullable.
        return new Gson().fromJson(serialized, AOSApp.class);
    }

    public Set<String> getMyAppsIds() {
        // Returns null until saveMyApps has run, and the popular and recommended getters behave
        // the same way for their own save methods.
        return getPreferences().getStringSet(MY_APPS_KEY, null);
    }

    public Set<String> getPopularAppsIds() {
        return getPreferences().getStringSet(POPULAR_APPS_KEY, null);
    }

    public Set<String> getRecommendedAppsIds() {
        return getPreferences().getStringSet(RECOMMENDED_APPS_KEY, null);
    }

    private void saveApp(String appId, AOSApp app) {
        getPreferences().edit().putString(appId, new Gson().toJson(app)).apply();
    }

    /**
     * The id set and each app are written with separate apply() calls, one per app. Ids dropped
     * from the map keep their old JSON entry under the bare id.
     */
    public void saveMyApps(Map<String, AOSApp> myAppsMap) {
        getPreferences().edit().putStringSet(MY_APPS_KEY, myAppsMap.keySet()).apply();
        myAppsMap.forEach(this::saveApp);
    }

    public void savePopularApps(Set<String> popularAppsId) {
        getPreferences().edit().putStringSet(POPULAR_APPS_KEY, popularAppsId).apply();
    }

    public void saveRecommendedApps(Set<String> recommendedAppsIdSet) {
        getPreferences().edit().putStringSet(RECOMMENDED_APPS_KEY, recommendedAppsIdSet).apply();
    }

    public boolean hasSeenApp(String appName) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "ValnoRiaSharedPreferences:getAppDataHasSeen() appId = " + appName);
        // Defaults to false, so any app never passed to setAppSeen counts as unseen.
        return getPreferences().getBoolean(buildKey(APP_DATA_SEEN, appName), false);
    }

    public void setAppSeen(String appName) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "ValnoRiaSharedPreferences:setAppDataSeen() appId = " + appName);
        getPreferences().edit().putBoolean(buildKey(APP_DATA_SEEN, appName), true).apply();
    }
}
