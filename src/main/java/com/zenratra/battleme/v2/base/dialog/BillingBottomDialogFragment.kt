/*
 * Billing dialog that always shows as a bottom sheet.
 */
package com.zenratra.battleme.v2.base.dialog

open class BillingBottomDialogFragment : BillingDialogFragment() {

    override fun isBottomSheet(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
