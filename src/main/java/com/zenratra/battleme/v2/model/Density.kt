/*
 * Lists five Android screen-density buckets from lowest to highest, so their ordinals rise with
 * density.
 */
package com.zenratra.battleme.v2.model

enum class Density{
    mdpi, hdpi, xhdpi, xxhdpi, xxxhdpi
}
