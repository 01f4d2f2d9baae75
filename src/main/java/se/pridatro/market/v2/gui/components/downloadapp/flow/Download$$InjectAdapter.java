/*
 * Dagger binding that builds Download objects. attach asks the Linker for one binding per
 * constructor dependency, keyed by the dependency's type name, and getDependencies reports those
 * same bindings so the graph can check and link them. get then resolves each binding and passes
 * the results straight to Download's constructor. attach must run before get, because the fields
 * are null until then.
 */
package se.pridatro.market.v2.gui.components.downloadapp.flow;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.com.sweb.DownloadRequest;
import se.pridatro.market.v2.gui.modules.AppDetailActivityModule;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.download.DownloadObservable;
import se.pridatro.market.v2.services.myapps.MyAppsDatabaseObservable;
import se.pridatro.market.v2.services.packagemanager.PackageObservable;
import se.pridatro.market.v2.util.FileAllocator;

/**
 * A {@code dagger.internal.Binding} implementation for {@link Download}.
 *
 * Dagger uses this class behind the scene to inject the dependencies of {@link Download}.
 *
 */
@SuppressWarnings("unchecked")
public final class Download$$InjectAdapter extends Binding<Download> implements Provider<Download> {
  /**
   * One binding per Download constructor parameter, filled in by attach and read by get.
   */
  private Binding<Context> context;
  private Binding<DownloadObservable> downloadService;
  private Binding<Provider<AppDetailActivityModule.AppDetailActivityManager.IntentWrapper>> intentWrapperProvider;
  private Binding<MyAppsDatabaseObservable> myAppsDatabaseObservable;
  private Binding<FileAllocator> fileAllocator;
  private Binding<PackageObservable> packageObservable;
  private Binding<DownloadRequest> downloadRequest;
  private Binding<PridatroTracker> pridatroTracker;

  public Download$$InjectAdapter() {
    // Passes the provide key and the members-injection key, both built from Download's class name,
    // then false so the binding is not a singleton and each get creates a new Download.
    // Download.class is recorded as the class that requires these bindings.
    super("se.pridatro.market.v2.gui.components.downloadapp.flow.Download", "members/se.pridatro.market.v2.gui.components.downloadapp.flow.Download", false, Download.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name. A key must match the name under which a module
    // provides that type, or linking fails for that dependency.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", Download.class, getClass().getClassLoader());
    downloadService = (Binding<DownloadObservable>) linker.requestBinding("se.pridatro.market.v2.services.download.DownloadObservable", Download.class, getClass().getClassLoader());
    // This key asks for a Provider rather than an IntentWrapper itself, so Download can get
    // wrapper instances later, each time it needs one. Nested classes are written with '$' in the
    // key.
    intentWrapperProvider = (Binding<Provider<AppDetailActivityModule.AppDetailActivityManager.IntentWrapper>>) linker.requestBinding("javax.inject.Provider<se.pridatro.market.v2.gui.modules.AppDetailActivityModule$AppDetailActivityManager$IntentWrapper>", Download.class, getClass().getClassLoader());
    myAppsDatabaseObservable = (Binding<MyAppsDatabaseObservable>) linker.requestBinding("se.pridatro.market.v2.services.myapps.MyAppsDatabaseObservable", Download.class, getClass().getClassLoader());
    fileAllocator = (Binding<FileAllocator>) linker.requestBinding("se.pridatro.market.v2.util.FileAllocator", Download.class, getClass().getClassLoader());
    packageObservable = (Binding<PackageObservable>) linker.requestBinding("se.pridatro.market.v2.services.packagemanager.PackageObservable", Download.class, getClass().getClassLoader());
    downloadRequest = (Binding<DownloadRequest>) linker.requestBinding("se.pridatro.market.v2.com.sweb.DownloadRequest", Download.class, getClass().getClassLoader());
    pridatroTracker = (Binding<PridatroTracker>) linker.requestBinding("se.pridatro.market.v2.services.applandtracker.PridatroTracker", Download.class, getClass().getClassLoader());
  }

  /**
   * Used internally add the required dependencies to the bindings/providers involved in this
   * binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding requested in attach is listed here as a get-time dependency. Download has no
    // field injection, so injectMembersBindings stays empty.
    getBindings.add(context);
    getBindings.add(downloadService);
    getBindings.add(intentWrapperProvider);
    getBindings.add(myAppsDatabaseObservable);
    getBindings.add(fileAllocator);
    getBindings.add(packageObservable);
    getBindings.add(downloadRequest);
    getBindings.add(pridatroTracker);
  }

  /**
   * Returns the fully-injected instance requested by this binding and the object graph.
   */
  @Override
  public Download get() {
    // The arguments must follow the order of Download's constructor parameters. Two of them,
    // context and PackageObservable, are distinct types, so a wrong order would not compile. Two
    // others could be mixed up without a compile error if they shared a type, but here every
    // parameter has its own type.
    return new Download(context.get(), downloadService.get(), intentWrapperProvider.get(), myAppsDatabaseObservable.get(), fileAllocator.get(), packageObservable.get(), downloadRequest.get(), pridatroTracker.get());
  }

}
