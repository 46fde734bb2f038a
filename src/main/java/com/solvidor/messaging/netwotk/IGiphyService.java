/*
 * Retrofit interface that downloads the raw response body from any absolute URL and delivers it
 * through an RxJava Observable.
 */
package com.solvidor.messaging.netwotk;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 *
 * GIPHY api  service
 */
public interface IGiphyService {
   @GET
   Observable<ResponseBody> downloadFromUrl(@Url String fileUrl);
}
