/*
 * Singleton that owns the App Center app model and publishes it through LiveData. load() parses
 * the bundled JSON into maps by id, by permission id and by category. It then merges POPULAR and
 * RECOMMENDED_FOR_YOU ids saved in preferences and posts the category map. init() schedules
 * catalog and popular-app workers and recomputes badge ids, while permission results from the
 * event bus may start the recommended-apps worker and also refresh badges. getApplicationById,
 * getAvailableApps and getAlsoLikeApps read appsById without a null check, so they need load() to
 * have run first.
 */
package com.solvidor.timetocall.apps_center.app_center_manager;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.vocalocity.Administration.R;
import com.solvidor.api.account.IAccountData;
import com.solvidor.api.account.eUserRole;
import com.solvidor.calls.notes.LanvoRixManager;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.bi.TelneLixData;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.apps_center.ValnoRiaSharedPreferences;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData.AppCenterCategory;
import com.solvidor.timetocall.apps_center.ml.AppCenterMLPopularAppsWorker;
import com.solvidor.timetocall.apps_center.ml.AppCenterMLRecommendedAppsWorker;
import com.solvidor.timetocall.apps_center.ml.MLAppNetResponse;
import com.solvidor.timetocall.apps_center.network.AOSApp;
import com.solvidor.timetocall.apps_center.network.ValnoRiaNetworkApi;
import com.solvidor.timetocall.network.AppNetworkServices;
import com.solvidor.timetocall.tour.TourAppCenterActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import account.AccountManager;
import account.ValnoRiaPermissionManager;

import app.actions.AppActionsManager;

import appcenter.AlsoLikeRetriever;

import app.events.AppSingleton;

import com.squareup.otto.Subscribe;

import app.actions2.ToggleFeatureManager;

import app.account.InfrastructureManager;

import app.cordova.callbacks.ExternalAppsRegistry;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import app.network.RetrofitFactory;

import okhttp3.ResponseBody;

import recordings.RecordingRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * App Center data manager.
 * <p>
 * Provides application data from the bundled JSON resource and shared preferences.
 * Handles ML and Own applications listing.
 */

public class AppCenterManager {

    /**
     * A permission id that can also be granted through an alternate id. isAppPermitted checks the
     * alternate only when the main id is not granted.
     */
    private static final Map<String, String> permissionAliases = Collections.singletonMap("O365", "F3");

    /**
     * Created when the class loads. Because the constructor registers with the bus, the instance
     * starts receiving events as soon as it is first touched.
     */
    private static final AppCenterManager INSTANCE = new AppCenterManager();

    /**
     * Keyed by permission id in JSON order. When two entries share a permission id, the later one
     * replaces the earlier.
     */
    public Map<String, AppCenterApplicationData> appsByPermissionId;

    /**
     * Null until importApplicationsDataFromStaticJsonFile runs; guarded reads treat null as "no
     * apps".
     */
    private Map<String, AppCenterApplicationData> appsById;
    /**
     * Reposted after the JSON import, after the ML merge and after catalog data is saved.
     * Observers always receive the same map instance.
     */
    private MutableLiveData<Map<AppCenterCategory, List<AppCenterApplicationData>>> categoriesLiveData
            = new MutableLiveData<>();
    /**
     * A ConcurrentHashMap, so it rejects null keys and values. getAppsByCategory inserts empty
     * lists for missing categories.
     */
    private Map<AppCenterCategory, List<AppCenterApplicationData>> appsByCategory;

    /**
     * Permitted app ids the user has not acknowledged, with "MAIN_BADGE" first when the tour
     * should show.
     */
    private final MutableLiveData<List<String>> appIdsLiveData = new MutableLiveData<>();
    /**
     * When true, permission notifications skip scheduling the recommended-apps worker; clean()
     * resets it.
     */
    private boolean loadRequested = false;

