package settings;

import android.content.Context;

import app.launch.CallLauncher;

/**
 * The call settings the user changes on the call settings screens. They are kept where the call
 * code reads them: data calling off is CallLauncher's dial-through plan (calls go through the
 * phone's own dialer), and blocked incoming calls are CallLauncher's block setting.
 */
public class AdministrationSettingsStore {

    private final CallLauncher callLauncher = new CallLauncher();

    public boolean isDataCallingDisabled(Context context) {
        return callLauncher.isDialThroughPlan(context);
    }

    public void setDataCallingDisabled(boolean disabled, Context context) {
        callLauncher.changeDialThroughSetting(disabled, context);
    }

    public boolean isIncomingCallsBlocked(Context context) {
        return callLauncher.isBlockIncomingCalls(context);
    }

    public void setIncomingCallsBlocked(Context context, boolean blocked) {
        callLauncher.setBlockIncomingCalls(context, blocked);
    }

    /**
     * The data settings row in use: 0 Wi-Fi only, 1 Wi-Fi and mobile data (the default until the
     * user picks a row on the data settings screen).
     */
    public int getDataSettingIndex(Context context) {
        return context.getSharedPreferences("AdministrationSettings", Context.MODE_PRIVATE).getInt("DataSettingIndex", 1);
    }

    public void setDataSettingIndex(Context context, int index) {
        context.getSharedPreferences("AdministrationSettings", Context.MODE_PRIVATE).edit().putInt("DataSettingIndex", index).apply();
    }
}
