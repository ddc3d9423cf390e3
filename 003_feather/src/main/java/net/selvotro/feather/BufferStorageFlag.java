/*
 * Each value carries one LWJGL buffer storage bit, returned raw by getGlEnum, so a set of flags
 * combines into a single mask with bitwise OR.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL44;

public enum BufferStorageFlag {

	MAP_READ(GL30.GL_MAP_READ_BIT),
	MAP_WRITE(GL30.GL_MAP_WRITE_BIT),
	MAP_PERSISTENT(GL44.GL_MAP_PERSISTENT_BIT),
	MAP_COHERENT(GL44.GL_MAP_COHERENT_BIT),
	DYNAMIC_STORAGE(GL44.GL_DYNAMIC_STORAGE_BIT),
	CLIENT_STORAGE(GL44.GL_CLIENT_STORAGE_BIT);

	private final int flag;

	BufferStorageFlag(int flag) {
		this.flag = flag;
	}

	public int getGlEnum() {
		return flag;
	}

}
