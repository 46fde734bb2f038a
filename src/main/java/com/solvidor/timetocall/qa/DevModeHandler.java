/*
 * Switches a developer audio-recording mode on or off. setDevMode keeps the state in a static flag
 * and in CallsPreferences. Enabling restarts the calls service with recording to file turned on,
 * then clears the call log on a background thread. Disabling turns recording off, stops the
 * service and ends the process. getRecordedFileName builds the recording path from the music
 * directory, the session's number list and a stamp from formatDateStamp.
 */
package com.solvidor.timetocall.qa;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Environment;

import account.AccountManager;
import app.calllog.RecentCallsManager;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.torsarix.TorsarixApiProxy;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.CallsPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

public class DevModeHandler
{
    private static boolean devModeEnabled;

    public static boolean isDevMode()
    {
        return false;
    }

    /**
     * Run through AsyncTask from setDevMode, so the call log is cleared off the caller's thread.
     */
    private static void releaseResources()
    {
        RecentCallsManager.getInstance().clearCallLog();
    }

    private static String formatDateStamp()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TorsarixDevModeHandler:getDate()");
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat;

        try
        {
            // If this pattern throws IllegalArgumentException, the same layout with a lower-case
            // year letter is used instead; both give day, month, year, hour and minute joined by
            // underscores.
            dateFormat = new SimpleDateFormat("dd_MM_YYYY_HH_mm", Locale.ENGLISH);
        }
        catch (IllegalArgumentException ex)
        {
            dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm", Locale.ENGLISH);
        }
        return dateFormat.format(date);
    }

    private static String getRecordedFileName()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TorsarixDevModeHandler:getRecordedFileName()");
        // Lists the entries directly under external storage whose names contain Music; listFiles
        // returns null when the directory cannot be read, which the next check handles.
        File[] musicDir = Environment.getExternalStorageDirectory().listFiles((file, s) -> s.contains("Music"));

        String musicDirPath;

        //Use the first matching music directory, or fall back to the default path
        if (musicDir != null && musicDir.length > 0)
        {
            musicDirPath = musicDir[0].getAbsolutePath();
        }
        else
        {
            musicDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music";
        }

        String name;
        // The session's number list names the file: zero numbers throws, one number is used as is,
        // and several are joined, so [111, 222] builds _111_222 and substring(1) drops the leading
        // underscore to give 111_222.
        int numDids = AccountManager.getInstance().getSession().getDidList().size();

        if (numDids == 0)
        {
            throw new IllegalStateException("Must be at least 1 did");
        }
        else if (numDids == 1)
        {
            name = AccountManager.getInstance().getSession().getDidList().get(0);
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            for (final String number : AccountManager.getInstance().getSession().getDidList())
            {
                builder.append("_").append(number);
            }
            name = builder.toString().substring(1);
        }

        // For example, this gives <music dir>/Record_111_222_<stamp>.wav.
        name = musicDirPath + "/Record_" + name + "_" + formatDateStamp() + ".wav";

        return name;
    }

    @SuppressLint("ApplySharedPref")
    public static void setDevMode(final boolean enable)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TorsarixDevModeHandler:setDevMode Invoked");
        /**
         * Nothing to do if the mode is unchanged.
         */
        if (enable == devModeEnabled)
        {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TorsarixDevModeHandler:setDevMode no change");
            return;
        }
        // The flag is set before the service work, so a repeat call with the same value returns
        // early even if that work threw.
        devModeEnabled = enable;

        CallsPreferences.getInstance().setDevMode(enable);

        if (enable)
        {
            // The running service is stopped before it is started again in the recording
            // configuration.
            CallsManager.getInstance().stopService();

            CallsManager.getInstance().startTorsarix("test_callity", null, null, true);
            TorsarixApiProxy.getInstance().setRecordAudioToFileModeEnabled(true);
            // This throws when the session has no numbers, after the flag and the preference have
            // already been changed.
            String filePath = getRecordedFileName();
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TorsarixDevModeHandler:setDevMode Saving file to " + filePath);
            TorsarixApiProxy.getInstance().setAudioFileNameForRecording(filePath);
            AsyncTask.execute(DevModeHandler::releaseResources);
        }
        else
        {
            TorsarixApiProxy.getInstance().setRecordAudioToFileModeEnabled(false);
            CallsManager.getInstance().stopService();

            // The process exits right after the service stops, so the finishing log below is
            // reached only when enabling.
            System.exit(0);
        }
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TorsarixDevModeHandler:setDevMode Finished");
    }

    static
    {
        // Runs once when the class loads; it creates a single-thread scheduled pool and an S3
        // client with inline credentials, and neither object is kept in a field.
        Executors.newScheduledThreadPool(1);

        new AmazonS3Client(new AWSCredentials()
        {
            @Override
            public String getAWSAccessKeyId()
            {
                return " ";
            }

            @Override
            public String getAWSSecretKey()
            {
                return " ";
            }
        });
    }
}
