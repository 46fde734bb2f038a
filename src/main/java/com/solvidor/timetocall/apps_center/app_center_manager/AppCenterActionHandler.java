/*
 * Decides which button action an app-center entry gets and then carries it out. getOperation picks
 * one of four AppOperation values from two AppCenterManager checks. First it asks whether the app
 * id is permitted. If it is, the app's UI flag picks OPEN or INSTALLED; if not, the admin role
 * picks ADD or REQUEST. handleAppAction passes that choice to executeAction, which starts the
 * matching screen: a request screen, a purchase web view, the app's fragment container or its
 * card. The same enum value also supplies the button colors and label.
 */
package com.solvidor.timetocall.apps_center.app_center_manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.ValnoRiaAppFragmentContainerActivity;
import com.solvidor.timetocall.apps_center.ValnoRiaRequestThisAppActivity;
import com.solvidor.timetocall.apps_center.card.ValnoRiaCardViewActivity;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.navigation.fragments.tablayout.ConversationsFragment;
import com.solvidor.timetocall.navigation.pages.MainPage;
import com.solvidor.timetocall.ui.WebViewActivity;

/**
 * Class for handling app actions in the app center.
 */
public class AppCenterActionHandler {
    /**
     * The actions that can be performed when clicking on an app.
     */
    public enum AppOperation {
        /**
         * Order matters: getName reads its label at ordinal(), so REQUEST, OPEN, ADD and INSTALLED
         * must appear in the same order in app_center_apps_tab_item_btn_actions.
         */
        REQUEST,
        OPEN,
        ADD,
        INSTALLED;

        /**
         * Button text color: only INSTALLED gets the disabled color, and the other three share the
         * enabled one.
         */
        @ColorRes
        public int getColorA() {
            switch (this) {
                case INSTALLED: return R.color.apps_center_operation_disabled_button_text;
                default: return R.color.apps_center_operation_enabled_button_text;
            }
        }

        /**
         * Button background color, split the same way as getColorA.
         */
        @ColorRes
        public int getColorB() {
            switch (this) {
                case INSTALLED: return R.color.apps_center_operation_disabled_button;
                default: return R.color.apps_center_operation_enabled_button;
            }
        }

        public String getName(@NonNull Context context) {
            return context.getResources().getStringArray(R.array.app_center_apps_tab_item_btn_actions)[ordinal()];
        }
    }

    /**
     * One eagerly created shared instance; the handler holds no state of its own.
     */
    private static AppCenterActionHandler instance = new AppCenterActionHandler();

    /**
     * Here "installed" means only that AppCenterManager permits the app id; nothing on the device
     * is checked.
     */
    private boolean isInstalled(AppCenterApplicationData appCenterApplicationData) {
        return AppCenterManager.getInstance().isAppPermitted(appCenterApplicationData.appId);
    }

    public static AppCenterActionHandler getInstance() {
        return instance;
    }

    /**
     * Example: a permitted app without UI gives INSTALLED, a permitted app with UI gives OPEN, and
     * a non-permitted app gives ADD for an admin and REQUEST for anyone else.
     */
    public AppOperation getOperation(@NonNull AppCenterApplicationData appCenterApplicationData) {
        if (isInstalled(appCenterApplicationData)) {
            return appCenterApplicationData.isAppUi() ? AppOperation.OPEN : AppOperation.INSTALLED;
        }
        else {
            return AppCenterManager.getInstance().isAdminRole() ? AppOperation.ADD : AppOperation.REQUEST;
        }
    }

    /**
     * Add the action performed in the app view in app center.
     *
     * @param appCenterApplicationData The application metadata to perform the action on.
     * @param activity The activity to pass the actions onwards, used for
     *        referencing the activity for launching intents.
     * @param appSource The apps source string, handed on to the app card screen.
     */
    public void handleAppAction(@NonNull AppCenterApplicationData appCenterApplicationData, @NonNull AppCompatActivity activity, @NonNull String appSource) {
        executeAction(getOperation(appCenterApplicationData), appCenterApplicationData, activity, appSource);
    }

    public void executeAction(@NonNull AppOperation appOperation, @NonNull AppCenterApplicationData appCenterApplicationData, @NonNull AppCompatActivity activity, @NonNull String appSource) {
        switch (appOperation) {
            case REQUEST: ValnoRiaRequestThisAppActivity.start(activity, appCenterApplicationData.appId); break;
            case ADD: WebViewActivity.startWithInitialPages(activity, appCenterApplicationData.getPurchaseDeepLinkUrl(), 2); break;
            // OPEN passes the app's APPS_VIEW relative path from the catalog to openInstalledApp
            // as its source string.
            case OPEN: openInstalledApp(activity, appCenterApplicationData, AppCenterCatalog.Companion.getInstance().getRelativePath(appCenterApplicationData.permissionId, AppLocation.APPS_VIEW)); break;
            case INSTALLED:
                String sourceLocation = AppCenterCatalog.Companion.getInstance().getRelativePath(appCenterApplicationData.permissionId, AppLocation.APPS_VIEW);

                // An INSTALLED app that has an APPS_VIEW path opens the same way as OPEN; without
                // a path its card screen is shown, with the caller's appSource.
                if (sourceLocation != null) {
                    openInstalledApp(activity, appCenterApplicationData, sourceLocation);
                }
                else {
                    ValnoRiaCardViewActivity.start(activity, appCenterApplicationData.getAppId(), appSource);
                }
                break;
        }
    }

    /**
     * appSource here is the relative path chosen in executeAction, not the appSource that
     * handleAppAction received.
     */
    private void openInstalledApp(AppCompatActivity activity, AppCenterApplicationData appCenterApplicationData, String appSource) {
        switch (appCenterApplicationData.appId) {
            // This app id skips the fragment container and jumps to the conversations page of the
            // main navigation with voicemail arguments.
            case "Voicemail Transcription":
                Bundle bundle = ConversationsFragment.createVoicemailArguments();

                Intent intent = new Intent(activity, MainNavigationActivity.class);
                intent.putExtra("EXTRA_SELECTED_PAGE_POSITION", MainPage.CONVERSATIONS.getPosition());
                // CLEAR_TOP removes activities stacked above an existing MainNavigationActivity,
                // so the navigation screen comes back to the top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_fragment_args", bundle);

                MainNavigationActivity.start(activity, intent);
                break;
            default:
                ValnoRiaAppFragmentContainerActivity.launch(activity, appCenterApplicationData.appId, appCenterApplicationData.permissionId, appSource);
                break;
        }
    }
}
