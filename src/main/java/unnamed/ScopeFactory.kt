/*
 * Builds a ScopeProvider from a context, adding a fresh Job when none is present.
 */
package unnamed

fun createScope(context: CoroutineContext): ScopeProvider {
    var context0 = context
    if (context.get(Job) == null) {
        context0 += Job()
    }
    return ContextScope(context0)
}
