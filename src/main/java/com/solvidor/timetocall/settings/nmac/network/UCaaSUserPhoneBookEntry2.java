/*
 * Phonebook record sent as the body of the post call, with public Name and PhoneNumber fields. The
 * second constructor fills both from a UCaaSUserPhoneBookEntry.
 */
package com.solvidor.timetocall.settings.nmac.network;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class UCaaSUserPhoneBookEntry2 implements Serializable {
    public String Name;
    public String PhoneNumber;

    public UCaaSUserPhoneBookEntry2 (String aName, String aPhoneNumber){
        this.Name = aName;
        this.PhoneNumber = aPhoneNumber;
    }

    public UCaaSUserPhoneBookEntry2 (@NonNull UCaaSUserPhoneBookEntry user) {
        this.Name = user.getName();
        this.PhoneNumber = user.getPhoneNumber();
    }
}
