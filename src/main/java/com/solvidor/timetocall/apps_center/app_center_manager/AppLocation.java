/*
 * Lists the three places an app can be entered from, each tied to the location string that
 * getLocation returns.
 */
package com.solvidor.timetocall.apps_center.app_center_manager;

/**
 * Application entry points enum.
 */
public enum  AppLocation {
    APPS_VIEW("App-Home-Page"),
    IN_CALL_VIEW("Call-Screen"),
    CALL_LOG_VIEW("Call-Details");

    private final String location;

    AppLocation(String location) {
        this.location = location;
    }

    public final String getLocation() {
        return location;
    }
}
