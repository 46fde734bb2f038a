/*
 * Holds one catalog entry: an app name, a price and nested modal texts. Fields are package-private
 * with getters only, so values come from JSON parsing.
 */
package com.solvidor.timetocall.apps_center.app_center_manager;

/**
 * One catalog entry as parsed from JSON; the manager saves these through
 * ValnoRiaSharedPreferences.saveCatalogData.
 */
public class CatalogData {

    /**
     * Groups the three modal texts that AppCenterApplicationData later reads back per app.
     */
    public class CatalogDataUiFeatures {
        String modalDescription;
        String modalFeatures;
        String modalOverview;

        public String getModalDescription() {
            return modalDescription;
        }

        public String getModalFeatures() {
            return modalFeatures;
        }

        public String getModalOverview() {
            return modalOverview;
        }
    }

    String name;
    String price;
    CatalogDataUiFeatures uiFeatures;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public CatalogDataUiFeatures getUiFeatures() {
        return uiFeatures;
    }
}
