/*
 * Declares the Retrofit HTTP endpoints that fetch issue types for a platform, submit a report,
 * request pre-signed attachment upload URLs and PUT the file bytes. Each method takes a
 * Continuation, so Kotlin callers see it as a suspend function.
 */
package com.solvidor.timetocall.settings.reportissue;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import app.reportissue.ReportIssuePreSignedUrl;
import app.reportissue.ReportIssueRequestBody;
import app.reportissue.ReportIssueType;

public interface ReportIssueAPI {

    @GET("/vbc-api/issueTypes")
    Object issueTypes(@Query("platform") String platform, Continuation<? super List<ReportIssueType>> continuation);

    @POST("/vbc-api/reportIssue")
    Object reportIssue(@Body ReportIssueRequestBody request, Continuation<? super Unit> continuation);

    @GET("/vbc-api/reportIssue/uploadUrl/{extensionId}")
    Object getIssueAttachmentPreSignedUrls(@Path("extensionId") String extensionId, @Query("count") int count, Continuation<? super List<ReportIssuePreSignedUrl>> continuation);

    @PUT
    Object uploadFile(@Header("Content-Type") String contentType, @Url String presignedUrl, @Body RequestBody file, Continuation<? super Unit> continuation);

}
