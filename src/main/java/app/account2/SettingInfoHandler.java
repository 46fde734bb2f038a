/*
 * Checks the basic and contact info of a user-settings response and writes them into shared
 * preferences. handleResponse takes the parts out of the response, looks up the requested
 * extension to get its locale, and passes everything to handleInfo. handleInfo rejects missing
 * parts with GENERAL_ERROR before saveInfoData writes all the keys in one editor batch. When any
 * check fails, nothing at all is written.
 */
package app.account2;

import com.solvidor.vbs.account.impl.network.login.ContactInfo;

import android.content.SharedPreferences;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.solvidor.vbs.account.AccountErrorsEnum;
import com.solvidor.vbs.account.network.login.BasicInfo;
import com.solvidor.vbs.account.network.login.Extensions;
import com.solvidor.vbs.account.network.login.UCaasUserSettingsResponse;

import java.util.Arrays;
import java.util.HashSet;

/**
 * This class can validate and save account info to the application preferences
 */

public class SettingInfoHandler {

    /**
     * Checks run in order and the first failure returns GENERAL_ERROR. Only when all of them pass
     * is saveInfoData called and NO_ERROR returned.
     */
    private HandleInfoResult handleInfo(final SharedPreferences sharedPreferences,
                                        final BasicInfo basicInfo,
                                        final ContactInfo contactInfo,
                                        final String locale,
                                        final boolean accountMobileEncryptionEnabled,
                                        final boolean isActiveDirectorySyncEnabled,
                                        final String worldOfficeLocale) {


        // Both the basic and the contact objects are read by saveInfoData, so either one being
        // null stops the save.
        if (basicInfo == null) {
            LoggerProvider.getLogger().warn("SettingInfoHandler:handleInfo BasicInfo is null");
            return new HandleInfoResult(AccountErrorsEnum.GENERAL_ERROR);
        }

        if (contactInfo == null) {
            LoggerProvider.getLogger().warn("SettingInfoHandler:handleInfo ContactInfo is null");
            return new HandleInfoResult(AccountErrorsEnum.GENERAL_ERROR);
        }

        // Roles must be non-null because saveInfoData passes them to Arrays.asList, which throws
        // on a null array. An empty array passes and is stored as an empty set.
        if (basicInfo.getRoles() == null) {
            LoggerProvider.getLogger().warn("SettingInfoHandler:handleInfo Roles is empty");
            return new HandleInfoResult(AccountErrorsEnum.GENERAL_ERROR);
        }

        saveInfoData(sharedPreferences, basicInfo, contactInfo, locale, accountMobileEncryptionEnabled, isActiveDirectorySyncEnabled, worldOfficeLocale);

        return new HandleInfoResult(AccountErrorsEnum.NO_ERROR);
    }

    private void saveInfoData(final SharedPreferences sharedPreferences,
                               final BasicInfo basicInfo,
                               final ContactInfo contactInfo,
                               final String locale,
                               final boolean accountMobileEncryptionEnabled,
                               final boolean isActiveDirectorySyncEnabled,
                               final String worldOfficeLocale) {

        // Writes the full basic and contact objects to the debug log through their string forms.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "SettingInfoHandler:saveInfoData() Basic Info: " + basicInfo + ", Contact Info: " + contactInfo);

        // One editor holds every key, so the whole batch becomes visible together when apply runs.
        // apply updates the in-memory values at once and writes to disk in the background.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("ACCOUNT_ID_KEY", basicInfo.getAccountId());
        editor.putString("USER_ID_KEY", basicInfo.getUserId());
        editor.putString("USERNAME_KEY", basicInfo.getUserName());
        editor.putString("FIRST_NAME_KEY", basicInfo.getFirstName());
        editor.putString("LAST_NAME_KEY", basicInfo.getLastName());
        editor.putString("EMAIL_KEY", contactInfo.getEmail());
        editor.putBoolean("IS_MOBILE_TLS_ENABLED", basicInfo.isMobileTLSEnabled());

        editor.putBoolean("IS_BLOCK_PERMISSION", basicInfo.getAllowCallBlockingFromExts());
        // Duplicate roles collapse into a single entry in the stored set.
        editor.putStringSet("USER_ROLES", new HashSet<String>(Arrays.asList(basicInfo.getRoles())));

        // SRTP is enabled only when both the account and the user allow mobile encryption; for
        // example, true and false gives false.
        boolean srtpEnabled = accountMobileEncryptionEnabled && basicInfo.getUserMobileEncryptionEnabled();
        editor.putBoolean("SRTP_ENABLED", srtpEnabled);
        editor.putBoolean("ACTIVE_DIRECTORY_SYNC_ENABLED", isActiveDirectorySyncEnabled);
        // worldOfficeLocale is null when the desired extension was not found, and Android treats
        // putString with null as removing the key. This value also replaces the one
        // ExtensionSelector saved under the same key.
        editor.putString("WORLD_OFFICE_LOCALE", worldOfficeLocale);
        editor.putString("ACCOUNT_LOCALE", locale);
        editor.apply();

    }


    /**
     * userSettingsResponse must not be null, because every part is read from it. desiredExtension
     * picks the extension whose locale is saved as WORLD_OFFICE_LOCALE.
     */
    public HandleInfoResult handleResponse(final String desiredExtension, final SharedPreferences sharedPreferences, final UCaasUserSettingsResponse userSettingsResponse) {

        BasicInfo basicInfo = userSettingsResponse.getBasicInfo();
        ContactInfo contactInfo = userSettingsResponse.getContactInfo();
        // The lookup may return null, and in that case the locale passed on stays null.
        Extensions extension = userSettingsResponse.getExtension(desiredExtension);
        String extensionLocale = null;

        if (extension != null) {
            extensionLocale = extension.getLocale();
        }

        return handleInfo(sharedPreferences,
                          basicInfo,
                          contactInfo,
                          userSettingsResponse.getLocale(),
                          userSettingsResponse.getAccountMobileEncryptionEnabled(),
                          userSettingsResponse.getActiveDirectorySyncEnabled(),
                          extensionLocale);
    }


}
