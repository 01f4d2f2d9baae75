/*
 * Dagger members injector for SnakeByteAppTile. attach resolves the bindings for the tile's three
 * injected fields and for AbstractTile's members, and getDependencies reports all four as
 * members-injection dependencies. injectMembers then copies the values into a tile. attach must
 * run before injectMembers, or the binding fields are still null.
 */
package se.pridatro.snakebyte;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.gui.components.tiles.AbstractTile;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.util.apk.PackageAssistant;

public final class SnakeByteAppTile$$InjectAdapter extends Binding<SnakeByteAppTile> implements MembersInjector<SnakeByteAppTile> {
  private Binding<StoreConfigSource> storeConfigSource;

  private Binding<PackageAssistant> packageAssistant;

  private Binding<Provider<ImageLoader>> imageLoaderProvider;

  private Binding<AbstractTile> supertype;

  public SnakeByteAppTile$$InjectAdapter() {
    // A null provide key means this binding only injects the members of an existing tile and
    // cannot construct one. The false flag makes it not a singleton.
    super(null, "members/se.pridatro.snakebyte.SnakeByteAppTile", false, SnakeByteAppTile.class);
  }

  @Override
  public void attach(Linker linker) {
    storeConfigSource = (Binding<StoreConfigSource>) linker.requestBinding("se.pridatro.market.v2.model.sources.StoreConfigSource", SnakeByteAppTile.class, getClass().getClassLoader());
    packageAssistant = (Binding<PackageAssistant>) linker.requestBinding("se.pridatro.market.v2.util.apk.PackageAssistant", SnakeByteAppTile.class, getClass().getClassLoader());
    // The tile receives a Provider, not an ImageLoader, and asks it for a loader each time
    // setImage runs.
    imageLoaderProvider = (Binding<Provider<ImageLoader>>) linker.requestBinding("javax.inject.Provider<se.pridatro.market.v2.model.sources.ImageLoader>", SnakeByteAppTile.class, getClass().getClassLoader());
    // The extra false and true arguments request AbstractTile's members binding without requiring
    // it to have injections, and mark the request as library.
    supertype = (Binding<AbstractTile>) linker.requestBinding("members/se.pridatro.market.v2.gui.components.tiles.AbstractTile", SnakeByteAppTile.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(storeConfigSource);
    injectMembersBindings.add(packageAssistant);
    injectMembersBindings.add(imageLoaderProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SnakeByteAppTile object) {
    object.storeConfigSource = storeConfigSource.get();
    object.packageAssistant = packageAssistant.get();
    object.imageLoaderProvider = imageLoaderProvider.get();
    // Superclass fields are injected after this class's own, through AbstractTile's members
    // binding.
    supertype.injectMembers(object);
  }
}
