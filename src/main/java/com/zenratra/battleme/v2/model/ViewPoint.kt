/*
 * Wraps a single integer result, which defaults to zero.
 */
package com.zenratra.battleme.v2.model

data class ViewPoint(val result: Int = 0)
