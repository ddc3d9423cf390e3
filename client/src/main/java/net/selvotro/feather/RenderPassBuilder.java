/*
 * Declares a closable render pass builder that also listens for screen events. It takes frame and
 * depth textures with their load operations, dirty rectangles, a popup transform, cursor and focus
 * hooks, and a present call for data of any type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface RenderPassBuilder extends AutoCloseable, ScreenListener {
    @Override
    void close();

    <T> void present(final T data);

    void updateFrame(final int index, final @Nullable TextureHandle frame,
                                   final ColorLoadOp colorLoadOp);

    void updateLayer(final @Nullable TextureHandle depthBuffer,
                               final DepthLoadOp depthLoadOp);

    void invalidateRect(int x, int y, int width, int height);

    void setPopupSize(MatrixTransform matrix);

    void setCursor(SceneCollectHook cefPostHook);

    @Override
    void onScreenEvent(CommandCollectListener onSceneChange);

    void setFocusState(InterleavedCollectListener state);
}
