/*
 * Lists the sized and unsized texture internal formats with their GL enums, a display label and
 * whether the format holds depth. fromGlEnum finds the constant for a GL enum through a table the
 * static block builds. The block can sit above the constructor because the enum constants are
 * created before any static block runs.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

public enum TextureInternalFormat {

	/** Uncompressed texture formats */
	R8("R8", GL30.GL_R8, false),
	RG8("RG8", GL30.GL_RG8, false),
	RGB8("RGB8", GL11.GL_RGB8, false),
	RGBA8("RGBA8", GL11.GL_RGBA8, false),

	R16F("R16F", GL30.GL_R16F, false),
	RG16F("RG16F", GL30.GL_RG16F, false),
	RGB16F("RGB16F", GL30.GL_RGB16F, false),
	RGBA16F("RGBA16F", GL30.GL_RGBA16F, false),

	R32F("R32F", GL30.GL_R32F, false),
	RG32F("RG32F", GL30.GL_RG32F, false),
	RGB32F("RGB32F", GL30.GL_RGB32F, false),
	RGBA32F("RGBA32F", GL30.GL_RGBA32F, false),

	/** Depth formats */
	DEPTH("DEPTH_COMPONENT", GL11.GL_DEPTH_COMPONENT, true),
	DEPTH16("DEPTH_COMPONENT16", GL14.GL_DEPTH_COMPONENT16, true),
	DEPTH24("DEPTH_COMPONENT24", GL14.GL_DEPTH_COMPONENT24, true),
	DEPTH32F("DEPTH_COMPONENT32F", GL30.GL_DEPTH_COMPONENT32F, true),
	DEPTH24_STENCIL8("DEPTH24_STENCIL8", GL30.GL_DEPTH24_STENCIL8, true),
	DEPTH32F_STENCIL8("DEPTH32F_STENCIL8", GL30.GL_DEPTH32F_STENCIL8, true);

	private static final Int2ObjectMap<TextureInternalFormat> LOOKUP;

	private final String displayName;
	private final int glEnum;
	/**
	 * True for the six depth formats, including the two combined depth-stencil ones, and false for
	 * the twelve color formats.
	 */
	private final boolean isDepth;

	static {
		Int2ObjectOpenHashMap<TextureInternalFormat> map = new Int2ObjectOpenHashMap<>(values().length, 0.75F);
		for (TextureInternalFormat l : values()) {
			map.put(l.glEnum, l);
		}
		LOOKUP = Int2ObjectMaps.unmodifiable(map);
	}

	TextureInternalFormat(String displayName, int glEnum, boolean isDepth) {
		this.displayName = displayName;
		this.glEnum = glEnum;
		this.isDepth = isDepth;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getGlEnum() {
		return glEnum;
	}

	public boolean isDepth() {
		return isDepth;
	}

	@Override
	public String toString() {
		return displayName;
	}

	public static TextureInternalFormat fromGlEnum(int i) {
		TextureInternalFormat l = LOOKUP.get(i);
		// An unknown enum throws IllegalArgumentException with the value in decimal.
		if (l == null) {
			throw new IllegalArgumentException("Unknown InternalFormat: " + i);
		}
		return l;
	}
}
