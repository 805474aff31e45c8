/*
 * Wraps a completion handler as a child node of a job so the handler runs at most once, however
 * often or concurrently invoke is called.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

private class InvokeOnCancelling(
    job: Job,
    private val handler: CompletionHandler
) : JobChildNode<Job>(job) {

    // Runs the handler only on the first invocation
    override fun invoke(cause: Throwable?) {
        // Only the caller that moves the flag from 0 to 1 runs the handler; later or racing calls
        // see 1 and do nothing.
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            handler.invoke(cause)
        }
    }

    @Volatile
    private var _invoked = 0

    override fun toString(): String = "InvokeOnCancelling[${getClassSimpleName()}@${getHexAddress()}]"

    private companion object {
        /**
         * The updater finds the field by its name string, so renaming _invoked breaks it at
         * runtime; the field must stay a volatile Int.
         */
        private val invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(
            InvokeOnCancelling::class.java,
            "_invoked"
        )
    }
}
