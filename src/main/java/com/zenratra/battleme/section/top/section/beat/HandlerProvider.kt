/*
 * Supplies a lazy Handler bound to the main looper, used to post UI updates from worker threads.
 */
package com.zenratra.battleme.section.top.section.beat

import android.os.Handler
import android.os.Looper

internal object HandlerProvider : () -> Handler {

    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }

}
