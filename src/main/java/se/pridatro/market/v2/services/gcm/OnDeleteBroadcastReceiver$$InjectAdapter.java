/*
 * A Dagger binding that creates OnDeleteBroadcastReceiver instances and fills their injected
 * fields. attach must run first: it resolves the PridatroTracker binding and the members binding
 * of BaseBroadcastReceiver. getDependencies reports both as member dependencies. injectMembers
 * sets pridatroTracker and then passes the object to the supertype binding.
 */
package se.pridatro.market.v2.services.gcm;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.services.BaseBroadcastReceiver;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;

public final class OnDeleteBroadcastReceiver$$InjectAdapter extends Binding<OnDeleteBroadcastReceiver> implements Provider<OnDeleteBroadcastReceiver>, MembersInjector<OnDeleteBroadcastReceiver> {
    private Binding<PridatroTracker> pridatroTracker;
    private Binding<BaseBroadcastReceiver> supertype;

    public OnDeleteBroadcastReceiver$$InjectAdapter() {
        // The first key provides instances and the second is the members-injection key. The false
        // flag means not a singleton, so each get() builds a new receiver.
        super("se.pridatro.market.v2.services.gcm.OnDeleteBroadcastReceiver", "members/se.pridatro.market.v2.services.gcm.OnDeleteBroadcastReceiver", false, OnDeleteBroadcastReceiver.class);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        pridatroTracker = (Binding<PridatroTracker>) linker.requestBinding("se.pridatro.market.v2.services.applandtracker.PridatroTracker", OnDeleteBroadcastReceiver.class, getClass().getClassLoader());
        // The binding is requested by members key, so it only injects BaseBroadcastReceiver's
        // @Inject fields into an existing object and never creates a new instance.
        supertype = (Binding<BaseBroadcastReceiver>) linker.requestBinding("members/se.pridatro.market.v2.services.BaseBroadcastReceiver", OnDeleteBroadcastReceiver.class, getClass().getClassLoader(), false, true);
    }
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(pridatroTracker);
        injectMembersBindings.add(supertype);
    }
    
    @Override
    public OnDeleteBroadcastReceiver get() {
        // The no-argument constructor runs first and fields are set afterwards, so the receiver is
        // incomplete until injectMembers returns.
        OnDeleteBroadcastReceiver result = new OnDeleteBroadcastReceiver();
        injectMembers(result);
        return result;
    }
    
    @Override
    public void injectMembers(OnDeleteBroadcastReceiver object) {
        // Both bindings are null until attach has run, so calling this earlier throws
        // NullPointerException.
        object.pridatroTracker = pridatroTracker.get();
        supertype.injectMembers(object);
    }
    
}
