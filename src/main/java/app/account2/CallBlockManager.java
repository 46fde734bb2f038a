/*
 * Keeps an in-memory map of blocked numbers, saves its keys to private shared preferences, and
 * changes it through block and unblock calls to the UCaaS network service. The constructor fills
 * the map from the saved key set with null values, so after a restart a number counts as blocked
 * but has no CallBlocking attached. blockNumber and unblockNumber3 call execute, so they block the
 * calling thread until the server answers. On success each one updates the map, rewrites the saved
 * set and posts a BlockingChangedEvent on the app bus. replaceBlockings swaps in a full server
 * list and posts only when the map really changed.
 */
package app.account2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import account.AccountManager;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.vbs.account.network.AccountNetworkServices;
import com.solvidor.vbs.account.network.NumberBlockResponse;
import com.solvidor.vbs.account.network.login.CallBlocking;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Manager for call block. Manages blocked numbers with the UCaaS network service
 */
public class CallBlockManager {
    /**
     * Posted on the app bus after the blocked set changes; it carries no data.
     */
    public static class BlockingChangedEvent {}
    /**
     * Outcome of block and unblock calls: NETWORK_ERROR for an IOException, BLOCKED_BY_ADMIN when
     * a successful block response still carries an error, and GENERAL_ERROR for every other
     * failure, including a number that fails the pattern.
     */
    public enum BlockResult {
        SUCCESS,
        NETWORK_ERROR,
        GENERAL_ERROR,
        BLOCKED_BY_ADMIN,
    }

    /**
     * Keyed by the number with plus signs removed; a value is null when the entry was restored
     * from preferences rather than returned by the server.
     */
    private Map<String, CallBlocking> blockedNumbers = new HashMap<>();
    /**
     * Store named vbs_call_block; only the key set of blockedNumbers is saved, under
     * EXTENSION_BLOCKED_NUMBERS_KEY.
     */
    private final SharedPreferences preferences;

    /**
     * Value stored for entries restored from preferences, which have no server rule attached.
     */
    private static final CallBlocking NO_BLOCKING = null;

    public CallBlockManager() {
        this.preferences = AccountManager.getInstance().getContext()
                .getSharedPreferences("vbs_call_block", Context.MODE_PRIVATE);
        // A missing key gives an empty set, so a first run starts with no blocked numbers.
        final Set<String> savedBlockings = preferences.getStringSet("EXTENSION_BLOCKED_NUMBERS_KEY", new HashSet<>());
        loadBlockedNumbers(savedBlockings, blockedNumbers);
    }

    /*  Replace the current blocked numbers with the new ones */
    private void mergeBlockings(CallBlocking[] newBlockings, Map<String, CallBlocking> currentBlockings) {
        // A null array leaves the map untouched, while an empty array clears it.
        if (newBlockings == null) {
            return;
        }
        // Snapshot taken before clearing so the new contents can be compared; if two rules share a
        // number, the later one wins.
        Map<String, CallBlocking> oldBlockings = new HashMap<>(currentBlockings);
        currentBlockings.clear();
        for (CallBlocking blocking : newBlockings) {
            currentBlockings.put(blocking.getNumber(), blocking);
        }

        // no changes to data
        if (oldBlockings.equals(currentBlockings)) {
            // Map equality compares values as well as keys, so right after a restart the null
            // entries differ from server objects and the first merge posts an event even when the
            // numbers are the same.
            return;
        }
        // Notify for blocking change
        AppSingleton.getInstance().getBus().post(new CallBlockManager.BlockingChangedEvent());
    }

    /**
     * Puts each saved number with a null value, overwriting any existing entry for that key.
     */
    private void loadBlockedNumbers(Set<String> blockedNumbersSet, Map<String,
            CallBlocking> currentBlockings) {
        for (String number : blockedNumbersSet) {
            currentBlockings.put(number, NO_BLOCKING);
        }
    }

