package com.solvidor.calls.audioroute;

import app.logging.Logger2;
import app.logging.LoggerProvider;

//Thrown when the audio cannot be routed as requested.
public class AudioRoutingException extends RuntimeException {

    /**
     * Unchecked, so routing calls need not declare it; every construction also logs the message.
     */
    public AudioRoutingException(String message){
        super(message);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"AudioRoutingException:AudioRoutingException() message: " + message);
    }

}
