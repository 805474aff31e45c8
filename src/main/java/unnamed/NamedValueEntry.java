/*
 * Immutable ValueEntry whose key, type and name are fixed at construction. Reading a value from a
 * container goes through the function returned by the inherited getAccessor.
 */
package unnamed;

public class NamedValueEntry extends ValueEntry {

  public final EntryType d_type;
  public final String d_key;
  public final String d_name;

  public NamedValueEntry(
      EntryType type,
      String key,
      String name) {
    d_type = type;
    d_key = key;
    d_name = name;
  }

  @Override
  public String getKey() {
    return d_key;
  }

  @Override
  public EntryType getType() {
    return d_type;
  }

  @Override
  public String getName() {
    return d_name;
  }

  @Override
  public Object get(Object container) {
    return getAccessor().apply(container);
  }
}
