/*
 * Pairs a game item string with a RenderModAction.Box, serialized by Gson as "gameItem" and "box",
 * and reports RENDER_GAME_ITEM as its message type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class GameItemBoxMessage implements ActionProvider {

    @SerializedName("gameItem")
    @NotNull
    private final String gameItem;

    @SerializedName("box")
    @NotNull
    private final RenderModAction.Box box;

    /**
     * Both arguments are annotated non-null, but the constructor stores them without any check.
     */
    public GameItemBoxMessage(@NotNull String gameItem, @NotNull RenderModAction.Box box) {
        this.gameItem = gameItem;
        this.box = box;
    }

    public String getGameItem() {
        return this.gameItem;
    }

    public RenderModAction.Box getBox() {
        return this.box;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.RENDER_GAME_ITEM;
    }
}
