/*
 * Bundles an optional name and description, both null by default, and compares them by value as a
 * data class.
 */
package com.zenratra.battleme.v2.model

data class CrewUpdate(
        var name: String? = null,
        var description: String? = null
)
