/*
 * Polls a presence endpoint every two minutes on a dedicated handler thread and caches each
 * extension's status for lookups from any thread. Each poll rebuilds the contact-hash/extension
 * maps from the contacts reader, then calls the endpoint synchronously. It then publishes a new
 * immutable status map, records whom the local extension is talking to, and posts onStatusChanged
 * to each live listener on the main thread. Shared maps are swapped whole through volatile fields,
 * so readers always see one complete snapshot. init must run first, or each poll fails at the
 * database step; polling starts only after a VISIBLE or FOREGROUND lifecycle event and stops on
 * INVISIBLE.
 */
package presence;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.solvidor.api.account.IAccountData;
import com.solvidor.contacts.Reader;
import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;
import com.solvidor.infrastructure.utils.MyAppLifecycleEvent;
import com.solvidor.timetocall.network.AppNetworkServices;
import com.solvidor.timetocall.presence.response.PresenceResponse;

import app.account2.UserAccount;
import app.events.AppSingleton;
import app.factory.ReaderFactory;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;
import account.AccountManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.squareup.otto.Subscribe;

import retrofit2.Response;

// A singleton class for the purposes of managing users presence updates
public class PresenceManager {

    public enum PresenceStatus {
        BUSY,
        AVAILABLE,
        DND,
        UNKNOWN;

