package com.zenratra.battleme.v2.model.rest.response

/**
 * Answer of the outside news request; nothing in it is read yet.
 */
class GetShowRapRuNewsResponse
