package app.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * Hands phone numbers to the platform's telephony apps through a chooser.
 */
public class NativeCallRouter {
    /**
     * Make a native phone call (GSM/CDMA).
     * @param context Android context used for launching the call activity
     * @param number The destination number
     */
    public void makeCall(Context context, String number) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "NativeCallRouter:makeCall() invoked. Number: "+number + " Context: "+context);
        // ACTION_CALL places the call without confirmation and needs the CALL_PHONE permission at
        // runtime.
        Intent chooserIntent = getNativeCallIntent(number, Intent.ACTION_CALL, context);
        context.startActivity(chooserIntent);
    }

    /**
     * Starts the native dialer app with the provided number loaded and ready to call.
     */
    public void dialNumber(Context context, String number){

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "NativeCallRouter:dialNumber() invoked. Number: "+number + ", Context: "+context);
        // ACTION_DIAL only pre-fills the dialer, so no call permission is needed.
        Intent chooserIntent = getNativeCallIntent(number, Intent.ACTION_DIAL, context);
        context.startActivity(chooserIntent);
    }

    /**
     * Public so tests can inspect the built intent without starting an activity.
     */
    @VisibleForTesting
    public Intent getNativeCallIntent(String number, String intentAction, Context context){

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "NativeCallRouter:getNativeCallIntent() invoked. Number: "+number + ", IntentAction: "+intentAction);
        Intent chooserIntent = null;
        Uri uri;
        uri = Uri.parse("tel:" + number.replace("#", Uri.encode("#")));
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "NativeCallRouter:getNativeCallIntent() Uri: "+uri);
        Intent intent = new Intent(intentAction, uri);
        // Set flag to create a new task if none are found.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "NativeCallRouter:getNativeCallIntent() Intent: "+intent);
        // Callers start the chooser built here, not the tel: intent itself. The app's own package
        // name is passed along with it.
        chooserIntent = ChooserIntentBuilder.createAppChooser(context, intent, new String[]{context.getPackageName()});
        return chooserIntent;
    }

}
