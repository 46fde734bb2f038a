/*
 * Holds registered actions in two in-memory maps, one from each trigger string to the actions
 * listening on it and one from action id to action, and publishes them on demand. addAction fills
 * both maps and invokeAction runs every action listed under a trigger. The id-based callbacks
 * publish an action only if its own triggers include the matching lifecycle trigger. clear empties
 * both maps, so actions must be added again before anything runs.
 */
package app.actions2

import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider

/**
 * Keeps the registered AppCenter actions by trigger and by id and runs them.
 */
internal object ActionsInvoker {
    private val actionsByTrigger = mutableMapOf<String, MutableList<Action<*>>>()
    private val actionsById = mutableMapOf<String, Action<*>>()

    fun addAction(action: Action<*>) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "AppCenterActionsInvoker:addAction action $action")
        // The id entry is written inside the trigger loop, so an action with an empty trigger list
        // is stored in neither map. Adding the same action twice appends it twice under each
        // trigger, and a later action with the same id replaces the earlier one in actionsById.
        action.triggers.forEach { trigger ->
            if (!actionsByTrigger.containsKey(trigger)) {
                actionsByTrigger[trigger] = mutableListOf()
            }

            action.actionId?.run {
                actionsById[this] = action
            }
            actionsByTrigger[trigger]!!.add(action)
        }
    }

    fun clear() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "AppCenterActionsInvoker:clear")
        actionsByTrigger.clear()
        actionsById.clear()
    }

    fun invokeAction(trigger: String) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "AppCenterActionsInvoker:invokeAction trigger $trigger")
        // An unknown trigger does nothing; listed actions publish in the order they were added.
        actionsByTrigger[trigger]?.forEach {
            it.publish()
        }
    }

    fun onActionAdded(actionId: String) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "AppCenterActionsInvoker:onActionAdded actionId $actionId")
        val action = actionsById[actionId]

        // Only actions added with the "action-added" trigger react here; an unknown id leaves
        // action null and the check false.
        if (action?.triggers?.contains("action-added") == true) {
            try {
                action.publish()
            } catch (e: Exception) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.GENERAL,
                    "AppCenterActionsInvoker:onActionsAdded exception ${e.message}", e)
            }
        }
    }

    fun onActionsRemoved(removedActionIds: Set<String>) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "AppCenterActionsInvoker:onActionsRemoved removedActionIds $removedActionIds")
        removedActionIds.forEach {
            val action = actionsById[it]
            // Each id is looked up on its own; ids not found, or whose action lacks the
            // "action-removed" trigger, are skipped, and nothing is removed from either map here.
            if (action?.triggers?.contains("action-removed") == true) {
                try {
                    action.publish()
                } catch (e: Exception) {
                    LoggerProvider.getLogger().logErrorWithException(LogCategory.GENERAL,
                        "AppCenterActionsInvoker:onActionsRemoved exception ${e.message}", e)
                }
            }
        }
    }
}
