/*
 * Dagger binding for PridatroTracker. attach looks up five dependency bindings by their fully
 * qualified type names. get builds a tracker through its five-argument constructor. injectMembers
 * fills the four @Inject fields of a tracker that already exists. attach must run before get or
 * injectMembers, because both read the bindings it stores.
 */
package se.pridatro.market.v2.services.applandtracker;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.services.account.PridatroTrackingIdService;
import se.pridatro.market.v2.services.eventtracker.TrackerIntegration;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;

public final class PridatroTracker$$InjectAdapter extends Binding<PridatroTracker> implements Provider<PridatroTracker>, MembersInjector<PridatroTracker> {
  /**
   * Used only by get, because PridatroTracker has no injected Context field.
   */
  private Binding<Context> context;
  private Binding<GoogleAnalyticTracker> googleAnalyticTracker;
  private Binding<TrackerIntegration> trackerIntegration;
  private Binding<PridatroTrackingIdService> pridatroTrackingIdService;
  private Binding<StoreConfigSource> storeConfigSource;

  public PridatroTracker$$InjectAdapter() {
    // The first key serves provider lookups and the second serves member injection. true marks the
    // binding as a singleton, in line with the class's @Singleton annotation.
    super("se.pridatro.market.v2.services.applandtracker.PridatroTracker", "members/se.pridatro.market.v2.services.applandtracker.PridatroTracker", true, PridatroTracker.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each request names PridatroTracker as the type that requires the binding and uses this
    // adapter's class loader. The returned binding is only usable once the linker has finished
    // linking.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", PridatroTracker.class, getClass().getClassLoader());
    googleAnalyticTracker = (Binding<GoogleAnalyticTracker>) linker.requestBinding("se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker", PridatroTracker.class, getClass().getClassLoader());
    trackerIntegration = (Binding<TrackerIntegration>) linker.requestBinding("se.pridatro.market.v2.services.eventtracker.TrackerIntegration", PridatroTracker.class, getClass().getClassLoader());
    pridatroTrackingIdService = (Binding<PridatroTrackingIdService>) linker.requestBinding("se.pridatro.market.v2.services.account.PridatroTrackingIdService", PridatroTracker.class, getClass().getClassLoader());
    storeConfigSource = (Binding<StoreConfigSource>) linker.requestBinding("se.pridatro.market.v2.model.sources.StoreConfigSource", PridatroTracker.class, getClass().getClassLoader());
  }

  /**
   * All five are constructor bindings; the four besides the context also fill the fields of an
   * instance made with the single-argument constructor.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(googleAnalyticTracker);
    getBindings.add(trackerIntegration);
    getBindings.add(pridatroTrackingIdService);
    getBindings.add(storeConfigSource);
    injectMembersBindings.add(googleAnalyticTracker);
    injectMembersBindings.add(trackerIntegration);
    injectMembersBindings.add(pridatroTrackingIdService);
    injectMembersBindings.add(storeConfigSource);
  }

  @Override
  public PridatroTracker get() {
    // The argument order must match the constructor: context, Google Analytics tracker,
    // integration, tracking id service, store config source.
    return new PridatroTracker(context.get(), googleAnalyticTracker.get(), trackerIntegration.get(), pridatroTrackingIdService.get(), storeConfigSource.get());
  }

  @Override
  public void injectMembers(PridatroTracker object) {
    // Context is not set here. The single-argument PridatroTracker constructor assigns it after
    // injection.
    object.googleAnalyticTracker = googleAnalyticTracker.get();
    object.trackerIntegration = trackerIntegration.get();
    object.pridatroTrackingIdService = pridatroTrackingIdService.get();
    object.storeConfigSource = storeConfigSource.get();
  }

}
