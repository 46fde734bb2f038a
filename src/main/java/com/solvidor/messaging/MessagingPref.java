/*
 * Keeps the messaging module's persistent settings and sync markers in a private SharedPreferences
 * file, with one getter and setter per key, each logging the value it reads or writes. On
 * construction, if that file is still empty while the app's default preferences hold any entry,
 * the known legacy keys are copied over through OldMessagingPref and removed from the old store.
 * Most setters write with apply, which returns before the disk write; the two sync-time setters
 * use commit and so block, which is why they are marked for worker threads. Enum-valued settings
 * are stored as ordinals and read back by position.
 */
package com.solvidor.messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;

import com.solvidor.messaging.api.attachments.DownloadPolicy;
import com.solvidor.messaging.attachments.eAttachmentType;

import java.util.Date;
import java.util.Map;

/**
 * The only field is the preferences handle, so every instance reads and writes the same file, and
 * a value set through one instance is seen by another.
 */
@SuppressWarnings("WeakerAccess")
public class MessagingPref {

    /**
     * Holds DownloadPolicy.ordinal(), so reordering the DownloadPolicy constants changes what the
     * stored values mean.
     */
    private static final String PREFKEY_MESSAGING_DOWNLOAD_ATTACHMENT_PREFS = "PREFKEY_MESSAGING_DOWNLOAD_ATTACHMENT_PREFS";
    /**
     * Holds a MessagingFeature ordinal. Its key string matches the one OldMessagingPref reads,
     * which lets migrate test the old store with this same constant.
     */
    private static final String PREFKEY_MESSAGING_LIBRARY_VERSION = "PREFKEY_MESSAGING_LIBRARY_VERSION";
    private static final String PREFKEY_MESSAGING_REFRESH_ALL_GROUPS = "PREFKEY_MESSAGING_REFRESH_ALL_GROUPS";
    private static final String PREFKEY_MESSAGING_LAST_MESSAGE_DATE = "PREFKEY_MESSAGING_LAST_MESSAGE_DATE";
    private static final String PREFKEY_MESSAGING_LAST_MESSAGE_DATE_FOR_INSERT = "PREFKEY_MESSAGING_LAST_MESSAGE_DATE_FOR_INSERT";
    private static final String PREFKEY_MESSAGING_LAST_GET_ALL_GROUPS_2 = "PREFKEY_MESSAGING_LAST_GET_ALL_GROUPS_2";
    /**
     * Same key string as in OldMessagingPref, so migrate checks the old store with this constant
     * directly.
     */
    private static final String PREFKEY_MESSAGING_LAST_VERSION_CODE = "PREFKEY_MESSAGING_LAST_VERSION_CODE";
    private static final String PREFKEY_MESSAGING_CHECK_FOR_UNLIMITED_MUTE = "PREFKEY_MESSAGING_CHECK_FOR_UNLIMITED_MUTE";
    private static final String PREFKEY_MESSAGING_LAST_MIGRATION_MESSAGE = "PREFKEY_MESSAGING_LAST_MIGRATION_MESSAGE";
    /**
     * @deprecated use {@link #PREFKEY_MESSAGING_SYNC_TIME_FOR_NEW_MESSAGES} and {@link #PREFKEY_MESSAGING_SYNC_TIME_FOR_OLD_MESSAGES}
     */
    @Deprecated
    private static final String PREFKEY_MESSAGING_LAST_GET_ALL_MESSAGES_EPOCH = "PREFKEY_MESSAGING_LAST_GET_ALL_MESSAGES_EPOCH";
    private static final String PREFKEY_MESSAGING_LOGIN_TIME = "PREFKEY_MESSAGING_LOGIN_TIME";
    private static final String PREFKEY_MESSAGING_SYNC_TIME_FOR_NEW_MESSAGES = "PREFKEY_MESSAGING_SYNC_TIME_FOR_NEW_MESSAGES";
    private static final String PREFKEY_MESSAGING_SYNC_TIME_FOR_OLD_MESSAGES = "PREFKEY_MESSAGING_SYNC_TIME_FOR_OLD_MESSAGES";

    /**
     * Name of the private file; the legacy values live in the default preferences instead.
     */
    private static final String MESSAGING_PREF_FILE_NAME = "MESSAGING_PREF_FILE_NAME";

    private final SharedPreferences sharedPreferences;

    public MessagingPref(@NonNull Context context) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:MessagingPref() ");
        // The file is opened before the migration check, which needs it to test whether this store
        // is empty.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(MESSAGING_PREF_FILE_NAME, Context.MODE_PRIVATE);

