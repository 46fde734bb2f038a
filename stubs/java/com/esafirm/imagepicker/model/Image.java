// Stand-in for the esafirm image picker's picked-image model (not served here). Called members only.
package com.esafirm.imagepicker.model;

import android.net.Uri;

public class Image {
    private final long id;
    private final String name;
    private final String path;

    public Image(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return path.startsWith("/") ? Uri.fromFile(new java.io.File(path)) : Uri.parse(path);
    }
}
