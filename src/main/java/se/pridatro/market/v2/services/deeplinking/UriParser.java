package se.pridatro.market.v2.services.deeplinking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import dagger.ObjectGraph;
import io.reactivex.Observable;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.InjectionApplication;

/**
 * Turns a deep link into the Intent of the screen it names, through the IntentBuilder of its
 * authority. Links come as appstore://authority/path?query or as
 * http(s)://deeplink.store.example/authority/path?query; the latter are read as the former.
 */
public class UriParser {

    public static final String SCHEME = "appstore";
    public static final String WEB_HOST = "deeplink.store.example";

    private static final String TAG = UriParser.class.getSimpleName();

    public UriParser() {
    }

    /**
     * The observable emits the Intent to start, or completes empty when the link names no known
     * authority (that is logged). The builders are fetched from the application's graph.
     */
    public Observable<Intent> parseUri(final Context context, final String link, final String title) {
        return Observable.defer(() -> {
            Uri uri = toAppstoreUri(link);
            DeepLinkingAuthority authority = uri == null ? null : DeepLinkingAuthority.valueOfAuthority(uri.getAuthority());
            if (authority == null) {
                Logger.remote().WARNING.log(TAG, "Unknown deep link: " + link);
                return Observable.<Intent>empty();
            }
            String path = uri.getPath();
            String screenName = TextUtils.isEmpty(path) || "/".equals(path) ? title : path.substring(1);
            ObjectGraph graph = ObjectGraph.create(InjectionApplication.getApplication(context).getModules(context).toArray());
            return authority.buildIntent(graph, context, uri, uri.getQueryParameter("id"), screenName);
        });
    }

    /**
     * The link in its appstore:// form, or null when it is neither form.
     */
    static Uri toAppstoreUri(String link) {
        if (link == null) {
            return null;
        }
        Uri uri = Uri.parse(link);
        if (SCHEME.equals(uri.getScheme())) {
            return uri;
        }
        if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && WEB_HOST.equals(uri.getHost())) {
            List<String> segments = uri.getPathSegments();
            if (segments.isEmpty()) {
                return null;
            }
            return new Uri.Builder()
                    .scheme(SCHEME)
                    .authority(segments.get(0))
                    .path(TextUtils.join("/", segments.subList(1, segments.size())))
                    .encodedQuery(uri.getEncodedQuery())
                    .build();
        }
        return null;
    }
}
