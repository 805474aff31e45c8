package unnamed;

/**
 * The "beat_track" table of the local database (the downloaded beats). DatabaseHelper names it by this class among the
 * tables an upgrade keeps.
 */
public final class BeatTrackTable {

    private BeatTrackTable() {
    }
}
