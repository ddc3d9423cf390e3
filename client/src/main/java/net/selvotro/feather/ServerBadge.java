package net.selvotro.feather;

/**
 * A badge drawn beside a server list entry, picked by its id from the server metadata.
 */
public interface ServerBadge {

    String getId();

    void render(ZLayerMatrixStack matrixStack, int x, int y);
}
