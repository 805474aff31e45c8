/*
 * Throws the job's cancellation exception when the context holds a Job that is no longer active;
 * contexts without a Job pass.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job

public fun CoroutineContext.checkCompletion() {
    val job = this[Job]
    if (job != null && !job.isActive) throw job.getCancellationException()
}
