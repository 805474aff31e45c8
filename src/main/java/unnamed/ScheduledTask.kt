/*
 * Runs a Runnable as a scheduler task. Its task context is closed in finally, even when the block
 * throws.
 */
package unnamed

class ScheduledTask(
        @JvmField val block: Runnable,
        scheduledNanos: Long,
        taskContext: TaskExecutionContext
) : SchedulerTask(scheduledNanos, taskContext) {
    override fun run() {
        try {
            block.run()
        } finally {
            taskContext.close()
        }
    }

    override fun toString(): String {
        return "Task[${DebugStrings.className(block)}@${DebugStrings.hexAddress(block)}, $scheduledNanos, $taskContext]"
    }
}
