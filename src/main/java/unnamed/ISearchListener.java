package unnamed;

/**
 * Receives what SearchTextWatcher reads from its field: every change of the text, and the search
 * query once typing has paused.
 */
public interface ISearchListener {

    void onSearch(String query);

    default void onSearchTextChanged(String text) {
    }
}
