package se.pridatro.market.v2.application;

import android.content.Context;

import dagger.Provides;

/**
 * The bindings every graph of the app holds. The injects list must stay in step with the INJECTS
 * array of its adapter.
 */
@dagger.Module(complete = false, library = true,
        injects = {
        })
public class DefaultApplicationModule {

    private final Context context;

    public DefaultApplicationModule(Context context) {
        this.context = context.getApplicationContext();
    }

    @Provides
    Context provideContext() {
        return context;
    }
}
