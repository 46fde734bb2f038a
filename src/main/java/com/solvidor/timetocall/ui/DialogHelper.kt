/*
 * Maps a Resource's status to dialogs in the fragment's activity, using two fixed tags. Loading
 * shows or reuses a single progress dialog, success removes it, and an error removes it before
 * showing the error dialog. Nothing happens when the fragment has no activity or the manager has
 * saved its state, because showing a dialog after state is saved throws IllegalStateException.
 */
package com.solvidor.timetocall.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.chat.Resource
import com.solvidor.timetocall.utils.LoadState
import com.vocalocity.Administration.R

/**
 * Shows the state of a [Resource] over a screen: a "please wait" dialog while it loads, nothing
 * once it succeeded, and an error dialog with its message when it failed.
 */
object DialogHelper {
    private const val TAG_PROGRESS = "dialog_helper_progress"
    private const val TAG_ERROR = "dialog_helper_error"

    @JvmStatic
    fun handleResource(fragment: Fragment, resource: Resource<*>) {
        handleResourceWithAction(fragment, resource, null)
    }

    /**
     * As [handleResource]; [onError] runs after the error dialog is shown.
     */
    @JvmStatic
    fun handleResourceWithAction(fragment: Fragment, resource: Resource<*>, onError: (() -> Unit)?) {
        val activity = fragment.activity ?: return
        val manager = activity.supportFragmentManager
        // Once state is saved, progress is neither shown nor dismissed, so any dismissal is left
        // to a later resource that arrives after the screen resumes.
        if (manager.isStateSaved) return
        when (resource.status) {
            LoadState.LOADING -> showProgress(manager, resource.message)
            LoadState.SUCCESS -> dismissProgress(manager)
            LoadState.ERROR -> {
                dismissProgress(manager)
                // The error dialog has only an OK button. Without a resource message, it falls
                // back to the generic text.
                GeneralDialogFragment.newInstance(
                    activity.getString(R.string.general_something_went_wrong),
                    resource.message ?: activity.getString(R.string.something_went_wrong_message),
                    activity.getString(android.R.string.ok), null, null
                ).show(manager, TAG_ERROR)
                // onError is not called when the method returns early for a missing activity or
                // saved state.
                onError?.invoke()
            }
        }
    }

    private fun showProgress(manager: FragmentManager, message: String?) {
        // The existing dialog is found by its tag, so repeated LOADING updates reuse one dialog
        // instead of stacking several.
        var dialog = manager.findFragmentByTag(TAG_PROGRESS) as ProgressDialogFragment?
        if (dialog == null) {
            dialog = ProgressDialogFragment()
            dialog.show(manager, TAG_PROGRESS)
        } else if (message != null) {
            dialog.setMessage(message)
        }
    }

    private fun dismissProgress(manager: FragmentManager) {
        (manager.findFragmentByTag(TAG_PROGRESS) as ProgressDialogFragment?)?.dismissAllowingStateLoss()
    }
}
