/*
 * Describes one account extension through three strings that are set once in the constructor and
 * have no setters; Serializable so the object can be written with Java serialization.
 */
package com.solvidor.vbs.account.network;

import java.io.Serializable;

public class UCaaSAccountExtension implements Serializable {

    private String extension;
    private String deviceKitTypeName;
    private String accountServiceId;

    public UCaaSAccountExtension(final String extensionIn, final String deviceKitTypeNameIn,
                                final String accountServiceIn) {
        extension = extensionIn;
        deviceKitTypeName = deviceKitTypeNameIn;
        // The constructor argument accountServiceIn is stored as the service id returned by
        // getAccountServiceId.
        accountServiceId = accountServiceIn;
    }

    public String getAccountServiceId() {
        return accountServiceId;
    }

    public String getDeviceKitTypeName() {
        return deviceKitTypeName;
    }

    public String getExtension() {
        return extension;
    }

}
