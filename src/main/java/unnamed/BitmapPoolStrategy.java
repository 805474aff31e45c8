package unnamed;

import android.graphics.Bitmap;

/**
 * A strategy to store and retrieve reusable bitmaps.
 */
public interface BitmapPoolStrategy {
    /**
     * Stores a bitmap so that later get or takeAny calls can return it.
     */
    void put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config config);

    Bitmap takeAny();

    int getSize(Bitmap bitmap);

    String describeBitmap(Bitmap bitmap);

    String describeKey(int width, int height, Bitmap.Config config);
}
