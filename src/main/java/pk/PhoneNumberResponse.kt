package pk

/**
 * The user's authentication factors; an enabled one holds the verified phone number.
 */
data class PhoneNumberResponse(val authFactors: List<AuthFactor>?)

data class AuthFactor(val phoneNumber: String?, val isEnabled: Boolean)
