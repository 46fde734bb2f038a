package com.solvidor.timetocall.settings.nmac.network;

import java.io.Serializable;

/**
 * One of the account's phone numbers (account/{accountId}/phoneNumbers), offered as a caller id.
 */
public class UCaaSPhoneNumber implements Serializable {
    private int id;
    private String phoneNumber;

    public UCaaSPhoneNumber(int id, String phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
    }

    public int getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
