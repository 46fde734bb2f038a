/*
 * Loads stored call-handling settings, account phone numbers and extensions, lets the screen edit
 * one handling type at a time, and saves the result through NeverMissACallRepository.
 * startNmacSession fetches the three data sets in parallel and posts them into private LiveData.
 * settingsMediator publishes a combined ExtensionListState only once all three are present.
 * loadSettings then copies that snapshot into the editable fields, and selectNmacType or
 * refreshEnabledAndChanges compare those fields with the snapshot to drive the change flags.
 * saveNmacSession validates, writes the edits into the same snapshot object, saves it and
 * republishes the saved state, so that snapshot is both the change-detection baseline and the
 * payload.
 */
package com.solvidor.timetocall.settings.nmac

import android.app.Application
import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.followme.NmacUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import app.chat.ContactsUtils
import app.chat.Resource
import com.vocalocity.Administration.R
import com.solvidor.infrastructure.i18n.PhoneUtils.PhoneNumberFormat as NumberFormat
import com.solvidor.timetocall.SolvidorMobile
import network.error.ApiErrorMessage as ErrorReport
import logging.Logger
import app.logging.Logger2
import javax.inject.Inject
import account.AccountManager
import extensions.CallerIdEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import models.AccountPhoneNumber
import models.ExtensionListState
import models.FollowMeSettings
import models.ForwardAllCallsSetting
import models.NmacSettings
import models.RingRule
import models.SimultaneousRingSettings
import app.util.StringUtils
import analytics.AnalyticsReporter

/**
 * Hilt-injected view model; the repository does all fetching and saving, and the account manager
 * supplies the current session's own phone number used in validation and handset substitution.
 */
