/*
 * Unchecked exception carrying a string code and optional JSON details, where the code is one of
 * the constants declared here. The code is also passed to RuntimeException as the message, so it
 * shows up in logs and stack traces without extra formatting.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import org.jetbrains.annotations.Nullable;

public class ApiException extends RuntimeException {

    public static final String UNAVAILABLE = "UNAVAILABLE";
    public static final String NOT_FOUND = "NOT_FOUND";
    public static final String NAME_REQUIRED = "NAME_REQUIRED";
    public static final String NAME_REJECTED = "NAME_REJECTED";
    public static final String TOO_LARGE = "TOO_LARGE";
    public static final String NO_FREE_SLOT = "NO_FREE_SLOT";
    public static final String VERSION_CONFLICT = "VERSION_CONFLICT";
    public static final String NOT_EDITABLE = "NOT_EDITABLE";
    public static final String READABILITY = "READABILITY";
    public static final String SAVE_FAILED = "SAVE_FAILED";
    public static final String DELETE_FAILED = "DELETE_FAILED";

    private final String code;

    /**
     * Marked transient, so Java serialization of the exception drops the details and getDetails
     * returns null on a deserialized copy, while the code survives.
     */
    @Nullable
    private final transient JsonObject details;

    public ApiException(String code) {
        this(code, null);
    }

    public ApiException(String code, @Nullable JsonObject details) {
        super(code);
        this.code = code;
        this.details = details;
    }

    public String getCode() {
        return this.code;
    }

    @Nullable
    public JsonObject getDetails() {
        return this.details;
    }
}
