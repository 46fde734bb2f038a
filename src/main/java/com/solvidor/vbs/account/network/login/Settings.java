/*
 * Groups call-routing settings: a caller-id string plus four nested objects (FollowMe,
 * ForwardAllCalls, SendToVoicemail, SimultaneousRing). Each is held by reference behind plain
 * getters and setters. toString chains into each nested object's own toString, so any unset member
 * prints as "null".
 */
package com.solvidor.vbs.account.network.login;

import com.solvidor.vbs.account.impl.network.login.ForwardAllCalls;

public class Settings
{
    private String callerIdOnForwardedCallId;

    /**
     * Each nested setting stays null until its setter runs. Getters hand back the same reference,
     * so callers share and can mutate it.
     */
    private FollowMe followMe;

    private ForwardAllCalls forwardAllCalls;

    private SendToVoicemail sendToVoicemail;

    private SimultaneousRing simultaneousRing;

    public String getCallerIdOnForwardedCallId ()
    {
        return callerIdOnForwardedCallId;
    }

    public FollowMe getFollowMe ()
    {
        return followMe;
    }

    public ForwardAllCalls getForwardAllCalls ()
    {
        return forwardAllCalls;
    }

    public SendToVoicemail getSendToVoicemail ()
    {
        return sendToVoicemail;
    }

    public SimultaneousRing getSimultaneousRing ()
    {
        return simultaneousRing;
    }

    public void setCallerIdOnForwardedCallId (String callerIdOnForwardedCallId){
        this.callerIdOnForwardedCallId = callerIdOnForwardedCallId;
    }

    public void setFollowMe (FollowMe followMe){
        this.followMe = followMe;
    }

    public void setForwardAllCalls (ForwardAllCalls forwardAllCalls){
        this.forwardAllCalls = forwardAllCalls;
    }

    public void setSendToVoicemail (SendToVoicemail sendToVoicemail){
        this.sendToVoicemail = sendToVoicemail;
    }

    public void setSimultaneousRing (SimultaneousRing simultaneousRing){
        this.simultaneousRing = simultaneousRing;
    }

    @Override
    public String toString()
    {
        // Field order here differs from declaration order. Nested values are rendered by their own
        // toString methods.
        return "ClassPojo [callerIdOnForwardedCallId = "+callerIdOnForwardedCallId+", sendToVoicemail = "+sendToVoicemail+", forwardAllCalls = "+forwardAllCalls+", simultaneousRing = "+simultaneousRing+", followMe = "+followMe+"]";
    }
}
