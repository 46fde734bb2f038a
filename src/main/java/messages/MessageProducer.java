/*
 * Builds the Message2 objects that screens send. The three produce* methods share base(), which
 * picks the sender number, company number and destination flags; each then adds its own content
 * and returns the message unsent for the caller to deliver. produceOutgoingMessage skips base()
 * and instead returns a Completable that builds and sends a plain text on the io scheduler when it
 * is subscribed.
 */
package messages;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.extraData.ExtraData;
import com.solvidor.messaging.netwotk.extras.ExtrasData;

import java.util.List;
import java.util.UUID;

import app.account2.UserAccount;
import app.messaging.ConversationDestination;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import messages2.Message2;

/**
 * Builds the outgoing messages of a conversation: text, attachment, bot reply data, or a text to a
 * number (a call rejected with a message).
 */
public class MessageProducer {

    public Message2 produceTextMessage(@NonNull ConversationDestination destination, String text, UserAccount session, String trackId,
                                       @Nullable ExtrasData mentions, @Nullable ExtrasData userDataExtra) {
        // Passes a row id of -1, so the text is built as a new message rather than a resend.
        return produceTextMessage(destination, text, session, trackId, mentions, userDataExtra, -1L);
    }

    /** A text of a row already stored (rowId > -1): sending it again resends that row. */
    public Message2 produceTextMessage(@NonNull ConversationDestination destination, String text, UserAccount session, String trackId,
                                       @Nullable ExtrasData mentions, @Nullable ExtrasData userDataExtra, long rowId) {
        // setMentionsContacts and setUserDataExtra store whatever they are given, null included.
        return base(destination, session, trackId, rowId)
                .setBody(text)
                .setMentionsContacts(mentions)
                .setUserDataExtra(userDataExtra)
                .build();
    }

    public Message2 produceAttachmentMessage(@NonNull ConversationDestination destination, UserAccount session, String trackId, long rowId,
                                             Attachment attachment, @Nullable ExtrasData userDataExtra) {
        // Sets the attachment on the message, which makes Message2.send() run on its worker
        // executor.
        return base(destination, session, trackId, rowId)
                .setAttachment(attachment)
                .setUserDataExtra(userDataExtra)
                .build();
    }

    public Message2 produceMessageWithData(@NonNull ConversationDestination destination, UserAccount session, String trackId, ExtraData extraData,
                                           long rowId) {
        // setBot(true) runs after base(), so a data message is always marked as a bot message,
        // overriding the company-contact value set there.
        return base(destination, session, trackId, rowId)
                .setExtraData(extraData)
                .setBot(true)
                .build();
    }

    /**
     * Sends a text from my number to a number when subscribed.
     */
    public Completable produceOutgoingMessage(String myNumber, String otherNumber, boolean isOnNet, String text, UserAccount session) {
        // fromAction defers the work, so nothing is built or sent until the Completable is
        // subscribed. The message has no company number and a row id of -1.
        return Completable.fromAction(() -> Message2.builder()
                        .setId(-1L)
                        .setBody(text)
                        .setFrom(myNumber)
                        .setTo(otherNumber)
                        .setNetworkType(isOnNet ? NetworkType2.Onnet : NetworkType2.Offnet)
                        .setUuid(UUID.randomUUID().toString())
                        .build()
                        .send())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sent from the number this conversation uses (on-net and group ones use the normalized one),
     * else from my first number. A number that belongs to a business inbox is sent as the company
     * number.
     */
    private Message2.Builder base(ConversationDestination destination, UserAccount session, String trackId, long rowId) {
        // On-net conversations send from the destination's normalized number, all others from its
        // local number.
        String myNumber = destination.isOnNet() ? destination.getNormalizedNumber() : destination.getLocalNumber();
        // With no number from the destination, the first DID of the session is used. A null or
        // empty DID list leaves the number null.
        if (myNumber == null && session != null) {
            List<String> dids = session.getDidList();
            myNumber = dids == null || dids.isEmpty() ? null : dids.get(0);
        }
        String companyNumber = null;
        // The company number is set only when the group cache finds a group for this number, and
        // it is then the same string as myNumber.
        if (myNumber != null && MessagingManager.getInstance().getGroupCache() != null
                && MessagingManager.getInstance().getGroupCache().findByDid(myNumber) != null) {
            companyNumber = myNumber;
        }
        // A null trackId gets a fresh UUID, so every built message carries a track id.
        return Message2.builder()
                .setId(rowId)
                .setFrom(myNumber)
                .setTo(destination.getAddress())
                .setCompanyNumber(companyNumber)
                .setNetworkType(destination.isOnNet() ? NetworkType2.Onnet : NetworkType2.Offnet)
                .setPhoneWithText(destination.isGroupOrCompanyContact())
                .setBot(destination.isCompanyContact())
                .setSocial(destination.isSocial())
                .setUuid(trackId == null ? UUID.randomUUID().toString() : trackId);
    }
}
