/*
 * Wraps a blocking HTTP request in an RxJava Single that emits the status code, or any error from
 * parsing the URL, connecting or reading the response.
 */
package se.pridatro.market.v2.model.sources.util

import io.reactivex.Single
import se.pridatro.market.v2.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class WebUtils{
    fun getSingleResponseCode(uri: String): Single<Int> {
        // The request runs on whichever thread subscribes, since no scheduler is set here.
        return Single.create<Int> { emitter ->
            try {
                val statusCode = getResponseCode(uri)
                Logger.local().VERBOSE.log("$uri returned status code: $statusCode")
                emitter.onSuccess(statusCode)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    @Throws(IOException::class)
    private fun getResponseCode(uri: String): Int {
        val url = URL(uri)
        val conn = url.openConnection() as HttpURLConnection
        conn.doInput = true
        conn.doOutput = false
        // Connecting and reading each get their own 30-second timeout.
        conn.readTimeout = 30000
        conn.connectTimeout = 30000
        conn.connect()
        val responseCode = conn.responseCode
        conn.disconnect()
        return responseCode
    }
}
