package app.net.logging;

import android.net.TrafficStats;

public class ThreadStatsTagger {
    /**
     * Устанавливает тег статистики трафика для текущего потока.
     */
    public static void applyThreadStatsTag() {
        // Sockets opened later on the calling thread are counted under this fixed tag.
        TrafficStats.setThreadStatsTag(291089);
    }
}
