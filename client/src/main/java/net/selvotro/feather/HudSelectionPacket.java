/*
 * Packages a map of integer keys to HUD choices for Gson serialization and reports
 * LOAD_HUD_SELECTION as its action. Each Choice holds a slug, name and icon under those JSON keys,
 * and only the name is changed on read, by translation.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class HudSelectionPacket implements ActionProvider {

    @SerializedName("choices")
    @NotNull
    private final Map<Integer, Choice> choices;

    public HudSelectionPacket(@NotNull Map<Integer, Choice> choices) {
        // The map is stored as given, not copied, so later changes by the caller show through
        // getChoices.
        this.choices = choices;
    }

    @NotNull
    public Map<Integer, Choice> getChoices() {
        return choices;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        // Sent as a LOAD_HUD_SELECTION action.
        return MessageType.LOAD_HUD_SELECTION;
    }

    /**
     * All three strings are kept exactly as passed; name holds untranslated text, while the other
     * getters return their fields unchanged.
     */
    public static class Choice {

        @SerializedName("slug")
        @NotNull
        private final String slug;

        @SerializedName("name")
        @NotNull
        private final String name;

        @SerializedName("icon")
        @NotNull
        private final String icon;

        public Choice(@NotNull String slug, @NotNull String name, @NotNull String icon) {
            this.slug = slug;
            this.name = name;
            this.icon = icon;
        }

        @NotNull
        public String getSlug() {
            return slug;
        }

        @NotNull
        public String getName() {
            // Translates the stored name on every call; the field keeps the untranslated value.
            return TextUtil.translate(name);
        }

        @NotNull
        public String getIcon() {
            return icon;
        }
    }

}
