/*
 * Enumerates the framebuffer attachment points, sixteen color slots plus depth, stencil and
 * depth-stencil, each holding its GL enum and a GL-style label. fromGlEnum reverses getGlEnum
 * through a table that the static block fills once the constants exist.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.lwjgl.opengl.GL30;

public enum FramebufferAttachment {
	COLOR0("COLOR_ATTACHMENT0", GL30.GL_COLOR_ATTACHMENT0),
	COLOR1("COLOR_ATTACHMENT1", GL30.GL_COLOR_ATTACHMENT1),
	COLOR2("COLOR_ATTACHMENT2", GL30.GL_COLOR_ATTACHMENT2),
	COLOR3("COLOR_ATTACHMENT3", GL30.GL_COLOR_ATTACHMENT3),
	COLOR4("COLOR_ATTACHMENT4", GL30.GL_COLOR_ATTACHMENT4),
	COLOR5("COLOR_ATTACHMENT5", GL30.GL_COLOR_ATTACHMENT5),
	COLOR6("COLOR_ATTACHMENT6", GL30.GL_COLOR_ATTACHMENT6),
	COLOR7("COLOR_ATTACHMENT7", GL30.GL_COLOR_ATTACHMENT7),
	COLOR8("COLOR_ATTACHMENT8", GL30.GL_COLOR_ATTACHMENT8),
	COLOR9("COLOR_ATTACHMENT9", GL30.GL_COLOR_ATTACHMENT9),
	COLOR10("COLOR_ATTACHMENT10", GL30.GL_COLOR_ATTACHMENT10),
	COLOR11("COLOR_ATTACHMENT11", GL30.GL_COLOR_ATTACHMENT11),
	COLOR12("COLOR_ATTACHMENT12", GL30.GL_COLOR_ATTACHMENT12),
	COLOR13("COLOR_ATTACHMENT13", GL30.GL_COLOR_ATTACHMENT13),
	COLOR14("COLOR_ATTACHMENT14", GL30.GL_COLOR_ATTACHMENT14),
	COLOR15("COLOR_ATTACHMENT15", GL30.GL_COLOR_ATTACHMENT15),
	DEPTH("DEPTH_ATTACHMENT", GL30.GL_DEPTH_ATTACHMENT),
	STENCIL("STENCIL_ATTACHMENT", GL30.GL_STENCIL_ATTACHMENT),
	DEPTH_STENCIL("DEPTH_STENCIL_ATTACHMENT", GL30.GL_DEPTH_STENCIL_ATTACHMENT);

	private static final Int2ObjectMap<FramebufferAttachment> LOOKUP;

	/**
	 * GL-style label returned by toString, for example "COLOR_ATTACHMENT0" for COLOR0, while
	 * Enum.name() still gives "COLOR0".
	 */
	private final String name;
	private final int glEnum;

	FramebufferAttachment(String name, int glEnum) {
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

	public static FramebufferAttachment fromGlEnum(int i) {
		FramebufferAttachment j = LOOKUP.get(i);
		// Any value that is not one of the nineteen attachment enums throws, with the value
		// printed in decimal rather than by name.
		if (j == null) {
			throw new IllegalArgumentException("Unknown Attachment: " + i);
		}
		return j;
	}

	static {
		// Keyed by glEnum alone, one entry per constant with the default 0.75 load factor, so a
		// label or a name() string cannot be looked up here.
		Int2ObjectOpenHashMap<FramebufferAttachment> map = new Int2ObjectOpenHashMap<>(values().length, 0.75F);
		for (FramebufferAttachment j : values()) {
			map.put(j.glEnum, j);
		}
		LOOKUP = Int2ObjectMaps.unmodifiable(map);
	}
}
