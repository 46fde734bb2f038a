/*
 * Stand-in for the esafirm image picker's picked-image model (com.esafirm.imagepicker.model.Image; the
 * library is not served): an image the gallery returned, by its file path and content uri.
 */
package com.esafirm.imagepicker.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable
{
    private final String path;
    private final Uri uri;

    public Image(String path, Uri uri)
    {
        this.path = path;
        this.uri = uri;
    }

    public Image(long id, String name, String path)
    {
        this(path, path.startsWith("/") ? Uri.fromFile(new java.io.File(path)) : Uri.parse(path));
    }

    public String getPath()
    {
        return path;
    }

    public Uri getUri()
    {
        return uri;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>()
    {
        @Override
        public Image createFromParcel(Parcel in)
        {
            return new Image(in.readString(), in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public Image[] newArray(int size)
        {
            return new Image[size];
        }
    };
}
