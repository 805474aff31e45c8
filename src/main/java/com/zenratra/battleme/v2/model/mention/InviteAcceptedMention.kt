package com.zenratra.battleme.v2.model.mention

/**
 * Adds no fields, so its parcel layout is that of BattleStatusMention.
 */
class InviteAcceptedMention() : BattleStatusMention()
