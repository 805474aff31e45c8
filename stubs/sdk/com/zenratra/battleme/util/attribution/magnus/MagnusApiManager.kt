// Stand-in for the client of the "Magnus" attribution backend, an outside service: purchases are logged, not sent.
package com.zenratra.battleme.util.attribution.magnus

import android.util.Log
import unnamed.PurchaseInfo

class MagnusApiManager private constructor() {

    fun sendPurchase(purchase: PurchaseInfo) {
        Log.i("MagnusApiManager", "purchase not sent (no attribution backend): ${purchase.productId}")
    }

    companion object {
        val instance = MagnusApiManager()
    }
}
