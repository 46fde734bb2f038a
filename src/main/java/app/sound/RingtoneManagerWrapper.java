package app.sound;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * Wraps RingtoneManager calls so the default lookup can recover from missing permission.
 */
public class RingtoneManagerWrapper {
    private static final CharSequence MEDIA_EXTERNAL_PREFIX = "content://media/external/";

    private boolean isExternalMedia(Uri ringtoneUri) {
        // Matches the text anywhere in the URI, not only at its start.
        return ringtoneUri.toString().contains(MEDIA_EXTERNAL_PREFIX);
    }

    /**
     * This is a safer approach than getActualDefaultRingtoneUri directly.
     * Falls back to some valid ringtone uri when the default one is not accessible or a SecurityException is thrown.
     */
    public Uri getDefaultRingtone(Context context, int type) {
        Uri defaultRingtone;
        try {
            defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            if (defaultRingtone == null) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "RingtoneManagerWrapper:getActualDefaultRingtoneUriStatic() try block. Default ringtone is null. returning.");
                return defaultRingtone;
            } else if (isAccessible(defaultRingtone, context)) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "RingtoneManagerWrapper:getActualDefaultRingtoneUriStatic() try block. Returning default uri");
            } else {
                defaultRingtone = RingtoneManager.getValidRingtoneUri(context);
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "RingtoneManagerWrapper:getActualDefaultRingtoneUriStatic() try block. Returning some valid ringtone uri");
            }
        } catch (SecurityException e) {
            defaultRingtone = RingtoneManager.getValidRingtoneUri(context);
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "RingtoneManagerWrapper:getActualDefaultRingtoneUriStatic() catch block. Returning some valid ringtone uri");
        }
        return defaultRingtone;
    }

    public Ringtone getRingtone(Context context, Uri ringtoneURI) {
        return RingtoneManager.getRingtone(context, ringtoneURI);
    }

    /**
     * Only external media URIs can be judged inaccessible, and only without the read permission.
     * Whether the file exists is not checked.
     */
    public boolean isAccessible(Uri ringtoneURI, Context context) {
        //check if user has permission to use external storage (internal storage won't need the permission)
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            //user doesn't have the permission, but if the ringtone uri is an internal uri, it's accessible.
            return !isExternalMedia(ringtoneURI);
        } else {
            //user has the permission, so everything is accessible.
            return true;
        }
    }
}
