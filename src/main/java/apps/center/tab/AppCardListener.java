/*
 * Callbacks from an app card in the apps tab: one for a click on the card, one for running an
 * operation on the app. Each passes the app's data and its category.
 */
package apps.center.tab;

import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterActionHandler;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;

public interface AppCardListener {

    void onAppCardClicked(AppCenterApplicationData app, AppCenterApplicationData.AppCenterCategory category);
    void onAppDialThrough(AppCenterApplicationData app, AppCenterApplicationData.AppCenterCategory category, AppCenterActionHandler.AppOperation operation);
}
