/*
 * Consumes an RxJava stream while discarding every item and completion, logging only errors.
 */
package se.pridatro.market.v2.util.rx

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import se.pridatro.market.v2.Logger

class SupressErrorObserver<T> : Observer<T> {

    override fun onComplete() {

    }

    /**
     * Drops the disposable, so this observer cannot cancel its subscription.
     */
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {

    }

    override fun onError(e: Throwable) {
        Logger.local().ERROR.log("SupressErrorObserver error", e)
    }

}
