package app.calls.dispatch;

import android.os.Build;

/** Device makers whose call notifications need special handling. */
public class DeviceQuirks {

    private DeviceQuirks() {
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
