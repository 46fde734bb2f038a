package libraryversion;

import androidx.annotation.Nullable;

import runtime.RuntimeInfo;

public final class RuntimeVersion {

    /**
     * Returns the runtime version if available.  Returns {@code null} otherwise.
     */
    @Nullable
    public static String getRuntimeVersion() {
        // Catching NoClassDefFoundError lets this run where RuntimeInfo is absent at runtime. It
        // returns null instead of failing.
        try {
            return RuntimeInfo.CURRENT.toString();
        } catch (NoClassDefFoundError ignored) {
            // RuntimeInfo is not available.
            return null;
        }
    }

}
