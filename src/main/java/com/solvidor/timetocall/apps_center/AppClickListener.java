/*
 * Callback interface through which a click on an app reports that app's data.
 */
package com.solvidor.timetocall.apps_center;

import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;

public interface AppClickListener {
    void onAppClicked(AppCenterApplicationData appData);
}
