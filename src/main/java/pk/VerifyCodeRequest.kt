package pk

/**
 * The code the user received for the factor mfaId; a matching code enables the factor.
 */
data class VerifyCodeRequest(val mfaId: String?, val code: String)
