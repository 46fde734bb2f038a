/*
 * Fetches and changes per-conversation mute settings through asynchronous Retrofit calls,
 * authenticating each request with the current account's access token and user id read from
 * InfrastructureManager at call time. Responses to fetches are handed from the Retrofit callback
 * to a private thread pool, which writes the results into the messages manager and then tells the
 * conversation updater's listener. setMuted and setUnmuted only log the server's answer and change
 * nothing locally. Rejected pool tasks, network failures, error responses and exceptions while
 * updating are all logged rather than rethrown.
 */
package app.groups;

import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.UCaaSMessagingNetworkAPI;
import com.solvidor.messaging.netwotk.mutenotifications.ConversationDataByUserIds;
import com.solvidor.messaging.netwotk.mutenotifications.MuteByConversationsResponse;
import com.solvidor.messaging.netwotk.mutenotifications.MuteByParticipants;
import com.solvidor.messaging.netwotk.mutenotifications.MuteConversationRequest;
import com.solvidor.messaging.MessagesManager;

import app.messaging2.MessagingUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.account.InfrastructureManager;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class MuteConversationHandler {
    private final MessagesManager store;
    /**
     * Delegates to rejectExecution, which throws only while the pool is still running; after
     * shutdown a rejected task is dropped with just a warning.
     */
    private final RejectedExecutionHandler rejectionHandler = (r, executor) -> rejectExecution(r, executor);
    /**
     * The queue is unbounded, so ThreadPoolExecutor never starts threads beyond
     * MessagingUtils.corePoolSize (one thread if that is zero) and queues extra tasks instead.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(MessagingUtils.corePoolSize, MessagingUtils.maximumPoolSize, MessagingUtils.keepAliveMinutes, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), rejectionHandler);
    /**
     * Looked up once here, so every request from this instance uses the same service object.
     */
    private final UCaaSMessagingNetworkAPI api;

    public MuteConversationHandler(MessagesManager store) {
        this.store = store;
        this.api = MessagingNetworkService.getUCaaSNetworkService();
    }

    /**
     * Response path for fetchConversationMutesOnly: a 2xx response hands its body, possibly null,
     * to the pool for applyMuteByInboxes; any other status logs the HTTP code and, when it can be
     * read, the error body.
     */
    private void handleMuteByInboxesResponse(Response<MuteByConversationsResponse> response) {
        if (response.isSuccessful()) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MuteConversationHandler:getMuteByBusinessInboxes() success");
            MuteByConversationsResponse muteByConversationsResponse = response.body();
            try {
                // Catching the rejection keeps the callback from throwing when the pool refuses
                // the task; the response is then lost.
                executor.execute(() -> applyMuteByInboxes(muteByConversationsResponse));
            } catch (RejectedExecutionException e) {
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "MuteConversationHandler:getMuteByBusinessInboxes() ", e);
            }
        } else {
            String responseStr = "";
            if (response.errorBody() != null) {
                // Reading the error body can fail with IOException; the error line is then logged
                // without it.
                try {
                    responseStr = " response " + response.errorBody().string();
                } catch (IOException ignored) {
                }
            }
            LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "MuteConversationHandler:getMuteByBusinessInboxes - failed to get all business inboxes from pim - error" + response.code() + responseStr);
        }
    }

    /**
     * Runs on the pool. Each value of the conversations map is passed to
     * store.updateTelneLixWithResponse and the keys are ignored; the listener is notified even
     * when the body or map is null.
     */
    private void applyMuteByInboxes(MuteByConversationsResponse muteByConversationsResponse) {
        try {
            if (muteByConversationsResponse != null && muteByConversationsResponse.getConversations() != null) {
                muteByConversationsResponse.getConversations().values().forEach(store::updateTelneLixWithResponse);
            }
            store.getConversationUpdater().notifyListener();
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MuteConversationHandler:getMuteByBusinessInboxes()" + " finish update business inbox db with success.");
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "MuteConversationHandler - getMuteByBusinessInboxes - failed to update business inbox DB - message: " + e.getMessage(), e);
        }
    }

    /**
     * Called by the pool when it refuses a task. While the pool is running it throws, and the
     * callers' catch blocks log that; once the pool is shut down it only logs a warning.
     */
    private static void rejectExecution(Runnable r, ThreadPoolExecutor executor) {
        LoggerProvider.getLogger().logWarning(Logger2.LogCategory.MESSAGES, "MuteConversationHandler " + "rejectedExecution isShutdown()=" + executor.isShutdown());
        if (!executor.isShutdown()) {
            throw new RejectedExecutionException("MuteConversationHandler executor");
        }
    }

    /**
     * Requests mute data for the given participants and conversation ids. On success each returned
     * entry is written with store.updateConversationMute on the pool; doUpdateDB only decides
     * whether the listener is notified afterwards, and the per-entry writes happen either way.
     */
    public void fetchConversationMutes(List<MuteByParticipants> participantsList, List<String> conversationList, boolean doUpdateDB) {
        // Token and user id are read when the request is built, so a request made after an account
        // change uses the new credentials.
        api.getConversationData("bearer " + InfrastructureManager.getInstance().getAccountData().getAccessToken(), InfrastructureManager.getInstance().getAccountData().getUserId(), participantsList, conversationList).enqueue(new Callback<MuteByConversationsResponse>() {
            @Override
            public void onFailure(Call<MuteByConversationsResponse> call, Throwable t) {
                // Failures without an HTTP response are only logged; nothing is retried and the
                // store stays as it was.
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "getConversationData - network error");
            }

            @Override
            public void onResponse(Call<MuteByConversationsResponse> call, Response<MuteByConversationsResponse> response) {
                if (response.isSuccessful()) {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MuteConversationHandler:getConversationData() success");
                    MuteByConversationsResponse muteByConversationsResponse = response.body();
                    try {
                        executor.execute(() -> updateConversations(muteByConversationsResponse, doUpdateDB));
                    } catch (RejectedExecutionException e) {
                        LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "MuteConversationHandler:getConversationData() ", e);
                    }
                } else {
                    String responseStr = "";
                    if (response.errorBody() != null) {
                        try {
                            responseStr = " response " + response.errorBody().string();
                        } catch (IOException ignored) {
                        }
                    }
                    LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "MuteByConversationsResponse - getConversationData - failed to get all conversations from pim - error" + response.code() + responseStr);
                }
            }

            // Runs on the pool; each map entry is passed as key and value to
            // store.updateConversationMute, in the map's iteration order.
            private void updateConversations(MuteByConversationsResponse muteByConversationsResponse, boolean updateDB) {
                try {
                    if (muteByConversationsResponse != null && muteByConversationsResponse.getConversations() != null) {
                        for (Map.Entry<String, ConversationDataByUserIds> entry : muteByConversationsResponse.getConversations().entrySet()) {
                            store.updateConversationMute(entry.getKey(), entry.getValue());
                        }
                    }
                    // With updateDB false the entries are still written, but the listener is not
                    // told.
                    if (updateDB) {
                        store.getConversationUpdater().notifyListener();
                    }
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MuteConversationHandler:getConversationData()" + " finish update conversations db with success.");
                } catch (Exception e) {
                    LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "MuteConversationHandler - getConversationData - failed to update conversation DB - message: " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Sends the same request as fetchConversationMutes, but the response goes through
     * handleMuteByInboxesResponse, which applies each returned value with
     * updateTelneLixWithResponse instead of updateConversationMute and notifies the listener on
     * every successful response.
     */
    public void fetchConversationMutesOnly(List<MuteByParticipants> participantsList, List<String> conversationList) {
        api.getConversationData("bearer " + InfrastructureManager.getInstance().getAccountData().getAccessToken(), InfrastructureManager.getInstance().getAccountData().getUserId(), participantsList, conversationList).enqueue(new Callback<MuteByConversationsResponse>() {
            @Override
            public void onFailure(Call<MuteByConversationsResponse> call, Throwable t) {
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "MuteConversationHandler:getMuteByBusinessInboxes - network error");
            }

            @Override
            public void onResponse(Call<MuteByConversationsResponse> call, Response<MuteByConversationsResponse> response) {
                handleMuteByInboxesResponse(response);
            }
        });
    }

    /**
     * Sends the mute request for one conversation; the outcome is only logged and no local state
     * changes, so the store reflects it only after a later fetch.
     */
    public void setMuted(String conversationId, MuteConversationRequest muteConversationRequest) {
        api.setMuteConversation("bearer " + InfrastructureManager.getInstance().getAccountData().getAccessToken(), conversationId, InfrastructureManager.getInstance().getAccountData().getUserId(), muteConversationRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.MESSAGES, "set Mute Conversation for conversation %s - network error", conversationId);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status logs a warning without the code or body, unlike the fetch
                // paths.
                if (response.isSuccessful()) {
                    LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.MESSAGES, "set Mute Conversation for conversation %s - success", conversationId);
                } else {
                    LoggerProvider.getLogger().logWarnFormatted(Logger2.LogCategory.MESSAGES, "set Mute Conversation for conversation %s - error", conversationId);
                }
            }
        });
    }

    /**
     * Counterpart of setMuted without a request body; it has the same logging-only handling.
     */
    public void setUnmuted(String conversationId) {
        api.setUnMuteConversation("bearer " + InfrastructureManager.getInstance().getAccountData().getAccessToken(), conversationId, InfrastructureManager.getInstance().getAccountData().getUserId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.MESSAGES, "set Un Mute Conversation for conversation %s - network error", conversationId);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.MESSAGES, "set Un Mute Conversation for conversation %s - success", conversationId);
                } else {
                    LoggerProvider.getLogger().logWarnFormatted(Logger2.LogCategory.MESSAGES, "set Un Mute Conversation for conversation %s - error", conversationId);
                }
            }
        });
    }
}
