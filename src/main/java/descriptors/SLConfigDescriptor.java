/*
 * A descriptor with tag 0x6 that holds one predefined value; parse reads it as a single byte, and
 * toBuffer writes it back as a three-byte record. Equality and hash use only that value.
 */
package descriptors;

import java.io.IOException;
import java.nio.ByteBuffer;

import mp4.BufferReader;
import mp4.BufferWriter;

@DescriptorTag(tags = 0x6)
public class SLConfigDescriptor extends BaseDescriptor {
    
    int predefined;

    @Override
    public void parse(ByteBuffer bb) throws IOException {
        predefined = BufferReader.readUInt8(bb);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SLConfigDescriptor.class != o.getClass()) return false;

        SLConfigDescriptor that = (SLConfigDescriptor) o;

        if (predefined != that.predefined) return false;

        return true;
    }


    /**
     * The literal 6 matches the 0x6 annotation tag, and the body length of 1 makes the record
     * three bytes, which getSize reports; a change to the body must change both.
     */
    public ByteBuffer toBuffer() {
        // tag, size of the body, predefined value
        ByteBuffer slConfig = ByteBuffer.allocate(3);
        BufferWriter.writeUInt8(slConfig,6);
        BufferWriter.writeUInt8(slConfig,1);
        BufferWriter.writeUInt8(slConfig,predefined);
        return slConfig;
    }

    public void setPredefined(int value) {
        this.predefined = value;
    }


    @Override
    public int hashCode() {
        return predefined;
    }

    @Override
    public String toString() {
        return "SLConfigDescriptor{" +
                "predefined=" + predefined +
                '}';
    }


    public int getSize() {
        return 3;
    }
}
