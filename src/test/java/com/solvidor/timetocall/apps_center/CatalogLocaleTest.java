package com.solvidor.timetocall.apps_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;
import com.solvidor.timetocall.apps_center.app_center_manager.CatalogData;
import com.solvidor.timetocall.apps_center.network.ValnoRiaNetworkApi;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;

import app.network.RetrofitFactory;
import stubserver.AppCenterHandlers;

@RunWith(RobolectricTestRunner.class)
public class CatalogLocaleTest extends JobTestBase
{
    private static AppCenterApplicationData bundledApp(String appId)
    {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.app_center_applications_data))).getAsJsonObject();
        for (JsonElement app : data.getAsJsonArray("applications"))
        {
            if (app.getAsJsonObject().get("appId").getAsString().equals(appId))
            {
                return new Gson().fromJson(app, AppCenterApplicationData.class);
            }
        }
        throw new AssertionError(appId);
    }

    @Test
    public void onlyTheAppsTheCatalogListsForTheLocaleAreAvailable() throws Exception
    {
        server.store.list(AppCenterHandlers.CATALOG).clear();
        server.store.list(AppCenterHandlers.CATALOG).add(JsonParser.parseString("{\"name\":\"CRM Connect\",\"price\":\"5 USD\","
                + "\"locales\":[\"en_US\"],\"uiFeatures\":{\"modalDescription\":\"d\",\"modalFeatures\":\"f\",\"modalOverview\":\"o\"}}"));
        server.store.list(AppCenterHandlers.CATALOG).add(JsonParser.parseString("{\"name\":\"Business Number Inbox\",\"price\":\"4 GBP\","
                + "\"locales\":[\"en_GB\"],\"uiFeatures\":{\"modalDescription\":\"d\",\"modalFeatures\":\"f\",\"modalOverview\":\"o\"}}"));
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");

        CatalogData[] catalog = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(ValnoRiaNetworkApi.class)
                .catalogApi("bearer token", "en_US").execute().body();
        ValnoRiaSharedPreferences.getInstance().saveCatalogData(catalog);

        AppCenterApplicationData crm = bundledApp("CRM Connect");
        assertTrue(crm.isAvailableInLocale());
        assertEquals("5 USD", crm.getPrice());
        assertFalse(bundledApp("Business Number Inbox").isAvailableInLocale());
        // A free app needs no catalog entry.
        assertTrue(bundledApp("NOTES").isAvailableInLocale());
    }
}