        // Migration runs only inside the constructor, so a store emptied later is refilled from
        // legacy keys only when a new instance is created.
        if (migrateIfNeeded(context)) {
            migrate(context);
        }
    }

    /**
     * Each legacy key is copied only if present, and reading it removes it from the old store, so
     * a second run copies nothing already moved. Keys absent from the old store leave this store's
     * defaults in place.
     */
    private void migrate(Context context) {
        LoggerProvider.getLogger().logMessage("MessagingPref:migrate().");
        OldMessagingPref oldPrefs = new OldMessagingPref(context);
        SharedPreferences preferences = oldPrefs.getPreferences();

        if( preferences.contains("lastMessage")) {
            long lastMessage = oldPrefs.getAndRemoveLastMessage();
            setLastMessageDate(lastMessage);
        }

        if( preferences.contains("lastMessageForInsert")) {
            long lastMessageForInsert = oldPrefs.getAndRemoveLastMessageForInsert();
            setLastMessageDateForInsert(lastMessageForInsert);
        }

        // lastMigrateMessage is stored under PREFKEY_MESSAGING_LAST_MIGRATION_MESSAGE and read
        // back by getLastMigrateGetAllMessagesEpoch.
        if( preferences.contains("lastMigrateMessage") ) {
            long lastMigrateMessage = oldPrefs.getAndRemoveLastMigrateMessage();
            setLastMigrateGetAllMessagesEpoch(lastMigrateMessage);
        }

        if( preferences.contains(PREFKEY_MESSAGING_LAST_VERSION_CODE)) {
            String lastVersion = oldPrefs.getAndRemoveLastVersionCode();
            setLastVersionCode(lastVersion);
        }

        // The legacy value is a LegacyMessagingFeatures ordinal stored unchanged, so it is read
        // back as the MessagingFeature at the same position: 0 gives SMS_ONLY, 1 gives
        // IMAGE_ATTACHMENT.
        if( preferences.contains(PREFKEY_MESSAGING_LIBRARY_VERSION)) {
            int supportedFeatures = oldPrefs.getAndRemoveLibraryVersion();
            setMessagingSupportedFeatures(supportedFeatures);
        }

    }

    /**
     * Only migrate and getLastMessageDateForInsert set this counter.
     */
    private void setLastMessageDateForInsert(long inLastDate) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setLastMessageDateForInsert() inLastDate: " + inLastDate);
        sharedPreferences.edit()
                .putLong(PREFKEY_MESSAGING_LAST_MESSAGE_DATE_FOR_INSERT, inLastDate)
                .apply();
    }

    /**
     * Takes a raw ordinal so migrate can copy the legacy int without converting it.
     */
    private void setMessagingSupportedFeatures(int val) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setMessagingSupportedFeatures(). val: " + val);
        sharedPreferences.edit()
                .putInt(PREFKEY_MESSAGING_LIBRARY_VERSION, val)
                .apply();
    }

    protected void setRefreshAllGroups(boolean shouldRefreshAllGroups) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setPrefkeyMessagingRefreshAllGroups() val: " + shouldRefreshAllGroups);
        sharedPreferences.edit()
                .putBoolean(PREFKEY_MESSAGING_REFRESH_ALL_GROUPS, shouldRefreshAllGroups)
                .apply();
    }


    /**
     * commit writes synchronously and blocks the caller until the value is on disk, unlike the
     * apply used by the other setters.
     */
    @SuppressLint("ApplySharedPref")
    @WorkerThread
    public void setSyncTimeForNewMessages(long time) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setSyncTimeForNewMessages() set to " + time);
        sharedPreferences.edit().
                putLong(PREFKEY_MESSAGING_SYNC_TIME_FOR_NEW_MESSAGES, time)
                .commit();
    }

    /**
     * Same blocking commit as setSyncTimeForNewMessages.
     */
    @SuppressLint("ApplySharedPref")
    @WorkerThread
    public void setSyncTimeForOldMessages(long time) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setSyncTimeForOldMessages() set to " + time);
        sharedPreferences.edit().
                putLong(PREFKEY_MESSAGING_SYNC_TIME_FOR_OLD_MESSAGES, time)
                .commit();
    }

    /**
     * Returns true only when this store has no entries and the default preferences have at least
     * one, whatever its key, so a store with any value set never migrates.
     */
    @SuppressWarnings("UnusedReturnValue")
    protected boolean migrateIfNeeded(Context context){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:migrateIfNeeded() ");
        Map<String, ?> all = sharedPreferences.getAll();

        boolean shouldMigrate = false;
        if (all.isEmpty()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:migrateIfNeeded(). current messaging pref is empty.");
            OldMessagingPref oldMessagingPref = new OldMessagingPref(context);
            all = oldMessagingPref.getPreferences().getAll();
            shouldMigrate = !all.isEmpty();
        }
        
        return shouldMigrate;
    }

    /**
     * Removes every key, login time and sync markers included, so the getters return their
     * defaults afterwards and setLoginTime records a new time.
     */
    protected void clear() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:clear() invoked.");
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Documents are always MANUAL whatever is stored; every other type follows the stored policy,
     * which is AUTOMATIC until one is set. A null type throws NullPointerException from the
     * switch.
     */
    protected DownloadPolicy getAttachmentDownloadPolicy(eAttachmentType pType) {
        DownloadPolicy defVal;
        switch (pType) {
            case document:
                defVal = DownloadPolicy.MANUAL;
                break;
            default:
                defVal = getStoredAttachmentDownloadPolicy();
                break;
        }
        
        DownloadPolicy ans = defVal;

        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:getAttachmentDownloadPolicy(). ans: " + ans);
        return ans;
    }

    protected DownloadPolicy getStoredAttachmentDownloadPolicy() {
        DownloadPolicy defVal = DownloadPolicy.AUTOMATIC;
        // Looks up the constant by position; a stored number outside the current constant count
        // throws ArrayIndexOutOfBoundsException.
        int val = sharedPreferences.getInt(PREFKEY_MESSAGING_DOWNLOAD_ATTACHMENT_PREFS, defVal.ordinal());
        return DownloadPolicy.values()[val];
    }

    protected boolean getCheckForUnlimitedMute() {
        boolean checkForUnlimitedMute = sharedPreferences.getBoolean(PREFKEY_MESSAGING_CHECK_FOR_UNLIMITED_MUTE, false);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:getCheckForUnlimitedMute(). val: " + checkForUnlimitedMute);
        return checkForUnlimitedMute;
    }

    protected long getLastGetAllGroupsEpoch() {
        // 0 means groups were never fetched.
        long ans = sharedPreferences.getLong(PREFKEY_MESSAGING_LAST_GET_ALL_GROUPS_2, 0);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:getLastGetAllGroupsEpoch(). return val: " + ans);
        return ans;
    }

    /**
     * @deprecated use  {@link #getSyncTimeForNewMessages} and {@link #getSyncTimeForOldMessages}
     */
    @Deprecated
    protected long getLastGetAllMessagesEpoch() {
        // Still read as the fallback for both sync-time getters when their own keys are unset.
        return sharedPreferences.getLong(PREFKEY_MESSAGING_LAST_GET_ALL_MESSAGES_EPOCH, 0);
    }

    protected long getLastMessageDate() {
        long ans = sharedPreferences.getLong(PREFKEY_MESSAGING_LAST_MESSAGE_DATE, 0);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:getLastMessageDate(). return val: " + ans);
        return ans;
    }

    protected long getLastMessageDateForInsert() {
        // The returned and stored value is the larger of the stored value plus one and now, so it
        // grows on every call even within one millisecond: stored 1000 and now 1000 returns and
        // stores 1001.
        long retVal = new Date().getTime();
        long storedVal = sharedPreferences.getLong(PREFKEY_MESSAGING_LAST_MESSAGE_DATE_FOR_INSERT, 0);
        retVal = Math.max(storedVal +1, retVal);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:getLastMessageDateForInsert(). return value: " + retVal);
        setLastMessageDateForInsert(retVal);

        return retVal;
    }

    protected long getLastMigrateGetAllMessagesEpoch() {
        long retVal = sharedPreferences.getLong(PREFKEY_MESSAGING_LAST_MIGRATION_MESSAGE, 0);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:getLastMigrateGetAllMessagesEpoch(). return value: " + retVal);
        return retVal;
    }

    protected String getLastVersionCode() {
        // Null until a version code is stored, which compares unequal to any non-null current code
        // in UpgradeHandler.
        String apkVersionNumber = sharedPreferences.getString(PREFKEY_MESSAGING_LAST_VERSION_CODE, null);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:getLastVersionCode(). val: " + apkVersionNumber);
        return apkVersionNumber;
    }

    public long getLoginTime() {
        // 0 means no login time has been recorded; setLoginTime relies on that value.
        return sharedPreferences.getLong(PREFKEY_MESSAGING_LOGIN_TIME, 0);
    }

    protected UpgradeHandler.MessagingFeature getMessagingSupportedFeatures() {
        // Defaults to the ordinal of UpgradeHandler.defaultFeature, SOCIAL_MESSAGES, and maps the
        // stored number back by position, so the MessagingFeature constants must keep their order.
        int val = sharedPreferences.getInt(PREFKEY_MESSAGING_LIBRARY_VERSION, UpgradeHandler.defaultFeature.ordinal());
        UpgradeHandler.MessagingFeature ans = UpgradeHandler.MessagingFeature.values()[val];
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:getMessagingSupportedFeatures(). val: " + ans);
        return ans;
    }

    protected boolean getRefreshAllGroups() {
        // Defaults to true, so a fresh or cleared store asks for a full group refresh until false
        // is stored.
        boolean shouldRefreshAllGroups = sharedPreferences.getBoolean(PREFKEY_MESSAGING_REFRESH_ALL_GROUPS, true);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:getKeyMessagingRefreshAllGroups(). val: " + shouldRefreshAllGroups);
        return shouldRefreshAllGroups;
    }

    public long getSyncTimeForNewMessages() {
        // Falls back to the deprecated all-messages epoch, which is itself 0 when absent.
        long retVal = sharedPreferences.getLong(PREFKEY_MESSAGING_SYNC_TIME_FOR_NEW_MESSAGES, getLastGetAllMessagesEpoch());
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref : getSyncTimeForNewMessages: " + retVal);
        return retVal;
    }

    public long getSyncTimeForOldMessages() {
        // When this key is unset, the result depends on the legacy epoch: 0, including absent,
        // gives Long.MAX_VALUE, and any other value, such as 1500, gives 0.
        long retVal = sharedPreferences.getLong(PREFKEY_MESSAGING_SYNC_TIME_FOR_OLD_MESSAGES, getLastGetAllMessagesEpoch() == 0 ? Long.MAX_VALUE : 0L);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref : getSyncTimeForOldMessages: " + retVal);
        return retVal;
    }

    protected void setAttachmentDownloadPolicy(DownloadPolicy policy) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setAttachmentDownloadPolicy(). val: " + policy);
        // Stores the ordinal, which getStoredAttachmentDownloadPolicy reverses. A null policy
        // throws NullPointerException here.
        sharedPreferences.edit()
                .putInt(PREFKEY_MESSAGING_DOWNLOAD_ATTACHMENT_PREFS, policy.ordinal())
                .apply();
    }

    protected void setCheckForUnlimitedMute(boolean pCheckForUnlimitedMute) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setCheckForUnlimitedMute() val: " + pCheckForUnlimitedMute);
        sharedPreferences.edit()
                .putBoolean(PREFKEY_MESSAGING_CHECK_FOR_UNLIMITED_MUTE, pCheckForUnlimitedMute)
                .apply();
    }

    public void setLastGetAllGroupsEpoch(long val) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setLastGetAllGroupsEpoch(). val: " + val);
        sharedPreferences.edit()
                .putLong(PREFKEY_MESSAGING_LAST_GET_ALL_GROUPS_2, val)
                .apply();
    }


    /**
     * Also written by UpgradeHandler, which uses Math.min and so never moves this date later.
     */
    protected void setLastMessageDate(long val) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setLastMessageDate(). val: " + val);
        sharedPreferences.edit()
                .putLong(PREFKEY_MESSAGING_LAST_MESSAGE_DATE, val)
                .apply();
    }

    protected void setLastMigrateGetAllMessagesEpoch(long val) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setLastMigrateGetAllMessagesEpoch(). val: " + val);
        sharedPreferences.edit()
                .putLong(PREFKEY_MESSAGING_LAST_MIGRATION_MESSAGE, val)
                .apply();
    }

    protected void setLastVersionCode(String versionCode) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setLastVersionCode() val: " + versionCode);
        sharedPreferences.edit()
                .putString(PREFKEY_MESSAGING_LAST_VERSION_CODE, versionCode)
                .apply();
    }

    /**
     * Records the current time only when none is stored, so repeated logins keep the first time
     * until clear removes it.
     */
    public void setLoginTime() {
        long currentTimeMillis = System.currentTimeMillis();
        long loginTime = getLoginTime();
        if (loginTime == 0) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setLoginTime() set to " + currentTimeMillis);
            sharedPreferences.edit().
                    putLong(PREFKEY_MESSAGING_LOGIN_TIME, currentTimeMillis)
                    .apply();
        }else
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagingPref:setLoginTime() already set " + loginTime);
    }

    /**
     * Overload for callers holding the enum; both forms store the same ordinal under the
     * library-version key.
     */
    protected void setMessagingSupportedFeatures(UpgradeHandler.MessagingFeature pMessagingFeature) {
        setMessagingSupportedFeatures(pMessagingFeature.ordinal());
    }
}
