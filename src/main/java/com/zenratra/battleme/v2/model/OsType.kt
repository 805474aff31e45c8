/*
 * Lists operating system types with a numeric id; ANDROID has id 1.
 */
package com.zenratra.battleme.v2.model

import com.zenratra.battleme.annotation.ProguardKeepClassField

@Suppress("EnumEntryName")
enum class OsType(
        @ProguardKeepClassField
        val id: Int
) {
    ANDROID(1)
}
