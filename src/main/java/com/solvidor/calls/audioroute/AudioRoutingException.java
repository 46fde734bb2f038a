package com.solvidor.calls.audioroute;

import logging.Logger;
import app.logging.LoggerProvider;

//Thrown when the audio cannot be routed as requested.
public class AudioRoutingException extends RuntimeException {

    /**
     * Unchecked, so routing calls need not declare it; every construction also logs the message.
     */
    public AudioRoutingException(String message){
        super(message);
        LoggerProvider.getLogger().logDebugMessage(Logger.Category.CALLS,"AudioRoutingException:AudioRoutingException() message: " + message);
    }

}
