package pk

/**
 * The factor the server created; its mfaId names it when a code is sent and verified.
 */
data class AuthFactorResponse(val mfaId: String?)
