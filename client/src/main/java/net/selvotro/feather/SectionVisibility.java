/*
 * Pairs a slug with a boolean under JSON keys "slug" and "value", and reports
 * UPDATE_VISIBLE_SECTION as its action. Both fields are final, so an instance never changes after
 * construction.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SectionVisibility implements ActionProvider {

    @SerializedName("slug")
    private final String slug;

    @SerializedName("value")
    private final boolean value;

    public SectionVisibility(String slug, boolean value) {
        this.slug = slug;
        this.value = value;
    }

    public String getSlug() {
        return slug;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.UPDATE_VISIBLE_SECTION;
    }
}
