package kotlinx.coroutines.scheduling

import kotlinx.coroutines.internal.LockFreeTaskQueue
import kotlinx.coroutines.internal.LockFreeTaskQueueCore

/**
 * Global queue for scheduler.
 */
internal open class GlobalQueue : LockFreeTaskQueue<Task>(singleConsumer = false) {
    /**
     * Removes the first task if it has the given [mode]; otherwise returns null and leaves the queue unchanged.
     */
    fun removeFirstWithModeOrNull(mode: TaskMode) : Task? {
        // Retries because a frozen core cannot be removed from; the loop ends only once a live
        // core yields a task or null.
        while (true) {
            val cur = _cur.value
            when (val result = cur.removeFirstOrNullIf { it.mode == mode }) {
                // Advances to the next core; a failed CAS means another thread already moved on,
                // so just retry.
                LockFreeTaskQueueCore.REMOVE_FROZEN -> _cur.compareAndSet(cur, cur.next())
                else -> return result as Task?
            }
        }
    }
}
