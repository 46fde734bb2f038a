/*
 * Request payload carrying an extension number with a device type fixed at "mobile".
 */
package com.solvidor.vbs.account.network;

public class DeviceInfoRequestBody {
    public final String type = "mobile";
    public String extensionNumber;

    public DeviceInfoRequestBody(final String extensionNumberIn) {
        extensionNumber = extensionNumberIn;
    }
}
