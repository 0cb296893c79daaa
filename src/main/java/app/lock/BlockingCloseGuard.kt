package app.lock

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts active usages. Once closed, no new usage can be acquired and [closeAndWait]
 * waits until all usages are released before running the close action.
 */
class BlockingCloseGuard(private val closeAction: () -> Unit) {

    private val usageCount = AtomicInteger(0)
    private val closed = AtomicBoolean(false)

    val isClosed get() = closed.get()

    @Synchronized
    fun tryAcquire(): Boolean {
        if (isClosed) {
            return false
        }
        usageCount.incrementAndGet()
        return true
    }

    @Synchronized
    fun release() {
        usageCount.decrementAndGet()
        check(usageCount.get() >= 0) { "Unbalanced call to unblock() detected." }
    }

    fun closeAndWait() {
        synchronized(this) {
            // The flag is set under the same monitor as tryAcquire, so no usage can be acquired
            // once it is set. Later callers return at once, without waiting.
            if (!closed.compareAndSet(false, true)) {
                // Already closed
                return
            }
        }
        // usages can only decrease now, they can not increase anymore.
        while (usageCount.get() != 0) { /* busy/spin-wait */ }
        // Runs at most once, only after every acquired usage has been released.
        closeAction.invoke()
    }
}
