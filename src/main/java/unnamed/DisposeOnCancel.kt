/*
 * A job handler that refreshes the wrapped handle on every invoke and ignores the cause.
 */
package unnamed

class DisposeOnCancel(
        private val handle: Refreshable
): AbstractJob() {
    override fun invoke(cause: Throwable?) = handle.refresh()
    override fun toString() = "DisposeOnCancel[$handle]"
}
