/*
 * Wraps the Throwable of a failed Result. Equality and hash code come only from that throwable,
 * and a null throwable equals only another null one.
 */
package se.pridatro.market.v2.util.resultset;

public class Failure<T> extends Result<T> {

    private final Throwable ex;

    public Failure(Throwable ex) {
        this.ex = ex;
    }

    /**
     * Each no-arg failure gets its own new Throwable, and Throwable keeps identity equality, so
     * two such failures never compare equal.
     */
    public Failure() {
        this(new Throwable());
    }

    public Throwable exception() {
        return ex;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + ex + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Failure<?> failure = (Failure<?>) o;

        return !(ex != null ? !ex.equals(failure.ex) : failure.ex != null);

    }

    @Override
    public int hashCode() {
        return ex != null ? ex.hashCode() : 0;
    }
}
