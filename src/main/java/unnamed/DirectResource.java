/*
 * Wraps one value as a resource: get returns it unchanged, the size always reads 1 and recycle
 * does nothing.
 */
package unnamed;

public class DirectResource<T>
  implements Resource2<T>
{
  public final T value;
  
  public DirectResource(T value)
  {
    Jc.d(value);
    this.value = value;
  }
  
  @Override
  public final T get()
  {
    return value;
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public Class<T> getResourceClass()
  {
    // Takes the runtime class of the value, so a subclass instance reports the subclass; the cast
    // is unchecked.
    return (Class<T>)value.getClass();
  }
  
  @Override
  public final int getSize()
  {
    return 1;
  }
  
  @Override
  public void recycle() {}
}
