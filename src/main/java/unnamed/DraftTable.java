package unnamed;

/**
 * The "draft" table of the local database (the user's drafts). DatabaseHelper names it by this class among the
 * tables an upgrade keeps.
 */
public final class DraftTable {

    private DraftTable() {
    }
}
