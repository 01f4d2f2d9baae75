package se.pridatro.market.v2.com.sweb;

/**
 * Options of a CDN request (see CdnRequestHandler): whether a cached answer may be used.
 */
public class RequestOptions {
    /** When false the answer is fetched anew, past any cache on the way. */
    public boolean allowCached = true;

    public RequestOptions() {
    }
}
