package app.cordova.callbacks;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no WebView provider, and Cordova's SystemWebViewClient asks the provider for the
 * service worker controller: this hands it one that keeps nothing.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController
{
    @Implementation
    public static ServiceWorkerController getInstance()
    {
        return new ServiceWorkerController()
        {
            @Override
            public ServiceWorkerWebSettings getServiceWorkerWebSettings()
            {
                return null;
            }

            @Override
            public void setServiceWorkerClient(ServiceWorkerClient client)
            {
            }
        };
    }
}
