/*
 * Adds a FeatureLayer to every class_1007 renderer as it is constructed, and overrides
 * method_55831 to forward to the superclass's method_55832.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatureLayer;
import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_5617;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerRendererMixin extends class_922<class_742, class_10055, class_591> {
    /**
     * This constructor exists only so the class can extend class_922. Mixin does not add it to the
     * target.
     */
    public PlayerRendererMixin(final class_5617.class_5618 context, final class_591 model, final float shadowRadius) {
        super(context, (class_583)model, shadowRadius);
    }

    /**
     * "<init>*" matches every constructor. Injecting at RETURN adds the layer after the target's
     * own setup, once per instance.
     */
    @Inject(method = { "<init>*" }, at = @At("RETURN"))
    public void onConstructed(final CallbackInfo ci) {
        this.method_4046(new FeatureLayer((PlayerRendererMixin)(Object)this));
    }

    @Override
    protected float method_55831(final class_10017 renderState) {
        // The cast throws ClassCastException if the render state passed in is not a class_10042.
        return super.method_55832((class_10042)(Object)renderState);
    }
}
