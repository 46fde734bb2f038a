/*
 * Turns a raw BUS text message into a BusMessage and passes it to a listener held by weak
 * reference. The message must be a JSON object with non-empty type and service strings; otherwise
 * it is logged with its body masked and dropped. Any exception, including one thrown by the
 * listener, is logged and swallowed.
 */
package com.solvidor.infrastructure.bus.message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.bus.websocket.BusMessageListener;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.AppUtils;
import app.util.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Parses general BUS messages.
 */
final public class BusMessageParser {

    public static void parseMessage(
            String message,
            WeakReference<? extends BusMessageListener> externalSyncListener,
            BusMessage.MessageOrigin origin
    ) {
        try {
            LoggerProvider.getLogger().logDebugMessage(
                    LOG_CATEGORY,
                    "BusMessageParser:parseMessage. JSON Payload: " + AppUtils.maskBody(message)
            );

            // Throws for input that is not valid JSON or not a JSON object, and the catch below
            // logs it.
            final JsonObject jsonObject = new JsonParser().parse(message).getAsJsonObject();
            // check if it has the keys we need
            if (!jsonObject.has("type") ||
                    !jsonObject.has("service")) {
                LoggerProvider.getLogger().logError(
                        LOG_CATEGORY,
                        "BusMessageParser:parseMessage messageArrived. No type/service key in JSON. JSON Payload: " + AppUtils.maskBody(message)
                );
                return;
            }

            final String type =
                    jsonObject.get("type").getAsString();
            final String service =
                    jsonObject.get("service").getAsString();
            if (StringUtils.isEmpty(type) || StringUtils.isEmpty(service)) {
                LoggerProvider.getLogger().logError(
                        LOG_CATEGORY,
                        "BusMessageParser:parseMessage messageArrived. Type/service is null or empty. JSON Payload: " + AppUtils.maskBody(message)
                );
                return;
            }

            // A null reference, or a listener that has already been garbage collected, drops the
            // message without logging.
            if (externalSyncListener != null && externalSyncListener.get() != null) {
                // A missing data key passes null as the data; a data element that is present is
                // passed as parsed, whatever its JSON type.
                externalSyncListener.get().onMessage(new BusMessage(
                        type,
                        service,
                        origin,
                        jsonObject.get("data")
                ));
            }

        } catch (final Exception e) {
            LoggerProvider.getLogger().logErrorWithException(
                    LOG_CATEGORY,
                    "BusMessageParser:parseMessage messageArrived. Exception. JSON Payload: " + AppUtils.maskBody(message),
                    e
            );
        }
    }

    // Private

    private static final Logger2.LogCategory LOG_CATEGORY = Logger2.LogCategory.BUS;
}
