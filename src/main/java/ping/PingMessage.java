/*
 * Holds a bus message type and renders it as a JSON object with a single type property. Lombok's
 * @Data supplies the getter, equals, hashCode and toString.
 */
package ping;

import com.google.gson.JsonObject;

import com.solvidor.infrastructure.bus.message.MessageType;

import lombok.Data;

@Data
public class PingMessage {

    private final MessageType type;

    public PingMessage(MessageType type) {
        this.type = type;
    }

    public JsonObject toJsonObject() {
        JsonObject obj = new JsonObject();

        obj.addProperty("type", this.getType().toString());

        return obj;
    }
}
