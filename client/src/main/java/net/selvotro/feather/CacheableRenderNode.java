/*
 * A scene node whose drawing is handed to a supplied callback that receives the GUI context,
 * leaving the opacity argument unused; it is absolutely positioned at z-index 0 and reports
 * cacheability from its own flag.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.appliedenergistics.yoga.YogaPositionType;

public class CacheableRenderNode extends SceneNode {

    private final Consumer<GuiContext> renderer;
    private boolean cacheable = true;

    public CacheableRenderNode(String debugName, Consumer<GuiContext> renderer) {
        super(debugName);
        this.renderer = renderer;
        setValue(Z_INDEX, 0);
        setPositionType(YogaPositionType.ABSOLUTE);
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        // Invalidation follows every call, even one that sets the value already held.
        invalidateAll();
    }

    @Override
    public void render(GuiContext ctx, Opacity state) {
        renderer.accept(ctx);
    }

    @Override
    protected boolean isCacheable() {
        return cacheable;
    }
}
