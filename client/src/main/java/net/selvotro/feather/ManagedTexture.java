/*
 * Texture object that wraps a render-hardware texture view and is registered by location in the
 * game's texture manager. The constructor builds the inherited view, texture and sampler fields
 * from the wrapped view. close releases them once, and releases the underlying texture only when
 * this object owns it. register and unregister add it to or remove it from the manager's path map;
 * after release, the getters log a warning but still return their field.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1044;
import net.minecraft.class_10868;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

public class ManagedTexture extends class_1044 implements RhiTextureProvider, RhiViewProvider {
    private static final FeatherAssert logger = Assertions.forName("FManagedTexture");

    private final class_2960 location;
    private final boolean ownsResource;
    private final TextureView2 rhiTexture;
    /**
     * Guards close so its release steps run at most once, even if close is called again or from
     * two threads.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);

    ManagedTexture(class_2960 location, TextureView2 rhiTexture, boolean ownsResource) {
        if (location == null) {
            // A null location is reported through throwIllegalArgument before any field is set.
            logger.throwIllegalArgument("location cannot be null");
        }
        this.location = location;
        this.ownsResource = ownsResource;
        this.rhiTexture = rhiTexture;
        this.field_60597 = RhiBridge.wrapRhiTextureView(rhiTexture);
        this.field_56974 = this.field_60597.texture();
        // Samples with clamp-to-edge on both axes and nearest filtering for both filters.
        this.field_63613 = RenderSystem.getSamplerCache().method_75293(
                AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE,
                FilterMode.NEAREST, FilterMode.NEAREST, false);
    }

    public void close() {
        // compareAndSet lets only the first caller through; later calls return without closing
        // anything a second time.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        // A borrowed texture is left open; only an owned one is closed here.
        if (this.ownsResource) {
            this.rhiTexture.getTexture().close();
        }
        if (this.field_60597 != null) {
            this.field_60597.close();
        }
        if (this.field_56974 != null) {
            this.field_56974.close();
        }
    }

    public GpuTexture getGpuTexture() {
        if (released.get()) {
            logger.warn("cannot get GPU texture from deallocated texture: {}", this.location);
        }
        return this.field_56974;
    }

    @Override
    public GpuTextureView method_71659() {
        if (released.get()) {
            logger.warn("cannot get texture view from deallocated texture: {}", this.location);
        }
        return this.field_60597;
    }

    public boolean isValid() {
        return !released.get();
    }

    @Deprecated
    public int getGlTextureId() {
        if (released.get()) {
            logger.warn("cannot get texture ID from deallocated texture: {}", this.location);
        }
        // Returns 0 when the required texture is not a class_10868.
        if (RenderSystemHelper.requireTexture(this.field_56974) instanceof class_10868 tex) {
            return tex.method_68427();
        }
        return 0;
    }

    public TextureView2 getRhiTexture() {
        return this.rhiTexture;
    }

    public void onRelease() {
    }

    public class_2960 getLocation() {
        return this.location;
    }

    public boolean isOwnsResource() {
        return this.ownsResource;
    }

    @Nullable
    public RhiTexture getGpuTextureHandle() {
        return this.rhiTexture.getTexture();
    }

    public boolean isRegistered() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_1531() == null) {
            return false;
        }
        net.selvotro.feather.mixin.core.TextureManagerAccessor textureManager = ((net.selvotro.feather.mixin.core.TextureManagerAccessor) mc.method_1531());
        class_1044 registered = textureManager.getByPath().get(this.location);
        // Identity check, so a different texture registered under the same location counts as not
        // registered.
        return registered == this;
    }

    void register() {
        class_310 mc = class_310.method_1551();
        // A missing client or texture manager is reported through throwIllegalState, whereas
        // unregister just returns in those cases.
        if (mc == null) {
            logger.throwIllegalState("cannot register texture: Minecraft not initialized");
        }
        if (mc.method_1531() == null) {
            logger.throwIllegalState("cannot register texture: TextureManager not initialized");
        }
        mc.method_1531().method_4616(this.location, this);
    }

    public void unregister() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_1531() == null) {
            return;
        }
        net.selvotro.feather.mixin.core.TextureManagerAccessor textureManager = ((net.selvotro.feather.mixin.core.TextureManagerAccessor) mc.method_1531());
        class_1044 previousTexture = textureManager.getByPath().get(this.location);
        // Removes the mapping only if it still points at this object, so a replacement registered
        // at the same location stays in place.
        if (previousTexture == this) {
            textureManager.getByPath().remove(this.location);
        }
    }

    @Override
    public String toString() {
        return "FManagedTexture{location=" + this.location +
                ", rhiTexture=" + this.rhiTexture +
                ", owns=" + this.ownsResource +
                ", valid=" + !released.get() +
                "}";
    }

    @Override
    public RhiTexture rhiWrapTexture() {
        return this.rhiTexture.getTexture();
    }

    @Override
    public TextureView2 rhiWrapView() {
        return this.rhiTexture;
    }
}
