/*
 * Reports whether a draft has a local or remote media path, treating null and empty strings as
 * absent.
 */
@file:JvmName("DraftItemKt")

package com.zenratra.battleme.v2.model

fun DraftItem.isMedia(): Boolean = !mediaLocalPath.isNullOrEmpty() || !mediaRemotePath.isNullOrEmpty()
