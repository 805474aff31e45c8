/*
 * Acts as a context key for subtype E that also matches one other stored key; key and castFunction
 * must be set before matching or casting.
 */
package unnamed

abstract class ContextElement<B : CoroutineContext.ContextElement, E : B> : CoroutineContext.ContextKey<E> {
    lateinit var key: CoroutineContext.ContextKey<*>

    lateinit var castFunction: Transformer<CoroutineContext.ContextElement, E>

    fun matchesKey(key: CoroutineContext.ContextKey<*>): Boolean {
        return key === this || this.key === key
    }

    fun castElement(element: CoroutineContext.ContextElement): E {
        return castFunction(element)
    }
}
