/*
 * Gives each class_4587 a single WorldMatrixStack view, created on the first request and cached in
 * a field added to that pose stack.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.WorldMatrixHolder;
import net.selvotro.feather.WorldMatrixStack;
import net.minecraft.class_4587;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Exposes a lazily created world matrix stack view of this pose stack.
 */
@Mixin(value = class_4587.class)
public abstract class PoseStackMixin implements WorldMatrixHolder {

    @Unique private @Nullable WorldMatrixStack worldStack;

    @Override
    public WorldMatrixStack feather$asWorldStack() {
        if (this.worldStack != null) return this.worldStack;

        // The cast through Object is needed because the compiler sees this as the mixin type; the
        // empty braces create an anonymous subclass of WorldMatrixStack.
        this.worldStack = new WorldMatrixStack((class_4587) (Object) this) {};
        return this.worldStack;
    }
}
