/*
 * On each update call, compares the installed app version code with the one last stored. When they
 * differ, it stores the new code and pulls the last-message date back to no later than one week
 * before now. It also holds the default MessagingFeature used when none is stored.
 */
package com.solvidor.messaging;

import android.content.Context;

import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;
import app.util.AppUtils;
import app.util.StringUtils;

public class UpgradeHandler {

    static final MessagingFeature defaultFeature = MessagingFeature.SOCIAL_MESSAGES;

    private void checkIsUpgrade(Context pContext){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "UpgradeHandler:checkIsUpgrade() ");
        String versionCode = AppUtils.getVersionCode(pContext);

        // Building MessagingPref may first migrate legacy keys, so a version code from the old
        // store takes part in this comparison.
        MessagingPref messagingPref = new MessagingPref(pContext);
        String lastVersionCode = messagingPref.getLastVersionCode();
        if( !StringUtils.equalsNullSafe(versionCode, lastVersionCode) ) {
            messagingPref.setLastVersionCode(versionCode);

            adjustLastMessageDate(messagingPref);
        }
    }

    private void adjustLastMessageDate(MessagingPref messagingPref) {
        int upgradeWindow = getUpgradeWindowMillis();
        // Only moves the date back: with now at day 30 and a stored day 28, it becomes day 23,
        // while a stored 0 stays 0.
        long adjustedLastMessageDate = Math.min(System.currentTimeMillis() - upgradeWindow, messagingPref.getLastMessageDate());
        messagingPref.setLastMessageDate(adjustedLastMessageDate);
    }


    public void update(Context pContext) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "UpgradeHandler:update()");

        checkIsUpgrade(pContext);
    }

    private int getUpgradeWindowMillis() {
        // 604,800,000 ms, which fits in an int.
        return 1000 * 60 * 60 * 24 * 7;//one week
    }


    public enum MessagingFeature{
        /**
         * Supports sending and receiving SMS messages
         */
        SMS_ONLY,
        /**
         * Supports receiving and sending attachments
         */
        IMAGE_ATTACHMENT,
        /**
         * Supports marking a message as downloaded
         */
        IS_DOWNLOADED_COLUMN,
        /**
         * Supports sending and receiving DOC messages
         */
        DOC_ATTACHMENTS,
        /**
         * Supports Send & Receive BOT Messages
         */
        BOT_MESSAGES,

        /*
        * Social Message Like Features
         */
        SOCIAL_MESSAGES
    }
}