    /**
     * Linear scan that compares each stored key with equals, so the cost grows with the number of
     * entries.
     */
    private boolean containsKey(@NonNull String key, @NonNull Map<String, CallBlocking> blockings) {
        for (String number : blockings.keySet()) {
            if (number.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsBlockedNumber(@NonNull String number) {
        return containsKey(number, blockedNumbers);
    }

    /**
     * Accepts digits with at most one star: "12*34", "12*" and "*34" match, while a lone "*",
     * "1**2" or "1-2" do not.
     */
    private boolean matchesNumberPattern(String number){
       Pattern pattern = Pattern.compile("^(\\d+\\*\\d*|\\d*\\*\\d+|\\d*)$");
        return pattern.matcher(number).matches();
    }

    /**
     * Removes every plus sign, so "+4912" and "4912" give the same key; spaces and dashes stay and
     * then fail the pattern.
     */
    private String normalizeNumber(String number) {
        return number.replace("+", "");
    }



    public CallBlockManager.BlockResult blockNumber(String destination) {
        destination = normalizeNumber(destination);
        if (!matchesNumberPattern(destination))
            return BlockResult.GENERAL_ERROR;

        UserAccount account = AccountManager.getInstance().getSession();
        // Compares the account's number-locale country code with the value PhoneUtils derives from
        // the plus-prefixed number; any mismatch marks the rule as international.
        boolean isInternational = !account.getCountryCode(IAccountData.eLocaleType.NUMBERS).equals(getLocalizedNumber(destination));
        // Built before the try block, so a non-numeric external id throws NumberFormatException to
        // the caller instead of returning a BlockResult.
        CallBlocking blocking = new CallBlocking(
                destination, "block", "both", isInternational, "admin", "",
                new int[] {Integer.valueOf(account.getExternalId()).intValue()}, true);


        try {
            final Call<NumberBlockResponse> call =
                    AccountNetworkServices.getUCaaSNetworkService()
                    .blockNumber("bearer " + account.getAccessToken(), account.getAccountId(), account.getUserId(), account.getExternalId(), blocking);
            // Blocks until a response arrives; transport failures come back as an IOException and
            // map to NETWORK_ERROR.
            final Response<NumberBlockResponse> response = call.execute();
            if (!response.isSuccessful()) {
                // The error body is read only to enrich the log; a failed read leaves the text
                // empty.
                String s = "";
                if (response.errorBody() != null) {
                    try {
                        s = (" response " + response.errorBody().string());
                    } catch (java.io.IOException e) {
                        // nothing to do
                    }
                }
                LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.ACTIVITIES, "CallBlock:blockNumber() failed error code %d response %s", response.code(), s);
                return BlockResult.GENERAL_ERROR ;
            } else {
                LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES,"CallBlock:blockNumber() succeeded! ", response);
                NumberBlockResponse resp = response.body();
                // A successful HTTP reply can still carry an error, which is reported as
                // BLOCKED_BY_ADMIN. Otherwise the first rule in the eu list is stored. A null body
                // or an empty list throws and ends in GENERAL_ERROR.
                if(resp.getError() == null) {
                    blockedNumbers.put(destination, resp.getAddedRules().getEu()[0]);
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    preferences.edit()
                            .putStringSet("EXTENSION_BLOCKED_NUMBERS_KEY", blockedNumbers.keySet())
                            .apply();

                    AppSingleton.getInstance().getBus().post(new CallBlockManager.BlockingChangedEvent());
                    return BlockResult.SUCCESS;
                } else {
                    return BlockResult.BLOCKED_BY_ADMIN;
                }
            }
        } catch (java.io.IOException e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "CallBlock:blockNumber() network failure", e);
            return BlockResult.NETWORK_ERROR;
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "CallBlock:blockNumber() failed", e);
            return BlockResult.GENERAL_ERROR;
        }
    }

    /**
     * Clears every key in the vbs_call_block store but leaves the in-memory map, so
     * isNumberBlocked keeps answering from it until a new manager is built.
     */
    public void clearBlockedNumbers() {
        preferences.edit().clear().apply();
    }

    @VisibleForTesting
    String getLocalizedNumber(String number) {
        return PhoneUtils.normalizeNumber(AccountManager.getInstance().getContext(), "+" + number);
    }

    /**
     * Normalizes the same way as blockNumber, so "+123" finds an entry stored as "123".
     */
    public boolean isNumberBlocked(@NonNull String number) {
        return containsBlockedNumber(normalizeNumber(number));
    }

    public boolean isValidNumber(String number) {
        return matchesNumberPattern(normalizeNumber(number));
    }

    /**
     * Merges first, then saves the key set, even when mergeBlockings returned early for a null
     * array.
     */
    void replaceBlockings(final CallBlocking[] newBlockings) {
        mergeBlockings(newBlockings, blockedNumbers);
        preferences.edit()
                .putStringSet("EXTENSION_BLOCKED_NUMBERS_KEY", blockedNumbers.keySet())
                .apply();
    }

    /**
     * Only numbers whose map entry holds a CallBlocking can be unblocked; that stored rule is sent
     * back to the server.
     */
    public CallBlockManager.BlockResult unblockNumber3(String number) {
        number = normalizeNumber(number);
        if (!matchesNumberPattern(number))
            return BlockResult.GENERAL_ERROR;

        UserAccount account = AccountManager.getInstance().getSession();
        CallBlocking blocking = blockedNumbers.get(number);
        // Entries restored from preferences hold null, so they return GENERAL_ERROR here just as
        // unknown numbers do.
        if (blocking == null) {
            return BlockResult.GENERAL_ERROR;
        } else {
            // The map entry itself is changed, so the new owner and extension remain even if the
            // request fails.
            blocking.setOwner("admin");
            blocking.setExtensions(new int[] {Integer.valueOf(account.getExternalId())});
        }
        CallBlocking[] blockings = {blocking};
        try {
            final Call<ResponseBody> call = AccountNetworkServices.getUCaaSNetworkService().
                    unblockNumber("bearer " + account.getAccessToken(), account.getAccountId(), account.getUserId(), account.getExternalId(), blockings);
            final Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                String s = "";
                if (response.errorBody() != null) {
                    try {
                        s = " response " + response.errorBody().string();
                    } catch (java.io.IOException e) {
                        // nothing to do
                    }
                }
                LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.ACTIVITIES, "CallBlock:unblockNumber() failed error code=%d response=%s", response.code(), s);
                return BlockResult.GENERAL_ERROR ;
            } else {
                if (response.body() == null) {
                    LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "CallBlock:unblockNumber() failed null body");
                    return BlockResult.GENERAL_ERROR;
                }
                String body = response.body().string();
                LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES,"CallBlock:unblockNumber() successful response %s ", body);
                // The body must be exactly "success"; any other text, such as "ok", keeps the
                // entry and returns GENERAL_ERROR.
                if ("success".equals(body)) {
                    blockedNumbers.remove(blocking.getNumber());
                    preferences.edit()
                            .putStringSet("EXTENSION_BLOCKED_NUMBERS_KEY", blockedNumbers.keySet())
                            .apply();

                    AppSingleton.getInstance().getBus().post(new CallBlockManager.BlockingChangedEvent());
                    return BlockResult.SUCCESS;
                } else {
                    return BlockResult.GENERAL_ERROR;
                }
            }
        } catch (java.io.IOException e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "CallBlock:unblockNumber() network failure", e);
            return BlockResult.NETWORK_ERROR;
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "CallBlock:unblockNumber() failed", e);
            return BlockResult.GENERAL_ERROR;
        }
    }
}
