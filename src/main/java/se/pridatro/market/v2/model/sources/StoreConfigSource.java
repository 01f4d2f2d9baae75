package se.pridatro.market.v2.model.sources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.StoreConfigResource;
import se.pridatro.market.v2.model.ErrorHandler;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.StoreConfigData;
import se.pridatro.market.v2.services.account.AccountService;
import se.pridatro.market.v2.util.resultset.Result;
import se.pridatro.market.v2.util.resultset.Success;

/**
 * The store's configuration. It is fetched from the backend once; the fetched configuration is
 * kept and handed to every later subscriber without a new fetch, until the account changes
 * (AccountService.ACCOUNT_CHANGED_ACTION): the next subscriber then fetches the new account's.
 */
public class StoreConfigSource {

    /** The last configuration fetched, shared by all instances; null until the first fetch. */
    private static volatile StoreConfigData cached;

    /** Counts the account changes, so a fetch begun before one does not keep its configuration. */
    private static volatile int accountChanges;

    /** Drops the kept configuration when the account changes; registered by the first instance. */
    private static BroadcastReceiver accountChangedReceiver;

    private final SwebConfiguration configuration;
    private final ServiceProvider serviceProvider = new ServiceProvider();
    private boolean forceFetch;

    @Inject
    public StoreConfigSource(Context context) {
        this.configuration = new SwebConfiguration(context);
        synchronized (StoreConfigSource.class) {
            if (accountChangedReceiver == null) {
                accountChangedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        accountChanges++;
                        cached = null;
                    }
                };
                LocalBroadcastManager.getInstance(context).registerReceiver(accountChangedReceiver,
                        new IntentFilter(AccountService.ACCOUNT_CHANGED_ACTION));
            }
        }
    }

    /**
     * true makes the sources made after this call fetch anew instead of using the kept
     * configuration (the new one is kept in its place).
     */
    public StoreConfigSource setForceFetch(boolean forceFetch) {
        this.forceFetch = forceFetch;
        return this;
    }

    /**
     * Emits the configuration once, as a Success, or a Failure once the handler gives up.
     */
    public Source<StoreConfigData> asSource(final ErrorHandler handler) {
        final boolean force = forceFetch;
        return () -> Observable.defer(() -> {
            StoreConfigData data = cached;
            int account = accountChanges;
            if (data != null && !force) {
                return Observable.<Result<StoreConfigData>>just(new Success<>(data));
            }
            return serviceProvider.performRequest(StoreConfigResource.class, new StoreConfigResource.StoreConfigReq(), handler, configuration)
                    .map(response -> {
                        if (account == accountChanges) {
                            cached = response;
                        }
                        return response;
                    })
                    .compose(Result.<StoreConfigData>tryCatchResult());
        });
    }
}
