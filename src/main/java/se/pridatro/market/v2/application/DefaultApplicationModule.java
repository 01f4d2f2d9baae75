/*
 * Declares the app-wide Dagger bindings: the application context, event tracking, the unsubscribe
 * flow, an event queue, in-app payment and a named tile factory. It also lists the classes whose
 * members the graph may inject. The module holds only the application context, and each provider
 * method builds its result or passes it on when it is called. Being incomplete and a library, the
 * module may depend on bindings found elsewhere and may offer bindings that nothing uses without
 * failing validation.
 */
package se.pridatro.market.v2.application;

import android.content.Context;

import com.standin.billing.BillingStandIn;

import java.util.Collections;

import javax.inject.Named;

import dagger.Provides;
import se.pridatro.market.v2.gui.components.tiles.factory.DefaultTileFactory;
import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;
import se.pridatro.market.v2.model.data.event.WpkStartData;
import se.pridatro.market.v2.model.sources.EventQueueSource;
import se.pridatro.market.v2.services.eventtracker.MultiTrackingIntegration;
import se.pridatro.market.v2.services.eventtracker.TrackerIntegration;
import se.pridatro.market.v2.services.eventtracker.TrackingServiceApiTrackingIntegration;
import se.pridatro.market.v2.services.paymentprovider.IAPInterface;
import se.pridatro.market.v2.services.subscription.DefaultUnsubscribeFlow;
import se.pridatro.market.v2.services.subscription.UnsubscribeFlow;

/**
 * The bindings every graph of the app holds, and the classes injected through it. The injects
 * list must stay in step with the INJECTS array of its adapter.
 */
@dagger.Module(complete = false, library = true,
        injects = {
                se.pridatro.market.v2.gui.activitys.DialogActivity.class,
                se.pridatro.market.v2.gui.activitys.IntroActivity.class,
                se.pridatro.market.v2.gui.activitys.DebugActivity.class,
                se.pridatro.market.v2.gui.dialogs.AutoLoginSuccessDialog.class,
                se.pridatro.market.v2.gui.dialogs.CommentsAndRatingManager.CommentsAndRatingDialogFragment.class,
                se.pridatro.market.v2.gui.dialogs.update.ProgressDialogFragment.class,
                se.pridatro.market.v2.services.applandtracker.PridatroTracker.class,
                se.pridatro.market.v2.gui.menu.About.class,
                se.pridatro.market.v2.gui.menu.CancelSubscription.class,
                se.pridatro.market.v2.gui.menu.MyAccount.class,
                se.pridatro.market.v2.gui.menu.MyApps.class,
                se.pridatro.market.v2.gui.menu.MyFamily.class,
                se.pridatro.market.v2.gui.menu.Settings.class,
                se.pridatro.market.v2.gui.menu.Support.class,
                se.pridatro.market.v2.gui.menu.SubscriptionClub.class,
                se.pridatro.market.v2.gui.menu.Link.class,
                se.pridatro.market.v2.gui.components.TileGridView.class,
                se.pridatro.market.v2.gui.components.TileCarousel.class,
                se.pridatro.market.v2.gui.components.tabs.TopListTabPage.class,
                se.pridatro.market.v2.gui.components.tiles.AppTile.class,
                se.pridatro.market.v2.gui.components.tiles.AppImageTile.class,
                se.pridatro.market.v2.gui.components.tiles.AppTileWithPromoAndText.class,
                se.pridatro.market.v2.gui.components.tiles.ImageTile.class,
                se.pridatro.market.v2.gui.components.tiles.ImageWithTitleTile.class,
                se.pridatro.market.v2.gui.components.tiles.ImageTileFullWidthDynamicHeight.class,
                se.pridatro.market.v2.gui.components.tiles.CategoryTile.class,
                se.pridatro.market.v2.gui.components.tiles.SlidingBannerTile.class,
                se.pridatro.market.v2.gui.components.tiles.UserTile.class,
                se.pridatro.market.v2.services.gcm.RegistrationIntentService.class,
                se.pridatro.market.v2.services.housekeeping.backgroundjobs.MyAppsDatabaseUpdateJob.class,
                se.pridatro.market.v2.services.odm.OdmService.class,
                se.pridatro.market.v2.services.odm.handlers.DrmVerify.class,
                se.pridatro.market.v2.services.odm.handlers.AppUsage.class,
                se.pridatro.market.v2.services.odm.handlers.Log.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.App.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.Category.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.Debug.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.Download.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.IAP.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.InternalWeb.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.Login.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.MyApps.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.MyFriend.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.MyFriendsApps.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.Search.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.Settings.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.Startpage.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.SubscriptionClub.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.Toplist.class,
                se.pridatro.market.v2.services.deeplinking.intentbuilder.Uri.class
        })
public class DefaultApplicationModule {

    private final Context context;

    // Any Context may be passed in, because only its application context is kept.
    public DefaultApplicationModule(Context context) {
        // Keeping the application context rather than the given one means the module never holds
        // an activity.
        this.context = context.getApplicationContext();
    }

    // Unqualified Context; in graphs with an activity module, that module's Context overrides this
    // one.
    @Provides
    Context provideContext() {
        return context;
    }

    /** Every tracked event goes to each of the app's tracker integrations. */
    @Provides
    TrackerIntegration provideTrackerIntegration(TrackingServiceApiTrackingIntegration trackingServiceApiTrackingIntegration) {
        // Wraps the one integration in the composite; the graph builds the concrete integration
        // and passes it in.
        return new MultiTrackingIntegration(trackingServiceApiTrackingIntegration);
    }

    // Without @Singleton, each request asks the graph for a DefaultUnsubscribeFlow again.
    @Provides
    UnsubscribeFlow provideUnsubscribeFlow(DefaultUnsubscribeFlow unsubscribeFlow) {
        // Binds the UnsubscribeFlow interface to DefaultUnsubscribeFlow, which the graph supplies;
        // an overriding module can replace this binding.
        return unsubscribeFlow;
    }

    /** The queue of the events games report through the ODM API. */
    @Provides
    EventQueueSource provideEventQueueSource(Context context) {
        // The type list holds one entry, WpkStartData, and singletonList makes it immutable, so
        // more event types mean building a larger list here. The Context comes from the graph, so
        // in an activity graph it is the activity.
        return new EventQueueSource(context, new EventQueueSource.EventQueueSourceTypes(Collections.singletonList(WpkStartData.class)));
    }

    /** Payment is billing, which can't be had here: the billing stand-in answers unpaid. */
    @Provides
    IAPInterface provideIAPInterface(BillingStandIn billing) {
        // Returns the injected billing object as it is; its type must implement IAPInterface for
        // this to compile.
        return billing;
    }

    // Qualified with @Named("default"), so only injection sites with the same qualifier receive
    // this factory; the adapter computes its key.
    @Provides
    @Named("default")
    TileFactory provideDefaultTileFactory() {
        // A new factory for each request, since the method is not @Singleton.
        return new DefaultTileFactory();
    }
}
