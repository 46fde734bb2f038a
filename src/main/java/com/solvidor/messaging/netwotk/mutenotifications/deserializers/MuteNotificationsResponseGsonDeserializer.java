/*
 * Turns a JSON object into MuteNotificationsResponse by reading its notifySharedMessages property,
 * which may arrive as a boolean or a number. The key must be present and primitive: a missing key
 * makes get return null and the next call throws NullPointerException, and non-object input makes
 * getAsJsonObject throw.
 */
package com.solvidor.messaging.netwotk.mutenotifications.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.solvidor.messaging.netwotk.mutenotifications.MuteNotificationsResponse;

import java.lang.reflect.Type;

public class MuteNotificationsResponseGsonDeserializer implements JsonDeserializer<MuteNotificationsResponse> {

    private static final String NOTIFY_SHARED_MESSAGES = "notifySharedMessages";

    @Override
    public MuteNotificationsResponse deserialize(final JsonElement json,
                                                 final Type typeOfT,
                                                 final JsonDeserializationContext context) throws JsonParseException {

        //json: {"notifySharedMessages":false}
        //json: {"notifySharedMessages":0}

        JsonPrimitive val = json.getAsJsonObject().get(NOTIFY_SHARED_MESSAGES).getAsJsonPrimitive();
        // Any nonzero number counts as true, so 0 gives false and 1 gives true.
        if (val.isNumber()) {
            return new MuteNotificationsResponse(val.getAsInt() != 0);
        } else {
            // Non-number primitives go through getAsBoolean, so the string "true" also gives true
            // while "yes" gives false.
            return new MuteNotificationsResponse(val.getAsBoolean());
        }
    }
}
