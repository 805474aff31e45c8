/*
 * Bitmap pool that keeps nothing. Both getters allocate a new bitmap of the requested size and
 * config, handing a bitmap back recycles it at once, and the other hooks do nothing.
 */
package unnamed;

import android.graphics.Bitmap;

public class PlatformBitmapPool
  implements x9
{
  @Override
  public void b() {}
  
  @Override
  public Bitmap d(int width, int height, Bitmap.Config config)
  {
    return Bitmap.createBitmap(width, height, config);
  }
  
  @Override
  public Bitmap e(int width, int height, Bitmap.Config config)
  {
    return d(width, height, config);
  }
  
  @Override
  public void c(Bitmap bitmap)
  {
    bitmap.recycle();
  }
  
  @Override
  public void a(int level) {}
}
