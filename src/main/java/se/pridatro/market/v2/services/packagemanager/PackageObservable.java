package se.pridatro.market.v2.services.packagemanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;

/**
 * Keeps the packages whose APK is on its way to the installer ("prepared"), and starts
 * {@link PackageService}, which watches for them to be installed.
 */
public class PackageObservable {

    private static final String PREFERENCES = "PackageObservable";
    private static final String PREPARED_PACKAGES = "preparedPackages";

    private final Context context;

    @Inject
    public PackageObservable(Context context) {
        this.context = context;
    }

    /**
     * Marks the package as prepared for installation and starts watching for its install.
     * Emits true once.
     */
    public Observable<Boolean> preparedPackage(final String packageName) {
        return Observable.fromCallable(() -> {
            synchronized (PackageObservable.class) {
                Set<String> packages = getPreparedPackages();
                packages.add(packageName);
                getPreferences().edit().putStringSet(PREPARED_PACKAGES, packages).apply();
            }
            try {
                context.startService(new Intent(context, PackageService.class));
            } catch (Exception e) {
                // The app is in the background (Android 8+): the install is not watched.
                Logger.remote().WARNING.log("Could not start PackageService", e);
            }
            return true;
        });
    }

    /** The prepared packages not installed yet. */
    public Set<String> getPreparedPackages() {
        return new HashSet<>(getPreferences().getStringSet(PREPARED_PACKAGES, new HashSet<String>()));
    }

    /**
     * Forgets a prepared package, e.g. when it was installed.
     *
     * @return true when the package was prepared
     */
    public boolean removePreparedPackage(String packageName) {
        synchronized (PackageObservable.class) {
            Set<String> packages = getPreparedPackages();
            boolean removed = packages.remove(packageName);
            if (removed) {
                getPreferences().edit().putStringSet(PREPARED_PACKAGES, packages).apply();
            }
            return removed;
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
