package app.lock

import java.util.concurrent.locks.ReentrantLock

/**
 * Provides a reentrant based lock.
 * If you want to explicitly prevent any kind of file locking, set [useFileLock] = False
 */
class NamedLock(
    filename: String,
    useFileLock: Boolean,
) {

    companion object {
        private val factory = Factory()
        /**
         * One ReentrantLock per filename is shared by all NamedLock instances in the process, so
         * instances with the same name exclude each other.
         */
        private val locksByName = mutableMapOf<String, ReentrantLock>()
    }

    private val lock: ReentrantLock = factory.getLock(filename)
    private val fileLock: FileLock? = if (useFileLock) factory.newFileLock(filename) else null

    /**
     * @param onLocked this callback is invoked when the lock is acquired
     * @param onLockError this callback is invoked if the lock could not be acquired
     */
    fun <T> withLock(onLocked: () -> T, onLockError: (Throwable) -> Nothing): T {
        this.lock.lock()
        // done becomes true only once both locks are held. Failures before onLocked runs go to
        // onLockError. Failures from onLocked are rethrown unchanged.
        var done = false
        try {
            fileLock?.lock()
            done = true
            try {
                return onLocked.invoke()
            } finally {
                fileLock?.unlock()
            }
        } catch (x: Throwable) {
            if (!done) {
                // onLockError returns Nothing, so it must throw itself.
                onLockError.invoke(x)
            }
            throw x
        } finally {
            // The in-process lock is released last, after the file lock, on every path.
            this.lock.unlock()
        }
    }

    private class Factory {
        fun getLock(filename: String): ReentrantLock {
            synchronized(this) {
                // The shared map is only touched under the single Factory's monitor.
                return locksByName.getOrPut(filename, { ReentrantLock() })
            }
        }

        fun newFileLock(filename: String): FileLock {
            return FileLock(filename)
        }

    }

}
