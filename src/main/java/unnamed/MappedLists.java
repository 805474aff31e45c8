/*
 * Holds a map from cache keys to lists of entries; close does nothing and leaves the map as it is.
 */
package unnamed;

import java.io.Closeable;
import java.util.List;
import java.util.Map;

public class MappedLists
  implements Closeable
{
  public Map<CacheKey, List<ResourceEntry>> entries;
  
  @Override
  public void close() {}
}
