/*
 * Adds a billing manager to BaseActivity. It is created after the base onCreate, exposed through
 * create(), given the first chance at activity results with request code 10001, and destroyed
 * together with the activity.
 */
package com.zenratra.battleme.v2.base

import android.content.Intent
import android.os.Bundle
import unnamed.BillingManager
import unnamed.PermissionHandler

abstract class BaseBillingFragmentActivity : BaseActivity(), PermissionHandler.Factory {

    private var billingManager: PermissionHandler? = null

    override fun create(): PermissionHandler? {
        return billingManager
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For code 10001, the manager handles the result when it returns true. Otherwise, or while
        // the manager is null, the result goes to the normal activity handling.
        if (requestCode == 10001) {
            val manager = billingManager
            if (manager == null || !manager.onActivityResult(
                    requestCode,
                    resultCode,
                    data
                )
            ) {
                super.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The manager is set only after super.onCreate, so create() returns null while
        // BaseActivity.onCreate and handleIntent run.
        billingManager = BillingManager().apply {
            initialize(this@BaseBillingFragmentActivity, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        billingManager?.destroy()
    }

}
