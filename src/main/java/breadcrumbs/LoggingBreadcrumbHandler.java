/*
 * Records the same fixed message through CrashlyticsLogger for every registration result, whether
 * it is null or not.
 */
package breadcrumbs;

import androidx.annotation.Nullable;

import diagnostics.CrashlyticsLogger;

public class LoggingBreadcrumbHandler implements BreadcrumbHandler {

    @Override
    public void onRegistrationResult(@Nullable BreadcrumbRegistration registration) {
        CrashlyticsLogger.getInstance().log("Could not register handler for breadcrumbs events.");
    }
}
