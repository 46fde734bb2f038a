/*
 * Maps action type strings to factories that build an Action from an id, a parameter map and a
 * list of trigger ids.
 */
package app.actions

import app.actions2.Action
import app.actions2.ToggleFeatureAction

internal object ActionRegistry {
    /**
     * The map is mutable, so entries can be added or replaced at runtime; AppActionsManager skips
     * any action whose type has no key here.
     */
    val actionFactories =
        mutableMapOf<String, (String?, Map<String, Any>?, List<String>) -> Action<*>>(
            "toggle-feature" to { id, params, triggers ->
                ToggleFeatureAction(id, params, triggers)
            },
            "logout" to { id, params, triggers ->
                LogoutAction(id, params, triggers)
            },
            "change-log-level" to { id, params, triggers ->
                ChangeLogLevelAction(id, params, triggers)
            },
            "record-session" to { id, params, triggers ->
                RecordSessionAction(id, params, triggers)
            })
}
