/*
 * Message payload, mapped by Gson through its serialized field names, that carries HUD selection
 * choices keyed by integer and reports LOAD_HUD_SELECTION as its action. Each choice holds a slug,
 * a display name and an icon string. Only the name is passed through TextUtils.translate when
 * read, so the slug and icon are returned exactly as stored.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A payload used to determine what HUD selections are displayed to player.
 */
public class ChoiceSelection implements ActionProvider {
    @SerializedName("choices")
    private final @NotNull Map<Integer, Choice> choices;

    public ChoiceSelection(@NotNull Map<Integer, Choice> choices) {
        this.choices = choices;
    }

    public @NotNull Map<Integer, Choice> getChoices() {
        return choices;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.LOAD_HUD_SELECTION;
    }

    /**
     * Represents an individual selection choice on the hud
     */
    public static class Choice {

        @SerializedName("slug")
        private final @NotNull String slug;
        @SerializedName("name")
        private final @NotNull String name;
        @SerializedName("icon")
        private final @NotNull String icon;

        public Choice(@NotNull String slug, @NotNull String name, @NotNull String icon) {
            this.slug = slug;
            this.name = name;
            this.icon = icon;
        }

        public @NotNull String getSlug() {
            return slug;
        }

        public @NotNull String getName() {
            // Translation runs on every call rather than at construction, so the stored raw name
            // never changes.
            return TextUtils.translate(name);
        }

        public @NotNull String getIcon() {
            return icon;
        }
    }
}
