/*
 * Reports whether a security question was answered.
 */
package com.solvidor.vbs.account.impl.network.login

open class ChosenSecurityQuestionResponse {
    var securityQuestions: SecurityQuestions? = null

    fun didAnswerSecurityQuestions(): Boolean {
        // False only when securityQuestions exists with choiceIndex -1; a missing object counts as
        // answered.
        return !(securityQuestions != null && securityQuestions?.choiceIndex == -1)
    }

    class SecurityQuestions {
        var choiceIndex = 0
    }
}
