/*
 * RenderBufferSource variant whose allocateWithPriority always throws IllegalStateException.
 */
package net.selvotro.feather;

public class UnsupportedVisitor extends RenderBufferSource {

    @Override
    public void allocateWithPriority(final FeatherRenderable renderable, final int order, final int group) {
        throw new IllegalStateException();
    }

}
