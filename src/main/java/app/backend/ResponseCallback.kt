/*
 * Adapts an OkHttp Callback to ContentApi.ResultCallback. Transport failures, HTTP errors,
 * API-level failure flags and parse errors all go to onError. Only a body that the given parser
 * reads successfully reaches onSuccess.
 */
package app.backend

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class ResponseCallback<T>(
    private val request: Request,
    private val callback: ContentApi.ResultCallback<T>,
    private val contentApi: ContentApi,
    private val parser: (JsonObject) -> T
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.e("PaymentApiClient", "Request failed ${request.method} ${request.url}: ${e.message}", e)
        callback.onError(e)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // The body can be read only once, and response.use closes it afterwards. A missing
            // body becomes an empty string, which then fails conversion to a JSON object.
            val rawBody = response.body?.string().orEmpty()
            Log.d(
                "PaymentApiClient",
                "Response ${request.url.encodedPath} http=${response.code} preview=${rawBody.take(700)}"
            )
            if (!response.isSuccessful) {
                val message = contentApi.extractErrorMessage(rawBody) ?: "HTTP ${response.code}"
                callback.onError(ContentApi.PaymentException(message))
                return
            }
            runCatching {
                val json = JsonParser.parseString(rawBody).asJsonObject
                // Only an explicit false counts as failure. A body with neither ok nor success
                // passes on to the parser.
                if (JsonHelper.findBoolean(json, "ok") == false || JsonHelper.findBoolean(json, "success") == false) {
                    throw ContentApi.PaymentException(JsonHelper.findString(json, "error", "message") ?: "Payment API error")
                }
                parser(json)
            }.onSuccess {
                // This runs outside runCatching, so an exception thrown by the caller's onSuccess
                // is not turned into onError.
                callback.onSuccess(it)
            }.onFailure { error ->
                callback.onError((error as? Exception) ?: ContentApi.PaymentException(error.message.orEmpty()))
            }
        }
    }
}
