/*
 * Wraps the three glBufferData usage hints; getGlEnum returns the matching GL15 draw-usage
 * constant.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL15;

public enum BufferUsage {

	STATIC(GL15.GL_STATIC_DRAW),
	DYNAMIC(GL15.GL_DYNAMIC_DRAW),
	STREAM(GL15.GL_STREAM_DRAW);

	private final int usage;

	BufferUsage(int usage) {
		this.usage = usage;
	}

	public int getGlEnum() {
		return usage;
	}

}
