/*
 * Housekeeping task that, when given a LaunchActivity as its context, builds a
 * SubscriptionPagePrefetcher from the club status source, a WebViewUtil and the store config
 * source, and asks it to refresh.
 */
package se.pridatro.market.v2.services.housekeeping.activejobs

import android.content.Context

import se.pridatro.core.housekeeping.ActiveJob
import se.pridatro.market.v2.gui.activitys.LaunchActivity
import se.pridatro.market.v2.model.sources.StoreConfigSource
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource
import se.pridatro.market.v2.services.subscription.SubscriptionPagePrefetcher
import se.pridatro.market.v2.util.WebViewUtil

class PrefetchSubscriptionPageUpdaterJob : ActiveJob() {

    override fun performTask(context: Context) {
        // Any other kind of context makes the task return without doing anything.
        if (context !is LaunchActivity) {
            return
        }
        SubscriptionPagePrefetcher(context,
                SubscriptionClubStatusSource(context),
                WebViewUtil(),
                StoreConfigSource(context)
        ).refresh()
    }
}
