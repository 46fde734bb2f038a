package analytics;

import java.util.HashMap;
import java.util.Map;

import app.analytics2.AnalyticsTracker;

/**
 * Analytics of the main screen: the drawer item picked and the tab viewed.
 */
public final class MainNavigationReporter {

    private MainNavigationReporter() {
    }

    public static void reportItemSelected(String item) {
        Map<String, Object> params = new HashMap<>();
        params.put("Item", item);
        AnalyticsTracker.getInstance().logEventWithParams("Menu Item Selected", params);
    }

    public static void reportTabViewed(String tab) {
        AnalyticsTracker.getInstance().logScreen(tab);
    }
}
