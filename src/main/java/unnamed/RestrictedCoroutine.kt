package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// Continuation base that may only run in the empty coroutine context
abstract class RestrictedCoroutine(completion: Continuation<Any>?) : ResumableBase(completion) {
    init {
        // Any other context fails construction with IllegalArgumentException; a null completion
        // passes.
        require(completion == null || completion.context === EmptyCoroutineContext) { "Coroutines with restricted suspension must have EmptyCoroutineContext" }
    }

    /**
     * Always empty, whatever context the completion carries.
     */
    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
