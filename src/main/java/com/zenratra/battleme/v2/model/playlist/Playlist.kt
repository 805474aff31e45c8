package com.zenratra.battleme.v2.model.playlist

import com.zenratra.battleme.v2.model.UidItem

/**
 * A user's playlist, known by its uid (discovery sections list playlists, and one can be
 * reported).
 */
class Playlist : UidItem()
