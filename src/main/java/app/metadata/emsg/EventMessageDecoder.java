/*
 * Turns a raw buffer into ExoPlayer Metadata holding one EventMessage. decode wraps the bytes up
 * to the buffer's limit in a reader, and parseEventMessage then reads the fields in a fixed order.
 */
package app.metadata.emsg;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;

import n8.ContactNumbersLoader;

import q7.BaseMetadataDecoder;
import q7.InputBuffer;

/**
 * Decodes Event Message metadata from its binary format.
 */
public final class EventMessageDecoder extends BaseMetadataDecoder {

    @Override
    protected Metadata decode(InputBuffer inputBuffer, ByteBuffer buffer) {
        // buffer.array() requires an array-backed buffer; bytes past limit are ignored.
        ContactNumbersLoader emsgData = new ContactNumbersLoader(buffer.array(), buffer.limit());
        return new Metadata(parseEventMessage(emsgData));
    }

    /**
     * The read order is scheme id string, value string, duration long, id long, and then the
     * remaining payload. Reordering these reads would shift every later field.
     */
    public EventMessage parseEventMessage(ContactNumbersLoader emsgData) {
        String schemeIdUri = com.google.android.exoplayer2.util.a_2.e(emsgData.readNullTerminatedString());
        String value = com.google.android.exoplayer2.util.a_2.e(emsgData.readNullTerminatedString());
        long durationMs = emsgData.readLong();
        long id = emsgData.readLong();
        // Copies from the current position to the limit; after two 8-byte longs, that is all the
        // bytes left.
        byte[] messageData =
                Arrays.copyOfRange(emsgData.getData(), emsgData.getPosition(), emsgData.getLimit());
        return new EventMessage(schemeIdUri, value, durationMs, id, messageData);
    }
}
