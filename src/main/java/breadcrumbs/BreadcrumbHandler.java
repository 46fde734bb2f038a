/*
 * Callback that receives a breadcrumb registration result, which may be null.
 */
package breadcrumbs;

import androidx.annotation.Nullable;

public interface BreadcrumbHandler {

    void onRegistrationResult(@Nullable BreadcrumbRegistration registration);

}
