/*
 * Adds two cached lookups to class_6364. method_71640 hands out one pinned depth view per depth
 * texture and replaces it only when method_30278 returns a different texture. rhiWrap builds a
 * Framebuffer2 from the RHI view behind the color attachment, plus the RHI depth texture when
 * field_1478 is set. It caches the result per color view.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.RhiBridge;
import net.selvotro.feather.Framebuffer2;
import net.selvotro.feather.RhiTexture;
import net.selvotro.feather.TextureView2;
import net.selvotro.feather.VulkanModBridge;
import net.selvotro.feather.WrapperHolder;
import net.minecraft.class_276;
import net.minecraft.class_6364;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@ModuleId(id = "vulkanmod==1")
@Mixin(class_6364.class)
public abstract class RenderTargetMixin extends class_276 implements WrapperHolder {

    /**
     * When the cache holds this many entries, the next miss clears it completely before inserting,
     * so the size drops back to one.
     */
    @Unique private static final int MAX_CACHED_WRAPPERS = 8;

    /**
     * Keys are compared by reference, so two distinct view objects get separate wrappers.
     */
    @Unique private final Reference2ReferenceOpenHashMap<TextureView2, Framebuffer2> wrapperCache = new Reference2ReferenceOpenHashMap<>();
    @Unique private @Nullable GpuTexture cachedDepth;
    @Unique private @Nullable GpuTextureView cachedDepthView;

    /**
     * Exists only so the class compiles against class_276's constructor.
     */
    private RenderTargetMixin(String name, boolean useDepth) {
        super(name, useDepth);
    }

    /**
     * Returns a pinned view over the current depth texture, recreated only when the depth texture changes.
     */
    @Override
    public @Nullable GpuTextureView method_71640() {
        GpuTexture depth = method_30278();
        // With no depth texture, null is returned and the cached view is kept.
        if (depth == null) return null;
        // The texture is compared by reference, so the view is rebuilt only when a different
        // texture object comes back.
        if (depth != this.cachedDepth || this.cachedDepthView == null) {
            this.cachedDepth = depth;
            // The old view is pinned, so a plain close() would be cancelled.
            if (this.cachedDepthView != null) ((VulkanModBridge.Pinnable) this.cachedDepthView).dawn$closePinned();
            this.cachedDepthView = RenderSystem.getDevice().createTextureView(depth);
            ((VulkanModBridge.Pinnable) this.cachedDepthView).dawn$pin();
        }
        return this.cachedDepthView;
    }

    @Override
    public @Nullable Framebuffer2 rhiWrap() {
        class_276 self = (class_276) this;
        GpuTextureView colorView = self.method_71639();
        TextureView2 color = RhiBridge.unwrapRhiTextureView(colorView);
        // A color view with no RHI texture behind it gives null, and nothing is cached.
        if (color == null) return null;

        @Nullable Framebuffer2 cached = wrapperCache.get(color);
        if (cached != null) return cached;

        if (wrapperCache.size() >= MAX_CACHED_WRAPPERS) wrapperCache.clear();

        @Nullable Framebuffer2 wrapper;
        String wrapperLabel = "Wrapper/VulkanMod Main";
        GpuTexture depthTex = self.field_1478 ? self.method_30278() : null;
        if (depthTex != null) {
            RhiTexture depth = RhiBridge.unwrapRhiTexture(depthTex);
            // If depth is enabled but has no RHI texture, the whole wrap fails and nothing is
            // cached.
            if (depth == null) return null;
            wrapper = Framebuffer2.createSingleWithDepth(wrapperLabel, color, depth.getHandle());
        } else {
            wrapper = Framebuffer2.createSingleColor(wrapperLabel, color);
        }
        wrapperCache.put(color, wrapper);
        return wrapper;
    }
}
