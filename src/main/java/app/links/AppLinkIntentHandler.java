package app.links;

import android.content.Intent;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * The links of the app's scheme other than the sign-in callback: none asks for more than opening
 * the app, which AppLinksActivity does through the splash screen; the link is logged.
 */
public final class AppLinkIntentHandler {

    private AppLinkIntentHandler() {
    }

    public static void handleIntent(Intent intent) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "AppLinkIntentHandler:handleIntent() link: " + (intent == null ? null : intent.getData()));
    }
}
