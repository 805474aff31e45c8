/*
 * Supplies the lazy executor for beat downloads: a fixed pool of three threads.
 */
package com.zenratra.battleme.section.top.section.beat

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object ExecutorProvider : () -> ExecutorService {

    override fun invoke(): ExecutorService {
        return Executors.newFixedThreadPool(3)
    }

}
