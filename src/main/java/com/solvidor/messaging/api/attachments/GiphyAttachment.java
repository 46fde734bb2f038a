/*
 * Downloads a GIF from its original URL and exposes the response body as the attachment's content
 * stream. create builds a Retrofit client for the URL's scheme and host and requests the full URL.
 * The Observable it returns stores the body's byte stream in bodyStream and emits TRUE. openStream
 * just returns that field, so it yields null until that Observable has emitted.
 */
package com.solvidor.messaging.api.attachments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.netwotk.IGiphyService;

import app.messaging.attachments.AttachmentFactory;
import app.messaging.attachments.GifAttachment;
import app.network.RetrofitFactory;

import io.reactivex.rxjava3.core.Observable;

import java.io.InputStream;

import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class GiphyAttachment
extends GifAttachment
implements AttachmentFactory {
    private InputStream bodyStream; // body of the last download, returned by openStream

    public GiphyAttachment(Uri uri, String mimeType, long dataSize) {
        super(uri, mimeType, dataSize);
    }

    @Override
    @SuppressLint("VisibleForTests")
    public Observable<Object> create(Context context, long dataSize, NetworkType2 networkType) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create());
        // The base is only the scheme and host, so port, path and query are dropped here; the full
        // URI goes to downloadFromUrl instead.
        String baseUrl = (this.originalUri.getScheme() + "://" + this.originalUri.getHost());
        // Retrofit requires a base URL that ends with a slash.
        if (!baseUrl.endsWith("/")) baseUrl += "/";

        return RetrofitFactory.buildClient(baseUrl, false, builder, null, HttpLoggingInterceptor.Level.BASIC)
                .createService(IGiphyService.class)
                .downloadFromUrl(this.originalUri.toString())
                .map(this::readBody);
    }

    @Override
    public InputStream openStream(Context context) {
        return bodyStream;
    }

    private Object readBody(ResponseBody response) throws Throwable {
        // Keeps the live body stream rather than its bytes, so the data is read only when the
        // caller of openStream consumes it.
        bodyStream = response.byteStream();
        return Boolean.TRUE;
    }
}
