/*
 * Entry point for incoming links. It shows the splash layout, then checks the launching intent. An
 * OAuth2 login callback goes to the login manager. Any other link goes to the app-link handler,
 * and the app moves on to SplashActivity.
 */
package com.solvidor.timetocall.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;

import app.links.AppLinkIntentHandler;
import app.login.Oauth2LoginManager;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class AppLinksActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AppLinksActivity:onCreate() invoked.");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        if ( Oauth2LoginManager.isCallbackIntent( getIntent() ) ) {
            Oauth2LoginManager.login( getIntent() );
        } else {
            AppLinkIntentHandler.handleIntent( getIntent() );

            Intent i = new Intent(this, SplashActivity.class);
            startActivity(i);
            // Finishing here keeps this activity off the back stack behind the splash screen.
            finish();
        }
    }
}
