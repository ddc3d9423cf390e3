package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import it.unimi.dsi.fastutil.ints.Int2IntMap;

import java.util.concurrent.atomic.AtomicBoolean;

import net.selvotro.feather.mixin.core.FboStateAccessor;
import net.minecraft.class_10868;

import org.jetbrains.annotations.ApiStatus;

/**
 * Minecraft {@link class_10868} backed by a {@link net.selvotro.feather.GlRhiTexture}.
 *
 * <p>This bridge allows modded GL textures to be used by Minecraft's built-in rendering
 * systems while keeping the {@link net.selvotro.feather.GlRhiTexture} as the underlying
 * implementation.
 *
 * <p><b>Note:</b> This is an internal API class for internal usage only. It is unstable, and may
 * change without notice.
 */
@ApiStatus.Internal
public final class ExternalGlTexture extends class_10868 implements RhiTextureProvider {

	private final GlRhiTexture rhiTexture;
	/**
	 * Makes close idempotent, even when callers race: only the first caller gets past
	 * compareAndSet.
	 */
	private final AtomicBoolean closed;

	public ExternalGlTexture(final GlRhiTexture rhiTexture) {
		// Depth slot gets max(depth, arrayLayers): a 2D array with depth 1 and 6 layers passes 6.
		super(
				RhiBridge.toTextureUsageFlags(rhiTexture.getDescriptor().getUsageFlags()),
				rhiTexture.getName(),
				RhiBridge.toTextureFormat(rhiTexture.getDescriptor().getFormat()),
				rhiTexture.getDescriptor().getWidth(),
				rhiTexture.getDescriptor().getHeight(),
				Math.max(rhiTexture.getDescriptor().getDepth(), rhiTexture.getDescriptor().getArrayLayers()),
				rhiTexture.getDescriptor().getMipLevels(),
				rhiTexture.getGlId()
		);
		this.closed = new AtomicBoolean(false);
		this.rhiTexture = rhiTexture;
	}

	/**
	 * Get the underlying texture.
	 *
	 * @return the underlying FGlRhiTexture
	 */
	public GlRhiTexture getRhiTexture() {
		return this.rhiTexture;
	}

	/**
	 * Deletes only the cached FBOs. super.close() is not called, and the GL texture is left to
	 * rhiTexture.
	 */
	@Override
	public void close() {
		if (!this.closed.compareAndSet(false, true)) {
			return; // Already closed
		}

		// Mark base class as closed to prevent further operations
		this.field_57883 = true;

		// Delete the framebuffers Minecraft created for this texture
		cleanupFbos();
	}

	/**
	 * Deletes all FBOs Minecraft created for this texture.
	 *
	 * <p>Minecraft may create multiple FBOs for the same texture, so all cached ones are deleted.
	 */
	private void cleanupFbos() {
		// The cast to Object is needed because javac rejects instanceof from this final class to
		// an interface it doesn't declare; the mixin adds the interface at runtime.
		if ((Object) this instanceof FboStateAccessor accessor) {
			// Delete the first FBO (if it was allocated)
			final int firstFboId = accessor.getFirstFboId();
			// Id 0 means no framebuffer was allocated, so it is skipped.
			if (firstFboId > 0) {
				GlStateManager._glDeleteFramebuffers(firstFboId);
			}

			// Delete all FBOs in the cache
			final Int2IntMap cache = accessor.getFboCache();
			if (cache != null) {
				for (final int fboId : cache.values()) {
					if (fboId > 0) {
						GlStateManager._glDeleteFramebuffers(fboId);
					}
				}
				// Clearing the cache keeps a repeat cleanup from deleting the same ids again.
				cache.clear();
			}
		} else {
			// This should never happen if the mixin is properly applied
			LoggerFactory2.DevConsole.errorFormatted(
					"FExternalGlTexture",
					"Cannot cleanup FBOs - mixin not applied! FBOs may leak for texture: {}",
					this.field_57882
			);
		}
	}

	@Override
	public RhiTexture rhiWrapTexture() {
		return this.getRhiTexture();
	}

}
