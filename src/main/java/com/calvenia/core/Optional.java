package com.calvenia.core;

import io.reactivex.functions.Consumer;

/**
 * A value that may be absent, usable as an Rx item (which may not be null).
 */
public final class Optional<T> {

    public static final Optional EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public void ifPresent(Consumer<T> consumer) throws Exception {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
