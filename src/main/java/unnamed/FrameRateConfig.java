/*
 * Gives a fixed maximum frame rate of 60; instances hold no state.
 */
package unnamed;

public class FrameRateConfig
{
  public FrameRateConfig() {}
  
  public static int getMaxFrameRate()
  {
    return 60;
  }
}
