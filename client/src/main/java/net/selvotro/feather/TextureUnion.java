/*
 * Models a texture source as one of four subclasses, each holding a final field: a resource
 * location, a raw GL id, a TextureHandle, or a SharedTextureWrapper. Instances come from paired
 * static factories, where each from and of variant builds the same kind. Equality depends on the
 * kind. Locations and GL ids compare by value, while handles and shared textures compare by
 * reference, so two sources wrapping distinct but equal-looking handles differ. Only location
 * sources resolve an id here, and they fall back to the missingno texture when loading fails.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

/**
 * Represents a source of a texture, which can be a location, a raw opengl id,
 * an open texture handle,
 * or a shared texture.
 */
public abstract class TextureUnion {
	static final NamedPreconditions logger = Assertions.assertThat("TextureUnion");

	/**
	 * Subclass constructors are package-private, so outside code builds sources through the
	 * factories below.
	 */
	protected TextureUnion() {
	}

	public static TextureUnion fromLocation(class_2960 location) {
		return new LocationTextureSource(location);
	}

	public static TextureUnion fromRawGlId(int glId) {
		return new RawGlIdTextureSource(glId);
	}

	public static TextureUnion fromHandle(TextureHandle handle) {
		return new TextureHandleSource(handle);
	}

	public static TextureUnion fromShared(SharedTextureWrapper sharedTexture) {
		return new SharedTextureSource(sharedTexture);
	}

	/**
	 * Each factory call creates a new instance, so two results may be equal under equals yet never
	 * identical.
	 */
	public static TextureUnion ofLocation(class_2960 location) {
		return new LocationTextureSource(location);
	}

	public static TextureUnion ofRawGlId(int glId) {
		return new RawGlIdTextureSource(glId);
	}

	public static TextureUnion ofHandle(TextureHandle handle) {
		return new TextureHandleSource(handle);
	}

	public static TextureUnion ofShared(SharedTextureWrapper sharedTexture) {
		return new SharedTextureSource(sharedTexture);
	}

	/**
	 * True only for a location source whose location equals missingLocation; the other kinds are
	 * never reported missing.
	 */
	public boolean isMissing() {
		return this instanceof LocationTextureSource
			&& ((LocationTextureSource) this).location.equals(missingLocation);
	}

	/**
	 * Static fields initialize in textual order, so this is set before missingSource reads it on
	 * the next line.
	 */
	public static final class_2960 missingLocation = Identifiers.modId("missingno");
	public static final TextureUnion missingSource = fromLocation(missingLocation);

	public static class LocationTextureSource extends TextureUnion {
		public final class_2960 location;

		LocationTextureSource(class_2960 location) {
			this.location = location;
		}

		/**
		 * If ErrorGuard throws IllegalStateException, the failure is logged in development mode
		 * and the missingno id is returned instead. A second failure while loading missingno
		 * itself propagates to the caller.
		 */
		public int getTextureId() {
			try {
				return ErrorGuard.getTextureId(this.location);
			} catch (IllegalStateException e) {
				if (FeatherFlags.isDevelopmentModeEnabled()) {
					logger.logFormat("Failed to load texture: {}", this.location);
				}
				return ErrorGuard.getTextureId(missingLocation);
			}
		}

		@Override
		public String toString() {
			return "LocationTextureSource{" +
				this.location +
				'}';
		}

		@Override
		public int hashCode() {
			// Null-tolerant to match equals: a null location hashes to 0 and equals only another
			// null location.
			return this.location != null ? this.location.hashCode() : 0;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			// Using getClass rather than instanceof means a subclass instance never equals a plain
			// LocationTextureSource.
			if (o == null || this.getClass() != o.getClass()) {
				return false;
			}
			LocationTextureSource that = (LocationTextureSource) o;
			return this.location != null ? this.location.equals(that.location) : that.location == null;
		}
	}

	public static class RawGlIdTextureSource extends TextureUnion {
		public final int glId;

		RawGlIdTextureSource(int glId) {
			this.glId = glId;
		}

		@Override
		public String toString() {
			return "RawOpenGlIdTextureSource{" +
				this.glId +
				'}';
		}

		@Override
		public int hashCode() {
			// For example, glId 42 hashes to 42, which is consistent with equals comparing ids.
			return Integer.hashCode(this.glId);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || this.getClass() != o.getClass()) {
				return false;
			}
			RawGlIdTextureSource that = (RawGlIdTextureSource) o;
			return this.glId == that.glId;
		}
	}

	public static class TextureHandleSource extends TextureUnion {
		public final TextureHandle handle;

		TextureHandleSource(TextureHandle handle) {
			this.handle = handle;
		}

		@Override
		public String toString() {
			return "TextureHandleSource{" +
				this.handle +
				'}';
		}

		@Override
		public int hashCode() {
			// The identity hash pairs with the reference comparison in equals, and a null handle
			// hashes to 0.
			return System.identityHashCode(this.handle);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || this.getClass() != o.getClass()) {
				return false;
			}
			TextureHandleSource that = (TextureHandleSource) o;
			return this.handle == that.handle;
		}
	}

	public static class SharedTextureSource extends TextureUnion {
		public final SharedTextureWrapper sharedTexture;

		SharedTextureSource(SharedTextureWrapper sharedTexture) {
			this.sharedTexture = sharedTexture;
		}

		@Override
		public String toString() {
			return "SharedTextureSource{" +
				this.sharedTexture +
				'}';
		}

		@Override
		public int hashCode() {
			// Identity-based for the same reason as TextureHandleSource, so equal hashes follow
			// from reference equality.
			return System.identityHashCode(this.sharedTexture);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || this.getClass() != o.getClass()) {
				return false;
			}
			SharedTextureSource that = (SharedTextureSource) o;
			return this.sharedTexture == that.sharedTexture;
		}
	}
}
