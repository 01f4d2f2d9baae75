package se.pridatro.market.v2.services.deeplinking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.reactivex.Observable;

/**
 * Turns one kind of deep link (one DeepLinkingAuthority) into the Intent of the screen it names.
 * An empty observable means the link opens no screen.
 */
public interface IntentBuilder {

    /**
     * @param uri        the whole link, in its appstore:// form
     * @param name       the link's "id" query parameter, null when it has none
     * @param screenName the link's path without the leading '/', else the title it was shown with
     */
    Observable<Intent> buildIntent(Context context, Uri uri, String name, String screenName);
}
