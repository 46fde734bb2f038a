/*
 * A descriptor with tag 0x14 whose body is one value read by BufferReader.readUInt8; equality and
 * hash depend only on that value, and toString prints it in hex.
 */
package descriptors;

import java.io.IOException;
import java.nio.ByteBuffer;

import mp4.BufferReader;

@DescriptorTag(tags = 0x14)
public class ProfileLevelIndicationDescriptor extends BaseDescriptor {
    int profileLevelIndicationIndex;
    @Override
    public void parse(ByteBuffer bb) throws IOException {
        // Reads one byte at the buffer's current position; any further body bytes are not read
        // here.
        profileLevelIndicationIndex = BufferReader.readUInt8(bb);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ProfileLevelIndicationDescriptor.class != o.getClass()) return false;

        ProfileLevelIndicationDescriptor that = (ProfileLevelIndicationDescriptor) o;

        if (profileLevelIndicationIndex != that.profileLevelIndicationIndex) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return profileLevelIndicationIndex;
    }

    @Override
    public String toString() {
        return "ProfileLevelIndicationDescriptor{" +
                "profileLevelIndicationIndex=" + Integer.toHexString(profileLevelIndicationIndex) +
                '}';
    }
}
