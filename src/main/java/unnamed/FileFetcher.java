/*
 * Wraps an already available File as a direct resource.
 */
package unnamed;

import java.io.File;

public class FileFetcher extends DirectResource<File> {

    public FileFetcher(File cachedImage) {
        super(cachedImage);
    }
}
