/*
 * Dagger 1 binding that builds ParentalControl. attach resolves bindings for the three constructor
 * arguments and for the NetworkUtils field, getDependencies reports them, and get calls the
 * constructor and then injects the field. attach must run before get or injectMembers, because
 * both read the bindings it sets.
 */
package se.pridatro.market.v2.services.odm.handlers;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.model.sources.ParentalControlListMembersSource;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.util.NetworkUtils;

public final class ParentalControl$$InjectAdapter extends Binding<ParentalControl> implements Provider<ParentalControl>, MembersInjector<ParentalControl> {
    private Binding<Context> contextBinding;
    private Binding<ParentalControlListMembersSource> parentalControlListMembersSourceBinding;
    private Binding<StoreConfigSource> storeConfigSourceBinding;
    private Binding<NetworkUtils> networkUtilsBinding;

    public ParentalControl$$InjectAdapter() {
        // Passes the provide key, the members-injection key, false for not being a singleton
        // binding, and the class that requires it.
        super("se.pridatro.market.v2.services.odm.handlers.ParentalControl", "members/se.pridatro.market.v2.services.odm.handlers.ParentalControl", false, se.pridatro.market.v2.services.odm.handlers.ParentalControl.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each binding is requested by fully qualified type name, with ParentalControl as the
        // requiring class for error messages.
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", se.pridatro.market.v2.services.odm.handlers.ParentalControl.class, getClass().getClassLoader());
        parentalControlListMembersSourceBinding = (Binding<ParentalControlListMembersSource>) linker.requestBinding("se.pridatro.market.v2.model.sources.ParentalControlListMembersSource", se.pridatro.market.v2.services.odm.handlers.ParentalControl.class, getClass().getClassLoader());
        storeConfigSourceBinding = (Binding<StoreConfigSource>) linker.requestBinding("se.pridatro.market.v2.model.sources.StoreConfigSource", se.pridatro.market.v2.services.odm.handlers.ParentalControl.class, getClass().getClassLoader());
        networkUtilsBinding = (Binding<NetworkUtils>) linker.requestBinding("se.pridatro.market.v2.util.NetworkUtils", se.pridatro.market.v2.services.odm.handlers.ParentalControl.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Constructor arguments are listed as get dependencies, and the field as a
        // members-injection dependency.
        getBindings.add(contextBinding);
        getBindings.add(parentalControlListMembersSourceBinding);
        getBindings.add(storeConfigSourceBinding);
        injectMembersBindings.add(networkUtilsBinding);
    }

    @Override
    public se.pridatro.market.v2.services.odm.handlers.ParentalControl get() {
        // The field is set only after the constructor returns, so ParentalControl's constructor
        // cannot use networkUtils.
        se.pridatro.market.v2.services.odm.handlers.ParentalControl result = new se.pridatro.market.v2.services.odm.handlers.ParentalControl(contextBinding.get(), parentalControlListMembersSourceBinding.get(), storeConfigSourceBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(se.pridatro.market.v2.services.odm.handlers.ParentalControl object) {
        // Fills the injected field; the Context and sources go in through the constructor instead.
        object.networkUtils = networkUtilsBinding.get();
    }
}
