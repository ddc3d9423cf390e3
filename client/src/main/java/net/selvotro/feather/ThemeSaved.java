/*
 * An immutable value holding a theme reference, version, envelope and slot counts. With all fields
 * final, Lombok's @Data generates getters, equals, hashCode and toString but no setters.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class ThemeSaved {

    private final String ref;

    private final long version;

    private final JsonObject envelope;

    private final int slotsUsed;

    private final int slotsLimit;
}
