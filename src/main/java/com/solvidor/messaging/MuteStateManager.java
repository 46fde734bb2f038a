/*
 * Caches mute expirations and aliases for conversations and business inbox numbers, loaded from
 * the messages database. Callers query it with isMuted, which checks the inbox number embedded in
 * the conversation id before the conversation's own expiry. setMute and setAlias update the cache,
 * call into MessagingManager, and notify the listener.
 */
package com.solvidor.messaging;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;
import app.util.StringUtils;

import com.solvidor.messaging.netwotk.mutenotifications.MuteConversationRequest;
import com.solvidor.messaging.netwotk.mutenotifications.eMuteDuration;

import java.util.concurrent.ConcurrentHashMap;

public class MuteStateManager {
    /**
     * Conversation id to mute expiry in epoch milliseconds; 0 means unmuted and Long.MAX_VALUE
     * means muted indefinitely.
     */
    private final ConcurrentHashMap<String, Long> muteExpirationsByConversation = new ConcurrentHashMap<>();
    /**
     * Business inbox DID to mute expiry, filled by loadTelneLixMutes.
     */
    private final ConcurrentHashMap<String, Long> telneLixMuteExpirations = new ConcurrentHashMap<>();
    /**
     * Kept only in memory; nothing in this class loads aliases from storage.
     */
    private final ConcurrentHashMap<String, String> aliasesByConversation = new ConcurrentHashMap<>();
    private final MessagesDB storage;
    private final MuteChangeListener listener;

    public interface MuteChangeListener {
        void onMuteChanged();
    }

    MuteStateManager(@NonNull MessagesDB storage,
                     @NonNull MuteChangeListener listener) {
        this.storage = storage;
        this.listener = listener;

        // Only conversation mutes load here; business inbox mutes stay empty until
        // loadTelneLixMutes is called.
        loadConversationMutes(null);
    }

    void clearMuteCache() {
        muteExpirationsByConversation.clear();
    }

    /**
     * Returns an empty string when no alias has been set.
     */
    public String getAlias(@NonNull String conversationId) {
        if (aliasesByConversation.containsKey(conversationId)) {
            return aliasesByConversation.get(conversationId);
        }

        return "";
    }

    /**
     * Muted only while the stored expiry is strictly after the current time; an unknown number
     * counts as unmuted.
     */
    public boolean isTelneLixMuted(@NonNull String telneLixNumber) {
        return telneLixMuteExpirations.containsKey(telneLixNumber) &&
                telneLixMuteExpirations.get(telneLixNumber) > System.currentTimeMillis();
    }

    public boolean isMuted(@NonNull String conversationId) {
        // Takes the segment after the first underscore, so an id of the form X_Y yields Y, and an
        // id with no underscore yields the empty string.
        String telneLixNumber = (conversationId.contains("_")) ? conversationId.split("_")[1] : "";

        if (isTelneLixMuted(telneLixNumber)) return true;

        if (muteExpirationsByConversation.containsKey(conversationId)) {
            // An expiry equal to or before now counts as unmuted, so the 0 stored on UNMUTE always
            // returns false.
            return !(muteExpirationsByConversation.get(conversationId) <= System.currentTimeMillis());
        }

        return false;
    }

    public void loadTelneLixMutes(@Nullable String telneLixNumber) {
        // A null number clears the cache and reloads every inbox. A specific number only
        // overwrites the DIDs of that inbox.
        if (telneLixNumber == null) telneLixMuteExpirations.clear();

        try(Cursor telneLixCursor = storage.getTelneLix(telneLixNumber)) {
            if (telneLixCursor != null) {
                int expirationMute =
                        telneLixCursor.getColumnIndex("mute_expiration");
                int dids =
                        telneLixCursor.getColumnIndex("business_inbox_dids");

                telneLixCursor.moveToPosition(-1);
                while (telneLixCursor.moveToNext()) {
                    // Each DID listed in the row's DID list gets the same expiry as its inbox.
                    for (String did : MessagingUtils.parseStringList(telneLixCursor.getString(dids))) {
                        telneLixMuteExpirations.put(did,
                                telneLixCursor.getLong(expirationMute));
                    }
                }
            }
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,
                "ConversationsStateManager.loadTelneLixFromPersistentStorage() cache size=" +
                        telneLixMuteExpirations.size());
    }

    public void loadConversationMutes(@Nullable String conversationId) {
        // As with inboxes, null means a full reload; an id refreshes just that conversation.
        if (conversationId == null) {
            muteExpirationsByConversation.clear();
        }

        Cursor conversationCursor = storage.getConversationMutes(conversationId);
        if (conversationCursor != null) {
            int newConversationIdIdx =
                    conversationCursor.getColumnIndex("conversation_id");
            int newConversationMuteExpirationIdx =
                    conversationCursor.getColumnIndex("mute_expiration");

            conversationCursor.moveToPosition(-1);
            while (conversationCursor.moveToNext()) {
                muteExpirationsByConversation.put(
                        conversationCursor.getString(newConversationIdIdx),
                        conversationCursor.getLong(newConversationMuteExpirationIdx));
            }
            conversationCursor.close();
        }
    }

    void clearMutesIfAll(String conversationId) {
        if (conversationId == null) {
            muteExpirationsByConversation.clear();
        }
    }

    public void setAlias(@NonNull String conversationId,
                         String alias) {
        // An empty alias is stored as an empty string without notifying the listener; only a
        // non-empty alias triggers notification.
        if (StringUtils.isEmpty(alias)) {
            aliasesByConversation.put(conversationId, "");
        } else {
            aliasesByConversation.put(conversationId, alias);
            notifyListener();
        }
    }

    public void setMute(@NonNull String conversationId, eMuteDuration duration) {
        switch (duration) {
            case UNMUTE:
                // The cached expiry becomes 0, so isMuted returns false right away.
                MessagingManager.getInstance().resetConversation(conversationId);
                muteExpirationsByConversation.put(conversationId, 0L);
                break;

            case PT1H:
            case PT8H:
            case PT24H:
                MessagingManager.getInstance().unmuteConversation(conversationId,
                        new MuteConversationRequest(duration));

                long currentTime = System.currentTimeMillis();
                // The expiry is the current millisecond time plus the value that
                // getDurationInSeconds returns for the duration.
                muteExpirationsByConversation.put(conversationId,
                        currentTime + eMuteDuration.getDurationInSeconds(duration));

                break;

            default:
                MessagingManager.getInstance().unmuteConversation(conversationId,
                        new MuteConversationRequest());

                // Long.MAX_VALUE never passes the expiry check, so the conversation stays muted
                // until changed.
                muteExpirationsByConversation.put(conversationId, Long.MAX_VALUE);
        }

        // Reached for every duration, so the listener always hears about a mute change.
        notifyListener();
    }

    public void notifyListener() {
        this.listener.onMuteChanged();
    }
}
