/*
 * Registers DefaultBroadcastReceiverModule with Dagger's object graph and adds the module's one
 * binding. The constructor passes the injectable member keys and the module's flags. getBindings
 * then adds a ProvidesBinding under the interface key. When the linker calls attach, that binding
 * looks up the concrete manager's binding and lists it as its dependency. On each get it asks the
 * module to turn the concrete instance into the interface. attach must run before get, because the
 * dependency field stays null until then.
 */
package se.pridatro.market.v2.application;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.gui.dialogs.UnknownSourcesDialogManager;
import se.pridatro.market.v2.gui.dialogs.UnknownSourcesDialogManagerInterface;

/**
 * A manager of modules and adapter provider for {@link DefaultBroadcastReceiverModule}.
 */
public final class DefaultBroadcastReceiverModule$$ModuleAdapter extends ModuleAdapter<DefaultBroadcastReceiverModule> {
  /**
   * Each key is "members/" plus a fully qualified class name, so the graph may inject the fields
   * of these classes. The list matches the injects array in the module annotation.
   */
  private static final String[] INJECTS = { "members/se.pridatro.market.v2.services.download.ApkInstallerBroadcastReceiver", "members/se.pridatro.market.v2.compat.remotelog.packagelogging.CompatPackageIntentReceiver", "members/se.pridatro.market.v2.services.gcm.GcmObservable", "members/se.pridatro.market.v2.services.gcm.req.GcmNotify", "members/se.pridatro.market.v2.services.gcm.req.GcmDownloadApp", "members/se.pridatro.market.v2.services.gcm.req.GcmMaintenance", "members/se.pridatro.market.v2.services.gcm.req.GcmPing", "members/se.pridatro.market.v2.services.gcm.OnDeleteBroadcastReceiver", "members/se.pridatro.market.v2.services.packagemanager.PackageService", "members/se.pridatro.market.v2.services.parentalcontrol.ParentalControlAlarmBroadcastReceiver", "members/se.pridatro.market.v2.util.apk.SilentInstallResultReceiver", "members/se.pridatro.market.v2.services.update.UpdateInitiator", "members/se.pridatro.market.v2.services.deeplinking.UriParser" }; 
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public DefaultBroadcastReceiverModule$$ModuleAdapter() {
    // Not complete and library: the module may depend on bindings supplied by other modules, and
    // unused bindings are allowed. Without overrides, its binding must not clash with another
    // module's binding of the same key.
    super(DefaultBroadcastReceiverModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override public void getBindings(BindingsGroup map, DefaultBroadcastReceiverModule module) {
    // The key is the interface's fully qualified name with no qualifier, so any injection point
    // that asks for UnknownSourcesDialogManagerInterface is served here.
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.dialogs.UnknownSourcesDialogManagerInterface", new ProvideUnknownSourcesDialogManagerProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link DefaultBroadcastReceiverModule#provideUnknownSourcesDialogManager(UnknownSourcesDialogManager)}.
   */
  public static final class ProvideUnknownSourcesDialogManagerProvidesAdapter extends ProvidesBinding<UnknownSourcesDialogManagerInterface> implements Provider<UnknownSourcesDialogManagerInterface> {
    private final DefaultBroadcastReceiverModule module;
    private Binding<UnknownSourcesDialogManager> unknownSourcesDialogManager;

    public ProvideUnknownSourcesDialogManagerProvidesAdapter(DefaultBroadcastReceiverModule module) {
      // The false argument marks the binding as not singleton, so get is reached on every request.
      // The last two arguments name the module class and method that this binding stands for.
      super("se.pridatro.market.v2.gui.dialogs.UnknownSourcesDialogManagerInterface", false, "se.pridatro.market.v2.application.DefaultBroadcastReceiverModule", "provideUnknownSourcesDialogManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The module class is given as the requester, and this class's loader is used for the
      // lookup. The returned binding can only be used once linking has finished.
      unknownSourcesDialogManager = (Binding<UnknownSourcesDialogManager>) linker.requestBinding("se.pridatro.market.v2.gui.dialogs.UnknownSourcesDialogManager", DefaultBroadcastReceiverModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declaring the concrete binding as a dependency lets the graph link it before this binding
      // is used.
      getBindings.add(unknownSourcesDialogManager);
    }

    @Override public UnknownSourcesDialogManagerInterface get() {
      // Each call hands the module whatever the concrete binding returns, so that binding decides
      // whether the object is new or shared.
      return module.provideUnknownSourcesDialogManager(unknownSourcesDialogManager.get());
    }
  }
}
