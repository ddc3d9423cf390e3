package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL40;

/**
 * OpenGL texture target enumeration with lookup by GL enum.
 *
 * <p>Each entry holds a texture target enum (GL_TEXTURE_*) and its binding enum
 * (GL_TEXTURE_BINDING_*); both map back to the entry via a static map.
 *
 * <p>Supports all OpenGL texture types including 1D, 2D, 3D, cube maps, arrays, rectangles, buffers,
 * and multisampled textures.
 */
@Deprecated
public enum TextureTarget2 {
	/** One-dimensional texture */
	TEXTURE_1D("Texture 1D", GL11.GL_TEXTURE_1D, GL11.GL_TEXTURE_BINDING_1D),
	/** Two-dimensional texture */
	TEXTURE_2D("Texture 2D", GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_BINDING_2D),
	/** Three-dimensional texture */
	TEXTURE_3D("Texture 3D", GL12.GL_TEXTURE_3D, GL12.GL_TEXTURE_BINDING_3D),
	/** Cubemap texture */
	TEXTURE_CUBE_MAP("Texture Cube Map", GL13.GL_TEXTURE_CUBE_MAP, GL13.GL_TEXTURE_BINDING_CUBE_MAP),
	/** Cubemap texture positive X face */
	TEXTURE_CUBE_MAP_POSITIVE_X("Texture Cube Map +X", GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X, GL13.GL_TEXTURE_BINDING_CUBE_MAP),
	/** Cubemap texture negative X face */
	TEXTURE_CUBE_MAP_NEGATIVE_X("Texture Cube Map -X", GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, GL13.GL_TEXTURE_BINDING_CUBE_MAP),
	/** Cubemap texture positive Y face */
	TEXTURE_CUBE_MAP_POSITIVE_Y("Texture Cube Map +Y", GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, GL13.GL_TEXTURE_BINDING_CUBE_MAP),
	/** Cubemap texture negative Y face */
	TEXTURE_CUBE_MAP_NEGATIVE_Y("Texture Cube Map -Y", GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, GL13.GL_TEXTURE_BINDING_CUBE_MAP),
	/** Cubemap texture positive Z face */
	TEXTURE_CUBE_MAP_POSITIVE_Z("Texture Cube Map +Z", GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, GL13.GL_TEXTURE_BINDING_CUBE_MAP),
	/** Cubemap texture negative Z face */
	TEXTURE_CUBE_MAP_NEGATIVE_Z("Texture Cube Map -Z", GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, GL13.GL_TEXTURE_BINDING_CUBE_MAP),
	/** 1D texture array */
	TEXTURE_1D_ARRAY("Texture 1D Array", GL30.GL_TEXTURE_1D_ARRAY, GL30.GL_TEXTURE_BINDING_1D_ARRAY),
	/** 2D texture array */
	TEXTURE_2D_ARRAY("Texture 2D Array", GL30.GL_TEXTURE_2D_ARRAY, GL30.GL_TEXTURE_BINDING_2D_ARRAY),
	/** Non-power-of-two rectangle texture */
	TEXTURE_RECTANGLE("Texture Rectangle", GL31.GL_TEXTURE_RECTANGLE, GL31.GL_TEXTURE_BINDING_RECTANGLE),
	/** Texture buffer object */
	TEXTURE_BUFFER("Texture Buffer", GL31.GL_TEXTURE_BUFFER, GL31.GL_TEXTURE_BINDING_BUFFER),
	/** Two-dimensional multisampled texture */
	TEXTURE_2D_MULTISAMPLE("Texture 2D Multisample", GL32.GL_TEXTURE_2D_MULTISAMPLE, GL32.GL_TEXTURE_BINDING_2D_MULTISAMPLE),
	/** Two-dimensional multisampled texture array */
	TEXTURE_2D_MULTISAMPLE_ARRAY("Texture 2D Multisample Array", GL32.GL_TEXTURE_2D_MULTISAMPLE_ARRAY, GL32.GL_TEXTURE_BINDING_2D_MULTISAMPLE_ARRAY),

	/**
	 * Requires GL 4.0 constants.
	 */
	TEXTURE_CUBE_MAP_ARRAY("Texture Cube Map Array", GL40.GL_TEXTURE_CUBE_MAP_ARRAY, GL40.GL_TEXTURE_BINDING_CUBE_MAP_ARRAY),

	/**
	 * Shares both enums with TEXTURE_RECTANGLE, and because it is put later, lookups for those
	 * enums return this entry.
	 */
	TEXTURE_RECTANGLE_ARB("Texture Rectangle ARB", GL31.GL_TEXTURE_RECTANGLE, GL31.GL_TEXTURE_BINDING_RECTANGLE);

	private static final FeatherAssert ASSERT = Assertions.forName("FGlTextureBindingType");

	private static final Int2ObjectMap<TextureTarget2> LOOKUP;

	/**
	 * Accepts either a target enum or a binding enum.
	 */
	public static TextureTarget2 fromGlEnum(final int glEnum) {
		final TextureTarget2 returnValue = LOOKUP.get(glEnum);
		// Unknown enums fail this check. If execution continues, null is returned.
		ASSERT.that(returnValue != null, "Unknown GL enum: {} (0x{}) ({})", GlEnumNames.getEnumName(glEnum), Integer.toHexString(glEnum), GlEnumNames.getEnumName(glEnum));
		return returnValue;
	}

	static {
		// Sized for two keys per entry, so filling it never rehashes.
		final Int2ObjectMap<TextureTarget2> m = new Int2ObjectOpenHashMap<>(TextureTarget2.values().length * 2, 0.99f);
		for (final TextureTarget2 t : TextureTarget2.values()) {
			m.put(t.target, t);
			// Later entries overwrite earlier ones on shared keys. GL_TEXTURE_BINDING_CUBE_MAP
			// ends up mapping to TEXTURE_CUBE_MAP_NEGATIVE_Z, so declaration order matters.
			m.put(t.bindingTarget, t);
		}
		LOOKUP = Int2ObjectMaps.unmodifiable(m);
	}

	private final String displayName;
	private final int target;
	private final int bindingTarget;

	TextureTarget2(
			final String displayName,
			final int target,
			final int bindingTarget
	) {
		this.displayName = displayName;
		this.target = target;
		this.bindingTarget = bindingTarget;
	}

	public int getTarget() {
		return this.target;
	}

	public int getBindingTarget() {
		return this.bindingTarget;
	}

	@Override
	public String toString() {
		return this.displayName;
	}
}
