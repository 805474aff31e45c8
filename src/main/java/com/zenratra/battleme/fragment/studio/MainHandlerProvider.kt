/*
 * Supplies a new Handler bound to the main looper on every invocation.
 */
package com.zenratra.battleme.fragment.studio

import android.os.Handler
import android.os.Looper

object MainHandlerProvider : () -> Handler {

    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }

}
