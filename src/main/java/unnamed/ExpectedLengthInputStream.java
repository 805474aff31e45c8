/*
 * Wraps a stream and counts the bytes read. If end of stream arrives before expectedLength bytes,
 * it throws an IOException instead of returning -1. Every read path goes through countBytes, which
 * adds non-negative results and checks for early end of stream on -1.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExpectedLengthInputStream extends FilterInputStream {
    public final long expectedLength;
    public int bytesRead;

    public static InputStream wrap(InputStream other, long expectedLength) {
        return new ExpectedLengthInputStream(other, expectedLength);
    }

    public ExpectedLengthInputStream(InputStream in, long expectedLength) {
        super(in);
        this.expectedLength = expectedLength;
    }

    public final int countBytes(int numBytes) throws IOException {
        // For example, with 100 expected, a -1 after 60 bytes throws "expected: 100, but read:
        // 60"; reads of 0 add nothing.
        if (numBytes >= 0) {
            bytesRead += numBytes;
        } else if (expectedLength - bytesRead > 0) {
            throw new IOException("Failed to read all expected data"
                    + ", expected: " + expectedLength
                    + ", but read: " + bytesRead);
        }
        return numBytes;
    }

    @Override
    public synchronized int available() throws IOException {
        long available = expectedLength - bytesRead;
        if (available > 0) {
            // With 100 expected, 40 read and 10 available underneath, this reports 60.
            return (int) Math.max(available, in.available());
        } else {
            return in.available();
        }
    }

    @Override
    public synchronized int read() throws IOException {
        int result = super.read();
        // A single-byte result is turned into a count of 1, or into -1 at end of stream.
        countBytes(result >= 0 ? 1 : -1);
        return result;
    }

    @Override
    public int read(byte buffer[]) throws IOException {
        // The array form goes through the counted three-argument read.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte buffer[], int offset, int length) throws IOException {
        return countBytes(super.read(buffer, offset, length));
    }
}
