/*
 * WebView client for an external app that mainly logs each navigation, resource request and error,
 * tagged with the fragment's appId. Loading decisions are left to WebView's defaults, except SSL
 * errors, which are handed to the Cordova superclass after being logged.
 */
package app.cordova.callbacks

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.logging.LoggerProvider
import org.apache.cordova.engine.SystemWebViewClient
import org.apache.cordova.engine.SystemWebViewEngine

class ExternalAppWebViewClient(engine: SystemWebViewEngine?, val fragment: ExternalAppFragment) : SystemWebViewClient(engine) {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LoggerProvider.getLogger().logMessage("WebView ExternalAppFragment:shouldOverrideUrlLoading appId: ${ExternalAppFragment.getAppId(fragment)} url: $url")
        // False lets the WebView load the URL itself rather than cancelling it.
        return false
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        LoggerProvider.getLogger().logMessage("WebView ExternalAppFragment:shouldInterceptRequest appId: ${ExternalAppFragment.getAppId(fragment)} url: ${request.url}")
        // Null means no substitute response, so WebView fetches the resource normally.
        return null
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Only logs; the superclass is not called for this error.
        LoggerProvider.getLogger().error("WebView ExternalAppFragment:onReceivedError appId: ${ExternalAppFragment.getAppId(fragment)} ERROR: ${error?.description}  CODE: ${error?.errorCode}")
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        // When there is no reason phrase the whole response object is logged instead, which is the
        // string "null" if the response itself is null.
        LoggerProvider.getLogger().logFormatted("WebView ExternalAppFragment:onReceivedHttpError appId: ${ExternalAppFragment.getAppId(fragment)}", errorResponse?.reasonPhrase ?: errorResponse.toString())
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        LoggerProvider.getLogger().logFormatted("WebView ExternalAppFragment:onReceivedSslError appId: ${ExternalAppFragment.getAppId(fragment)}", error)
        // The superclass decides whether the load proceeds or is cancelled after the error is
        // logged.
        super.onReceivedSslError(view, handler, error)
    }
}
