package se.pridatro.snakebyte;

import android.content.Context;

import java.io.IOException;
import java.io.UncheckedIOException;

import se.pridatro.backend.BackendServer;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.model.sources.SettingSource.Setting;

/**
 * The app as it starts on a device, with its network settings pointed at the backend stand-in
 * on this machine before the app's own start runs.
 */
public class StandInApplication extends SnakebyteApplication {

    private static BackendServer backend;

    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = new BackendServer().start("127.0.0.1", 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return backend;
    }

    @Override
    public Modules getApplicationModules(Context context) {
        return super.getApplicationModules(context).inject(new StandInModule());
    }

    @Override
    public void onCreate() {
        SettingSource settings = new SettingSource(this);
        String host = backend().getHostAndPort();
        settings.putBlockingValue(Setting.NETWORK_HTTPS, "false");
        settings.putBlockingValue(Setting.NETWORK_HOST, host);
        settings.putBlockingValue(Setting.NETWORK_LOG_POST_HOST, host);
        settings.putBlockingValue(Setting.NETWORK_TSA_HOST, host);
        super.onCreate();
    }
}
