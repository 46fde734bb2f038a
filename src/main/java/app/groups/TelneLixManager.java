package app.groups;

import app.threading.MainThreadPoster;
import groups.CallDetailsFormatter;

import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.bi.TelneLixData;
import com.solvidor.messaging.netwotk.bi.FacebookPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import retrofit2.Response;

/**
 * Manager and updater of business inboxes.
 * This class contains the api call and update of netWork REST API calls
 */
public class TelneLixManager {

    /**
     * Check if the given inbox has the given DID.
     *
     * @param did   The DID to search in the inbox.
     * @param inbox The inbox to search for the DID.
     * @return Whether the inbox has the DID or not.
     */
    private static boolean hasDid(String did, TelneLixData inbox) {
        // An inbox with no DID array gives false instead of throwing.
        return inbox.getDids() != null && Arrays.asList(inbox.getDids()).contains(did);
    }

    /**
     * Check if the given inbox has the given auto attendant ID.
     *
     * @param autoAttendantId The auto attendant ID to check for.
     * @param inbox           The inbox to search for the ID in.
     * @return Whether the inbox has the ID or not.
     */
    private static boolean hasAutoAttendantId(String autoAttendantId, TelneLixData inbox) {
        // Expects a non-null auto attendant ID on every inbox. A null argument simply does not
        // match.
        return inbox.getAutoAttendantId().equals(autoAttendantId);
    }

    private static boolean matchesId(String id, String toCheck) {
        return toCheck.equals(id);
    }

    private static boolean hasPageId(String id, FacebookPage page) {
        return page.getId().equals(id);
    }

    /**
     * Check if the given inbox has the given number (DID or Facebook page) assigned to it.
     *
     * @param extension The number to search for.
     * @param inbox     The inbox to look in.
     * @return Whether the inbox has the given number or not.
     */
    private static boolean matchesNumber(String extension, TelneLixData inbox) {
        // Unlike hasDid, this requires both the DID array and the Facebook page array to be
        // non-null.
        return Arrays.stream(inbox.getDids()).anyMatch(did -> matchesId(extension, did)) || Arrays.stream(inbox.getFacebookPages()).anyMatch(page -> hasPageId(extension, page));
    }

    /**
     * After shutdown, a rejected task is logged and dropped. While the pool is running, the
     * rejection is rethrown to the caller of execute.
     */
    private static void rejectExecution(Runnable r, ThreadPoolExecutor executor) {
        LoggerProvider.getLogger().logWarning(Logger2.LogCategory.MESSAGES, "BixManager " + "rejectedExecution isShutdown()=" + executor.isShutdown());
        if (!executor.isShutdown()) {
            throw new RejectedExecutionException("BixManager executor");
        }
    }

    /**
     * Starts empty and is replaced as a whole on each successful fetch. Readers keep seeing the
     * previous list until then.
     */
    private List<TelneLixData> inboxes = new ArrayList<>();
    private final MainThreadPoster inboxListener = new MainThreadPoster();

    /**
     * Zero core threads and an unbounded queue, so fetches run one at a time. Tasks are rejected
     * only after shutdown.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 2, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), (r, executor1) -> rejectExecution(r, executor1));

    /**
     * Whether the inbox assigned to the given number allows deleting messages.
     */
    public boolean canDeleteMessages(String conversationId) {
        TelneLixData data = findByNumber(conversationId);
        // A number with no matching inbox does not allow deleting.
        return data != null ? data.isCanDeleteMessages() : false;
    }

    /**
     * Retrieve an inbox by its DID.
     *
     * @param did The DID to find the inbox for.
     * @return The inbox for the DID or null.
     */
    public TelneLixData findByDid(String did) {
        // If several inboxes hold the DID, findAny does not fix which one is returned.
        return getInboxes().stream().filter(inbox -> hasDid(did, inbox)).findAny().orElse(null);
    }

    /**
     * Retrieve an inbox by its auto attendant ID.
     *
     * @param autoAttendantId The auto attendant ID to find the inbox for.
     * @return The inbox for the auto attendant ID or null.
     */
    public TelneLixData findByAutoAttendantId(String autoAttendantId) {
        return getInboxes().stream().filter(inbox -> hasAutoAttendantId(autoAttendantId, inbox)).findAny().orElse(null);
    }

    public TelneLixData findByNumber(String number) {
        // Returns the first match in list order.
        return inboxes.stream().filter(inbox -> matchesNumber(number, inbox)).findFirst().orElse(null);
    }

    /**
     * Get the cached list of business inboxes.
     *
     * @return The inboxes fetched last.
     */
    public List<TelneLixData> getInboxes() {
        return inboxes;
    }

    /**
     * Refresh the inboxes getting them from the api and posting them to the listeners.
     */
    public void refreshAsync(IAccountData accountData) {
        executor.execute(() -> fetchInboxes(accountData));
    }

    /**
     * Fetches the inboxes for the current account from the api and posts them to the listeners.
     */
    private void fetchInboxes(IAccountData accountData) {
        try {
            Response<TelneLixData[]> response = MessagingNetworkService.getUCaaSNetworkService().getUserBusinessInboxes("bearer " + accountData.getAccessToken(), accountData.getUserId())
                    .execute();
            // A null body, as Retrofit gives for a non-2xx status, throws here. The old list is
            // then kept and the error logged. The new list is fixed-size.
            this.inboxes = Arrays.asList(Objects.requireNonNull(response.body()));
            // Listeners are notified only after the new list is in place.
            inboxListener.postEvent(new CallDetailsFormatter());
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "BIXManager - getUserTelneLix - failed to get business inboxes of user: " + accountData.getUserId() + ".  Error: " + e.getMessage(), e);
        }
    }
}
