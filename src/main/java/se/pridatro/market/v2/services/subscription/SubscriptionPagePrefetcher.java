/*
 * Fetches and caches where the subscription signup page lives, and warms that page in a WebView.
 * refresh() runs only when a resource flag allows it, the stored refresh time has passed and no
 * cached subscription is known. It then waits for a session, checks the store's payment types and
 * the live club status, and requests the page location. The answer, its callback URIs and the next
 * refresh time go to a private preferences file that the static getters read. When content
 * prefetch is due and allowed, a local broadcast tells a listener to call prefetchContent, which
 * loads the page at most once per seven days.
 */
package se.pridatro.market.v2.services.subscription;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.OpenWebPageResource;
import se.pridatro.market.v2.com.sweb.requests.PaymentInfoResource;
import se.pridatro.market.v2.model.data.SubscriptionClubListData;
import se.pridatro.market.v2.model.errorhandler.SilentRetry;
import se.pridatro.market.v2.model.sources.SessionSource;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource;
import se.pridatro.market.v2.util.UrlUtil;
import se.pridatro.market.v2.util.WebViewUtil;
import se.pridatro.market.v2.util.resultset.Result;
import se.pridatro.market.v2.util.rx.RetryWithDelay;

public class SubscriptionPagePrefetcher {

    /**
     * All keys below live in this one file; clear() wipes it except the content-prefetch time.
     */
    private static final String SHARED_PREFERENCE_NAME = "prefetchPagePrefs";
    private static final String WEBPAGE_URL = "webPageUrl";
    private static final String NEXT_REFRESH = "nextRefresh";
    private static final String IS_EXERNAL = "isExternal";
    private static final String TIME_OF_NEXT_PREFETCH_IN_MILLIS
            = "TIME_OF_NEXT_PREFETCH_IN_MILLIS";
    private final Context context;
    private final SubscriptionClubStatusSource subscriptionClubStatusSource;
    private final WebViewUtil webViewUtil;
    private final StoreConfigSource storeConfigSource;
    /**
     * Set in onPageStarted and read in onPageFinished to log the load duration; shared by every
     * load this instance starts.
     */
    private long prefetchContentStartTime = 0;
    private static final String SUCCESS_CALLBACK_URI = "successUri";
    private static final String FAILURE_CALLBACK_URI = "failureUri";
    public static final String HAS_URL_INTENT_ACTION = "HasUrlIntentAction";

    private final static String PREFETCH_TRUE_QUERY_PARAM = "prefetch=true";
    private static final long ONE_HOUR_IN_MILLISECONDS = 1000 * 60 * 60;

    @Inject
    public SubscriptionPagePrefetcher(Context context,
                                      SubscriptionClubStatusSource subscriptionClubStatusSource,
                                      WebViewUtil webViewUtil,
                                      StoreConfigSource storeConfigSource) {
        this.context = context;
        this.subscriptionClubStatusSource = subscriptionClubStatusSource;
        this.webViewUtil = webViewUtil;
        this.storeConfigSource = storeConfigSource;
    }

