package se.pridatro.market.v2.util.resultset;

/**
 * A result that holds a value (which may be null).
 */
public class Success<T> extends Result<T> {

    private final T value;

    public Success(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + value + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Object other = ((Success<?>) o).value;
        return value != null ? value.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
