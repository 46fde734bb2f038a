package com.solvidor.messaging.netwotk.mutenotifications;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Lombok keeps the hand-written toString below and still generates getters, equals and hashCode
 * over both fields.
 */
@Data
@AllArgsConstructor
public class MuteByParticipants {
    private final String me;
    private final String other;

     // the JSON is built by hand so that "other" is left out entirely when it is null
    @Override
    public String toString() {
        return  "{" +
                "\"me\":\"" + me + '\"' +
                (other == null ? "" : ",\"other\":\"" + other + '\"') +
                '}';
    }
}
