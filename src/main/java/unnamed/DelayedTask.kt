/*
 * Runnable carrying a mutable nanosecond schedule time and a task context.
 */
package unnamed

internal abstract class DelayedTask(
  var scheduledNanos: Long,
  var taskContext: DataSource2
) : Runnable {
  constructor() : this(0, NonBlockingTaskContext)
}
