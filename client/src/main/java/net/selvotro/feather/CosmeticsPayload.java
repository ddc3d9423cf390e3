/*
 * Carries an optional list of cosmetic identifiers and a required preview box, which Gson maps to
 * the JSON keys "cosmetics" and "box". getAction reports every instance as a RENDER_PLAYER
 * message.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmeticsPayload implements ActionProvider {

    /**
     * Null is kept distinct from an empty list, so callers must check for it.
     */
    @SerializedName("cosmetics")
    @Nullable
    private final List<String> cosmetics;

    @SerializedName("box")
    @NotNull
    private final RenderModPreview.Box box;

    public CosmeticsPayload(@Nullable List<String> cosmetics, @NotNull RenderModPreview.Box box) {
        this.cosmetics = cosmetics;
        this.box = box;
    }

    @Nullable
    public List<String> getCosmetics() {
        // Returns the stored list itself rather than a copy.
        return this.cosmetics;
    }

    @NotNull
    public RenderModPreview.Box getBox() {
        return this.box;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        // Constant, whatever the payload holds.
        return MessageType.RENDER_PLAYER;
    }
}
