package pk

/**
 * Asks the server to text a new code for the factor mfaId.
 */
data class SendCodeRequest(val mfaId: String?)
