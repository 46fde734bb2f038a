/*
 * Shows the About screen. onCreate fills in the app version and makes this activity the click
 * listener for three links. onClick maps each link's view id to a country-specific URL and opens
 * it in a browser. onResume reports the screen to analytics each time it comes to the foreground.
 */
package com.solvidor.timetocall.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

import app.analytics2.AnalyticsTracker;
import app.chat.OverridableLoader;
import app.chat.VersionInfoManager;
import app.launch.BrowserLauncher;
import app.logging.Logger2;
import app.logging.LoggerProvider;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Parses the URL string, logs it, then hands it to the browser launcher together with the
     * context from contextProvider.
     */
    private void openWebPage(String uriString) {
        Uri uri = Uri.parse(uriString);

        LoggerProvider.getLogger().logMessage("AboutActivity:openWebPage " + uri);

        BrowserLauncher.launchFromContext(contextProvider.load(), uri);
    }

    /**
     * Supplies the Context used to launch the browser; load simply returns this activity.
     */
    private OverridableLoader<Context> contextProvider = new OverridableLoader<Context>() {
        @Override
        public Context load() {
            return AboutActivity.this;
        }
    };

    //
    // Reporting
    //

    private void reportScreen() {

        // Any exception from logging or analytics is caught and logged here, so a reporting
        // failure never escapes onResume.
        try {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AboutActivity:report()" +
                    " - sending to Analytics screen: " + "About");

            AnalyticsTracker.getInstance().logScreen("About");
        }
        catch (Exception ex) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "AboutActivity:report()" +
                    " got exception: " + ex.getMessage(), ex);
        }
    }

    //
    // Handling UI
    //

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Ids other than the three links do nothing; each URL is read from the current country's
        // values at click time.
        switch (id) {
            case R.id.terms_of_service:
                openWebPage(CountryRelatedValues.getCountryValues().getTermsOfService());
                break;

            case R.id.privacy_policy:
                openWebPage(CountryRelatedValues.getCountryValues().getPrivacyPolicy());
                break;

            case R.id.patents:
                openWebPage(CountryRelatedValues.getCountryValues().urlPatents());
                break;
        }

    }

    //
    // Activity Lifecycle
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView version = findViewById(R.id.version_info_text);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AboutActivity:onCreate() - version: " + VersionInfoManager.getInstance().getVersionName());

        // The version name fills the format argument of the activity_about_version string
        // resource.
        version.setText(getString(R.string.activity_about_version, VersionInfoManager.getInstance().getVersionName()));

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AboutActivity:onCreate() - after set version: " + VersionInfoManager.getInstance().getVersionName());

        // All three links route to onClick above, which tells them apart by view id.
        findViewById(R.id.terms_of_service).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
        findViewById(R.id.patents).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so returning to this screen reports it
        // again.
        reportScreen();
    }
}
