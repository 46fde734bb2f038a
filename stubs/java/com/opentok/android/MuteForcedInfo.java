// Stand-in for the OpenTok video SDK (com.opentok.android): what a forced mute carries (whether it is still active).
package com.opentok.android;

public class MuteForcedInfo {
    private final boolean active;

    MuteForcedInfo(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return active;
    }
}
