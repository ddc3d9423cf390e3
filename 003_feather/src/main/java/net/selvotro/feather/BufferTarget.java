/*
 * Maps each OpenGL buffer bind point to a display name, the enum used to bind to it, and the enum
 * used to query what is bound there. The constants are created first, and then the static block
 * builds a table from them. Through that table, lookup and its alias fromGlEnum turn either of the
 * two ints back into the constant, while toString gives the display name.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL40;
import org.lwjgl.opengl.GL42;
import org.lwjgl.opengl.GL43;
import org.lwjgl.opengl.GL44;

public enum BufferTarget {

	ARRAY_BUFFER("Array Buffer", GL15.GL_ARRAY_BUFFER, GL15.GL_ARRAY_BUFFER_BINDING),
	ELEMENT_ARRAY_BUFFER("Element Array Buffer", GL15.GL_ELEMENT_ARRAY_BUFFER, GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING),
	PIXEL_PACK_BUFFER("Pixel Pack Buffer", GL21.GL_PIXEL_PACK_BUFFER, GL21.GL_PIXEL_PACK_BUFFER_BINDING),
	PIXEL_UNPACK_BUFFER("Pixel Unpack Buffer", GL21.GL_PIXEL_UNPACK_BUFFER, GL21.GL_PIXEL_UNPACK_BUFFER_BINDING),
	TRANSFORM_FEEDBACK_BUFFER("Transform Feedback Buffer", GL30.GL_TRANSFORM_FEEDBACK_BUFFER, GL30.GL_TRANSFORM_FEEDBACK_BUFFER_BINDING),
	TEXTURE_BUFFER("Texture Buffer", GL31.GL_TEXTURE_BUFFER, GL31.GL_TEXTURE_BUFFER),
	UNIFORM_BUFFER("Uniform Buffer", GL31.GL_UNIFORM_BUFFER, GL31.GL_UNIFORM_BUFFER_BINDING),
	COPY_READ_BUFFER("Copy Read Buffer", GL31.GL_COPY_READ_BUFFER, 36662),
	COPY_WRITE_BUFFER("Copy Write Buffer", GL31.GL_COPY_WRITE_BUFFER, 36663),
	DRAW_INDIRECT_BUFFER("Draw Indirect Buffer", GL40.GL_DRAW_INDIRECT_BUFFER, GL40.GL_DRAW_INDIRECT_BUFFER_BINDING),
	ATOMIC_COUNTER_BUFFER("Atomic Counter Buffer", GL42.GL_ATOMIC_COUNTER_BUFFER, GL42.GL_ATOMIC_COUNTER_BUFFER_BINDING),
	DISPATCH_INDIRECT_BUFFER("Dispatch Indirect Buffer", GL43.GL_DISPATCH_INDIRECT_BUFFER, GL43.GL_DISPATCH_INDIRECT_BUFFER_BINDING),
	SHADER_STORAGE_BUFFER("Shader Storage Buffer", GL43.GL_SHADER_STORAGE_BUFFER, GL43.GL_SHADER_STORAGE_BUFFER_BINDING),
	QUERY_BUFFER("Query Buffer", GL44.GL_QUERY_BUFFER, GL44.GL_QUERY_BUFFER_BINDING);

	/**
	 * Holds two keys per constant, the target and the binding-query enum, both mapping to that
	 * constant; for example, GL_ARRAY_BUFFER and GL_ARRAY_BUFFER_BINDING both give ARRAY_BUFFER.
	 */
	private static final Int2ObjectMap<BufferTarget> LOOKUP;

	private final String displayName;
	private final int target;
	private final int bindingTarget;

	static {
		// Sized for an expected two entries per constant (28 for 14 constants) with a 0.99 load
		// factor; when two puts share a key, the later constant replaces the earlier one.
		Int2ObjectOpenHashMap<BufferTarget> map = new Int2ObjectOpenHashMap<>(BufferTarget.values().length * 2, 0.99F);
		for (BufferTarget g : values()) {
			map.put(g.target, g);
			map.put(g.bindingTarget, g);
		}
		LOOKUP = Int2ObjectMaps.unmodifiable(map);
	}

	public static BufferTarget lookup(int i) {
		BufferTarget g = LOOKUP.get(i);
		// The condition fails only when the value matches neither a target nor a binding enum; the
		// message shows the value both as a GlEnumNames name and in hex.
		Assert.assertThat(g != null, "TextureBindingType", "Unknown GL enum: " + GlEnumNames.glEnumName(i) + " (0x" + Integer.toHexString(i) + ") (" + GlEnumNames.glEnumName(i) + ")");
		return g;
	}

	/**
	 * An alias for {@link #lookup(int)} to match the naming schemes of other enum types.
	 */
	public static BufferTarget fromGlEnum(int i) {
		return lookup(i);
	}

	/**
	 * Creates a new buffer target
	 */
	BufferTarget(String displayName, int target, int bindingTarget) {
		this.displayName = displayName;
		this.target = target;
		this.bindingTarget = bindingTarget;
	}

	/**
	 * Gets the buffer target
	 */
	public int getTarget() {
		return this.target;
	}

	/**
	 * Gets the enum used to query the buffer bound to this target
	 */
	public int getBindingTarget() {
		return this.bindingTarget;
	}

	@Override
	public String toString() {
		// Returns the spaced display name, such as "Array Buffer", not the constant name that
		// name() gives.
		return displayName;
	}
}
