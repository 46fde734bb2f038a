/*
 * Holds the result of a number-blocking request: three account-level flags, rule sets that were
 * added, updated or deleted, and conflict and error details. Every field is a plain property with
 * a getter and setter and no validation, so absent values simply stay null.
 */
package com.solvidor.vbs.account.network;

public class NumberBlockResponse {

    /**
     * Kept as raw strings; nothing here parses them into booleans.
     */
    private String acctHrdcBlocked;
    private String acctIntlBlocked;
    private String acctNamcBlocked;

    /**
     * Each rule set wraps an array of CallBlocking entries; see NumberBlockRule.
     */
    private NumberBlockRule addedRules;
    private NumberBlockRule updatedRule;
    private NumberBlockRule deletedRules;

    /**
     * These three conflict-related values are stored as unparsed strings.
     */
    private String ruleToResave;
    private String oldRule;
    private String conflictingRules;
    /**
     * Error text from the response, stored as given; nothing in this class interprets it.
     */
    private String error;

    public String getAcctHrdcBlocked() {
        return this.acctHrdcBlocked;
    }

    public String getAcctIntlBlocked() {
        return this.acctIntlBlocked;
    }

    public String getAcctNamcBlocked() {
        return this.acctNamcBlocked;
    }

    public NumberBlockRule getAddedRules() {
        return this.addedRules;
    }

    public String getConflictingRules() {
        return this.conflictingRules;
    }

    public NumberBlockRule getDeletedRules() {
        return this.deletedRules;
    }

    public String getError() {
        return this.error;
    }

    public String getOldRule() {
        return this.oldRule;
    }

    public String getRuleToResave() {
        return this.ruleToResave;
    }

    public NumberBlockRule getUpdatedRule() {
        return this.updatedRule;
    }

    public void setAcctHrdcBlocked(String acctHrdcBlocked) {
        this.acctHrdcBlocked = acctHrdcBlocked;
    }

    public void setAcctIntlBlocked(String acctIntlBlocked) {
        this.acctIntlBlocked = acctIntlBlocked;
    }

    public void setAcctNamcBlocked(String acctNamcBlocked) {
        this.acctNamcBlocked = acctNamcBlocked;
    }

    public void setAddedRules(NumberBlockRule addedRules) {
        this.addedRules = addedRules;
    }

    public void setConflictingRules(String conflictingRules) {
        this.conflictingRules = conflictingRules;
    }

    public void setDeletedRules(NumberBlockRule deletedRules) {
        this.deletedRules = deletedRules;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setOldRule(String oldRule) {
        this.oldRule = oldRule;
    }

    public void setRuleToResave(String ruleToResave) {
        this.ruleToResave = ruleToResave;
    }


    public void setUpdatedRule(NumberBlockRule rule) {
        this.updatedRule = rule;
    }
}
