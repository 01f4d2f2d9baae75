/*
 * Application subclass that adds SnakebyteApplicationModule to the base application's injection
 * modules.
 */
package se.pridatro.snakebyte;

import android.content.Context;

import se.pridatro.market.v2.Application;
import se.pridatro.market.v2.application.InjectionApplication;

public class SnakebyteApplication extends Application {

    @Override
    public InjectionApplication.Modules getApplicationModules(Context context) {
        return super.getApplicationModules(context)
            .inject(new SnakebyteApplicationModule())
            .inject();
    }

    /**
     * Declares SnakebyteApplication injectable without providing anything. Being incomplete and a
     * library, it is allowed both missing and unused bindings.
     */
    @dagger.Module(
            complete = false,
            library = true,
            injects = SnakebyteApplication.class
    )
    public class ApplicationModule {}
}
