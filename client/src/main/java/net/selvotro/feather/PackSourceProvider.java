package net.selvotro.feather;

import java.io.File;
import java.util.List;

import net.minecraft.class_3288;

/**
 * Gives the packs a source holds and the folder they load from; the folder can be changed.
 */
public interface PackSourceProvider {

	/**
	 * Returns the {@link class_3288} of this source.
	 *
	 * @return pack
	 */
	class_3288 getPack();

	/**
	 * Returns the {@link class_3288}s.
	 *
	 * @return packs
	 */
	List<class_3288> getPacks();

	/**
	 * Returns the other {@link class_3288}s.
	 * 
	 * @return other packs
	 */
	List<class_3288> getOtherPacks();

	/**
	 * Returns the {@link File} the packs are loaded from.
	 *
	 * @return source folder
	 */
	File getSourceFolder();

	/**
	 * Sets source folder for pack loading.
	 *
	 * @param folder new pack folder
	 */
	void setSourceFolder(File folder);

}
