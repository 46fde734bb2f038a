/*
 * Holds an array of NumbersToRing entries plus a voicemail delay kept as text.
 */
package com.solvidor.vbs.account.network.login;

public class SimultaneousRing
{
    /**
     * Stored and returned by reference, so changes made through the getter's array show up here.
     */
    private NumbersToRing[] numbersToRing;

    private String sendToVoicemailAfterSeconds;

    public NumbersToRing[] getNumbersToRing ()
    {
        return numbersToRing;
    }

    public String getSendToVoicemailAfterSeconds ()
    {
        return sendToVoicemailAfterSeconds;
    }

    public void setNumbersToRing (NumbersToRing[] numbersToRing){
        this.numbersToRing = numbersToRing;
    }

    public void setSendToVoicemailAfterSeconds (String sendToVoicemailAfterSeconds){
        this.sendToVoicemailAfterSeconds = sendToVoicemailAfterSeconds;
    }

    @Override
    public String toString()
    {
        // Concatenating the array prints its type and identity hash, not its elements.
        return "ClassPojo [sendToVoicemailAfterSeconds = "+sendToVoicemailAfterSeconds+", numbersToRing = "+numbersToRing+"]";
    }
}
