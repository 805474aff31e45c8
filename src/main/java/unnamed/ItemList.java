/*
 * Closeable holder of a public ResourceEntry list; close does nothing.
 */
package unnamed;

import java.io.Closeable;
import java.util.List;

public class ItemList implements Closeable
  {
    public List<ResourceEntry> items;

    @Override
    public void close()
      {
      }
  }
