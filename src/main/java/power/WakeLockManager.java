package power;

import android.content.Context;
import android.os.PowerManager;

/**
 * Makes wake locks of the system PowerManager for the call screens, the call-log sync and the NQT
 * session.
 */
public class WakeLockManager {

    private final PowerManager powerManager;

    public WakeLockManager(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public WakeLock newWakeLock(int levelAndFlags, String tag) {
        return new WakeLock(powerManager.newWakeLock(levelAndFlags, tag));
    }

    /** One system wake lock. */
    public static class WakeLock {
        private final PowerManager.WakeLock lock;

        WakeLock(PowerManager.WakeLock lock) {
            this.lock = lock;
        }

        public void acquire() {
            lock.acquire();
        }

        public void release() {
            lock.release();
        }

        public boolean isHeld() {
            return lock.isHeld();
        }
    }
}
