/*
 * Links and fills the injected fields of BaseActivity for the dagger ObjectGraph. attach looks up
 * one binding per field by its type key. getDependencies reports them all as members-injection
 * dependencies. injectMembers copies each binding's current value into the matching field of an
 * activity. attach must run before injectMembers, because the binding fields stay null until then.
 */
package se.pridatro.market.v2.gui.activitys;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.services.account.AccountService;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.language.LanguageService;
import se.pridatro.market.v2.services.update.UpdateInitiator;
import se.pridatro.market.v2.services.zones.ZoneService;

public final class BaseActivity$$InjectAdapter extends Binding<BaseActivity> implements MembersInjector<BaseActivity> {
    private Binding<Lifecycle> lifecycle;
    private Binding<ActivityManager> activityManager;
    private Binding<AccountService> accountService;
    private Binding<LanguageService> languageService;
    private Binding<Provider<ImageLoader>> imageLoaderProvider;
    private Binding<PridatroTracker> pridatroTracker;
    private Binding<ZoneService> zonesService;
    private Binding<UpdateInitiator.Util> updateInitiatorUtil;

    public BaseActivity$$InjectAdapter() {
        // The key has the "members/" prefix and the provide key is null, so this binding only
        // fills fields of an existing BaseActivity and never constructs one; false marks it as not
        // a singleton.
        super(null, "members/se.pridatro.market.v2.gui.activitys.BaseActivity", false,
                se.pridatro.market.v2.gui.activitys.BaseActivity.class);
    }

    /**
     * Each key is the fully qualified type name, and the BaseActivity class is given as the
     * requester so that errors for a missing binding can name it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {

        // Fields.
        lifecycle = (Binding<Lifecycle>) linker.requestBinding("se.pridatro.market.v2.gui.activitys.Lifecycle", se.pridatro.market.v2.gui.activitys.BaseActivity.class, getClass().getClassLoader());
        activityManager = (Binding<ActivityManager>) linker.requestBinding("se.pridatro.market.v2.gui.managers.ActivityManager", se.pridatro.market.v2.gui.activitys.BaseActivity.class, getClass().getClassLoader());
        accountService = (Binding<AccountService>) linker.requestBinding("se.pridatro.market.v2.services.account.AccountService", se.pridatro.market.v2.gui.activitys.BaseActivity.class, getClass().getClassLoader());
        languageService = (Binding<LanguageService>) linker.requestBinding("se.pridatro.market.v2.services.language.LanguageService", se.pridatro.market.v2.gui.activitys.BaseActivity.class, getClass().getClassLoader());
        // The key includes the type argument, so the field gets a Provider and BaseActivity asks
        // it for an ImageLoader whenever it needs one, rather than holding one fixed instance.
        imageLoaderProvider = (Binding<Provider<ImageLoader>>) linker.requestBinding("javax.inject.Provider<se.pridatro.market.v2.model.sources.ImageLoader>", se.pridatro.market.v2.gui.activitys.BaseActivity.class, getClass().getClassLoader());
        pridatroTracker = (Binding<PridatroTracker>) linker.requestBinding("se.pridatro.market.v2.services.applandtracker.PridatroTracker", se.pridatro.market.v2.gui.activitys.BaseActivity.class, getClass().getClassLoader());
        zonesService = (Binding<ZoneService>) linker.requestBinding("se.pridatro.market.v2.services.zones.ZoneService", se.pridatro.market.v2.gui.activitys.BaseActivity.class, getClass().getClassLoader());
        // The nested class is written with '$', the binary class-name form.
        updateInitiatorUtil = (Binding<UpdateInitiator.Util>) linker.requestBinding("se.pridatro.market.v2.services.update.UpdateInitiator$Util", se.pridatro.market.v2.gui.activitys.BaseActivity.class, getClass().getClassLoader());
    }

    /**
     * Nothing is added to getBindings because this binding never calls a constructor; every
     * dependency is needed only for field injection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(lifecycle);
        injectMembersBindings.add(activityManager);
        injectMembersBindings.add(accountService);
        injectMembersBindings.add(languageService);
        injectMembersBindings.add(imageLoaderProvider);
        injectMembersBindings.add(pridatroTracker);
        injectMembersBindings.add(zonesService);
        injectMembersBindings.add(updateInitiatorUtil);
    }

    @Override
    public void injectMembers(BaseActivity object) {
        // Assignment writes the fields directly, so each BaseActivity field needs package or
        // protected access; accountService and languageService are package-private and rely on
        // this class sharing the package.
        object.lifecycle = lifecycle.get();
        object.activityManager = activityManager.get();
        object.accountService = accountService.get();
        object.languageService = languageService.get();
        object.imageLoaderProvider = imageLoaderProvider.get();
        object.pridatroTracker = pridatroTracker.get();
        object.zonesService = zonesService.get();
        object.updateInitiatorUtil = updateInitiatorUtil.get();
    }
}
