/*
 * Keeps the in-memory list of parked calls for the current account in step with the server.
 * syncDorteRio sends an asynchronous Retrofit request, and a successful reply goes to
 * updateDorteRio, which replaces the list only when its set of call ids changed and then posts the
 * new size to parkedCountLiveData. startPolling runs one sync at once and repeats it every 10
 * seconds on the handler until stopPolling clears the handler's queue. removeParkedCall and the
 * read methods all work on the one shared list of the single instance.
 */
package pelveria;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.solvidor.api.account.IAccountData;
import com.solvidor.calls.visual_call_park.server.ParkedCall;
import com.solvidor.calls.visual_call_park.server.DorteRioResponse;
import com.solvidor.calls.visual_call_park.server.DorteRioSync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import app.account.InfrastructureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PelveRiaManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same list and live data.
     */
    private static final PelveRiaManager instance = new PelveRiaManager();
    /**
     * Replaced by a new list in updateDorteRio but changed in place by removeParkedCall, so a list
     * obtained from getDorteRio stops tracking the manager after the next changed sync.
     */
    private ArrayList<ParkedCall> dorteRio = new ArrayList<>();
    /**
     * The no-argument constructor binds to the looper of the thread that creates the singleton, so
     * polling runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable pollingRunnable;
    private final MutableLiveData<Number> parkedCountLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> parkedFlag = new MutableLiveData<>();

    public static PelveRiaManager getInstance() {
        return instance;
    }

    /**
     * A null calls array leaves the list and the live data untouched. Otherwise the reply is
     * copied into a fresh list and compared by id only, so a reply with the same ids in another
     * order, or with other fields changed, updates nothing and posts nothing.
     */
    private void updateDorteRio(DorteRioResponse dorteRioResponse) {
        ArrayList<ParkedCall> syncedDorteRio = new ArrayList<>();
        ParkedCall[] calls = dorteRioResponse.getCalls();
        if (calls == null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "PelveRiaManager:syncDorteRioList() received parked calls is null.");
            return;
        }
        Collections.addAll(syncedDorteRio, calls);

        // Checking for changes and return
        if (hasSameCallIds(dorteRio, syncedDorteRio)) {
            return;
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "PelveRiaManager:syncDorteRioList() parked calls list updated.");

        dorteRio = syncedDorteRio;
        // postValue may be called from any thread. For example, going from ids {a,b} to {a,c}
        // leaves the size at 2 but still replaces the list and posts 2.
        parkedCountLiveData.postValue(dorteRio.size());
    }

    /**
     * Treats both lists as sets of ids, so each id of one must appear in the other. Old {a,b} and
     * new {b,a} give true. Old {a} and new {a,b} fail in the second loop on b. Duplicates are not
     * counted, so {a,a} matches {a}.
     */
    private boolean hasSameCallIds(ArrayList<ParkedCall> dorteRio, ArrayList<ParkedCall> newCalls) {
        for (ParkedCall parkedCall : dorteRio) {
            if (!containsCallId(newCalls, parkedCall.getCallId())) {
                return false;
            }
        }
        for (ParkedCall parkedCall : newCalls) {
            if (!containsCallId(dorteRio, parkedCall.getCallId())) {
                return false;
            }
        }
        return true;
    }

    private boolean containsCallId(ArrayList<ParkedCall> calls, @NonNull String callId) {
        for (ParkedCall call : calls) {
            if (call.getCallId().equals(callId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first call whose id matches and returns its index, or -1 when none matches.
     * The list is changed in place, so callers holding the list from getDorteRio see the
     * removal.
     */
    public int removeParkedCall(String callId) {
        int index = -1;
        for (int i = 0; i < dorteRio.size(); i++) {
            if (dorteRio.get(i).getCallId().equals(callId)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            ArrayList<ParkedCall> tmpCallids = this.dorteRio;
            tmpCallids.remove(tmpCallids.get(index));

            LoggerProvider.getLogger().logMessage("deleteParkedCallByCallId invoked with callId=" + callId + " and size" + " of dorteRio size=" + dorteRio.size());
            // The count is posted only when an element was removed, so a miss leaves observers
            // untouched.
            this.parkedCountLiveData.postValue(dorteRio.size());
        }
        return index;
    }

    public ArrayList<ParkedCall> getDorteRio() {
        return dorteRio;
    }

    public int getParkedCount() {
        return dorteRio.size();
    }

    public MutableLiveData<Number> getParkedCountLiveData() {
        return parkedCountLiveData;
    }

    public MutableLiveData<Boolean> getParkedFlagLiveData() {
        return parkedFlag;
    }

    public boolean hasParkedCall(String callId) {
        return containsCallId(dorteRio, callId);
    }

    /**
     * The first sync runs immediately and the runnable's first run comes 10 seconds later. Each
     * run reschedules itself, so polling continues until stopPolling.
     */
    public void startPolling() {
        syncDorteRio();
        pollingRunnable = new Runnable() {
            @Override
            public void run() {
                syncDorteRio();
                handler.postDelayed(this, 10000); // Poll every 10 seconds
            }
        };
        handler.postDelayed(pollingRunnable, 10000);
    }

    public void stopPolling() {
        // A null token removes every pending callback and message on this handler, not only the
        // polling runnable.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Token and ids are read from the current account on every call, so a change shows up on the
     * next poll. The request is enqueued and the method returns at once; the list changes only
     * later in onResponse.
     */
    public void syncDorteRio() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "PelveRiaManager:syncDorteRioList() invoked.");
        IAccountData accountData = InfrastructureManager.getInstance().getAccountData();

        String authorization = String.format("bearer %s", accountData.getAccessToken());
        RetrofitFactory.Environment2 env = RetrofitFactory.Environment2.UCaaS;
        DorteRioSync dorteRioSync = RetrofitFactory.getClient(env).createService(DorteRioSync.class);
        (dorteRioSync.syncDorteRio(authorization, accountData.getAccountId(), accountData.getUserId())).enqueue(new Callback<DorteRioResponse>() {
            @Override
            public void onFailure(Call<DorteRioResponse> call, Throwable t) {
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACCOUNT, "PelveRiaManager:syncDorteRioList() - exception", t);
            }

            @Override
            public void onResponse(Call<DorteRioResponse> call, Response<DorteRioResponse> response) {
                // Non-2xx replies are only logged and the list keeps its contents. If reading the
                // error body throws IOException, the log carries only the status code.
                if (!response.isSuccessful()) {
                    String responseErrorBody = "";
                    if (response.errorBody() != null) {
                        try {
                            responseErrorBody = " response " + response.errorBody().string();
                        } catch (IOException ignored) {
                        }
                    }
                    LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT, "PelveRiaManager:syncDorteRioList() - on error: " + response.code() + " response " + responseErrorBody);
                } else {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "PelveRiaManager:syncDorteRioList() - on success");
                    updateDorteRio(response.body());
                }
            }
        });
    }
}
