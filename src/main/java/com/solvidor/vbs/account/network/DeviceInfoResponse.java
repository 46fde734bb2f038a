/*
 * Holds SIP credentials returned for a device; toString prints "****" in place of a non-null
 * password and null when it is absent.
 */
package com.solvidor.vbs.account.network;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class DeviceInfoResponse implements Serializable {
    public String sipId;
    public String sipPassword;
    public String sipProxy;
    @NonNull
    @Override
    public String toString() {
        return String.format("sipId=%s sipPassword=%s sipProxy=%s", sipId, sipPassword == null ? null : "****", sipProxy);
    }
}
