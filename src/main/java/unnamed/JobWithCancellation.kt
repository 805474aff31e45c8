package unnamed

import java.util.concurrent.CancellationException

/**
 * Job with cancellation - Job that can create its cancellation exception.
 */
internal interface JobWithCancellation : Job {
  /**
   * Creates cancellation exception.
   */
  fun createCancellationException(): CancellationException
}
