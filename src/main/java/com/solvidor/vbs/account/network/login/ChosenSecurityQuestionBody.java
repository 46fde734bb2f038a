/*
 * Builds the body for UCaaSAccountNetworkAPI.updateSecurityInfo by wrapping one chosen question
 * index and its answer in a nested object held in the field named securityQuestions. There are no
 * setters, so the values are fixed when the object is constructed.
 */
package com.solvidor.vbs.account.network.login;

public class ChosenSecurityQuestionBody {

    public ChosenSecurityQuestionBody(int choiceIndex, String answer) {
        securityQuestions = new securityQuestions(choiceIndex, answer);
    }

    private securityQuestions securityQuestions;

    /**
     * The constructor is package-private, so only code in this package, such as the outer
     * constructor, can create one.
     */
    public static class securityQuestions {
        private int choiceIndex;
        private String answer;

        securityQuestions(int choiceIndex, String answer) {
            this.choiceIndex = choiceIndex;
            this.answer = answer;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            securityQuestions that = (securityQuestions) o;

            if (choiceIndex != that.choiceIndex) return false;
            return answer != null ? answer.equals(that.answer) : that.answer == null;

        }

        @Override
        public int hashCode() {
            int result = choiceIndex;
            result = 31 * result + (answer != null ? answer.hashCode() : 0);
            return result;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChosenSecurityQuestionBody that = (ChosenSecurityQuestionBody) o;

        // Equality delegates to the nested object, which compares choiceIndex first and then
        // answer null-safely.
        return securityQuestions != null ? securityQuestions.equals(that.securityQuestions) : that.securityQuestions == null;

    }

    @Override
    public int hashCode() {
        return securityQuestions != null ? securityQuestions.hashCode() : 0;
    }
}
