/*
 * Pairs each pixel data type with its GL enum and a short label, and maps a GL enum back to the
 * type through a table filled in the static block after the constants exist.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * OpenGL pixel data types.
 */
public enum PixelType {
	BYTE("BYTE", GL11.GL_BYTE),
	UNSIGNED_BYTE("UNSIGNED_BYTE", GL11.GL_UNSIGNED_BYTE),
	SHORT("SHORT", GL11.GL_SHORT),
	UNSIGNED_SHORT("UNSIGNED_SHORT", GL11.GL_UNSIGNED_SHORT),
	INT("INT", GL11.GL_INT),
	UNSIGNED_INT("UNSIGNED_INT", GL11.GL_UNSIGNED_INT),
	FLOAT("FLOAT", GL11.GL_FLOAT),
	/**
	 * The label drops the UNSIGNED_INT_ prefix, so toString gives "2_10_10_10_REV" while name()
	 * gives the full constant name.
	 */
	UNSIGNED_INT_2_10_10_10_REV("2_10_10_10_REV", GL12.GL_UNSIGNED_INT_2_10_10_10_REV),
	HALF_FLOAT("HALF_FLOAT", GL30.GL_HALF_FLOAT),
	UNSIGNED_INT_24_8("UNSIGNED_INT_24_8", GL30.GL_UNSIGNED_INT_24_8);

	private static final Int2ObjectMap<PixelType> LOOKUP;

	private final String name;
	private final int glEnum;

	PixelType(String name, int glEnum) {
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

	public static PixelType fromGlEnum(int i) {
		PixelType o = LOOKUP.get(i);
		// Any enum outside these ten types throws IllegalArgumentException, showing the value in
		// decimal.
		if (o == null) {
			throw new IllegalArgumentException("Unknown PixelType: " + i);
		}
		return o;
	}

	static {
		Int2ObjectOpenHashMap<PixelType> map = new Int2ObjectOpenHashMap<>(PixelType.values().length, 0.75F);
		for (PixelType o : PixelType.values()) {
			map.put(o.glEnum, o);
		}
		LOOKUP = Int2ObjectMaps.unmodifiable(map);
	}
}
