/*
 * Hosts one external web app inside a Cordova fragment and wires it to a shared
 * ExternalAppsRegistry. newInstance stores the client id, app id and relative path as arguments,
 * and onCreate reads them back and fetches the registry. onCreateView then calls setupWebView,
 * which configures the WebView and initializes the MFO plugin. It also subscribes to registry
 * messages for this client, installs the chrome and view clients and loads the app. onDestroy
 * removes the app from the registry under the same client id.
 */
package app.cordova.callbacks

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import app.logging.LoggerProvider
import com.solvidor.timetocall.apps_center.mfo.MFOCordovaPlugin
import org.apache.cordova.CordovaFragment
import org.apache.cordova.CordovaWebView
import org.apache.cordova.engine.SystemWebChromeClient
import org.apache.cordova.engine.SystemWebViewClient
import org.apache.cordova.engine.SystemWebViewEngine

@SuppressWarnings("deprecation")
class ExternalAppFragment : CordovaFragment() {
    /**
     * Key used for the plugin, the registry's message stream and removal in onDestroy.
     */
    lateinit var clientId: String
    private lateinit var appId: String
    lateinit var relativePath: String
    lateinit var mfo: ExternalAppsRegistry
    private lateinit var webView: WebView
    /**
     * Null when the Cordova plugin manager has no MFOCordovaPlugin; postMessage then does nothing.
     */
    private var plugin: MFOCordovaPlugin? = null

    companion object {
        /**
         * The argument keys written here must match the ones onCreate reads.
         */
        fun newInstance(uuid: String, appId: String, relativePath: String): ExternalAppFragment {
            val fragment = ExternalAppFragment()

            val args = Bundle()
            args.putString("CLIENT_ID", uuid)
            args.putString("APP_ID", appId)
            args.putString("RELATIVE_PATH", relativePath)
            fragment.arguments = args

            return fragment
        }

        /**
         * Gives the callback classes read access to the private appId.
         */
        fun getAppId(fragment: ExternalAppFragment): String {
            return fragment.appId
        }

        /**
         * Exposes appView, which the chrome client needs for its plugin lookup.
         */
        fun getAppView(fragment: ExternalAppFragment): CordovaWebView {
            return fragment.appView
        }
    }

    /**
     * Needs appView to exist, so it is called from onCreateView only after the superclass has run.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(
        mfo: ExternalAppsRegistry,
        webChromeClientProvider: (SystemWebViewEngine) -> SystemWebChromeClient,
        webViewClientProvider: (SystemWebViewEngine) -> SystemWebViewClient,
        viewLifecycleOwner: LifecycleOwner,
    ): WebView {
        webView = appView.engine.view as WebView;
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Pages loaded from file URLs may not read other files or make cross-origin requests.
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        // Together with multiple-window support, this makes window.open and target links reach
        // ExternalAppChromeClient.onCreateWindow.
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportMultipleWindows(true)

        // Pages can detect this host from the "AndroidMFO" suffix in the user agent.
        webView.settings.userAgentString = webView.settings.userAgentString + " " + "AndroidMFO"

        plugin = appView.pluginManager.getPlugin(MFOCordovaPlugin::class.simpleName) as MFOCordovaPlugin?
        plugin?.initialize(clientId, mfo, PluginLogger())

        // If the registry has no message stream for this client id, nothing is subscribed;
        // otherwise messages stop with the view's lifecycle.
        mfo.getExternalAppsPostMessages()[clientId]?.observe(viewLifecycleOwner, { msg -> postMessage(msg) })

        val engine = appView.engine as SystemWebViewEngine
        // Set WebChromeClient.
        webView.webChromeClient = webChromeClientProvider.invoke(engine)
        webView.webViewClient = webViewClientProvider.invoke(engine)

        val localWebAppsDir = mfo.resolveUrl(context) ?: "file:///android_asset/www/apps/";
        LoggerProvider.getLogger().logMessage("ExternalAppFragment:initialize localWebAppsDir ${localWebAppsDir}")

        loadUrl(localWebAppsDir + relativePath)

        return webView
    }

    fun postMessage(postMessage: MFOCordovaPlugin.PostMessage) {
        plugin?.postMessage(postMessage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing argument throws here; with no arguments bundle at all the lateinit fields
            // stay unset and throw on first use.
            clientId = it.getString("CLIENT_ID")!!
            appId = it.getString("APP_ID")!!
            relativePath = it.getString("RELATIVE_PATH")!!
        }

        mfo = ExternalAppsRegistry.getInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return setupWebView(
            mfo,
            { ExternalAppChromeClient(it, this) },
            { ExternalAppWebViewClient(it, this) },
            viewLifecycleOwner
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        mfo.removeApp(clientId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lets the plugin write through the app logger with its own tag.
     */
    class PluginLogger : MFOCordovaPlugin.CordovaLogger {
        override fun log(tag: String, message: String) {
            LoggerProvider.getLogger().logFormatted(tag, message)
        }
    }
}
