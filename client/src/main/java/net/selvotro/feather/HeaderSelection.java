package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import wish.client.ui.WishDrawHelper;

/**
 * Header and shortcut entries of the home page, the pause screen and the mod menu. The frontend
 * answers with the slug of the entry that was pressed. When textBridge is set, name is a
 * translation key resolved on each getName call; otherwise name is shown as a literal label.
 */
public enum HeaderSelection implements ProjectInfo {
    SOCIAL("wish.selection.social", "social", true),
    SCREENSHOTS_HEADER("wish.selection.screenshots", "screenshotsHeader", true),
    MC_SETTINGS("menu.options", "mcSettings", true),
    REALMS("menu.online", "realms", true),
    RESOURCE_PACKS("options.resourcepack", "resourcePacks", true),
    SHADERS("Shaders", "shaders", false),
    SERVER_LIST("menu.multiplayer", "serverList", true),
    HUD_EDITOR("wish.selection.hudEditor", "hudEditor", true),
    MOD_MENU("Mod Menu", "modMenuHeader", false),
    REPLAY_MOD("Replay Mod", "replayMod", false),
    FLASHBACK("Flashback", "flashback", false),
    IAS_MOD("Accounts", "iasMod", false),
    ORIGINAL_MENU("wish.selection.originalMenu", "originalMenu", true),
    ORIGINAL_PAUSE_SCREEN("wish.selection.originalPauseScreen", "originalPauseScreen", true);

    @SerializedName("name")
    @NotNull
    private final String name;

    @SerializedName("slug")
    @NotNull
    private final String slug;

    /** Transient, so Gson writes only name and slug. */
    private final transient boolean textBridge;

    HeaderSelection(@NotNull String name, @NotNull String slug, boolean textBridge) {
        this.name = name;
        this.slug = slug;
        this.textBridge = textBridge;
    }

    @Override
    @NotNull
    public String getName() {
        if (!textBridge) return this.name;
        // As in MainSelection: the resolved label is cleaned, and an empty one becomes "???".
        String text = WishDrawHelper.cleanBrand(TextUtils.translate(this.name));
        return text.length() == 0 ? "???" : text;
    }

    /** Header entries carry no icon. */
    @Override
    @Nullable
    public String getIcon() {
        return null;
    }

    @Override
    @NotNull
    public String getSlug() {
        return this.slug;
    }
}
