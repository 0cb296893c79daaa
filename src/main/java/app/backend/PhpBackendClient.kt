package app.backend

import android.util.Log
import app.model.ChannelConfig
import app.model.ContentSection
import app.model.DrmInfo
import app.model.MovieEntry
import app.model.SubChannel
import app.model.SubMovie
import com.google.gson.reflect.TypeToken
import com.evlavex.app.model.Series
import com.evlavex.app.model.SubSeries
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class PhpBackendClient {
    /**
     * Callback for one candidate endpoint in a parallel race. The latch opens in two cases: the
     * first decisive result sets the winner, or pending reaches zero because every candidate
     * failed. failure holds whichever failure was recorded last.
     */
    class RaceCallback(
        private val candidate: String,
        private val client: PhpBackendClient,
        private val url: String,
        private val failure: AtomicReference<Failure?>,
        private val winner: AtomicReference<EndpointResult?>,
        private val latch: CountDownLatch,
        private val pending: AtomicInteger,
        private val calls: CopyOnWriteArrayList<Call>
    ) : Callback {
        /**
         * Losing calls are cancelled. Errors thrown by cancel are ignored.
         */
        private fun cancelOtherCalls(call: Call) {
            calls.forEach { other ->
                if (other != call && !other.isCanceled()) {
                    runCatching { other.cancel() }
                }
            }
        }

        /**
         * Only the last candidate to finish releases the latch, so an early failure can't wake the
         * waiter while other calls are still in flight.
         */
        private fun onCandidateDone() {
            if (pending.decrementAndGet() == 0) {
                latch.countDown()
            }
        }

        /**
         * Calls cancelled after another candidate wins end up here too. By then winner is already
         * set, so overwriting failure does not change the outcome.
         */
        override fun onFailure(call: Call, e: IOException) {
            Log.w(
                "PhpBackendClient",
                "Candidate /$candidate network failure: ${PhpBackendClient.redactUrlStatic(client, url)} -> ${e.message}"
            )
            failure.set(Failure(code = "network-error", message = e.message ?: "Network error"))
            onCandidateDone()
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                response.use {
                    val body = response.body?.string().orEmpty()
                    val decodedBody = PhpBackendClient.decodePayloadStatic(client, body, candidate)
                    val statusCode = response.code
                    Log.d(
                        "PhpBackendClient",
                        "Parallel candidate completed: /$candidate url=${PhpBackendClient.redactUrlStatic(client, url)} " +
                                "http=$statusCode rawLen=${body.length} decodedLen=${decodedBody.length}"
                    )

                    // The >= 500 check already covers every listed 5xx code, so the list only adds
                    // 404 and 405. Infra errors never win; they just count the candidate as done.
                    val isInfraError = statusCode in listOf(404, 405, 521, 502, 503, 504, 520, 522, 523, 524) ||
                            statusCode >= 500
                    val looksLikeJson = PhpBackendClient.looksLikeJsonStatic(client, decodedBody.trim())

                    // A 2xx body that doesn't look like JSON, such as an HTML page, falls through
                    // to the invalid-payload branch below.
                    if (!isInfraError && (!response.isSuccessful || looksLikeJson)) {
                        val backendMessage = PhpBackendClient.extractErrorMessageStatic(client, decodedBody)

                        if (backendMessage != null && backendMessage.isNotBlank()) {
                            // A backend error message ends the race unless it reports a server-side fault
                            val code = PhpBackendClient.classifyHttpFailure(client, candidate, statusCode, backendMessage)
                            val lowerMsg = backendMessage.lowercase()
                            // Messages that mention these server faults are recorded as failures,
                            // and the race goes on with the other candidates.
                            val isRedisError = lowerMsg.contains("redis") || lowerMsg.contains("server error") ||
                                    lowerMsg.contains("internal error") || lowerMsg.contains("misconf")

                            if (!isRedisError) {
                                val errorObj = Failure(code = code, message = "HTTP $statusCode: ${PhpBackendClient.formatErrorMessageStatic(client, backendMessage)}")
                                // The first candidate to set winner records its host, cancels the
                                // rest and opens the latch directly, whatever pending still is.
                                if (winner.compareAndSet(null, EndpointResult(failure = errorObj))) {
                                    PhpBackendClient.recordActiveHostStatic(client, url)
                                    cancelOtherCalls(call)
                                    latch.countDown()
                                }
                                return@use
                            }
                            Log.w(
                                "PhpBackendClient",
                                "Candidate /$candidate skipped due to backend server error ($backendMessage): " +
                                        PhpBackendClient.redactUrlStatic(client, url)
                            )
                            failure.set(
                                Failure(code = code, message = "HTTP $statusCode: ${PhpBackendClient.formatErrorMessageStatic(client, backendMessage)}")
                            )
                            onCandidateDone()
                            return@use
                        }

                        if (response.isSuccessful) {
                            // A 2xx JSON body with no error message wins the race.
                            if (winner.compareAndSet(null, EndpointResult(body = decodedBody))) {
                                Log.d("PhpBackendClient", "Candidate /$candidate WON race: ${PhpBackendClient.redactUrlStatic(client, url)}")
                                PhpBackendClient.recordActiveHostStatic(client, url)
                                cancelOtherCalls(call)
                                latch.countDown()
                            }
                            return@use
                        }

                        // A non-2xx JSON body with no error message is described by the HTTP
                        // reason phrase when the body is blank.
                        val fallbackMessage = if (decodedBody.isBlank()) response.message else decodedBody
                        val code = PhpBackendClient.classifyHttpFailure(client, candidate, statusCode, fallbackMessage)
                        failure.set(
                            Failure(code = code, message = "HTTP $statusCode: ${PhpBackendClient.formatErrorMessageStatic(client, fallbackMessage)}")
                        )
                        onCandidateDone()
                        return@use
                    }

                    Log.w(
                        "PhpBackendClient",
                        "Candidate /$candidate skipped due to HTTP $statusCode / invalid payload: " +
                                PhpBackendClient.redactUrlStatic(client, url)
                    )
                    failure.set(
                        Failure(code = "$candidate-failed", message = "HTTP $statusCode: Invalid API payload or server down")
                    )
                    onCandidateDone()
                }
            } catch (e: Exception) {
                Log.w(
                    "PhpBackendClient",
                    "Candidate /$candidate processing error: ${PhpBackendClient.redactUrlStatic(client, url)} -> ${e.message}"
                )
                failure.set(
                    Failure(code = "$candidate-failed", message = e.message ?: "Processing error")
                )
                onCandidateDone()
            }
        }
    }
    /**
     * TypeToken subclasses keep the generic list type for Gson. Several of them share
     * ArrayList<ChannelConfig>.
     */
    class CategoryListType : TypeToken<ArrayList<ChannelConfig>>() {
    }

    class ChannelListType : TypeToken<ArrayList<ChannelConfig>>() {
    }

    class ItemListTypeA : TypeToken<ArrayList<ContentSection>>() {
    }

    class ItemListTypeB : TypeToken<ArrayList<DrmInfo>>() {
    }

    class ItemListTypeC : TypeToken<ArrayList<ChannelConfig>>() {
    }

    class VideoListType : TypeToken<ArrayList<MovieEntry>>() {
    }

    class SeriesListType : TypeToken<ArrayList<Series>>() {
    }

    class SeasonListType : TypeToken<ArrayList<SubChannel>>() {
    }

    class EpisodeListType : TypeToken<ArrayList<SubMovie>>() {
    }

    class SubSeriesListType : TypeToken<ArrayList<SubSeries>>() {
    }

}
