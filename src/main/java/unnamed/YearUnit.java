/*
 * TimeSpan with a fixed end set in the constructor, labelled "Year".
 */
package unnamed;

/**
 * 년 기간
 */
public class YearUnit extends TimeSpan implements Bounds{
    public YearUnit() {
        setEnd(31556925960L);
    }

    @Override
    public String formatText() {
        return "Year";
    }
}
