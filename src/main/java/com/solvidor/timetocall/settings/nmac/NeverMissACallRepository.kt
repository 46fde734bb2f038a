package com.solvidor.timetocall.settings.nmac

import account.AccountManager
import app.network.RetrofitFactory
import com.google.gson.Gson
import com.solvidor.timetocall.settings.nmac.network.NMACSettingsAPI
import com.solvidor.timetocall.settings.nmac.network.NMACSettingsServices
import com.solvidor.timetocall.settings.nmac.network.UCaaSNMACSettings
import com.solvidor.vbs.account.network.UCaaSAccountNetworkAPI
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import extensions.CallerIdEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.AccountPhoneNumber
import models.ExtensionListState
import models.FollowMeSettings
import models.ForwardAllCallsSetting
import models.NmacSettings
import models.NmacSettingsSection
import models.SendToVoiceMailSetting
import models.SimultaneousRingSettings
import retrofit2.Call
import javax.inject.Inject

/**
 * Reads and writes the extension's never-miss-a-call settings, and reads the account's phone numbers
 * and extensions, over the same endpoints as NMACSettingsServices. A refused request throws.
 */
class NeverMissACallRepository @Inject constructor() {

    private val gson = Gson()

    private fun nmacApi() =
        RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS_HDAP).createService(NMACSettingsAPI::class.java)

    private suspend fun <T> run(call: Call<T>): T? = withContext(Dispatchers.IO) {
        val response = call.execute()
        if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code()}")
        response.body()
    }

    suspend fun fetchNmacSettings(): NmacSettings {
        val settings = run(nmacApi().getNMACSettings(NMACSettingsServices.getAuthToken(),
            NMACSettingsServices.getUserId(), NMACSettingsServices.getExtension()))
        // As NMACSession: an empty reply means send to voicemail.
        val nmac = settings?.let { gson.fromJson(gson.toJsonTree(it), NmacSettings::class.java) }
            ?: NmacSettings("sendToVoiceMail", null)
        return withDefaults(nmac)
    }

    /**
     * As NMACSession.ensureSettingsDefaults: every type's settings exist (30 seconds, no numbers,
     * follow me to the user's own voicemail), so a type's edits have a place to go.
     */
    private fun withDefaults(nmac: NmacSettings): NmacSettings {
        val section = nmac.settingsSection ?: NmacSettingsSection(null, null, null, null, -1)
        section.voiceMail = section.voiceMail ?: SendToVoiceMailSetting(30)
        section.forwardAllCalls = section.forwardAllCalls ?: ForwardAllCallsSetting("")
        section.followMe = section.followMe ?: FollowMeSettings(arrayListOf(), AccountManager.getInstance().session.phoneNumber)
        section.simultaneousRing = section.simultaneousRing ?: SimultaneousRingSettings(arrayListOf(), 30)
        nmac.settingsSection = section
        return nmac
    }

    /** Sorted by number, as NMACSession does. */
    suspend fun fetchAccountPhoneNumbers(): List<AccountPhoneNumber> =
        run(nmacApi().getAccountPhoneNumbers(NMACSettingsServices.getAuthToken(), NMACSettingsServices.getAccountId()))
            .orEmpty().sortedBy { it.phoneNumber }

    /** Only the account's extensions proper (device kit "Extension" with a number), sorted by number. */
    suspend fun fetchExtensions(): ArrayList<CallerIdEntry> =
        ArrayList(run(RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(UCaaSAccountNetworkAPI::class.java)
            .getAccountExtensionList(NMACSettingsServices.getAuthToken(), NMACSettingsServices.getAccountId()))
            .orEmpty().filter { it.deviceKitTypeName.equals("Extension", true) && it.extension != null }
            .sortedBy { it.extension })

    /** Sends the merged state's settings and answers the settings the server kept. */
    suspend fun saveSettings(state: ExtensionListState): NmacSettings {
        val body = gson.fromJson(gson.toJsonTree(state.nmacSettings), UCaaSNMACSettings::class.java)
        val saved = run(nmacApi().putNMACSettings(NMACSettingsServices.getAuthToken(),
            NMACSettingsServices.getUserId(), NMACSettingsServices.getExtension(), body))
        return saved?.let { gson.fromJson(gson.toJsonTree(it), NmacSettings::class.java) } ?: state.nmacSettings
    }

    /** Hands the injected screens and view models the one account manager. */
    @Module
    @InstallIn(SingletonComponent::class)
    object Bindings {
        @Provides
        fun accountManager(): AccountManager = AccountManager.getInstance()
    }
}
