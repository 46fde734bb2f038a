/*
 * Picks, labels, lists and stores the sounds used for ringtones and notifications. Saved choices
 * live in a private preferences file keyed by sound type. getRingtoneUri falls back to
 * getDefaultUri when nothing is saved or the saved URI is not accessible, and getDefaultUri falls
 * back in turn through the system notification default to the silent URI. getRingtoneTitle turns
 * any of these URIs into a display name, which getRingtoneName and buildSoundOptions wrap in the
 * default label when the URI is the default.
 */
package app.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.SolvidorMobile;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.AppUtils;

import java.util.LinkedHashMap;

public class NotificationSoundsSettings {

    private SharedPreferences prefs;
    private final RingtoneManagerWrapper ringtoneManagerWrapper;

    public NotificationSoundsSettings(Context context) {
        prefs = context.getSharedPreferences("NOTIFICATIONS_SOUND_PREF", Context.MODE_PRIVATE);
        ringtoneManagerWrapper = new RingtoneManagerWrapper();
    }

    /**
     * The notification type resolves to the app's message sound resource. Other types use the
     * app's ringtone resource when AppUtils.isArcDevice is true, and otherwise the system default
     * from the wrapper. Only the wrapper branch can yield null.
     */
    private Uri getDefaultUri(Context context, int ringtoneType) {
        Uri defaultRingtoneUri;
        if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
            defaultRingtoneUri = getSolvidorMessageUri(context);
        } else if (AppUtils.isArcDevice(context)) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "getDefaultUri(): Device is ChromeOS - Getting App's default sounds");
            defaultRingtoneUri = getSolvidorRingtoneUri(context);
        } else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "getDefaultUri(): Device is not ChromeOS - Getting device's default sounds");
            defaultRingtoneUri = ringtoneManagerWrapper.getDefaultRingtone(context, ringtoneType);
        }

        if (defaultRingtoneUri == null) {
            //no default found, fall back to the default notification sound
            defaultRingtoneUri = ringtoneManagerWrapper.getDefaultRingtone(context, RingtoneManager.TYPE_NOTIFICATION);
            if (defaultRingtoneUri == null) {
                defaultRingtoneUri = Uri.parse("context://dummy/media/solvidor/silent");
            }
        }

        return defaultRingtoneUri;
    }

    private Uri getSolvidorRingtoneUri(Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/2131820555");
    }

    private Uri getSolvidorMessageUri(Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/2131820556");
    }

    private String getDefaultLabel(String currentRingtone) {
        return String.format(SolvidorMobile.getInstance().getString(R.string.notifications_sounds_default), currentRingtone);
    }

    private String getRingtoneTitle(Context context, Uri ringtoneURI) {
        String ringtoneTitle;

        // Null or silent gives the no-ringtone label, and the app's two resources get their own
        // labels. Any other URI is looked up through RingtoneManager, and a URI it cannot load
        // gives an empty title.
        if ((ringtoneURI == null) || (ringtoneURI.equals(Uri.parse("context://dummy/media/solvidor/silent")))) {
            ringtoneTitle = context.getResources().getString(R.string.notifications_sounds_no_ringtone);
        } else if( ringtoneURI.equals(getSolvidorRingtoneUri(context))) {
            ringtoneTitle = context.getResources().getString(R.string.notifications_sounds_solvidor_ringtone);
        } else if( ringtoneURI.equals(getSolvidorMessageUri(context))) {
            ringtoneTitle = context.getResources().getString(R.string.notifications_sounds_solvidor_msg_sound);
        } else {
            Ringtone ringTone = ringtoneManagerWrapper.getRingtone(context, ringtoneURI);
            if (ringTone == null) {
                ringtoneTitle = "";
            } else {
                ringtoneTitle = ringTone.getTitle(context);
            }
        }
        return ringtoneTitle;
    }

    /**
     * Builds an ordered map of display title to URI: the labelled default first, then the silent
     * option, then every sound of soundType from the ringtone manager's cursor. A later entry with
     * an equal title replaces the earlier value but keeps its place.
     */
    public LinkedHashMap<String, Uri> buildSoundOptions(Context context, int soundType, @NonNull RingtoneManager ringtoneManager) {
        Uri defaultUri = getDefaultUri(context, soundType);
        String defaultRingtoneTitle = getRingtoneTitle(context, defaultUri);
        LinkedHashMap<String, Uri> soundOptions = new LinkedHashMap<>();
        soundOptions.put(getDefaultLabel(defaultRingtoneTitle), defaultUri);
        soundOptions.put(context.getString(R.string.notifications_sounds_no_ringtone), Uri.parse("context://dummy/media/solvidor/silent"));

        // The type must be set before getCursor, so that the cursor lists only sounds of this
        // type.
        ringtoneManager.setType(soundType);

        //add the ringtones of the given type to the list
        Cursor ringtoneCursor = ringtoneManager.getCursor();
        if (ringtoneCursor.moveToFirst()) {
            do {
                // Cursor columns 0, 1 and 2 are RingtoneManager's id, title and URI columns, and
                // the playable URI is the base URI plus "/" plus the id.
                soundOptions.put(ringtoneCursor.getString(1),
                        Uri.parse(ringtoneCursor.getString(2) + "/" + ringtoneCursor.getString(0)));
            } while (ringtoneCursor.moveToNext());
        }

        // Drops the plain-titled copy of the default, since it already appears under the default
        // label. When the default is silent, its title equals the silent entry's key, so that
        // entry is removed as well.
        soundOptions.remove(defaultRingtoneTitle);

        return soundOptions;
    }

    public String getRingtoneName(Context context, int ringtoneType) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NotificationsAndSoundsSettings:getRingtoneName() Sound type: " + ringtoneType);
        Uri ringtoneUri = getRingtoneUri(context, ringtoneType);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NotificationsAndSoundsSettings:getRingtoneName() ringtone uri: " + ringtoneUri);
        String ringtoneName = getRingtoneTitle(context, ringtoneUri);

        Uri defaultRingtoneUri = getDefaultUri(context, ringtoneType);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NotificationsAndSoundsSettings:getRingtoneName() Ringtone name: " + ringtoneName + ", Default ringtone uri: " + defaultRingtoneUri);

        // getRingtoneUri never returns null, so equals is called on a real URI, and only a choice
        // equal to the default gets the default label.
        if (ringtoneUri.equals(defaultRingtoneUri)) {
            ringtoneName = getDefaultLabel(ringtoneName);
        }
        return ringtoneName;
    }

    /**
     * Get the saved notification/ringtone uri, or the default one if none is saved or it is not accessible.
     *
     * @param context      the application context
     * @param ringtoneType the sound type to get
     * @return the preferred notification/ringtone uri
     */
    public Uri getRingtoneUri(Context context, int ringtoneType) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "NotificationsAndSoundsSettings:getRingtoneUri() invoked with type: " + ringtoneType);
        String key;
        // TYPE_RINGTONE uses its own key, and every other type, including notification, shares the
        // notification key. saveRingtoneUri uses the same mapping, so the two must change
        // together.
        if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            key = "RINGTONE_URI_KEY";
        } else {
            key = "Notification_URI_KEY";
        }

        String ringtoneUriString = prefs.getString(key, "");

        //if saved ringtone is not accessible, use the user's default
        if (ringtoneUriString.equals("") || (!ringtoneManagerWrapper.isAccessible(Uri.parse(ringtoneUriString), context))) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "NotificationsAndSoundsSettings:getRingtoneUri() ringtone is not accessible or is empty...");
            return getDefaultUri(context, ringtoneType);
        }

        return Uri.parse(ringtoneUriString);
    }

    /**
     * Save the notification/ringtone uri.
     *
     * @param ringtoneUri  the uri to save
     * @param ringtoneType the sound type
     */
    public void saveRingtoneUri(Uri ringtoneUri, int ringtoneType) {
        String key;
        if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            key = "RINGTONE_URI_KEY";
        } else {
            key = "Notification_URI_KEY";
        }
        // String.valueOf stores the URI text, and apply writes the change asynchronously.
        prefs.edit().putString(key, String.valueOf(ringtoneUri)).apply();
    }
}
