/*
 * Hooks the start of class_630.class_628.method_32089 so that, while MobOverlay is active, the six
 * final float fields of the cube are handed to MobOverlay.renderBox. The hook only adds work; the
 * original method always continues afterwards.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.MobOverlay;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_630.class_628.class)
public class CubeOverlayMixin {

    @Shadow
    @Final
    public float field_3645;
    @Shadow
    @Final
    public float field_3644;
    @Shadow
    @Final
    public float field_3643;
    @Shadow
    @Final
    public float field_3648;
    @Shadow
    @Final
    public float field_3647;
    @Shadow
    @Final
    public float field_3646;

    @Unique
    private static final ValueHolder<MobOverlay> mobOverlayHolder = ModuleRegistry2.lazy(MobOverlay.class);

    @Inject(method = "method_32089", at = @At("HEAD"))
    private void onRenderCube(class_4587.class_4665 pose, class_4588 vertexConsumer, int i, int j, int k, CallbackInfo ci) {
        MobOverlay mobOverlay = mobOverlayHolder.getValue();
        // A missing module, isEnabled3 returning false or mobOverlayEnabled being false each skip
        // the box. The null test comes first so the other two are never read on a null module.
        if (mobOverlay == null || !mobOverlay.isEnabled3() || !mobOverlay.mobOverlayEnabled) return;

        // The fields are passed in their declaration order; changing the order changes which value
        // lands in each renderBox parameter.
        mobOverlay.renderBox(this.field_3645, this.field_3644, this.field_3643, this.field_3648, this.field_3647, this.field_3646);
    }
}
