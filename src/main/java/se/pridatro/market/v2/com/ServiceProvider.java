package se.pridatro.market.v2.com;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.model.ErrorHandler;

/**
 * Sends requests to the store backend: one resource (a SwebResource subclass) with its request,
 * its failures handed to an ErrorHandler.
 */
public class ServiceProvider {

    @Inject
    public ServiceProvider() {
    }

    /**
     * Emits the resource's answer once. Failures (NetworkTimeoutException, SwebServerException,
     * IOException, a bad answer) go to the handler, which may send the request again. No thread
     * switch inside: callers add subscribeOn.
     */
    public <REQ, RESP> Observable<RESP> performRequest(Class<? extends SwebResource<REQ, RESP>> resource, REQ request,
                                                       ErrorHandler handler, SwebConfiguration configuration) {
        SwebResource<REQ, RESP> instance;
        try {
            instance = resource.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return Observable.error(new IllegalArgumentException("Not a resource: " + resource, e));
        }
        Observable<RESP> response = instance.getService(configuration).performRequest(request);
        return handler != null ? response.compose(handler.<RESP>handleErrors()) : response;
    }
}
