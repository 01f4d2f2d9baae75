/*
 * Gives Dagger the bindings of the app-wide module: the classes it may inject members into, and
 * six providers that each call one method on the module instance. Four providers depend on other
 * bindings. attach asks the linker for the dependency by key, getDependencies reports it for
 * validation, and get resolves it and passes it to the module method. The TileFactory binding is
 * qualified, so its key is read from an annotated static field when the class loads.
 */
package se.pridatro.market.v2.application;

import android.content.Context;

import com.standin.billing.BillingStandIn;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Keys;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.lang.reflect.Field;
import java.util.Set;

import javax.inject.Named;
import javax.inject.Provider;

import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;
import se.pridatro.market.v2.model.sources.EventQueueSource;
import se.pridatro.market.v2.services.eventtracker.TrackerIntegration;
import se.pridatro.market.v2.services.eventtracker.TrackingServiceApiTrackingIntegration;
import se.pridatro.market.v2.services.paymentprovider.IAPInterface;
import se.pridatro.market.v2.services.subscription.DefaultUnsubscribeFlow;
import se.pridatro.market.v2.services.subscription.UnsubscribeFlow;

/**
 * A manager of modules and adapter provider for {@link DefaultApplicationModule}.
 */
public final class DefaultApplicationModule$$ModuleAdapter extends ModuleAdapter<DefaultApplicationModule> {
  /**
   * "members/" plus the fully qualified class name, in the order of the module's injects list.
   */
  private static final String[] INJECTS = {
      "members/se.pridatro.market.v2.gui.activitys.DialogActivity",
      "members/se.pridatro.market.v2.gui.activitys.IntroActivity",
      "members/se.pridatro.market.v2.gui.activitys.DebugActivity",
      "members/se.pridatro.market.v2.gui.dialogs.AutoLoginSuccessDialog",
      "members/se.pridatro.market.v2.gui.dialogs.CommentsAndRatingManager$CommentsAndRatingDialogFragment",
      "members/se.pridatro.market.v2.gui.dialogs.update.ProgressDialogFragment",
      "members/se.pridatro.market.v2.services.applandtracker.PridatroTracker",
      "members/se.pridatro.market.v2.gui.menu.About",
      "members/se.pridatro.market.v2.gui.menu.CancelSubscription",
      "members/se.pridatro.market.v2.gui.menu.MyAccount",
      "members/se.pridatro.market.v2.gui.menu.MyApps",
      "members/se.pridatro.market.v2.gui.menu.MyFamily",
      "members/se.pridatro.market.v2.gui.menu.Settings",
      "members/se.pridatro.market.v2.gui.menu.Support",
      "members/se.pridatro.market.v2.gui.menu.SubscriptionClub",
      "members/se.pridatro.market.v2.gui.menu.Link",
      "members/se.pridatro.market.v2.gui.components.TileGridView",
      "members/se.pridatro.market.v2.gui.components.TileCarousel",
      "members/se.pridatro.market.v2.gui.components.tabs.TopListTabPage",
      "members/se.pridatro.market.v2.gui.components.tiles.AppTile",
      "members/se.pridatro.market.v2.gui.components.tiles.AppImageTile",
      "members/se.pridatro.market.v2.gui.components.tiles.AppTileWithPromoAndText",
      "members/se.pridatro.market.v2.gui.components.tiles.ImageTile",
      "members/se.pridatro.market.v2.gui.components.tiles.ImageWithTitleTile",
      "members/se.pridatro.market.v2.gui.components.tiles.ImageTileFullWidthDynamicHeight",
      "members/se.pridatro.market.v2.gui.components.tiles.CategoryTile",
      "members/se.pridatro.market.v2.gui.components.tiles.SlidingBannerTile",
      "members/se.pridatro.market.v2.gui.components.tiles.UserTile",
      "members/se.pridatro.market.v2.services.gcm.RegistrationIntentService",
      "members/se.pridatro.market.v2.services.housekeeping.backgroundjobs.MyAppsDatabaseUpdateJob",
      "members/se.pridatro.market.v2.services.odm.OdmService",
      "members/se.pridatro.market.v2.services.odm.handlers.DrmVerify",
      "members/se.pridatro.market.v2.services.odm.handlers.AppUsage",
      "members/se.pridatro.market.v2.services.odm.handlers.Log",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.App",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.Category",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.Debug",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.Download",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.IAP",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.InternalWeb",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.Login",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.MyApps",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.MyFriend",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.MyFriendsApps",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.Search",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.Settings",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.Startpage",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.SubscriptionClub",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.Toplist",
      "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.Uri"
  };
  /**
   * No static fields are injected and no other modules are included, so both arrays stay empty.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  /**
   * The key of @Named("default") TileFactory in the form this platform's reflection gives the
   * injection sites that have no adapter (TileGridView, TileCarousel, SlidingBannerTile): ART
   * writes the qualifier as (value=default), the JVM as ("default").
   */
  @Named("default") private static TileFactory defaultTileFactory;
  /**
   * Initialized when the class loads, before any adapter is built. It reads only the field's
   * declared type and annotations, so the field's value plays no part.
   */
  public static final String DEFAULT_TILE_FACTORY_KEY = defaultTileFactoryKey();

