/*
 * IOException that also carries a numeric status code and an optional string code.
 */
package net.selvotro.feather;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusException extends IOException {
    private final int statusCode;

    @Nullable
    private final String code;

    public StatusException(int statusCode, @NotNull String message) {
        // This form leaves the string code null, so callers of getCode must handle null.
        this(statusCode, null, message);
    }

    public StatusException(int statusCode, @Nullable String code, String message) {
        super(message);
        this.statusCode = statusCode;
        this.code = code;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    @Nullable
    public String getCode() {
        return this.code;
    }
}
