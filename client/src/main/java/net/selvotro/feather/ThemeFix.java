/*
 * Value holder for two JSON objects; Lombok generates its constructor and accessors.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import lombok.Data;

@Data
public final class ThemeFix {
    private final JsonObject document;
    private final JsonObject envelope;
}
