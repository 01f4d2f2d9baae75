/*
 * Dagger binding for Login. attach resolves its three constructor dependencies, getDependencies
 * reports them, and get passes their current instances to the Login constructor. attach must run
 * before get, because the three binding fields stay null until then.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.gui.modules.LaunchActivityModule;
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource;

public final class Login$$InjectAdapter extends Binding<Login> implements Provider<Login> {
  private Binding<Provider<LaunchActivityModule.IntentWrapper>> intentWrapperProvider;
  private Binding<SubscriptionClubStatusSource> subscriptionClubStatusSource;
  private Binding<ServiceProvider> serviceProvider;

  public Login$$InjectAdapter() {
    // The first key names the type Login is provided as and the second is its members-injection
    // key; false marks the binding as not a singleton.
    super("se.pridatro.market.v2.services.deeplinking.intentbuilder.Login", "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.Login", false, se.pridatro.market.v2.services.deeplinking.intentbuilder.Login.class);
  }

  @Override
  public void attach(Linker linker) {
    // The keys are full type names, with $ for the nested IntentWrapper class; the Provider key
    // lets Login obtain wrappers on demand.
    intentWrapperProvider = (Binding<Provider<LaunchActivityModule.IntentWrapper>>) linker.requestBinding("javax.inject.Provider<se.pridatro.market.v2.gui.modules.LaunchActivityModule$IntentWrapper>", Login.class, getClass().getClassLoader());
    subscriptionClubStatusSource = (Binding<SubscriptionClubStatusSource>) linker.requestBinding("se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource", Login.class, getClass().getClassLoader());
    serviceProvider = (Binding<ServiceProvider>) linker.requestBinding("se.pridatro.market.v2.com.ServiceProvider", Login.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(intentWrapperProvider);
    getBindings.add(subscriptionClubStatusSource);
    getBindings.add(serviceProvider);
  }

  @Override
  public Login get() {
    // Arguments follow the constructor's parameter order: wrapper provider, club status source,
    // service provider.
    return new Login(intentWrapperProvider.get(), subscriptionClubStatusSource.get(), serviceProvider.get());
  }

}
