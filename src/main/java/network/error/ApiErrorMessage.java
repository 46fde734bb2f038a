/*
 * Turns a failure into a message string: I/O exceptions become a network error and other
 * throwables an unexpected error. HTTP error responses become a status-based description built by
 * HttpErrorResponseAnalyzer.
 */
package network.error;

import java.io.IOException;

import retrofit2.Response;

public class ApiErrorMessage {

    private String message;

    public ApiErrorMessage(IOException e) {
        message = "Network error";
    }

    public ApiErrorMessage(Throwable t) {
        if (t instanceof IOException) {
          message = "Network error";
        } else {
           message = "Unexpected error";
        }
    }

    public ApiErrorMessage(Response response) {
        HttpErrorResponseAnalyzer errorResponseAnalyzer = new HttpErrorResponseAnalyzer(response);
        // analyze must run before describe, or only the defaults are printed.
        errorResponseAnalyzer.analyze();
        message = errorResponseAnalyzer.describe();
    }

    public String getMessage() {
        return message;
    }
}
