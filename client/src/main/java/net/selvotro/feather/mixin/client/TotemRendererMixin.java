/*
 * Moves and resizes what class_4603's method_70939 draws by wrapping its method_46416 and
 * method_22905 calls. When the holder yields an enabled TotemModule, translate calls get config
 * offsets added to x and y, and scale calls have every argument multiplied by popScale. z is never
 * offset. If the module is absent or disabled, both wrappers forward the original arguments, so
 * each call proceeds as written.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TotemModule;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.WindowUtils;
import net.minecraft.class_4587;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@ModuleId(id = "totempartypopper==0")
@Mixin(class_4603.class)
public abstract class TotemRendererMixin {

    @Unique
    private static final ValueHolder<TotemModule> totemHolder = ModuleRegistry2.lazy(TotemModule.class);

    /**
     * Every method_46416 call in method_70939 gets the offset, not just the first.
     */
    @WrapOperation(
        method = "method_70939",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_4587;method_46416(FFF)V"
        )
    )
    public void wrapTranslate(class_4587 instance, float x, float y, float z, Operation<Void> original) {
        TotemModule totem = totemHolder.getValue();
        if (totem != null && totem.isEnabled3()) {
            // If the window width is 0, the float division below does not throw but yields
            // infinity or NaN, and that value reaches offsetY.
            float windowWidth = WindowUtils.getWindowWidth();
            float windowHeight = WindowUtils.getWindowHeight();
            // Y is scaled by height over width. At 1920x1080, screenMult is 0.5625, so popYOffset
            // 0.5 moves y by 0.5625 while popXOffset 0.5 moves x by 1.0.
            float screenMult = windowHeight / windowWidth;

            // X is doubled with no aspect factor, so popXOffset -0.25 shifts x by -0.5.
            float offsetX = (float) (2.0d * totem.getConfig().popXOffset);
            float offsetY = (float) (screenMult * 2.0f * totem.getConfig().popYOffset);

            original.call(instance, x + offsetX, y + offsetY, z);
            return;
        }

        // Reached when the module is missing or disabled, which leaves the translate untouched.
        original.call(instance, x, y, z);
    }

    @WrapOperation(
        method = "method_70939",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_4587;method_22905(FFF)V"
        )
    )
    private void wrapScale(class_4587 instance, float x, float y, float z, Operation<Void> original) {
        final TotemModule totem = totemHolder.getValue();
        if (totem != null && totem.isEnabled3()) {
            // The same factor applies to all three axes, so popScale 1 leaves the scale unchanged.
            float scale = (float) totem.getConfig().popScale;
            original.call(instance, x * scale, y * scale, z * scale);
            return;
        }

        // This is the same fallback as in the translate wrapper: the original scale is forwarded
        // unchanged.
        original.call(instance, x, y, z);
    }

}
