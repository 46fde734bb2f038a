package mfa

import account.AccountManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.chat.Resource
import app.logging.LoggerProvider
import app.network.RetrofitFactory
import com.solvidor.timetocall.network.AppNetworkServices
import com.solvidor.timetocall.settings.twofactorauthentication.TwoFactorAuthenticationApi
import kotlinx.coroutines.Dispatchers
import pk.AuthFactorRequest
import pk.PhoneNumberResponse
import pk.SendCodeRequest
import pk.VerifyCodeRequest
import retrofit2.Response

/**
 * The signed-in user's two-factor authentication on the server: the registered phone number, a new
 * SMS factor, sending its code and verifying it. Each call emits LOADING, then SUCCESS, or ERROR
 * whose data is the HTTP status (null when the server could not be reached).
 */
class TwoFactorAuthenticationViewModel : ViewModel() {

    private val api: TwoFactorAuthenticationApi
        get() = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(TwoFactorAuthenticationApi::class.java)

    private val token get() = AppNetworkServices.BEARER_PREFIX + AccountManager.getInstance().session.accessToken

    /** Loaded when first observed. */
    val phoneNumberState: LiveData<Resource<PhoneNumberResponse>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null, null))
        val response = call("getPhoneNumber") { api.getPhoneNumber(token) }
        emit(resource(response, response?.body(), null))
    }

    fun addNewAuthFactor(type: String, phoneNumber: String): LiveData<Resource<Any>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null, null))
        val response = call("addNewAuthFactor") { api.addNewAuthFactor(token, AuthFactorRequest(type, phoneNumber)) }
        emit(resource<Any>(response, response?.body(), response?.code()))
    }

    fun sendCode(mfaId: String?): LiveData<Resource<Int>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null, null))
        val response = call("sendCode") { api.sendCode(token, SendCodeRequest(mfaId)).also { it.body()?.close() } }
        emit(resource(response, response?.code(), response?.code()))
    }

    fun resendCode(mfaId: String?): LiveData<Resource<Int>> = sendCode(mfaId)

    fun verifyCode(mfaId: String?, code: String): LiveData<Resource<Int>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null, null))
        val response = call("verifyCode") { api.verifyCode(token, VerifyCodeRequest(mfaId, code)).also { it.body()?.close() } }
        emit(resource(response, response?.code(), response?.code()))
    }

    /** SUCCESS with data on a 2xx answer, else ERROR with errorData; ERROR without data when there was no answer. */
    private fun <T> resource(response: Response<*>?, data: T?, errorData: T?): Resource<T> = when {
        response == null -> Resource.error(null, null)
        response.isSuccessful -> Resource.success(data)
        else -> Resource.error(errorData, response.message())
    }

    private suspend fun <B> call(name: String, block: suspend () -> Response<B>): Response<B>? =
        try {
            block().also { LoggerProvider.getLogger().logInfo("TwoFactorAuthenticationViewModel:$name ${it.code()}") }
        } catch (e: Exception) {
            LoggerProvider.getLogger().logException("TwoFactorAuthenticationViewModel:$name", e)
            null
        }
}
