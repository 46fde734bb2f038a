/*
 * Names push-message service types; toString gives the wire value, which for PI_MESSAGE is the
 * hyphenated "PI-MESSAGE".
 */
package com.solvidor.timetocall.firebase;

public enum ServiceType {
    MEETINGS("MEETINGS"),
    H2O("H2O"),
    PI_MESSAGE("PI-MESSAGE"),
    VOICEMAIL("VOICEMAIL");
    private final String name;

    ServiceType(String s) {
        name = s;
    }

    @Override
    public String toString() {
        return name;
    }
}
