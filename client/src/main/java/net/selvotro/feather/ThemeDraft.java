/*
 * Immutable Lombok value holding a theme's reference, name, JSON document, editability and
 * version.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import lombok.Value;

@Value
public class ThemeDraft {

    String ref;

    String name;

    JsonObject document;

    boolean editable;

    long version;
}
