package unnamed;

/**
 * Answer of a list dialog of DialogHelper: the row picked (position and item), the negative button
 * or a cancel. A row picked is reported to onItemSelected, which hands it to onItemChosen unless
 * overridden; every method is a no-op by default.
 */
public interface ItemChoiceCallback<T> {

    default void onItemSelected(int position, T item) {
        onItemChosen(position, item);
    }

    default void onItemChosen(int position, T item) {
    }

    default void onNegative(boolean checked) {
    }

    default void onCanceled() {
    }
}
