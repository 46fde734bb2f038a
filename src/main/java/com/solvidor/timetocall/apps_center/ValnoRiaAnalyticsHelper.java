/*
 * Builds app center analytics events and sends each one to AnalyticsTracker as an event name plus
 * a map of parameter names to values. getCategoryName and getOperationName turn enum values into
 * readable labels, and getAppName chooses the label that identifies an app. Most report methods
 * first log a debug line and wrap their work in a catch, so an exception while reporting is logged
 * rather than thrown. reportEvent and reportEngagedEvent have no such guard.
 */
package com.solvidor.timetocall.apps_center;

import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterActionHandler;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;

import java.util.HashMap;
import java.util.Map;

import app.account.InfrastructureManager;
import app.analytics2.AnalyticsTracker;
import app.logging.Logger2;
import app.logging.LoggerProvider;

public class ValnoRiaAnalyticsHelper {
    /**
     * Both null and any value not listed map to "All Apps", so the label is never null. The null
     * check has to come first, because switching on a null enum throws NullPointerException.
     */
    public static String getCategoryName(AppCenterApplicationData.AppCenterCategory category) {
        if (category == null)
            return "All Apps";

        switch (category) {
            case CRM: return "CRM";
            case NEW: return "New";
            case POPULAR: return "Popular";
            case EXTENSION: return "Extensions";
            case PRODUCTIVITY: return "Productivity";
            case COSTUMER_ENGAGEMENT: return "Customer Engagement";
            case RECOMMENDED_FOR_YOU: return "Recommended For You";
            case YOU_MAY_ALSO_LIKE: return "You May Also Like";
            default:
                return "All Apps";
        }
    }

    /**
     * A null operation is not checked here, so the switch throws NullPointerException. In
     * reportAppClick that exception is caught and the event is dropped. Values that are not listed
     * give an empty string.
     */
    public static String getOperationName(AppCenterActionHandler.AppOperation operation) {
        switch (operation) {
            case ADD:
                return "Admin Add This App";
            case OPEN:
                return "Open App";
            case REQUEST:
                return "Request This App";
            default:
                return "";
        }
    }

