/*
 * Gson data model of one app config entry: each nested class mirrors one JSON object, and its
 * package-private fields are filled by reflection and exposed only through getters. Any key
 * missing from the JSON leaves its field null, or false for the boolean. Callers therefore check
 * each level, for example plugins, then a view, then its mobileUiSettings.
 */
package com.solvidor.timetocall.apps_center.network;

import java.util.List;
import java.util.Map;

/**
 * One app of the user's app config (app-center/extensions/{externalExtensionId}/app-config), as
 * parsed by Gson and saved as JSON in ValnoRiaSharedPreferences.
 */
public class AOSApp {

    public static class ExtensionToken {
        String token;
        /**
         * Kept as the raw string from the JSON; nothing here parses it into a date.
         */
        String validDate;

        public String getToken() {
            return token;
        }

        public String getValidDate() {
            return validDate;
        }
    }

    public static class MobileUiSettings {
        /**
         * Path of the app's page under the web apps directory, its first segment naming the app's
         * directory, e.g. "notes/index.html".
         */
        String relativePath;

        public String getRelativePath() {
            return relativePath;
        }
    }

    public static class ViewPlugin {
        MobileUiSettings mobileUiSettings;

        public MobileUiSettings getMobileUiSettings() {
            return mobileUiSettings;
        }
    }

    public static class Plugins {
        ViewPlugin appsView;
        ViewPlugin inCallView;
        ViewPlugin callLogView;

        public ViewPlugin getAppsView() {
            return appsView;
        }

        public ViewPlugin getInCallView() {
            return inCallView;
        }

        public ViewPlugin getCallLogView() {
            return callLogView;
        }
    }

    public static class Trigger {
        String id;

        public String getId() {
            return id;
        }
    }

    public static class Action {
        String id;
        String type;
        /**
         * Values keep whatever JSON types Gson produced for an untyped map, so readers check a
         * value's type before casting it.
         */
        Map<String, Object> parameters;
        List<Trigger> triggers;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public Map<String, Object> getParameters() {
            return parameters;
        }

        public List<Trigger> getTriggers() {
            return triggers;
        }
    }

    String appId;
    String name;
    /**
     * Gson matches fields to JSON keys by name, so renaming this spelling would stop the field
     * being read from the server reply and from JSON already saved.
     */
    boolean priviliged;
    ExtensionToken extensionToken;
    Plugins plugins;
    List<Action> actions;

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public boolean isPriviliged() {
        return priviliged;
    }

    public ExtensionToken getExtensionToken() {
        return extensionToken;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public List<Action> getActions() {
        return actions;
    }
}
