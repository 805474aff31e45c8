/*
 * Token2 is constructed from a string value and an int type.
 */
package unnamed;

public class Token2 {
    public Token2(String value, int type) {
    }
}