    /**
     * Sends an "App Center" event with App, Category and Action. The debug log computes the same
     * labels before the map is built, so a null appClicked throws there, and the catch skips the
     * event.
     */
    public static void reportAppClick(AppCenterApplicationData appClicked, AppCenterApplicationData.AppCenterCategory category, AppCenterActionHandler.AppOperation operationType) {
        try {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaAnalyticsHelper:reportActionClick invoked. appClicked: " + getAppName(appClicked)
                    + " category: " + getCategoryName(category) + " operationType " + getOperationName(operationType));
            Map<String, Object> param = new HashMap<>();

            param.put("App", getAppName(appClicked));
            param.put("Category", getCategoryName(category));
            param.put("Action", getOperationName(operationType));
            AnalyticsTracker.getInstance().logEventWithParams("App Center", param);
        } catch (Exception e) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "reportAppClick : Sending to analytics of app center apps tab app click failed");
        }
    }

    /**
     * Sends an "App Details" event. Action and Source are stored exactly as the strings passed in,
     * with no enum mapping.
     */
    public static void reportAppDetails(AppCenterApplicationData appData, String analyticsSource, String operation) {
        try {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaAnalyticsHelper:reportAppDetails invoked. appData: " + getAppName(appData)
                    + " analyticsSource: " + analyticsSource + " action: " + operation);
            Map<String, Object> param = new HashMap<>();

            param.put("App", getAppName(appData));
            param.put("Action", operation);
            param.put("Source", analyticsSource);
            AnalyticsTracker.getInstance().logEventWithParams("App Details", param);
        } catch (Exception e) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "reportAppClick : Sending to analytics of app center apps tab app click failed");
        }
    }

    /**
     * Uses the same "App Center" event name as reportAppClick, but with the fixed Action "App
     * Click", so the Action value is what separates the two.
     */
    public static void reportAppsTabAppClick(AppCenterApplicationData appData, AppCenterApplicationData.AppCenterCategory category) {
        try {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaAnalyticsHelper:reportAppsTabAppClick invoked. category: " + getCategoryName(category));
            Map<String, Object> param = new HashMap<>();

            param.put("App", getAppName(appData));
            param.put("Category", getCategoryName(category));
            param.put("Action", "App Click");
            AnalyticsTracker.getInstance().logEventWithParams("App Center", param);
        } catch (Exception e) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "reportAppClick : Sending to analytics of app center apps tab app click failed");
        }
    }

    /**
     * Sends a "My Apps" event with the fixed Source "Home Page" and no Category or Action.
     */
    public static void reportMyAppsTabAppClick(AppCenterApplicationData appClicked) {
        try {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaAnalyticsHelper:reportMyAppsTabAppClick invoked. appClicked: " + getAppName(appClicked));
            Map<String, Object> param = new HashMap<>();

            param.put("App", getAppName(appClicked));
            param.put("Source", "Home Page");
            AnalyticsTracker.getInstance().logEventWithParams("My Apps", param);
        } catch (Exception e) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "reportAppClick : Sending to analytics of app center my apps tab app click failed");
        }
    }

    public static void reportSearch(String source, int resultsCount, String searchTerm) {
        try {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaAnalyticsHelper:reportSearch invoked. source: " + source + " resultsCount: " + resultsCount + " searchTerm: " + searchTerm);
            Map<String, Object> param = new HashMap<>();

            // The search term is stored under the "Action" key. Results holds the count as a boxed
            // Integer, not a string.
            param.put("Action", searchTerm);
            param.put("Results", resultsCount);
            param.put("Source", source);

            AnalyticsTracker.getInstance().logEventWithParams("App Center - Search", param);
        } catch (Exception e) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "reportSearch : Sending to analytics of app center click failed");
        }
    }

    /**
     * Not guarded, so a failure in AnalyticsTracker reaches the caller. The map holds the single
     * key-value pair that was passed in.
     */
    public static void reportEvent(String eventName, String key, String value) {
        Map<String, Object> param = new HashMap<>();
        param.put(key, value);
        AnalyticsTracker.getInstance().logEventWithParams(eventName, param);
    }

    /**
     * The navigation source itself becomes the event name, with a single "Engaged" parameter. Like
     * reportEvent, this method is not guarded.
     */
    public static void reportEngagedEvent(String navSource, String engagedStatus) {
        Map<String, Object> param = new HashMap<>();
        param.put("Engaged", engagedStatus);

        AnalyticsTracker.getInstance().logEventWithParams(navSource, param);
    }

    public static void reportRequestThisApp(String appName, String requestStatus) {
        try {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaAnalyticsHelper:sendRequestThisAppEvent invoked. appName: " + appName
                    + " success: " + requestStatus);
            Map<String, Object> param = new HashMap<>();

            param.put("app_type", appName);
            param.put("Action", requestStatus);
            // User and account IDs are read at call time. If getAccountData() returns null, the
            // resulting NullPointerException is caught and the event is not sent.
            param.put("User ID", InfrastructureManager.getInstance().getAccountData().getUserId());
            param.put("Account ID", InfrastructureManager.getInstance().getAccountData().getAccountId());
            AnalyticsTracker.getInstance().logEventWithParams("app_request", param);
        } catch (Exception e) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "reportAppClick : Sending to analytics of app center apps tab app click failed");
        }
    }

    private static String getAppName(AppCenterApplicationData appData) {
        // The "NOTES" app is reported by its title, and every other app by getAppId(). A null
        // appData or a null id throws NullPointerException, which the guarded callers catch.
        return appData.getAppId().equals("NOTES") ? appData.getTitle() : appData.getAppId();
    }
}
