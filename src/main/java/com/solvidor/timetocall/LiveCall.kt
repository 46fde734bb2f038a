package com.solvidor.timetocall

import remoteconfig.RemoteConfigManager

/**
 * Whether live-call diagnostics are switched on for this build (a remote config flag); the
 * settings screen then shows its debug section.
 */
fun isLiveCallEnabled(): Boolean = RemoteConfigManager.getInstance().getBoolean("live_call_enabled", false, false)
