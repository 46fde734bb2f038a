/*
 * Keeps the app's version name and code in the "VersionInfoPref" preferences and compares them on
 * each refresh to tell a fresh install, a version-name change and a build-only change apart.
 * refreshVersionInfo must run before the getters report anything: until then they return false,
 * null and 0. Each refresh rewrites the stored name and code, and a name change also records the
 * previous name, which isAppUpgraded reads directly from preferences. logDeviceInfo is a separate
 * static dump of device details to the log.
 */
package app.chat;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import java.util.Arrays;

public class VersionInfoManager
{   
    /**
     * True when no version name was stored before the last refresh.
     */
    private boolean isFreshInstall;
    /**
     * True when a previous name existed and differs from the current one; a lower name also
     * counts.
     */
    private boolean isUpgradeVersion;
    /**
     * True only when the name is unchanged but the version code differs.
     */
    private boolean isUpgradeBuild;
    private String versionName;
    private int versionCode;
    
    /**
     * Eagerly created single instance; all state lives in it and in the preferences file.
     */
    private static final VersionInfoManager INSTANCE = new VersionInfoManager();

    public static VersionInfoManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Every read and write in this class goes through this one private preferences file.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("VersionInfoPref", Context.MODE_PRIVATE);
    }
    
    /**
     * The build type and the app version name and code written here are literals in this method,
     * not values read from PackageInfo; a multi-line text banner follows the device details.
     */
    public static void logDeviceInfo()
    {
        //Adding some information for debugging in the case the crash reports

        LoggerProvider.getLogger().logMessage("Information - Android Version SDK      : " + Build.VERSION.SDK_INT);
        LoggerProvider.getLogger().logMessage("Information - Android Version Release  : " + Build.VERSION.RELEASE);
        LoggerProvider.getLogger().logMessage("Information - Android Version Codename : " + Build.VERSION.CODENAME);
        LoggerProvider.getLogger().logMessage("Information - Device - Manufacturer : " + Build.MANUFACTURER);
        LoggerProvider.getLogger().logMessage("Information - Device - Model        : " + Build.MODEL);
        LoggerProvider.getLogger().logMessage("Information - Device - Product      : " + Build.PRODUCT);
        LoggerProvider.getLogger().logMessage("Information - Device - Device       : " + Build.DEVICE);
        LoggerProvider.getLogger().logMessage("Information - Device - Brand        : " + Build.BRAND);
        LoggerProvider.getLogger().logMessage("Information - Build Type        : release");
        LoggerProvider.getLogger().logMessage("Information - Supported ABIs : " + Arrays.toString(Build.SUPPORTED_ABIS));
        LoggerProvider.getLogger().logDebugFormatted("Information - App Version Name (Version Code) : %s (%s)", "8.30.0", 6567);

        LoggerProvider.getLogger().logMessage(" Android Dragon                \\     /              ");
        LoggerProvider.getLogger().logMessage("                                \\   /       ");
        LoggerProvider.getLogger().logMessage("                              .IIIIIIII..    ");
        LoggerProvider.getLogger().logMessage("                             /I O    O I\\      ");
        LoggerProvider.getLogger().logMessage("                            .IIIIIIIIIIIII.     ");
        LoggerProvider.getLogger().logMessage("                            ________________                                     ");
        LoggerProvider.getLogger().logMessage("                          .II IIIIIIIIIII II.      /===-_---~~~~~~~~~------____");
        LoggerProvider.getLogger().logMessage("                          .II IIIIIIIIIII II      |===-~___                _,-'");
        LoggerProvider.getLogger().logMessage("                 -==\\\\    .II IIIIIIIIIII II       `//~\\\\   ~~~~`---.___.-~~");
        LoggerProvider.getLogger().logMessage("             ______-==|       IIIIIIIIIII      | |  \\\\           _-~`");
        LoggerProvider.getLogger().logMessage("       __--~~~  ,-/-==\\\\       IIIIIIIII        \\                        | |   `\\        ,'");
        LoggerProvider.getLogger().logMessage("    _-~       /'    |  \\        III III      \\                      / /      \\      /");
        LoggerProvider.getLogger().logMessage("  .'        /       |   \\\\      III III  \\     .I     I.        /' /        \\\\   /'");
        LoggerProvider.getLogger().logMessage(" /  ____  /         |    \\`\\.__/-~~ ~ \\ _ _/'  /          \\/'");
        LoggerProvider.getLogger().logMessage("/-'~    ~~~~~---__  |     ~-/~         ( )   /'        _--~`");
        LoggerProvider.getLogger().logMessage("                  \\_|      /        _)   ;  ),   __--~~");
        LoggerProvider.getLogger().logMessage("                    '~~--_/      _-~/-  / \\   '-~ \\");
        LoggerProvider.getLogger().logMessage("                   {\\__--_/}    / \\\\_>- )<__\\      \\");
        LoggerProvider.getLogger().logMessage("                   /'   (_/  _-~  | |__>--<__|      | ");
        LoggerProvider.getLogger().logMessage("                  |0  0 _/) )-~     | |__>--<__|      |");
        LoggerProvider.getLogger().logMessage("                  / /~ ,_/       / /__>---<__/      |  ");
        LoggerProvider.getLogger().logMessage("                 o o _//        /-~_>---<__-~      /");
        LoggerProvider.getLogger().logMessage("                 (^(~          /~_>---<__-      _-~              ");
        LoggerProvider.getLogger().logMessage("                ,/|           /__>--<__/     _-~                 ");
        LoggerProvider.getLogger().logMessage("             ,//('(          |__>--<__|     /                  .----_ ");
        LoggerProvider.getLogger().logMessage("            ( ( '))          |__>--<__|    |                 /' _---_~\\");
        LoggerProvider.getLogger().logMessage("         `-)) )) (           |__>--<__|    |               /'  /     ~\\`\\");
        LoggerProvider.getLogger().logMessage("        ,/,'//( (             \\__>--<__\\    \\            /'  //        ||");
        LoggerProvider.getLogger().logMessage("      ,( ( ((, ))              ~-__>--<_~-_  ~--____---~' _/'/        /'");
        LoggerProvider.getLogger().logMessage("    `~/  )` ) ,/|                 ~-_~>--<_/-__       __-~ _/ ");
        LoggerProvider.getLogger().logMessage("  ._-~//( )/ )) `                    ~~-'_/_/ /~~~~~~~__--~ ");
        LoggerProvider.getLogger().logMessage("   ;'( ')/ ,)(                              ~~~~~~~~~~ ");
        LoggerProvider.getLogger().logMessage("  ' ') '( (/");
        LoggerProvider.getLogger().logMessage("    '   '  `   ");
    }
    
    /**
     * Returns 0 until refreshVersionInfo has succeeded.
     */
    public int getVersionCode()
    {
        return versionCode;
    }
    
    /**
     * Returns null until refreshVersionInfo has succeeded, and writes a debug line on every call.
     */
    public String getVersionName()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VersionInfoManager:getVersionName() ");
        return versionName;
    }
    
    public void refreshVersionInfo(Application application)
    {
        // Without an application nothing is read, stored or updated, and the previous field values
        // stay.
        if (application == null)
        {
            LoggerProvider.getLogger().warn("Can't refresh version info without an application object");
            return;
        }
     
        //Get the current version code and version name
        
        PackageInfo packageInfo = null;
        
        try
        {
            packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A failed package lookup also aborts before any field or preference changes.
            LoggerProvider.getLogger().warn("Failed to get the current PackageInfo - aborting refresh");
            return;
        }
        
        String newVersionName = packageInfo.versionName;
        int newVersionCode = packageInfo.versionCode;
        
        //Get the previous values and the old preference

        SharedPreferences preferences = getPreferences(application);

        // The defaults null and 0 stand for "nothing stored yet", which is how a fresh install is
        // detected.
        String oldVersionName = preferences.getString("VersionName", null);
        int oldVersionCode = preferences.getInt("VersionCode", 0);

        // Check for version upgrade (null means that there was no VersionName preference set i.e. Uninstalled).
        
        isFreshInstall = (oldVersionName == null);     
        
        if (!isFreshInstall)
        {
            // Example: stored "2.0", current "2.1" gives isUpgradeVersion true.
            isUpgradeVersion = !StringUtils.equalsNullSafe(newVersionName, oldVersionName);
        }
        else
        {
            isUpgradeVersion = false;
        }
        
        // Determine build upgrade state.
        
        isUpgradeBuild = (isFreshInstall == false && isUpgradeVersion == false && oldVersionCode != newVersionCode);

        // Update the preferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("VersionName", newVersionName);
        editor.putInt("VersionCode", newVersionCode);
        if (isUpgradeVersion)
        {
            // PreviousVersionName is written only on a name change and never removed by this
            // class, so isAppUpgraded stays true on every later launch.
            editor.putString("PreviousVersionName", oldVersionName);
            
            LoggerProvider.getLogger().logMessage("RefreshVersionInfo update previous version name: "+
                "savedVersionName=" +  oldVersionName + " newVersionName:" + newVersionName);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the isAppUpgraded call in the log below already sees the new value.
        editor.apply(); 
        
        //Make the final updates to the fields.
        
        versionName = newVersionName;
        // Fields are set only after the preferences are queued, so the getters never report a
        // version that was not stored.
        versionCode = newVersionCode;
        
        //Update the user log file      
        LoggerProvider.getLogger().logMessage("RefreshVersionInfo - oldVersionName:" + oldVersionName + " newVersionName:" + newVersionName);
        LoggerProvider.getLogger().logMessage("RefreshVersionInfo - oldVersionCode:" + oldVersionCode + " newVersionCode:" + newVersionCode);
        LoggerProvider.getLogger().logMessage("RefreshVersionInfo - isFreshInstall:" + isFreshInstall + " isUpgradeVersion:" + isUpgradeVersion + " isUpgradeBuild:" + isUpgradeBuild + " isAppWasUpgraded:" + isAppUpgraded(application));
    }
    
    public boolean isAppUpgraded(Context context)
    {
        // Reads preferences on every call instead of a field, so it works even before
        // refreshVersionInfo has run.
        String previousVersionName = getPreferences(context).getString("PreviousVersionName", null);
        return (previousVersionName != null);
    }

    public boolean isFreshInstall()
    {
        return isFreshInstall;
    }

    /**
     * Reflects only the most recent refreshVersionInfo call.
     */
    public boolean isUpgradeVersion()
    {
        return isUpgradeVersion;
    }
}
