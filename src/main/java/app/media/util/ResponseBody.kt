package app.media.util

import okhttp3.Response

// read the response body as a string
// and close the response
fun Response.readBodyString (): String? {
    // Null when the response has no body, and the body can't be read again afterwards.
    var respStr: String? = null

    this.let {
        respStr = it.body?.string()
        it.close()
    }

    return respStr
}
