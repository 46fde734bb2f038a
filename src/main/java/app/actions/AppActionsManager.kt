package app.actions

import android.content.Context
import android.content.SharedPreferences
import app.account.InfrastructureManager
import app.actions2.ActionsInvoker
import app.chat.OverridableLoader
import app.logging.Logger2
import app.logging.LoggerProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvidor.timetocall.apps_center.network.AOSApp

/**
 * The main purpose for this object is to parse the Apps response
 * from the application config and run actions requested by the app.
 */
object AppActionsManager {
    private val invokerProvider = object : OverridableLoader<ActionsInvoker>() {
        override fun load(): ActionsInvoker {
            return ActionsInvoker
        }
    }
    /**
     * Null until actions are first registered or restored; while null, onAppsReceived reports no
     * ids as added or removed.
     */
    private var actionIds: MutableSet<String>? = null


    /**
     * This method clears the saved application response
     */
    fun clearPreferences() {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.GENERAL,
            "AppCenterActionsManager:clearPref"
        )
        getPreferences().edit().clear().apply()
    }

    private fun getPreferences(): SharedPreferences {
        return InfrastructureManager.getInstance().context.getSharedPreferences(
            "actions_manager_parser_shared_pref",
            Context.MODE_PRIVATE
        )
    }

    /**
     * We need to register all the actions to the ActionsInvoker so that we are
     * aware upon an action the object that executes it
     *
     * @param apps map with all the apps and their actions
     *
     * @see ActionRegistry
     */
    private fun registerActions(apps: Map<String, AOSApp>) {
        // Each call replaces the whole registration: the invoker is cleared and actionIds starts
        // empty.
        invokerProvider.load().clear()
        actionIds = LinkedHashSet()
        apps.entries.forEach { (_, value) ->
            val appActions = value.actions ?: return@forEach
            appActions.forEach { api ->
                if (api.triggers == null) return@forEach
                api.id?.let { id -> actionIds!!.add(id) }
                val triggers = api.triggers.filter { t -> t.id != null }.mapNotNull { t -> t.id }
                // An unknown type yields no action, but its id stays recorded in actionIds.
                ActionRegistry.actionFactories[api.type]?.invoke(api.id, api.parameters, triggers)
                    ?.let { a ->
                        invokerProvider.load().addAction(a)
                    }
            }
        }
    }

    /**
     * Process the apps' map provided by the AppCenter client for further spreading.
     * It saves the raw representation of the scheme and triggers after-login once
     */
    @Synchronized
    fun onAppsReceived(apps: Map<String, AOSApp>) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.GENERAL,
            "AppCenterActionsManager:appConfigReceived apps = $apps"
        )
        // Example: previous {a, b} and current {b, c} give removed {a} and added {c}.
        val currentActionIds: Set<String> =
            apps.values.flatMap { app -> app.actions?.toList() ?: emptyList() }.filter { action -> action.id != null }
                .mapNotNull { action ->
                    action.id
                }.toSet()
        val removedIds: Set<String>
        val addedIds: Set<String>
        if (actionIds == null) {
            removedIds = emptySet()
            addedIds = emptySet()
        } else {
            removedIds = actionIds!! subtract currentActionIds
            addedIds = currentActionIds subtract actionIds!!
        }
        // Removals are announced before re-registering, while the old actions are still in the
        // invoker.
        invokerProvider.load().onActionsRemoved(removedIds)
        registerActions(apps)
        // after-login runs once until clearPreferences erases the flag.
        if (!getPreferences().getBoolean("after_login_called", false)) {
            invokerProvider.load().invokeAction("after-login")
            getPreferences().edit().putBoolean("after_login_called", true).apply()
        }
        // Additions are announced only after the new actions are registered, so their handlers
        // exist.
        addedIds.forEach { id -> invokerProvider.load().onActionAdded(id) }
        // Saved so restoreSavedApps can rebuild the actions at the next start.
        val rawResponse = Gson().toJson(apps)
        getPreferences().edit().putString("apps_response_raw", rawResponse).apply()
    }

    /**
     * Restores the previously saved apps response from the preferences, if any,
     * and registers its actions.
     */
    @Synchronized
    fun restoreSavedApps() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "AppCenterActionsManager:init")
        val rawResponse = getPreferences().getString("apps_response_raw", "") ?: ""
        if (rawResponse.isNotEmpty()) {
            try {
                val type = AppsTypeToken().type
                val apps: Map<String, AOSApp> = Gson().fromJson(rawResponse, type)
                registerActions(apps)
            } catch (ex: Exception) {
                LoggerProvider.getLogger().logErrorWithException(
                    Logger2.LogCategory.GENERAL,
                    "AppCenterActionsManager:init exception - message ${ex.message}",
                    ex
                )
            }
        } else {
            // Nothing is saved, so the next onAppsReceived reports every current id as added.
            actionIds = LinkedHashSet()
        }
    }

    class AppsTypeToken : TypeToken<Map<String, AOSApp>>()
}
