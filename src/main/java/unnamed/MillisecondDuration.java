/*
 * A TimeSpan whose end is set to 1 and whose text is "Millisecond".
 */
package unnamed;

public class MillisecondDuration extends TimeSpan implements Bounds {
	public MillisecondDuration() {
		setEnd(1L);
	}
	
	@Override
	public String formatText()
	{
		return "Millisecond";
	}
}
