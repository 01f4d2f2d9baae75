/*
 * Dagger binding for IAP. attach looks up the Provider binding, getDependencies reports it, and
 * get builds a new IAP with it, so attach must run before get.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.gui.modules.IAPActivityModule;

public final class IAP$$InjectAdapter extends Binding<IAP> implements Provider<IAP> {
  private Binding<Provider<IAPActivityModule.IntentWrapper>> intentWrapperProvider;

  public IAP$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, and get itself constructs a fresh
    // IAP on every call.
    super("se.pridatro.market.v2.services.deeplinking.intentbuilder.IAP", "members/se.pridatro.market.v2.services.deeplinking.intentbuilder.IAP", false, se.pridatro.market.v2.services.deeplinking.intentbuilder.IAP.class);
  }

  @Override
  public void attach(Linker linker) {
    // The Provider itself is injected rather than one wrapper, so IAP can request a wrapper for
    // each link.
    intentWrapperProvider = (Binding<Provider<IAPActivityModule.IntentWrapper>>) linker.requestBinding("javax.inject.Provider<se.pridatro.market.v2.gui.modules.IAPActivityModule$IntentWrapper>", IAP.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(intentWrapperProvider);
  }

  @Override
  public IAP get() {
    return new IAP(intentWrapperProvider.get());
  }

}
