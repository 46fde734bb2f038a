package meetings

/**
 * The account's meetings feature flags; compared by value, so MeetingsHandler notices a change.
 */
data class MeetingsFeatureFlags(val isEnabled: Boolean)
