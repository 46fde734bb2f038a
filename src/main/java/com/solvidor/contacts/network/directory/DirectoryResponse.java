/*
 * Holds one page of the address book read by the directory call: a cursor, the contacts returned
 * and the entries listed as deletions. Lombok's @Data gives each class getters, setters, equals,
 * hashCode and toString. The nested Contact, Address and MailingAddress types therefore need no
 * hand-written accessors.
 */
package com.solvidor.contacts.network.directory;

import java.util.Arrays;
import java.util.Map;

import lombok.Data;

@Data
public class DirectoryResponse {

    // Instance variables
    private String cursor;
    private Contact[] contacts;
    private String[] deletions;

    @Data
    public static class Contact {

        // Instance variables
        private String displayName;
        private String firstName;
        private String lastName;
        private String organization;
        private String cuid;
        /**
         * A contact may hold several addresses, each with a type and a value plus an e164Value
         * alongside it.
         */
        private Address[] addresses;
        private MailingAddress[] mailingAddresses;
        private String title;
        private String[] labels;
        /**
         * Free-form string pairs; nothing in this code fixes which keys appear.
         */
        private Map<String, String> profile;

    }

    @Data
    public static class Address {

        // Instance variables
        private String type;
        private String value;
        private String desc;
        private String userKey;
        private String e164Value;

    }

    @Data
    public static class MailingAddress {

        // Instance variables
        private String desc;
        private String street1;
        private String street2;
        private String city;
        private String state;
        private String zipCode;
        private String country;

    }

}
