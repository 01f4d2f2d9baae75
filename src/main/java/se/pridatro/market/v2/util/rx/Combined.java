package se.pridatro.market.v2.util.rx;

import io.reactivex.Observable;

/**
 * Combining two streams into pairs.
 */
public class Combined {

    /**
     * A pair of the latest values: emits once both have emitted, then on every new value of
     * either.
     */
    public static <A, B> Observable<Pair<A, B>> pairLatest(Observable<A> a, Observable<B> b) {
        return Observable.combineLatest(a, b, Pair::new);
    }

    /**
     * Two values.
     */
    public static class Pair<A, B> {
        public final A a;
        public final B b;

        public Pair(A a, B b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public String toString() {
            return "Pair(" + a + ", " + b + ")";
        }
    }
}
