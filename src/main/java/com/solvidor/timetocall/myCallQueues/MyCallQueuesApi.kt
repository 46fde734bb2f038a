/*
 * Retrofit endpoints that list an extension's call queues, read one queue's status, and send a PUT
 * for an extension's agent entry in a queue. Each call is a suspend function, and the caller
 * supplies the Authorization header value every time.
 */
package com.solvidor.timetocall.myCallQueues

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import queuedata.FollowMeRule
import queuedata.QueueStatus
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface MyCallQueuesApi {
    @GET("hdap/appserver/rest/extensions/{extension}/call-queues")
    suspend fun getAllCallQueuesInfo(
        @Header("Authorization") oauthToken: String,
        @Path("extension") extensionKitId: String
    ): List<FollowMeRule>

    @GET("h2o/v4/cq/accounts/{accountId}/queues/{queueId}")
    suspend fun getStatusForQueue(
        @Header("Authorization") oauthToken: String,
        @Path("accountId") accountId: String,
        @Path("queueId") queueId: String
    ): QueueStatus

    /**
     * Returns the raw Response, so a non-2xx status comes back as a value to inspect. The other
     * two calls would throw an HttpException for such a status.
     */
    @PUT("h2o/v4/cq/accounts/{accountId}/queues/{queueId}/agents/{extension}")
    suspend fun switchPressed(
        @Header("Authorization") oauthToken: String,
        @Path("accountId") accountId: String,
        @Path("queueId") queueId: String,
        @Path("extension") extension: String,
        @Body body: JsonObject
    ): Response<ResponseBody>
}