    protected static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }


    /**
     * A missing NEXT_REFRESH reads as 0, so a new or cleared store always refreshes.
     */
    public static boolean shouldRefresh(Context context) {
        return getPreferences(context).getLong(NEXT_REFRESH, 0) < System.currentTimeMillis();
    }

    public void refresh() {
        Logger.local().DEBUG.log("refresh()");
        // The flag is looked up by name; if no such bool exists the id is 0 and getBoolean throws
        // Resources.NotFoundException.
        int checkId =  context.getResources().getIdentifier("prefetch_subscription_page", "bool", context.getPackageName());
        boolean prefetch = context.getResources().getBoolean(checkId);
        if (!prefetch) {
            return;
        }

        Result<SubscriptionClubListData.SubscriptionClubList> clubListResult = subscriptionClubStatusSource.getSubscriptionClubListFromCacheDirectly();
        // A cached club list that is missing or failed counts as not subscribed, so the fetch
        // still proceeds.
        if (shouldRefresh(context) && (clubListResult ==  null || !clubListResult.isSuccess() || !clubListResult.get().isSubscribedToAnyClub())) {
            OpenWebPageResource.OpenWebPageReq req = new OpenWebPageResource.OpenWebPageReq();
            req.resource = OpenWebPageResource.OpenWebPageResourceType.SUBSCRIPTION_SIGNUP;

            //fetching the location of the webpage, and save it
            new SessionSource(context).hasSessionId().flatMap(aBoolean -> {
                // A missing session fails with NoSessionSetException, which RetryWithDelay(5,
                // 2500) catches and resubscribes to.
                if (aBoolean) {
                    return Observable.just(true);
                } else {
                    return Observable.error(new SessionSource.NoSessionSetException());
                }
            })
                    .retryWhen(new RetryWithDelay(5, 2500))
                    .flatMap(o -> storeConfigSource
                                                    .asSource(new SilentRetry(3))
                                                    .asObservable())
                    .filter(result -> result.isSuccess())
                    .map(result -> result.get())
                    .filter(storeConfig -> storeConfig.paymentTypes.contains(PaymentInfoResource.PaymentMethod.WemPayment))
                    .flatMap(_ignored -> subscriptionClubStatusSource.asObservable(
                            SubscriptionClubStatusSource.CachePolicy.NOT_CACHED,
                            new SilentRetry(3)
                    )
                    .asObservable()
                            .compose(Result.asThrows()))
                    .filter(subscriptionClubList -> !subscriptionClubList.isSubscribedToAnyClub() )
                    .flatMap(_ignored -> new OpenWebPageResource()
                            .getService(new SwebConfiguration(context))
                            .performRequest(req))
                    .retryWhen(new RetryWithDelay(5, 2500))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resp -> {

                                // Refresh time from ttl. A null or negative ttl keeps one hour, 0
                                // means 365 days, and a positive ttl adds ttl*800 ms. For example,
                                // ttl 3600 gives 2,880,000 ms, or 48 minutes.
                                long nextRefresh = System.currentTimeMillis() + ONE_HOUR_IN_MILLISECONDS;
                                if (resp.ttl != null) {
                                    if (resp.ttl == 0) {
                                        nextRefresh = System.currentTimeMillis()
                                                + TimeUnit.MILLISECONDS
                                                .convert(365, TimeUnit.DAYS);
                                    } else if (resp.ttl > 0) {
                                        nextRefresh = System.currentTimeMillis() +
                                                (resp.ttl * 800L);
                                    }
                                }

                                saveWebPageUrl(resp.uri, resp.externalView, resp.successCallbackUri, resp.failureCallbackUri, nextRefresh);
                                long time = getPreferences(context).getLong(TIME_OF_NEXT_PREFETCH_IN_MILLIS, 0);
                                // A null shallPrefetchContent counts as false. The seven-day
                                // window is checked here too, so no broadcast goes out while a
                                // recent prefetch still holds.
                                if (time < System.currentTimeMillis() && resp.shallPrefetchContent != null && resp.shallPrefetchContent) {
                                    LocalBroadcastManager
                                            .getInstance(context)
                                            .sendBroadcast(new Intent(HAS_URL_INTENT_ACTION));
                                }
                            }
                            , error -> {
                                // Only the refresh time is pushed an hour ahead; any URL stored
                                // before stays readable.
                                Logger.remote().ERROR.log(error);
                                getPreferences(context)
                                        .edit()
                                        .putLong(NEXT_REFRESH, System.currentTimeMillis() + ONE_HOUR_IN_MILLISECONDS)
                                        .apply();
                            });
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void prefetchContent(String uri, WebView webView) {
        // The seven-day stamp is written before loading, so a failed or slow load still blocks the
        // next prefetch for seven days.
        if (null == uri || null == webView) {
            return;
        }

        long time = getPreferences(context).getLong(TIME_OF_NEXT_PREFETCH_IN_MILLIS, 0);
        if (time < System.currentTimeMillis()) {
            Logger.local().DEBUG.log("Prefetching content of: " + uri);
            getPreferences(context)
                    .edit()
                    .putLong(TIME_OF_NEXT_PREFETCH_IN_MILLIS,
                            System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS))
                    .apply();
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webViewUtil.appendPridatroClientToUserAgent(webView);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Logger.local().DEBUG.log("It took " +
                                (System.currentTimeMillis() - prefetchContentStartTime) +
                                " to prefetch content of: " + uri);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    prefetchContentStartTime = System.currentTimeMillis();
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                // Returning false lets every navigation, including redirects, load inside this
                // WebView.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });

            // The prefetch=true query parameter is added to the URL before loading.
            webView.loadUrl(UrlUtil.INSTANCE.appendQueryParam(uri, PREFETCH_TRUE_QUERY_PARAM));

        }
    }

    public static String getStoredWebpageUrl(Context context) {
        return getPreferences(context).getString(WEBPAGE_URL, null);
    }

    public static String getStoredSuccessCallbackUri(Context context) {
        return getPreferences(context).getString(SUCCESS_CALLBACK_URI, null);
    }

    public static String getStoredFailureCallbackUri(Context context) {
        return getPreferences(context).getString(FAILURE_CALLBACK_URI, null);
    }

    public static boolean getStoredIsExternal(Context context) {
        return getPreferences(context).getBoolean(IS_EXERNAL, false);
    }

    /**
     * The content-prefetch time is read first and written back after clear(), so clearing resets
     * the stored page and refresh time but not the seven-day prefetch window.
     */
    public static void clear(Context context) {
        long time = getPreferences(context).getLong(TIME_OF_NEXT_PREFETCH_IN_MILLIS, 0);
        getPreferences(context).edit().clear().putLong(TIME_OF_NEXT_PREFETCH_IN_MILLIS, time).apply();
    }

    /**
     * One editor writes all five values together; apply() commits them in the background.
     */
    private void saveWebPageUrl(String uri, boolean isExternal, String successCallbackUri, String failureCallbackUri, long nextRefresh) {
        getPreferences(context).edit()
                .putString(WEBPAGE_URL, uri)
                .putBoolean(IS_EXERNAL, isExternal)
                .putString(SUCCESS_CALLBACK_URI, successCallbackUri)
                .putString(FAILURE_CALLBACK_URI, failureCallbackUri)
                .putLong(NEXT_REFRESH, nextRefresh)
                .apply();
    }
}
