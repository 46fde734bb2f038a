/*
 * Gson deserializer that turns the notifySharedMessages value of a JSON response into a
 * MuteNotificationsResponse.
 */
package com.solvidor.messaging.network.mutenotifications.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.solvidor.messaging.network.mutenotifications.MuteNotificationsResponse;

import java.lang.reflect.Type;

public class MuteNotificationsResponseGsonDeserializer implements JsonDeserializer<MuteNotificationsResponse> {

  private static final String NOTIFY_SHARED_MESSAGES = "notifySharedMessages";
  @Override
  public MuteNotificationsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // Chained calls, with the NOTIFY_SHARED_MESSAGES key passed in the middle, reduce the element
    // to a JsonPrimitive.
    final JsonPrimitive notifySharedMessages = json.h().y(NOTIFY_SHARED_MESSAGES).k();
    // The flag is read one of two ways: when the primitive's check passes, any non-zero result
    // counts as true, so 0 gives false and 2 gives true; otherwise a direct boolean read of the
    // primitive is used.
    boolean isEnabled = (notifySharedMessages.y()) ? (notifySharedMessages.e() != 0) : notifySharedMessages.c();
    return new MuteNotificationsResponse(isEnabled);
  }
}
