/*
 * Open internal subclass of TaskHandle that adds no members.
 */
package unnamed

internal open class BaseTaskHandle : TaskHandle()
