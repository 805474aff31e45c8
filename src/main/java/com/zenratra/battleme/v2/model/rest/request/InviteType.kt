/*
 * Kinds of invite target; InviteRequest sends the chosen constant's name.
 */
package com.zenratra.battleme.v2.model.rest.request

enum class InviteType { USER, RANDOM, OPEN }
