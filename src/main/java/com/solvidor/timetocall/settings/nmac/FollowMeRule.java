/*
 * Holds one follow-me rule: a number to ring, how long to ring it, and a valid flag. A new rule
 * goes through reset, so it starts with an empty number, 30 seconds and valid false. toString
 * gives an empty string for an invalid rule. Otherwise it joins four localized strings from the
 * Context with the number and seconds, all separated by single spaces.
 */
package com.solvidor.timetocall.settings.nmac;

import android.content.Context;

import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class FollowMeRule {
    /**
     * Used only by toString to load resource strings.
     */
    private final Context context;
    private String phoneNumber;
    private int seconds;
    private boolean valid;

    FollowMeRule(Context context) {
        this.context = context;
        reset();
    }

    public void reset () {
        phoneNumber = "";
        // Default ring time used by both the constructor and reset.
        seconds = 30;
        valid = false;
    }

    public void copyFrom (FollowMeRule other) {
        // Goes through setParams, so each copy is also logged; the number String is shared, not
        // duplicated.
        setParams(other.getPhoneNumber(), other.getSeconds(), other.isValid());
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getSeconds() {
        return seconds;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean value) {
        valid = value;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setParams(String phoneNumber, int seconds, boolean isValid) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FollowMeRule:setParams() invoked. Number: " + phoneNumber + ", " +
                "seconds: " + seconds +
                ", isValid: " + isValid);
        setPhoneNumber(phoneNumber);
        setSeconds(seconds);
        setValid(isValid);
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    @Override
    public String toString() {
        // An invalid rule renders as an empty string even if it still holds a number and seconds.
        if (!isValid()) {
            return "";
        }
        return new StringBuilder(context.getResources().getString(R.string.follow_me_rule_ring_text))
                .append(" ")
                .append(context.getResources().getString(R.string.follow_me_rule_extension_text))
                .append(" ")
                .append(phoneNumber)
                .append(" ")
                .append(context.getResources().getString(R.string.follow_me_rule_for_text))
                .append(" ")
                .append(seconds)
                .append(" ")
                .append(context.getResources().getString(R.string.follow_me_rule_seconds_text))
                .toString();
    }
}
