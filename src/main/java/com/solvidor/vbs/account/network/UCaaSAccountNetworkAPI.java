/*
 * Declares Retrofit endpoints for OAuth sign-in and token refresh, user and SSO settings, call
 * blocking, extension lists, hoteling devices, password reset, security questions and app
 * permissions. A Retrofit instance implements the interface, resolves each relative path against
 * its base URL and returns a Call that sends nothing until it is executed or enqueued. Most
 * methods take the Authorization value as a raw string, so a token from authenticate, refreshToken
 * or getOauth2Tokens must be obtained first and passed on every call.
 */
package com.solvidor.vbs.account.network;

import com.solvidor.vbs.account.network.login.CallBlocking;
import com.solvidor.vbs.account.network.login.ChosenSecurityQuestionBody;
import com.solvidor.vbs.account.network.login.ChosenSecurityQuestionResponse;
import com.solvidor.vbs.account.network.login.Oauth2GetTokensResponse;
import com.solvidor.vbs.account.network.login.SecurityQuestionBundle;
import com.solvidor.vbs.account.network.login.UCaaSAuthResponse;
import com.solvidor.vbs.account.network.login.UCaasUserSettingsResponse;
import com.solvidor.vbs.account.network.security.ResetPasswordResponse;
import com.solvidor.vbs.account.network.security.UpdatePasswordRequest;
import com.solvidor.vbs.account.network.security.UpdatePasswordResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UCaaSAccountNetworkAPI {
   
    /**
     * Sends the credentials as form fields with a fixed Basic Authorization header, and grandType
     * supplies the grant_type value.
     */
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded", "Authorization: Basic bW9iaWxlOg=="})
    @POST("oauth/token")
    Call<UCaaSAuthResponse> authenticate(@Field("grant_type") String grandType, @Field("username") String login, @Field("password") String password, @Field("client_id") String clientId);

    /**
     * Uses the same endpoint and headers as authenticate but sends a refresh_token field instead
     * of username and password.
     */
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded", "Authorization: Basic bW9iaWxlOg=="})
    @POST("oauth/token")
    Call<UCaaSAuthResponse> refreshToken(@Field("grant_type") String grandType, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId);

    /**
     * The parameter named username fills grant_type and the one named password fills code, so
     * arguments are matched to fields by position, not by these names.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @POST("token")
    Call<Oauth2GetTokensResponse> getOauth2Tokens(@Field("grant_type") String username, @Field("code") String password, @Field("redirect_uri") String redirectUri, @Field("code_verifier") String codeVerifier, @Field("client_id") String clientId);

    @GET("auth/v1/sso/users/{userId}")
    Call<Boolean> getUserSsoSettings(@Header("Authorization") String authToken, @Path("userId") String userId);

    @POST("ucaas-api/api/ucaas/account/{accountId}/enduser/{userId}/extension/{extension}/callblocking/saveRule")
    Call<NumberBlockResponse> blockNumber(@Header("Authorization") String authToken, @Path("accountId") String accountId, @Path("userId") String userId, @Path("extension") String extension, @Body CallBlocking callBlockings);

    /**
     * Takes an array so that several rules go in one request, and the reply comes back as an
     * unparsed ResponseBody.
     */
    @POST("ucaas-api/api/ucaas/account/{accountId}/enduser/{userId}/extension/{extension}/callblocking/deleteRules")
    Call<ResponseBody> unblockNumber(@Header("Authorization") String authToken, @Path("accountId") String accountId, @Path("userId") String userId, @Path("extension") String extension, @Body CallBlocking[] callBlockings);

    @GET("ucaas-api/api/ucaas/account/{accountId}/extensionList")
    Call<ArrayList<UCaaSAccountExtension>> getAccountExtensionList(@Header("Authorization") String authToken, @Path("accountId") int accountId);

    /**
     * Sends no Authorization header, and the login name goes in the query string.
     */
    @GET("ucaas-api/api/ucaas/security/passwordreset/validateLoginName")
    Call<ResetPasswordResponse> resetPassword(@Query("loginName") String loginName);

    /**
     * Issues a PUT with a request body, and delete_lru is added to the query as true or false.
     */
    @PUT("hoteling/accounts/{account_id}/extensions/{external_extension_id}/devices/{device_id}")
    Call<DeviceInfoResponse> getDeviceInfo(@Header("Authorization") String authToken, @Path("account_id") String accountId, @Path("external_extension_id") String externalExtensionId, @Path("device_id") String deviceId, @Query("delete_lru") boolean deleteLru, @Body DeviceInfoRequestBody deviceInfoRequestBody);

    @GET("user/newSettings")
    Call<UCaasUserSettingsResponse> getUserSettings(@Header("Authorization") String authToken);

    @GET("ucaas-api/api/ucaas/general/security/securityQuestions")
    Call<List<SecurityQuestionBundle>> getSecurityQuestions(@Header("Authorization") String authToken);

    /**
     * updateSecurityInfo and updatePassword both PUT to this path with different bodies, and
     * didAnswerSecurityQuestions reads the same path with GET.
     */
    @PUT("ucaas-api/api/ucaas/user/{userId}/security/settings")
    Call<ChosenSecurityQuestionResponse> updateSecurityInfo(@Header("Authorization") String authToken, @Path("userId") String userId, @Body ChosenSecurityQuestionBody chosenSecurityQuestionBody);

    @GET("ucaas-api/api/ucaas/user/{userId}/security/settings")
    Call<ChosenSecurityQuestionResponse> didAnswerSecurityQuestions(@Header("Authorization") String authToken, @Path("userId") String userId);

    @PUT("ucaas-api/api/ucaas/user/{userId}/security/settings")
	Call<UpdatePasswordResponse> updatePassword(@Header("Authorization") String authToken, @Path("userId") String userId, @Body UpdatePasswordRequest updatePasswordRequest);

    @GET("apps/permissions")
    Call<HashMap<String, Boolean>> appCenterGetPermissions(@Header("Authorization") String authToken, @Query("extension") String extension);
    
}
