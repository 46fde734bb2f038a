/*
 * Persists the SDK's settings and cached server data in one private SharedPreferences file. Public
 * setters and getters map one-to-one onto fixed keys through small private typed helpers, and
 * every write uses apply(), so the in-memory value changes at once while the disk write happens
 * later. Composite objects such as the init and check responses are stored as JSON through
 * JsonMapper, and hasValidCachedData checks those JSON entries against their schemas. Integer and
 * long getters treat -1 as "absent". ConnectionHelper.appContext must be set before the first
 * access.
 */
package app.session2

import android.content.Context
import android.content.SharedPreferences
import app.json.JsonMapper
import app.schema.SchemaField
import app.schema.SchemaValidator
import app.session2.CallNotifier.FolderSize
import app.toggle.CheckResponse
import app.toggle.CheckResponse.AnalyticsSettings
import app.toggle.CheckResponse.Consent
import app.toggle.CheckResponse.Options
import app.toggle.CheckResponse.RecordingSettings
import app.toggle.InitResponse
import app.vidhash.VidHashTable
import app.video.VideoSize
import com.cyvazo.sdk.smartlook.analytics.event.annotations.EventTrackingMode
import org.json.JSONObject

object SettingsStore {

    /**
     * Looks the file up on every access rather than holding it. Android caches SharedPreferences
     * per name, so all callers share one instance.
     */
    private fun prefs(): SharedPreferences {
        return ConnectionHelper.appContext.getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE)
    }

    fun setGlobalImmutableProperties(globalImmutableProperties: String) {
        putString("ANALYTICS_GLOBAL_IMMUTABLE_PROPS", globalImmutableProperties)
    }

    fun getGlobalImmutableProperties(): String? {
        return getStringOrNull("ANALYTICS_GLOBAL_IMMUTABLE_PROPS")
    }

    fun setLatestVidHash(vidHash: String) {
        putString("SDK_SETTING_LATEST_VID_HASH", vidHash)
    }

    fun getLatestVidHash(): String? {
        return getStringOrNull("SDK_SETTING_LATEST_VID_HASH")
    }

    fun setGlobalProperties(globalProperties: String) {
        putString("ANALYTICS_GLOBAL_PROPS", globalProperties)
    }

    fun getVidHashTable(): VidHashTable? {
        return getObject("SDK_SETTING_VID_HASH_TABLE", VidHashTable::class.java)
    }

    fun saveVidHashTable(sessionToVidTable: VidHashTable) {
        saveJson(sessionToVidTable, "SDK_SETTING_VID_HASH_TABLE")
    }

    fun getGlobalProperties(): String? {
        return getStringOrNull("ANALYTICS_GLOBAL_PROPS")
    }

    fun setEventTrackingMode(eventTrackingMode: Byte) {
        putInt("EVENT_TRACKING_MODE", eventTrackingMode.toInt())
    }

    @JvmStatic
    fun isGlSurfaceCapture(): Boolean {
        return getBoolean("GL_SURFACE_CAPTURE")
    }

    fun setGlSurfaceCapture(glSurfaceCapture: Boolean) {
        putBoolean("GL_SURFACE_CAPTURE", glSurfaceCapture)
    }

    fun setSdkFramework(framework: String?) {
        putString("SDK_FRAMEWORK", framework)
    }

    fun getSdkFramework(): String? {
        return getStringOrNull("SDK_FRAMEWORK")
    }

    fun setSdkFrameworkVersion(frameworkVersion: String?) {
        putString("SDK_FRAMEWORK_VERSION", frameworkVersion)
    }

    fun getSdkFrameworkVersion(): String? {
        return getStringOrNull("SDK_FRAMEWORK_VERSION")
    }

    fun setSdkFrameworkPluginVersion(frameworkPluginVersion: String?) {
        putString("SDK_FRAMEWORK_PLUGIN_VERSION", frameworkPluginVersion)
    }

    fun getSdkFrameworkPluginVersion(): String? {
        return getStringOrNull("SDK_FRAMEWORK_PLUGIN_VERSION")
    }

    fun setSessionUserIdentifier(identifier: String) {
        putString("SESSION_USER_IDENTIFIER", identifier)
    }

    fun getSessionUserIdentifier(): String? {
        return getStringOrNull("SESSION_USER_IDENTIFIER")
    }

    fun setIdentifyAlreadyDone(identifyAlreadyDone: Boolean) {
        putBoolean("IDENTIFY_ALREADY_DONE", identifyAlreadyDone)
    }

    fun isIdentifyAlreadyDone(): Boolean {
        return getBoolean("IDENTIFY_ALREADY_DONE")
    }

    fun setExperimental(experimental: Boolean) {
        putBoolean("SDK_EXPERIMENTAL", experimental)
    }

    @JvmStatic
    fun isExperimental(): Boolean {
        return getBoolean("SDK_EXPERIMENTAL")
    }

    fun setSessionUserProps(sessionUserProps: JSONObject?) {
        // A null argument becomes a null string, and putString with null removes the key, so the
        // getter then returns null.
        putString("SESSION_USER_PROPS", sessionUserProps?.toString())
    }

    /**
     * An unparsable stored string is reported as null, the same as a missing one.
     */
    fun getSessionUserProps(): JSONObject? {
        return try {
            val sessionUserProps: String? = getStringOrNull("SESSION_USER_PROPS")
            sessionUserProps?.let { JSONObject(it) }
        } catch (e: Exception) {
            null
        }
    }

    fun setSessionUserImmutableProps(sessionUserImmutableProps: JSONObject?) {
        putString("SESSION_USER_IMMUTABLE_PROPS", sessionUserImmutableProps?.toString())
    }

    fun getSessionUserImmutableProps(): JSONObject? {
        return try {
            val sessionUserImmutableProps: String? =
                getStringOrNull("SESSION_USER_IMMUTABLE_PROPS")
            sessionUserImmutableProps?.let { JSONObject(it) }
        } catch (e: Exception) {
            null
        }
    }

    fun setServerInternalRenderingMode(renderingMode: String?) {
        putString("SERVER_INTERNAL_RENDERING_MODE", renderingMode)
    }

    @JvmStatic
    fun getRenderingMode(): String {
        return getStringOrNull("INTERNAL_RENDERING_MODE")
            ?: getStringOrNull("SERVER_INTERNAL_RENDERING_MODE")
            ?: "native"
    }

    fun setInternalRenderingMode(renderingMode: String?) {
        putString("INTERNAL_RENDERING_MODE", renderingMode)
    }

    fun hasValidCachedData(): Boolean { // every cached entity must match its current schema
        return (matchesSchema("FOLDER_SIZE", FolderSize.schemaFields())
                && matchesSchema("SDK_VIDEO_SIZE", VideoSize.schemaFields())
                && matchesSchema("SDK_INIT_RESPONSE", InitResponse.schemaFields())
                && matchesSchema("SDK_ANALYTICS_SETTINGS", AnalyticsSettings.schemaFields())
                && matchesSchema("SDK_RECORDING_SETTINGS", RecordingSettings.schemaFields())
                && matchesSchema("SDK_OPTIONS", Options.schemaFields())
                && matchesSchema("SDK_CONSENT", Consent.schemaFields()))
    }

    private fun matchesSchema(prefKey: String, schema: List<SchemaField>): Boolean {
        // A missing key is passed to the validator as an empty string rather than null.
        return SchemaValidator.isValid(prefs().getString(prefKey, ""), schema)
    }

    @JvmStatic
    fun saveInitResponse(initResponse: InitResponse) {
        // The URL is written only when present, so a response without one leaves the previously
        // stored URL in place.
        initResponse.dashboardSessionUrl?.let { putString("SDK_DASHBOARD_SESSION_URL", it) }
        saveJson(initResponse, "SDK_INIT_RESPONSE")
    }

    @JvmStatic
    fun getInitResponse(): InitResponse? {
        return getObject("SDK_INIT_RESPONSE", InitResponse::class.java)
    }

    @JvmStatic
    fun clearInitResponse() {
        // Only the JSON entry is removed; the separately stored dashboard session URL stays.
        removeKeys("SDK_INIT_RESPONSE")
    }

    fun getSettingKey(): String {
        // Never null: an absent key yields "NOT_DEFINED" because that is the default passed to
        // getString.
        return getStringOrDefault("SDK_SETTING_KEY")
    }

    fun setSettingKey(key: String) {
        putString("SDK_SETTING_KEY", key)
    }

    @JvmStatic
    fun getDashboardSessionUrl(): String? {
        return getStringOrNull("SDK_DASHBOARD_SESSION_URL")
    }

    private fun setRecordingEnabled(enabled: Boolean) {
        putBoolean("SDK_SETTING_ENABLED", enabled)
    }

    @JvmStatic
    fun getDashboardVisitorUrl(): String? {
        return getStringOrNull("SDK_DASHBOARD_VISITOR_URL")
    }

    @JvmStatic
    fun getFrameRate(): Int {
        // Defaults to 2 when no frame rate has been stored.
        return getInt("SDK_FRAME_RATE", 2)
    }

    @JvmStatic
    fun setFrameRate(frameRate: Int) {
        putInt("SDK_FRAME_RATE", frameRate)
    }

    @JvmStatic
    fun getVideoSize(): VideoSize? {
        return getObject("SDK_VIDEO_SIZE", VideoSize::class.java)
    }

    fun saveVideoSize(videoSize: VideoSize) {
        saveJson(videoSize, "SDK_VIDEO_SIZE")
    }

    fun getFolderSize(): FolderSize? {
        return getObject("FOLDER_SIZE", FolderSize::class.java)
    }

    fun saveFolderSize(folderSize: FolderSize) {
        saveJson(folderSize, "FOLDER_SIZE")
    }

    fun getOptions(): Options? {
        return getObject("SDK_OPTIONS", Options::class.java)
    }

    private fun saveRecordingSettings(recordingSettings: RecordingSettings?) {
        recordingSettings?.let { saveJson(recordingSettings, "SDK_RECORDING_SETTINGS") }
    }

    fun getRecordingSettings(): RecordingSettings? {
        return getObject("SDK_RECORDING_SETTINGS", RecordingSettings::class.java)
    }

    @JvmStatic
    fun isAdaptiveFramerateEnabled(): Boolean {
        // Unlike the other flags, this one defaults to true when unset.
        return getBoolean("ADAPTIVE_FRAMERATE_ENABLED", true)
    }

    @JvmStatic
    fun setAdaptiveFramerateEnabled(adaptiveFramerateEnabled: Boolean) {
        putBoolean("ADAPTIVE_FRAMERATE_ENABLED", adaptiveFramerateEnabled)
    }

    @JvmStatic
    fun getLastCheckBitrate(): Int? {
        // Returns null when nothing has been stored yet, because getIntOrNull treats the -1
        // default as absent.
        return getIntOrNull("LAST_CHECK_BITRATE")
    }

    @JvmStatic
    fun setLastCheckBitrate(bitrate: Int) {
        putInt("LAST_CHECK_BITRATE", bitrate)
    }

    @JvmStatic
    fun getLastCheckFramerate(): Int? {
        return getIntOrNull("LAST_CHECK_FRAMERATE")
    }

    @JvmStatic
    fun setLastCheckFramerate(framerate: Int) {
        putInt("LAST_CHECK_FRAMERATE", framerate)
    }

    /**
     * Save the [CheckResponse] to shared prefs.
     *
     * @param checkResponse to save
     */
    fun saveCheckResponse(checkResponse: CheckResponse) {
        // The recording flag is always overwritten, while the visitor URL is kept when the
        // response omits it.
        setRecordingEnabled(checkResponse.isRecordingEnabled)
        val dashboardVisitorUrl: String? = checkResponse.dashboardVisitorUrl
        if (dashboardVisitorUrl != null) {
            putString("SDK_DASHBOARD_VISITOR_URL", dashboardVisitorUrl)
        }
        // Analytics settings, recording settings and options are skipped when null and keep their
        // old values. Consent is always written.
        saveAnalyticsSettings(checkResponse.analyticsSettings)
        saveRecordingSettings(checkResponse.recordingSettings)
        saveOptions(checkResponse.options)
        saveConsent(checkResponse.consent)
    }

    fun saveOptions(options: Options?) {
        if (options != null) {
            saveJson(options, "SDK_OPTIONS")
            // Copies the server-side rendering mode into its own key, which getRenderingMode
            // consults when no local override exists. A null mode removes that key.
            setServerInternalRenderingMode(options.internalRenderingMode)
        }
    }

    fun saveConsent(consent: Consent) {
        saveJson(consent, "SDK_CONSENT")
    }

    fun getConsent(): Consent? {
        return getObject("SDK_CONSENT", Consent::class.java)
    }

    fun saveAnalyticsSettings(analyticsSettings: AnalyticsSettings?) {
        if (analyticsSettings != null) {
            saveJson(analyticsSettings, "SDK_ANALYTICS_SETTINGS")
        }
    }

    @JvmStatic
    fun getEventTrackingMode(): Byte {
        val trackingMode: Int? = getIntOrNull("EVENT_TRACKING_MODE")
        // Stored as an Int and narrowed back to a Byte. With nothing stored the result is
        // FULL_TRACKING's code, and a stored byte of -1 also reads back as that default.
        return trackingMode?.toByte() ?: EventTrackingMode.FULL_TRACKING.code
    }

    fun setApplicationStartTimestamp(timestamp: Long) {
        putLong("APPLICATION_START_TIMESTAMP", timestamp)
    }

    fun getApplicationStartTimestamp(): Long? {
        return getLongOrNull("APPLICATION_START_TIMESTAMP")
    }

    fun setLastApplicationSettleTimestamp(timestamp: Long) {
        putLong("LAST_APPLICATION_SETTLE_TIMESTAMP", timestamp)
    }

    /**
     * Reads the same key as getLastApplicationSettleTimestamp, so both getters always agree.
     */
    fun getApplicationSettleTimestamp(): Long? {
        return getLongOrNull("LAST_APPLICATION_SETTLE_TIMESTAMP")
    }

    fun getLastApplicationSettleTimestamp(): Long? {
        return getLongOrNull("LAST_APPLICATION_SETTLE_TIMESTAMP")
    }

    fun resetLastSettleTimestamp() {
        // Writing -1 makes both settle-timestamp getters return null, because getLongOrNull maps
        // -1 to absent.
        putLong("LAST_APPLICATION_SETTLE_TIMESTAMP", -1)
    }

    fun clearLastSettleTimestamp() {
        putLong("LAST_APPLICATION_SETTLE_TIMESTAMP", -1)
    }

    fun setApplicationDurationInBackground(applicationDurationInBackground: Long) {
        putLong("APPLICATION_DURATION_IN_BACKGROUND", applicationDurationInBackground)
    }

    fun getReferrerSource(): String? {
        return getStringOrNull("REFERRER_SOURCE")
    }

    fun setReferrerSource(key: String) {
        putString("REFERRER_SOURCE", key)
    }

    fun getReferrerValue(): String? {
        return getStringOrNull("REFERRER_VALUE")
    }

    fun setReferrerValue(key: String) {
        putString("REFERRER_VALUE", key)
    }

    fun isReferrerUpdateForced(): Boolean {
        return getBoolean("REFERRER_UPDATE_FORCE")
    }

    fun setReferrerUpdateForce(referrerUpdateForce: Boolean) {
        putBoolean("REFERRER_UPDATE_FORCE", referrerUpdateForce)
    }

    @JvmStatic
    fun saveReferrer(referrer: String, source: String) {
        // The force flag is set together with the new value and source, so a later reader sees
        // that a referrer update is pending.
        setReferrerUpdateForce(true)
        setReferrerValue(referrer)
        setReferrerSource(source)
    }

    private fun putString(key: String, value: String?) {
        // A null value removes the key, so the setters that accept null also serve to clear their
        // setting.
        prefs().edit()
            .putString(key, value).apply()
    }

    private fun getStringOrNull(key: String): String? {
        return prefs().getString(key, null)
    }

    private fun getInt(key: String, defaultValue: Int): Int {
        return prefs().getInt(key, defaultValue)
    }

    private fun putInt(key: String, value: Int) {
        prefs().edit()
            .putInt(key, value).apply()
    }

    private fun getIntOrNull(key: String): Int? { // a stored -1 is read back as null
        val anyValue = -1
        // -1 is the default passed to getInt. For example, an unset key returns -1, which is
        // mapped to null.
        val value: Int = prefs().getInt(key, anyValue)
        return if (value == anyValue) null else value
    }

    private fun getLongOrNull(key: String): Long? { // a stored -1 is read back as null
        val anyValue: Long = -1
        val value: Long = prefs().getLong(key, anyValue)
        return if (value == anyValue) null else value
    }

    private fun putLong(key: String, timestamp: Long) {
        prefs().edit()
            .putLong(key, timestamp).apply()
    }

    private fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return prefs().getBoolean(key, defaultValue)
    }

    private fun putBoolean(key: String, value: Boolean) {
        prefs().edit()
            .putBoolean(key, value).apply()
    }

    private fun getStringOrDefault(key: String): String {
        // The double-bang assertion cannot fail, because the default passed to getString is
        // non-null.
        return prefs().getString(key, "NOT_DEFINED")!!
    }

    fun markConsistencyChecked() {
        putBoolean("CONSISTENCY_CHECKED", true)
    }

    fun isConsistencyChecked(): Boolean {
        return getBoolean("CONSISTENCY_CHECKED")
    }

    fun getLastKnownSdkVersion(): String? {
        return getStringOrNull("LAST_KNOWN_SDK_VERSION")
    }

    fun setLastKnownSdkVersion(version: String) {
        putString("LAST_KNOWN_SDK_VERSION", version)
    }

    fun needsRevalidation(): Boolean {
        // True after an SDK version change, when no version has been recorded yet (unless
        // sdkVersion itself is null), or when markConsistencyChecked has not run.
        return SdkInfo.sdkVersion() != getLastKnownSdkVersion() || !isConsistencyChecked()
    }

    fun clearAll() {
        // Wipes every key, including the consistency flag and last known version, so
        // needsRevalidation returns true afterwards.
        prefs().edit().clear().apply()
    }

    fun clearGlobalProperties() {
        removeKeys("ANALYTICS_GLOBAL_PROPS", "ANALYTICS_GLOBAL_IMMUTABLE_PROPS")
    }

    fun saveJson(data: Any, key: String) {
        // The whole object is serialized and replaces any earlier JSON under the key. Writes are
        // not merged field by field.
        val jsonAsString = JsonMapper.getInstance().toJson(data)
        prefs().edit()
            .putString(key, jsonAsString)
            .apply()
    }

    fun <T> getObject(key: String, clazz: Class<T>): T? {
        // A missing key is handed to fromJson as an empty string.
        return JsonMapper.getInstance()
            .fromJson<T>(prefs().getString(key, ""), clazz)
    }

    fun removeKeys(vararg keys: String) {
        // All removals go through one editor and a single apply, so they reach the file together.
        // An empty key list applies no change.
        val editor = prefs().edit()
        for (key in keys) {
            editor.remove(key)
        }
        editor.apply()
    }
}
