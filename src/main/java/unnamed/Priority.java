/*
 * Ranks work from LOW up to IMMEDIATE; the order of declaration is the ranking.
 */
package unnamed;

public enum Priority
{
  LOW,
  NORMAL,
  HIGH,
  IMMEDIATE;
  
  private Priority() {}
  
  /**
   * Returns the other's rank minus this one's, so higher priorities sort first: a HIGH item
   * compared with a LOW one gives 0 − 2 = −2. Anything that is not Prioritized counts as NORMAL.
   */
  public static <T> int comparePriority(Prioritized prioritized, T other)
  {
    Priority otherPriority;
    if ((other instanceof Prioritized)) {
      otherPriority = ((Prioritized)other).getPriority();
    } else {
      otherPriority = NORMAL;
    }
    return otherPriority.ordinal() - prioritized.getPriority().ordinal();
  }
}
