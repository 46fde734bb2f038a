/*
 * Shows a contacts settings cell whose tap starts contact syncing behind the READ_CONTACTS
 * permission. syncContacts resolves the permission status and opens SyncContactsActivity when it
 * is granted. Otherwise it hands the request to PermissionsManager with rationale and settings
 * texts and REQUEST_CODE_CONTACTS_PERMISSION. onActivityResult checks the permission again for
 * that code and opens the activity only if it is now granted. The view binding exists only between
 * onCreateView and onDestroyView.
 */
package com.solvidor.timetocall.settings.contacts

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vocalocity.Administration.R
import com.solvidor.timetocall.permissions.PermissionsManager
import com.solvidor.timetocall.settings.BaseFragment
import com.solvidor.timetocall.ui.contacts.SyncContactsActivity
import dagger.hilt.android.AndroidEntryPoint
import databinding.ContactSettingsBinding
import javax.inject.Inject
import logging.Logger
import app.logging.Logger2
import com.solvidor.timetocall.permissions.PermissionStatus

/**
 * The Hilt plugin generates Hilt_ContactSettingsFragment as a subclass of BaseFragment, and this
 * class extends it so that injection runs when the fragment attaches.
 */
@AndroidEntryPoint(BaseFragment::class)
class ContactSettingsFragment : Hilt_ContactSettingsFragment() {

    companion object {
        /**
         * Matched in onActivityResult to tell the permission flow's result from others.
         */
        const val REQUEST_CODE_CONTACTS_PERMISSION = 1
    }

    private var _binding: ContactSettingsBinding? = null
    /**
     * Throws if used before onCreateView or after the binding is cleared.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var permissionsManager: PermissionsManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding =
            ContactSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun requestContactsPermission() {
        Logger.getInstance().log(
            Logger2.LogCategory.ACTIVITIES,
            "ContactSettingsFragment:handleNoContactsPermission() invoked."
        )

        // The rationale texts and the settings texts are two separate pairs of string resources;
        // the request code ties the later result back to onActivityResult.
        permissionsManager.requestPermission(
            this,
            Manifest.permission.READ_CONTACTS,
            R.string.contacts_no_read_permissions_dialog_rational_title,
            R.string.contacts_no_read_permissions_dialog_rational_message,
            R.string.contacts_no_read_permissions_dialog_settings_title,
            R.string.contacts_no_read_permissions_dialog_settings_message,
            0,
            REQUEST_CODE_CONTACTS_PERMISSION
        )
    }

    private fun openSyncActivity() {
        // requireActivity throws if the fragment is no longer attached.
        requireActivity()
            .startActivity(Intent(activity, SyncContactsActivity::class.java))
    }

    fun setupViews() {
        // Each tap rechecks the permission instead of caching it, so a permission revoked in
        // system settings is noticed.
        binding.syncContactsCell.setOnClickListener {
            syncContacts()
        }
        binding.contactsCellDescription.text =
            getString(R.string.contacts_settings_sync_contacts_body)
    }

    fun syncContacts() {
        // The status is resolved against the host activity; only GRANTED opens sync, and every
        // other status leads to a permission request.
        val status = permissionsManager.checkPermission(Manifest.permission.READ_CONTACTS)
            .resolve(requireActivity())
        Logger.getInstance().log(
            Logger2.LogCategory.ACTIVITIES,
            "ContactSettingsFragment:syncContacts() invoked. Permission status: $status"
        )
        if (status == PermissionStatus.GRANTED) {
            openSyncActivity()
        } else {
            requestContactsPermission()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.getInstance().log(
            Logger2.LogCategory.ACTIVITIES,
            "ContactSettingsFragment:onActivityResult() requestCode: $requestCode, resultCode: $resultCode, data: $data"
        )

        // The resultCode is not used; the decision rests only on whether READ_CONTACTS is granted
        // now, and if it is still denied nothing happens.
        if (requestCode == REQUEST_CODE_CONTACTS_PERMISSION) {
            if (permissionsManager.checkPermission(Manifest.permission.READ_CONTACTS).isGranted()) {
                openSyncActivity()
            }
        }
    }
}
