/*
 * Gives each class_332 object one GraphicsMatrixStack bound to it. The stack is created along with
 * the object, and every feather$asFeatherStack call returns that same stack.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatherStackProvider;
import net.selvotro.feather.GraphicsMatrixStack;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_332.class)
public abstract class GuiGraphicsMixin implements FeatherStackProvider {

    @Unique
    private final GraphicsMatrixStack featherStack = new GraphicsMatrixStack((class_332) (Object) this) {};

    @Override
    public GraphicsMatrixStack feather$asFeatherStack() {
        return featherStack;
    }
}
