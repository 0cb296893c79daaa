/*
 * Runs a suspend block to completion on the calling thread even if that thread is interrupted. The
 * block runs in GlobalScope on this runBlocking's own dispatcher, and its result or failure lands
 * in a CompletableDeferred. The wait on that deferred starts over after each InterruptedException.
 */
package app.blocking

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.launch
import kotlin.coroutines.ContinuationInterceptor

object BlockingRunner {
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    fun <T> runBlocking(block: suspend CoroutineScope.() -> T): T {
        // Clears any pending interrupt so the outer runBlocking does not throw at once.
        Thread.interrupted()
        return kotlinx.coroutines.runBlocking {
            val dispatcher = coroutineContext[ContinuationInterceptor]!!
            val deferred = CompletableDeferred<T>()
            // Run the block outside this scope so an interrupt does not cancel it
            GlobalScope.launch(dispatcher, CoroutineStart.UNDISPATCHED) {
                deferred.completeWith(runCatching { block() })
            }
            while (!deferred.isCompleted) {
                try {
                    // Reuses the outer event loop so the launched block can keep running during
                    // this nested wait.
                    return@runBlocking kotlinx.coroutines.runBlocking(dispatcher) { deferred.await() }
                } catch (e: InterruptedException) {
                    // Interrupted while waiting; wait again until the block completes
                }
            }
            deferred.getCompleted()
        }
    }
}
