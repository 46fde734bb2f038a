package queueview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.InfrastructureManager
import app.chat.Resource
import app.network.RetrofitFactory
import com.google.gson.JsonObject
import com.solvidor.timetocall.Pref
import com.solvidor.timetocall.myCallQueues.MyCallQueuesApi
import kotlinx.coroutines.launch
import queuedata.FollowMeRule
import retrofit2.HttpException

/**
 * The signed-in extension's call queues: loaded from the server (the list, then each queue's
 * status) into Pref, and joined or left one at a time. state carries the HTTP code of a failure
 * (502 when the server could not be reached).
 */
class MyCallQueuesViewModel : ViewModel() {
    val state = MutableLiveData<Resource<Int>>()

    private val api: MyCallQueuesApi
        get() = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(MyCallQueuesApi::class.java)

    init {
        load()
    }

    fun load() = run {
        val account = InfrastructureManager.getInstance().accountData
        val token = "bearer " + account.accessToken
        val queues = api.getAllCallQueuesInfo(token, account.kitId)
        queues.forEach { it.loggedIn = api.getStatusForQueue(token, account.accountId, it.queueId).isLoggedIn(account.extension) }
        Pref.getInstance().setMyCallQueues(queues)
    }

    /** Joins (logs this extension in to) or leaves the queue on the server, then keeps the new state. */
    fun switchPressed(queue: FollowMeRule, join: Boolean) = run {
        val account = InfrastructureManager.getInstance().accountData
        val body = JsonObject().apply { addProperty("loggedIn", join) }
        val response = api.switchPressed("bearer " + account.accessToken, account.accountId, queue.queueId, account.extension, body)
        if (!response.isSuccessful) {
            throw HttpException(response)
        }
        Pref.getInstance().setMyCallQueues(Pref.getInstance().getMyCallQueues().map {
            if (it.queueId == queue.queueId) it.copy(loggedIn = join) else it
        })
    }

    private fun run(work: suspend () -> Unit) {
        state.value = Resource.loading(null, null)
        viewModelScope.launch {
            state.value = try {
                work()
                Resource.success(200)
            } catch (e: HttpException) {
                Resource.error(e.code(), e.message())
            } catch (e: Exception) {
                Resource.error(502, e.message)
            }
        }
    }
}
