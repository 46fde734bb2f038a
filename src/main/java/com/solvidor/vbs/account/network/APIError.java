/*
 * Holds one failed request: an error kind plus either the throwable from a transport failure or
 * the HTTP body and status code of a rejected response. The two short constructors fill one of
 * these pairs and leave the other null. toString builds a log line from whichever parts are
 * present.
 */
package com.solvidor.vbs.account.network;

import com.solvidor.vbs.account.AccountErrorsEnum;

import java.io.IOException;

import okhttp3.ResponseBody;

public class APIError {

    private AccountErrorsEnum errorType;
    private final Throwable error;
    private final ResponseBody response;
    /**
     * Boxed so that it can be null for transport failures, where no status code exists.
     */
    private final Integer statusCode;

    public APIError(final AccountErrorsEnum errorTypeIn, final Throwable errorIn) {
        this(errorTypeIn, errorIn, null, null);
    }

    public APIError(AccountErrorsEnum errorTypeIn, ResponseBody responseIn, int statusCodeIn) {
        this(errorTypeIn, null, responseIn, statusCodeIn);
    }

    public APIError(final AccountErrorsEnum errorTypeIn, final Throwable errorIn, final ResponseBody responseIn,
                    final Integer statusCodeIn) {
        errorType = errorTypeIn;
        error = errorIn;
        response = responseIn;
        statusCode = statusCodeIn;
    }

    public AccountErrorsEnum getErrorType() {
        return errorType;
    }

    public ResponseBody getResponse() {
        return response;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("APIError{ ");
        // Null parts are skipped, so the string contains only the details this error actually has.
        if (errorType != null)
            builder.append("type='").append(errorType.getAnalyticsString()).append("' ");

        if (statusCode != null)
            builder.append("code='").append(statusCode).append("' ");

        if (error != null)
            builder.append("error='").append(error).append("' ");

        if (response != null) {
            try {
                // An OkHttp ResponseBody can be read only once, so this consumes the body; any
                // later read of getResponse's body cannot return the content again.
                builder.append("response='").append(response.string()).append("' ");
            } catch (IOException e) {
                builder.append("Error reading body=").append(e).append("' ");
            }
        }
        builder.append("}");

        return builder.toString();
    }
}
