package pk

/**
 * A new authentication factor for the signed-in user: its type (e.g. "SMS") and the phone number
 * the codes go to.
 */
data class AuthFactorRequest(val type: String, val phoneNumber: String)
