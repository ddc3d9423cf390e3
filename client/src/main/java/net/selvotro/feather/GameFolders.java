/*
 * Returns the resource pack directory of the running client instance.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.minecraft.class_310;

public class GameFolders {
	
	public static Path getResourcePackFolder() {
		return class_310.method_1551().method_1479();
	}
	
}
