package meetings

/** Whether meetings show in the call log (the meetings_call_log feature flag). */
data class CallLogFeature(val isEnabled: Boolean)
