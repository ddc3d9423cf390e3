/*
 * Pairs each pixel component layout with its GL enum and label, and resolves a GL enum back to the
 * layout through a table that the static block fills once the constants exist.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * OpenGL pixel formats - used to determine which component format to load a texture with.
 *
 * @see PixelType
 */
public enum PixelFormat {

	RED("RED", GL11.GL_RED),
	RG("RG", GL30.GL_RG),
	RGB("RGB", GL11.GL_RGB),
	RGBA("RGBA", GL11.GL_RGBA),
	DEPTH_COMPONENT("DEPTH_COMPONENT", GL11.GL_DEPTH_COMPONENT),
	DEPTH_STENCIL("DEPTH_STENCIL", GL30.GL_DEPTH_STENCIL);

	private static final Int2ObjectMap<PixelFormat> LOOKUP;

	private final String name;
	private final int glEnum;

	PixelFormat(String name, int glEnum) {
		this.name = name;
		this.glEnum = glEnum;
	}

	public int getGlEnum() {
		return glEnum;
	}

	@Override
	public String toString() {
		return name;
	}

	public static PixelFormat fromGlEnum(int i) {
		PixelFormat n = LOOKUP.get(i);
		// Only the six listed formats resolve; any other value, including a sized internal format
		// such as GL_RGBA8, throws with the value in decimal.
		if (n == null) {
			throw new IllegalArgumentException("Unknown PixelFormat: " + i);
		}
		return n;
	}

	static {
		Int2ObjectOpenHashMap<PixelFormat> map = new Int2ObjectOpenHashMap<>(PixelFormat.values().length, 0.75F);
		for (PixelFormat n : PixelFormat.values()) {
			map.put(n.glEnum, n);
		}
		LOOKUP = Int2ObjectMaps.unmodifiable(map);
	}

}
