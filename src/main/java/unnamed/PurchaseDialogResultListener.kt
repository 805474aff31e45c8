package unnamed

import android.os.Bundle
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.shop.PurchaseItem

/**
 * Only a successful TRIAL result refreshes the purchase status. Every other type or a failure does
 * nothing. The class is open for overriding.
 */
open class PurchaseDialogResultListener : PurchaseBottomDialogFragment.ResultListener {
    override fun onResult(
        success: Boolean,
        dialogType: PurchaseBottomDialogFragment.DialogType,
        item: PurchaseItem?,
        bundle: Bundle?
    ) {
        if (success) {
            when (dialogType) {
                PurchaseBottomDialogFragment.DialogType.TRIAL -> PurchaseStatus.refresh(null, true)
                else -> {
                }
            }
        }
    }
}
