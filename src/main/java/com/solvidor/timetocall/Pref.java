/*
 * Keeps device-local settings in one private SharedPreferences file behind a lazily created
 * singleton. Boolean flags go through get and put, screen points are stored as two int keys, and
 * the call queue list is stored as Gson JSON. Writes use apply, which updates memory at once and
 * disk later, except the Stetho flag, which uses commit. getInstance takes its context from the
 * application, so the application must have set its instance first.
 */
package com.solvidor.timetocall;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

/**
 * The app's own preferences on this device (not the account's): mute this device, the QA switches,
 * overlay positions, the last page shown, and the credentials an older app version left behind.
 */
public class Pref
{
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static Pref instance;

    private final SharedPreferences prefs;

    private Pref(Context context)
    {
        prefs = context.getSharedPreferences("SOLVIDOR_APP_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at once still get one instance; it reads
     * SolvidorMobile.getInstance(), so a call made before the application's onCreate set that
     * instance throws NullPointerException.
     */
    public static synchronized Pref getInstance()
    {
        if (instance == null)
        {
            instance = new Pref(SolvidorMobile.getInstance().getApplicationContext());
        }
        return instance;
    }

    private boolean get(String key, boolean defaultValue)
    {
        return prefs.getBoolean(key, defaultValue);
    }

    private void put(String key, boolean value)
    {
        prefs.edit().putBoolean(key, value).apply();
    }

    private Point getPoint(String key)
    {
        // A point that was never stored reads as (0, 0), because each coordinate defaults to 0;
        // for the key OVERLAY_POSITION the ints live under OVERLAY_POSITION_X and
        // OVERLAY_POSITION_Y.
        return new Point(prefs.getInt(key + "_X", 0), prefs.getInt(key + "_Y", 0));
    }

    private void putPoint(String key, int x, int y)
    {
        // Both coordinates go into one edit, so they are written together.
        prefs.edit().putInt(key + "_X", x).putInt(key + "_Y", y).apply();
    }

    /** Removes every preference of this device. */
    public void clear()
    {
        prefs.edit().clear().apply();
    }

    /** Sign-out: removes every preference but the device's QA switch for the server selection menu. */
    public void clear4()
    {
        // Read before clear(), because clear wipes this key; apply updates the in-memory values at
        // once, so the put that follows lands after the clear and is not undone by it.
        boolean displayEnvironmentMenu = isDisplayEnvironmentMenu();
        clear();
        setDisplayEnvironmentMenu(displayEnvironmentMenu);
    }

    /** Old-version credentials: read once by the login screen, then dropped. */
    public String getUsername()
    {
        return prefs.getString("USERNAME", "");
    }

    public String getPassword()
    {
        return prefs.getString("PASSWORD", "");
    }

    public void clearCredentials()
    {
        prefs.edit().remove("USERNAME").remove("PASSWORD").apply();
    }

    public boolean isDisplayEnvironmentMenu()
    {
        return get("DISPLAY_ENVIRONMENT_MENU", false);
    }

    public void setDisplayEnvironmentMenu(boolean value)
    {
        put("DISPLAY_ENVIRONMENT_MENU", value);
    }

    public boolean isMuteNotifications()
    {
        return get("MUTE_NOTIFICATIONS", false);
    }

    public void setMuteNotifications(boolean value)
    {
        put("MUTE_NOTIFICATIONS", value);
    }

    public void setMuteOnLogout(boolean value)
    {
        put("MUTE_ON_LOGOUT", value);
    }

    /** Whether the mute-this-device explanation was shown once already. */
    public boolean isMuteDialog()
    {
        return get("MUTE_DIALOG", false);
    }

    public void setMuteDialog()
    {
        put("MUTE_DIALOG", true);
    }

    /** Whether the mute-all-devices explanation was shown once already. */
    public boolean isAllMuteDialog()
    {
        return get("ALL_MUTE_DIALOG", false);
    }

    public void setAllMuteDialog()
    {
        put("ALL_MUTE_DIALOG", true);
    }

    public boolean isAllowNotifications()
    {
        // Defaults to true when the key was never written, unlike the other flags.
        return get("ALLOW_NOTIFICATIONS", true);
    }

    public int getLastPagePosition()
    {
        return prefs.getInt("LAST_PAGE_POSITION", 0);
    }

    public void setLastPagePosition(int position)
    {
        prefs.edit().putInt("LAST_PAGE_POSITION", position).apply();
    }

    public Point getOverlayPosition()
    {
        return getPoint("OVERLAY_POSITION");
    }

    public void setOverlayPosition(int x, int y)
    {
        putPoint("OVERLAY_POSITION", x, y);
    }

    public Point getVelveRexOverlayPosition()
    {
        return getPoint("VELVEREX_OVERLAY_POSITION");
    }

    public void setVelveRexOverlayPosition(int x, int y)
    {
        putPoint("VELVEREX_OVERLAY_POSITION", x, y);
    }

    public boolean isAlwaysRateThisCall()
    {
        return get("ALWAYS_RATE_THIS_CALL", false);
    }

    public void setAlwaysRateThisCall(boolean value)
    {
        put("ALWAYS_RATE_THIS_CALL", value);
    }

    public boolean isAllowPelveRia()
    {
        return get("ALLOW_PELVERIA", false);
    }

    public void setAllowPelveRia(boolean value)
    {
        put("ALLOW_PELVERIA", value);
    }

    public boolean isInAppUpdates()
    {
        return get("IN_APP_UPDATES", false);
    }

    public void setInAppUpdates(boolean value)
    {
        put("IN_APP_UPDATES", value);
    }

    public boolean isBotActivation()
    {
        return get("BOT_ACTIVATION", false);
    }

    public void setBotActivation(boolean value)
    {
        put("BOT_ACTIVATION", value);
    }

    public boolean isWithStetho()
    {
        return get("WITH_STETHO", false);
    }

    public void setWithStetho(boolean value)
    {
        // commit() writes to disk on the calling thread before it returns, unlike the apply() used
        // in put.
        prefs.edit().putBoolean("WITH_STETHO", value).commit();
    }

    public boolean isWithJalvoTo()
    {
        return get("WITH_JALVOTO", false);
    }

    public void setWithJalvoTo(boolean value)
    {
        put("WITH_JALVOTO", value);
    }

    /** The signed-in extension's call queues as last loaded (MyCallQueuesViewModel), with its state in each. */
    public java.util.List<queuedata.FollowMeRule> getMyCallQueues()
    {
        // With nothing stored, the default "[]" parses to an empty array, which gives an empty
        // list.
        queuedata.FollowMeRule[] queues = new com.google.gson.Gson().fromJson(prefs.getString("MY_CALL_QUEUES", "[]"), queuedata.FollowMeRule[].class);
        // Arrays.asList gives a fixed-size list backed by the parsed array, so callers can set
        // elements but cannot add or remove them.
        return java.util.Arrays.asList(queues);
    }

    public void setMyCallQueues(java.util.List<queuedata.FollowMeRule> queues)
    {
        // Saved as a JSON array, which getMyCallQueues parses back into FollowMeRule objects.
        prefs.edit().putString("MY_CALL_QUEUES", new com.google.gson.Gson().toJson(queues)).apply();
    }
}
