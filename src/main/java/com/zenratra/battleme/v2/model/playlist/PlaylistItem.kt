package com.zenratra.battleme.v2.model.playlist

import com.zenratra.battleme.v2.model.UidItem

/**
 * One entry of a playlist, known by its uid.
 */
class PlaylistItem : UidItem()
