package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1044;
import net.minecraft.class_1060;
import net.minecraft.class_10868;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a RhiTexture that has been imported into Minecraft's TextureManager.
 *
 * <p>Ownership model:
 * <ul>
 *   <li><b>Owning:</b> closing this texture also closes the underlying RhiTexture.</li>
 *   <li><b>Non-Owning:</b> closing this texture leaves the underlying RhiTexture open.</li>
 * </ul>
 */
public class ManagedTexture extends class_1044 {
   private static final NamedPreconditions logger = Assertions.assertThat("FManagedTexture");

   private final class_2960 location;
   private final boolean owned;
   private final Texture rhiTexture;
   private final AtomicBoolean closed = new AtomicBoolean(false);

   /**
    * Package-private constructor.
    *
    * @param location Minecraft ResourceLocation for this texture
    * @param rhiTexture The underlying RhiTexture
    * @param owned Whether this ManagedTexture owns the GPU resources
    * @param format Texture format
    * @param width Texture width
    * @param height Texture height
    * @param depthOrLayers Texture depth/layers
    * @param mipLevelCount Number of mip levels
    * @param usage Texture usage flags
    */
   ManagedTexture(
       class_2960 location,
       Texture rhiTexture,
       boolean owned,
       TextureFormat format,
       int width,
       int height,
       int depthOrLayers,
       int mipLevelCount,
       int usage
   ) {
      // All arguments are checked before any GPU object is created. rhiTexture is checked later,
      // by the ExternalGlTexture constructor.
      if (location == null) {
         logger.throwIllegalArgument("location cannot be null");
      }
      if (width <= 0 || height <= 0) {
         logger.throwIllegalArgument("invalid dimensions: {}x{}", Integer.valueOf(width), Integer.valueOf(height));
      }
      if (depthOrLayers < 1) {
         logger.throwIllegalArgument("depthOrLayers must be >= 1, got: {}", depthOrLayers);
      }
      if (mipLevelCount < 1) {
         logger.throwIllegalArgument("mipLevels must be >= 1, got: {}", mipLevelCount);
      }
      if (format == null) {
         logger.throwIllegalArgument("textureFormat cannot be null");
      }

      this.location = location;
      this.owned = owned;
      this.rhiTexture = rhiTexture; // Always store the RhiTexture reference

      // Wrap the RhiTexture's GL texture for OpenGL operations
      this.field_56974 = new ExternalGlTexture(
          usage,
          location.toString(),
          format,
          width,
          height,
          depthOrLayers,
          mipLevelCount,
          rhiTexture,
          owned
      );

      // Create view and sampler for binding operations
      this.field_60597 = RenderSystem.getDevice().createTextureView(field_56974);
      // This sampler always uses nearest filtering and edge clamping, regardless of the sampler
      // the RHI texture was created with.
      this.field_63613 = RenderSystem.getSamplerCache().method_75293(
          AddressMode.CLAMP_TO_EDGE,
          AddressMode.CLAMP_TO_EDGE,
          FilterMode.NEAREST,
          FilterMode.NEAREST,
          false
      );
   }

   @Override
   public void close() {
      // Only the first call runs. The view is closed before the texture it was created from.
      // rhiTexture is closed only through ExternalGlTexture, and only when owned. Closing does not
      // unregister, so the TextureManager can still map location to this closed texture.
      if (!closed.compareAndSet(false, true)) {
         return;
      }

      if (field_60597 != null) {
         field_60597.close();
      }

      if (field_56974 != null) {
         field_56974.close();
      }
   }

   /**
    * Once closed, the accessors refuse access. Call isValid first when the state is unknown.
    */
   public GpuTextureView method_71659() {
      if (closed.get()) {
         logger.throwIllegalState("cannot get texture view from deallocated texture: {}", location);
      }
      return field_60597;
   }

   public GpuTexture getGpuTexture() {
      if (closed.get()) {
         logger.throwIllegalState("cannot get GPU texture from deallocated texture: {}", location);
      }
      return field_56974;
   }

   public boolean isValid() {
      return !closed.get();
   }

   /**
    * Get the OpenGL texture ID for this texture.
    *
    * @return OpenGL texture ID
    */
   public int getTextureId() {
      if (closed.get()) {
         logger.throwIllegalState("cannot get texture ID from deallocated texture: {}", location);
      }
      // Cast to (GlTexture) since field_56974 is declared as GpuTexture but we know it's an ExternalGlTexture
      return ((class_10868) this.field_56974).method_68427();
   }


   public class_2960 getLocation() {
      return location;
   }

   public boolean isOwned() {
      return owned;
   }

   /**
    * Get the underlying RhiTexture, if available.
    *
    * @return RhiTexture or null
    */
   public @Nullable Texture getRhiTexture() {
      return rhiTexture;
   }

   /**
    * True only if location maps to this exact instance, not merely to some texture. The cast
    * assumes the TextureManagerAccessor mixin is applied to class_1060.
    */
   public boolean isRegistered() {
      class_310 mc = class_310.method_1551();
      if (mc == null || mc.method_1531() == null) {
         return false;
      }

      class_1060 textureManager = mc.method_1531();
      net.selvotro.feather.mixin.core.TextureManagerAccessor accessor =
          (net.selvotro.feather.mixin.core.TextureManagerAccessor) textureManager;
      class_1044 registered = accessor.getByPath().get(location);

      return registered == this;
   }

   /**
    * Needs both class_310.method_1551() and its method_1531() to be non-null. Registration goes
    * through method_4616 with this instance.
    */
   void register() {
      class_310 mc = class_310.method_1551();
      if (mc == null) {
         logger.throwIllegalState("cannot register texture: Minecraft not initialized");
      }

      class_1060 textureManager = mc.method_1531();
      if (textureManager == null) {
         logger.throwIllegalState("cannot register texture: TextureManager not initialized");
      }

      textureManager.method_4616(location, this);
   }

   /**
    * Removes the entry only while it still points to this instance, so a newer texture at the same
    * location is kept. The entry is removed straight from the map and nothing is closed; call
    * close separately.
    */
   public void unregister() {
      class_310 mc = class_310.method_1551();
      if (mc == null || mc.method_1531() == null) {
         return;
      }

      class_1060 textureManager = mc.method_1531();
      net.selvotro.feather.mixin.core.TextureManagerAccessor accessor =
          (net.selvotro.feather.mixin.core.TextureManagerAccessor) textureManager;
      class_1044 current = accessor.getByPath().get(location);

      if (current == this) {
         accessor.getByPath().remove(location);
      }
   }

   @Override
   public String toString() {
      return "FManagedTexture{" +
             "location=" + location +
             ", rhiTexture=" + rhiTexture +
             ", owns=" + owned +
             ", valid=" + !closed.get() +
             '}';
   }
}
