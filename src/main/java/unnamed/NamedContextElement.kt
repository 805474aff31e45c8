package unnamed

import kotlin.coroutines.CoroutineContext

// Base for coroutine context elements that carry their own key
abstract class NamedContextElement (override val key: CoroutineContext.Key<*>) : CoroutineContext.Element
