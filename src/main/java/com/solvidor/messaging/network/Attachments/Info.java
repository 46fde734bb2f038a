/*
 * Pairs a file name with its size in bytes, stored as a decimal string. AttachmentBody fills it
 * with String.valueOf of a long, so a 2048-byte file gives "2048".
 */
package com.solvidor.messaging.network.Attachments;

public class Info {

    private final String name;
    private final String data_size;

    public Info(String name, String data_size) {
        this.name = name;
        this.data_size = data_size;
    }

    public String getData_size() {
        return this.data_size;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return "Info(name=" + this.getName() + ", data_size=" + this.getData_size() + ")";
    }
}
