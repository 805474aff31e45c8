package unnamed

import java.io.Closeable

/**
 * 可通过[Closeable.close]关闭的调度器。
 */
abstract class CloseableDispatcher : ContinuationDispatcher(), Closeable
