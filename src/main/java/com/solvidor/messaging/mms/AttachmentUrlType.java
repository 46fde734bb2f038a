package com.solvidor.messaging.mms;

import ac.c_2;

/**
 * toString in DownloadAttachmentRequest writes name(), so each constant name must equal its
 * annotation value.
 */
public enum AttachmentUrlType {
    @c_2("thumbnail")
    thumbnail,
    @c_2("original")
    original
}
