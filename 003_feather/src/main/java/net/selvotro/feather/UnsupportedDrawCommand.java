/*
 * Draw command that rejects every draw call by throwing IllegalStateException.
 */
package net.selvotro.feather;

public class UnsupportedDrawCommand extends BaseMatrixTransform {

    @Override
    public void draw(ConsolidatableRenderType renderType, int z, int vertexCount) {
        throw new IllegalStateException();
    }

}
