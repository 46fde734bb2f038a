package com.solvidor.timetocall.network.dialThrough;

/**
 * class that contains dial through data
 */
public class DialThroughJsonInfo {

    /**
     * debug message
     */
    private String debugMessage;
    /**
     * error category
     */
    private String errorCategory;
    /**
     * internal error data
     */
    private String internalError;
    /**
     * status code
     */
    private String statusCode;
    /**
     * ui message
     */
    private String uiMessage;
    /**
     * Kept as text rather than a boolean. This is the only field with a setter.
     */
    private String clientShouldDial;

    /**
     * The no-argument constructor lets a reflection-based converter create the object before
     * filling its fields.
     */
    public DialThroughJsonInfo() {
    }

    /**
     * initialize an instance
     * @param debugMessage debug message
     * @param errorCategory error category
     * @param internalError internal error data
     * @param statusCode status code
     * @param uiMessage ui message
     * @param clientShouldDial client should dial flag
     */
    public DialThroughJsonInfo(String debugMessage, String errorCategory, String internalError, String statusCode, String uiMessage,
                               String clientShouldDial) {
        this.debugMessage = debugMessage;
        this.errorCategory = errorCategory;
        this.internalError = internalError;
        this.statusCode = statusCode;
        this.uiMessage = uiMessage;
        this.clientShouldDial = clientShouldDial;
    }

    /**
     * get client should dial flag
     * @return client should dial flag
     */
    public String getClientShouldDial() {
        // Returns the raw string as received, or null if the response did not include it.
        return clientShouldDial;
    }

    /**
     * get debug message
     * @return debug message
     */
    public String getDebugMessage() {
        return debugMessage;
    }

    /**
     * get error category
     * @return error category
     */
    public String getErrorCategory() {
        return errorCategory;
    }

    /**
     * get internal error data
     * @return internal error data
     */
    public String getInternalError() {
        return internalError;
    }

    /**
     * get status code
     * @return status code
     */
    public String getStatusCode() {
        // The status code is held as text, so compare it as a string, not a number.
        return statusCode;
    }

    /**
     * get ui message
     * @return ui message
     */
    public String getUiMessage() {
        return uiMessage;
    }

    /**
     * set client should dial flag
     * @param clientShouldDial client should dial flag
     */
    public void setClientShouldDial(String clientShouldDial) {
        // The only mutator. All other fields stay fixed after construction or deserialization.
        this.clientShouldDial = clientShouldDial;
    }

    @Override
    public String toString() {
        // Prints every field, with null values shown as "null", including debugMessage and
        // internalError.
        return "DialThroughJsonInfo{" +
                "debugMessage=" + debugMessage +
                ", errorCategory=" + errorCategory +
                ", internalError=" + internalError +
                ", statusCode=" + statusCode +
                ", uiMessage=" + uiMessage +
                ", clientShouldDial=" + clientShouldDial +
                '}';
    }
}
