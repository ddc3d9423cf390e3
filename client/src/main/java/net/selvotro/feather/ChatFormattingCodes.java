/*
 * Holds all class_124 enum constants in one shared array, since values() returns a new copy on
 * each call.
 */
package net.selvotro.feather;

import net.minecraft.class_124;

public final class ChatFormattingCodes {

	public static final class_124[] formattingCodes = class_124.values();

	private ChatFormattingCodes() {
	}
}
