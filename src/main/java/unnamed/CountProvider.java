/*
 * Supplies an item count and the item type at each position.
 */
package unnamed;

public interface CountProvider {
    int getCount();

    int getItemType(int i);
}
