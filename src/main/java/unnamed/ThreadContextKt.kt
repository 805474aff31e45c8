package unnamed

// Returned when the context holds no thread context elements
private val zero = Symbol("ZERO")

// Yields 0 without thread context elements, the element itself when there is one, otherwise their count
internal val countAccumulator: (Any?, CoroutineContext.ContextElement) -> Any? = { value, element ->
    if (element is ThreadContextElement<*>) {
        // A non-Int value is the single element found so far and counts as 1; e.g. elements A, B
        // fold 0 → A → 2.
        val oldValue = if (value is Int) value else 1
        if (oldValue == 0) element else oldValue + 1
    } else {
        value
    }
}

/**
 * Keeps the first ThreadContextElement in fold order.
 */
private val findElement: (ThreadContextElement<*>?, CoroutineContext.ContextElement) -> ThreadContextElement<*>? = { found, element ->
    if (found != null) found else element as? ThreadContextElement<*>
}

private val updateElement: (ThreadContextState, CoroutineContext.ContextElement) -> ThreadContextState =
        { state, element ->
            if (element is ThreadContextElement<*>) {
                state.value = element.updateThreadContext(state.context)
            }
            state
        }

private val restoreElement: (ThreadContextState, CoroutineContext.ContextElement) -> ThreadContextState =
        { state, element ->
            if (element is ThreadContextElement<*>) {
                @Suppress("UNCHECKED_CAST")
                (element as ThreadContextElement<Any?>).restoreThreadContext(state.context, state.value)
            }
            state
        }

/**
 * Restores the thread context elements of [context] from [oldState].
 */
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === zero) return // nothing to do, there were no change to the context
    // Two or more elements: each restores from its value in the shared state.
    if (oldState is ThreadContextState) {
        oldState.clear()
        context.fold(oldState, restoreElement)
    } else {
        // Exactly one element: oldState is the value its updateThreadContext returned.
        @Suppress("UNCHECKED_CAST")
        val threadState = context.fold(null, findElement) as ThreadContextElement<Any?>
        threadState.restoreThreadContext(context, oldState)
    }
}

/**
 * Folds [context] with [countAccumulator].
 */
internal fun threadContextState(context: CoroutineContext): Any = context.fold(0, countAccumulator)!!

/**
 * Updates the thread context elements of [context]; [oldState] is a result of [threadContextState] or null.
 */
internal fun prepareThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // A precomputed result skips folding the context a second time.
    val threadState: Any = oldState ?: threadContextState(context)
    return when(threadState) {
        // The zero marker makes restoreThreadContext return without touching the context.
        0 -> zero
        is Int -> context.fold(ThreadContextState(context, threadState), updateElement)
        else -> (threadState as ThreadContextElement<*>).updateThreadContext(context)
    }
}
