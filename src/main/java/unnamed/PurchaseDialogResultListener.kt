/*
 * Handles the end of a purchase dialog. Only a successful purchase in TRIAL mode reloads settings;
 * every other outcome is ignored.
 */
package unnamed

import android.os.Bundle
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.shop.PurchaseItem

open class PurchaseDialogResultListener : PurchaseBottomDialogFragment.PurchaseDoneListener {
    override fun onPurchaseDone(
        success: Boolean,
        dialogType: PurchaseBottomDialogFragment.PurchaseMode,
        item: PurchaseItem?,
        bundle: Bundle?
    ) {
        // A failed purchase does nothing, whatever the mode.
        if (success) {
            when (dialogType) {
                // Settings are reloaded with a null first argument and true as the second.
                PurchaseBottomDialogFragment.PurchaseMode.TRIAL -> SettingsManager.loadSettings(null, true)
                else -> {
                }
            }
        }
    }
}
