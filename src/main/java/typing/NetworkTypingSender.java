/*
 * Sends a typing indicator update to the messaging backend through a Retrofit API. Each call
 * builds a TypingUpdateBody from its arguments plus the current account's username and posts it
 * for the current account and conversation. The outcome is only logged, asynchronously, and the
 * request is not retried.
 */
package typing;

import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.UCaaSMessagingNetworkAPI;
import com.solvidor.messaging.netwotk.typing.TypingUpdateBody;

import app.account.InfrastructureManager;
import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementation to send information over the network how the user is currently typing a message.
 */
public class NetworkTypingSender implements TypingSender {

    private final UCaaSMessagingNetworkAPI api;

    public NetworkTypingSender() {
        // The API instance is taken once at construction and reused for every update.
        api = MessagingNetworkService.getUCaaSNetworkService();
    }

    @Override
    public void sendTypingUpdate(boolean isTyping, String conversationId, String trackId, String toUserKey, boolean isGroup) {
        TypingUpdateBody body = new TypingUpdateBody();
        // Account data is read on every call, so an account change is picked up by the next
        // update.
        body.fromDisplayName = InfrastructureManager.getInstance().getAccountData().getUsername();
        body.isTyping = isTyping;
        // TypingState passes the typist's key as trackId, so this field carries the same value as
        // the user who is typing.
        body.trackId = trackId;
        body.isGroup = isGroup;
        body.toUserKey = toUserKey;

        Call<ResponseBody> network = api.sendTyping(InfrastructureManager.getInstance().getAccountData().getAccountId(), conversationId, body);

        // enqueue returns immediately. The callbacks run later and only log, so failures never
        // reach the caller.
        network.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoggerProvider.getLogger().logInfoFormatted(LogCategory.MESSAGES, "Send typing update for conversation %s - network error", conversationId);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful covers HTTP 2xx codes. Any other code is logged at info level, the
                // same as transport failures.
                if (response.isSuccessful()) {
                    LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.MESSAGES, "Send typing update for conversation %s - success", conversationId);
                }
                else {
                    LoggerProvider.getLogger().logInfoFormatted(LogCategory.MESSAGES, "Send typing update for conversation %s - error", conversationId);
                }
            }
        });
    }
}
