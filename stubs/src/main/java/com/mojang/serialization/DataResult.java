// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.DataResult: a decoded value or an error message.
package com.mojang.serialization;

public final class DataResult<R> {
    private final R result;
    private final String error;

    private DataResult(R result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public R getOrThrow() {
        if (this.error != null) throw new IllegalStateException(this.error);
        return this.result;
    }
}
