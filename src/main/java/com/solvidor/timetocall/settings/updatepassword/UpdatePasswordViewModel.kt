/*
 * Runs a password change on the IO dispatcher and reports it as LiveData: first a loading state
 * with a message, then success carrying the repository's response, or error.
 */
package com.solvidor.timetocall.settings.updatepassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.chat.Resource
import model.PasswordUpdateResponse
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

class UpdatePasswordViewModel @Inject constructor(
    private val repository: UpdatePasswordRepository,
) : ViewModel() {

    fun updatePassword(currentPassword: String, newPassword: String): LiveData<Resource<PasswordUpdateResponse>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading(null, "Updating Password"))
            val result = repository.updatePassword(currentPassword, newPassword)
            // A null result and one whose isSuccess is false both fall to the error branch, which
            // passes that result, possibly null, as the payload.
            result?.takeIf { it.isSuccess }?.run {
                emit(Resource.success(this))
            } ?: emit(Resource.error(result, null))
        }

    companion object
}
