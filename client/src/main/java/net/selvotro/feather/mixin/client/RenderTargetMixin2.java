/*
 * Gives the render target a cached Framebuffer2 wrapper over its own GPU texture views, unwrapped
 * through RhiBridge. rhiWrap builds the wrapper on its first successful call, names it "Wrapper/"
 * plus field_56738, and returns the cached object afterwards. The hook at the end of method_1238
 * drops the cache.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.selvotro.feather.Framebuffer2;
import net.selvotro.feather.RhiBridge;
import net.selvotro.feather.TextureView2;
import net.selvotro.feather.WrapperHolder;
import net.minecraft.class_276;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_276.class)
public abstract class RenderTargetMixin2 implements WrapperHolder {

    @Shadow @Final public boolean field_1478;
    @Shadow @Final protected String field_56738;

    @Shadow public abstract @Nullable GpuTextureView method_71639();
    @Shadow public abstract @Nullable GpuTextureView method_71640();

    @Unique
    private Framebuffer2 wrappedFramebuffer;

    /**
     * Clearing here means the next rhiWrap call rebuilds from whatever views the target has at
     * that time.
     */
    @Inject(method = "method_1238", at = @At("TAIL"))
    public void clearWrapper(CallbackInfo ci) {
        wrappedFramebuffer = null;
    }

    /**
     * Lazily wraps this render target's color view (and depth view, if it has
     * one); returns null while a required view cannot be unwrapped.
     */
    @Override
    public @Nullable Framebuffer2 rhiWrap() {
        if (wrappedFramebuffer != null) {
            return wrappedFramebuffer;
        }

        String name = "Wrapper/" + field_56738;

        TextureView2 color = RhiBridge.unwrapRhiTextureView(method_71639());
        // Nothing is cached on failure, so a later call tries again.
        if (color == null) return null;

        // field_1478 selects the depth variant; when it is set, a missing depth view also makes
        // the whole wrap return null.
        if (this.field_1478) {
            TextureView2 depth = RhiBridge.unwrapRhiTextureView(method_71640());
            if (depth == null) return null;

            return wrappedFramebuffer = Framebuffer2.createSingleWithDepth(name, color, depth);
        }

        return wrappedFramebuffer = Framebuffer2.createSingleColor(name, color);
    }

}
