/*
 * Message data tagged LOAD_HUD_SELECTION holding HUD choices keyed by integer, each with a slug, a
 * name and an icon under JSON keys of the same names. Gson writes the integer map keys as JSON
 * object keys in string form.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class HudSelectionPayload implements ActionProvider {

    @SerializedName("choices")
    @NotNull
    private final Map<Integer, HudChoice> choices;

    public HudSelectionPayload(@NotNull Map<Integer, HudChoice> choices) {
        this.choices = choices;
    }

    @NotNull
    public Map<Integer, HudChoice> getChoices() {
        return choices;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_HUD_SELECTION;
    }


    public static class HudChoice {
        @SerializedName("slug")
        @NotNull
        private final String slug;
        @SerializedName("name")
        @NotNull
        private final String name;
        @SerializedName("icon")
        @NotNull
        private final String icon;

        public HudChoice(@NotNull String slug, @NotNull String name, @NotNull String icon) {
            this.slug = slug;
            this.name = name;
            this.icon = icon;
        }

        @NotNull
        public String getSlug() {
            return slug;
        }

        /**
         * The stored name goes through TextUtil2.translate on every read, so the field keeps the
         * untranslated text and only the returned value is translated.
         */
        @NotNull
        public String getName() {
            return TextUtil2.translate(name);
        }

        @NotNull
        public String getIcon() {
            return icon;
        }
    }

}
