/*
 * Presents bytes spread over several arrays taken from an HS buffer as one KS byte string without
 * copying them. Two parallel tables drive every access: segments holds the arrays, and directory
 * holds each segment's cumulative end offset and its start position within its array. Reads and
 * comparisons use segmentIndex to find the segment for an offset and walk forward from there.
 * Operations with no segmented form build a flat KS copy through toByteString and delegate to it.
 */
package unnamed;

import java.util.Arrays;

public final class SegmentedByteString extends KS {
    public final transient byte[][] segments;
    public final transient int[] directory;

    /**
     * Takes the first byteCount bytes of the buffer in two passes over its linked TS chain: the
     * first counts segments, the second fills the tables. Each segment's byte count is s.c minus
     * s.b.
     */
    public SegmentedByteString(HS buffer, int byteCount) {
        super(null);
        ZS.b(buffer.b, 0, byteCount);

        // Walk through the buffer to count how many segments we'll need.
        int offset = 0;
        int segmentCount = 0;
        for (TS s = buffer.a; offset < byteCount; s = s.f) {
            if (s.c == s.b) {
                throw new AssertionError("s.limit == s.pos"); // Empty segment.
            }
            segmentCount++;
            offset += s.c - s.b;
        }

        // Walk through the buffer again to assign segments and build the directory.
        segments = new byte[segmentCount][];
        // The first half holds running end offsets, the second half start positions. For two
        // segments of 3 and 5 bytes starting at positions 0 and 2, directory is [3, 8, 0, 2].
        directory = new int[segmentCount * 2];
        offset = 0;
        segmentCount = 0;
        for (TS s = buffer.a; offset < byteCount; s = s.f) {
            segments[segmentCount] = s.a;
            offset += s.c - s.b;
            // Clamping makes the last entry, and so v(), equal byteCount even when the final
            // segment holds more.
            if (offset > byteCount) offset = byteCount; // Despite sharing more bytes, only report having up to byteCount.
            directory[segmentCount] = offset;
            directory[segments.length + segmentCount] = s.b;
            s.d = true;
            segmentCount++;
        }
    }

    private Object writeReplace() {
        // Serialize as a plain, unsegmented byte string instead.
        return toByteString();
    }

    @Override
    public String A() {
        return toByteString().A();
    }

    @Override
    public void B(HS buffer) {
        // Appends each slice to the buffer as a new TS over the same array, so no bytes are
        // copied; slice i's length is its end offset minus the previous one. A buffer with no head
        // gets a one-segment ring linked to itself through f and g.
        int s = 0;
        for (int i = 0, count = segments.length; i < count; i++) {
            int pos = directory[count + i];
            int limit = directory[i];

            TS segment = new TS(segments[i], pos, pos + limit - s, true, false);
            if (buffer.a == null) {
                segment.g = segment;
                segment.f = segment;
                buffer.a = segment;
            } else {
                buffer.a.g.c(segment);
            }
            s = limit;
        }
        // s ends at the last running offset, so this adds the total size.
        buffer.b += s;
    }

    /** Returns the index of the segment that contains the byte at {@code pos}. */
    public final int segmentIndex(int pos) {
        // Searches the running ends for pos + 1. With ends [3, 8], pos 2 finds 3 at index 0, and
        // pos 3 misses 4, whose insertion point gives index 1.
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    public final KS toByteString() {
        return new KS(z());
    }

    @Override
    public String a() {
        return toByteString().a();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        return o instanceof KS && ((KS)o).v() == v() && p(0, (KS) o, 0, v());
    }

    @Override
    public int hashCode() {
        // b caches the hash; 0 means not yet computed, so a hash that really is 0 is recomputed on
        // each call.
        int result = this.b;
        if (result != 0) return result;

        result = 1;
        int s = 0;
        for (int i = 0, count = segments.length; i < count; i++) {
            byte[] bytes = segments[i];
            int start = directory[count + i];
            int end = directory[i];

            for (int j = start, max = end - s + start; j < max; j++) {
                result = 31 * result + bytes[j];
            }
            s = end;
        }
        this.b = result;
        return result;
    }

    @Override
    public byte k(int pos) {
        ZS.b(directory[segments.length - 1], pos, 1);
        int i = segmentIndex(pos);
        // With directory [3, 8, 0, 2], pos 5 lies in segment 1, which begins at offset 3 and array
        // position 2, so it reads segments[1][4].
        int segmentOffset = i == 0 ? 0 : directory[i - 1];
        int segmentPos = directory[segments.length + i];
        return segments[i][pos - segmentOffset + segmentPos];
    }

    @Override
    public String l() {
        return toByteString().l();
    }

    @Override
    public KS n() {
        return toByteString().n();
    }

    @Override
    public boolean p(int offset, KS other, int otherOffset, int byteCount) {
        // Out-of-range requests return false rather than throwing.
        if (offset < 0 || offset > v() - byteCount) {
            return false;
        }

        // Go segment-by-segment through 'this'. Note that it's possible for 'other' to be a
        // SegmentedByteString too.
        for (int i = segmentIndex(offset); byteCount > 0; i++) {
            int segmentOffset = i == 0 ? 0 : directory[i - 1];
            // Bytes left in segment i from offset, that is directory[i] minus offset, capped by
            // what still needs comparing.
            int segmentSize = Math.min(byteCount, segmentOffset + directory[i] - segmentOffset - offset);
            int segmentPos = directory[segments.length + i];
            if (!other.q(otherOffset, segments[i], segmentPos + (offset - segmentOffset), segmentSize)) {
                return false;
            }
            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
        }
        return true;
    }

    @Override
    public boolean q(int offset, byte[] other, int otherOffset, int byteCount) {
        // Also rejects ranges that fall outside the other array.
        if (offset < 0 || offset > v() - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }

        // Go segment-by-segment through this.
        for (int i = segmentIndex(offset); byteCount > 0; i++) {
            int segmentOffset = i == 0 ? 0 : directory[i - 1];
            int segmentSize = Math.min(byteCount, segmentOffset + directory[i] - segmentOffset - offset);
            int segmentPos = directory[segments.length + i];
            if (!ZS.a(segments[i], segmentPos + (offset - segmentOffset), other, otherOffset, segmentSize)) {
                return false;
            }
            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
        }
        return true;
    }

    @Override
    public KS s() {
        return toByteString().s();
    }

    @Override
    public String toString() {
        return toByteString().toString();
    }

    @Override
    public KS u() {
        return toByteString().u();
    }

    @Override
    public int v() {
        // The size is the last running end offset.
        return directory[segments.length - 1];
    }

    @Override
    public KS x(int beginIndex, int endIndex) {
        return toByteString().x(beginIndex, endIndex);
    }

    @Override
    public KS y() {
        return toByteString().y();
    }

    @Override
    public byte[] z() {
        // Copies each segment's slice, in order, into one array of the total size.
        byte[] result = new byte[directory[segments.length - 1]];
        int s = 0;
        for (int i = 0, count = segments.length; i < count; i++) {
            int pos = directory[count + i];
            int limit = directory[i];
            System.arraycopy(segments[i], pos, result, s, limit - s);
            s = limit;
        }
        return result;
    }
}
