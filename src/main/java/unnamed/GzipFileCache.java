/*
 * File-backed cache storage whose entries are written gzip-compressed. It hands its setup straight
 * to FileStorage and only replaces how the output stream for a cache file is opened.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipFileCache extends FileStorage {
  public GzipFileCache(
      Context context,
      File folder,
      String folder_name,
      String extension) throws IOException {
    super(
        context, folder, folder_name, extension);
  }

  @Override
  public OutputStream openOutputStream(File cacheFile) {
    try {
      return new GZIPOutputStream(
          new FileOutputStream(cacheFile));
    } catch (Throwable ex) {
      // Any failure, including the checked IOException from opening the file, is rethrown
      // unchanged; the outer throw exists only so the compiler sees the method end.
      throw sneakyThrow(ex);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
