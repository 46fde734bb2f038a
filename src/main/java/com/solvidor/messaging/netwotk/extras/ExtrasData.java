/*
 * Pairs an extra's type with an untyped payload; both fields are mutable through generated
 * accessors.
 */
package com.solvidor.messaging.netwotk.extras;

import com.solvidor.messaging.netwotk.eExtraType;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ExtrasData {

    @Getter
    @Setter
    private eExtraType type;
    @Getter
    @Setter
    private Object payload;
}
