/*
 * Wipes the account's local messaging data in one Runnable, on whatever thread runs it. run()
 * shuts down MessagesSynchronizer, clears the message and group databases, deletes the attachments
 * directory and resets the social image executor, then posts a FlagHolder(true) event through
 * MainThreadPoster, and only after that clears the preferences and the mute cache. It reaches the
 * attachments path and the application context through MessagingManager.getInstance(), so that
 * singleton must exist and its init() must have stored a context.
 */
package com.solvidor.messaging;

import java.io.File;

import app.groups.GroupsDB;
import app.groups.SocialImageManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;
import app.threading.MainThreadPoster;
import messaging.events.FlagHolder;

public class CleanupWorker implements Runnable {

    private final MuteStateManager muteStateManager;
    private final MessagingPref messagingPref;
    private final MessagesDB messagingDatabase;

    public CleanupWorker(MessagingPref messagingPref, MessagesDB messagesDB, MuteStateManager muteStateManager) {
        this.messagingPref = messagingPref;
        messagingDatabase = messagesDB;
        this.muteStateManager = muteStateManager;
    }

    @Override
    public void run() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"MessagingCleanWorker:run()");

        clearCachedGroups();
        messagingDatabase.clearMessagesDB();
        GroupsDB.getInstance().clearGroupsDB();
        deleteAttachments();
        SocialImageManager.resetExecutor(MessagingManager.getInstance().getApplicationContext());
        postNotificationToApp();

        messagingPref.clear();
        muteStateManager.clearMuteCache();
    }

    private void postNotificationToApp() {
        LoggerProvider.getLogger().logMessage("MessagingCleanWorker:postNotificationToApp() ");
        new MainThreadPoster().postEvent(new FlagHolder(true));
    }

    private void deleteAttachments() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"MessagingCleanWorker:deleteAttachments()");
        File attachmentsDirectory = new File(MessagingManager.getInstance().getAttachmentsDirectory());
        // A failed delete is only logged, and run() carries on with the remaining steps, so partly
        // deleted attachments do not stop the database and preference clearing.
        boolean didDelete = MessagingUtils.deleteRecursively(attachmentsDirectory);
        if (!didDelete) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES,"MessagingCleanWorker:deleteAttachments(). failed to delete all attachments. ");
        }
    }

    private void clearCachedGroups() {
        MessagesSynchronizer.shutDown();
    }
}
