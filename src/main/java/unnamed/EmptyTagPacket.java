/*
 * Packet with no payload under the tag "tsas": it encodes to an empty buffer, decodes nothing, and
 * all instances of this exact class are equal, sharing a constant hash.
 */
package unnamed;

import java.nio.ByteBuffer;

public class EmptyTagPacket extends Packet {
    @Override
    public ByteBuffer toBuffer() {
        return ByteBuffer.allocate(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || EmptyTagPacket.class != o.getClass()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 41;
        return result;
    }

    @Override
    public void decode(ByteBuffer buffer) {
    }

    @Override
    public String getTag() {
        return "tsas";
    }
}
