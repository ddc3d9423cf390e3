package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;

public class KeyboardInput {
	/** Encodes a key state. Value of 128 ({@code 0x80}) means {@code pushed}. */
	private static final ByteBuffer keyStates = BufferUtils.createByteBuffer(256);

	/**
	 * Sets the state of a key.
	 * @param vKey The virtual key to set the state of.
	 * @param state The new state of the key.
	 */
	public static void setKeyState(int vKey, byte state) {
		// The whole 256-entry table is refreshed first, so writing it back keeps the other keys'
		// current states.
		User322.getKeyboardState(keyStates);
		// Absolute put: a vKey outside 0..255 throws IndexOutOfBoundsException.
		keyStates.put(vKey, state);
		User322.setKeyboardState(keyStates);
	}

	/** Marks the key as held down. */
	public static void pressKey(int vKey) {
		setKeyState(vKey, (byte) 0x80);
	}

	/** Marks the key as released. */
	public static void releaseKey(int vKey) {
		setKeyState(vKey, (byte) 0x00);
	}
}
