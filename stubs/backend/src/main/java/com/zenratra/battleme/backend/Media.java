// Stand-in for the app's REST backend: the audio and images it serves are made here in code (a short
// WAV beat per seeded beat, flat PNG placeholders), and the MD5 the app checks beat files against.
package com.zenratra.battleme.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import javax.imageio.ImageIO;

final class Media {
    private static final int RATE = 22050;

    private Media() {
    }

    /** A mono 16-bit WAV of `bars` 4/4 bars at `bpm`: kick on 1 and 3, snare on 2 and 4, eighth hats, a bass note. */
    static byte[] beat(int bpm, double rootHz, int bars, long seed) {
        int beatLen = RATE * 60 / bpm;
        int n = beatLen * 4 * bars;
        double[] s = new double[n];
        Random noise = new Random(seed);
        for (int b = 0; b < 4 * bars; b++) {
            int at = b * beatLen;
            for (int i = 0; i < beatLen && at + i < n; i++) {
                double t = (double) i / RATE;
                double v = 0.35 * Math.sin(2 * Math.PI * rootHz * (b % 8 < 4 ? 1 : 1.5) * t) * Math.exp(-3 * t);
                if (b % 2 == 0) v += 0.8 * Math.sin(2 * Math.PI * (50 + 70 * Math.exp(-30 * t)) * t) * Math.exp(-8 * t);
                else v += 0.45 * (noise.nextDouble() * 2 - 1) * Math.exp(-18 * t);
                int half = beatLen / 2;
                double th = (double) (i % half) / RATE;
                v += 0.12 * (noise.nextDouble() * 2 - 1) * Math.exp(-60 * th);
                s[at + i] += v;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + 2 * n);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + 2 * n, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, RATE, 4); le(out, RATE * 2, 4); le(out, 2, 2); le(out, 16, 2);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, 2 * n, 4);
        for (double v : s) le(out, (int) Math.round(Math.max(-1, Math.min(1, v * 0.7)) * 32767), 2);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    /** A square PNG in one colour with a darker diagonal band, as placeholder cover or banner. */
    static byte[] png(int rgb, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int dark = (rgb >> 1) & 0x7f7f7f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) img.setRGB(x, y, Math.abs(x - y) < size / 8 ? dark : rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Lower-case hex MD5, 32 digits, as the app computes it for downloaded beats. */
    static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%32s", new BigInteger(1, d).toString(16)).replace(' ', '0');
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
