/*
 * Builds a readable description of an HTTP error response from its status code and JSON error
 * body. The constructor reads and parses the body once. analyze copies known string fields over
 * the defaults, and describe formats them, so analyze must run between the two for body values to
 * appear.
 */
package network.error;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.logging.LoggerProvider;
import app.logging.Logger2;

import retrofit2.Response;

public class HttpErrorResponseAnalyzer {

    private final int statusCode;
    private JsonObject errorJson;
    private String debugMessage = "Default debug message";
    private String internalError = "Default internal error value";
    private String errorCategory = "Default error category";

    public HttpErrorResponseAnalyzer(Response response){
        statusCode = response.code();
        try {
            // Reading errorBody consumes it. Any failure reading or parsing is logged and leaves
            // errorJson null, so analyze changes nothing.
            String raw = response.errorBody().string();
            errorJson = JsonParser.parseString(raw).getAsJsonObject();
        }catch (Exception e){
            LoggerProvider.getLogger().logDebugMessage(
                    Logger2.LogCategory.GENERAL,
                    "HTTPErrorResponseAnalyzer:HTTPErrorResponseAnalyzer() exception: " + e);
        }
    }

    public void analyze() {
        if(errorJson != null) {
            // Fields are read in the order debugMessage, errorCategory, internalError. A value
            // that getAsString rejects throws and is logged, which leaves that field and every
            // later one at its current value.
            try {
                if(errorJson.has("debugMessage")) {
                    debugMessage = errorJson.get("debugMessage").getAsString();
                }
                if(errorJson.has("errorCategory")) {
                    errorCategory = errorJson.get("errorCategory").getAsString();
                }
                if(errorJson.has("internalError")) {
                    internalError = errorJson.get("internalError").getAsString();
                }
            } catch(Exception e) {
                LoggerProvider.getLogger().logErrorWithException(
                        Logger2.LogCategory.GENERAL,
                        "HTTPErrorResponseAnalyzer:analyze() exception: ",
                        e);
            }
        }
    }

    public String describe() {
        StringBuilder errorMessage = new StringBuilder("HTTP error, status: " + statusCode);
        // Status 500 and above shows only internalError. For example, a 404 with body
        // {"debugMessage":"x"} gives "HTTP error, status: 404, debugMessage: x errorCategory:
        // Default error category".
        if(statusCode >= 500) {
            errorMessage.append(", internalError: ").append(internalError);
        } else {
            errorMessage
                    .append(", debugMessage: ").append(debugMessage)
                    .append(" ")
                    .append("errorCategory").append(": ").append(errorCategory);
        }
        return errorMessage.toString();
    }
}
