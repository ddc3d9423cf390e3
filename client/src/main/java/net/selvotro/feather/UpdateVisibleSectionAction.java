/*
 * Action payload that sets whether the section named by slug is shown. It carries the slug and the
 * flag under the JSON names "slug" and "value", is tagged UPDATE_VISIBLE_SECTION, and val returns
 * the flag.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class UpdateVisibleSectionAction implements ActionProvider {

    @SerializedName("slug")
    private final String slug;
    @SerializedName("value")
    private final boolean value;

    public UpdateVisibleSectionAction(String slug, boolean value) {
        this.slug = slug;
        this.value = value;
    }

    public String getSlug() {
        return this.slug;
    }

    public boolean val() {
        return this.value;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_VISIBLE_SECTION;
    }
}
