package unnamed;

/**
 * The @mention search of a message field: onSearch asks for the users matching what follows "@",
 * onResult hears the mention picked, and onDismiss closes the list (also when the "@" is gone).
 */
public interface MentionsSearchListener extends ISearchWithTemplateListener {

    void onResult(String searchResult);

    void onDismiss();

    @Override
    default void onTemplateCleared() {
        onDismiss();
    }
}
