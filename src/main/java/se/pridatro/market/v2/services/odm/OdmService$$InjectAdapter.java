package se.pridatro.market.v2.services.odm;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.compat.MyAppsDbAccess;
import se.pridatro.market.v2.gui.util.Notification;
import se.pridatro.market.v2.services.BaseIntentService;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;
import se.pridatro.market.v2.util.apk.PackageAssistant;

/**
 * A {@code dagger.internal.Binding} implementation and a
 * {@code dagger.MembersInjector} for Dagger 1.
 */
public final class OdmService$$InjectAdapter extends Binding<OdmService> implements Provider<OdmService>, MembersInjector<OdmService> {
  private Binding<OdmServiceDispatchers> dispatcher;
  private Binding<GoogleAnalyticTracker> googleAnalyticTracker;
  private Binding<PridatroTracker> pridatroTracker;
  private Binding<PackageAssistant> packageAssistant;
  private Binding<MyAppsDbAccess> myAppsDbAccess;
  private Binding<Notification> notificationService;
  private Binding<BaseIntentService> supertype;

  public OdmService$$InjectAdapter() {
    // Keys are fully qualified class names, and false marks the binding as not singleton, so every
    // get() returns a new OdmService.
    super("se.pridatro.market.v2.services.odm.OdmService", "members/se.pridatro.market.v2.services.odm.OdmService", false, OdmService.class);
  }

  /**
   * Used internally to link bindings/providers together each time a new
   * {@see dagger.ObjectGraph} is created.
   */
  @Override public void attach(Linker linker) {
    // Bindings are looked up by class-name strings, so renaming or moving a dependency type
    // requires updating the matching key here.
    dispatcher = (Binding<OdmServiceDispatchers>) linker.requestBinding("se.pridatro.market.v2.services.odm.OdmServiceDispatchers", OdmService.class, getClass().getClassLoader());
    googleAnalyticTracker = (Binding<GoogleAnalyticTracker>) linker.requestBinding("se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker", OdmService.class, getClass().getClassLoader());
    pridatroTracker = (Binding<PridatroTracker>) linker.requestBinding("se.pridatro.market.v2.services.applandtracker.PridatroTracker", OdmService.class, getClass().getClassLoader());
    packageAssistant = (Binding<PackageAssistant>) linker.requestBinding("se.pridatro.market.v2.util.apk.PackageAssistant", OdmService.class, getClass().getClassLoader());
    myAppsDbAccess = (Binding<MyAppsDbAccess>) linker.requestBinding("se.pridatro.market.v2.compat.MyAppsDbAccess", OdmService.class, getClass().getClassLoader());
    notificationService = (Binding<Notification>) linker.requestBinding("se.pridatro.market.v2.gui.util.Notification", OdmService.class, getClass().getClassLoader());
    // mustHaveInjections false and library true let BaseIntentService have no @Inject members
    // without the graph reporting an error.
    supertype = (Binding<BaseIntentService>) linker.requestBinding(
        "members/se.pridatro.market.v2.services.BaseIntentService", OdmService.class,
        getClass().getClassLoader(), /* mustHaveInjections = */ false, /* library = */ true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> injectableBindingDeps) {
    // All dependencies are member injections; none are constructor dependencies, because
    // OdmService uses its no-argument constructor.
    injectableBindingDeps.add(dispatcher);
    injectableBindingDeps.add(googleAnalyticTracker);
    injectableBindingDeps.add(pridatroTracker);
    injectableBindingDeps.add(packageAssistant);
    injectableBindingDeps.add(myAppsDbAccess);
    injectableBindingDeps.add(notificationService);
    injectableBindingDeps.add(supertype);
  }

  /**
   * Creates a new instance and injects its members.
   * <p/>
   * It's defined here to implement {@code Provider<OdmService>} which
   * is the type of the binding.
   */
  @Override public OdmService get() {
    // Used only when the graph constructs the service itself; a service created by the system is
    // filled through injectMembers instead.
    OdmService result = new OdmService();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject the fields and call the injection of any
   * superclass.
   * <p/>
   * It's defined here to implement {@code MembersInjector<OdmService>}
   * which is used to fill in dependencies for an instance not
   * constructed by the object graph directly.
   */
  @Override public void injectMembers(OdmService object) {
    // Direct field writes need the @Inject fields in OdmService to remain non-private.
    object.dispatcher = dispatcher.get();
    object.googleAnalyticTracker = googleAnalyticTracker.get();
    object.pridatroTracker = pridatroTracker.get();
    object.packageAssistant = packageAssistant.get();
    object.myAppsDbAccess = myAppsDbAccess.get();
    object.notificationService = notificationService.get();
    // Superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
