/*
 * Gives each class_11239 a nullable matrix stack. GuiRendererMixin sets it just before
 * method_70913 runs and resets it to null afterwards; it also stays null whenever no stack was
 * captured.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.MatrixStackAware;
import net.selvotro.feather.ZLayerMatrixStack;
import net.minecraft.class_11239;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_11239.class)
public abstract class PictureInPictureRendererMixin implements MatrixStackAware {

    @Unique
    @Nullable
    protected ZLayerMatrixStack matrixStack;

    @Override
    public void feather$setMatrixStack(@Nullable ZLayerMatrixStack matrixStack) {
        this.matrixStack = matrixStack;
    }

}
