/*
 * Builds tracking GET URLs from the current settings and the first analytics id, then sends them
 * through a shared Volley queue. track hands getUrl's observable to sendRequest, which wraps each
 * URL in a StringRequest whose parse hooks feed the raw NetworkResponse into an Rx emitter and
 * maintain a SharedPreferences map of URL to remaining attempts. A failed URL is stored with a
 * decremented count and dropped once the count goes below zero. A 2xx or 3xx response removes the
 * URL and sends one other stored URL, so pending retries drain one at a time after each success.
 */
package se.pridatro.market.v2.services.eventtracker

import android.content.Context
import android.content.SharedPreferences

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import javax.inject.Inject

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.model.sources.SettingSource
import se.pridatro.market.v2.services.account.PridatroTrackingIdService
import se.pridatro.market.v2.services.applandtracker.PridatroTrackingParameter
import se.pridatro.market.v2.services.applandtracker.TrackingType
import se.pridatro.market.v2.util.NetworkUtils
import se.pridatro.market.v2.util.resultset.Result

class TrackingServiceApiTrackingIntegration @Inject constructor(
        private val context: Context,
        private val pridatroTrackingIdService: PridatroTrackingIdService,
        private val settingSource: SettingSource,
        private val networkUtils: NetworkUtils) : EmptyTrackerIntegration() {

    /**
     * One queue is shared by every request and by the retry chain that sendRequest starts.
     */
    internal val queue = Volley.newRequestQueue(context)

    /**
     * Keys are full request URLs and values are remaining attempts.
     */
    private fun getUrlSharedPreferences(): SharedPreferences =
            context.getSharedPreferences(TrackingServiceApiTrackingIntegration::class.java.simpleName + "URL", Context.MODE_PRIVATE)

    /**
     * Runs on the io scheduler, but the parse hooks below run on Volley's own threads once the
     * queued request gets a response.
     */
    private fun sendRequest(urlObservable: Observable<String>){
        urlObservable
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { Observable.create<NetworkResponse> { emitter ->
                Logger.local().DEBUG.log("TSA Logging requesting: " + it)

                val request = object : StringRequest(Request.Method.GET, it,
                        Response.Listener<String> {
                            Logger.local().DEBUG.log("Response: " + it)
                        },
                        Response.ErrorListener {
                            Logger.local().DEBUG.log("Response: " + it)
                        }) {
                    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                        // Only the first emitted response reaches the success check further down,
                        // because of firstElement.
                        emitter.onNext(response)
                        Logger.local().VERBOSE.log("TSA Logging logged: " + it)


                        // If we're were successful. Remove the link
                        if(200 <= response.statusCode && response.statusCode < 400){
                            getUrlSharedPreferences().edit().remove(it).apply()
                            // After a success, only one stored URL is sent, whichever the returned
                            // map yields first, and its own success sends the next.
                            getUrlSharedPreferences().all.entries.firstOrNull()?.let {
                                // Try to send any other values
                                sendRequest(Observable.just(it.key))
                            }
                        }

                        return super.parseNetworkResponse(response)
                    }

                    override fun parseNetworkError(volleyError: VolleyError?): VolleyError? {
                        if(volleyError != null && volleyError.networkResponse != null){
                            emitter.onNext(volleyError.networkResponse)
                        }
                        // A URL with no stored entry starts at MAX_ATTEMPTS, so its first failure
                        // stores 4, its fifth stores 0 and its sixth gives -1 and removes it.
                        val attempts = getUrlSharedPreferences().getInt(it, MAX_ATTEMPTS) - 1
                        if(attempts >= 0){
                            getUrlSharedPreferences().edit().putInt(it, attempts).apply()
                        } else {
                            getUrlSharedPreferences().edit().remove(it).apply()
                        }
                        return super.parseNetworkError(volleyError)
                    }
                }
                queue.add(request)

                emitter.onComplete()
                }
            }
            .firstElement()
            .map{ it.statusCode == 200 }
            .subscribe({
                val message = when(it) {
                    true -> "TSA Logging Event was sent successfully."
                    else -> "TSA Logging Failed to send event"
                }
                Logger.local().DEBUG.log(message)
            }, {
                Logger.remote().ERROR.log(it)
            })
    }


    /**
     * Each call builds a fresh URL from the settings and sends it at once; failed sends are
     * retried only through a later success.
     */
    override fun track(type: TrackingType, eventName: String, parameters: List<PridatroTrackingParameter>) {
        sendRequest(getUrl(type, eventName, parameters))
    }

    private fun getUrl(type: TrackingType, eventName: String, parameters: List<PridatroTrackingParameter>): Observable<String> {
        return settingSource.asObservable()
                .compose(Result.asThrows())
                .map {
                    val https  = it[SettingSource.Setting.NETWORK_HTTPS].toBoolean()
                    val storeName =  it[SettingSource.Setting.STORE_NAME]
                    // With no analytics id the path gets an empty segment where the id would be.
                    val analyticsId = pridatroTrackingIdService.getAnalyticsIds().firstOrNull() ?: ""

                    var url = "${if(https) "https" else "http"}://${it[SettingSource.Setting.NETWORK_TSA_HOST]}/api/tsa/${API_VERSION}/${storeName}/${CLIENT}/"
                    try {
                        url += URLEncoder.encode(analyticsId, "UTF-8")
                        if (type == TrackingType.EVENT) {
                            // The split is limited to two parts, so "shop/open/x" gives category
                            // "shop" and name "open/x", and a name with no slash gives an empty
                            // name.
                            val category = eventName.split("/".toRegex(), 2).getOrNull(0) ?: ""
                            val name = eventName.split("/".toRegex(), 2).getOrNull(1) ?: ""
                            url += "/event?type=${URLEncoder.encode(category, "UTF-8")}"
                            url += "&name=${URLEncoder.encode(name, "UTF-8")}"
                        } else if (type == TrackingType.SCREENVIEW) {
                            url += "/pageview?name=${URLEncoder.encode(eventName, "UTF-8")}"
                        }

                        // Parameters become p1, p2 and so on in list order, and only their values
                        // are sent.
                        var i = 1
                        for (parameter in parameters) {
                            url += "&p${i}=${URLEncoder.encode(parameter.value, "UTF-8")}"
                            i++
                        }
                    } catch (e: UnsupportedEncodingException) {
                        Logger.local().WARNING.log(e)
                    }

                    url
                }
    }



    /**
     * MAX_ATTEMPTS is internal so code in the same module can read the retry limit.
     */
    companion object {
        private const val CLIENT = "odpa"
        private const val API_VERSION = 100
        internal const val MAX_ATTEMPTS = 5
    }
}
