/*
 * Fills the injected fields of a TopListTabPage through Dagger. attach looks up two bindings
 * through the Linker: the TileFactory provider named toplist and the members binding of
 * ListTabPage. getDependencies reports both bindings, and injectMembers uses them to set this
 * class's field before filling the superclass fields.
 */
package se.pridatro.market.v2.gui.components.tabs;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;

public final class TopListTabPage$$InjectAdapter extends Binding<TopListTabPage>
		implements MembersInjector<TopListTabPage> {
	private Binding<Provider<TileFactory>> tileFactoryProvider;

	private Binding<ListTabPage> supertype;

	public TopListTabPage$$InjectAdapter() {
		// The null provide key and the members/ key make this a members-only binding that is not
		// shared as a singleton.
		super(null, "members/se.pridatro.market.v2.gui.components.tabs.TopListTabPage", NOT_SINGLETON,
				TopListTabPage.class);
	}

	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		this.tileFactoryProvider = (Binding<Provider<TileFactory>>) linker.requestBinding(
				"@javax.inject.Named(value=toplist)/javax.inject.Provider<se.pridatro.market.v2.gui.components.tiles.factory.TileFactory>",
				TopListTabPage.class, getClass().getClassLoader());
		// The ListTabPage binding is requested with mustHaveInjections false, so the superclass
		// need not declare injectable members of its own.
		this.supertype = (Binding<ListTabPage>) linker.requestBinding("members/"
						+ "se.pridatro.market.v2.gui.components.tabs.ListTabPage",
				TopListTabPage.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(tileFactoryProvider);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(TopListTabPage object) {
		// attach must have run first, or both bindings are still null; the subclass field is set
		// before ListTabPage's own fields.
		object.tileFactoryProvider = tileFactoryProvider.get();
		supertype.injectMembers(object);
	}

}
