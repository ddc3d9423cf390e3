/*
 * Records one baked-model draw: the accessor context, a transform matrix, a render order, the
 * baked model, the display context, an enabled flag and an optional overlay texture key. As
 * Geometry it always reports a sort key of zero and is never translucent.
 */
package net.selvotro.feather;

import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Geometry for a model.
 */
public class ModelDrawCommand implements Geometry {

    private final PlayerAccessor context;
    private final Matrix4f transform;
    private final int renderOrder;
    public final class_804 bakedModel;
    public final class_811 displayContext;
    public final boolean enabled;
    @Nullable public final TextureKey overlay;

    public ModelDrawCommand(PlayerAccessor context, Matrix4f transform, int order, class_804 bakedModel, class_811 displayContext, boolean enabled, @Nullable TextureKey overlay) {
        this.context = context;
        this.transform = transform;
        this.renderOrder = order;
        this.bakedModel = bakedModel;
        this.displayContext = displayContext;
        this.enabled = enabled;
        this.overlay = overlay;
    }

    public PlayerAccessor getContext() {
        return context;
    }

    /**
     * Returned as the read-only Matrix4fc view of the stored matrix, which is kept by reference.
     */
    public Matrix4fc getTransform() {
        return transform;
    }

    public int getRenderOrder() {
        return renderOrder;
    }

    @Override
    public long sortKey() {
        return 0;
    }

    @Override
    public boolean isTranslucent() {
        return false;
    }

}
