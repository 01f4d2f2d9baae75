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

    private static Backend backend;

    /** The backend stand-in, whose billing a test alone may switch to paid. */
    public static class Backend extends BackendServer {
        private volatile boolean paid;

        Backend() throws IOException {
        }

        public void setPaid(boolean paid) {
            this.paid = paid;
        }

        @Override
        protected boolean paid() {
            return paid;
        }

        @Override
        public void reset() {
            super.reset();
            paid = false;
        }
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = (Backend) new Backend().start("127.0.0.1", 0);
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
