/*
 * Lets an object report and replace the folder it came from.
 */
package net.selvotro.feather;

import java.nio.file.Path;

public interface OriginFolderAware {

	Path getOriginFolder();
	
	void setOriginFolder(Path origin);
	
}
