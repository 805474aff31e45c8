package unnamed;

/**
 * The "profile_track" table of the local database (the tracks cached for profiles). DatabaseHelper names it by this class among the
 * tables an upgrade keeps.
 */
public final class ProfileTrackTable {

    private ProfileTrackTable() {
    }
}
