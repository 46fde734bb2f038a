package app.bot;

import com.solvidor.api.account.IAccountData;
import com.solvidor.calls.CallsSdk;
import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.network.AppNetworkServices;
import com.solvidor.timetocall.network.bot.DeviceInfo;

import account.AccountManager;

import com.squareup.otto.Subscribe;

import contacts2.ContactData;

import app.events.AppSingleton;
import app.factory.ReaderFactory;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activates the bot at the backend once a company directory sync has found bot contacts.
 * The activated state is remembered in shared preferences; until then the helper stays
 * subscribed to sync events.
 */
public class BotHelper {

    private boolean isRegistered;

    /**
     * Registers for sync events only while the stored flag is false; once activation has
     * succeeded, new instances never subscribe.
     */
    public BotHelper() {
        final boolean isBotActivated = isBotActivated();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "BotHelper:constructor isBotActivated " + isBotActivated);
        if (!isBotActivated) {
            AppSingleton.getInstance().getConfig().register(this);
            isRegistered = true;
        }
    }

    public static BotHelper create() {
        return new BotHelper();
    }

    /**
     * Checks if a call to the BE to activate the bot has been successfully performed.
     *
     * @return true if the bot activation is stored as done, false otherwise
     */
    private boolean isBotActivated() {
        return Pref.getInstance().isBotActivation();
    }

    private void activateBot(String authToken, String userId, String avatar) {
        // The token is sent with the bearer prefix, and the platform name is sent as the fixed
        // string "Android".
        AppNetworkServices.getUCassServices().activateBot(AppNetworkServices.BEARER_PREFIX + authToken, new DeviceInfo(
                userId,
                "Android"
        ), avatar).enqueue(new ActivateBotCallback());
    }

    private void setBotActivatedPref() {
        Pref.getInstance().setBotActivation(true);
    }

    @Subscribe
    public void onSyncComplete(CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification notification) {
        final int botContactsNumber = new ReaderFactory().readWithContext(CallsSdk.getContext()).countContactsByDataType(ContactData.DataType.BotNumber);
        // With zero bot contacts, nothing is sent and the helper keeps waiting for the next sync.
        // The stored flag is checked again because activation may have succeeded since
        // construction.
        if (botContactsNumber > 0 && !isBotActivated()) {

            final IAccountData session = AccountManager.getInstance().getSession();
            activateBot(session.getAuthToken(), session.getUserId(), session.getAvatar());

        }
    }

    /**
     * Handles the server's response to the bot activation request.
     */
    private class ActivateBotCallback implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // A non-success code leaves the flag false and the subscription in place, so a later
            // sync with bot contacts retries.
            if (!response.isSuccessful()) {
                LoggerProvider.getLogger().logFormattedError(LogCategory.ACCOUNT, "BotHelper:ActivateBot() - onResponse error code %d", response.code());
            } else {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "BotHelper:ActivateBot() - on success setting isBotActivatedPref to true");
                // The flag is stored before unregistering, so later instances see the helper as
                // activated.
                setBotActivatedPref();
                if (isRegistered) {
                    isRegistered = false;
                    AppSingleton.getInstance().getConfig().unregister(BotHelper.this);
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A network failure, like an error code, keeps the subscription, so the next
            // qualifying sync retries.
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACCOUNT, "BotHelper:ActivateBot() - network failure: ", t);
        }
    }

}
