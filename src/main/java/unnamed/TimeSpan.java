/*
 * Holds a time span whose start and end default to 0 and 1, and whose text form comes from the
 * subclass's formatText. Equality needs the same runtime class and equal bounds, and hashCode uses
 * the same two fields, so equal spans hash alike.
 */
package unnamed;

public abstract class TimeSpan
  implements Bounds
{
  public long end = 1L;
  public long start = 0L;
  
  public TimeSpan() {}
  
  @Override
  public boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    // Comparing runtime classes means two different subclasses with the same bounds are never
    // equal.
    if (getClass() != other.getClass()) {
      return false;
    }
    TimeSpan span = (TimeSpan)other;
    if (start != span.start) {
      return false;
    }
    return end == span.end;
  }
  
  public abstract String formatText();
  
  public String getBundleName()
  {
    return "org.ocpsoft.prettytime.i18n.Resources";
  }
  
  @Override
  public long getEnd()
  {
    return end;
  }
  
  @Override
  public long getStart()
  {
    return start;
  }
  
  @Override
  public int hashCode()
  {
    long startValue = start;
    long endValue = end;
    // Each long is folded by XORing its high half into its low half; a start of 0 and end of 1
    // give 31 × (0 + 31) + 1 = 962.
    return 31 * ((int)(startValue ^ startValue >>> 32) + 31) + (int)(endValue ^ endValue >>> 32);
  }
  
  public void setEnd(long end)
  {
    this.end = end;
  }
  
  public void setStart(long start)
  {
    this.start = start;
  }
  
  @Override
  public String toString()
  {
    return formatText();
  }
}
