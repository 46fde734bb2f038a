/*
 * Immutable record of one media store row that can be passed through Parcels. writeToParcel and
 * the Parcel constructor must keep the same field order (rowId, uri string, mimeType, dateTaken,
 * dateModified, orientation, type name), because a Parcel is read back positionally. The URI and
 * the enum travel as strings and are rebuilt with Uri.parse and valueOf.
 */
package com.solvidor.timetocall.messaging.attachments.gallery;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaStoreData implements Parcelable {

    public final long rowId;
    public final Uri uri;
    public final String mimeType;
    public final long dateModified;
    public final int orientation;
    public final MediaType2 type;
    public final long dateTaken;


    /**
     * Reads in exactly the order written; valueOf throws IllegalArgumentException for a name other
     * than VIDEO or IMAGE.
     */
    MediaStoreData(Parcel in) {
        rowId = in.readLong();
        uri = Uri.parse(in.readString());
        mimeType = in.readString();
        dateTaken = in.readLong();
        dateModified = in.readLong();
        orientation = in.readInt();
        type = MediaType2.valueOf(in.readString());
    }

    @Override
    public String toString() {
        return "MediaStoreData{" +
                "rowId=" + rowId +
                ", uri=" + uri +
                ", mimeType='" + mimeType + '\'' +
                ", dateModified=" + dateModified +
                ", orientation=" + orientation +
                ", type=" + type +
                ", dateTaken=" + dateTaken +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rowId);
        dest.writeString(uri.toString());
        dest.writeString(mimeType);
        dest.writeLong(dateTaken);
        dest.writeLong(dateModified);
        dest.writeInt(orientation);
        // The enum is written by name, so renaming a constant breaks reading parcels written with
        // the old name.
        dest.writeString(type.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaStoreData> CREATOR = new Creator<MediaStoreData>() {
        @Override
        public MediaStoreData createFromParcel(Parcel in) {
            return new MediaStoreData(in);
        }

        @Override
        public MediaStoreData[] newArray(int size) {
            return new MediaStoreData[size];
        }
    };

    public enum MediaType2 {
        VIDEO,
        IMAGE
    }
}
