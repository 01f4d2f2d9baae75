/*
 * Base type for a unit of work that runs against an Android Context.
 */
package se.pridatro.core.housekeeping

import android.content.Context

abstract class ActiveJob {

    abstract fun performTask(context: Context)
}
