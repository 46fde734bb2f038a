/*
 * File name and size nested in MetaData; Gson writes the size as a string under the key data_size.
 */
package com.solvidor.messaging.netwotk.Attachments;

@lombok.Getter
@lombok.ToString
public class Info {
    private final String name;
    private final String data_size;

    public Info( String name
                ,String data_size) {
        this.name = name;
        this.data_size = data_size;
    }
}
