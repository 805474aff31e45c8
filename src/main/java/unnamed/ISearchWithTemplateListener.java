package unnamed;

/**
 * A search that starts after a template (e.g. "@" for a mention): also told when the template is
 * gone from the text, which ends the search.
 */
public interface ISearchWithTemplateListener extends ISearchListener {

    void onTemplateCleared();
}
