package unnamed

/**
 * Marks an invite creator that calls to a tournament instead of a battle: its track is uploaded
 * as a tournament entry (as for the tournament opponent id -4).
 */
interface TournamentInvite
