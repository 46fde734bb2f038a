/*
 * Serializes fields into an Android Parcel in a tagged layout where each field starts with an int
 * header that ORs the caller's headerInfo into the low 16 bits and the payload size into the high
 * 16 bits, or sets the high bits to 0xFFFF and puts the size in a following int. Fixed-size values
 * go through writeHeader with a known size, while variable-size values reserve a size slot with
 * writeHeaderPlaceholder, write the payload, then patch the slot with writeHeaderSize. A whole
 * object is bracketed by beginObjectHeader and endObjectHeader, with every field write for it
 * between the two calls.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class ParcelWriter {
    /**
     * Returns the payload start position that endObjectHeader needs to patch the object's size;
     * the size slot stays zero until then.
     */
    public static int beginObjectHeader(@NonNull Parcel parcel) {
        return writeHeaderPlaceholder(parcel, 20293);
    }

    /**
     * parcelSize must be the exact value beginObjectHeader returned, since the size is written
     * four bytes before it and computed as the current position minus it.
     */
    public static void endObjectHeader(@NonNull Parcel parcel, int parcelSize) {
        writeHeaderSize(parcel, parcelSize);
    }

    /**
     * Booleans are stored as an int 1 or 0, so the header declares 4 bytes.
     */
    public static void writeBoolean(@NonNull Parcel parcel, int headerInfo, boolean value) {
        writeHeader(parcel, headerInfo, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * With a null value and nullSafe false nothing is written and the field is simply absent; with
     * nullSafe true a header with size 0 records an explicit null. Every nullable writer in this
     * class follows the same rule.
     */
    public static void writeBooleanObject(@NonNull Parcel parcel, int headerInfo, @Nullable Boolean value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            writeHeader(parcel, headerInfo, 4);
            parcel.writeInt(value ? 1 : 0);
        }
    }

    /**
     * The Bundle's length is not known beforehand, so the size slot is reserved first and filled
     * in after Parcel.writeBundle returns.
     */
    public static void writeBundle(@NonNull Parcel parcel, int headerInfo, @Nullable Bundle value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            int parcelSize = writeHeaderPlaceholder(parcel, headerInfo);
            parcel.writeBundle(value);
            writeHeaderSize(parcel, parcelSize);
        }
    }

    public static void writeDoubleObject(@NonNull Parcel parcel, int headerInfo, @Nullable Double value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            writeHeader(parcel, headerInfo, 8);
            parcel.writeDouble(value);
        }
    }

    public static void writeFloat(@NonNull Parcel parcel, int headerInfo, float value) {
        writeHeader(parcel, headerInfo, 4);
        parcel.writeFloat(value);
    }

    public static void writeFloatObject(@NonNull Parcel parcel, int headerInfo, @Nullable Float value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            writeHeader(parcel, headerInfo, 4);
            parcel.writeFloat(value);
        }
    }

    public static void writeStrongBinder(@NonNull Parcel parcel, int headerInfo, @Nullable IBinder value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            int parcelSize = writeHeaderPlaceholder(parcel, headerInfo);
            parcel.writeStrongBinder(value);
            writeHeaderSize(parcel, parcelSize);
        }
    }

    public static void writeInt(@NonNull Parcel parcel, int headerInfo, int value) {
        writeHeader(parcel, headerInfo, 4);
        parcel.writeInt(value);
    }

    public static void writeIntegerObject(@NonNull Parcel parcel, int headerInfo, @Nullable Integer value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            writeHeader(parcel, headerInfo, 4);
            parcel.writeInt(value);
        }
    }

    public static void writeLong(@NonNull Parcel parcel, int headerInfo, long value) {
        writeHeader(parcel, headerInfo, 8);
        parcel.writeLong(value);
    }

    public static void writeLongObject(@NonNull Parcel parcel, int headerInfo, @Nullable Long value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            writeHeader(parcel, headerInfo, 8);
            parcel.writeLong(value);
        }
    }

    public static void writeParcel(@NonNull Parcel parcel, int headerInfo, @Nullable Parcel value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            int parcelSize = writeHeaderPlaceholder(parcel, headerInfo);
            // Copies all of value's data, from offset 0 up to its dataSize, as the payload.
            parcel.appendFrom(value, 0, value.dataSize());
            writeHeaderSize(parcel, parcelSize);
        }
    }

    public static void writeParcelable(@NonNull Parcel parcel, int headerInfo, @Nullable Parcelable parcelable, int flags, boolean nullSafe) {
        if (parcelable == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            int parcelSize = writeHeaderPlaceholder(parcel, headerInfo);
            // The payload is whatever writeToParcel writes with the given flags; its length is
            // found afterwards from the data position.
            parcelable.writeToParcel(parcel, flags);
            writeHeaderSize(parcel, parcelSize);
        }
    }

    public static void writeString(@NonNull Parcel parcel, int headerInfo, @Nullable String value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            int parcelSize = writeHeaderPlaceholder(parcel, headerInfo);
            parcel.writeString(value);
            writeHeaderSize(parcel, parcelSize);
        }
    }

    public static void writeStringArray(@NonNull Parcel parcel, int headerInfo, @Nullable String[] value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            int parcelSize = writeHeaderPlaceholder(parcel, headerInfo);
            parcel.writeStringArray(value);
            writeHeaderSize(parcel, parcelSize);
        }
    }

    public static void writeStringList(@NonNull Parcel parcel, int headerInfo, @Nullable List<String> value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            int parcelSize = writeHeaderPlaceholder(parcel, headerInfo);
            parcel.writeStringList(value);
            writeHeaderSize(parcel, parcelSize);
        }
    }

    public static <T extends Parcelable> void writeParcelableArray(@NonNull Parcel parcel, int headerInfo, @Nullable T[] value, int flags, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            int parcelSize = writeHeaderPlaceholder(parcel, headerInfo);
            int length = value.length;
            // Layout is the element count, then for each element either an int 0 for null or a
            // length-prefixed object from writeNestedParcelable.
            parcel.writeInt(length);

            for (int i = 0; i < length; i++) {
                T parcelable = value[i];
                if (parcelable == null) {
                    parcel.writeInt(0);
                } else {
                    writeNestedParcelable(parcel, parcelable, flags);
                }
            }

            writeHeaderSize(parcel, parcelSize);
        }
    }

    public static <T extends Parcelable> void writeParcelableList(@NonNull Parcel parcel, int headerInfo, @Nullable List<T> value, boolean nullSafe) {
        if (value == null) {
            if (nullSafe) {
                writeHeader(parcel, headerInfo, 0);
            }
        } else {
            int parcelSize = writeHeaderPlaceholder(parcel, headerInfo);
            int size = value.size();
            parcel.writeInt(size);

            for (int i = 0; i < size; i++) {
                T parcelable = value.get(i);
                if (parcelable == null) {
                    parcel.writeInt(0);
                } else {
                    // Unlike the array writer, list elements are always written with flags 0.
                    writeNestedParcelable(parcel, parcelable, 0);
                }
            }

            writeHeaderSize(parcel, parcelSize);
        }
    }

    // Writes a header with a zero size placeholder; writeHeaderSize patches it later.
    private static int writeHeaderPlaceholder(@NonNull Parcel parcel, int headerInfo) {
        // Upper 16 bits of 0xFFFF select the form where the size lives in the next int, which
        // starts at zero here.
        parcel.writeInt(headerInfo | 0xFFFF0000);
        parcel.writeInt(0);
        // The returned position is the start of the payload, just past the size slot, so
        // writeHeaderSize finds the slot at this position minus 4.
        return parcel.dataPosition();
    }

    // Writes a presence marker, then the object, then goes back to replace the marker with the object's size.
    private static <T extends Parcelable> void writeNestedParcelable(@NonNull Parcel parcel, @NonNull T parcelable, int flags) {
        int initialDataPosition = parcel.dataPosition();
        parcel.writeInt(1);
        int preWritePosition = parcel.dataPosition();
        parcelable.writeToParcel(parcel, flags);
        int postWritePosition = parcel.dataPosition();
        // Position is reset to the end after patching so the next write appends instead of
        // overwriting the object. Example: marker at 200, object bytes 204 to 236, then 32 is
        // written at 200 and writing resumes at 236.
        parcel.setDataPosition(initialDataPosition);
        parcel.writeInt(postWritePosition - preWritePosition);
        parcel.setDataPosition(postWritePosition);
    }

    private static void writeHeaderSize(@NonNull Parcel parcel, int parcelSize) {
        // Example: a placeholder at 100 fills bytes 100 to 107 and returns 108; after a 20-byte
        // string the position is 128, so 20 is written at 104 and the position returns to 128.
        int finalPos = parcel.dataPosition();
        parcel.setDataPosition(parcelSize - 4);
        parcel.writeInt(finalPos - parcelSize);
        parcel.setDataPosition(finalPos);
    }

    // Small sizes go in the upper 16 bits of the header; larger ones follow in a separate int.
    private static void writeHeader(@NonNull Parcel parcel, int headerInfo, int dataSize) {
        // Sizes of 65535 and up take the two-int form, because 0xFFFF in the upper bits marks that
        // form and an inline size must stay below it.
        if (dataSize >= 65535) {
            parcel.writeInt(headerInfo | 0xFFFF0000);
            parcel.writeInt(dataSize);
        } else {
            // Shift binds tighter than OR, so headerInfo 2 with size 4 gives 0x00040002;
            // headerInfo must fit in 16 bits or it would mix into the size.
            parcel.writeInt(headerInfo | dataSize << 16);
        }
    }
}
