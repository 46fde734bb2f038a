/*
 * Chrome client for an external app's WebView that sends page console output to the app logger. It
 * also routes links that ask for a new window to the system browser through the InAppBrowser
 * plugin. Both callbacks tag their log lines with the owning fragment's appId, read through
 * ExternalAppFragment's companion accessors.
 */
package app.cordova.callbacks

import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.WebView
import app.logging.LoggerProvider
import com.solvidor.timetocall.apps_center.cordova_plugins.inappbrowser.InAppBrowser
import org.apache.cordova.engine.SystemWebChromeClient
import org.apache.cordova.engine.SystemWebViewEngine

class ExternalAppChromeClient(engine: SystemWebViewEngine?, val fragment: ExternalAppFragment) : SystemWebChromeClient(engine) {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        LoggerProvider.getLogger().logMessage(
            "WebView - ExternalAppFragment:onConsoleMessage" +
            " appId: ${ExternalAppFragment.getAppId(fragment)}" +
            " sourceID: ${consoleMessage.sourceId()}" +
            " line number: ${consoleMessage.lineNumber()}" +
            " message: ${consoleMessage.message()}"
        )
        // Returning true marks the message handled, so WebView does not also print it to the
        // default console.
        return true
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        LoggerProvider.getLogger().logMessage("WebView ExternalAppFragment:onCreateWindow appId: ${ExternalAppFragment.getAppId(fragment)} resultMsg: " + resultMsg)
        // With no InAppBrowser plugin registered, returning false tells WebView no window was
        // created.
        val plugin = ExternalAppFragment.getAppView(fragment).pluginManager.getPlugin(InAppBrowser::class.simpleName) as InAppBrowser? ?: return false
        // Get URL from the webview link being clicked
        val childWebViewUrlMessage: Message? = view?.handler?.obtainMessage()
        // WebView fills the message's data bundle with the focused link's href under the key
        // "url".
        view?.requestFocusNodeHref(childWebViewUrlMessage)
        val url = childWebViewUrlMessage?.data?.getString("url")
        // Make sure it is a valid http url then open it with the system browser
        if(url?.startsWith("http") == true) {
            plugin.openExternal(url)
            LoggerProvider.getLogger().logMessage("WebView ExternalAppFragment:onCreateWindow Opening url in system browser url: $url")
            return true
        }
        return false
    }
}
