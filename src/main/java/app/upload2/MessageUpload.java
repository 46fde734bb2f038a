/*
 * Sends one stored outgoing message to the messaging service and reports the outcome to an
 * AttachmentTransferCallback keyed by rowId and trackId. run builds a MessageBody from the
 * constructor fields, obtains the call from sendMessage and executes it synchronously on the
 * calling thread. On success it rebuilds the transfer state with createTransferState, stores it,
 * sends a local broadcast and reports completion. An error response or an IOException goes through
 * onUploadFailed. Subclasses override sendMessage to add attachment data and createTransferState
 * to keep their attachment.
 */
package app.upload2;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;
import app.transfer.AttachmentTransferCallback;

import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.MessageBody;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.SendMessageResponse;
import com.solvidor.messaging.netwotk.SocialExtraData;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.netwotk.extraData.ExtraData;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.proxies.MessagesTransferState;
import com.solvidor.messaging.proxies.eUploadStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runnable that sends a message to the messaging service and reports the outcome to the upload store.
 */
public class MessageUpload implements Runnable {

    protected final long rowId;
    protected final String receiverAddress;
    protected final String senderNumber;
    protected final String fromAddress;
    protected final String messageText;
    protected final NetworkType2 channel;
    protected final eMessageType messageType;
    protected final String trackId;
    protected final Context context;
    protected final AttachmentTransferCallback uploadStore;
    protected final ExtraData extraData;
    protected final SocialExtraData socialExtraData;
    protected final ExtrasData primaryExtras;
    protected final ExtrasData secondaryExtras;


    public MessageUpload(long rowId, String receiverAddress, String senderNumber, String fromAddress,
                         String messageText, NetworkType2 channel, eMessageType messageType, String trackId,
                         AttachmentTransferCallback uploadStore, Context context,
                         ExtraData extraData, SocialExtraData socialExtraData, ExtrasData primaryExtras, ExtrasData secondaryExtras) {
        this.rowId = rowId;
        this.receiverAddress = receiverAddress;
        this.senderNumber = senderNumber;
        this.fromAddress = fromAddress;
        this.messageText = messageText;
        this.channel = channel;
        this.messageType = messageType;
        this.trackId = trackId;
        this.uploadStore = uploadStore;
        this.context = context;
        this.extraData = extraData;
        this.socialExtraData = socialExtraData;
        this.primaryExtras = primaryExtras;
        this.secondaryExtras = secondaryExtras;
    }

    /**
     * Expects one cause of failure: a throwable, or else a response. When the throwable is null,
     * response.code() is read without a null check. An unreadable error body is dropped and only
     * the status code is logged.
     */
    private void onUploadFailed(Response response, @Nullable Throwable throwable) {
        if (throwable != null) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES,
                    "MessagesTransferer:onUploadFailed() Row ID: " + rowId, throwable);
        } else {
            String errorMsg = "";
            if (response.errorBody() != null) {
                try {
                    errorMsg = " response " + response.errorBody().string();
                } catch (IOException ignore) {
                }
            }
            LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES,
                    "MessagesTransferer:onUploadFailed() Row ID: " + rowId + " , error " + response.code() + errorMsg);
        }
        // Status 435 is the only response treated as permanent. An IOException arrives with a null
        // response, so it stays FAILED.
        eUploadStatus status = eUploadStatus.FAILED;
        if (response != null && response.code() == 435) {
            status = eUploadStatus.PERMANENT_FAILED;
        }

        // Social share SMS and MMS types report failure through onUploadComplete with a FAILED
        // process status; other types use onUploadFailed. For example, a 500 on SOCIAL_SHR_SMS
        // yields onUploadComplete(rowId, FAILED, trackId, FAILED).
        if (messageType == eMessageType.SOCIAL_SHR_SMS || messageType == eMessageType.SOCIAL_SHR_MMS) {
            uploadStore.onUploadComplete(rowId, status, trackId, eProcessStatus.FAILED);
        } else {
            uploadStore.onUploadFailed(rowId, status, trackId);
        }
    }

    /**
     * Sends an in-process broadcast with this action string and no extras.
     */
    private void sendUploadBroadcast() {
        Intent broadcastIntent = new Intent("ACTION_MESSAGING_EVT_MESSAGE_SENT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * Keeps direction and progress counters from the stored state and takes message id, creation
     * time and remote user status from the response. The plain message has no attachment, so the
     * last argument is null.
     */
    @NonNull
    protected MessagesTransferState createTransferState(SendMessageResponse messageResponse, MessagesTransferState transferState) {
        return new MessagesTransferState(rowId, messageResponse.getMessageId(),
                messageText, messageResponse.getCreationTime(), transferState.mDirection,
                transferState.mCurrent, transferState.mTotal, messageResponse.getRemoteUserStatus(), null);
    }

    /**
     * Uses the NoLog variant of the network service; both attachment subclasses override this and
     * call getUCaaSNetworkService instead.
     */
    protected Call<SendMessageResponse> sendMessage(MessageBody messageBody) {
        String apiVersion = MessagingUtils.getApiVersion();
        return MessagingNetworkService.getUCaaSNetworkServiceNoLog().sendMessage(MessagingManager.getInstance().getAuthorizationHeader()
                , MessagingManager.getInstance().getAccountNumber(), messageBody, apiVersion);
    }

    @Override
    public void run() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "UploadRunnable:run() invoked. Track ID: " + trackId);
        try {
            // Primary extras come before secondary ones. When both are null the body gets a null
            // array rather than an empty one.
            List<ExtrasData> extrasData = new ArrayList<>();
            if (primaryExtras != null) {
                extrasData.add(primaryExtras);
            }
            if (secondaryExtras != null) {
                extrasData.add(secondaryExtras);
            }
            ExtrasData[] extrasDataArray = null;
            if (extrasData.size() > 0) {
                extrasDataArray = extrasData.toArray(new ExtrasData[0]);
            }

            MessageBody messageBody = new MessageBody(senderNumber, receiverAddress, messageText,
                    messageType.getMsg(), channel.getType(), fromAddress, trackId, extraData, socialExtraData, extrasDataArray);
            // execute() blocks until the response arrives, so on Android run has to be called off
            // the main thread.
            Response<SendMessageResponse> response = sendMessage(messageBody).execute();
            if (response.isSuccessful()) {
                SendMessageResponse sendMessageResponse = response.body();
                // The state is read and replaced before the broadcast and the completion callback,
                // so whatever they trigger sees the server message id and creation time.
                MessagesTransferState transferState = uploadStore.getTransferState(rowId);
                transferState = createTransferState(sendMessageResponse, transferState);
                uploadStore.updateTransferState(rowId, transferState);
                sendUploadBroadcast();
                // Only social share types pass on the server's process status; every other type
                // reports NOT_PROCESS_STATUS.
                eProcessStatus trippleProcessStatus = (messageType == eMessageType.SOCIAL_SHR_SMS || messageType == eMessageType.SOCIAL_SHR_MMS) ? sendMessageResponse.getProcessStatus() : eProcessStatus.NOT_PROCESS_STATUS;
                uploadStore.onUploadComplete(rowId, eUploadStatus.SUCCESS, trackId, trippleProcessStatus);
            } else {
                onUploadFailed(response, null);
            }
        } catch (IOException error) {
            onUploadFailed(null, error);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "MessagesTransferer:run() ", e);
            uploadStore.onUploadFailed(rowId, eUploadStatus.PERMANENT_FAILED, trackId);
        }

    }

}
