/*
 * Gson-mapped message body that pairs an optional list of cosmetic strings with a box and reports
 * itself as a RENDER_PLAYER action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmeticsConfig implements ActionProvider {

    /**
     * May be null, as the constructor and the annotation allow, so callers of getCosmetics must
     * check for null.
     */
    @SerializedName("cosmetics")
    @Nullable
    private final List<String> cosmetics;

    @SerializedName("box")
    @NotNull
    private final RenderModAction.Box box;

    public CosmeticsConfig(@Nullable List<String> cosmetics, @NotNull RenderModAction.Box box) {
        this.cosmetics = cosmetics;
        this.box = box;
    }

    @Nullable
    public List<String> getCosmetics() {
        return cosmetics;
    }

    @NotNull
    public RenderModAction.Box getBox() {
        return box;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.RENDER_PLAYER;
    }
}
