/*
 * Declares a Retrofit service for the account's multi-factor endpoints: registering a factor,
 * reading it back, sending a code and verifying it. Each suspend call sends the given
 * Authorization value unchanged and returns a Response, so callers check the HTTP status rather
 * than catch errors.
 */
package com.solvidor.timetocall.settings.twofactorauthentication

import okhttp3.ResponseBody
import pk.AuthFactorRequest
import pk.AuthFactorResponse
import pk.PhoneNumberResponse
import pk.SendCodeRequest
import pk.VerifyCodeRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface TwoFactorAuthenticationApi {
    @POST("/auth/mfa/methods/self")
    suspend fun addNewAuthFactor(
        @Header("Authorization") oauthToken: String,
        @Body request: AuthFactorRequest
    ): Response<AuthFactorResponse>

    /**
     * This is the same path as addNewAuthFactor, but GET reads the registered factor back as a
     * phone number.
     */
    @GET("/auth/mfa/methods/self")
    suspend fun getPhoneNumber(
        @Header("Authorization") oauthToken: String
    ): Response<PhoneNumberResponse>

    /**
     * This returns the raw body untyped, so callers rely on the status code.
     */
    @POST("/auth/mfa/request")
    suspend fun sendCode(
        @Header("Authorization") oauthToken: String,
        @Body request: SendCodeRequest
    ): Response<ResponseBody>

    @POST("/auth/mfa/request/verification")
    suspend fun verifyCode(
        @Header("Authorization") oauthToken: String,
        @Body request: VerifyCodeRequest
    ): Response<ResponseBody>

}
