/*
 * Holds one settable ThreadHooks instance for the whole process; null until assigned.
 */
package unnamed

object SchedulerHolder {
    var instance: ThreadHooks? = null
}
