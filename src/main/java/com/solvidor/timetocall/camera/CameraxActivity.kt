/*
 * Shows the camera screen and keeps it open only while camera permission is held. onCreate
 * inflates the layout. onResume checks the permission through PermissionsManager and, if it is
 * missing, requests it with request code 2. onActivityResult handles that same code by finishing
 * the activity when the permission is still not granted.
 */
package com.solvidor.timetocall.camera

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vocalocity.Administration.R
import com.solvidor.timetocall.permissions.PermissionsManager
import databinding.ActivityCameraxBinding
import app.logging.Logger2

/**
 * Simple activity for camera screen.
 */
class CameraxActivity : AppCompatActivity() {

    companion object
    {
    }

    private val logCategory = Logger2.LogCategory.ACTIVITIES
    private val logPrefix = "${CameraxActivity::class.simpleName}:"

    /**
     * Queries PermissionsManager on every call with nothing cached, so a change made while the
     * activity was paused shows up on the next call.
     */
    private fun hasCameraPermission(): Boolean {
        val permissionResult = PermissionsManager.getInstance().check(Manifest.permission.CAMERA)
        return permissionResult.isGranted()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.getInstance().debug(category = logCategory, text = "${logPrefix}onActivityResult(). requestCode: $requestCode, resultCode: $resultCode")
        super.onActivityResult(requestCode, resultCode, data)

        // Code 2 must match the requestCode passed in onResume. Any other code gets only the log
        // line above.
        when(requestCode)
        {
            // camera permission request
            2 -> {
                if(!hasCameraPermission())
                    finish()
            }
        }
    }

    /**
     * On activity create.
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // binding and set content view
        val binding: ActivityCameraxBinding = ActivityCameraxBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
   }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the request is issued again each time the screen returns
        // without the permission.
        if(!hasCameraPermission())
        {
            PermissionsManager.getInstance().requestPermission(
                activity = this,
                permission = Manifest.permission.CAMERA,

                onRationaleTitleId = R.string.camera_activity_camera_permission_rationale_title,
                onRationaleDescriptionId = R.string.camera_activity_camera_permission_rationale_msg,

                onHardDeniedTitleId = R.string.camera_activity_camera_permission_on_hard_deny_title,
                onHardDeniedDescriptionId = R.string.camera_activity_camera_permission_on_hard_deny_msg,

                onGrantedTitleId = 0,
                requestCode = 2
            )
        }
    }
}
