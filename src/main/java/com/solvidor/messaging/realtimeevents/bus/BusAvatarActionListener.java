/*
 * Receives conversation avatar events from the "PANDORA" bus channel and keeps local avatar data
 * in step. A new avatar triggers a download of its URL through the group manager, while a deletion
 * stores blank avatar details in the database and then posts a StringPair with the conversation id
 * on the app bus. Event types other than these two are ignored.
 */
package com.solvidor.messaging.realtimeevents.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.VisibleForTesting;

import com.google.gson.JsonObject;
import com.solvidor.infrastructure.bus.message.BusMessage;
import com.solvidor.messaging.GroupManager;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.pandora.PresignedUrl;

import app.events.AppSingleton;
import app.broadcast.LocalBroadcaster;
import bus.BusManager;
import messaging.events.StringPair;
import app.logging.Logger2;
import app.logging.LoggerProvider;

public class BusAvatarActionListener extends BroadcastReceiver {


    /**
     * Registration happens in the constructor, so events start arriving as soon as an instance
     * exists.
     */
    public BusAvatarActionListener(final Context context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "BusPandoraHandler:register()");
        getBus().register("PANDORA", this, context);
    }

    @VisibleForTesting
    public LocalBroadcaster getBus() {
        return BusManager.getInstance().getBroadcaster();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "BusPandoraHandler:onReceive");
        if (intent != null) {
            BusMessage busMessage = intent.getParcelableExtra("MESSAGE");
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "BusMessagesHandler:onReceive - busMessage = " + busMessage);
            JsonObject data = busMessage.getData().getAsJsonObject();
            // Read before the type is checked, so every event on this channel is expected to carry
            // conversationId.
            String conversationId = data.get("conversationId").getAsString();

            switch (busMessage.getType()) {
                case "conversation:avatar:changed_v2": {
                    // An event without a version passes an empty string instead of failing.
                    String versionFromEvent = (data.get("version") != null) ? data.get("version").getAsString() : "";
                    // we do have a new photo
                    MessagingManager.getInstance().getGroupManager().downloadConversationAvatarUrl(conversationId, versionFromEvent);
                    break;
                }

                case "conversation:avatar:deleted_v2": {
                    // clear the avatar details
                    GroupManager.getInstance().updateGroupAvatarInDB(conversationId, new PresignedUrl("", 0, ""));
                    AppSingleton.getInstance().getBus().post(new StringPair(conversationId, ""));
                    break;
                }
            }
        }
    }


}
