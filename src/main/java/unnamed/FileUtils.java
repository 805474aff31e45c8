/*
 * Static helpers for copying streams and files, emptying a directory, reading a file extension,
 * measuring free storage and creating a hidden marker file on external storage. copyFile opens the
 * source and hands it to writeStreamToFile, which takes ownership of the stream, closes it and
 * moves the bytes with copyStream. Both copy paths treat an existing destination as success and
 * never overwrite it. createLegacyFile builds its path through getLegacyFile, and the only shared
 * field is a regular expression set once by the static block.
 */
package unnamed;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Regex character class that matches any single listed character, assigned in the static block
     * below.
     */
    public static String ILLEGAL_CHARS;

    public FileUtils() {
    }

    /**
     * Deletes only the direct entries of dir and ignores each result, so a subdirectory that still
     * has contents stays in place. A null, missing or non-directory argument does nothing.
     */
    public static void clearDirectory(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the directory cannot be read.
            if (files != null) {
                int len = files.length;

                for(int idx = 0; idx < len; ++idx) {
                    File file = files[idx];
                    file.delete();
                }
            }
        }

    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[4096];

        // Writes only the n bytes the last read produced. A 5000-byte stream gives 4096 and then
        // 904. Neither stream is closed here.
        for(int n = 0; (n = is.read(buf)) != -1; os.write(buf, 0, n)) {
        }

    }

    public static boolean copyFile(File from, File destFile) {
        InputStream is = null;

        boolean result;
        try {
            // An existing destination returns true without copying, even if its contents differ
            // from the source.
            if (!destFile.exists()) {
                is = new FileInputStream(from);
                result = writeStreamToFile(is, destFile);
                return result;
            }

            result = true;
        } catch (Exception e) {
            result = false;
            return result;
        } finally {
            // writeStreamToFile also closes this stream in its own finally block.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                    ;
                }
            }

        }
        return result;
    }

    /**
     * Returns false for a null source. Otherwise it always closes source, even when destFile
     * already exists and nothing is written.
     */
    public static boolean writeStreamToFile(InputStream source, File destFile) {
        if (source == null) {
            return false;
        } else {
            OutputStream os = null;

            boolean result;
            try {
                if (!destFile.exists()) {
                    File destDir = destFile.getParentFile();
                    if (destDir != null) {
                        // The mkdirs result is ignored. If the directory is still missing,
                        // FileOutputStream throws and the catch block returns false.
                        destDir.mkdirs();
                    }
                    os = new FileOutputStream(destFile);
                    copyStream(source, os);
                    os.flush();
                }

                result = true;
                return result;
            } catch (Exception e) {
                Logger.d(e, "Error copyFile");
                // Removes the partial output. A later call would otherwise see the file and report
                // success.
                destFile.delete();
                result = false;
            } finally {
                try {
                    source.close();
                } catch (IOException ignored) {
                    ;
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                        ;
                    }
                }

            }

            return result;
        }
    }

    /**
     * size counts the dot, so only extensions of 1 to 6 characters are kept. For "clip.webm", i=4,
     * len=9 and size=5, giving "webm". "name" and "a." both fall back to "mp4".
     */
    public static String getFileExtension(String string) {
        int i = string.lastIndexOf(".");
        int len = string.length();
        int size = len - i;
        if (i == -1 || size < 2 || size > 7) {
            string = "mp4";
        } else {
            string = string.substring(i + 1, len);
        }
        return string;
    }

    /**
     * True if the marker already exists or was just created. createNewFile throws when
     * Android/data is missing, which leaves false.
     */
    public static boolean createLegacyFile() {
        boolean ret = false;
        File legacyFile = getLegacyFile();
        if (legacyFile.exists()) {
            ret = true;
        } else {
            try {
                ret = legacyFile.createNewFile();
                Logger.e("legacy file just created %s", legacyFile.getAbsolutePath());
            } catch (Exception e) {
                Logger.d(e, "create Legacy file error");
            }
        }

        return ret;
    }

    /**
     * Returns -1 when StatFs rejects the path. The cast to long comes before the multiply:
     * 1,000,000 blocks of 4096 bytes is 4,096,000,000, which would overflow an int.
     */
    public static long getAvailableSpace(String path) {
        long result = -1L;

        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT < 18) {
                int block_size = stat.getBlockSize();
                result = (long) stat.getAvailableBlocks() * block_size;
            } else {
                result = stat.getAvailableBytes();
            }
        } catch (Exception ignored) {
            ;
        }

        return result;
    }

    /**
     * Dot-prefixed file directly under Android/data on external storage. Nothing is created here.
     */
    public static File getLegacyFile() {
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/", ".blegacym");
    }

    static {
        // Inside the class, the doubled backslashes escape the square brackets.
        ILLEGAL_CHARS = "[|!?*<\":,;)(>+\\[\\]/']";
    }
}
