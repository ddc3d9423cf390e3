package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Extra menus a module opens from its settings page in the mod menu (the crosshair editor, the
 * auto-text macros, the chat tabs). The mod menu shows a button labelled with the name for each.
 */
public enum CustomMenu {
    CROSSHAIR("crosshair", "Crosshair Editor"),
    AUTO_TEXT("autotext", "Auto Text"),
    CHAT_TABS("chattabs", "Chat Tabs");

    @NotNull
    private final String slug;
    @NotNull
    private final String name;

    CustomMenu(@NotNull String slug, @NotNull String name) {
        this.slug = slug;
        this.name = name;
    }

    @NotNull
    public String getSlug() {
        return this.slug;
    }

    @NotNull
    public String getName() {
        return this.name;
    }
}
