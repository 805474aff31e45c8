/*
 * Holds a popup caption plus optional buttons, description items and footer text, each of which
 * may be null.
 */
package com.zenratra.battleme.v2.model.shop.trial

import com.zenratra.battleme.v2.model.dialog.Button
import com.zenratra.battleme.v2.model.dialog.DescriptionItem

data class TrialPopup(
        val caption: String,
        val buttons: List<Button>?,
        val descriptionItems: List<DescriptionItem>?,
        val footerText: String?
)
