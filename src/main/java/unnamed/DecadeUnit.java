/*
 * A TimeSpan whose end is fixed at construction, labelled "Decade".
 */
package unnamed;

public class DecadeUnit extends TimeSpan implements Bounds{

    public DecadeUnit() {
        setEnd(315569259747L);
    }

    @Override
    public String formatText() {
        return "Decade";
    }
}
