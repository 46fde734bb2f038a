/*
 * Contract for message extras that report whether they carry any content.
 */
package com.solvidor.messaging.netwotk.extraData;

public interface ExtraData {
    boolean hasData();
}
