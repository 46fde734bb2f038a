/*
 * Listens on the "MESSAGES" bus channel and translates each event type into calls on one
 * MessagesEventListener. Message, new-message and group updates become onMessagesChanged;
 * conversation updates are parsed with Gson into an assignee change followed by a refresh; typing
 * events are filtered and routed to start or end; auto attendant and mute updates pass their
 * parsed data along. Event types not handled in the switch are dropped silently.
 */
package com.solvidor.messaging.realtimeevents.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvidor.infrastructure.bus.message.BusMessage;
import com.solvidor.messaging.netwotk.bi.ConversationUpdateDataPayload;
import com.solvidor.messaging.netwotk.mutenotifications.ConversationDataByUserIds;

import app.account.InfrastructureManager;
import app.broadcast.LocalBroadcaster;
import bus.BusManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;

/**
 * Turns MESSAGES bus events into MessagesEventListener callbacks; pair register with unregister
 * to stop delivery.
 */
public class BusMessagesHandler extends BroadcastReceiver {

    public interface MessagesEventListener {
        void onMuteStatusChanged(final ConversationDataByUserIds conversationData);

        void onConversationAssigneeChanged(final String conversationId, final String agentDisplayName);

        void onTypingStarted(final String displayName, final String conversationId, final String trackId);

        void onTypingEnded(final String displayName, final String conversationId, final String trackId);

        void onMessagesChanged();

        void onAutoAttendantChanged(String autoAttendantId);


    }

    /**
     * Single target for every callback, set once in the constructor.
     */
    private final MessagesEventListener listener;

    public BusMessagesHandler(final MessagesEventListener listener) {
        this.listener = listener;
    }

    /**
     * Public and overridable so tests can supply a different broadcaster to register and
     * unregister against.
     */
    @VisibleForTesting
    public LocalBroadcaster getBus() {
        return BusManager.getInstance().getBroadcaster();
    }

    public void register(final Context context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "BusMessagesHandler:register()");
        getBus().register("MESSAGES", this, context);
    }

    public void unregister(final Context context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "BusMessagesHandler:unregister()");
        getBus().unregister(this, context);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "BusMessagesHandler:onReceive");

        if (intent != null) {
            BusMessage busMessage = intent.getParcelableExtra("MESSAGE");
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "BusMessagesHandler:onReceive - busMessage = " + busMessage);
            // The first three types carry no data this handler uses; they only trigger
            // onMessagesChanged.
            switch (busMessage.getType()) {
                case "message:update":
                case "message:new":
                case "group:update":
                    listener.onMessagesChanged();
                    break;
                case "conversation:update":
                    handleConversationUpdate(busMessage);
                    break;
                case "message:typing:start":
                case "message:typing:end":
                    handleTypingEvent(busMessage);
                    break;
                case "auto_attendant:update":
                    handleAutoAttendantUpdate(busMessage);
                    break;
                case "conversation:mute:update":
                    handleMuteUpdate(busMessage);
                    break;
            }
        }
    }

    private void handleAutoAttendantUpdate(final BusMessage busMessage) {
        JsonElement data = busMessage.getData();
        JsonObject dataobj = data.getAsJsonObject();
        // autoAttendantId must be present in the data object; only that id is passed on.
        String autoAttendantId = dataobj.get("autoAttendantId").getAsString();
        listener.onAutoAttendantChanged(autoAttendantId);

    }

    private void handleMuteUpdate(final BusMessage busMessage) {
        Gson gson = new Gson();
        // The whole data element is mapped onto ConversationDataByUserIds, so its JSON field names
        // must match that class.
        ConversationDataByUserIds conversationData = gson.fromJson(busMessage.getData(), ConversationDataByUserIds.class);
        listener.onMuteStatusChanged(conversationData);

    }

    private void handleConversationUpdate(BusMessage busMessage) {
        Gson gson = new Gson();
        ConversationUpdateDataPayload data = gson.fromJson(busMessage.getData(), ConversationUpdateDataPayload.class);
        // The conversation id is derived from the sender and recipient rather than read from the
        // event.
        String conversationId = MessagingUtils.generateConversationId(data.getFrom(), data.getTo());
        listener.onConversationAssigneeChanged(conversationId, data.getAssignee().getNewAssignee());
        // Called after the assignee callback, so a conversation update always reports both, in
        // this order.
        listener.onMessagesChanged();
    }

    private void handleTypingEvent(final BusMessage busMessage) {
        JsonObject data = busMessage.getData().getAsJsonObject();
        // All four fields are required: a missing one makes get return null and the call on it
        // throws.
        String conversationId = data.get("conversationId").getAsString();
        String fromDisplayName = data.get("fromDisplayName").getAsString();
        String trackId = data.get("trackId").getAsString();
        boolean isGroup = data.get("isGroup").getAsBoolean();
        // For one-to-one chats the sender's display name replaces the conversation id, for example
        // isGroup false and fromDisplayName "alice" gives conversationId "alice"; groups keep the
        // id from the event.
        conversationId = isGroup ? conversationId : fromDisplayName;

        if (fromDisplayName.equals(InfrastructureManager.getInstance().getAccountData().getUsername())) {
            return; // ignore typing events from yourself
        }

        // The type is checked again because both typing events share this method.
        switch (busMessage.getType()) {
            case "message:typing:start":
                listener.onTypingStarted(fromDisplayName, conversationId, trackId);
                break;
            case "message:typing:end":
                listener.onTypingEnded(fromDisplayName, conversationId, trackId);
                break;
        }
    }
}