  private static String defaultTileFactoryKey() {
    try {
      // Looked up by name, so renaming the field makes class initialization fail.
      Field field = DefaultApplicationModule$$ModuleAdapter.class.getDeclaredField("defaultTileFactory");
      // Keys.get turns the generic type and the @Named annotation into the qualified key string
      // that injection sites are matched by.
      return Keys.get(field.getGenericType(), field.getAnnotations(), field);
    } catch (NoSuchFieldException e) {
      // Cannot happen while the field is declared in this class; if it did, the class would fail
      // to initialize.
      throw new AssertionError(e);
    }
  }

  /**
   * false for overrides: these bindings are the base that an overriding module, such as the
   * activity one, may replace.
   */
  public DefaultApplicationModule$$ModuleAdapter() {
    // No newModule(): the module holds the application context, so getModules passes an instance.
    super(DefaultApplicationModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override public void getBindings(BindingsGroup map, DefaultApplicationModule module) {
    // Each binding goes into the group under its key. A second module contributing the same key
    // clashes unless one of the two overrides.
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    map.contributeProvidesBinding("se.pridatro.market.v2.services.eventtracker.TrackerIntegration", new ProvideTrackerIntegrationProvidesAdapter(module));
    map.contributeProvidesBinding("se.pridatro.market.v2.services.subscription.UnsubscribeFlow", new ProvideUnsubscribeFlowProvidesAdapter(module));
    map.contributeProvidesBinding("se.pridatro.market.v2.model.sources.EventQueueSource", new ProvideEventQueueSourceProvidesAdapter(module));
    map.contributeProvidesBinding("se.pridatro.market.v2.services.paymentprovider.IAPInterface", new ProvideIAPInterfaceProvidesAdapter(module));
    // Uses the computed key, so the binding matches only sites that ask for the @Named("default")
    // TileFactory; an unqualified TileFactory request does not find it.
    map.contributeProvidesBinding(DEFAULT_TILE_FACTORY_KEY, new ProvideDefaultTileFactoryProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link DefaultApplicationModule#provideContext()}.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final DefaultApplicationModule module;

    public ProvideContextProvidesAdapter(DefaultApplicationModule module) {
      // Not a singleton, but provideContext returns the one stored application context every time.
      super("android.content.Context", false, "se.pridatro.market.v2.application.DefaultApplicationModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      // Returns the module's held context, which its constructor reduced to the application
      // context.
      return module.provideContext();
    }
  }

  /**
   * Provides Dagger binding to {@link DefaultApplicationModule#provideTrackerIntegration(TrackingServiceApiTrackingIntegration)}.
   */
  public static final class ProvideTrackerIntegrationProvidesAdapter extends ProvidesBinding<TrackerIntegration> implements Provider<TrackerIntegration> {
    private final DefaultApplicationModule module;
    /**
     * Stays null until attach runs, so get must not be called before the graph links this binding.
     */
    private Binding<TrackingServiceApiTrackingIntegration> dependency;

    public ProvideTrackerIntegrationProvidesAdapter(DefaultApplicationModule module) {
      // The key must be the exact fully qualified interface name, since injection sites are
      // matched by that text.
      super("se.pridatro.market.v2.services.eventtracker.TrackerIntegration", false, "se.pridatro.market.v2.application.DefaultApplicationModule", "provideTrackerIntegration");
      this.module = module;
      setLibrary(true);
    }

    /**
     * Called by the linker while the graph is linked, before any get.
     */
    @Override public void attach(Linker linker) {
      // Asks for the concrete integration by its class name. DefaultApplicationModule.class names
      // the requiring module in linker errors, and this class's loader is used if the type has to
      // be loaded to build it.
      dependency = (Binding<TrackingServiceApiTrackingIntegration>) linker.requestBinding("se.pridatro.market.v2.services.eventtracker.TrackingServiceApiTrackingIntegration", DefaultApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the dependency lets graph validation check that it can be provided.
      getBindings.add(dependency);
    }

    @Override public TrackerIntegration get() {
      // Each request builds a new MultiTrackingIntegration around whatever the dependency binding
      // returns, since this binding is not a singleton.
      return module.provideTrackerIntegration(dependency.get());
    }
  }

  /**
   * Provides Dagger binding to {@link DefaultApplicationModule#provideUnsubscribeFlow(DefaultUnsubscribeFlow)}.
   */
  public static final class ProvideUnsubscribeFlowProvidesAdapter extends ProvidesBinding<UnsubscribeFlow> implements Provider<UnsubscribeFlow> {
    private final DefaultApplicationModule module;
    private Binding<DefaultUnsubscribeFlow> dependency;

    public ProvideUnsubscribeFlowProvidesAdapter(DefaultApplicationModule module) {
      super("se.pridatro.market.v2.services.subscription.UnsubscribeFlow", false, "se.pridatro.market.v2.application.DefaultApplicationModule", "provideUnsubscribeFlow");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // DefaultUnsubscribeFlow has no provider in this module, so the linker finds it elsewhere in
      // the graph or builds it from its class.
      dependency = (Binding<DefaultUnsubscribeFlow>) linker.requestBinding("se.pridatro.market.v2.services.subscription.DefaultUnsubscribeFlow", DefaultApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(dependency);
    }

    @Override public UnsubscribeFlow get() {
      // Passes the resolved object through unchanged, which binds the interface to that
      // implementation.
      return module.provideUnsubscribeFlow(dependency.get());
    }
  }

  /**
   * Provides Dagger binding to {@link DefaultApplicationModule#provideEventQueueSource(Context)}.
   */
  public static final class ProvideEventQueueSourceProvidesAdapter extends ProvidesBinding<EventQueueSource> implements Provider<EventQueueSource> {
    private final DefaultApplicationModule module;
    private Binding<Context> dependency;

    public ProvideEventQueueSourceProvidesAdapter(DefaultApplicationModule module) {
      super("se.pridatro.market.v2.model.sources.EventQueueSource", false, "se.pridatro.market.v2.application.DefaultApplicationModule", "provideEventQueueSource");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Context is requested through the graph, not taken from the module. In an activity graph,
      // the overriding activity Context is therefore the one passed on.
      dependency = (Binding<Context>) linker.requestBinding("android.content.Context", DefaultApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(dependency);
    }

    @Override public EventQueueSource get() {
      // A new EventQueueSource on every request, since the binding is not a singleton.
      return module.provideEventQueueSource(dependency.get());
    }
  }

  /**
   * Provides Dagger binding to {@link DefaultApplicationModule#provideIAPInterface(BillingStandIn)}.
   */
  public static final class ProvideIAPInterfaceProvidesAdapter extends ProvidesBinding<IAPInterface> implements Provider<IAPInterface> {
    private final DefaultApplicationModule module;
    private Binding<BillingStandIn> dependency;

    public ProvideIAPInterfaceProvidesAdapter(DefaultApplicationModule module) {
      // IAPInterface is unqualified, so every IAPInterface injection site in the graph gets the
      // billing object.
      super("se.pridatro.market.v2.services.paymentprovider.IAPInterface", false, "se.pridatro.market.v2.application.DefaultApplicationModule", "provideIAPInterface");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Resolved by the class name of BillingStandIn, which this module does not provide itself.
      dependency = (Binding<BillingStandIn>) linker.requestBinding("com.standin.billing.BillingStandIn", DefaultApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(dependency);
    }

    @Override public IAPInterface get() {
      // Returns the resolved billing object as IAPInterface, so BillingStandIn must stay
      // assignable to that interface.
      return module.provideIAPInterface(dependency.get());
    }
  }

  /**
   * Provides Dagger binding to {@link DefaultApplicationModule#provideDefaultTileFactory()}.
   */
  public static final class ProvideDefaultTileFactoryProvidesAdapter extends ProvidesBinding<TileFactory> implements Provider<TileFactory> {
    private final DefaultApplicationModule module;

    public ProvideDefaultTileFactoryProvidesAdapter(DefaultApplicationModule module) {
      // Uses the same constant as the contribution in getBindings, so the two keys cannot differ.
      super(DEFAULT_TILE_FACTORY_KEY, false, "se.pridatro.market.v2.application.DefaultApplicationModule", "provideDefaultTileFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override public TileFactory get() {
      // A new DefaultTileFactory per request, since the binding is not a singleton.
      return module.provideDefaultTileFactory();
    }
  }
}
