package app.voicemail;

import android.content.Context;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoicemailFilePaths {
    /** The file name format for voicemails stored in the cache is {mailboxId}_{voicemailId}.mp3 */
    public static String getVoicemailFilePath(Context context, long mailboxId, long id) {
        // For example, mailboxId 12 and id 345 give "<voicemail directory>/12_345.mp3".
        return String.format(Locale.US, "%s/%d_%d.mp3", getVoicemailDirectory(context), mailboxId, id);
    }

    /**
     * Parses the mailbox id and the voicemail id from a voicemail file path into outValues.
     */
    public static boolean extractIdsFromFileName(String filePath, Map<String, Integer> outValues) {
        // find the voicemails file name in the file path
        Pattern pattern = Pattern.compile("\\d+_-?\\d+\\.mp3");
        // find matches the file name anywhere in the path, so the directory part does not need
        // stripping. The pattern also accepts a minus sign before the voicemail id.
        Matcher matcher = pattern.matcher(filePath);
        String voicemailFileName = null;
        if (matcher.find()) {
            voicemailFileName = matcher.group();
        }

        if (voicemailFileName == null) {
            LoggerProvider.getLogger().logError(LogCategory.VOICEMAIL, "VoicemailFilePaths:getIdsFromVoicemailFileName() can't find voicemail file");
            return false;
        }
        // find the mailboxId from the voicemail file name
        pattern = Pattern.compile("\\d+");
        // The first digit run is the mailbox id and the second is the voicemail id. For example,
        // "12_345.mp3" yields 12 and 345.
        matcher = pattern.matcher(voicemailFileName);

        int mailboxId;
        int id;
        if (matcher.find()) {
            // Integer.parseInt throws NumberFormatException for a digit run beyond the int range,
            // rather than returning false.
            mailboxId = Integer.parseInt(matcher.group());
            outValues.put("mailboxId", mailboxId);
        } else {
            LoggerProvider.getLogger().logError(LogCategory.VOICEMAIL, "VoicemailFilePaths:getIdsFromVoicemailFileName() can't find mailbox id");
            return false;
        }

        if (matcher.find()) {
            id = Integer.parseInt(matcher.group());
            outValues.put("id", id);
        } else {
            LoggerProvider.getLogger().logError(LogCategory.VOICEMAIL, "VoicemailFilePaths:getIdsFromVoicemailFileName() can't find id");
            return false;
        }

        return true;
    }

    /**
     * This is the folder where voicemails are saved, inside the external cache folder.
     */
    public static String getVoicemailDirectory(Context context) {
        return context.getExternalCacheDir() + "/VBS/Media/Solvidor_Audio/Voicemail";
    }
}
