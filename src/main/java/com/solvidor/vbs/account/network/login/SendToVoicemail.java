/*
 * Holds a single seconds value as text, with a getter, a setter and a debug string.
 */
package com.solvidor.vbs.account.network.login;

public class SendToVoicemail
{
    /**
     * Stored raw; no parsing or range check happens here.
     */
    private String afterSeconds;

    public String getAfterSeconds ()
    {
        return afterSeconds;
    }

    public void setAfterSeconds (String afterSeconds)
    {
        this.afterSeconds = afterSeconds;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [afterSeconds = "+afterSeconds+"]";
    }
}
