/*
 * Keeps the raw body of a descriptor as a buffer slice limited to getSizeOfInstance bytes.
 */
package descriptors;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class UnknownDescriptor extends BaseDescriptor {
    private static Logger log = Logger.getLogger(UnknownDescriptor.class.getName());
    private ByteBuffer data;

    /**
     * The slice starts at bb's position and shares its content; bb's own position does not move.
     */
    @Override
    public void parse(ByteBuffer bb) throws IOException {
        // limit is called through Buffer so the call binds to Buffer.limit(int)
        data = (ByteBuffer) ((Buffer) bb.slice()).limit(getSizeOfInstance());
    }

    @Override
    public String toString() {
        return "UnknownDescriptor{" +
                "tag=" + tag +
                ", sizeOfInstance=" + sizeOfInstance +
                ", data=" + data +
                '}';
    }
}
