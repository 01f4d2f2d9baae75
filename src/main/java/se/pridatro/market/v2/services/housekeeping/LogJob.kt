/*
 * Delivers queued log messages to a remote log endpoint. queueLog stores a message in the
 * database-backed MessageSet and makes sure one LogJob request is pending; when the job runs it
 * drains the file-backed LogQueue and then MessageSet, posting each message on its own and
 * removing it once sent or after it runs out of attempts. Per-message attempt counts live in
 * shared preferences under the same key as the queue entry, and a shared lock keeps concurrent
 * drains from sending the same entries.
 */
package se.pridatro.market.v2.services.housekeeping

import android.content.Context
import android.content.SharedPreferences

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.evernote.android.job.Job
import com.evernote.android.job.JobApi
import com.evernote.android.job.JobConfig
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest

import org.json.JSONObject

import se.pridatro.market.v2.BaseApplication
import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.com.logging.LogMessageQueue
import se.pridatro.market.v2.com.logging.LogQueue
import se.pridatro.market.v2.com.logging.MessageSet
import se.pridatro.market.v2.com.logging.messages.MessageFrameObject
import se.pridatro.market.v2.com.sweb.BaseProtocol
import se.pridatro.market.v2.com.sweb.requests.LogResource
import se.pridatro.market.v2.model.sources.SettingSource
import se.pridatro.market.v2.util.gson.GsonJson

class LogJob : Job() {

    private val attemptsPerLog = 5

    companion object {
        /**
         * Shared by all instances, so only one queue drain runs at a time in the process.
         */
        val lock = Object()
        /**
         * Created lazily on the first send and then reused by every later LogJob.
         */
        var requestQueue: RequestQueue? = null

        fun queueLog(context: Context, messageFrameObject: MessageFrameObject) {
            // The message is stored before any scheduling, so it stays queued even if the job
            // manager cannot be started below.
            MessageSet(context).saveBlocking(messageFrameObject)
            var jobManager: JobManager
            try {
                jobManager = JobManager.create(context)
            } catch (e: Exception) {
                try {
                    // The retry forces the API 14 scheduler and turns off the GCM one, giving the
                    // job manager another way to start when the default setup throws.
                    JobConfig.setForceAllowApi14(true)
                    JobConfig.setApiEnabled(JobApi.GCM, false)
                    jobManager = JobManager.create(context)
                } catch (e: Exception) {
                    Logger.local().ERROR.log("Unable to start job manager", e)
                    return
                }
            }

            try {
                val creator = BaseApplication.pridatroJobCreator
                if (creator != null) {
                    // Removing before adding keeps the creator registered exactly once however
                    // often queueLog is called.
                    jobManager.removeJobCreator(creator)
                    jobManager.addJobCreator(creator)
                }
                // A pending request already covers any newly stored message, so a second one is
                // not queued.
                if (JobManager.instance().getAllJobRequestsForTag(LogJob::class.java.getSimpleName()).isEmpty()) {
                    try {
                        JobRequest.Builder(LogJob::class.java.getSimpleName())
                                .setExecutionWindow(1, 30000L)
                                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                                .build()
                                .schedule()
                    } catch (e: Exception) {
                        Logger.local().ERROR.log("Failed to schedule delayed job: " + LogJob::class.java.getSimpleName(), e)
                    }

                } else {
                    Logger.local().INFO.log("Job already scheduled: " + LogJob::class.java.getSimpleName())
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun sendMessagesInQueue(queue: LogMessageQueue): Boolean {
        synchronized(lock) {
            val logs = queue.all
            val remoteLogs = logs.toMutableMap()

            if (!remoteLogs.isEmpty()) {
                // Each message is posted as a batch of one, so one failure does not hold back the
                // others.
                val results: List<Boolean> = remoteLogs.map { log ->
                    val result = sendBatchLogs(listOf(log.value))
                    if (result) {
                        queue.remove(log.key)
                        getSharedPrefs()?.edit()?.remove(log.key)?.apply()
                    } else {
                        // A failed message is dropped once its countdown reaches zero; its key is
                        // removed from both the queue and the preferences.
                        val attempts = decreaseAttempts(log.key)
                        if (attempts <= 0) {
                            Logger.local().ERROR.log("Could not log message within allotted attempts")
                            queue.remove(log.key)
                            getSharedPrefs()?.edit()?.remove(log.key)?.apply()
                        }
                    }

                    result
                }

                // True only if every message in this pass was delivered; an empty queue counts as
                // delivered.
                return !results.contains(false)
            }
        }

        return true
    }

    override fun onRunJob(params: Params): Result {
        if (!isRequirementNetworkTypeMet) {
            return Result.RESCHEDULE
        }

        val fileQueue = LogQueue.instance(context)
        // Both queues are drained on every run, even if the first one fails.
        val fileQueueReturn = sendMessagesInQueue(fileQueue)
        val databaseQueue = MessageSet(context)
        val databaseQueueReturn = sendMessagesInQueue(databaseQueue)

        // Any failure asks the library to run the job again later; dropped messages are not
        // retried.
        if (fileQueueReturn && databaseQueueReturn) {
            return Result.SUCCESS
        } else {
            return Result.RESCHEDULE
        }
    }

    private fun getSharedPrefs(): SharedPreferences? {
        return context.getSharedPreferences("LogJobPrefs", Context.MODE_PRIVATE)
    }

    private fun decreaseAttempts(key: String): Int {
        if (getSharedPrefs()?.contains(key) != true) {
            // On the first failure the count starts at attemptsPerLog + 1, so it reads 6 and is
            // stored as 5; later failures give 4, 3, 2, 1 and the sixth failure returns 0.
            getSharedPrefs()?.edit()?.putInt(key, attemptsPerLog + 1)?.apply()
        }

        val attempts = getSharedPrefs()?.getInt(key, 0) ?: 0

        if (attempts == 1) {
            getSharedPrefs()?.edit()?.remove(key)?.apply()
            return 0
        }

        getSharedPrefs()?.edit()?.putInt(key, attempts - 1)?.apply()
        return attempts - 1
    }

    private fun sendBatchLogs(logs: List<MessageFrameObject>): Boolean {
        val protocol = BaseProtocol.getProtocolOfBoolean(SettingSource(context).getBlockingValue(SettingSource.Setting.NETWORK_HTTPS))
        val host = SettingSource(context).getBlockingValue<String>(SettingSource.Setting.NETWORK_LOG_POST_HOST)

        // The scheme and host come from settings at each send, e.g. https plus the configured log
        // host followed by /api/logs.
        val url = protocol + "://" + host + "/api/logs"

        val data = LogResource.LogReq()
        data.logs = logs

        if (requestQueue == null)
            println("requestQueue == null")

        val queue = requestQueue ?: Volley.newRequestQueue(context)
        if (requestQueue == null)
            requestQueue = queue

        try {
            val future = RequestFuture.newFuture<JSONObject>()
            val request = JsonObjectRequest(Request.Method.POST, url, GsonJson.wrappedJsonObjectAdapter.toJson(data), future, future)

            queue.add(request)
            // The calling thread blocks until a response arrives; a network or server error makes
            // get throw, which is reported as false.
            future.get()
            Logger.local().VERBOSE.log("Logged message: " + logs.map { log -> GsonJson.tolerantGson.toJson(log) })
            return true
        } catch (e: Exception) {
            Logger.local().VERBOSE.log("Could not log message: " + logs.map { log -> GsonJson.tolerantGson.toJson(log) })
            return false
        }

    }
}
