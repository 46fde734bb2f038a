/*
 * Obtains a dial-through access number from a remote API and places the phone call to it. makeCall
 * strips the target number down to digits and '+', sends it with the session's bearer token and
 * kit id through Retrofit, and enqueues a DialThroughResponseCallback. The callback posts a failed
 * DialThroughRequestNotification on the app bus for a network error, an unsuccessful status, a
 * null body or an empty number. Otherwise it prefixes '+' if needed and hands the number back to
 * handleDialThroughNumberResponse. That method queues saving the number as a native contact on a
 * single worker thread, dials the number at once, and posts a successful notification.
 */
package app.calls;

import android.content.Context;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.network.dialThrough.DialThroughJsonInfo;
import com.solvidor.timetocall.network.dialThrough.DialThroughNumberAPI;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import account.AccountManager;
import app.contacts.ContactsHelper;
import app.events.AppSingleton;
import app.launch.NativeCallRouter;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import app.account2.UserAccount;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Manager for handling Dial-through calls
 */
public class DialThroughCallsManager {

    /**
     * Bus event saying whether a dial-through request ended in a placed call; equals and hashCode
     * depend only on the success flag, so two events with the same outcome compare equal.
     */
    static public class DialThroughRequestNotification {

        private boolean success;

        public DialThroughRequestNotification(boolean success) {
            this.success = success;
        }

        public boolean getSuccess() {
            return success;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // Exact class comparison means an instance of a subclass never equals an instance of
            // this class, even with the same flag.
            if (obj == null || DialThroughRequestNotification.class != obj.getClass()) {
                return false;
            }

            DialThroughRequestNotification other = (DialThroughRequestNotification)obj;
            if (this.success != other.success) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Maps true to 1 and false to 0, consistent with equals comparing only success.
            return success ? 1 : 0;
        }

        @Override
        public String toString() {
            return "DialThroughRequestNotification{" +
                    "success=" + success +
                    '}';
        }
    }

    /**
     * Inner callback that turns the Retrofit result into either a failure event or a call through
     * callsManager; the unqualified newRequestNotification calls go to the enclosing manager,
     * which in makeCall is the same object as callsManager.
     */
    private class DialThroughResponseCallback implements Callback<DialThroughJsonInfo> {
        private Context                 context;
        private DialThroughCallsManager callsManager;

        public DialThroughResponseCallback(Context context, DialThroughCallsManager callsManager) {
            this.context = context;
            this.callsManager = callsManager;
        }

        @Override
        public void onFailure(Call<DialThroughJsonInfo> call, Throwable t) {
            LoggerProvider.getLogger().logDebugFormatted("DialThroughNumberResponse.failure, network error :%s", t);
            AppSingleton.getInstance().getBus().post(newRequestNotification(false));
        }

        @Override
        public void onResponse(Call<DialThroughJsonInfo> call, Response<DialThroughJsonInfo> response) {
            if (!response.isSuccessful()) {
                String details = "";
                // errorBody may be null, and reading it can throw IOException; in either case
                // details stays empty and only the status code is logged.
                if (response.errorBody() != null) {
                    try {
                        details = " response " + response.errorBody().string();
                    } catch (IOException e) {
                        // the error body is only used for logging
                    }
                }

                LoggerProvider.getLogger().logDebugFormatted(
                        "DialThroughNumberResponse.failure, error %d %s",
                        response.code(), details);
                AppSingleton.getInstance().getBus().post(newRequestNotification(false));
                return;
            }

            LoggerProvider.getLogger().logDebugFormatted(
                    "DialThroughNumberResponse.success %s", response.toString());

            DialThroughJsonInfo responseBody = response.body();
            if (responseBody == null) {
                LoggerProvider.getLogger().logMessage("DialThroughNumberResponse.failure, error null body");
                AppSingleton.getInstance().getBus().post(newRequestNotification(false));
                return;
            }

            String dialNumber = responseBody.getClientShouldDial();
            // An empty number would make charAt(0) below throw, so it is reported as a failure
            // first.
            if (dialNumber.isEmpty()) {
                LoggerProvider.getLogger().logMessage("DialThroughNumberResponse.failure, error empty dialNumber, status " +response.code());
                AppSingleton.getInstance().getBus().post(newRequestNotification(false));
                return;
            }

            // if the number does not start with +, add it
            if (dialNumber.charAt(0) != '+') {
                // For example "15550100000" becomes "+15550100000", while "+15550100000" is passed
                // on unchanged.
                dialNumber = "+" + dialNumber;
            }

            // No success event is posted here; handleDialThroughNumberResponse posts it after
            // dialing.
            this.callsManager.handleDialThroughNumberResponse(this.context, dialNumber);
        }

