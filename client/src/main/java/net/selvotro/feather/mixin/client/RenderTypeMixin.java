/*
 * Implements ConsolidatableRenderType on class_1921 by forwarding each query to the target's own
 * methods or fields. Only feather$mode adds state: it wraps the mode once and reuses that wrapper.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.selvotro.feather.ConsolidatableRenderType;
import net.selvotro.feather.VertexFormatHolder;
import net.minecraft.class_1921;
import net.minecraft.class_4668;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1921.class)
public abstract class RenderTypeMixin extends class_4668 implements ConsolidatableRenderType {

    @Shadow
    public abstract boolean method_43332();

    @Shadow
    public abstract VertexFormat method_23031();

    @Shadow
    public abstract VertexFormat.class_5596 method_23033();

    @Shadow
    @Final
    private boolean field_21402;

    @Unique
    private VertexFormatHolder modeCache;

    /**
     * Present so the class compiles against class_4668's constructor; no method here uses these
     * null arguments.
     */
    public RenderTypeMixin() {
        super(null, null, null);
    }

    @Override
    public boolean feather$canConsolidateConsecutiveGeometry() {
        return method_43332();
    }

    @Override
    public VertexFormat feather$format() {
        return method_23031();
    }

    @Override
    public VertexFormatHolder feather$mode() {
        // Built on the first call and cached, so every later call returns the same holder.
        if (modeCache == null) {
            modeCache = new VertexFormatHolder(method_23033());
        }

        return modeCache;
    }

    @Override
    public boolean feather$sortOnUpload() {
        return field_21402;
    }
}
