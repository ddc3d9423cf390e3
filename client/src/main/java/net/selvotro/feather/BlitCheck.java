/*
 * Decides whether a framebuffer's views point at the same GL textures as the main render target,
 * and if so hands the target's color view and optional depth texture to a call whose int result is
 * returned. Any mismatch returns 0. The framebuffer needs exactly one non-null color view that
 * matches the target color view by GL texture id, base mip level and array layer 0. A depth view,
 * when present, must match the target's depth view in the same way.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.function.ToIntFunction;

import net.minecraft.class_10865;
import net.minecraft.class_10868;
import net.minecraft.class_11391;
import net.minecraft.class_276;

import org.jetbrains.annotations.Nullable;

public final class BlitCheck implements ToIntFunction<Framebuffer2> {

    @Override
    public int applyAsInt(Framebuffer2 fb) {
        return blitEligibility(fb);
    }

    public int blitEligibility(Framebuffer2 fb) {
        TextureView2[] colors = fb.getColorImageViews();
        if (fb.getColorBufferCount() != 1 || colors == null || colors[0] == null) return 0;

        class_276 target = MinecraftHelper.getMainRenderTarget();
        GpuTextureView targetColor = target.method_71639();
        if (!matchesTarget(colors[0], targetColor)) return 0;

        TextureView2 depth = fb.getDepthImageView();
        GpuTextureView targetDepth = null;
        if (depth != null) {
            targetDepth = target.method_71640();
            if (!matchesTarget(depth, targetDepth)) return 0;
        }

        // When the framebuffer has no depth view, targetDepth stays null, so only color was
        // checked and no depth texture is passed on.
        return blitToTarget(targetColor, targetDepth);
    }

    public static int blitToTarget(GpuTextureView color, @Nullable GpuTextureView depth) {
        class_10865 device = GlState.getGlBackend();
        return ((class_11391) color).method_76232(device.method_68401(),
                depth != null ? depth.texture() : null);
    }

    private static boolean matchesTarget(TextureView2 view, @Nullable GpuTextureView targetView) {
        // Rejecting other view or texture types here lets the casts below run without a
        // ClassCastException.
        if (!(targetView instanceof class_11391) || !(targetView.texture() instanceof class_10868)) {
            return false;
        }

        if (!(view.getTexture() instanceof GlRhiTexture)) return false;
        SubresourceRange range = view.getSubresource();
        return ((GlRhiTexture) view.getTexture()).getGlId() == ((class_10868) targetView.texture()).method_68427()
                && range.getBaseMipLevel() == targetView.baseMipLevel()
                && range.getBaseArrayLayer() == 0;
    }
}
