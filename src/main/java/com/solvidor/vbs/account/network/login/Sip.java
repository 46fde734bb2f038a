/*
 * Holds connection settings: proxy, username, password and a timeout kept as text, each behind
 * plain accessors.
 */
package com.solvidor.vbs.account.network.login;

public class Sip
{
    private String password;

    private String proxy;

    /**
     * Kept as a string; callers must parse it themselves.
     */
    private String timeoutSeconds;

    private String username;

    public String getPassword ()
    {
        return password;
    }

    public String getProxy ()
    {
        return proxy;
    }

    public String getTimeoutSeconds ()
    {
        return timeoutSeconds;
    }

    public String getUsername ()
    {
        return username;
    }

    public void setPassword (String password){
        this.password = password;
    }

    public void setProxy (String proxy){
        this.proxy = proxy;
    }

    public void setTimeoutSeconds (String timeoutSeconds){
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setUsername (String username){
        this.username = username;
    }

    @Override
    public String toString()
    {
        // A set password prints as four asterisks and a missing one as null, so the secret itself
        // never appears in this output.
        return "ClassPojo [timeoutSeconds = "+timeoutSeconds+", username = "+username+", proxy = "+proxy+", password = "+(password == null ? null : "****")+"]";
    }
}
