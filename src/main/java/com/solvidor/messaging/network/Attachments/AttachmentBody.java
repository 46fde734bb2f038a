/*
 * Builds the JSON metadata string that goes with an attachment, along with a thumbnail string.
 * Both constructors wrap a file name and size in Info, pair it with the type's integer code in
 * MetaData, and serialise it once through a shared Gson instance. The path-based constructor also
 * logs the path and type first. The JSON string is what gets stored, and getParsedMetaData
 * rebuilds an object from it on demand.
 */
package com.solvidor.messaging.network.Attachments;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.solvidor.messaging.attachments.eAttachmentType;

import logging.Logger;
import app.logging.Logger2;

import java.io.File;
import java.util.Locale;

public class AttachmentBody {
    private static transient final Gson GSON = new Gson();
    private final String thumbnail;
    private final String metadata;

    public AttachmentBody(@NonNull String completePathName, @NonNull eAttachmentType type, @NonNull String thumbnail) {
        Logger2.getInstance().log(Logger.LogCategory.MESSAGES,
                String.format(Locale.US, "AttachmentBody() completePathName: %s, type: %s", completePathName, type));
        File file = new File(completePathName);
        // Only the last path segment is kept as the name; File.length() returns 0 for a missing
        // file, so a bad path gives size "0" rather than an exception.
        this.metadata = GSON.toJson(new MetaData(new Info(file.getName(), String.valueOf(file.length())), type.getType()));
        this.thumbnail = thumbnail;
    }

    public AttachmentBody(@NonNull String name, @NonNull long fileSize, @NonNull eAttachmentType type, @NonNull String thumbnail) {
        this.metadata = GSON.toJson(new MetaData(new Info(name, String.valueOf(fileSize)), type.getType()));
        this.thumbnail = thumbnail;
    }


    public String getMetadata() {
        return this.metadata;
    }

    public MetaData getParsedMetaData() {
        // Parses the stored JSON again on every call, so each caller gets a fresh MetaData; no
        // parsed copy is cached.
        return GSON.fromJson(this.metadata, MetaData.class);
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    @Override
    public String toString() {
        return "AttachmentBody(thumbnail=" + this.getThumbnail() + ", metadata=" + this.getMetadata() + ")";
    }
}
