package se.pridatro.market.v2.gui.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.services.deeplinking.UriParser;

/**
 * Receives the app's deep links (appstore://… and http(s)://deeplink.store.example/…): hands the
 * link to UriParser, starts the screen it names and finishes. It shows nothing itself.
 */
public class DeepLinkActivity extends Activity {

    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated after the link was handed on.
            finish();
            return;
        }
        String link = getIntent().getDataString();
        disposable = new UriParser().parseUri(this, link, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::start, error -> {
                    Logger.remote().ERROR.log("Deep link " + link + " failed", error);
                    finish();
                }, this::finish);
    }

    private void start(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.remote().ERROR.log("Nothing opens " + intent, e);
        }
    }

    @Override
    protected void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
