/*
 * Lists the four delivery states that a message can take.
 */
package com.solvidor.messaging.netwotk;

public enum DeliveryStatus {
    UNREAD,
    DELIVERED,
    READ,
    DELETE
}
