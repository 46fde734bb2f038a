/*
 * Holds one App Center app entry: its id, texts, icon names, categories, permission id and media
 * links, with fields filled straight from the bundled JSON by AppCenterManager. Icon names are
 * turned into drawable resource ids at call time. Description, overview, features, price and seen
 * state are not stored on the object; each call reads them from ValnoRiaSharedPreferences, keyed
 * by appId. Equality and hashing use appId alone, so list lookups treat two instances with the
 * same id as one app.
 */
package com.solvidor.timetocall.apps_center.app_center_manager;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvidor.timetocall.apps_center.ValnoRiaSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AppCenterApplicationData {

    /**
     * App ids that pass isAvailableInLocale even when they are missing from the saved locale set.
     */
    private static final List<String> freeApps = new ArrayList<String>() {
        {
            add("NOTES");
        }
    };

    /**
     * Categories come from the static JSON, and AppCenterManager appends POPULAR and
     * RECOMMENDED_FOR_YOU at runtime from saved ML data.
     */
    public enum AppCenterCategory {
        RECOMMENDED_FOR_YOU, POPULAR, NEW, PRODUCTIVITY, COSTUMER_ENGAGEMENT, CRM,
        EXTENSION, YOU_MAY_ALSO_LIKE
    }

    /**
     * Fields are package-private and have no setters, so values come from JSON parsing.
     * AppCenterManager writes appCenterCategories directly.
     */
    String appId;
    String title;
    String subTitle;
    String galleryIconName;
    String cardIconName;
    /**
     * AppCenterManager grows this array by one slot each time it adds the app to an ML category.
     */
    AppCenterCategory[] appCenterCategories;
    String requestAppId;
    String permissionId;
    boolean appUi;
    List<String> photoUrls;
    List<String> videoUrls;
    String purchaseDeepLinkProductLink;
    String purchaseDeepLinkProductType;

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public AppCenterCategory[] getAppCenterCategories() {
        return appCenterCategories;
    }

    public boolean isAppUi() {
        return appUi;
    }

    @DrawableRes
    private int getDrawableResId(@NonNull Context context, String resourceName) {
        // getIdentifier looks the name up among the app package's drawables and returns 0 when no
        // such drawable exists, so callers must treat 0 as "no icon".
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    @DrawableRes
    public int getCardIconResId(@NonNull Context context) {
        return getDrawableResId(context, cardIconName);
    }

    public String getGalleryIconName() {

        return galleryIconName;
    }

    @DrawableRes
    public int getGalleryIconResId(@NonNull Context context) {
        return getDrawableResId(context, galleryIconName);
    }

    public String getPurchaseDeepLinkUrl() {
        // Fills the two placeholders with product link and product type in that order; a null
        // field is formatted as the text "null".
        String url = String.format("https://apps.example//preload.html?admin&productName=%s&productType=%s"
                , purchaseDeepLinkProductLink, purchaseDeepLinkProductType);
        return url;
    }

    public String getRequestAppId() {
        return requestAppId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * Get modal window description
     *
     * @return description
     */
    public String getModalDescription() {
        // Reads from the catalog entries that
        // AppCenterManager.updateApplicationDataWithCatalogData saved, so this stays empty or
        // stale until a catalog response arrives.
        return ValnoRiaSharedPreferences.getInstance().getCatalogValue(
                ValnoRiaSharedPreferences.CatalogDataAttribute.APP_CATALOG_DATA_MODAL_DESCRIPTION,
                appId);
    }

    /**
     * Get Modal window Overview data
     *
     * @return overview
     */
    public String getModalOverview() {
        return ValnoRiaSharedPreferences.getInstance().getCatalogValue(
                ValnoRiaSharedPreferences.CatalogDataAttribute.APP_CATALOG_DATA_MODAL_OVERVIEW,
                appId);
    }

    /**
     * Get Modal window Features data
     *
     * @return features
     */
    public String getModalFeatures() {
        return ValnoRiaSharedPreferences.getInstance().getCatalogValue(
                ValnoRiaSharedPreferences.CatalogDataAttribute.APP_CATALOG_DATA_MODAL_FEATURES,
                appId);
    }

    /**
     * Get price data
     *
     * @return app price
     */
    public String getPrice() {
        return ValnoRiaSharedPreferences.getInstance().getCatalogValue(
                ValnoRiaSharedPreferences.CatalogDataAttribute.APP_CATALOG_DATA_PRICE,
                appId);
    }

    public List<String> getPhotoUrls() {
        return this.photoUrls;
    }

    public List<String> getVideoUrls() {
        return videoUrls;
    }

    /**
     * Set Application seen
     */
    public void setAppSeen() {
        // Persists seen state in preferences by appId, so every instance with this id reports it
        // through isAppSeen.
        ValnoRiaSharedPreferences.getInstance().setAppSeen(appId);
    }

    /**
     * Check if application is seen by user
     *
     * @return true - application is seen by user, otherwise false
     */
    public boolean isAppSeen() {
        return ValnoRiaSharedPreferences.getInstance().hasSeenApp(appId);
    }


    /**
     * A null locale set makes only the freeApps entries available. For example, with a saved set
     * {"CRM"}, "CRM" is true, "NOTES" is true through freeApps, and any other id is false.
     */
    public boolean isAvailableInLocale() {
        Set<String> appsInLocale = ValnoRiaSharedPreferences.getInstance().getAppsInLocale();
        return (appsInLocale != null && appsInLocale.contains(appId)) || freeApps.contains(appId);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof AppCenterApplicationData)) {
            return false;
        }

        AppCenterApplicationData second = (AppCenterApplicationData)obj;

        // Only appId is compared. This is what lets contains() in AppCenterManager.getAlsoLikeApps
        // skip an app already chosen.
        return second.appId.equals(appId);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing appId alone, and gives 0 when appId is null.
        return appId != null ? appId.hashCode() : 0;
    }
}
