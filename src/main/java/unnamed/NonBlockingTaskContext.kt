package unnamed

/**
 * Non-blocking task context - Task context for non-blocking tasks.
 */
internal object NonBlockingTaskContext : DataSource2 {
  override val source: BlockingMode = BlockingMode.NON_BLOCKING
  /**
   * The shared singleton holds nothing to release, so closing does nothing.
   */
  override fun close() {}
}
