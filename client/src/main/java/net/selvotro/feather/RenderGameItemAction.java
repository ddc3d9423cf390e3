/*
 * Holds a request to render a game item, named by a string, inside a preview box. The action type
 * is fixed as RENDER_GAME_ITEM.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Gson maps the JSON keys "gameItem" and "box" to these fields.
 */
public class RenderGameItemAction implements ActionProvider {
    @SerializedName("gameItem")
    @NotNull
    private final String gameItem;
    @SerializedName("box")
    @NotNull
    private final RenderModPreview.Box box;

    public RenderGameItemAction(@NotNull String gameItem, @NotNull RenderModPreview.Box box) {
        this.gameItem = gameItem;
        this.box = box;
    }

    public String getGameItem() {
        return this.gameItem;
    }

    public RenderModPreview.Box getBox() {
        return this.box;
    }

    /**
     * The type is constant and does not depend on the item or the box.
     */
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.RENDER_GAME_ITEM;
    }
}
