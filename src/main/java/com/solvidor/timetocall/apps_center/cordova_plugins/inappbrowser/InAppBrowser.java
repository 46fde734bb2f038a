package com.solvidor.timetocall.apps_center.cordova_plugins.inappbrowser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CordovaPlugin;

import app.logging.LoggerProvider;

/**
 * Cordova plug-in (service "InAppBrowser" in res/xml/config.xml) that opens links of an external
 * app outside of its web view.
 */
public class InAppBrowser extends CordovaPlugin {

    /**
     * Opens the url in the system browser.
     */
    public void openExternal(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cordova.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LoggerProvider.getLogger().logException("InAppBrowser:openExternal no activity for " + url, e);
        }
    }
}
