/*
 * Completion handler for a job that resumes an awaiting continuation with the job's final state.
 * An exceptional state resumes it with a failure carrying the stored cause. Any other state is
 * unwrapped and cast to T. When assertions are on, being invoked while the job is still active is
 * treated as an error.
 */
package unnamed

internal class ResumeAwaitOnCompletion<T>(
  job: JobSupport,
  private val continuation: CancellableContinuationImpl<T>
) : JobNode<JobSupport>(job) {
  override fun invoke(cause: Throwable?) {
    val state = job.state
    if (assertionsEnabled && state is ActiveStateHolder) throw AssertionError()
    if (state is ExceptionalResult) {
      continuation.resumeWith(Result.failure(state.cause))
    } else {
      // The cast is unchecked, so a wrong type only fails later where the value is used.
      @Suppress("UNCHECKED_CAST")
      continuation.resumeWith(Result.success(state.unwrapState() as T))
    }
  }

  override fun toString(): String = "ResumeAwaitOnCompletion[$continuation]"
}
