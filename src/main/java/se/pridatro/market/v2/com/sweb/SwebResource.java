package se.pridatro.market.v2.com.sweb;

import io.reactivex.Observable;

/**
 * Base of the store backend's resources: binds a resource's request type to its response type.
 * On the wire the resource is named by its class's simple name without "Resource"
 * (ListResource = "List"): the request is POSTed to /api/sweb/{name} as {"XxxReq": {...}} and
 * the answer is {"XxxResp": {...}}.
 */
public abstract class SwebResource<REQ, RESP> {
    private final Class<RESP> responseClass;

    /**
     * @param requestClass  the request type (binds REQ)
     * @param responseClass the answer is read as this type
     */
    protected SwebResource(Class<REQ> requestClass, Class<RESP> responseClass) {
        this.responseClass = responseClass;
    }

    public Class<RESP> getResponseClass() {
        return responseClass;
    }

    /**
     * The resource's name on the wire.
     */
    public String getName() {
        return nameOf(getClass());
    }

    public static String nameOf(Class<?> resourceClass) {
        String name = resourceClass.getSimpleName();
        return name.endsWith("Resource") ? name.substring(0, name.length() - "Resource".length()) : name;
    }

    /**
     * The resource bound to a configuration, for callers that handle errors themselves.
     */
    public Service<REQ, RESP> getService(SwebConfiguration configuration) {
        return new Service<>(this, configuration);
    }

    /**
     * Sends requests of one resource; like ServiceProvider.performRequest without an
     * ErrorHandler, and without a thread switch (callers add subscribeOn).
     */
    public static class Service<REQ, RESP> {
        private final SwebResource<REQ, RESP> resource;
        private final SwebConfiguration configuration;

        public Service(SwebResource<REQ, RESP> resource, SwebConfiguration configuration) {
            this.resource = resource;
            this.configuration = configuration;
        }

        public Observable<RESP> performRequest(REQ request) {
            return Observable.fromCallable(() -> SwebClient.post(configuration, resource.getName(), request, resource.getResponseClass()));
        }
    }
}
