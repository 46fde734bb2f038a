/*
 * Request body for a chosen security question, nesting the choice index and answer under
 * securityQuestions.
 */
package com.solvidor.vbs.account.impl.network.login

class ChosenSecurityQuestionBody(
    choiceIndex: Int,
    answer: String
) {
    val securityQuestions = SecurityQuestions(choiceIndex, answer)

    data class SecurityQuestions(
        val choiceIndex: Int,
        val answer: String
    )

    /**
     * Equality and hash use only the nested data class, so two bodies with the same index and
     * answer are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChosenSecurityQuestionBody) return false

        return securityQuestions == other.securityQuestions
    }

    override fun hashCode(): Int {
        return securityQuestions.hashCode()
    }
}
