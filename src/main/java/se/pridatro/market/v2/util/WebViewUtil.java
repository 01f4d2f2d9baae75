package se.pridatro.market.v2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.util.ErrorDialog;

/**
 * Settings the store's WebViews share: the client mark in the user agent and the answer to SSL
 * errors.
 */
public class WebViewUtil {

    static final String CLIENT_AGENT_NAME = "PridatroClient";

    @Inject
    public WebViewUtil() {
    }

    /**
     * Adds "PridatroClient/versionName (packageName)" to the WebView's user agent, once, so the
     * store's pages know they are shown inside the app.
     */
    public void appendPridatroClientToUserAgent(WebView webView) {
        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();
        if (userAgent != null && userAgent.contains(CLIENT_AGENT_NAME + "/")) {
            return;
        }
        Context context = webView.getContext();
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        String clientAgent = CLIENT_AGENT_NAME + "/" + versionName + " (" + context.getPackageName() + ")";
        settings.setUserAgentString(userAgent == null || userAgent.isEmpty() ? clientAgent : userAgent + " " + clientAgent);
    }

    /**
     * A page with a certificate error is never shown: the load is cancelled and the user told.
     */
    public static void handleSSLError(Context context, SslErrorHandler handler) {
        handler.cancel();
        Logger.remote().WARNING.log("WebView page with an SSL error was not loaded");
        new ErrorDialog(context).show(R.string.Something_went_wrong_Try_again_later);
    }
}