        @Override
        public String toString() {
            return "DialThroughNumberResponse";
        }
    }

    protected NativeCallRouter nativeCallRouter = new NativeCallRouter();
    /**
     * With an unbounded LinkedBlockingQueue the pool only ever runs its single core thread,
     * because extra threads are added only when the queue is full, so contact-creation tasks run
     * one at a time in submission order.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 
                                                                Integer.MAX_VALUE, 
                                                                Long.MAX_VALUE, 
                                                                TimeUnit.SECONDS, 
                                                                new LinkedBlockingQueue() );

    /**
     * Creates the notification posted to observers about the result of a dial through request
     */
    protected DialThroughCallsManager.DialThroughRequestNotification newRequestNotification(boolean success) {
        // Overridable factory used for every success and failure event this class posts.
        return new DialThroughRequestNotification(success);
    }

    /**
     * handles a received dial through number: saves it as a contact, dials it and notifies observers
     */
    protected void handleDialThroughNumberResponse(final Context context, final String dialNumber) {
       
        LoggerProvider.getLogger().logDebugFormatted("DialThroughCallsManager.didReceiveDialThroughNumberResponse() phoneNumber:%s", dialNumber);

        // create the access number contact in the background
        Runnable create_contact = new Runnable() {
            @Override
            public void run() {
                LoggerProvider.getLogger().logMessage("DialThroughCallsManager.didReceiveDialThroughNumberResponse() thread for create native contact");
                String name = context.getResources().getString(R.string.dial_through_native_contact_name);
                createContact(context, dialNumber , name);
            }
        };
        // The contact is saved on the worker thread while the call below is placed immediately
        // without waiting for it, and the success event is posted whether or not the contact has
        // been saved yet.
        executor.execute(create_contact);

        this.nativeCallRouter.makeCall(context, dialNumber);
        AppSingleton.getInstance().getBus().post(this.newRequestNotification(true));
    }

    /**
     * Execute a dial through API request for a specific call in the background
     * The method is asynchronous, the response may be delayed and you need to use the callbacks
     * above to handle it
     */
    public void makeCall(Context context, String phoneNumber) {
        LoggerProvider.getLogger().logDebugFormatted("DialThroughCallsManager.makeCall() phoneNumber:%s", phoneNumber);

        // The session is read on each request, so the token and kit id sent are the ones current
        // when the call starts.
        UserAccount loginSession = AccountManager.getInstance().getSession();
        String tokenString = loginSession.getAccessToken();
        String tenantId = loginSession.getKitId();
        
        // regexp to remove everything except digits and "+"
        String sanitizedNumber = phoneNumber.replaceAll("[^0-9+]","");

        // After the reduction above, for example "+1 (555) 010-0000" is sent as "+15550100000";
        // the API client is built for the UCaaS_HDAP environment.
        DialThroughNumberAPI retrofitApi = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS_HDAP)
                .createService(DialThroughNumberAPI.class);

        // Prefixes the access token with "bearer " for the request's token argument.
        String dialThroughToken = String.format("bearer %s", tokenString);

        // GENERATE Dial through call
        Call<DialThroughJsonInfo> nsCall = retrofitApi.requestDialThroughNumber(dialThroughToken,
                tenantId,
                sanitizedNumber);

        // ENQUEUE async
        nsCall.enqueue(new DialThroughResponseCallback(context, this));
    }

    /**
     * creates a native contact
     */
    protected void createContact(Context context, String dialThroughNumber, String contactName) {
        LoggerProvider.getLogger().logDebugFormatted(
                "DialThroughCallsManager.updateDialThroughNumber() creating contact: name=%s number=%s",
                contactName, dialThroughNumber );
        // When called from handleDialThroughNumberResponse this runs on the executor thread; the
        // saving itself is delegated to ContactsHelper.
        ContactsHelper.saveAccessNumberContact(context, dialThroughNumber, contactName);
    }
}
