/*
 * A coroutine context element carrying a mutable enabled flag, off by default, and looked up
 * through its companion Key.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class NamedContextElement2 : AbstractCoroutineContextElement(Key) {
    var enabled = false

    companion object Key: CoroutineContext.Key<NamedContextElement2>
}