        /**
         * Checks in a fixed order: a null entry is UNKNOWN, any active call makes it BUSY even
         * when dnd is set, and only an entry with no calls can be DND or AVAILABLE. For example,
         * one call plus dnd true yields BUSY.
         */
        public static PresenceStatus get(PresenceResponse.Extension serverStatus) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "PresenceStatusEnum:get() serverStatus = " + serverStatus);
            if (serverStatus == null) {
                return PresenceStatus.UNKNOWN;
            } else if (serverStatus.calls != null && serverStatus.calls.size() != 0) {
                return BUSY;
            } else {
                //dnd is applied to empty status
                if (serverStatus.dnd) {
                    return DND;
                } else {
                    return AVAILABLE;
                }
            }
        }
    }

    /**
     * Created eagerly at class load, so the constructor's handler thread starts as soon as the
     * class is first used.
     */
    private final static PresenceManager INSTANCE = new PresenceManager();
    private Reader contactsReader;
    private MyAppLifecycleEvent.MyApplicationStatusEnum applicationStatus;
    /**
     * These three maps are never mutated once published; each refresh builds a new map and swaps
     * the reference, so readers need no lock.
     */
    private volatile Map<String, String> hashToExtension = new ArrayMap<>();
    private volatile Map<String, String> extensionToHash = new ArrayMap<>();
    private volatile Map<String, PresenceStatus> statusByExtension = new ArrayMap<>();
    /**
     * While false, getStatusForExtension answers UNKNOWN for every extension, whatever the status
     * map holds.
     */
    private volatile boolean cacheReady = false;
    /**
     * Listeners are held weakly so one that is never removed can still be collected; every access
     * synchronizes on this set.
     */
    private final Set<WeakReference<PresenceListener>> presenceListeners = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ReaderFactory readerFactory = new ReaderFactory();
    /**
     * Set from the first call listed under the local extension; null after a failed request or
     * when that extension has no calls.
     */
    private volatile String inCallWith = "";

    public static PresenceManager getInstance() {
        return INSTANCE;
    }



    /**
     * Posts one main-thread task per registered reference, and each task re-reads its reference
     * when it runs, so a listener collected in the meantime is skipped. References already cleared
     * are gathered and removed after the loop, because removing from the set while iterating it
     * would throw ConcurrentModificationException.
     */
    private void notifyListeners() {
        synchronized (presenceListeners) {

            LoggerProvider.getLogger().logMessage("PresenceManager:sendUpdateStatusNotification() presenceListenersSet size = " + presenceListeners.size());

            List<WeakReference<PresenceListener>> nullEntries = new ArrayList<>();

            for (final WeakReference<PresenceListener> ref : presenceListeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PresenceListener listener = ref.get();

                        if (listener != null) {
                            listener.onStatusChanged();
                        }
                    }
                });

                if (ref.get() == null) {
                    nullEntries.add(ref);
                }
            }

            LoggerProvider.getLogger().logMessage("PresenceManager:sendUpdateStatusNotification() remove NULL listeners from the set. number of null listeners = " + nullEntries.size());
            presenceListeners.removeAll(nullEntries);
        }
    }

    private void markCacheStale() {
        cacheReady = false;
    }

    /**
     * Only the first entry in the map's iteration order is used; with two calls, the other one is
     * ignored.
     */
    private void setInCallWith(Map<String, PresenceResponse.Call> localCall) {
        if (localCall == null || localCall.size() == 0) {
            inCallWith = null;
        } else {
            PresenceResponse.Call call = localCall.values().iterator().next();
            inCallWith = call.onCallWith;
        }
    }




    /**
     * Builds a fresh map so a failure midway never leaves a half-filled cache visible. An entry
     * that throws while being classified becomes UNKNOWN instead of aborting the refresh.
     * Extensions missing from the response get no entry and later read as AVAILABLE.
     */
    private void updateCache(PresenceResponse response) {
        Map<String, PresenceStatus> statusMapping= new ArrayMap<>(response.extensions.size());

        for (String extension : response.extensions.keySet()) {
            try {
                statusMapping.put(extension, PresenceStatus.get(response.extensions.get(extension)));
            } catch (Exception ex) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.CONTACTS, "PresenceManager:updateCache() - got invalid status from server: - replacing with unknown. Extension: " + extension, ex);
                statusMapping.put(extension, PresenceStatus.UNKNOWN);
            }
        }

        // Publishing the map before setting cacheReady matters: both fields are volatile, so a
        // reader that sees cacheReady true also sees this new map.
        statusByExtension = Collections.unmodifiableMap(statusMapping);
        cacheReady = true;
    }

    /**
     * Rebuilds both directions of the hash/extension mapping from the contact_hash and data_item
     * columns, and when a hash or extension repeats, the last row read wins. An empty or null
     * cursor leaves the previous maps in place. The finally block closes the cursor even when
     * reading throws.
     */
    private void updateExtensionsNumbersFromDB() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "PresenceManager:updateExtensionsNumbersFromDB() invoked.");
        Map<String, String> hashToExt = new ArrayMap<>();
        Map<String, String> extToHash = new ArrayMap<>();
        Cursor cursor = null;

        try {
            cursor = contactsReader.getAllExtensions();

            if (cursor != null && cursor.moveToFirst()) {
                int hashIndex = cursor.getColumnIndex("contact_hash");
                int dataIndex = cursor.getColumnIndex("data_item");

                // move(1) returns false once it steps past the last row, which ends the loop.
                do {
                    String hash = cursor.getString(hashIndex);
                    String data = cursor.getString(dataIndex);
                    hashToExt.put(hash, data);
                    extToHash.put(data, hash);
                }
                while (cursor.move(1));

                hashToExtension = Collections.unmodifiableMap(hashToExt);
                extensionToHash = Collections.unmodifiableMap(extToHash);
            } else {
                LoggerProvider.getLogger().logWarning(LogCategory.CONTACTS, "PresenceManager:updateExtensionsNumbersFromDB() - cursor is empty - getting out...");
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Looks up the session's own extension in the response; if the response has no entry for it,
     * inCallWith is cleared.
     */
    private void updateInCallWith(PresenceResponse presenceResponse) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "PresenceManager:updateInCallWith()");

        String localExtensionNumber = AccountManager.getInstance().getSession().getExtension();
        PresenceResponse.Extension localExtension = presenceResponse.extensions.get(localExtensionNumber);

        if (localExtension != null) {
            setInCallWith(localExtension.calls);
        } else {
            setInCallWith(null);
        }
    }




    /**
     * Otto delivers lifecycle events here once init has registered this object; the recorded
     * status is what startFetching later checks.
     */
    @Subscribe
    public void answerAvailable(MyAppLifecycleEvent myAppLifecycleEvent) {
        applicationStatus = myAppLifecycleEvent.getMyApplicationStatusEnum();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "PresenceManager:answerAvailable() - got myAppLifecycleEvent: " + applicationStatus);

        switch (applicationStatus) {
            case INVISIBLE:
                stopFetching();
                break;
            default:
                break;
        }
    }

    /**
     * Runs one poll and returns true only when the status cache was refreshed; it is synchronized
     * so overlapping calls run one at a time. Every failure marks the cache stale so lookups fall
     * back to UNKNOWN. The network and response failures also clear inCallWith, while a logged-out
     * user or a database failure leaves it as it was.
     */
    public synchronized boolean fetchPresenceStatus() {
        final UserAccount userAccount = AccountManager.getInstance().getSession();
        final Response<PresenceResponse> presenceResponse;

        if (userAccount == null || !userAccount.isLoggedIn()) {
            LoggerProvider.getLogger().logWarning(LogCategory.CONTACTS, "PresenceManager:fetchPresenceStatus() - user is null or not registered - getting out...");
            markCacheStale();
            return false;
        }
        
        try {
            // Runs before the request so the hash/extension maps match the directory the new
            // statuses will be read against.
            updateExtensionsNumbersFromDB();
        } catch (Exception ex) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.CONTACTS, "PresenceManager:fetchPresenceStatus() - exception while trying to update extensions numbers from database: " + ex.getMessage(), ex);
            markCacheStale();
            return false;
        }

        try {
            String authorization = AppNetworkServices.BEARER_PREFIX + userAccount.getAccessToken();
            // execute() blocks until the server answers, so this has to run off the main thread,
            // as it does on the polling thread.
            presenceResponse = AppNetworkServices.getUCassServices().getPresence(authorization, userAccount.getAccountId(), userAccount.getCountryCode(IAccountData.eLocaleType.NONE_NUMBERS)).execute();
        } catch (IOException ex) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.CONTACTS, "PresenceManager:getPresence() - exception while trying to get response from server: " + ex.getMessage(), ex);
            markCacheStale();
            setInCallWith(null);
            return false;
        }

        // A non-2xx status counts as a failure even though no exception was thrown.
        if (!presenceResponse.isSuccessful()) {
            LoggerProvider.getLogger().logFormattedError(LogCategory.CONTACTS, "PresenceManager:getPresence() - error response, code %d", presenceResponse.code());
            markCacheStale();
            setInCallWith(null);
            return false;
        }

        PresenceResponse response = presenceResponse.body();

        if (response == null || response.extensions == null) {
            LoggerProvider.getLogger().logWarning(LogCategory.CONTACTS, "PresenceManager:getPresence() - invalid response - getting out...");
            markCacheStale();
            setInCallWith(null);
            return false;
        }

        // extensions are present, update the cache.
        updateCache(response);
        updateInCallWith(response);
        return true;
    }

    public String getContactHash(String extension) {
        return extensionToHash.get(extension);
    }

    public String getExtension(String hash) {
        return hashToExtension.get(hash);
    }

    /**
     * The argument is looked up as a contact hash in hashToExtension; a value with no mapping
     * yields a null extension and so UNKNOWN.
     */
    public PresenceStatus getStatusForNumber(String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            return PresenceStatus.UNKNOWN;
        }

        String extension = getExtension(phoneNumber);
        return getStatusForExtension(extension);
    }

    /**
     * UNKNOWN covers missing input and an unready cache, while a ready cache with no entry means
     * AVAILABLE. For example, with a fresh cache lacking extension 105, the result for 105 is
     * AVAILABLE.
     */
    public PresenceStatus getStatusForExtension(String extension) {
        if (TextUtils.isEmpty(extension) || !cacheReady) {
            return PresenceStatus.UNKNOWN;
        }

        PresenceStatus presenceStatus = statusByExtension.get(extension);
        return presenceStatus == null ? PresenceStatus.AVAILABLE : presenceStatus; // the default status is available
    }
    

    
    //
    // Fetching PresenceStatus thread
    //
    private final HandlerThread handlerThread = new HandlerThread("DirectoryStatusHandlerThread");
    /**
     * Bound to handlerThread's looper, so every scheduled fetch runs on that one background
     * thread, in order.
     */
    private final Handler handler;
    /**
     * Advanced by stopFetching; a run reschedules itself only if it has not changed since the run
     * began. Guarded by synchronizing on fetchRunnable.
     */
    private int fetchGeneration = 0;
    /**
     * Records the generation at start and, when finished, reschedules itself 120000 ms (2*60*1000)
     * later only if stopFetching has not advanced the generation in between. A failed or throwing
     * fetch still reschedules, so polling survives errors until stopped.
     */
    private final Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            final int generation;
            // Inside this anonymous class, this is the Runnable itself, the same monitor that
            // startFetching and stopFetching lock as fetchRunnable.
            synchronized (this) {
                generation = fetchGeneration;
            }
            try {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "PresenceManager:run() - fetching...");
                fetchPresenceStatus();
                // Listeners are told after every attempt, including failed ones, so they can
                // reflect a stale cache.
                notifyListeners();
            } catch (Exception ex) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.CONTACTS, "PresenceManager:run() - exception in fetching thread: " + ex.getMessage(), ex);
                markCacheStale();
            } finally {
                synchronized (this) {
                    if (generation == fetchGeneration) {
                        handler.postDelayed(this, 2*60*1000);
                    }
                }
                LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "PresenceManager:run() - fetching ended");
            }
        }
    };

    /**
     * The thread must be started before getLooper, which returns null for a thread that is not
     * alive.
     */
    private PresenceManager() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Supplies the contacts reader and registers for the lifecycle and sync events that drive
     * fetching.
     */
    public void init(Context ctx) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "PresenceManager:init()");
        contactsReader = readerFactory.readWithContext(ctx);

        //register to third party events.
        AppSingleton.getInstance().getBus().register(this);
    }

    /**
     * Because WeakListenerRef compares by class name and hash code, adding the same listener twice
     * leaves one entry.
     */
    public void addPresenceListener(PresenceListener listener) {
        synchronized (presenceListeners) {
            presenceListeners.add(new WeakListenerRef(listener));
        }
    }
    
    /**
     * Does nothing until a lifecycle event has reported VISIBLE or FOREGROUND; before any event
     * the status is null and the method returns. Otherwise it cancels any pending run and advances
     * the generation so a run already in progress will not reschedule. It then posts one immediate
     * run, leaving a single polling chain.
     */
    public void startFetching() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "PresenceManager:startFetching()");

        if (MyAppLifecycleEvent.MyApplicationStatusEnum.VISIBLE != applicationStatus && MyAppLifecycleEvent.MyApplicationStatusEnum.FOREGROUND != applicationStatus) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "PresenceManager:startFetching() app in background, not starting");
            return;
        }

        synchronized (fetchRunnable) {
            // Entering the fetchRunnable lock again inside stopFetching is allowed because Java
            // monitors are reentrant.
            stopFetching();
            handler.post(fetchRunnable);
        }
    }

    /**
     * A finished directory sync restarts polling at once, so new extensions are mapped without
     * waiting two minutes.
     */
    @Subscribe
    public void onSyncComplete(CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification event) {
        startFetching();
    }
    
    /**
     * A fetch already running still completes and notifies listeners; it just will not schedule
     * another.
     */
    public void stopFetching() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "PresenceManager:stopFetching() invoked.");

        synchronized (fetchRunnable) {
            fetchGeneration++;
            handler.removeCallbacks(fetchRunnable);
        }
    }

    /**
     * Works by building a new wrapper whose key equals the stored one, even if the stored
     * reference has since been cleared.
     */
    public void removePresenceListener(PresenceListener listener) {
        synchronized (presenceListeners) {
            WeakListenerRef weakRef = new WeakListenerRef(listener);
            presenceListeners.remove(weakRef);
        }
    }
}