@HiltViewModel
class NeverMissACallViewModel @Inject constructor(
    application: Application,
    private val repository: NeverMissACallRepository,
    private val analyticsReporter: AnalyticsReporter,
    private val accountManager: AccountManager
) : AndroidViewModel(application) {

    /**
     * Null means loadSettings has not yet copied the snapshot, and loadSettings only populates
     * while it is null. Otherwise it holds one of the four type strings set by selectNmacType.
     * saveNmacSession sets it back to null after a successful save.
     */
    var nmacType: String? = null
    /**
     * Assigned only in loadSettings, so reading it before settings are loaded throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callerIdsPhoneNumbers: Array<String>
    /**
     * Account id of the chosen caller ID; it is compared with the stored accountId to detect an
     * account change, and a value of NO_ACCOUNT_ID is sent as 0.
     */
    var savedAccountId = 0
        private set
    lateinit var chosenCallerIdPhoneNumber: String
    /**
     * Assigned by loadForwardNumber and by validateForwardAllCalls; it stays uninitialized if
     * loadSettings ran without a snapshot.
     */
    lateinit var phoneNumToForwardTo: String

    // Individual LiveData required for three API calls for data syncing before merge
    private val nmacSettingsLiveData = MutableLiveData<NmacSettings?>()
    private val accountPhoneNumbersLiveData = MutableLiveData<List<AccountPhoneNumber>>()
    private val accountExtensionsLiveData = MutableLiveData<ArrayList<CallerIdEntry>>()

    // NMAC settings data changed from NMAC endpoint
    var voiceMailTimeout = DEFAULT_TIMEOUT
    /**
     * Filled once from the snapshot while empty, so edits survive repeated loadSettings calls;
     * only reset replaces the list.
     */
    var followMeRules: ArrayList<FollowMeRule> = arrayListOf()
        private set
    var accountCallerId = ""
    /**
     * Filled from the extension list's extension values, not from the account phone numbers.
     */
    var accountPhoneNumberList: ArrayList<String> = arrayListOf()
        private set
    var simultaneousRingRules: ArrayList<String> = arrayListOf()
        private set
    var simultaneousRingTimeout = DEFAULT_TIMEOUT
    /**
     * True when the selected type or its fields differ from the loaded snapshot; recomputed by
     * updateHasChanges.
     */
    val hasChanges = MutableLiveData(false)
    /**
     * Per-type enable flags; only the flag of the currently selected type is recomputed, and
     * resetChangeFlags clears all of them.
     */
    val sendToVoiceMailEnabled = MutableLiveData(false)
    val simultaneousRingEnabled = MutableLiveData(false)
    val followMeEnabled = MutableLiveData(false)
    val forwardAllCallsEnabled = MutableLiveData(false)

    // Merged NMAC settings, account phone numbers and account extensions
    val settingsMediator = MediatorLiveData<ExtensionListState?>().apply {
        // To cache latest values of the three individual LiveData before combining them into
        // settingsMediator
        var lastNmacSettings: NmacSettings? = null
        // Local variables captured by the source callbacks; reset does not clear them, so a later
        // emission from any one source republishes using the older cached values of the other two.
        var lastAccountPhoneNumbers: List<AccountPhoneNumber>? = null
        var lastAccountExtensionList: ArrayList<CallerIdEntry>? = null

        // Publishes only when all three cached values are non-null. For example, if settings
        // arrive first nothing is published, and the first state appears once both numbers and
        // extensions have arrived. After that, every new value from any source republishes with
        // the other two cached values.
        fun combineAndPublish() {
            val settings = lastNmacSettings
            val numbers = lastAccountPhoneNumbers
            val exts = lastAccountExtensionList
            if (settings != null && numbers != null && exts != null) {
                setValue(ExtensionListState(settings, numbers, exts))
            }
        }

        // Each settings emission also overwrites accountCallerId with the stored follow-me caller
        // ID, or an empty string when absent, replacing any unsaved edit.
        addSource(nmacSettingsLiveData) { nmacSettings ->
            lastNmacSettings = nmacSettings

            accountCallerId = nmacSettings?.settingsSection?.followMe?.callerId ?: ""
            combineAndPublish()
        }
        addSource(accountPhoneNumbersLiveData) { phoneNumbers ->
            lastAccountPhoneNumbers = phoneNumbers
            combineAndPublish()
        }
        addSource(accountExtensionsLiveData) { extensions ->
            lastAccountExtensionList = extensions
            combineAndPublish()
        }
    }

    /**
     * Uses an empty string when no forward number is stored; does nothing when no snapshot has
     * been published.
     */
    private fun loadForwardNumber() {
        settingsMediator.value?.let { resource ->
            phoneNumToForwardTo =
                resource.nmacSettings.settingsSection?.forwardAllCalls?.phoneNumber ?: ""
        }
    }

    /**
     * Copies stored follow-me rules into editable FollowMeRule objects, keeping only rules with a
     * non-empty number and a timeout from 1 to 60. A rule with timeout 0 or 90 is dropped. The
     * handset label is replaced with the session phone number, which may be null.
     */
    private fun loadFollowMeRules(context: Context) {

        // Guard against calls to load settings when accounts data is not fetched yet.
        if (settingsMediator.value == null) {
            return
        }

        // Account phone numbers are only filled once.
        if (accountPhoneNumberList.isEmpty()) {
            settingsMediator.value?.extensions.orEmpty().forEach {
                accountPhoneNumberList.add(it.extension)
            }
        }

        if (followMeRules.isEmpty()) {
            settingsMediator.value?.nmacSettings?.settingsSection?.followMe?.rules.orEmpty().forEach {
                // normalize phone number where needed
                var phoneNum: String? = it.number
                val hasTimeout = it.timeout in 1..60
                if (hasTimeout && !StringUtils.isEmpty(phoneNum)) {
                    val rule = FollowMeRule(context)

                    if (THIS_EXTENSION_HANDSET == phoneNum) {
                        phoneNum = accountManager.session?.phoneNumber
                    }
                    rule.setParams(
                        phoneNum,
                        it.timeout,
                        true
                    )

                    followMeRules.add(rule)
                }
            }
        }
        // The caller ID is overwritten only when the snapshot has one, so the value set by the
        // settings source otherwise stands.
        settingsMediator.value?.nmacSettings?.settingsSection?.followMe?.callerId?.let {
            this.accountCallerId = it
        }
    }

    /**
     * Copies the non-empty simultaneous-ring numbers once while the list is empty, but takes the
     * stored timeout on every call.
     */
    private fun loadSimultaneousRingRules() {

        // Guard against calls to load settings when accounts data is not fetched yet.
        if (settingsMediator.value == null) {
            return
        }

        if (simultaneousRingRules.isEmpty()) {
            settingsMediator.value?.nmacSettings?.settingsSection?.simultaneousRing?.rules.orEmpty().forEach {
                if (!StringUtils.isEmpty(it.number)) {
                    simultaneousRingRules.add(it.number)
                }
            }
        }
        settingsMediator.value?.nmacSettings?.settingsSection?.simultaneousRing?.let {
            this.simultaneousRingTimeout = it.timeout
        }
    }

    /**
     * Compares the edited rules with the stored ones using List equality, which checks size, order
     * and RingRule.equals for each element.
     */
    fun isFollowMeChanged(): Boolean {
        // Map the followMeRules to RingRule so it will work with the list comparison below.
        val localRules = followMeRules.map { it -> RingRule(it.phoneNumber, it.seconds) }
        return localRules != settingsMediator.value?.nmacSettings?.settingsSection?.followMe?.rules.orEmpty()
    }

    private fun isAccountCallerIdChanged() =
        accountCallerId != settingsMediator.value?.nmacSettings?.settingsSection?.followMe?.callerId

    private fun isForwardAllCallsChanged() =
        phoneNumToForwardTo != settingsMediator.value?.nmacSettings?.settingsSection?.forwardAllCalls?.phoneNumber

    /**
     * When the stored rules are null the mapped list is null, so any local list counts as changed.
     */
    private fun isSimultaneousRingChanged() =
        simultaneousRingRules != settingsMediator.value?.nmacSettings?.settingsSection?.simultaneousRing?.rules?.map { it.number }

    /**
     * A missing voice-mail section counts as changed.
     */
    private fun isVoiceMailTimeoutChanged() = settingsMediator.value?.nmacSettings?.settingsSection?.voiceMail?.let { voiceMail ->
        voiceMailTimeout != voiceMail.timeout
    } ?: true

    private fun isSimultaneousRingTimeoutChanged() = settingsMediator.value?.nmacSettings?.settingsSection?.simultaneousRing?.let { simRing ->
        simultaneousRingTimeout != simRing.timeout
    } ?: true

    /**
     * Uses postValue, so it can be called from the IO dispatcher in saveNmacSession.
     */
    private fun resetChangeFlags() {
        forwardAllCallsEnabled.postValue(false)
        followMeEnabled.postValue(false)
        sendToVoiceMailEnabled.postValue(false)
        simultaneousRingEnabled.postValue(false)
        hasChanges.postValue(false)
    }

    // Utility helper to report generated analytic events to the analytics backend
    private fun sendErrorToAnalytics(exception: Throwable, errorEvent: String) {
        // Built before the try, so only assembling and sending the event are guarded.
        val errorDescription = ErrorReport(exception).message
        try {
            val extras = HashMap<String, Any>()
            // The start event always reports type "None", the save event reports the current type,
            // and any other event name gets no Type entry.
            when (errorEvent) {
                NMAC_START_SESSION -> {
                    extras["Type"] = "None"
                }
                NMAC_SAVE_SESSION -> {
                    extras["Type"] = ExtensionPickerDialog.analyticsType(nmacType)
                }
            }
            extras["Failure Reason"] = errorDescription
            Logger.getInstance()
                .info(
                    Logger2.LogCategory.ACTIVITIES,
                    "NMACSession:sendErrorToAnalytics() - sending to Analytics event: $errorEvent failure reason: $errorDescription"
                )
            analyticsReporter.sendEvent(errorEvent, extras)
        } catch (ex: Exception) {
            Logger.getInstance().error(
                Logger2.LogCategory.ACTIVITIES,
                "NMACSession:sendErrorToAnalytics() got exception: " + ex.message,
                ex
            )
        }
    }

    // Utility helper to report generated analytic events to the analytics backend
    private fun sendSuccessToAnalytics(event: String) {
        val extras = HashMap<String, Any>()
        extras["Failure Reason"] = "None"
        extras["Type"] = ExtensionPickerDialog.analyticsType(nmacType)
        try {
            Logger.getInstance()
                .info(
                    Logger2.LogCategory.ACTIVITIES,
                    "NMACSession:sendSuccessToAnalytics() - sending to Analytics event: $event success "
                )
            analyticsReporter.sendEvent(event, extras)
        } catch (ex: Exception) {
            Logger.getInstance().error(
                Logger2.LogCategory.ACTIVITIES,
                "NMACSession:sendSuccessToAnalytics() got exception: " + ex.message,
                ex
            )
        }
    }

    /**
     * Checks only the fields belonging to the selected type; when no type is selected it reports
     * no change.
     */
    private fun isCurrentTypeChanged() = when (nmacType) {
        "sendToVoiceMail" -> {
            isVoiceMailTimeoutChanged()
        }
        "followMe" -> {
            isFollowMeChanged() || isAccountCallerIdChanged()
        }
        "forwardAllCalls" -> {
            isForwardAllCallsChanged()
        }
        "simultaneousRing" -> {
            isSimultaneousRingChanged() || isSimultaneousRingTimeoutChanged()
        }

        // This implies that no types are selected
        else -> {
            false
        }
    }

    /**
     * Uses setValue, so it must run on the main thread. The flags of types other than the selected
     * one keep their previous values.
     */
    private fun updateEnabledFlags() {
        when (nmacType) {
            "sendToVoiceMail" -> {
                sendToVoiceMailEnabled.value = isVoiceMailTimeoutChanged()
            }
            "followMe" -> {
                // CallerId must also be re-checked on account changes.
                followMeEnabled.value = isFollowMeChanged() || isAccountCallerIdChanged() || isAccountIdChanged()
            }
            "forwardAllCalls" -> {
                // Forward number must also be re-checked on account changes.
                forwardAllCallsEnabled.value = isForwardAllCallsChanged() || isAccountIdChanged()
            }
            "simultaneousRing" -> {
                simultaneousRingEnabled.value = isSimultaneousRingChanged() || isSimultaneousRingTimeoutChanged() || isAccountIdChanged()
            }
        }
    }

    // Shows "This Extension's Handset" instead of the current extension's number.
    private fun toDisplayNumber(phoneNum: String): String {

        // Reverses the substitution made when loading rules: the session's own number is shown and
        // stored as the handset label.
        val phoneName = if (phoneNum == accountManager.session?.phoneNumber) {
            THIS_EXTENSION_HANDSET
        } else {
            phoneNum
        }

        return phoneName
    }

    /**
     * Reports a change when the selected type differs from the stored type, when the current
     * type's fields differ, or when the caller ID account differs.
     */
    private fun updateHasChanges() {
        val originalType = settingsMediator.value?.nmacSettings?.nmacType
        hasChanges.postValue(nmacType != originalType || isCurrentTypeChanged() || isAccountIdChanged())
    }

    /**
     * Returns the first error found, or null when every rule passes. Any rule that passes is
     * rewritten in place with its normalized number, so rules before a failing one stay
     * normalized.
     */
    private fun validateFollowMeRules(): String? {
        val followMeSettings = nmacSettingsLiveData.value?.settingsSection?.followMe
        val context: Context = (getApplication() as Application).applicationContext

        var errorMessage: String? = null
        if (followMeRules.isEmpty()) {
            errorMessage = SolvidorMobile.instance().getString(R.string.nmac_settings_forward_enter_number)
        } else {
            // Each edited follow-me rule is checked in order, and the first
            // failure is returned. Valid numbers are rewritten in place with their normalized
            // form.
            followMeRules.forEachIndexed { seqnum, followMeRule ->
                val rule = RingRule(toDisplayNumber(followMeRule.phoneNumber), followMeRule.seconds)
                // Returns the error if any of the rules is invalid.
                if (rule.number.isEmpty()) {
                    return context.getString(R.string.nmac_settings_number_invalid)
                }

                // The handset label is accepted only as the first rule. Rules [handset, X] pass,
                // while [X, handset] fail with the session's extension number in the message.
                if (rule.number == THIS_EXTENSION_HANDSET) {
                    if (seqnum != 0) {
                        val currentExtensionNumber = accountManager.session?.phoneNumber
                        return context.getString(R.string.nmac_settings_number_error_extension, currentExtensionNumber)
                    }
                } else {
                    normalizePhoneNumber(rule.number)?.let {
                        followMeRule.setParams(it, followMeRule.seconds, true)
                    }
                        ?: return context.getString(R.string.nmac_settings_number_enter_invalid, rule.number)
                }
            }
        }
        return errorMessage
    }

    /**
     * Rejects an empty number, a number that cannot be normalized, and a number equal to the
     * session's own number. On success it keeps the normalized form for saving.
     */
    private fun validateForwardAllCalls(): String? {
        val context: Context = (getApplication() as Application).applicationContext

        if (phoneNumToForwardTo.isEmpty()) {
            return context.getString(R.string.nmac_settings_enter_number)
        }

        val normalizedNumber = normalizePhoneNumber(phoneNumToForwardTo)
                ?: return context.getString(R.string.nmac_settings_number_enter_invalid, phoneNumToForwardTo)

        val currentExtensionNumber = accountManager.session?.phoneNumber
        if (currentExtensionNumber == normalizedNumber) {
            return context.getString(R.string.nmac_settings_forward_all_calls_err)
        }

        phoneNumToForwardTo = normalizedNumber
        return null
    }

    /**
     * An method decides what to do if saving of NMAC is triggered for a specific type of
     * configuration.
     * @return null on SUCCESS, a non-null string shall be treated as the ERROR MESSAGE
     */
    private fun applyCurrentTypeSettings(): String? {
        // Writes edits into the published snapshot object in place, so later change checks compare
        // against the edited values until a new snapshot is posted.
        when (nmacType) {
            "sendToVoiceMail" -> {
                // Nothing is stored when the snapshot has no voice-mail section.
                settingsMediator.value?.nmacSettings?.settingsSection?.voiceMail?.timeout = voiceMailTimeout
            }
            "followMe" -> {
                validateFollowMeRules()?.let {
                    return it
                }

                // The assignment runs on every iteration with the same growing list, so the stored
                // settings end up with all rules; validation has already rejected an empty list.
                val ringRules = arrayListOf<RingRule>()
                for (i in followMeRules.indices) {
                    ringRules.add(RingRule(toDisplayNumber(followMeRules[i].phoneNumber), followMeRules[i].seconds))

                    settingsMediator.value?.nmacSettings?.settingsSection?.followMe =
                        FollowMeSettings(ringRules, accountCallerId)
                }
            }
            "forwardAllCalls" -> {
                validateForwardAllCalls()?.let {
                    return it
                }
                settingsMediator.value?.nmacSettings?.settingsSection?.forwardAllCalls =
                    ForwardAllCallsSetting(phoneNumToForwardTo)
            }
            "simultaneousRing" -> {
                validateSimultaneousRingRules()?.let {
                    return it
                }

                // Every stored simultaneous-ring rule gets the single shared timeout.
                val rules = arrayListOf<RingRule>()
                for (i in simultaneousRingRules.indices) {
                    if (!StringUtils.isEmpty(simultaneousRingRules[i])) {
                        rules.add(RingRule(simultaneousRingRules[i], simultaneousRingTimeout))
                    }
                }
                settingsMediator.value?.nmacSettings?.settingsSection?.simultaneousRing =
                    SimultaneousRingSettings(rules, simultaneousRingTimeout)
            }
        }
        return null
    }

    /**
     * Same checks as forward-all-calls, applied per entry: empty, unnormalizable or own-number
     * entries fail. Entries before a failure are already rewritten in normalized form.
     */
    private fun validateSimultaneousRingRules(): String? {
        val context: Context = (getApplication() as Application).applicationContext

        if (simultaneousRingRules.isEmpty()) {
            return SolvidorMobile.instance().getString(R.string.nmac_settings_forward_enter_number)
        } else {
            for (i in simultaneousRingRules.indices) {
                val rule = RingRule(simultaneousRingRules[i], 0)
                // Returns the error if any of the rules is invalid.
                if (rule.number.isEmpty()) {
                    return context.getString(R.string.nmac_settings_number_invalid)
                }

                val normalizedNumber = normalizePhoneNumber(rule.number)
                        ?: return context.getString(R.string.nmac_settings_number_enter_invalid, rule.number)

                val currentExtensionNumber = accountManager.session?.phoneNumber
                if (normalizedNumber == currentExtensionNumber) {
                    return context.getString(R.string.nmac_settings_simultaneous_ring_err, rule.number)
                }
                simultaneousRingRules[i] = normalizedNumber
            }
        }
        return null
    }

    /**
     * Reports a change when no snapshot or settings section exists, and otherwise compares
     * savedAccountId with the stored accountId.
     */
    fun isAccountIdChanged(): Boolean  {
        return settingsMediator.value?.nmacSettings?.settingsSection?.let {accountSetting ->
            savedAccountId != accountSetting.accountId
        } ?: true
    }

    /**
     * This method shall only populate the values whenever the settingsMediator (NMAC Settings)
     * is initially restored from an API call
     */
    fun loadSettings() {
        // Runs only when a snapshot exists and nmacType is null. A second call before a save
        // leaves the user's edits untouched.
        settingsMediator.value?.let { resource ->

            // Process only when nmacType has no value yet to do so with LiveData value. If it has
            // follow rules and simultaneous rules are already being populated from previously tracked values
            if (nmacType == null) {
                val context: Context = (getApplication() as Application).applicationContext
                nmacType = resource.nmacSettings.nmacType
                callerIdsPhoneNumbers = NmacUtils.extractCallerIdsPhoneNumbers(resource.phoneNumbers, context)

                // A missing stored account id is treated as 0.
                savedAccountId = resource.nmacSettings.settingsSection?.accountId ?: 0
                chosenCallerIdPhoneNumber =
                    NmacUtils.convertOriginatingCallerIdInt2Str(savedAccountId, resource.phoneNumbers, context)

                loadForwardNumber()
                loadVoiceMailTimeout()
                loadFollowMeRules(context)
                loadSimultaneousRingRules()
            }
        }
    }

    private fun loadVoiceMailTimeout() {
        settingsMediator.value?.nmacSettings?.settingsSection?.voiceMail?.let {
            voiceMailTimeout = it.timeout
        }
    }

    /**
     * Clears the published snapshot with setValue, so it must run on the main thread; it also
     * replaces the rule lists so the next load refills them.
     */
    fun reset() {
        settingsMediator.value = null
        nmacType = null
        savedAccountId = 0
        voiceMailTimeout = DEFAULT_TIMEOUT
        followMeRules = arrayListOf()
        accountCallerId = ""
        accountPhoneNumberList = arrayListOf()
        simultaneousRingRules = arrayListOf()
        simultaneousRingTimeout = DEFAULT_TIMEOUT

        resetChangeFlags()
    }

    /**
     * Launcher coroutine that save NMAC settings
     */
    fun saveNmacSession() = liveData(Dispatchers.IO) {

        applyCurrentTypeSettings()?.let { error ->
            emit(Resource.error(null, error))
            return@liveData
        }

        settingsMediator.value?.nmacSettings?.nmacType = nmacType.orEmpty()
        // An unset account id is sent as 0
        settingsMediator.value?.nmacSettings?.settingsSection?.accountId = if (savedAccountId == NO_ACCOUNT_ID) 0 else savedAccountId
        val merged = settingsMediator.value ?: return@liveData

        try {
            emit(Resource.loading(null, "Saving Settings"))
            val nmacSettings = repository.saveSettings(merged)
            // The new state pairs the saved settings with the cached numbers and extensions, so
            // the lists are not fetched again.
            val mgrState = ExtensionListState(
                nmacSettings,
                accountPhoneNumbersLiveData.value ?: listOf(),
                accountExtensionsLiveData.value ?: listOf()
            )
            // Cleared before posting so the next loadSettings copies from the saved state; the
            // rule lists are not empty, so they keep their edited values.
            nmacType = null
            settingsMediator.postValue(mgrState)

            emit(Resource.success(null))

            resetChangeFlags()

            sendSuccessToAnalytics(NMAC_SAVE_SESSION)
        } catch (ex: Exception) {
            emit(Resource.error(null, null))
            sendErrorToAnalytics(ex, NMAC_SAVE_SESSION)
        }
    }

    /**
     * Converts the chosen number into an account id using the snapshot's phone numbers, or an
     * empty list when no snapshot exists.
     */
    fun chooseCallerId(newChosenCallerIdPhoneNumber: String) {
        chosenCallerIdPhoneNumber = newChosenCallerIdPhoneNumber
        val phoneNumbers = settingsMediator.value?.phoneNumbers.orEmpty()
        savedAccountId =
            NmacUtils.convertOriginatingCallerIdStr2Int(chosenCallerIdPhoneNumber, phoneNumbers)
    }

    /**
     * Updates the selected NMAC type and refreshes the change flags.
     */
    fun selectNmacType(type: Int) {
        // Any other value leaves nmacType unchanged, but the flags are still refreshed.
        when (type) {
            0 -> nmacType = "sendToVoiceMail"
            1 -> nmacType = "forwardAllCalls"
            2 -> nmacType = "followMe"
            3 -> nmacType = "simultaneousRing"
        }
        refreshEnabledAndChanges()
    }

    /**
     * Loads the NMAC settings, account phone numbers and account extensions in parallel.
     */
    fun startNmacSession() = liveData(Dispatchers.IO) {
        emit(Resource.loading(null, "Loading Settings"))

        val loadNmacSettings = viewModelScope.async {
            repository.fetchNmacSettings()
        }
        val loadAccountPhoneNumbers = viewModelScope.async {
            repository.fetchAccountPhoneNumbers()
        }
        val loadAccountExtensionList = viewModelScope.async {
            repository.fetchExtensions()
        }

        try {
            // Posting all three lets settingsMediator publish once the last one arrives.
            nmacSettingsLiveData.postValue(loadNmacSettings.await())
            accountPhoneNumbersLiveData.postValue(loadAccountPhoneNumbers.await())
            accountExtensionsLiveData.postValue(loadAccountExtensionList.await())
            emit(Resource.success(null))
            sendSuccessToAnalytics(NMAC_START_SESSION)
        } catch (ex: Exception) {
            emit(Resource.error(null, ex.message))
            sendErrorToAnalytics(ex, NMAC_START_SESSION)
        }
    }

    /**
     * Call after any edit so the enable flags and hasChanges match the edited fields.
     */
    fun refreshEnabledAndChanges() {
        updateEnabledFlags()
        updateHasChanges()
    }

    @VisibleForTesting
    fun normalizePhoneNumber(phoneNumber: String?): String? {
        if (phoneNumber == null) {
            return null
        }

        val number = ContactsUtils.getFormattedNumber(SolvidorMobile.instance(), phoneNumber, NumberFormat.E164)
        if (number != null) {
            var loadedType = settingsMediator.value?.nmacSettings?.nmacType
            return if ((loadedType != "forwardAllCalls") && (number[0] == '+') ) {
                number.substring(1)
            } else {
                number
            }
        }

        // When formatting fails, the input is accepted only if it exactly matches a known
        // extension.
        accountExtensionsLiveData.value?.let { extensionsList ->
            if (extensionsList.any { it.extension == phoneNumber }) {
                return phoneNumber
            }
        }

        // If it's not a valid number or a valid extension number, return null.
        return null
    }

    companion object {
        private const val NMAC_START_SESSION = "Never Miss A Call Start"
        private const val NMAC_SAVE_SESSION = "Never Miss A Call Save"
        private const val THIS_EXTENSION_HANDSET = "This Extension's Handset"
        /**
         * Initial and reset value for both the voice-mail and simultaneous-ring timeouts.
         */
        private const val DEFAULT_TIMEOUT = 30

        // Account id that is replaced by 0 when saving
        private const val NO_ACCOUNT_ID = -1
    }
}
