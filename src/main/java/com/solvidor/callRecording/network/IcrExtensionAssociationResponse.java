/*
 * Response body of the extension association request: an array of pairs, each linking an extension
 * account service id to an ICR account service id.
 */
package com.solvidor.callRecording.network;

public class IcrExtensionAssociationResponse {

    public Mapping[] icrMapping;

    public class Mapping {
        public String extensionAccountServiceId;
        public String icrAccountServiceId;
    }
}