    private AppCenterManager() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:AppCenterManager()");
        // Registration is what routes PermissionResult events to onValnoRiaPermissionNotification.
        AppSingleton.getInstance().getBus().register(this);
    }

    /**
     * Fetches the user's apps with the bearer token and user key. On success it saves them, sends
     * MY_APPS_RECEIVED_INTENT, and hands the map to AppActionsManager and AppCenterCatalog in that
     * order.
     */
    private void loadMyApps() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:loadMyApps()");

        IAccountData accountData = InfrastructureManager.getInstance().getAccountData();

        RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
                .createService(ValnoRiaNetworkApi.class)
                .getMyApps(AppNetworkServices.BEARER_PREFIX + accountData.getAccessToken(), accountData.getUserKey())
                .enqueue(new Callback<Map<String, AOSApp>>() {
                    @Override
                    public void onResponse(@NonNull Call<Map<String, AOSApp>> call, @NonNull Response<Map<String, AOSApp>> response) {
                        // A non-2xx response is logged with its code and, when readable, its error
                        // body. Nothing is saved and no one is notified.
                        if (!response.isSuccessful()) {
                            String errorMessage = "";
                            if (response.errorBody() != null) {
                                try {
                                    // Reading the error body can throw IOException; the message
                                    // then stays empty and logging still happens.
                                    errorMessage = (" response " + response.errorBody().string());
                                } catch (IOException ignored) {
                                }
                            }
                            LoggerProvider.getLogger().logError(Logger2.LogCategory.GENERAL,
                                    "AppCenterManager:loadMyApps:failure error "
                                            + response.code()
                                            + errorMessage);
                        } else {
                            Map<String, AOSApp> responses = response.body();
                            // A successful response can still carry no body, which gives null
                            // here; stop before saving or notifying.
                            if (responses == null) {
                                LoggerProvider.getLogger().logError(Logger2.LogCategory.GENERAL,
                                        "AppCenterManager:loadMyApps:failure apps null");
                                return;
                            }
                            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                                    "AppCenterManager:loadMyApps:success");
                            ValnoRiaSharedPreferences.getInstance().saveMyApps(responses);

                            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(SolvidorMobile.getInstance());
                            lbm.sendBroadcast(new Intent("MY_APPS_RECEIVED_INTENT"));
                            AppActionsManager.INSTANCE.onAppsReceived(responses);
                            AppCenterCatalog.Companion.getInstance().configureApps(responses,
                                    SolvidorMobile.getInstance().getApplicationContext(),
                                    ExternalAppsRegistry.Companion.getInstance());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Map<String, AOSApp>> call, @NonNull Throwable t) {
                        // Transport or conversion failures are only logged; nothing schedules a
                        // retry here.
                        LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.GENERAL,
                                "AppCenterManager:loadMyApps:network failure - ", t);
                    }
                });
    }

    /**
     * Runs the popular-apps worker once a network is connected. REPLACE under a fixed unique name
     * cancels any pending or running request of that name, so repeated calls leave one. The tag
     * lets cancelWorkers stop it.
     */
    private void loadPopularApps() {
        LoggerProvider.getLogger().logMessage("AppCenterManager:loadPopularApps()");
        Constraints constraints =
                new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest workRequest = (new OneTimeWorkRequest.Builder(AppCenterMLPopularAppsWorker.class))
                .setConstraints(constraints).addTag("APP_CENTER_WORKERS_TAG").build();

        WorkManager.getInstance(SolvidorMobile.getInstance().getApplicationContext())
                .beginUniqueWork("AppCenterMLPopularAppsWorker",
                        ExistingWorkPolicy.REPLACE, workRequest)
                .enqueue();
    }

    /**
     * Sends a request for appId on behalf of userId in the current account. The outcome goes only
     * to the caller's callback.
     */
    public static void requestApp(@NonNull String userId, @NonNull String appId, Callback<ResponseBody> callback) {
        IAccountData data = InfrastructureManager.getInstance().getAccountData();
        RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
                .createService(ValnoRiaNetworkApi.class)
                .requestThisApp(String.format("bearer %s", data.getAccessToken()),
                        data.getAccountId(), userId, appId).enqueue(callback);
    }

    /**
     * Replaces the category's list with the apps whose ids are known, in set iteration order, and
     * appends the category to each such app's own array. Example: ids {"CRM","X"} with X unknown
     * gives [CRM app], and CRM's categories gain this category. A null set leaves the existing
     * list untouched.
     */
    private void addAppsToCategory(Set<String> appsIds, AppCenterCategory category) {
        List<AppCenterApplicationData> apps = new ArrayList<>();
        if (appsIds != null) {
            for (String id : appsIds) {
                AppCenterApplicationData app = appsById.get(id);
                if (app != null) {
                    apps.add(app);
                    // copyOf makes the array one longer with a null last slot, which the next line
                    // fills.
                    app.appCenterCategories = Arrays.copyOf(app.appCenterCategories,
                            app.appCenterCategories.length + 1);
                    app.appCenterCategories[app.appCenterCategories.length - 1] = category;
                }
            }
            appsByCategory.put(category, apps);
        }
    }

    /**
     * On first use, when no acknowledged set is stored yet, every currently permitted app is saved
     * as acknowledged and no badge list is posted. Later calls post the permitted ids missing from
     * that set. postValue lets this run off the main thread.
     */
    private void updateBadgeAppIds() {
        Collection<AppCenterApplicationData> permittedApps = getPermittedApps();
        Set<String> acknowledgedApps = ValnoRiaPermissionManager.getAcknowledgedApps();
        if (acknowledgedApps == null && permittedApps.size() > 0) {
            Set<String> appsIds = new HashSet<>(permittedApps.size());
            for (AppCenterApplicationData app : permittedApps) {
                appsIds.add(app.appId);
            }
            ValnoRiaPermissionManager.saveAcknowledgedApps(appsIds);
        } else {
            List<String> badgeAppIds = new ArrayList<>();
            if (TourAppCenterActivity.shouldShowTour(SolvidorMobile.getInstance())) {
                badgeAppIds.add("MAIN_BADGE");
            }
            for (AppCenterApplicationData app : permittedApps) {
                if (!acknowledgedApps.contains(app.appId)) {
                    badgeAppIds.add(app.appId);
                }
            }
            appIdsLiveData.postValue(badgeAppIds);
        }
    }

    /**
     * Appends the app to the list of each of its categories, creating a list the first time a
     * category is seen.
     */
    private void addToCategoryMap(Map<AppCenterCategory, List<AppCenterApplicationData>> categoriesMap,
                                  AppCenterApplicationData appData) {
        for (AppCenterCategory appCategory : appData.getAppCenterCategories()) {
            List<AppCenterApplicationData> apps = categoriesMap.get(appCategory);
            if (apps == null) {
                apps = new ArrayList<>();
                categoriesMap.put(appCategory, apps);
            }

            apps.add(appData);
        }
    }

    /**
     * Schedules CatalogRequestWorker when connected. The same REPLACE rule under a unique name
     * keeps at most one catalog request queued.
     */
    private void executeCatalogApi() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:executeCatalogApi()");
        Constraints constraints =
                new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest workRequest = (new OneTimeWorkRequest.Builder(CatalogRequestWorker.class))
                .setConstraints(constraints).addTag("APP_CENTER_WORKERS_TAG").build();

        WorkManager.getInstance(SolvidorMobile.getInstance().getApplicationContext())
                .beginUniqueWork("CATALOG_API_WORKER",
                        ExistingWorkPolicy.REPLACE, workRequest)
                .enqueue();
    }

    public static AppCenterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new list in input order; the input list is not changed.
     */
    private List<AppCenterApplicationData> filterAvailableInLocale(List<AppCenterApplicationData> apps) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:getAvailableInLocale()");
        List<AppCenterApplicationData> appsAvailable = new ArrayList<>();
        for (AppCenterApplicationData app : apps) {
            if (app.isAvailableInLocale()) {
                appsAvailable.add(app);
            }
        }
        return appsAvailable;
    }

    /**
     * Used by createRandomApplications when only unpermitted apps should be picked.
     */
    private List<AppCenterApplicationData> getUnPermittedApps() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:getUnPermittedApps()");
        List<AppCenterApplicationData> apps = new ArrayList<>();
        for (AppCenterApplicationData app : appsById.values()) {
            if (!isAppPermitted(app.appId)) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Rebuilds all three maps from the raw resource. Any POPULAR or RECOMMENDED_FOR_YOU lists
     * merged earlier are dropped until loadMLDataFromSharedPref runs again, which load() does
     * next.
     */
    private void importApplicationsDataFromStaticJsonFile() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:importApplicationsDataFromStaticJsonFile()");
        Resources resources = SolvidorMobile.getInstance().getResources();
        InputStream jsonFileRawStream = resources.openRawResource(R.raw.app_center_applications_data);
        InputStreamReader inputStreamReader = new InputStreamReader(jsonFileRawStream);
        Gson gson =  new Gson();
        AppCenterApplications appCenterApplications = gson.fromJson(inputStreamReader, AppCenterApplications.class);

        // The maps are sized to the JSON entry count. LinkedHashMap keeps JSON order for later
        // iteration over apps.
        appsById = new LinkedHashMap<>(appCenterApplications.applications.length);
        appsByPermissionId = new LinkedHashMap<>(appCenterApplications.applications.length);
        appsByCategory = new ConcurrentHashMap<>();

        AccountManager.getInstance().getSession().getUserLocale(IAccountData.eLocaleType.NONE_NUMBERS);

        for (AppCenterApplicationData appData : appCenterApplications.applications) {
            // 1. Create applications maps by ID and by permission ID
            appsById.put(appData.appId, appData);
            appsByPermissionId.put(appData.permissionId, appData);

            // 2. Create categories map
            addToCategoryMap(appsByCategory, appData);
        }

        // Posts the static categories before the ML merge, so observers may get two updates during
        // load().
        categoriesLiveData.postValue(appsByCategory);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:importApplicationsDataFromStaticJsonFile() finished");
    }

    /**
     * Stops later permission notifications from scheduling the recommended-apps worker until
     * clean() is called.
     */
    public void markLoadRequested() {
        loadRequested = true;
    }

    /**
     * Cancels every worker scheduled here, since the popular, catalog and recommended requests all
     * carry this tag.
     */
    public void cancelWorkers() {
        WorkManager.getInstance(SolvidorMobile.getInstance().getApplicationContext())
                .cancelAllWorkByTag("APP_CENTER_WORKERS_TAG");
    }

    /**
     * Before load(), isAppPermitted returns false, so only loadMyApps runs then.
     */
    public void syncUserData() {

        if (isAppPermitted("NOTES")) {
            LanvoRixManager.getInstance().syncLanvoRix();
        }

        if (isAppPermitted("On-Demand Call Recording")) {
            RecordingRepository.getInstance().syncRecordings();
        }

        loadMyApps();
    }

    /**
     * Stores the entries where AppCenterApplicationData's modal and price getters read them. It
     * then reposts the unchanged category map so observers redraw with the new text.
     */
    void updateApplicationDataWithCatalogData(@NonNull CatalogData[] catalogDataEntries) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:updateApplicationDataWithCatalogData() catalog size = " + catalogDataEntries.length);
        ValnoRiaSharedPreferences.getInstance().saveCatalogData(catalogDataEntries);

        // send catalog live data
        categoriesLiveData.postValue(appsByCategory);
    }

    /**
     * Acknowledging first means the recomputed badge list no longer contains this id.
     */
    public void markAppSeen(@NonNull String appId) {
        ValnoRiaPermissionManager.acknowledgeApp(appId);
        updateBadgeAppIds();
    }

    public void refreshAvailableApps() {
        // Update badge apps
        updateBadgeAppIds();
    }

    /**
     * Clears all preferences and removes only the ML categories; categories from the JSON stay.
     * Resetting loadRequested lets the next permission notification schedule the recommended
     * worker again.
     */
    public void clean() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:clean()");
        ValnoRiaSharedPreferences.getInstance().clearAll();

        if (appsByCategory != null) {
            appsByCategory.remove(AppCenterCategory.POPULAR);
            appsByCategory.remove(AppCenterCategory.RECOMMENDED_FOR_YOU);
        }
        loadRequested = false;
    }


    /**
     * Returns null before load(). With more candidates than requested it picks distinct ids at
     * random; otherwise it returns every candidate. Example: 5 candidates and a count of 3 give 3
     * distinct ids, while a count of 5 gives all 5.
     */
    public Set<String> createRandomApplications(int appsCountToCreate, boolean insertUnseenOnly) {
        LoggerProvider.getLogger().logMessage("AppCenterManager:createRandomApplications - appsCountToCreate - " + appsCountToCreate);

        Random random = new Random();
        Set<String> randomAppsIds = null;
        if (appsById != null) {
            randomAppsIds = new HashSet<>();
            Collection<AppCenterApplicationData> availableApps = appsById.values();
            AppCenterApplicationData[] appsToChooseFrom = availableApps.toArray(new AppCenterApplicationData[0]);
            if (insertUnseenOnly)
                appsToChooseFrom = getUnPermittedApps().toArray(new AppCenterApplicationData[0]);
            if (appsToChooseFrom.length > appsCountToCreate) {
                for (int i = 0; i < appsCountToCreate; i++) {
                    // Random application per iteration
                    int randomIndex;
                    // Redraws until an unused id comes up. This ends because the count is below
                    // the candidate count, so unused ids always remain.
                    do {
                        // Avoid application duplications.
                        randomIndex = random.nextInt(appsToChooseFrom.length);
                    } while (randomAppsIds.contains(appsToChooseFrom[randomIndex].getAppId()));

                    randomAppsIds.add(appsToChooseFrom[randomIndex].getAppId());
                }
            } else {
                for (AppCenterApplicationData app : appsToChooseFrom) {
                    randomAppsIds.add(app.appId);
                }
            }
        }
        return randomAppsIds;
    }

    /**
     * Checks the saved my-apps ids, not the per-app seen flag set through
     * AppCenterApplicationData.setAppSeen.
     */
    public boolean isAppSeen(String appId) {
        Set<String> myApps = ValnoRiaSharedPreferences.getInstance().getMyAppsIds();
        return myApps != null && myApps.contains(appId);
    }

    /**
     * Maps ML names to known, locale-available apps, then pads or trims to three. Example: ML
     * yields one app A, and recommended is [A, B, C]; A is skipped as a duplicate by appId, giving
     * [A, B, C].
     */
    public List<AppCenterApplicationData> getAlsoLikeApps(String appId) {
        LoggerProvider.getLogger().logMessage("AppCenterManager:getAlsoLikeApps() appId = " + appId);

        List<AppCenterApplicationData> alsoLikeApps = new ArrayList<>();

        MLAppNetResponse[] appsResponse = AlsoLikeRetriever.getAlsoLikeApps(appId);

        if (appsResponse != null && appsResponse.length > 0) {
            for (MLAppNetResponse currentResponse : appsResponse) {
                AppCenterApplicationData app = appsById.get(currentResponse.getName());
                if (app != null && app.isAvailableInLocale()) {
                    alsoLikeApps.add(app);
                }
            }
        }
        //fill up remaining indexes with recommended
        if (alsoLikeApps.size() < 3) {
            // These recommended apps are already locale-filtered by getAppsByCategory.
            List<AppCenterApplicationData> recommendedCategory = getAppsByCategory(AppCenterCategory.RECOMMENDED_FOR_YOU);
            if (recommendedCategory != null && recommendedCategory.size() > 0) {
                int fillTo = 0;
                while (fillTo < recommendedCategory.size() && alsoLikeApps.size() < 3) {
                    AppCenterApplicationData current = recommendedCategory.get(fillTo);
                    if (!alsoLikeApps.contains(current)) {
                        alsoLikeApps.add(current);
                    }
                    fillTo++;
                }
            }
        } else if (alsoLikeApps.size() > 3) {
            // subList returns a view backed by the longer list, not a copy.
            alsoLikeApps = alsoLikeApps.subList(0, 3);
        }

        return alsoLikeApps;
    }

    @Nullable
    public AOSApp getAosApp(String app_id) {
        return ValnoRiaSharedPreferences.getInstance().getApp(app_id);
    }

    /**
     * Returns null for an id that is not in the JSON.
     */
    public AppCenterApplicationData getApplicationById(@NonNull String appId) {
        return appsById.get(appId);
    }

    @Nullable
    public AppCenterApplicationData getApplicationByPermissionId(@NonNull String permissionId) {
        return appsByPermissionId.get(permissionId);
    }

    public MutableLiveData<Map<AppCenterCategory, List<AppCenterApplicationData>>> getCategoriesLiveData() {
        return categoriesLiveData;
    }

    /**
     * A missing category gets an empty list stored in the map. The result is always a new filtered
     * list, so changing it does not change the map.
     */
    public List<AppCenterApplicationData> getAppsByCategory(AppCenterCategory category) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:getAppsByCategory()");
        List<AppCenterApplicationData> categoryApps;
        if (appsByCategory != null) {
            categoryApps = appsByCategory.get(category);
            if (categoryApps == null) {
                categoryApps = new ArrayList<>();
                appsByCategory.put(category, categoryApps);
            }
        } else {
            categoryApps = new ArrayList<>();
        }
        return filterAvailableInLocale(categoryApps);
    }

    /**
     * A HashMap, so the JSON order is not kept.
     */
    public Map<String, AppCenterApplicationData> getAvailableApps() {
        Map<String, AppCenterApplicationData> appsInLocale = new HashMap<>();
        for (String appId : appsById.keySet()) {
            AppCenterApplicationData app = appsById.get(appId);
            if (app.isAvailableInLocale()) {
                appsInLocale.put(appId, app);
            }
        }
        return appsInLocale;
    }


    /**
     * Error results are ignored. Otherwise it may schedule the recommended worker, then always
     * recomputes badges from the new permissions.
     */
    @Subscribe
    public void onValnoRiaPermissionNotification(ValnoRiaPermissionManager.PermissionResult permissionNotification) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaManager:onValnoRiaPermissionNotification invoked. valnoRiaPermissionNotification = " + permissionNotification);

        if (permissionNotification.isError()) {
            return;
        }

        if (!loadRequested) {
            // Start MLRecommendedAppsWorker worker.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest recommendedWorkObj = (new OneTimeWorkRequest.Builder(AppCenterMLRecommendedAppsWorker.class))
                    .setConstraints(constraints).addTag("APP_CENTER_WORKERS_TAG").build();
            WorkManager.getInstance(SolvidorMobile.getInstance().getApplicationContext()).beginUniqueWork("AppCenterMLRecommendedAppsWorker", ExistingWorkPolicy.REPLACE, recommendedWorkObj).enqueue();
        }

        updateBadgeAppIds();
    }

    public MutableLiveData<List<String>> getAppIdsLiveData() {
        return appIdsLiveData;
    }

    public List<AppCenterApplicationData> getPermittedApps() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:getPermittedApps()");
        List<AppCenterApplicationData> apps = new ArrayList<>();
        if (appsById != null) {
            for (AppCenterApplicationData app : appsById.values()) {
                if (isAppPermitted(app.appId)) {
                    apps.add(app);
                }
            }
        }
        return apps;
    }

    /**
     * Unknown ids are false. "Business Number Inbox" also needs an empty inbox override and an
     * inbox list that is null or non-empty. Example: permitted, no override, and an empty inbox
     * list gives false.
     */
    public boolean isAppPermitted(@NonNull String appId) {
        boolean isPermitted = false;
        // Starts true so the inbox condition gates only that one app.
        boolean isBusinessNumberEnabled = true;
        AppCenterApplicationData app = (appsById != null) ? appsById.get(appId) : null;
        if (app == null) {
            return false;
        }

        String permissionId = app.getPermissionId();
        isPermitted = ValnoRiaPermissionManager.getAppPermission(permissionId);

        if (!isPermitted && permissionAliases.containsKey(permissionId)) {
            isPermitted |= ValnoRiaPermissionManager.getAppPermission(permissionAliases.get(permissionId));
        }

        if (app.getAppId().equals("Business Number Inbox")) {
            List<TelneLixData> telneLixNumbers = MessagingManager.getInstance().getGroupCache().getInboxes();
            isBusinessNumberEnabled = TextUtils.isEmpty(AccountManager.getInstance().getSession().getInboxOverride()) &&
                    (telneLixNumbers == null || !telneLixNumbers.isEmpty());
        }

        return isPermitted && isBusinessNumberEnabled;
    }

    /**
     * Reads application data from the bundled JSON resource.
     * Read application usage ML data from shared preferences.
     */
    public void load() {
        // The import must come first, because the ML merge reads appsById and appsByCategory and
        // does nothing while the category map is null.
        importApplicationsDataFromStaticJsonFile();

        loadMLDataFromSharedPref();
        AppActionsManager.INSTANCE.restoreSavedApps();
    }


    /**
     * Only schedules the workers and does not wait for them, so badges here reflect the
     * permissions already known.
     */
    public void init() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "AppCenterManager:init()");

        //1. Provide the app center data with Catalog data
        executeCatalogApi();

        //2. Load fresh popular app list
        loadPopularApps();

        //3. Updates badges data
        updateBadgeAppIds();
    }

    public boolean isAdminRole() {
        return eUserRole.ACCOUNT_ADMIN.equals(AccountManager.getInstance().getSession().getUserRole()) ||
                eUserRole.ACCOUNT_SUPER_USER.equals(AccountManager.getInstance().getSession().getUserRole());
    }

    public boolean isAppCenterEnabled() {
        return ToggleFeatureManager.INSTANCE.isFeatureEnabled("app-center", false);
    }

    /**
     * Does nothing before the JSON import. Each call appends the ML categories to the matching
     * apps again.
     */
    public void loadMLDataFromSharedPref() {
        if (appsByCategory != null) {
            LoggerProvider.getLogger().logMessage("AppCenterManager:loadMLDataFromSharedPref()");
            // Read data usage data
            Set<String> popularApps = ValnoRiaSharedPreferences.getInstance().getPopularAppsIds();
            Set<String> recommendedApps = ValnoRiaSharedPreferences.getInstance().getRecommendedAppsIds();
            addAppsToCategory(popularApps, AppCenterCategory.POPULAR);
            addAppsToCategory(recommendedApps, AppCenterCategory.RECOMMENDED_FOR_YOU);

            // send ML live data
            categoriesLiveData.postValue(appsByCategory);
        }
    }

    /**
     * Root shape of the bundled JSON: a single applications array, filled by Gson.
     */
    class AppCenterApplications {
        AppCenterApplicationData[] applications;
    }
}
