package unnamed;

import java.io.UnsupportedEncodingException;

public final class Base64 {
    /**
     * The index is the 6-bit value: 0 is 'A' and 63 is '/'.
     */
    public static final byte[] STANDARD_ALPHABET = new byte[]{
            (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G',
            (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N',
            (byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U',
            (byte) 'V',
            (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c',
            (byte) 'd',
            (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k',
            (byte) 'l',
            (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's',
            (byte) 't',
            (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0',
            (byte) '1',
            (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8',
            (byte) '9',
            (byte) '+', (byte) '/'};

    /**
     * Accepts both the standard and URL-safe alphabets ('-' and '_' decode as 62 and 63) and skips
     * whitespace anywhere. Returns null for any other character, including '=' before the end, or
     * for a single leftover character. A null string throws NullPointerException.
     */
    public static byte[] decode(String encoded) {
        // Get the normal input length
        int encodedLength = encoded.length();

        // Trim off any padding from the end
        while (encodedLength > 0) {
            char c = encoded.charAt(encodedLength - 1);
            // Only trailing padding and whitespace are trimmed here.
            if (c == '=' || c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                --encodedLength;
            } else {
                break;
            }
        }

        // Allocate space for the output
        int outLen = (int) (encodedLength * 6L / 8L);
        // Upper bound at 6 bits per character, e.g. 6 characters give 36 bits, so 4 bytes.
        // Whitespace inside the text makes it larger than needed, and the result is trimmed at the
        // end.
        byte[] out = new byte[outLen];

        int inCharCount = 0;

        // Temporary place to hold the Base64 bytes
        int accumulator = 0;

        int outCount = 0;

        for (int i = 0; i < encodedLength; i++) {
            // Decode it
            int decodedByte = encoded.charAt(i);
            if (decodedByte >= 'A' && decodedByte <= 'Z') {
                // Decode 'A' - 'Z' as 0 - 25
                decodedByte -= 'A';
            } else if (decodedByte >= 'a' && decodedByte <= 'z') {
                // Decode 'a' - 'z' as 26 - 51
                decodedByte -= 'a' - 26;
            } else if (decodedByte >= '0' && decodedByte <= '9') {
                // Decode '0' - '9' as 52 - 61
                decodedByte -= '0' - 52;
            } else if (decodedByte == '+' || decodedByte == '-') {
                // Decode '+' as 62
                decodedByte = 62;
            } else if (decodedByte == '/' || decodedByte == '_') {
                // Decode '/' as 63
                decodedByte = 63;
            } else if (decodedByte != '\n' && decodedByte != '\r' && decodedByte != ' ' && decodedByte != '\t') {
                // There's an error decoding this byte
                return null;
            } else {
                continue;
            }

            // Put the 6 bits on the accumulator
            accumulator = (accumulator << 6) | decodedByte;

            ++inCharCount;

            // The accumulator keeps growing past 24 bits. The byte casts keep only the low 8 bits
            // of each shift, so older bits never reach the output.
            if ((inCharCount % 4) == 0) {
                // Put the top 8 bits on the right end of the 24 bits
                out[outCount++] = (byte) (accumulator >> 16);

                out[outCount++] = (byte) (accumulator >> 8);
                out[outCount++] = (byte) accumulator;
            }
        }

        // There's 1 left over byte
        if ((inCharCount % 4) == 1) {
            // One character holds only 6 bits, not a whole byte.
            return null;
        } else if ((inCharCount % 4) == 2) {
            // There's 2 left over bytes
            // 12 bits, we need 16 bits
            accumulator = accumulator << 12;
            // Two characters give 12 bits. Shifted by 12, they sit at bits 12 to 23, so bits 16 to
            // 23 form the byte and the low 4 bits are dropped.
            out[outCount++] = (byte) (accumulator >> 16);
        } else if ((inCharCount % 4) == 3) {
            // There's 3 left over bytes
            // 18 bits, we need 24 bits
            accumulator = accumulator << 6;
            out[outCount++] = (byte) (accumulator >> 16);
            out[outCount++] = (byte) (accumulator >> 8);
        }

        // Return the output

        if (outCount == outLen) {
            // When there is no inner whitespace the count matches, and no copy is made.
            return out;
        }

        byte[] ret = new byte[outCount];
        System.arraycopy(out, 0, ret, 0, outCount);
        return ret;
    }

    public static String encode(byte[] in) {
        return encodeWithAlphabet(in, STANDARD_ALPHABET);
    }

    /**
     * Output is 4 characters per started group of 3 bytes, e.g. 4 bytes give 8 characters, and
     * empty input gives "". alphabet must have at least 64 entries.
     */
    public static String encodeWithAlphabet(byte[] in, byte[] alphabet) {
        // 24-bits to 32-bits
        byte[] out = new byte[((in.length + 2) / 3) * 4];

        // Input index
        int i;

        // Input length
        int inLength = in.length;

        // Output index
        int o = 0;

        // Input index
        i = 0;

        // Whilst we have more than 2 bytes left
        while (i < inLength - inLength % 3) {
            // Masking with 0xff stops negative bytes from sign-extending before the shift.
            out[o++] = alphabet[(0xff & in[i]) >> 2];
            out[o++] = alphabet[((0x3 & in[i]) << 4) | ((0xff & in[i + 1]) >> 4)];
            out[o++] = alphabet[((0xf & in[i + 1]) << 2) | ((0xff & in[i + 2]) >> 6)];
            out[o++] = alphabet[0x3f & in[i + 2]];
            i += 3;
        }

        // There is still one left
        if (inLength % 3 == 1) {
            out[o++] = alphabet[(0xff & in[i]) >> 2];
            // Leftover bits are zero-filled, and '=' pads the group to 4 characters.
            out[o++] = alphabet[(0x3 & in[i]) << 4];
            out[o++] = (byte) '=';
            out[o++] = (byte) '=';
        } else if (inLength % 3 == 2) {
            // There is still two left
            out[o++] = alphabet[(0xff & in[i]) >> 2];
            out[o++] = alphabet[((0x3 & in[i]) << 4) | ((0xff & in[i + 1]) >> 4)];
            out[o++] = alphabet[((0xf & in[i + 1]) << 2)];
            out[o++] = (byte) '=';
        }

        try {
            // Every Java platform supports US-ASCII, so the catch is never reached in practice.
            String ret = new String(out, "US-ASCII");
            return ret;
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
