/*
 * Keeps the signed-in account's state in a private SharedPreferences file and runs the login flow
 * against the UCaaS network services. A login starts with login, which uses a password grant, or
 * with loginOauth2, which exchanges an authorization code on a one-thread executor and reads
 * legacy tokens from the ID token payload. Both paths save the tokens and call fetchUserSettings.
 * UserSettingsCallback stores the settings and updates the virtual receptionist numbers. For a
 * verification it selects an extension at once; otherwise it starts fetchAnswerStatus and leaves
 * extension selection to onSecurityQuestionsInfoCompleted, which reuses the in-memory extensions
 * array. A selected extension fetches device info, and its SIP credentials complete the login;
 * results and errors go out on the app bus as LoginResultEvent, and a failure can wipe every
 * stored value except the device id part.
 */
package app.account2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.solvidor.api.account.BusinessNumberDataHolder;
import com.solvidor.api.account.IAccountData;
import com.solvidor.api.account.SIPData;
import com.solvidor.api.account.eUserRole;
import com.solvidor.vbs.account.AccountErrorsEnum;
import com.solvidor.vbs.account.network.APIError;
import com.solvidor.vbs.account.network.AccountNetworkServices;
import com.solvidor.vbs.account.network.DeviceInfoResponse;
import com.solvidor.vbs.account.network.NetworkCallBack;
import com.solvidor.vbs.account.network.UCaaSAccountExtension;
import com.solvidor.vbs.account.network.UCaaSAccountNetworkAPI;
import com.solvidor.vbs.account.network.login.Extensions;
import com.solvidor.vbs.account.network.login.Oauth2GetLegacyTokensResponse;
import com.solvidor.vbs.account.network.login.Oauth2GetTokensResponse;
import com.solvidor.vbs.account.network.login.UCaaSAuthResponse;
import com.solvidor.vbs.account.network.login.UCaasUserSettingsResponse;

import account.AccountManager;
import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import app.numbers.BusinessNumberChangedEvent;
import app.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Response;

