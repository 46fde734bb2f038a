/*
 * Tags an untyped payload with an eExtraType. Lombok adds getters, setters, a builder and
 * toString.
 */
package com.solvidor.messaging.network.extras;

import com.solvidor.messaging.network.eExtraType;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@Builder
@ToString
@NoArgsConstructor
public class ExtrasData {
    private eExtraType type;
    /**
     * Declared as Object, so readers must cast it according to type.
     */
    private Object payload;

    public ExtrasData(eExtraType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

}
