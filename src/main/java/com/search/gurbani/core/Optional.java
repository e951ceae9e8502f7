/*
 * Wraps a possibly null value. All absent values share the EMPTY instance, and map, ifPresent and
 * orElse each test for null before acting.
 */
package com.search.gurbani.core;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A value that may be absent (null), with the few operations the app uses on it.
 */
public final class Optional<T>
{
    private static final Optional<?> EMPTY = new Optional<Object>(null);

    private final T value;

    private Optional(T value)
    {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> ofNullable(T value)
    {
        // An absent value allocates nothing; it reuses EMPTY.
        return value == null ? (Optional<T>) EMPTY : new Optional<T>(value);
    }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper)
    {
        if (value == null)
        {
            return ofNullable(null);
        }
        // A mapper that returns null yields an empty result.
        return ofNullable(mapper.apply(value));
    }

    public void ifPresent(Consumer<? super T> consumer)
    {
        if (value != null)
        {
            consumer.accept(value);
        }
    }

    public T orElse(T other)
    {
        // Returns null when the value is absent and other is null.
        return value != null ? value : other;
    }
}
