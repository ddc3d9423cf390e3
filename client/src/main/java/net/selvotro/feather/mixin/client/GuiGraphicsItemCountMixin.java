/*
 * Takes over method_64859 for stacks that carry a CountBadge component. The badge is drawn at the
 * given x and y through a GraphicsMatrixStack view of this graphics object, and the original
 * method is cancelled.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CountBadge;
import net.selvotro.feather.DisplayCountRegistry;
import net.selvotro.feather.GraphicsMatrixStack;
import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9331;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_332.class)
public abstract class GuiGraphicsItemCountMixin {

    @Inject(method = "method_64859", at = @At("HEAD"), cancellable = true)
    private void renderDisplayCount(class_327 font, class_1799 stack, int x, int y, String suppliedText, CallbackInfo ci) {
        class_9331<CountBadge> type = DisplayCountRegistry.getDisplayCountComponent();
        // If the component type is not registered, or the stack lacks the component, the original
        // method runs untouched. This hook never reads suppliedText.
        if (type == null) {
            return;
        }
        CountBadge displayCount = stack.method_58694(type);
        if (displayCount == null) {
            return;
        }
        class_332 graphics = (class_332)(Object) this;
        displayCount.render(GraphicsMatrixStack.of(graphics), x, y);
        ci.cancel();
    }
}