public class UserAccount implements IAccountData {
    /**
     * Fallback used by getUserLocale when no locale tag is stored, when a stored tag fails to
     * parse, and for any locale type other than NUMBERS and NONE_NUMBERS.
     */
    public static final Locale DEFAULT_LOCALE = Locale.US;
    /**
     * With zero core threads, a maximum of one thread and an unbounded queue, OAuth2 logins run
     * one at a time, in submission order, off the caller's thread. The idle worker ends after one
     * second.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Full extension array from the last successful settings response. It lives only in memory and
     * is read by onSecurityQuestionsInfoCompleted and by extensionsCallback.
     */
    private Extensions[] extensions;
    private ArrayList<Extensions> extensionList; // saves (e.g.) not virtual extensions
    /**
     * Answer to the account extension list request made from UserSettingsCallback. It copies each
     * account service id onto the matching entry of the extensions array.
     */
    private Callback<ArrayList<UCaaSAccountExtension>> extensionsCallback = new NetworkCallBack<ArrayList<UCaaSAccountExtension>>() {
        @Override
        public void success(ArrayList<UCaaSAccountExtension> ucaAsAccountExtensions) {
            // Maps each numeric extension to its account service id. Entries whose extension
            // yields the -1 default are skipped, so -1 never becomes a key.
            SparseArray<String> extensionsAccountServiceId = new SparseArray<>(ucaAsAccountExtensions.size());
            for (UCaaSAccountExtension ext : ucaAsAccountExtensions) {
                int extension = StringUtils.parseIntOrDefault(ext.getExtension(), -1);
                if (-1 != extension) {
                    extensionsAccountServiceId.put(extension, ext.getAccountServiceId());
                }
            }

            // Each stored extension takes the id found under its number. SparseArray.get returns
            // null for a number with no match, so a response holding only "101"->"A7" gives "A7"
            // to extension 101 and null to 102.
            for (Extensions extension : extensions) {
                extension.setAccountServiceId(extensionsAccountServiceId.get(StringUtils.parseIntOrDefault(extension.getExtension(), -1)));
            }

            // The service id can be persisted only once a default extension is already saved,
            // because the saving step matches against it.
            if (!StringUtils.isEmpty(getExtension())) {
                saveDefaultExtensionAccountServiceId();
            }

        }

        @Override
        public void failure(APIError apiError) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "accountExtensionsCallback:failure() ");
        }
    };
    /**
     * Answer to the device info request started by handleExtensionSelection during a real login.
     */
    private Callback<DeviceInfoResponse> deviceInfoCallback = new NetworkCallBack<DeviceInfoResponse>() {
        @Override
        public void success(DeviceInfoResponse response) {
            // updateSipData returns true only when new, complete credentials were stored. For
            // unchanged credentials it returns false and no success is posted; for missing fields
            // it has already raised SIP_VERIFICATION_FAILED.
            if (updateSipData(response)) {
                handleSuccessfulLogin();
            }
        }

        @Override
        public void failure(APIError apiError) {
            // A device info failure clears the account and notifies the user, using the API error
            // type as both the status and the reason.
            handleLoginFailure(apiError.getErrorType(), null, true, apiError.getErrorType(), true);
        }
    };
    /**
     * The only store for account values. Getters read it on each call, and apply() updates it in
     * memory at once, so a getter sees an edit as soon as the edit returns.
     */
    private final SharedPreferences prefs;
    /**
     * Passed to virtualReceptionists with prefs on each settings response, and read through
     * getSyraBex with the same prefs.
     */
    private final VirtualReceptionistsDao syraBex;
    private final VirtualReceptionistsHandler virtualReceptionists;
    /**
     * Filters out virtual extensions, selects one from a settings response and saves the chosen
     * one into prefs.
     */
    private final ExtensionSelector extensionHandler;
    private final SettingInfoHandler settingResponseHandler;

    @SuppressLint("CommitPrefEdits")
    public UserAccount() {
        // Requires the AccountManager singleton to already hold a context when this object is
        // built.
        Context context = AccountManager.getInstance().getContext();
        prefs = context.getSharedPreferences("vbs_account", Context.MODE_PRIVATE);
        syraBex = new VirtualReceptionistsDao();
        virtualReceptionists = new VirtualReceptionistsHandler();
        settingResponseHandler = new SettingInfoHandler();
        extensionHandler = new ExtensionSelector();
    }

    /**
     * Saves the account service id of the default extension.
     */
    private void saveDefaultExtensionAccountServiceId() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:saveDefaultExtensionAccountServiceId()");
        // Writes only the first extension whose number equals the saved default and that has a
        // non-empty service id. If none matches, the stored ACCOUNT_SERVICE_ID is left unchanged.
        for (Extensions extension : extensions) {
            if (extension.getExtension().equals(getExtension()) && !StringUtils.isEmpty(extension.getAccountServiceId())) {
                prefs.edit().putString("ACCOUNT_SERVICE_ID", extension.getAccountServiceId()).apply();
                break;
            }
        }
    }


    /**
     * Used by clearProperties to put the device id part back after the wipe.
     */
    private void saveDeviceIdPart(String deviceId) {
        prefs.edit().putString("DEVICE_ID_UUID_PART_KEY", deviceId).apply();
    }

    /**
     * The flag is true while a login request is in flight. handleLoginFailure and
     * handleSuccessfulLogin set it back to false, and clearProperties removes it, so it then reads
     * as false.
     */
    private void setIsRegistering(boolean isRegistering) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:setIsRegistering() invoked. "
                + "isRegistering: " + isRegistering);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_REGISTERING_KEY", isRegistering);
        editor.apply();
    }

    /**
     * Checks that the selected extension still carries the kit id and external id already stored.
     * An empty or differing value, for example stored kit id K1 against K2 in the response, fails
     * verification: all properties are cleared and the user is not notified. Only a full match
     * saves the extension again.
     */
    private void verifyUserSettingResponse(Extensions extension) {
        if (extension == null) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT, "User:verifyUserSettingResponse() - extension or device are null - extension: " + extension);
            handleVerificationFailure();
            return;
        }

        String kitId = extension.getKitId();
        String currentKitId = getKitId();
        if (TextUtils.isEmpty(kitId) || !kitId.equals(currentKitId)) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT, "User:verifyUserSettingResponse() - failure - kitId: " + kitId + ", currentKitId: " + currentKitId);
            handleVerificationFailure();
            return;
        }

        String extensionExternalId = extension.getExternalId();
        String currentExternalId = getExternalId();
        if (TextUtils.isEmpty(extensionExternalId) || !extensionExternalId.equals(currentExternalId)) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT, "User:verifyUserSettingResponse() - failure - externalId: " + extensionExternalId + ", currentExternalId: " + currentExternalId);
            handleVerificationFailure();
            return;
        }

        saveExtension(extension);
    }

    /**
     * Both tokens are written through one editor, so they are replaced together.
     * refreshAccessToken reads REFRESH_TOKEN_KEY, and requests send ACCESS_TOKEN_KEY as a bearer
     * value.
     */
    private void saveTokens(UCaaSAuthResponse accountAuthenticationResponse) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("REFRESH_TOKEN_KEY", accountAuthenticationResponse.getRefreshToken());
        editor.putString("ACCESS_TOKEN_KEY", accountAuthenticationResponse.getAccessToken());
        editor.apply();
    }

    private String generateUuid() {
        // Gives 32 hex characters, which is the 36-character UUID text without its four hyphens.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    private void handleExtensionSelection(Extensions extension, boolean isVerificationOnly) {
        // Call blocking is replaced from the selected extension before either branch runs, so a
        // verification also refreshes it.
        AccountManager.getInstance().getCallBlockManager().replaceBlockings(extension.getCallBlocking());

        if (isVerificationOnly) {
            verifyUserSettingResponse(extension);
        } else {
            // A real login only starts the device info request here; it is completed by
            // deviceInfoCallback.
            DeviceInfoCaller.getDeviceInfo(this, true, deviceInfoCallback);
        }
    }

    private void handleExtensionError(AccountErrorsEnum status, boolean isVerificationOnly) {
        // Properties are cleared by default. Only a multiple-extension error outside verification
        // keeps them, so the account survives while the user picks an extension.
        boolean isClearProperties = true;
        ArrayList<String> extensionsList = null;
        if (status == AccountErrorsEnum.MULTIPLE_EXTENSIONS) {
            isClearProperties = isVerificationOnly;
            // During verification, the stored default extension is looked up among the non-virtual
            // ones. A match is verified directly and returns before any error is raised.
            if (isVerificationOnly) {
                String defaultExtension = getExtension();
                for (Extensions ext : extensionList) {
                    String currExt = ext.getExtension();

                    if (!TextUtils.isEmpty(currExt) && currExt.equals(defaultExtension)) {
                        handleExtensionSelection(ext, true);
                        return;
                    }
                }
            } else {
                // For a real login, the non-empty extension numbers, for example ["101","102"],
                // become the data of the error event.
                extensionsList = new ArrayList<>();
                for (Extensions ext : extensionList) {
                    String currExt = ext.getExtension();
                    if (!TextUtils.isEmpty(currExt)) {
                        extensionsList.add(currExt);
                    }
                }
            }
        }

        // In verification mode every error is raised as VERIFICATION_FAILED, while the original
        // status is kept as the reason that selects the message text.
        AccountErrorsEnum statusToRaise = status;
        if (isVerificationOnly) {
            statusToRaise = AccountErrorsEnum.VERIFICATION_FAILED;
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT, "User:handleExtensionError() settingResponseInfoHandler - replace status from: " + status + " to: " + statusToRaise);
        }

        handleLoginFailure(statusToRaise, extensionsList, isClearProperties, status, isVerificationOnly);
    }

    private void handleExtensionsResponse(Extensions[] extensions, boolean isVerificationOnly) {
        // The virtual filter runs on whatever array is passed in. A one-element array from
        // handleChosenExtension therefore replaces extensionList with the filtered form of that
        // single entry.
        extensionList = extensionHandler.filterVirtual(extensions);
        ExtensionResult extensionSelectResultObj = extensionHandler.selectExtension(prefs, extensions, extensionList, isVerificationOnly);
        AccountErrorsEnum extensionHandlerStatus = extensionSelectResultObj.getError();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "GetUserSettingsCallBack:success() ExtensionHandler - returned status: " + extensionHandlerStatus);

        if (!extensionSelectResultObj.isNoError()) {
            handleExtensionError(extensionHandlerStatus, isVerificationOnly);
        } else {
            Extensions extension = extensionSelectResultObj.getExtension();
            handleExtensionSelection(extension, isVerificationOnly);
        }
    }

    private void handleLoginFailure(AccountErrorsEnum status, Object data, boolean isClearProperties, AccountErrorsEnum errorReason, boolean isNotify) {
        // The registering flag is cleared before the event is raised, so a listener that checks
        // isRegistering already reads false.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:handleLoginFailure() status: " + status
                + ", isClearProperties: " + isClearProperties
                + ", Data: " + data);
        setIsRegistering(false);
        raiseErrorToApp(status, data, isClearProperties, errorReason, isNotify);
    }

    private void handleSuccessfulLogin() {
        // The only place that posts a LoginResultEvent with NO_ERROR, and it always sets notify.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:handleSuccessfulLogin() invoked.");
        setIsRegistering(false);
        AppSingleton.getInstance().getBus().post(new LoginResultEvent(AccountErrorsEnum.NO_ERROR, null, null, true));
    }


    private void handleUserSettingsUpdated() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:handleUserSettingsUpdated() invoked.");
        AppSingleton.getInstance().getBus().post(new UserSettingsUpdatedEvent());
    }

    /**
     * Clears all properties and posts VERIFICATION_FAILED without notifying the user. It does not
     * reset the registering flag itself, but the wipe removes it.
     */
    private void handleVerificationFailure() {
        AccountErrorsEnum status = AccountErrorsEnum.VERIFICATION_FAILED;
        raiseErrorToApp(status, null, true, status, false);
    }

    /**
     * User id, password and proxy server must all be non-empty. The port is not checked because
     * getSipData always fills it.
     */
    private boolean hasSipData() {
        SIPData sipData = getSipData();
        return (!StringUtils.isEmpty(sipData.getUserId()) && !StringUtils.isEmpty(sipData.getPassword()) && !StringUtils.isEmpty(sipData.getProxyServer()));
    }

    /**
     * Takes the second dot-separated segment, URL-safe Base64-decodes it and maps the JSON to
     * Oauth2GetLegacyTokensResponse. It returns null unless both legacy tokens are present and
     * both aud and azp equal clientId.
     */
    private Oauth2GetLegacyTokensResponse parseIdToken(@NonNull String clientId, @NonNull String idToken) {
        String[] tokenSplit = idToken.split("\\.");
        // Fewer than two segments means there is no payload part; for example "abc" splits into
        // one part.
        if (tokenSplit.length < 2) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT, "User.parseIdToken() invalid JWT");
            return null;
        }
        // new String without a charset decodes the bytes with the platform default charset.
        String tokenPayload = new String(Base64.decode(tokenSplit[1], Base64.URL_SAFE));
        Gson gson = new Gson();
        Oauth2GetLegacyTokensResponse tokenData = gson.fromJson(tokenPayload, Oauth2GetLegacyTokensResponse.class);
        if (TextUtils.isEmpty(tokenData.legacy_access_token)
            || TextUtils.isEmpty(tokenData.legacy_refresh_token)
            || !Objects.equals(clientId, tokenData.aud)
            || !Objects.equals(clientId, tokenData.azp)) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT, "User.parseIdToken() failed");
            return null;
        }

        return tokenData;
    }

    /**
     * The caller must read previousNumbers before the receptionist data changes, because the new
     * numbers are read here after the update.
     */
    private void raiseSyraBexUpdated(Collection<String> previousNumbers) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:raiseSyraBexUpdatedNotification() ");
        AppSingleton.getInstance().getBus().post(new BusinessNumberChangedEvent(previousNumbers, (getSyraBex()).getPhoneNumbers()));
    }

    private void saveExtension(Extensions extension) {
        // The order matters. The default extension has to be saved first, because
        // saveDefaultExtensionAccountServiceId matches against getExtension().
        extensionHandler.saveExtension(prefs, extension);
        saveDefaultExtensionAccountServiceId();
    }

    public void setAppsPermissions(String s) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:setAppsPermissions() invoked. "
                + "permissionsJson: " + s);

        // Stored as given and returned unchanged by getAppPermissions. Null is returned when
        // nothing is stored.
        prefs.edit().putString("APP_PERMISSIONS", s).apply();
    }

    public void setExtensionDnd(boolean dnd) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:setExtensionDnd() " + dnd);
        // Kept as the text "true" or "false". isExtensionDnd parses it, so a missing value reads
        // as false.
        prefs.edit().putString("EXTENSION_DND", Boolean.toString(dnd)).apply();
    }

    /**
     * Returns true only when all three SIP fields are present and at least one of them differs
     * from the stored ones.
     */
    public boolean updateSipData(@NonNull DeviceInfoResponse response) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:updateSipData() " + response);
        final String user = response.sipId;
        final String password = response.sipPassword;
        final String server = response.sipProxy;
        SIPData sipData = getSipData();
        // Incomplete input reports SIP_VERIFICATION_FAILED without clearing the account. The user
        // is notified only when no SIP user id was stored yet.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password) || TextUtils.isEmpty(server)) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT, "User:updateSipData() invalid input");
            AccountErrorsEnum status = AccountErrorsEnum.SIP_VERIFICATION_FAILED;
            raiseErrorToApp(status, null, false, status, TextUtils.isEmpty(sipData.getUserId()));
            return false;
        }

        // Identical credentials are not written again, and the false result keeps
        // deviceInfoCallback from posting a login success.
        if (user.equals(sipData.getUserId())
            && password.equals(sipData.getPassword())
            && server.equals(sipData.getProxyServer())) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:updateSipData() nothing to update");
            return false;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SIP_USER_KEY", user);
        editor.putString("SIP_PASSWORD_KEY", password);
        editor.putString("SIP_SERVER_KEY", server);
        editor.apply();

        return true;
    }

    /**
     * Returns the stored device id part, generating and saving a new one if none is stored.
     *
     * @return String
     */
    protected String getDeviceIdPart() {
        // This value survives clearProperties, so the same part is reused after each wipe and
        // getDeviceId stays stable across logouts.
        String deviceIdPart = prefs.getString("DEVICE_ID_UUID_PART_KEY", "");

        if (!TextUtils.isEmpty(deviceIdPart))
            return deviceIdPart;

        deviceIdPart = generateUuid();
        prefs.edit().putString("DEVICE_ID_UUID_PART_KEY", deviceIdPart).apply();
        return deviceIdPart;
    }

    public void clearProperties() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:clearProperties()");

        // The part is read, or created, before the wipe because clear() would remove it.
        String deviceIdPart = getDeviceIdPart();
        // apply() clears memory at once, so the following put lands after the wipe. Every other
        // key, tokens and SIP data included, is gone.
        prefs.edit().clear().apply();
        saveDeviceIdPart(deviceIdPart);
    }

    public eAccountStatus getAccountStatus() {
        // Constant; no stored status is consulted.
        return eAccountStatus.ACTIVE;
    }

    public boolean isActiveDirectorySyncEnabled() {
        return prefs.getBoolean("ACTIVE_DIRECTORY_SYNC_ENABLED", false);
    }

    public String getAppPermissions() {
        return prefs.getString("APP_PERMISSIONS", null);
    }

    public BusinessNumberDataHolder getSyraBex() {
        return syraBex.getSyraBex(prefs);
    }

    public String getDeviceId() {
        return getDeviceIdPart();
    }

    public String getFirstName() {
        return prefs.getString("FIRST_NAME_KEY", "");
    }

    @Override
    public String getCountryCode(eLocaleType localeType) {
        // Country of the resolved locale. It is empty when the tag has no region; for example "en"
        // gives "".
        return getUserLocale(localeType).getCountry();
    }

    /** The region the account's numbers (or other texts) are read in, as the contacts store and analytics ask for it. */
    @Override
    public String getLocaleString(eLocaleType localeType) {
        // Same value as getCountryCode, for example "US" under the default locale.
        return getCountryCode(localeType);
    }

    /** The user's name as shown to others (and sent as the SIP display name): first and last name. */
    @Override
    public String getDisplayName() {
        // trim removes the joining space when either name is empty, so "Ann" and "" give "Ann",
        // and two empty names give "".
        return (getFirstName() + " " + getLastName()).trim();
    }

    public String getLastName() {
        return prefs.getString("LAST_NAME_KEY", "");
    }

    public String getRefreshToken() {
        return prefs.getString("REFRESH_TOKEN_KEY", "");
    }

    @NonNull
    @Override
    public String getBusDeviceId() {
        // Reuses the stored bus id. On first use, or after a wipe, it copies the device id part,
        // so the two ids match until renewBusDeviceId stores a fresh UUID.
        String deviceId = prefs.getString("BUS_DEVICE_ID_KEY", "");
        if (!StringUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = getDeviceId();
        prefs.edit().putString("BUS_DEVICE_ID_KEY", deviceId).apply();
        return deviceId;
    }

    public Locale getUserLocale(eLocaleType localeType) {
        Locale retLocale;
        // NUMBERS prefers the world office locale tag and falls back to the NONE_NUMBERS result
        // when that tag is empty or ill-formed. NONE_NUMBERS reads ACCOUNT_LOCALE and falls back
        // to DEFAULT_LOCALE. For example, the tag "en-GB" gives a country of GB.
        switch (localeType) {
            case NUMBERS:
                String locale = getWorldOfficeLocale();
                if (StringUtils.isEmpty(locale)) {
                    retLocale = getUserLocale(eLocaleType.NONE_NUMBERS);
                } else {
                    try {
                        // Locale.Builder rejects an ill-formed tag with an exception instead of
                        // building a partial locale, which is why the fallback sits in the catch.
                        retLocale = (new Locale.Builder().setLanguageTag(locale)).build();
                    } catch (Exception e) {
                        LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT, "User:getUserLocale() err parsing " + locale);
                        retLocale = getUserLocale(eLocaleType.NONE_NUMBERS);
                    }
                }
                break;
            case NONE_NUMBERS:
                String localeStr = prefs.getString("ACCOUNT_LOCALE", null);
                if (localeStr == null) {
                    retLocale = DEFAULT_LOCALE;
                } else {
                    // Preset so that a parse failure keeps the default.
                    retLocale = DEFAULT_LOCALE;
                    try {
                        retLocale = (new Locale.Builder().setLanguageTag(localeStr)).build();
                    } catch (Exception e) {
                        LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT, "User:getUserLocale() err parsing " + localeStr);
                    }
                }
                break;
            default:
                retLocale = DEFAULT_LOCALE;
        }
        return retLocale;
    }


    public void fetchUserSettings(boolean isVerificationOnly) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:getUserSetting() - isVerificationOnly: " + isVerificationOnly);

        // Uses the stored access token, so the tokens must be saved before this call. The callback
        // remembers whether this fetch is only a verification.
        AccountNetworkServices.getUCaaSHdapNetworkService(2).getUserSettings("bearer " + getAccessToken())
                .enqueue(new UserSettingsCallback(isVerificationOnly));
    }

    @Override
    public boolean isMobileTlsEnabled() {
        return prefs.getBoolean("IS_MOBILE_TLS_ENABLED", false);
    }

    public Boolean getUserSsoSettings() {
        return prefs.getBoolean("USER_SSO_SETTINGS", false);
    }

    @NonNull
    @Override
    public String getExtension() {
        // An empty string means no extension is chosen; isLoggedIn and the service id steps treat
        // it that way.
        return prefs.getString("DEFAULT_EXTENSION_KEY", "");
    }

    /**
     * The inbox that replaces the user's own business inbox; null when none is set.
     */
    @Nullable
    public String getInboxOverride() {
        return prefs.getString("INBOX_OVERRIDE_KEY", null);
    }

    public void handleChosenExtension(int extensionIndex) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:handleChosenExtension() Ext Idx: " + extensionIndex);
        setIsRegistering(true);

        // A missing list or an index past the end is a general error that clears the account
        // without notifying the user.
        if (extensionList == null || extensionIndex > extensionList.size() - 1) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:handleChosenExtension() - Internal problem - should not happened!!! -"
                    + " index is: " + extensionIndex + ", extensions: " + extensionList);
            AccountErrorsEnum status = AccountErrorsEnum.GENERAL_ERROR;
            handleLoginFailure(status, null, true, status, false);
        } else {
            // The chosen extension is wrapped as a one-element array so it goes through the same
            // selection path as a settings response.
            Extensions[] chosenExtension = new Extensions[1];
            chosenExtension[0] = extensionList.get(extensionIndex);
            handleExtensionsResponse(chosenExtension, false);
            // Stores the service id for whatever default extension is saved after selection.
            // Nothing is written when no extension matches.
            saveDefaultExtensionAccountServiceId();
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Requires both a stored default extension and complete SIP data; stored tokens alone do
        // not count.
        return !StringUtils.isEmpty(getExtension()) && hasSipData();
    }

    @NonNull
    @Override
    public String getFullDeviceId() {
        // A part "a1b2" with external id "77" gives "a1b2-77". With no external id stored, the
        // result ends in a bare hyphen.
        return getDeviceIdPart() + "-" + getExternalId();
    }

    @NonNull
    @Override
    public String getAccountId() {
        return prefs.getString("ACCOUNT_ID_KEY", "");
    }

    @NonNull
    @Override
    public String getUsername() {
        return prefs.getString("USERNAME_KEY", "");
    }

    @NonNull
    @Override
    public String getUserId() {
        return prefs.getString("USER_ID_KEY", "");
    }


    public void login(String username, String password) {
        String trimmedUsername = username;
        // Only a non-empty username is trimmed; any other value is passed on unchanged.
        if (!StringUtils.isEmpty(username)) {
            trimmedUsername = username.trim();
        }

        setIsRegistering(true);
        // Password grant. AuthenticationCallback receives the answer, saves the tokens and fetches
        // the settings.
        AccountNetworkServices.getUCaaSNetworkService().authenticate("password", trimmedUsername, password, "mobile").enqueue(new AuthenticationCallback());
    }

    public void loginOauth2(@NonNull String baseUrl, @NonNull String clientId, @NonNull String oauth2Code, @NonNull String redirectUri, @NonNull String codeVerifier) {
        // Runs on the executor because each execute() call blocks until the network answers.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The name stays on the pooled thread for any later task it runs.
                Thread.currentThread().setName("Oath2_login");

                setIsRegistering(true);
                try {
                    Response<Oauth2GetTokensResponse> response = RetrofitFactory.getClientForUrl(baseUrl).createService(UCaaSAccountNetworkAPI.class)
                        .getOauth2Tokens("authorization_code", oauth2Code, redirectUri, codeVerifier, clientId).execute();

                    // A non-success reply logs its body and reports GENERAL_ERROR with
                    // INVALID_CREDENTIALS as the reason, passing the error body object as data.
                    if (!response.isSuccessful()) {
                        String errorString = "";
                        if (response.errorBody() != null) {
                            try {
                                errorString = " response " + response.errorBody().string();
                            } catch (IOException ioException) {
                                // ignore
                            }
                        }

                        LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.ACCOUNT,
                            "User.login() getOauth2Tokens error code %d response %s",
                            response.code(), errorString);
                        handleLoginFailure(AccountErrorsEnum.GENERAL_ERROR,
                            response.errorBody(),
                            true, AccountErrorsEnum.INVALID_CREDENTIALS, true);

                        return;
                    }

                    Oauth2GetTokensResponse tokens = response.body();
                    // Only a body with an id_token whose payload passes parseIdToken continues.
                    // Anything else falls through to the INVALID_CREDENTIALS failure at the end of
                    // the task.
                    if (tokens != null && tokens.id_token != null) {
                        Oauth2GetLegacyTokensResponse legacyTokens = parseIdToken(clientId, tokens.id_token);
                        if (legacyTokens != null) {
                            // store tokens
                            UCaaSAuthResponse authResponse = new UCaaSAuthResponse(
                                legacyTokens.legacy_access_token,
                                legacyTokens.legacy_refresh_token
                            );

                            // Legacy tokens from the ID token replace the stored ones, and the
                            // flow joins the password login at fetchUserSettings.
                            saveTokens(authResponse);
                            // continue as expected
                            fetchUserSettings(false);
                            return;
                        }
                    }

                } catch (IOException e) {
                    // A transport failure is reported as GENERAL_ERROR with NETWORK_ERROR as the
                    // reason, and it clears the account.
                    LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACCOUNT, "User.login()", e);
                    handleLoginFailure(AccountErrorsEnum.GENERAL_ERROR, null, true, AccountErrorsEnum.NETWORK_ERROR, true);
                    return;
                }

                handleLoginFailure(AccountErrorsEnum.GENERAL_ERROR, null, true, AccountErrorsEnum.INVALID_CREDENTIALS, true);
            }
        });
    }

    @Override
    public String getAccessToken() {
        return prefs.getString("ACCESS_TOKEN_KEY", "");
    }

    public void setUserSsoSettings(Boolean value) {
        prefs.edit().putBoolean("USER_SSO_SETTINGS", value).apply();
    }

    /**
     * Calls are enabled once the device registration has handed out SIP credentials.
     */
    public boolean isCallsEnabled() {
        return !prefs.getString("SIP_USER_KEY", "").isEmpty();
    }

    @Override
    public SIPData getSipData() {
        String sipUser = prefs.getString("SIP_USER_KEY", "");
        String sipPass = prefs.getString("SIP_PASSWORD_KEY", "");
        String sipServer = prefs.getString("SIP_SERVER_KEY", "");
        // The port is not stored; each call picks it from the mobile TLS flag.
        String port = isMobileTlsEnabled() ? "10002" : "10000";

        return new SIPData(sipUser, sipPass, sipServer, port, "");
    }

    @Override
    public boolean isExtensionDnd() {
        String dndString = prefs.getString("EXTENSION_DND", "");
        // Only the text "true", in any letter case, gives true; a missing value or any other text
        // gives false.
        return Boolean.parseBoolean(dndString);
    }

    public boolean isRegistering() {
        // Logs on every call, including each poll of the flag.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:isRegistering() invoked.");
        return prefs.getBoolean("IS_REGISTERING_KEY", false);
    }

    @Override
    public boolean isSrtpEnabled() {
        return prefs.getBoolean("SRTP_ENABLED", false);
    }

    @Override
    public List<String> getDidList() {
        // Copied into a new list, so callers never hold the preference's own set. The set keeps no
        // order, so the list order is not defined.
        Set<String> didSet = prefs.getStringSet("DID_LIST", new HashSet<>());
        return new ArrayList<>(didSet);
    }

    /**
     * The number messaging knows this user by: the first of the user's numbers.
     */
    @Override
    public String getPhoneNumber() {
        List<String> dids = getDidList();
        // Returns null, not an empty string, when no numbers are stored. Because the list order
        // comes from a set, the chosen number is any one of them.
        return dids.isEmpty() ? null : dids.get(0);
    }

    void onSecurityQuestionsInfoCompleted() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:onSecurityQuestionsInfoCompleted() invoked.");
        // Resumes a real login with the extensions saved by UserSettingsCallback. It needs a
        // successful settings response in this same object first, because the array is kept only
        // in memory.
        handleExtensionsResponse(extensions, false/*isVerificationOnly*/);
    }

    @Override
    public eUserRole getUserRole() {
        // Null is passed on when no roles are stored.
        Set<String> userRoles = prefs.getStringSet("USER_ROLES", null);

        return eUserRole.getUserRoleFromUserRolesSet(userRoles);
    }

    /**
     * Blocks the calling thread while it authenticates again with the stored username and the
     * given password, then saves the new tokens. It returns false on a non-success reply or on any
     * exception; no event is posted and nothing is cleared.
     */
    boolean refreshAccessTokenWithPassword(String password) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:refreshAccessToken(password)");
        boolean result = true;
        try {
            Response<UCaaSAuthResponse> response = AccountNetworkServices.getUCaaSNetworkService()
                    .authenticate("password", getUsername(), password, "mobile").execute();
            if (response.isSuccessful()) {
                UCaaSAuthResponse accountAuthenticationResponse = response.body();
                saveTokens(accountAuthenticationResponse);
            } else {
                String errorString = "";
                if (response.errorBody() != null) {
                    try {
                        errorString = " response " + response.errorBody().string();
                    } catch (IOException exp) {
                        // no response string
                    }
                }
                LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.ACCOUNT, "User:refreshAccessToken(password) - error code %d response %s", response.code(), errorString);
                result = false;
            }
        } catch (Exception exp) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACCOUNT, "User:refreshAccessToken - failure", exp);
            result = false;
        }

        return result;
    }

    /**
     * Blocking refresh-token grant. It returns the new tokens after saving them, or null on
     * failure.
     */
    public UCaaSAuthResponse refreshAccessToken() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:refreshAccessToken() ");
        UCaaSAuthResponse response = null;
        try {
            retrofit2.Response<UCaaSAuthResponse> apiResponse = AccountNetworkServices.getUCaaSNetworkService(false).refreshToken("refresh_token", getRefreshToken(),
                    "mobile").execute();
            if (apiResponse.isSuccessful()) {
                response = apiResponse.body();
                saveTokens(response);
            } else {
                String errorString = "";
                if (apiResponse.errorBody() != null) {
                    try {
                        errorString = " response " + apiResponse.errorBody().string();
                    } catch (IOException exp) {
                    }
                }
                LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.ACCOUNT, "User:refreshAccessToken - error code %d response %s", apiResponse.code(), errorString);
                // Only a 401 while logged in raises BAD_TOKEN, which clears the account. Other
                // codes, a 401 when logged out and network errors are only logged.
                if (401 == apiResponse.code() && isLoggedIn()) {
                    AccountErrorsEnum status = AccountErrorsEnum.BAD_TOKEN;
                    raiseErrorToApp(status, null, true, status, false);
                }
            }
        } catch (IOException exp) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACCOUNT, "User:refreshAccessToken - network failure", exp);
        }
        return response;
    }


    /**
     * Clearing happens before the event is posted, so listeners already see an empty account.
     */
    void raiseErrorToApp(AccountErrorsEnum status, Object data, boolean isClearProperties, AccountErrorsEnum errorReason, boolean isNotify) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:raiseErrorToApp() "
                + "Status: " + status
                + ", Data: " + data
                + ", ErrorReason: " + errorReason);
        if (isClearProperties) {
            clearProperties();
        }
        String errMsg = null;

        // The message text is chosen from errorReason, not from status; any reason without a case
        // leaves it null.
        switch (errorReason) {
            case NO_EXTENSIONS -> errMsg = "extension not found";
            case VIRTUAL_EXTENSION -> errMsg = "virtual extension";
            case BAD_TOKEN -> errMsg = "refresh token 401";
            case SIP_VERIFICATION_FAILED -> errMsg = "sip device not found";
            case VERIFICATION_FAILED -> errMsg = "bad response";
            default -> {
            }
        }
        AppSingleton.getInstance().getBus().post(new LoginResultEvent(status, data, errMsg, isNotify));
    }

    @Override
    public String getLocationId() {
        // Stored as an int, so a missing value returns "-1".
        return Integer.toString(prefs.getInt("EXTENSION_LOCATION_ID_KEY", -1));
    }

    @Override
    public String getAccountServiceId() {
        return prefs.getString("ACCOUNT_SERVICE_ID", "");
    }

    @Override
    public String getWorldOfficeLocale() {
        return prefs.getString("WORLD_OFFICE_LOCALE", null);
    }

    @Override
    public String getExternalId() {
        return prefs.getString("EXTENSION_EXTERNAL_ID_KEY", "");
    }

    @NonNull
    @Override
    public String getUserKey() {
        // Same value as getExternalId, so it is empty until an external id is stored.
        return getExternalId();
    }

    public void renewBusDeviceId() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User:renewBusDeviceId()");
        // Only the bus id changes; the device id part and getFullDeviceId keep their values.
        String newDeviceId = generateUuid();
        prefs.edit().putString("BUS_DEVICE_ID_KEY", newDeviceId).apply();
    }

    @NonNull
    @Override
    public Collection<String> getUserIdentifiers() {
        // Being a set, a number equal to the extension appears once. An unset extension adds the
        // empty string.
        Set<String> availableUserIdentifiers = new HashSet<>();
        availableUserIdentifiers.add(this.getExtension());
        availableUserIdentifiers.addAll(this.getDidList());
        return availableUserIdentifiers;
    }

    @NonNull
    @Override
    public String getAlternateId() {
        return "";
    }

    @Override
    public boolean isVirtualReceptionistSupported() {
        return true;
    }

    @NonNull
    @Override
    public String getAdditionalInfo() {
        return "";
    }

    @Override
    public boolean hasBlockPermission() {
        // Reads false when the permission was never stored.
        return prefs.getBoolean("IS_BLOCK_PERMISSION", false/*default*/);
    }

    @Override
    public String getEmail() {
        return prefs.getString("EMAIL_KEY", "");
    }

    @Override
    public String getKitId() {
        return prefs.getString("EXTENSION_KIT_ID", "");
    }

    /**
     * Empty marker posted after each successful settings response, even while extension selection
     * is still pending.
     */
    public static class UserSettingsUpdatedEvent {
    }

    /**
     * Carries the login result on the app bus. data holds the extension numbers for
     * MULTIPLE_EXTENSIONS and the error body for a failed OAuth2 token call.
     */
    public static class LoginResultEvent {
        private final AccountErrorsEnum status;
        private final Object data;
        /**
         * Set by the raiser. For example, device info and password failures pass true, and
         * verification failures pass false.
         */
        private final boolean notify;

        public LoginResultEvent(AccountErrorsEnum status, Object data, String errMsg, boolean notify) {
            this.status = status;
            this.data = data;
            this.notify = notify;
        }

        public Object getData() {
            return data;
        }

        public AccountErrorsEnum getStatus() {
            return status;
        }

        public boolean isNotify() {
            return notify;
        }
    }

    private class AuthenticationCallback extends NetworkCallBack<UCaaSAuthResponse> {
        /**
         * HTTP 400 and 401 map to INVALID_CREDENTIALS and 403 maps to ACCOUNT_LOCKED. Any other
         * code, or no code at all, keeps the API error type.
         */
        private AccountErrorsEnum mapErrorType(APIError apiError) {
            Integer statusCode = apiError.getStatusCode();
            AccountErrorsEnum status = apiError.getErrorType();
            if (null != statusCode) {
                switch (statusCode) {
                    case 400:
                    case 401:
                        status = AccountErrorsEnum.INVALID_CREDENTIALS;
                        break;
                    case 403:
                        status = AccountErrorsEnum.ACCOUNT_LOCKED;
                        break;
                }
            }

            return status;
        }

        @Override
        public void success(UCaaSAuthResponse authenticationResponse) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User.AuthenticationCallBack:success() ");
            saveTokens(authenticationResponse);
            fetchUserSettings(false);
        }

        @Override
        public void failure(APIError apiError) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "User.AuthenticationCallBack:failure() ");
            AccountErrorsEnum errorType = mapErrorType(apiError);
            // The mapped type is the raised status, but the reason is always INVALID_CREDENTIALS,
            // which has no message case.
            handleLoginFailure(errorType, null, true, AccountErrorsEnum.INVALID_CREDENTIALS, true);
        }
    }

    /**
     * Handles the settings response. verificationOnly decides whether failures notify the user and
     * whether extension selection runs at once.
     */
    private class UserSettingsCallback extends NetworkCallBack<UCaasUserSettingsResponse> {
        private final boolean verificationOnly;

        public UserSettingsCallback(boolean verificationOnly) {
            this.verificationOnly = verificationOnly;
        }

        @Override
        public void success(UCaasUserSettingsResponse userSettingsResponse) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "getUserSettingsCallBack:success() ");
            // The handler receives the stored external id and prefs together with the response.
            AccountStatus settingsInfoResult = settingResponseHandler.handleResponse(getExternalId(), prefs, userSettingsResponse);
            AccountErrorsEnum status = settingsInfoResult.getError();
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "GetUserSettingsCallBack:success() settingResponseInfoHandler - returned status: " + status);
            // A failed result clears the account. In verification mode the status becomes
            // VERIFICATION_FAILED and the user is not notified.
            if (!settingsInfoResult.isNoError()) {
                if (verificationOnly) {
                    status = AccountErrorsEnum.VERIFICATION_FAILED;
                    LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT, "GetUserSettingsCallBack:success() settingResponseInfoHandler - replace status to: " + status);
                }
                handleLoginFailure(status, null, true, settingsInfoResult.getError(), !verificationOnly);
            } else {
                // The numbers are captured before the receptionist update, so the event can carry
                // both the old and the new set.
                Set<String> previousSyraBex = getSyraBex().getPhoneNumbers();
                virtualReceptionists.handleVirtualReceptionists(userSettingsResponse.getVirtualReceptionists(), syraBex, prefs, isVirtualReceptionistSupported());
                raiseSyraBexUpdated(previousSyraBex);

                // Kept for the extension step, which runs now for a verification or later from
                // onSecurityQuestionsInfoCompleted.
                extensions = userSettingsResponse.getExtensions();
                if (verificationOnly) {
                    handleExtensionsResponse(extensions, verificationOnly);
                } else {
                    AccountManager.getInstance().getUserSecurity().fetchAnswerStatus();
                }

                handleUserSettingsUpdated();

                // The lookup runs only when no service id is known yet and an account id is
                // stored. The account id must hold digits, because it is parsed as an int.
                if (StringUtils.isEmpty(getAccountServiceId()) && !StringUtils.isEmpty(getAccountId()))
                    RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(UCaaSAccountNetworkAPI.class).getAccountExtensionList("bearer " + getAccessToken(), Integer.parseInt(getAccountId()))
                            .enqueue(extensionsCallback);

            }
        }

        @Override
        public void failure(APIError apiError) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "getUserSettingsCallBack:failure() ");
            AccountErrorsEnum errorType = apiError.getErrorType();
            // A failed verification fetch is dropped: nothing is cleared or posted, and the stored
            // settings stay as they were.
            if (verificationOnly) {
                return;
            }
            handleLoginFailure(errorType, null, true, errorType, !verificationOnly);
        }
    }
}
