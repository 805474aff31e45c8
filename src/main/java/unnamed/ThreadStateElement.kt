/*
 * The update call returns the prior thread state, which is later passed back to restore.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface ThreadStateElement<S> : CoroutineContext.Element {
    fun updateThreadContext(context: CoroutineContext): S

    fun restoreThreadContext(context: CoroutineContext, oldState: S)
}
