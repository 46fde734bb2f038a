/*
 * Builds an in-memory index of which locally stored web apps can appear in the apps view, the
 * in-call view and the call log view. load gathers the shared singletons and calls
 * configureFromPreferences, which reads the user's saved apps when the remote flag allows.
 * configureApps then checks each view's relative path against the directory names found on disk or
 * in the bundled assets. Paths that pass are stored in appLocations, which the lookup methods read
 * later, so they return nothing until a configure call has run.
 */
package com.solvidor.timetocall.apps_center.app_center_manager

import android.content.Context
import com.solvidor.timetocall.SolvidorMobile
import com.solvidor.timetocall.apps_center.ValnoRiaSharedPreferences
import com.solvidor.timetocall.apps_center.network.AOSApp
import app.logging.LoggerProvider
import app.cordova.callbacks.ExternalAppsRegistry
import remoteconfig.RemoteConfigManager
import java.io.File
import java.io.IOException

/**
 * Open, so getAppsForLocation and getRelativePath can be overridden.
 */
internal open class AppCenterCatalog {

    /**
     * Maps appId to each location's relative path, e.g. "a1" -> {APPS_VIEW: "notes/index.html"}.
     * Only configureView adds entries and nothing here removes them, so repeated configure calls
     * add to or overwrite earlier results.
     */
    val appLocations: MutableMap<String, MutableMap<AppLocation, String>> = mutableMapOf()
    private var assetDirNames: Set<String>? = null

    /**
     * A null app or one without an appId is skipped. Each of the three views is checked on its
     * own, so an app can be registered for some locations and not others.
     */
    private fun configureAppViews(app: AOSApp?, context: Context, mfo: ExternalAppsRegistry) {
        if (app != null) {
            val appId = app.appId ?: return
            val appsViewPath = app.plugins?.appsView?.mobileUiSettings?.relativePath
            configureView(appsViewPath, appId, AppLocation.APPS_VIEW, context, mfo)

            val inCallViewPath = app.plugins?.inCallView?.mobileUiSettings?.relativePath
            configureView(inCallViewPath, appId, AppLocation.IN_CALL_VIEW, context, mfo)

            val callLogViewPath = app.plugins?.callLogView?.mobileUiSettings?.relativePath
            configureView(callLogViewPath, appId, AppLocation.CALL_LOG_VIEW, context, mfo)
        }
    }

    private fun configureView(
        relativePath: String?,
        appId: String,
        location: AppLocation,
        context: Context,
        mfo: ExternalAppsRegistry,
    ) {
        // Without a directory listing no location can be checked, so nothing is recorded.
        val assetDirNames = getAssetDirNames(context, mfo) ?: return

        if (relativePath != null) {
            // The first path segment names the app's directory
            val appName = relativePath.substring(0, relativePath.indexOf("/"))

            // relativePath must contain a slash: "notes/index.html" yields "notes", which is kept
            // only if a directory of that name was listed.
            if (assetDirNames.contains(appName)) {
                LoggerProvider.getLogger().logInfo( "LocalWebAppsManager:configureView Found app valid location appId: $appId location: ${location.location} relativePath: $relativePath")
                // A later path for the same appId and location replaces the earlier one.
                appLocations.getOrPut(appId) { mutableMapOf() }[location] = relativePath
            }
        }
    }

    /**
     * Lists directory names under the registry's resolved root when it returns one, else under the
     * bundled www/apps assets. File.list gives null for a root that is not a directory, and
     * callers then skip. An IOException is logged, and the assetDirNames field's value is returned
     * instead.
     */
    private fun getAssetDirNames(context: Context, mfo: ExternalAppsRegistry): Set<String>? {
        if (assetDirNames == null) {
            try {
                val root = mfo.resolveUrl(context)
                // A local root directory, when present, is listed instead of the bundled assets
                val assetDirNames = if (root != null) File(root).list() else context.assets.list("www/apps")
                return assetDirNames?.toSet()
            } catch (ex: IOException) {
                LoggerProvider.getLogger().logException("LocalWebAppsManager:getAssetsDirNames Could not load assets", ex)
            }
        }

        return assetDirNames
    }

    private fun isMfoEnabled(remoteConfig: RemoteConfigManager): Boolean {
        return remoteConfig.getBoolean("MFO_ENABLED", true, false)
    }

    fun configureApps(
        apps: Map<String, AOSApp>,
        context: Context,
        mfo: ExternalAppsRegistry
    ) {
        apps.forEach { (_, app) -> configureAppViews(app, context, mfo) }
    }

    fun configureFromPreferences(
        valnoRiaSharedPreferences: ValnoRiaSharedPreferences,
        context: Context,
        remoteConfig: RemoteConfigManager,
        mfo: ExternalAppsRegistry
    ) {
        // When the remote flag is off, nothing is configured and appLocations keeps its current
        // contents.
        if (!isMfoEnabled(remoteConfig)) { return }

        val myAppsIds = valnoRiaSharedPreferences.getMyAppsIds() ?: setOf()
        val apps = mutableMapOf<String, AOSApp>()
        myAppsIds.forEach { applicationId ->
            val app = valnoRiaSharedPreferences.getApp(applicationId)
            if (app != null) {
                // Apps are keyed by their own appId, not by the stored id. Entries with no app or
                // no appId are dropped, and a repeated appId keeps the last one.
                val appId = app.appId
                if (appId != null) {
                    apps[appId] = app
                }
            }
        }

        configureApps(apps, context, mfo)
    }

    /**
     * Order follows appLocations insertion order, since both maps involved are insertion-ordered.
     * Ids the manager cannot resolve are skipped.
     */
    open fun getAppsForLocation(location: AppLocation, appCenterManager: AppCenterManager): List<AppCenterApplicationData> {
        val appIds = getAppIdsForLocation(location)
        val appsForLocation = mutableListOf<AppCenterApplicationData>()

        if (appIds.isNotEmpty()) {
            for (appId in appIds.keys) {
                val app = appCenterManager.getApplicationByPermissionId(appId) ?: continue
                appsForLocation.add(app)
            }
        }

        return appsForLocation
    }

    /**
     * Returns appId to relative path for each app registered at this location, or an empty map
     * before any configuration.
     */
    fun getAppIdsForLocation(location: AppLocation): Map<String, String> {
        val appsForLocation = mutableMapOf<String, String>()

        for (entry in appLocations) {
            val relativePath = entry.value.get(location) ?: continue
            appsForLocation[entry.key] = relativePath
        }

        return appsForLocation
    }

    /**
     * Null when the app or that location was never registered.
     */
    open fun getRelativePath(appId: String, location: AppLocation) : String? {
        return appLocations.get(appId)?.get(location)
    }

    /**
     * Depends on the app-wide singletons, including the application object; the remote flag is
     * checked in configureFromPreferences.
     */
    fun load() {
        val valnoRiaSharedPreferences = ValnoRiaSharedPreferences.getInstance()
        val context = SolvidorMobile.get().applicationContext
        val remoteConfig = RemoteConfigManager.getInstance()
        val mfo = ExternalAppsRegistry.getInstance()
        configureFromPreferences(valnoRiaSharedPreferences, context, remoteConfig, mfo)
    }

    companion object {
        /**
         * lazy creates one shared catalog on first access, synchronized by default.
         */
        val instance: AppCenterCatalog by lazy { AppCenterCatalog() }
    }
}
