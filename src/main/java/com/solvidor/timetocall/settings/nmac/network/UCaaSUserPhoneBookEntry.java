package com.solvidor.timetocall.settings.nmac.network;

import java.io.Serializable;

/**
 * An entry of the user's phone book (user/{userid}/phonebook); new ones are posted as
 * UCaaSUserPhoneBookEntry2.
 */
public class UCaaSUserPhoneBookEntry implements Serializable {
    public String Name;
    public String PhoneNumber;

    public UCaaSUserPhoneBookEntry(String aName, String aPhoneNumber) {
        this.Name = aName;
        this.PhoneNumber = aPhoneNumber;
    }

    public String getName() {
        return Name;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }
}
