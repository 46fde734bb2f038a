package com.solvidor.messaging;

/**
 * DON'T EDIT, DON'T USE!!
 */
public enum LegacyMessagingFeatures {
    /**
     * Supports sending and receiving SMS messages
     */
    SmsOnly,
    /**
     * Supports receiving and sending attachments
     */
    ImageAttachment
}
