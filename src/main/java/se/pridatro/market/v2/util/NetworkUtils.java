package se.pridatro.market.v2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;

/**
 * Network state of the device.
 */
public class NetworkUtils {

    private final Context context;

    @Inject
    public NetworkUtils(Context context) {
        this.context = context;
    }

    /**
     * True when a network is connected (not whether the backend answers).
     */
    public boolean hasInternetConnection() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
